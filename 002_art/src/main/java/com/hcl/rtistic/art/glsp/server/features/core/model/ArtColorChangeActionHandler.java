/*
 * Sets a color on a model element by editing the element's source text through the language
 * client, not by changing the model directly. The element is resolved from its URI through the
 * language server. When the element is a Property, the text of one of its regions is replaced.
 * Otherwise a color entry is inserted, either in front of an existing property list or as a new
 * properties annotation placed according to the element's kind. Each change is sent as a
 * single-edit workspace edit to the element's resource document with applyEdit, and the editor
 * selection is then moved onto the color value. The handler always returns an empty action list.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtColorChangeAction;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.nodemodel.BidiTreeIterable;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

public class ArtColorChangeActionHandler extends AbstractActionHandler<ArtColorChangeAction> {

	/**
	 * Resolves element URIs to model objects and gives read access to the documents that are
	 * edited.
	 */
	@Inject
	private ArtLanguageServer languageSever;
	
	@Inject
	protected ArtModelState modelState;
	
	/**
	 * Provides the full and significant text regions, as absolute document offsets, that every
	 * edit is anchored on.
	 */
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;
	
	@Override
	protected List<Action> executeAction(ArtColorChangeAction actualAction) {
		
		// Anything that is neither a Property nor a NamedElement, including null, falls through to
		// the empty result at the end.
		EObject element = languageSever.getElementEObject(actualAction.getElementUri());
		if(element instanceof Property) {
			ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(element);
			// The region of structural feature index 2 is searched from the start of the
			// property's full region; its offsets are absolute, and updateColor turns them into
			// columns later.
			ITextRegion colorElementTextRegion = defaultLocationInFileProvider.getSignificantTextRegion(element, element.eClass().getEStructuralFeature(2), textRegion.getOffset());		
			if(colorElementTextRegion instanceof TextRegionWithLineInformation) {
				TextRegionWithLineInformation colorTextRegionWithLineInformation = (TextRegionWithLineInformation) colorElementTextRegion;
				int colorStartLineNumber = colorTextRegionWithLineInformation.getLineNumber();
				int colorEndtLineNumber = colorTextRegionWithLineInformation.getEndLineNumber();
				
				int colorStartOffset = colorTextRegionWithLineInformation.getOffset();
				int colorEndOffset = colorStartOffset + colorTextRegionWithLineInformation.getLength();
				
				// The selection trims one character from each end of the old region, so a quoted
				// value is selected without its quotes; it is requested before the edit is
				// applied.
				ArtTextUtils.navigateToSelectedElement(modelState,languageSever,new Range(new Position(colorStartLineNumber, colorStartOffset +1), new Position(colorEndtLineNumber, colorEndOffset -1)), element);
				
				// Replaces the whole old region with the new value wrapped in double quotes, e.g.
				// red becomes "red".
				return updateColor(element, colorStartOffset, colorStartLineNumber, colorEndOffset, colorEndtLineNumber, String.format("\"%s\"", actualAction.getColorValue()));
			}
		}else if(element instanceof NamedElement) {
			NamedElement namedElement =(NamedElement)element;
			ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(namedElement);
			if(!(textRegion instanceof TextRegionWithLineInformation))
				return listOf();
			
			// Without a properties block a full annotation has to be inserted; with one, only a
			// new entry is put in front of its first property.
			Properties props = namedElement.getProperties();
			if(props == null) {
				TextRegionWithLineInformation propertyRegionWithLineInformation = (TextRegionWithLineInformation)textRegion;
				int startLine = 0;
				int offset = 0;
				String propertiesText = "[[rt::properties(%s)]]";
				String colorText = String.format("%s=\"%s\"", AllRTProperties.COLOR, actualAction.getColorValue());
				// With the value red this gives [[rt::properties(COLOR="red")]], where COLOR is
				// the text of AllRTProperties.COLOR; exactly four characters, quote, parenthesis
				// and two brackets, follow the value, and the navigation ranges below rely on
				// that.
				String editText = String.format(propertiesText, colorText);

				if(namedElement instanceof Transition) {
					Transition transition = (Transition) namedElement;
					if ( !( namedElement instanceof InitialTransition )) {
						// An ordinary transition gets the annotation inserted at the start of the
						// region of its structural feature index 3, searched from the transition's
						// full-region offset; without line information nothing is edited.
						ITextRegion transitionSourceRegion = defaultLocationInFileProvider.getSignificantTextRegion(transition, transition.eClass().getEStructuralFeature(3), propertyRegionWithLineInformation.getOffset());
						if(transitionSourceRegion instanceof TextRegionWithLineInformation) {
							TextRegionWithLineInformation region = (TextRegionWithLineInformation) transitionSourceRegion;
							startLine = region.getLineNumber();
							offset = region.getOffset();
						} else {
							return listOf();
						}
						
						// Using the same offset and line for start and end gives a zero-length
						// range, so updateColor inserts rather than replaces.
						List<Action> actionsList = updateColor(element, offset, startLine, offset, startLine, editText);
						// With red the selection runs from offset + length - 7 to offset + length
						// - 4, which is exactly the three characters of red on the insertion line.
						ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(startLine, offset + editText.length() - (actualAction.getColorValue().length()+4)), new Position(startLine, offset + editText.length() - 4)), element);
						return actionsList;
					} else {
						Transition initialTransition = (Transition) namedElement;
						// An initial transition without a name is annotated at the very start of
						// its full text region.
						if (initialTransition.getName() == null) {
							startLine = propertyRegionWithLineInformation.getLineNumber();
							offset = propertyRegionWithLineInformation.getOffset();
							List<Action> actionsList = updateColor(element, offset, startLine, offset, startLine, editText);
							ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(startLine, offset + editText.length() - (actualAction.getColorValue().length()+4)), new Position(startLine, offset + editText.length() - 4)), element);
							return actionsList;
						} else {
							// Locate the 'initial' keyword in the node model of the transition
						    INode initialTransitionNode = NodeModelUtils.getNode(element);
							// The first 'initial' keyword met while walking the transition's node
							// tree becomes the insertion point; if there is none, nothing is
							// edited.
							boolean initialKeyWordLocationFound = false;
						    BidiTreeIterable<INode> nodeElements = initialTransitionNode.getAsTreeIterable();
						    for (INode obj: nodeElements) {
						    	EObject grammarElement = obj.getGrammarElement();
						    	if (grammarElement instanceof Keyword) {
						    		if ("initial".equals(obj.getText())) {
						    			initialKeyWordLocationFound = true;
						    			startLine = obj.getStartLine()-1; // get 0 based lines
										offset = obj.getOffset();
										break;
						    		}
						    	}
						    }
						    if (initialKeyWordLocationFound) {
								List<Action> actionsList = updateColor(element, offset, startLine, offset, startLine, editText);
								ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(startLine, offset + editText.length() - (actualAction.getColorValue().length()+4)), new Position(startLine, offset + editText.length() - 4)), element);
								return actionsList;
						    } else {
						    	return listOf();
						    }
						}		
					}
				}else if((namedElement instanceof State) || (namedElement instanceof Port) || (namedElement instanceof Part)|| (namedElement instanceof Capsule) || (namedElement instanceof com.hcl.rtistic.art.artlang.Class) || (namedElement instanceof Protocol)) {
					// A redefining element is located by its redefinition feature, otherwise by
					// the plain name feature.
					EStructuralFeature nameFeature = (namedElement instanceof RedefinableElement
					        && ((RedefinableElement) namedElement).getRedefinedElement() != null)
					                ? AllRTModelUtils._RedefinableElement.getRedefinitionFeature((RedefinableElement) namedElement)
					                : ArtlangPackage.Literals.NAMED_ELEMENT__NAME;
					// If no name region is found, the code falls through to the empty result
					// without an edit; element kinds not listed above fall through the same way.
					ITextRegion regionName = defaultLocationInFileProvider.getSignificantTextRegion(namedElement, nameFeature, 0);
					if (regionName != null) {
						// The edit and the range to select both come from one synchronous read of
						// the document.
						Range navRange = updateColorForNamedElement(namedElement, regionName, editText);
						ArtTextUtils.navigateToSelectedElement(modelState, languageSever, navRange, element);
						return listOf();
					}
				}
			}else {
				EList<Property> properties = props.getProperty();
				// An empty property list leaves nothing to anchor on, so no edit is made.
				if(!properties.isEmpty()) {
				// The first property's region is looked up with structural feature index 0 of the
				// owning element's class, and the new entry is inserted in front of it.
				ITextRegion firstPropertyNametextRegion = defaultLocationInFileProvider.getSignificantTextRegion(properties.get(0), element.eClass().getEStructuralFeature(0), textRegion.getOffset());
				if(firstPropertyNametextRegion instanceof TextRegionWithLineInformation) {
					TextRegionWithLineInformation propertyRegionWithLineInformation = (TextRegionWithLineInformation) firstPropertyNametextRegion;
					int firstPropertyStartLine = propertyRegionWithLineInformation.getLineNumber();
					int firstPropertyOffset = propertyRegionWithLineInformation.getOffset();
					// The value is followed by three characters, quote, comma and newline, hence
					// the -3 below; with red the selection runs from offset + length - 6 to offset
					// + length - 3.
					String editText = String.format("%s=\"%s\",\n", AllRTProperties.COLOR,
							actualAction.getColorValue());
					List<Action> actionsList = updateColor(element, firstPropertyOffset, firstPropertyStartLine, firstPropertyOffset, firstPropertyStartLine,
							editText);
					ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(
							new Position(firstPropertyStartLine, firstPropertyOffset + editText.length()- (actualAction.getColorValue().length() + 3)),
							new Position(firstPropertyStartLine, firstPropertyOffset + editText.length() - 3)), element);
					return actionsList;
				}
			}
			}
		}
		// Reached whenever no branch produced an edit.
		return listOf();
	}
	
	/**
	 * Inserts colorValue right after the end of the name region and returns the range the caller
	 * should select; the selection assumes the value sits between the first and last double quote
	 * of colorValue.
	 */
	protected Range updateColorForNamedElement(NamedElement element, ITextRegion nameRegion, final String colorValue) {
		String uri = ArtTextUtils.getResourceURI(element,modelState);
		return languageSever.getArtLanguageServerAccess().doSyncRead(uri, (ILanguageServerAccess.Context context) -> {
			Document document = context.getDocument();
			// The end of the name region as an absolute offset; the document converts it to a line
			// and column for the insertion point.
			int offsetName = nameRegion.getOffset() + nameRegion.getLength() ;
			Position posNameEnd = document.getPosition(offsetName);
			Range range = new Range(posNameEnd, posNameEnd);
			TextEdit textEdit = new TextEdit();
			textEdit.setRange(range);
			textEdit.setNewText(colorValue);
			List<TextEdit> listOfChanges = new ArrayList<>();
			listOfChanges.add(textEdit);
			Map<String, List<TextEdit>> changes = new HashMap<>();
			changes.put(uri, listOfChanges);
			WorkspaceEdit edit = new WorkspaceEdit();
			edit.setChanges(changes);
			ArtLanguageServer.getLangClient()
					.applyEdit(new ApplyWorkspaceEditParams(edit, "Updating " + AllRTProperties.COLOR));
			//Keep the cursor inside quotes after the update
			int firstQuote = colorValue.indexOf("\"");
			int secondQuote = colorValue.lastIndexOf("\"");
			// This is the number of characters between the outer quotes, e.g. 3 for the annotation
			// around red; the returned range covers that many characters and ends four before the
			// end of the inserted text, at the closing quote.
			int colorLength = (secondQuote - firstQuote) - 1;
			Range navRange = new Range(new Position(posNameEnd.getLine(), offsetName + colorValue.length() - colorLength - 4),
					new Position(posNameEnd.getLine(), offsetName + colorValue.length() - 4));
			return navRange;
		});
	}
	
	/**
	 * Replaces the text between two absolute offsets, each given with its zero-based line, by
	 * colorValue; equal start and end give an insertion. It always returns an empty action list.
	 */
	protected List<Action> updateColor(EObject element, int colorStartOffset, int colorStartLineNumber, int colorEndOffset, int colorEndLineNumber, String colorValue) {
		String uri = ArtTextUtils.getResourceURI(element, modelState);
		try {
			List<Action> actionsList = languageSever.getArtLanguageServerAccess().doRead(uri, (ILanguageServerAccess.Context context) -> {
				Document document = context.getDocument();
				// Columns are found by subtracting the offset of the line's first character, e.g.
				// absolute offset 130 on a line that starts at 120 gives column 10.
				int effectiveStartOffset = colorStartOffset - document.getOffSet(new Position(colorStartLineNumber, 0));
				int effectiveEndOffset = colorEndOffset - document.getOffSet(new Position(colorEndLineNumber, 0));
				TextEdit textEdit = new TextEdit();
				textEdit.setRange(new Range(new Position(colorStartLineNumber, effectiveStartOffset), new Position(colorEndLineNumber, effectiveEndOffset)));
				textEdit.setNewText(colorValue);
				List<TextEdit> listOfChanges = new ArrayList<>();
				listOfChanges.add(textEdit);
				Map<String, List<TextEdit>> changes = new HashMap<>();
				changes.put(uri, listOfChanges);
				WorkspaceEdit edit = new WorkspaceEdit();
				edit.setChanges(changes);
				ArtLanguageServer.getLangClient()
						.applyEdit(new ApplyWorkspaceEditParams(edit, "Updating " + AllRTProperties.COLOR));
				return listOf();
			}).get();
			return actionsList;
		} catch (InterruptedException | ExecutionException e) {
			return listOf();
		}
	}
	
}
