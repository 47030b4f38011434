/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.threads;

/** A physical thread of an executable TC. */
public class PhysicalThread {

	private final String name;
	private final String implementationClass;
	private final String stackSize;
	private final String priority;

	public PhysicalThread(String name, String implementationClass, String stackSize, String priority) {
		this.name = name;
		this.implementationClass = implementationClass;
		this.stackSize = stackSize;
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public String getImplementationClass() {
		return implementationClass;
	}

	public String getStackSize() {
		return stackSize;
	}

	public String getPriority() {
		return priority;
	}
}
