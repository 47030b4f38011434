package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Exit Point</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getExitPoint()
 * @model
 */
public interface ExitPoint extends Vertex {
} // ExitPoint
