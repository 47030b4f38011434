package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Top State Machine</b></em>'.
 */
public interface TopStateMachine extends StateMachine {
} // TopStateMachine
