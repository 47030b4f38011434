package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Excluded Part</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getExcludedPart()
 * @model
 */
public interface ExcludedPart extends Part {
} // ExcludedPart
