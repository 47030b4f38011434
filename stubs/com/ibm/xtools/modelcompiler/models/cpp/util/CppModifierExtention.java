/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.util (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.util;

import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.impl.CPPModelImpl;

/** Function modifiers beyond the model: override and = delete. */
public class CppModifierExtention {

	public enum Modifiers {
		/** = delete */
		Deleted;

		public void setValue(CPPFunction function, boolean value) {
			((CPPModelImpl.FunctionImpl)function).setDeleted(value);
		}

		public boolean getValue(CPPFunction function) {
			return ((CPPModelImpl.FunctionImpl)function).isDeleted();
		}
	}

	public static void setOverride(CPPFunction function, boolean value) {
		((CPPModelImpl.FunctionImpl)function).setOverride(value);
	}

	public static boolean isOverride(CPPFunction function) {
		return ((CPPModelImpl.FunctionImpl)function).isOverride();
	}
}
