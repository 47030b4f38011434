package com.hcl.rtistic.art.ide.resource.impl;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.xtext.resource.impl.ProjectDescription;

/**
 * The Class ArtProjectDescription is created to override
 * attachToEmfObject(Notifier) function of ProjectDescription. The override
 * delegates to the super class implementation.
 */
public class ArtProjectDescription extends ProjectDescription {
	
	/**
	 * Behaviour is identical to ProjectDescription's; any extra attach logic would go in this
	 * override.
	 */
	@Override
	public void attachToEmfObject(Notifier emfObject) {
   super.attachToEmfObject(emfObject);
	}

}
