/*
 * Defines the per-class record that CppASTUtils.hasPureVirtualFunctionFromParent looks up by class
 * name to walk bases and compare concrete signatures against pure-virtual ones.
 */
package com.hcl.rtistic.cpp;

import java.util.Set;

import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier;

public interface ICppClassInfo {
	
	public String getClassName();
	public void setClassName(String className);
	
	public ICPPASTBaseSpecifier[] getParentList();
	public void setParentList(ICPPASTBaseSpecifier[] parentList);
	
	// signature: <return-type> (<param-types>)<const...>
	// not including method-name
	public Set<String> getMethodSignatures();
	public void setMethodSignatures(Set<String> methodSignatures);
	
	/**
	 * Entries must use the same format as getMethodSignatures, because a derived class's
	 * signatures are matched against these as exact strings.
	 */
	public Set<String> getPureVirtualMethodSignatures();
	public void setPureVirtualMethodSignatures(Set<String> pureVirtualMethodSignatures);
	
	public boolean isTypeAbstract();
	public void setTypeAbstract(boolean isTypeAbstract);

	public boolean hasPureVirtualFunction();
}
