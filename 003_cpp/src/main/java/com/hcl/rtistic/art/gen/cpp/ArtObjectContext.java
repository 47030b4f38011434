package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.xtools.modelcompiler.common.messages.EObjectContext;

import org.eclipse.emf.ecore.EObject;

/**
 * this is a subtype of {@link EObjectContext} adding the file location of the involved
 * element into the message
 *
 * this will customise {@link ArtObjectContext#toString()} to display the textual position
 * of the element, followed by its name if it has one.
 *
 */
public class ArtObjectContext extends EObjectContext {
	
	public final String filePosition;
	
	public ArtObjectContext(EObject eObj) {
		super(eObj);
		// The position is computed once here. toString() later only reads it.
		String fPos = AllRTMiscUtils.getTextualPositionFromElementAsString(eObj);
		filePosition = fPos;
	}
	
	@Override
	public String toString() {
		// When no position is known, the plain EObjectContext text is used instead.
		if ( filePosition != null ) {
			String desc = "";
			// The " : name" suffix is added only for named elements with a non-null name.
			if ( eObject instanceof NamedElement && ((NamedElement)eObject).getName() != null )
				  desc = " : " + ((NamedElement)eObject).getName();
			return filePosition + desc; 
		}
		return super.toString();
	}

}
