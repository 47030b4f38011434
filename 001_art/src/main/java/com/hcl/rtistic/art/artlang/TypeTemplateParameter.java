package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Type Template Parameter</b></em>'.
 */
public interface TypeTemplateParameter extends TemplateParameter {
} // TypeTemplateParameter
