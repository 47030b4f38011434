/*
 * Holds the facts gathered about one C++ class: its name, its base specifiers, two sets of method
 * signature strings, and several boolean flags. Every member is a plain getter or setter, so
 * nothing here derives one value from another; callers must keep the flags and the sets consistent
 * themselves. Setters store the given reference without copying, and getters return that live
 * object, so outside changes to a returned set or array show up here. The sets start as empty
 * HashSets, the flags start false except moveability, and the name and parents start null.
 */
package com.hcl.rtistic.cpp;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier;

public class CppClassInfo implements ICppClassInfo {
	private boolean hasPredefinedConstructor = false;
	private boolean hasUserDefinedConstructor =  false;
	private boolean hasUserDefinedDestructor = false;
	private boolean hasPureVirtualFunction = false;
	private boolean isTypeAbstract = false;
	/**
	 * Defaults to true, unlike every other flag, so a class counts as moveable until a caller
	 * clears it.
	 */
	private boolean isTypeMoveable = true;
	
	/**
	 * Stays null until setParentList is called; hasPureVirtualFunctionFromParent treats null the
	 * same as an empty array, meaning no bases.
	 */
	private ICPPASTBaseSpecifier parent[];
	private String className;
	
	public CppClassInfo(String className) {
		setClassName(className);;
	}

	/**
	 * Leaves className null, so callers that look classes up by name must call setClassName before
	 * storing this object.
	 */
	public CppClassInfo()
	{
	}

	@Override
	public boolean isTypeAbstract() {
		return isTypeAbstract;
	}

	@Override
	public void setTypeAbstract(boolean isTypeAbstract) {
		this.isTypeAbstract = isTypeAbstract;		
	}
	
	public boolean isTypeMoveable() {
		return isTypeMoveable;
	}

	public void setTypeMoveable(boolean isTypeMoveable) {
		this.isTypeMoveable = isTypeMoveable;
	}
	
	/**
	 * Uses the name-free signature format described on ICppClassInfo; because the getter hands out
	 * this same set, adding to the returned set changes this class's recorded methods.
	 */
	Set<String> methodSignatures = new HashSet<>();

	@Override
	public Set<String> getMethodSignatures() {
		return methodSignatures;
	}

	@Override
	public void setMethodSignatures(Set<String> methodSignatures) {
		this.methodSignatures = methodSignatures;
	}
	
	/**
	 * Same string format as methodSignatures, so the two sets can be compared with containsAll.
	 */
	Set<String> pureVirtualMethodSignatures = new HashSet<>();
	
	@Override
	public Set<String> getPureVirtualMethodSignatures() {
		return pureVirtualMethodSignatures;
	}

	@Override
	public void setPureVirtualMethodSignatures(Set<String> pureVirtualMethodSignatures) {
		this.pureVirtualMethodSignatures = pureVirtualMethodSignatures;
	}

	@Override
	public boolean hasPureVirtualFunction() {
		return hasPureVirtualFunction;
	}
	
	/**
	 * This flag is independent of pureVirtualMethodSignatures: setting the set does not set the
	 * flag. The parent check reads the flag first, so an unset flag hides the signatures.
	 */
	public void setHasPureVirtualFunction(boolean hasPureVirtualFunction) {
		this.hasPureVirtualFunction = hasPureVirtualFunction;
	}
	
	public boolean hasPredefinedConstructor() {
		return hasPredefinedConstructor;
	}

	public void setHasPredefinedConstructor(boolean hasPredefinedConstructor) {
		this.hasPredefinedConstructor = hasPredefinedConstructor;
	}

	public boolean hasUserDefinedConstructor() {
		return hasUserDefinedConstructor;
	}
	
	public void setHasUserDefinedConstructor(boolean hasUserDefinedConstructor) {
		this.hasUserDefinedConstructor = hasUserDefinedConstructor;
	}

	public boolean hasUserDefinedDestructor() {
		return hasUserDefinedDestructor;
	}
	
	public void setHasUserDefinedDestructor(boolean hasUserDefinedDestructor) {
		this.hasUserDefinedDestructor = hasUserDefinedDestructor;
	}

	@Override
	public ICPPASTBaseSpecifier[] getParentList() {
		return parent;
	}
	
	@Override
	public void setParentList(ICPPASTBaseSpecifier[] parent) {
		this.parent = parent;
	}

	@Override
	public String getClassName() {
		return className;
	}
	
	@Override
	public void setClassName(String className) {
		this.className = className;
	}
}
