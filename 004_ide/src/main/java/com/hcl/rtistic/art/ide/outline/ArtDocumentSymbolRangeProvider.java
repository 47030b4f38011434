/*
 * Narrows the text ranges used for outline symbols. getSelectionRange highlights the code of a
 * snippet or the base-state reference of an excluded state. getRange limits trigger operations,
 * properties and events to their name, and excluded states to the base-state reference. All other
 * objects keep the inherited ranges. Text regions come from the injected location provider and are
 * turned into LSP ranges against the object's resource.
 */
package com.hcl.rtistic.art.ide.outline;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.TriggerOperation;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.Range;
import org.eclipse.xtext.ide.server.DocumentExtensions;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;

/**
 * Provides code ranges & selection ranges for document symbols.
 *
 */
public class ArtDocumentSymbolRangeProvider extends DocumentSymbolMapper.DocumentSymbolRangeProvider {

	/**
	 * Used for both full and significant text regions of a single feature value.
	 */
	@Inject
	public ILocationInFileProvider locationInFileProvider;

	/**
	 * Converts a text region into an LSP range for the object's resource.
	 */
	@Inject
	private DocumentExtensions documentExtensions;
	
	@Override
	public Range getSelectionRange(EObject object) {
		Range range = null;

		if (object instanceof CodeSnippet) {
			// select the full text region of the code
			ITextRegion regCode = locationInFileProvider.getFullTextRegion(object, ArtlangPackage.Literals.CODE_SNIPPET__CODE, 0);
			// Index 0 selects the first value of the code feature.
			range = documentExtensions.newRange(object.eResource(), regCode);
		} else if (object instanceof ExcludedState) {
	        // The selection covers the significant region of the referenced base state, not the
	        // whole excluded-state declaration.
	        ITextRegion regName = locationInFileProvider.getSignificantTextRegion(object, ArtlangPackage.Literals.STATE__BASE_STATE, 0);
	        return documentExtensions.newRange(object.eResource(), regName);
		}

		// A null range from the snippet branch also falls back to the inherited selection range.
		return range != null ? range : super.getSelectionRange(object);
	}

	@Override
	public Range getRange(EObject object) {
		// the range of these elements is limited to the full text region of their name
		if (object instanceof TriggerOperation || 
			object instanceof Property ||
			object instanceof Event) {
	        // The whole symbol range is the name's full text region, so it does not span the rest
	        // of the declaration.
	        ITextRegion regName = locationInFileProvider.getFullTextRegion(object, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, 0);
	        return documentExtensions.newRange(object.eResource(), regName);
		}

		// An excluded state uses the same base-state region for its range as for its selection
		// range.
		if (object instanceof ExcludedState) {
	        ITextRegion regName = locationInFileProvider.getSignificantTextRegion(object, ArtlangPackage.Literals.STATE__BASE_STATE, 0);
	        return documentExtensions.newRange(object.eResource(), regName);
		}

		// Other objects keep the inherited full range.
		return super.getRange(object);
	}
}
