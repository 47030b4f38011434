package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Excluded State</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getExcludedState()
 * @model
 */
public interface ExcludedState extends State {
} // ExcludedState
