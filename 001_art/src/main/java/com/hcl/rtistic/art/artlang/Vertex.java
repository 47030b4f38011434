package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Vertex</b></em>'.
 */
public interface Vertex extends NamedElement {
} // Vertex
