package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtPortTypeChangeProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.BidiTreeIterable;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNodeWithSemanticElement;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

/**
 *This class handles when the user click to change the Port type or to reset to default type
 *
 */
public class ArtPortTypeChangeActionHandler extends AbstractActionHandler<ArtPortTypeChangeProviderAction> {
	/**
	 * An instance of the ArtLanguageServer class, which provides access to the ART language features 
	 * supported by the Xtext language server.
	 */
	@Inject
	private ArtLanguageServer languageSever;
	
	/**
	 * An instance of the ArtModelState class, which provides access to the 
	 * state of the current ART model, including the types of existing parts, ports, links, and more.
	 */
	@Inject
	protected ArtModelState modelState;
	
	/**
	 * An instance of the DefaultLocationInFileProvider class, which provides access to the location 
	 * of elements in the ART edit text data in the server for the Graphical editor diagram.
	 */
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;
	
	
	/**
	 * Edits a port's text for three cases. "conjugated" adds or removes "~" after the name.
	 * "wired" removes or adds the "unwired" modifier. Any other type adds or removes its own
	 * keyword in front of "port".
	 */
	@Override
	protected List<Action> executeAction(ArtPortTypeChangeProviderAction actualAction) {
		EObject element = languageSever.getElementEObject(actualAction.getElementUri());
		ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(element);
		if (!(textRegion instanceof TextRegionWithLineInformation)) {
			/*
			 * Only elements with line information in the text can be edited.
			 */
			return listOf();
		}
		
		if (element instanceof Port) {			
			/*
			 * When the reset option is selected the port type is removed and reset to the default
			 * value.
			 */
			/* 
			 * The port modifiers are a composite node in front of the "port" keyword.
			 * Example lines:
			 * port fromWired inout integer <sap>
			 * port toWired in integer<wire>
			 * port toConjugated unwired conjugated <sap>
			 * port mPort out unwired ~ <sap>	
			 * port sapPort conjugated  <sap>
			 */
			int startOffset = 0;
			int endOffset = 0;
			int startLine = 0;
			String portModifierText = null;
			int portKeywordOffset = 0;
			int portKeywordStartLine = 0;
			int portModifierOffset = 0;
			int portNameOffset = 0;
			// Lowercased so it compares with the literals "conjugated" and "wired" below.
			String portType = actualAction.getPortType().toLowerCase();	
			INode elementNode = NodeModelUtils.getNode(element);
			if (portType.equals("conjugated")) {
				/*
				 * Find the name directly
				 */
				String portName = ((Port)element).getName();
				/*
				 * Navigate the iterator to the matching string
				 */
				BidiTreeIterable<INode> nodeElements = elementNode.getAsTreeIterable();
				/*
				 * Each node is examined for a leaf node with a rule call grammar element whose text is the port name.
				 * E.g. for example
				 * 
				 * Leaf node [Offset=71, Length=4, Text=lrf9,  grammarElement=...]
				 * Grammar element: ruleCall -> ID
				 */
				Boolean isSet = actualAction.getIsSet();
				// The first leaf with a rule-call grammar element whose text equals the port name
				// wins. If none matches, all offsets stay 0.
				for(INode obj : nodeElements) {
					if(obj instanceof LeafNode) {
						EObject grammarElement = obj.getGrammarElement();
						if(grammarElement instanceof RuleCall) {
							String text = obj.getText();
							if(text.equals(portName)) {
								// Node lines are 1-based, while LSP positions are 0-based.
								startLine = obj.getStartLine() - 1;
								// Position just past the name. For "lrf9" at offset 71 with length
								// 4, that is 75.
								startOffset = obj.getOffset() + obj.getLength();
								portNameOffset = startOffset;
								if (isSet) {
									/*
									 * Set the conjugation
									 */
									endOffset = startOffset;
									portModifierText = "~";
								}
								else {
									/*
									 * Remove the one character following the port name.
									 */
									endOffset = startOffset + 1;
									portModifierText = "";
								}	
								break;
							}
						}
					}
				}
			}
			else {
				INode previousSibling = elementNode.getPreviousSibling();
				/*
				 * Walk back over the preceding siblings to find the "port" keyword and the port modifiers
				 */
				Boolean isSet = actualAction.getIsSet();
				// Walking backwards, the "port" keyword must be met before the first PortModifier
				// node for its offset to be set.
				while (previousSibling != null) {				
					if (previousSibling instanceof LeafNode) {//get the keyword
						EObject grammarElement = previousSibling.getGrammarElement();
	
						if (grammarElement instanceof Keyword) {
							/*
							 * Report keyword offset & line number in editor
							 */
							String text = previousSibling.getText();
							if (text.equals("port")) {
								portKeywordOffset = previousSibling.getOffset();
								portKeywordStartLine = previousSibling.getStartLine();	
							}												
						}
					}
					else if (previousSibling instanceof CompositeNodeWithSemanticElement) {//get the port type
						EObject grammarElement = previousSibling.getSemanticElement();
						if (grammarElement instanceof PortModifier) {
							/*
							 * This contains the port type if such a type exists, otherwise it can be empty
							 * Report port type offset in editor. On the line in front of the port type there may be other keywords.
							 */
							portModifierText = previousSibling.getText().trim();	
							portModifierOffset = previousSibling.getOffset();	
							break;						
						}
					}
					previousSibling = previousSibling.getPreviousSibling();
				}
				/*
				 * Capture the start line number, based on the last keyword
				 */
				startLine = portKeywordStartLine - 1;
				
				if (isSet) {
					/*
					 * Set the port type
					 */
					if (portType.equals("wired")) {
						/*
						 * Handle the wired and unwired states as alternates
						 */
						portModifierText = portModifierText.replaceAll("unwired", "");
						// Collapses leftover spaces. "unwired  in" becomes "in".
						portModifierText = portModifierText.trim().replaceAll("\\s+", " ");	
						startOffset = portModifierOffset;
						// With nothing left, the range runs up to the keyword so the separating
						// space goes too. For "unwired port p", 0..8 becomes empty, giving "port
						// p".
						if (portModifierText.isEmpty()) {
							/*
							 * Insert the text over the keyword port
							 */
							endOffset = portKeywordOffset;
						}
						else {
							// Otherwise the space before "port" is kept. For "unwired in port",
							// the range 0..10 becomes "in".
							endOffset = portKeywordOffset - 1;
						}
					}
					else {
						// Substring check on the modifier text. If the type is already present, no
						// edit is made.
						if (portModifierText.contains(portType)) {
							/*
							 * Already set - no delta processing
							 */
							return listOf();
						}
						else {
							portModifierText = portType + " ";
							/*
							 * This case we will insert the type in front of the keyword.
							 */
							startOffset = portKeywordOffset;
							endOffset = portKeywordOffset;
						}
					}				
				}
				else {
					/*
					 * Resetting the state
					 */
					if (portType.equals("wired")) {
						// "unwired" contains "wired", so an existing unwired modifier means there
						// is nothing to change.
						if (portModifierText.contains(portType)) {
							/*
							 * Change not required
							 */
							return listOf();
						}
						else {
							portModifierText = "unwired ";
							/*
							 * This case we will insert the modifier in front of the keyword.
							 */
							startOffset = portKeywordOffset;
							endOffset = portKeywordOffset;			
						}
					}
					else {
						if (portModifierText.contains(portType)) {
							/*
							 * Remove the port type from the port modifier text
							 */
							portModifierText = portModifierText.replaceAll(portType, "");
							portModifierText = portModifierText.trim().replaceAll("\\s+", " ");
							startOffset = portModifierOffset;
							if (portModifierText.isEmpty()) {
								/*
								 * Insert the text over the keyword port
								 */
								endOffset = portKeywordOffset;
							}
							else {
								endOffset = portKeywordOffset - 1;
							}
						}
						else {
							/*
							 * Not set - no delta processing
							 */
							return listOf();
						}
					}
				}
			}
			/*
			 * Get the editor to auto navigate to the selected element if necessary
			 */
			if (portType.equals("conjugated")) {
				ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(0, portNameOffset), new Position(0, portNameOffset)), element);
			}
			else {
				ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(0, portKeywordOffset), new Position(0, portKeywordOffset)), element);
			}
			
			// Start and end share one line, so the modifiers, keyword and name must be on it.
			return updatePortType(element, startOffset, startLine, endOffset, startLine, portModifierText);
		}
		return listOf();
	}
	
	/**
	 * This method updates a Port type for a model.
	 * @param element - The EObject for the Port.
	 * @param startOffset - The offset for the start of the value.
	 * @param startLineNumber - The line number where the start of the value occurs.
	 * @param endOffset - The offset for the end of the value.
	 * @param endLineNumber - The line number where the end of the value occurs.
	 * @param value - The value to set for the Port type. To reset to default pass the value as an empty string."".
	 * This updates the value in the diagram text itself.
	 * @return An empty list of actions.
	 */
	protected List<Action> updatePortType(EObject element, int startOffset, int startLineNumber, int endOffset, int endLineNumber, String value) {
		// Same conversion and edit as updatePartType: column is offset minus line start, the edit
		// goes through applyEdit without waiting, and failures leave the text unchanged.
		String uri = ArtTextUtils.getResourceURI(element, modelState);
		try {
			return languageSever.getArtLanguageServerAccess().doRead(uri, (context) -> {
						Document doc = context.getDocument();
						
						/*
						 * Now create a text edit and update the document with the text edit
						 */
						int effectiveStartOffset = startOffset - doc.getOffSet(new Position(startLineNumber, 0));
						int effectiveEndOffset = endOffset - doc.getOffSet(new Position(endLineNumber, 0));
						
						TextEdit textEdit = new TextEdit();
						textEdit.setRange(new Range(new Position(startLineNumber, effectiveStartOffset), new Position(endLineNumber, effectiveEndOffset)));
						textEdit.setNewText(value);

						List<TextEdit> listOfChanges = new ArrayList<TextEdit>();
						listOfChanges.add(textEdit);
						Map<String, List<TextEdit>> changes = new HashMap<>();
						changes.put(uri, listOfChanges);

						WorkspaceEdit edit = new WorkspaceEdit();
						edit.setChanges(changes);
						
						ArtLanguageServer.getLangClient().applyEdit(new ApplyWorkspaceEditParams(edit, "Updating "));
						return listOf();
					}).get();
		} catch (InterruptedException | ExecutionException e) {
		}
		return listOf();
	}
}
