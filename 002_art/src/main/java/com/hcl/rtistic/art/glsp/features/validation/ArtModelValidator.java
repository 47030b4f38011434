/*
 * Turns the diagnostics that the language server keeps per model element into GLSP markers on
 * diagram elements. `validate` returns nothing unless the saved configuration enables diagram
 * diagnostics. Otherwise it reads the root-level diagnostics once, through the trace of the graph
 * that holds the first element, and passes them into `getValidationMarkers`. That method walks
 * each element tree and collects diagnostics for the element's own trace id and for the URIs of
 * its transition triggers. It also adds any root diagnostic whose single related location equals
 * the element's source range. `createMarkerForDiagnostic` builds the marker text and kind.
 */
package com.hcl.rtistic.art.glsp.features.validation;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.validation.RelatedElementData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.features.validation.Marker;
import org.eclipse.glsp.server.features.validation.ModelValidator;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticCodeDescription;
import org.eclipse.lsp4j.DiagnosticRelatedInformation;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.xtext.EcoreUtil2;

public class ArtModelValidator implements ModelValidator {
	/**
	 * Supplies the lookup from trace id to `EObject` and, through its client message manager, the
	 * diagnostics stored for each element id.
	 */
	@Inject
	protected ArtLanguageServer languageServer;
	
	@Override
	public List<Marker> validate(List<GModelElement> elements, String reason) {
		// The `reason` argument plays no part in the result; the list form only copies into an
		// array and uses the varargs overload.
		GModelElement [] elementarray = new GModelElement[elements.size()];
		elements.toArray(elementarray);
		return validate(elementarray);
	}

	@Override
	public List<Marker> validate(GModelElement... elements) {
		List<Marker> markers = new ArrayList<>();
		
		// Missing saved settings are treated the same as diagnostics being switched off, so an
		// empty list is returned.
		Optional<AllRTSettings> confSettings = Optional.ofNullable(ConfigurationSettingsManager.getSavedSettings());
		if(!confSettings.isPresent() || !confSettings.get().diagram.showDiagnostics){
			//show/hide diagnostics feature is currently disabled
			return markers;
		}
		
		List<Diagnostic> rootDiagnostics = new ArrayList<>();
		// The root is taken from the first element only, so all elements are expected to sit under
		// the same graph; with no elements, the root diagnostics stay empty.
		if(elements.length>0) {
			//check the diagnostics which are not associated with the model element
			//but associated with root in the Xtext file.
			GGraph root = EcoreUtil2.getContainerOfType(elements[0], GGraph.class);
			if(root != null) {		
				Optional<String> rootTrace = Optional.ofNullable(root.getTrace());
				if(rootTrace.isPresent()) {
					String rootElementId = rootTrace.get();
					rootDiagnostics = languageServer.getClientMessageManager().getDiagnosticsForElement(rootElementId);
				}
			}
		}
		getValidationMarkers(markers, rootDiagnostics, elements);
		
		return markers;
	}
	
	/**
	 * Appends to the caller's `markers` list. Children are visited before their parent, so
	 * descendants' markers come first, and a filtered-out parent still has its children checked.
	 */
	public void getValidationMarkers(List<Marker> markers, List<Diagnostic> rootDiagnostics, GModelElement... elements) {
		for(GModelElement element : elements) {
			if(element.getChildren() != null) {
				for(GModelElement child : element.getChildren()) {		
					getValidationMarkers(markers, rootDiagnostics, child);
				}
			}

			if(!canHaveMarkers(element)) {
				continue;
			}

			Optional<String> trace = Optional.ofNullable(element.getTrace());
			if(trace.isPresent()) {
				String elementId  = trace.get() ;
				// `elem` may be null here. `getInvisibleChildElements` then gives an empty list,
				// and the related-location check further down is skipped.
				EObject elem = languageServer.getElementEObject(elementId);
				
				// Returns a new mutable list, so adding the element's own id to it is allowed.
				List<String> elementIds = getInvisibleChildElements(elem);
				elementIds.add(elementId);
				
				for(String eId:elementIds) {
					List<Diagnostic> diagnostics = languageServer.getClientMessageManager().getDiagnosticsForElement(eId);
					for(Diagnostic diagnostic : diagnostics) {
						markers.add(createMarkerForDiagnostic(diagnostic, element));
					}
				}

				if(rootDiagnostics.isEmpty()) {
					continue;
				}
				// check if RelatedInformation of a root diagnostics is associated with element
				GGraph root = EcoreUtil2.getContainerOfType(element, GGraph.class);
				// The root's own trace id equals the root element id, so its root diagnostics were
				// already added by the loop above; matching them again would duplicate markers.
				if(root == element) {
					// skip the root trace checks
					continue;
				}
				Optional<String> rootTrace = Optional.ofNullable(root.getTrace());
				if(!rootTrace.isPresent()) {
					continue;
				}
				String rootElementId = rootTrace.get();
				EObject rootElement = languageServer.getElementEObject(rootElementId);
				if(rootElement == null || elem == null) {
					continue;
				}
				RelatedElementData red = new RelatedElementData(elem, "");
				Location elemLoc = new Location(red.uri, new Range( new Position(red.startLine-1, red.startCol-1),
						new Position(red.endLine-1, red.endCol-1) ));
				for(Diagnostic rootDiagnostic: rootDiagnostics) {
					if(rootDiagnostic.getRelatedInformation() == null) {
						continue;
					}
					// Only a root diagnostic with exactly one related location can be tied to a
					// single element.
					if(rootDiagnostic.getRelatedInformation().size() != 1) {
						continue;
					}
					DiagnosticRelatedInformation dri = rootDiagnostic.getRelatedInformation().get(0);
					// associate this marker to the GModelElement
					Location relatedLoc = dri.getLocation();
					// `Location` equality compares the URI and the full range, so the match must
					// be exact.
					if(elemLoc.equals(relatedLoc)) {
						markers.add(createMarkerForDiagnostic(rootDiagnostic, element));
					}
				}
			}
		}
	}
	
	/**
	 * For a triggered transition, returns each trigger's EMF URI string so that diagnostics
	 * reported on triggers show on the transition's element; any other element yields an empty
	 * list.
	 */
	private List<String> getInvisibleChildElements(EObject element) {
		List<String> childIds = new ArrayList<>();
		if(element instanceof TriggeredTransition) {
			for(Trigger trigger:((TriggeredTransition)element).getTrigger()) {
				String uri = EcoreUtil.getURI(trigger).toString();
				childIds.add(uri);
			}
			return childIds;
		}
		return childIds;
	}
	
	/** Marker is not added if it is an Initial node.
	 */
	private boolean canHaveMarkers(GModelElement element) {
		String elementType = element.getType();
		if (ArtModelTypes.INITIAL_STATE_NODE.equals(elementType)
		) {
			return false;
		}
		return true;
	}

	/**
	 * Maps Error and Warning to their names; Information, Hint and null all give "info".
	 */
	protected String getMarkerKind(DiagnosticSeverity severity) {
		if (severity == DiagnosticSeverity.Error) {
			return "error";
		} else if (severity == DiagnosticSeverity.Warning) {
			return "warning";
		}
		return "info";
	}

	private  Marker createMarkerForDiagnostic(Diagnostic diagnostic, GModelElement element){
		// The message may be plain text or markup; a null message gives an empty description.
		Either<String, MarkupContent> diagnosticMessage =  diagnostic.getMessage();
		String description = diagnosticMessage == null? "":
			diagnosticMessage.isLeft()? diagnosticMessage.getLeft():
				diagnosticMessage.getRight().getValue();
		
		String strCode = "";
		// Only string codes are used; numeric codes leave `strCode` empty, and then no link is
		// added.
		if(diagnostic.getCode()!=null && 
				diagnostic.getCode().isLeft())
			strCode = diagnostic.getCode().getLeft();
		
		DiagnosticCodeDescription dcd =  diagnostic.getCodeDescription();
		// Example: message "Bad guard" with code "G1" and a code description gives "Bad guard(<a
		// href="…">G1</a>)".
		if(!strCode.isEmpty() && dcd!=null)
			description+= "(<a href=\"" + dcd.getHref() + "\">" + strCode + "</a>)";
		
		// The marker label is the element's type, and it is bound to the diagram element id, not
		// to the model URI.
		Marker marker = new Marker(
				element.getType(), description,
				element.getId(), getMarkerKind(diagnostic.getSeverity()));

		return marker;
	}
}
