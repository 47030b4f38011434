package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Excluded Port</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getExcludedPort()
 * @model
 */
public interface ExcludedPort extends Port {
} // ExcludedPort
