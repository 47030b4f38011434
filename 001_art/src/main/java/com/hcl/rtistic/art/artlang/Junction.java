package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Junction</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getJunction()
 * @model
 */
public interface Junction extends Vertex {
} // Junction
