package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Nested State Machine</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.NestedStateMachine#getEntry <em>Entry</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.NestedStateMachine#getExit <em>Exit</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNestedStateMachine()
 * @model
 */
public interface NestedStateMachine extends StateMachine {
	/**
	 * Returns the value of the '<em><b>Entry</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.EntryAction}.
	 * @return the value of the '<em>Entry</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNestedStateMachine_Entry()
	 * @model containment="true"
	 */
	EList<EntryAction> getEntry();

	/**
	 * Returns the value of the '<em><b>Exit</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.ExitAction}.
	 * @return the value of the '<em>Exit</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNestedStateMachine_Exit()
	 * @model containment="true"
	 */
	EList<ExitAction> getExit();

	/**
	 * @model kind="operation"
	 */
	String getEntryCode();

	/**
	 * @model kind="operation"
	 */
	String getExitCode();

} // NestedStateMachine
