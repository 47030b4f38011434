/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.threads;

/** A physical thread with the C++ names of its controller and thread variables in the generated unit. */
public class PhysicalInfo {

	public PhysicalThread thread;
	public String controllerName;
	public String threadName;
	/** MainThread and TimerThread, which the TargetRTS creates itself. */
	public boolean isSystem;

	public PhysicalInfo(PhysicalThread thread, String controllerName, String threadName, boolean isSystem) {
		this.thread = thread;
		this.controllerName = controllerName;
		this.threadName = threadName;
		this.isSystem = isSystem;
	}
}
