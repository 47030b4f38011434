/*
 * Carries one boxed Boolean flag under kind "artLayoutChangeAction". The no-argument constructor
 * leaves it null, a third state besides true and false, which readers must check before unboxing.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtLayoutChangeProviderAction extends Action {
	
	public static final String KIND = "artLayoutChangeAction";
	private Boolean isSet;
	
	public ArtLayoutChangeProviderAction() {
		super(KIND);
	}
	
	public ArtLayoutChangeProviderAction(Boolean isSet) {
		super(KIND);
		this.setIsSet(isSet);
	}

	public Boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(Boolean isSet) {
		this.isSet = isSet;
	}
}
