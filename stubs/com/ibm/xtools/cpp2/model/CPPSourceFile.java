/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** A pair of generated files: <name>.<headerExtension> and <name>.<bodyExtension>. */
public interface CPPSourceFile extends CPPNode {
	String getName();
	void setName(String name);
	String getHeaderExtension();
	void setHeaderExtension(String extension);
	String getBodyExtension();
	void setBodyExtension(String extension);
	String getHeaderProtectionMacro();
	void setHeaderProtectionMacro(String macro);
	String getHeaderDocumentation();
	void setHeaderDocumentation(String documentation);
	String getBodyDocumentation();
	void setBodyDocumentation(String documentation);
	EList<CPPDeclaration> getDeclarations();
	/** <project>/<folder>.../<name> */
	String getFullyQualifiedName();
}
