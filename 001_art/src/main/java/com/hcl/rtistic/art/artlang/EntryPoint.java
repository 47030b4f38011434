package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Entry Point</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEntryPoint()
 * @model
 */
public interface EntryPoint extends Vertex {
} // EntryPoint
