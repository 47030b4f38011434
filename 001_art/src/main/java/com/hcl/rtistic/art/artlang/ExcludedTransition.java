package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Excluded Transition</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getExcludedTransition()
 * @model
 */
public interface ExcludedTransition extends Transition {
} // ExcludedTransition
