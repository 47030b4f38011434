package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Protocol</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Protocol#getBase <em>Base</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Protocol#getProtocolEvents <em>Protocol Events</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Protocol#getCodeSnippet <em>Code Snippet</em>}</li>
 * </ul>
 */
public interface Protocol extends PackagedElement, NamedElement, InheritableElement {
	/**
	 * Returns the value of the '<em><b>Base</b></em>' reference.
	 * @return the value of the '<em>Base</em>' reference.
	 * @see #setBase(Protocol)
	 */
	Protocol getBase();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Protocol#getBase <em>Base</em>}' reference.
	 * @param value the new value of the '<em>Base</em>' reference.
	 * @see #getBase()
	 */
	void setBase(Protocol value);

	/**
	 * Returns the value of the '<em><b>Protocol Events</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.ProtocolEvents}.
	 * @return the value of the '<em>Protocol Events</em>' reference list.
	 */
	EList<ProtocolEvents> getProtocolEvents();

	/**
	 * Returns the value of the '<em><b>Code Snippet</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.CodeSnippet}.
	 * @return the value of the '<em>Code Snippet</em>' reference list.
	 */
	EList<CodeSnippet> getCodeSnippet();

} // Protocol
