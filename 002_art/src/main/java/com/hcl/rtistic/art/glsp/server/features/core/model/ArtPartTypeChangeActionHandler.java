package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtPartTypeChangeProviderAction;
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
import org.eclipse.xtext.EnumRule;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNode;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

/**
 *This class handles when the user click to change the Part type or to reset to default type
 *
 */
public class ArtPartTypeChangeActionHandler extends AbstractActionHandler<ArtPartTypeChangeProviderAction> {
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
	 * Rewrites the part kind written in front of the "part" keyword. Nothing is done for a
	 * non-Part element, or for one whose text region has no line information.
	 */
	@Override
	protected List<Action> executeAction(ArtPartTypeChangeProviderAction actualAction) {
		EObject element = languageSever.getElementEObject(actualAction.getElementUri());
		ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(element);
		if (!(textRegion instanceof TextRegionWithLineInformation)) {
			/*
			 * Only elements with line information in the text can be edited.
			 */
			return listOf();
		}
		
		if (element instanceof Part) {			
			/* 
			 * The part type is a composite node in front of the "part" keyword.
			 * Example lines:
			 * 			
			private part activeCapsuleWithTwoFmuBlocks.fmt1 : FmtCapsuleType2;
			part controller : fmuKSM1/FmtCapsuleType4 <ART_mainFileName>_SubArchitecture {
			 */
			int startOffset = 0;
			int endOffset = 0;
			int startLine = 0;
			int partKeywordOffset = 0;
			int partKeywordStartLine = 0;
			int partModifierOffset = 0;
			boolean partTypeSet = false;
			// Lowercased, so the value is written to the text in lower case.
			String partType = actualAction.getPartType().toLowerCase();	
			INode elementNode = NodeModelUtils.getNode(element);
			// Walking backwards, the "part" keyword is reached before the kind node. If either is
			// never found, its offset stays 0.
			INode previousSibling = elementNode.getPreviousSibling();
			/*
			 * Walk back over the preceding siblings to find the "part" keyword and the part type
			 */
			while (previousSibling != null) {
				if (previousSibling instanceof LeafNode) {//get the keyword
					EObject grammarElement = previousSibling.getGrammarElement();

					if (grammarElement instanceof Keyword) {
						/*
						 * Report keyword offset & line number in editor
						 */
						String text = previousSibling.getText();
						if (text.equals("part")) {
							partKeywordOffset = previousSibling.getOffset();
							partKeywordStartLine = previousSibling.getStartLine();	
						}												
					}
				}
				else if (previousSibling instanceof CompositeNode) {//get the part type
					EObject grammarElement = previousSibling.getGrammarElement();
					if (grammarElement instanceof RuleCall) {
						if(((RuleCall)grammarElement).getRule() instanceof EnumRule) {
							String name = ((EnumRule)((RuleCall)grammarElement).getRule()).getName();
							// Matches the grammar's enum rule name, so it must stay in step with
							// the grammar.
							if(name.equals("PartKind")) {
								/*
								 * This contains the part type if such a type exists.
								 * Report part type offset in editor. On the line in front of the part type there may be other keywords.
								 */
								partTypeSet = true;
								// Stop at the first kind node. Any earlier modifier keywords on
								// the line are left alone.
								partModifierOffset = previousSibling.getOffset();
								break;
							}
						}
					}
				}
				previousSibling = previousSibling.getPreviousSibling();
			}
			/*
			 * Capture the start line number, based on the last keyword
			 */
			startLine = partKeywordStartLine - 1;
			
			// startLine was converted from the node's 1-based line to the 0-based LSP line. Start
			// and end share that line, so the kind and keyword must be on one line.
			if (partTypeSet) {
				/*
				 * The part type modifier exists
				 */
				startOffset = partModifierOffset;
				// Replaces the kind text but keeps the one space before the keyword. For "  fixed
				// part p", kind at 2 and keyword at 8 give the range 2..7, covering "fixed".
				endOffset = partKeywordOffset - 1;
			}
			else {
				/*
				 * This case we will insert the type in front of the keyword.
				 */
				partType = partType + " ";
				startOffset = partKeywordOffset;
				endOffset = partKeywordOffset;
			}	
			
			/*
			 * Get the editor to auto navigate to the selected element if necessary
			 */
			ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(0, partKeywordOffset), new Position(0, partKeywordOffset)), element);
			
			// The edit is built on a single line.
			return updatePartType(element, startOffset, startLine, endOffset, startLine, partType);
		}
		return listOf();
	}
	
	/**
	 * This method updates a Part type for a model.
	 * @param element - The EObject for the Part.
	 * @param startOffset - The offset for the start of the value.
	 * @param startLineNumber - The line number where the start of the value occurs.
	 * @param endOffset - The offset for the end of the value.
	 * @param endLineNumber - The line number where the end of the value occurs.
	 * @param value - The value to set for the Part type. To reset to default pass the value as an empty string."".
	 * This updates the value in the diagram text itself.
	 * @return An empty list of actions.
	 */
	protected List<Action> updatePartType(EObject element, int startOffset, int startLineNumber, int endOffset, int endLineNumber, String value) {
		// Converts absolute document offsets into line and column and sends a single text edit
		// through the language client. Blocks until the read finishes. An interruption or failure
		// leaves the text unchanged and returns an empty list.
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
						
						// applyEdit returns a future that is not awaited, so the document may not
						// be updated yet when this returns.
						ArtLanguageServer.getLangClient().applyEdit(new ApplyWorkspaceEditParams(edit, "Updating "));
						return listOf();
					}).get();
		} catch (InterruptedException | ExecutionException e) {
		}
		return listOf();
	}
}
