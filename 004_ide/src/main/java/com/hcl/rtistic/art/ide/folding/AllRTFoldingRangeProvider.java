/*
 * Stops the editor from offering a fold for a transition that has no name and a non-null
 * properties value, and defers every other model object to the default Xtext folding.
 */
package com.hcl.rtistic.art.ide.folding;

import com.hcl.rtistic.art.artlang.Transition;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ide.editor.folding.DefaultFoldingRangeProvider;
import org.eclipse.xtext.ide.editor.folding.IFoldingRangeAcceptor;

public class AllRTFoldingRangeProvider extends DefaultFoldingRangeProvider {

	protected void acceptObjectFolding(EObject eObject, IFoldingRangeAcceptor foldingRangeAcceptor) {
		// do not fold unnamed transitions that have properties
		if ((eObject instanceof Transition trans) && trans.getName()==null && trans.getProperties()!=null)
			return;
		// Named transitions, unnamed ones whose properties are null, and all non-transition
		// objects get the default folding.
		super.acceptObjectFolding(eObject, foldingRangeAcceptor);
	}

}
