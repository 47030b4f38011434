package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Choice</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getChoice()
 * @model
 */
public interface Choice extends Vertex {
} // Choice
