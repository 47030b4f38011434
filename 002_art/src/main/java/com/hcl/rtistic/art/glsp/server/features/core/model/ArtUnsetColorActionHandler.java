/*
 * Removes a color property from an element's property list by editing the source text rather than
 * the model. executeAction resolves the property named in the action and the last selected diagram
 * element, then works out the text span to delete from the Xtext node model. For a property that
 * is not alone, that span also takes in one neighbouring comma. unsetColor turns the absolute
 * offsets into line and character positions and sends one empty-text workspace edit to the
 * language client.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtUnsetColorAction;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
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
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

/**
* This class handles the Unset color for a RT element
* It uses {@link ArtUnsetColorAction} to get a action request
* Finds the color properties and removes color property from source model
* Applies edit to workspace to reflect changes in diagram
*
*/
public class ArtUnsetColorActionHandler extends AbstractActionHandler<ArtUnsetColorAction> {

	/**
	 * Resolves URIs to model objects and gives access to the open documents and the language
	 * client.
	 */
	@Inject
	private ArtLanguageServer languageSever;

	@Inject
	protected ArtModelState modelState;

	/**
	 * Supplies text regions for the single-property case.
	 */
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	@Override
	protected List<Action> executeAction(ArtUnsetColorAction actualAction) {
		var element = languageSever.getElementEObject(actualAction.getElementUri());
		EObject lastElementEObject = null;
		List<String> selectedElementIds = actualAction.getElementIds();
		String lastElementId = selectedElementIds.get(selectedElementIds.size() - 1);
		Optional<GModelElement> lastElement = modelState.getIndex().get(lastElementId);
		if (lastElement.isPresent()) {
			String lastElementUri = lastElement.get().getTrace();
			lastElementEObject = languageSever.getElementEObject(lastElementUri);
		}
		// Runs only when the action points at a Property and the last selected element resolves to
		// a NamedElement; otherwise no action is returned.
		if (element instanceof Property && lastElementEObject != null && lastElementEObject instanceof NamedElement) {
			ArtTextUtils.navigateToSelectedElement(defaultLocationInFileProvider, modelState, languageSever, element);
			// Other property names leave the text untouched and fall through to the empty result.
			if (((Property) element).getName().equals("color")) {
				int colorPropertyStartLineNumber = 0;
				int colorPropertyEndLineNumber = 0;
				int colorPropertyStartOffset = 0;
				int colorPropertyEndOffset = 0;
				Properties props = ((NamedElement) lastElementEObject).getProperties();
				if (props != null) {
					List<Property> properties = props.getProperty();
					// With several properties, deleting only the property's own text would leave a
					// stray comma, so the span is widened to one comma.
					if (properties.size() > 1) {
						INode propertyNode = NodeModelUtils.getNode(element);
						// Node lines are 1-based and LSP positions are 0-based, hence the
						// subtraction; the offsets stay absolute within the file.
						colorPropertyStartLineNumber = propertyNode.getStartLine() - 1;
						colorPropertyStartOffset = propertyNode.getOffset();
						colorPropertyEndLineNumber = propertyNode.getEndLine() - 1;
						colorPropertyEndOffset = propertyNode.getEndOffset();
						// Scans forward for the first comma or closing parenthesis keyword,
						// skipping whitespace and other leaf nodes.
						INode nextSibling = propertyNode.getNextSibling();
						boolean isLastProperty = false;
						while (nextSibling != null) {
							if (nextSibling instanceof LeafNode) {
								EObject grammarElement = nextSibling.getGrammarElement();
								String text = nextSibling.getText();
								if (grammarElement instanceof Keyword) {
									// A trailing comma is found, so the span grows to its end. For
									// example, `a, color=red, b` would then delete `color=red,`.
									if (text.equals(",")) {
										colorPropertyEndOffset = nextSibling.getEndOffset();
										colorPropertyEndLineNumber = nextSibling.getEndLine() - 1;
										break;
									} else if (text.equals(")")) {
										// Reaching ")" first means this is the last entry in the
										// list.
										isLastProperty = true;
										break;
									}
								}
							}
							nextSibling = nextSibling.getNextSibling();
						}
						if (isLastProperty) {
							// The last property has no trailing comma, so remove the preceding one instead
							INode previousSibling = propertyNode.getPreviousSibling();
							while (previousSibling != null) {
								if (previousSibling instanceof LeafNode) {
									EObject grammarElement = previousSibling.getGrammarElement();
									String text = previousSibling.getText();
									if (grammarElement instanceof Keyword) {
										if (text.equals(",")) {
											colorPropertyStartOffset = previousSibling.getOffset();
											colorPropertyStartLineNumber = previousSibling.getEndLine() - 1;
											break;
										}
									}
								}
								previousSibling = previousSibling.getPreviousSibling();
							}
						}
					} else if (properties.size() == 1) {
						var textRegion = this.defaultLocationInFileProvider.getFullTextRegion(lastElementEObject);
						var colorPropertyNameTextRegion = this.defaultLocationInFileProvider.getFullTextRegion(
								lastElementEObject, element.eClass().getEStructuralFeature(1), textRegion.getOffset());
						if (colorPropertyNameTextRegion instanceof TextRegionWithLineInformation) {
							var colorTextRegionWithLineInformation = (TextRegionWithLineInformation) colorPropertyNameTextRegion;
							colorPropertyStartLineNumber = colorTextRegionWithLineInformation.getLineNumber();
							colorPropertyStartOffset = colorTextRegionWithLineInformation.getOffset();
							colorPropertyEndLineNumber = colorTextRegionWithLineInformation.getEndLineNumber();
							colorPropertyEndOffset = colorPropertyStartOffset
									+ colorTextRegionWithLineInformation.getLength();
						}
					}
					// If the property list is empty, all four values stay 0 and the edit covers an
					// empty range at the document start.
					return unsetColor(element, colorPropertyStartOffset, colorPropertyStartLineNumber,
							colorPropertyEndOffset, colorPropertyEndLineNumber);
				}
			}
		}
		return listOf();
	}

	/**
	 * Expects absolute offsets and 0-based lines, and turns each offset into a character index
	 * within its line.
	 */
	protected List<Action> unsetColor(EObject element, int colorStartOffset, int colorStartLineNumber,
			int colorEndOffset, int colorEndLineNumber) {
		String uri = ArtTextUtils.getResourceURI(element, modelState);
		try {
			// doRead returns a future and get() blocks until the document has been read and the
			// edit sent.
			return languageSever.getArtLanguageServerAccess().doRead(uri, (ILanguageServerAccess.Context context) -> {
				Document document = context.getDocument();
				// Subtracts the offset of the line's first character. For example, a line starting
				// at 120 with the property at 134 gives character 14.
				var effectiveStartOffset = colorStartOffset - document.getOffSet(new Position(colorStartLineNumber, 0));
				var effectiveEndOffset = colorEndOffset - document.getOffSet(new Position(colorEndLineNumber, 0));
				TextEdit textEdit = new TextEdit();
				textEdit.setRange(new Range(new Position(colorStartLineNumber, effectiveStartOffset),
						new Position(colorEndLineNumber, effectiveEndOffset)));
				// Empty replacement text turns the edit into a deletion of the range.
				textEdit.setNewText("");
				List<TextEdit> listOfChanges = new ArrayList<>();
				listOfChanges.add(textEdit);
				Map<String, List<TextEdit>> changes = new HashMap<>();
				changes.put(uri, listOfChanges);
				WorkspaceEdit edit = new WorkspaceEdit();
				edit.setChanges(changes);
				// The edit goes to the client under an "Unsetting" label, and the handler returns
				// no diagram actions of its own.
				ArtLanguageServer.getLangClient()
						.applyEdit(new ApplyWorkspaceEditParams(edit, "Unsetting " + AllRTProperties.COLOR));
				return listOf();
			}).get();
		} catch (InterruptedException | ExecutionException e) {
			// If the wait is interrupted or the read fails, no actions are returned.
			return listOf();
		}
	}

}
