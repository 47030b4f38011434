/*
 * Text helpers for LSP edits on Xtext documents. They find a token outside comments, compute the
 * range to delete when removing one element of a comma-separated list, test whether edits touch a
 * node, and predict an identifier after edits. The list-removal method finds the separating comma
 * through getPositionOfStringInTextRegion, which relies on findFirstSubstringOutsideComments so
 * that commas inside comments are ignored. isNodeAffectedByEdit compares columns on the node's
 * start line using isWithinOrOverlapsWithRange.
 */
package com.hcl.rtistic.art.ide.utils;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;

public class DocumentUtils {

	/**
	 * Find the first occurrence of a substring outside of single-line and
	 * multi-line comments.
	 *
	 * @param input     the input string to search
	 * @param substring the substring to find
	 * @return the starting index of the first occurrence outside of comments, or -1
	 *         if not found
	 */
	public static int findFirstSubstringOutsideComments(String input, String substring) {
		boolean inSingleLineComment = false;
		boolean inMultiLineComment = false;

		// The loop stops once fewer than substring.length() characters remain, so a substring
		// longer than the input returns -1 at once.
		for (int i = 0; i <= input.length() - substring.length(); i++) {
			if (inSingleLineComment) {
				if (input.charAt(i) == '\n') {
					inSingleLineComment = false; // End of single-line comment
				}
			} else if (inMultiLineComment) {
				// The closing pair is consumed together, so its '/' cannot be read as the start of
				// a new comment.
				if (input.charAt(i) == '*' && i + 1 < input.length() && input.charAt(i + 1) == '/') {
					inMultiLineComment = false; // End of multi-line comment
					i++; // Skip the '/' character
				}
			} else {
				// A '/' with a following character never reaches the startsWith test, even when it
				// does not open a comment.
				if (input.charAt(i) == '/' && i + 1 < input.length()) {
					if (input.charAt(i + 1) == '/') {
						inSingleLineComment = true; // Start of single-line comment
						i++; // Skip the '/'
					} else if (input.charAt(i + 1) == '*') {
						inMultiLineComment = true; // Start of multi-line comment
						i++; // Skip the '*'
					}
				} else if (input.startsWith(substring, i)) {
					return i; // Found the substring outside of comments
				}
			}
		}

		return -1; // Substring not found outside of comments
	}

	public static Position getPositionOfStringInTextRegion(Document document, ITextRegion region, String str,
			int adjustment) {
		if (document == null || region == null || str == null) {
			return null;
		}

		// The index found within the region text is mapped back to a document offset; e.g. region
		// offset 40, comma at index 5 and adjustment 1 give the position of offset 46, just after
		// the comma.
		Position posBegin = document.getPosition(region.getOffset());
		Position posEnd = document.getPosition(region.getOffset() + region.getLength());
		Range range = new Range(posBegin, posEnd);
		String strRange = document.getSubstring(range);
		int i = findFirstSubstringOutsideComments(strRange, str);
		if (i != -1) {
			return document.getPosition(region.getOffset() + i + adjustment);
		} else {
			return null;
		}

	}

	/**
	 * Returns the range to delete so the element at the position goes away along with one
	 * neighbouring comma, or null when no element, container or comma is found.
	 */
	public static Range getRemovalRangeForElementInCommaSeparatedList(Document document, XtextResource resource,
			Position position, boolean ifSingleRemoveContainer, EObjectAtOffsetHelper eObjectAtOffsetHelper, ILocationInFileProvider locationInFileProvider) {

		int offset = document.getOffSet(position);
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveContainedElementAt(resource, offset);

		if (objectAtPosition == null) {
			return null;
		}

		EObject container = objectAtPosition.eContainer();
		if (container == null) {
			return null;
		}
		Range range = null;

		// The containing feature must be many-valued, since its value is cast to List; with a
		// single entry there is no comma to remove.
		if (((List<?>) container.eGet(objectAtPosition.eContainingFeature())).size() == 1) {
			// Either the whole container is removed, or only the region of the feature's value at
			// index 0, which is the lone element.
			ITextRegion regionObj = ifSingleRemoveContainer ? locationInFileProvider.getFullTextRegion(container)
					: locationInFileProvider.getFullTextRegion(container, objectAtPosition.eContainingFeature(), 0);
			
			int offsetObj = regionObj.getOffset();

			Position posObjStart = document.getPosition(offsetObj);
			Position posObjEnd = document.getPosition(offsetObj + regionObj.getLength());
			range = new Range(posObjStart, posObjEnd);

		} else {
			// For an element with a following sibling, the range runs from the element's start to
			// just past the first comma; e.g. removing a from "a, b" deletes "a," and leaves " b".
			if (EcoreUtil2.getNextSibling(objectAtPosition) != null) {
				ITextRegion regionElement = locationInFileProvider.getFullTextRegion(objectAtPosition);
				ITextRegion regionNextElement = locationInFileProvider
						.getFullTextRegion(EcoreUtil2.getNextSibling(objectAtPosition));

				ITextRegion regionBothElements = regionElement.merge(regionNextElement);

				int offsetObj = regionElement.getOffset();

				Position posObjStart = document.getPosition(offsetObj);

				Position posAfterComma = getPositionOfStringInTextRegion(document, regionBothElements, ",", 1);
				if (posAfterComma != null) {
					range = new Range(posObjStart, posAfterComma);
				}

			} else {
				// The list holds at least two entries and this one has no next sibling, so a
				// previous sibling exists here.
				ITextRegion regionPreviousElement = locationInFileProvider
						.getFullTextRegion(EcoreUtil2.getPreviousSibling(objectAtPosition));
				ITextRegion regionElement = locationInFileProvider.getFullTextRegion(objectAtPosition);

				ITextRegion regionBothElements = regionPreviousElement.merge(regionElement);

				int offsetTrigger = regionElement.getOffset();
				Position posTriggerEnd = document.getPosition(offsetTrigger + regionElement.getLength());

				// Adjustment 0 starts the range at the comma itself; e.g. removing b from "a, b"
				// deletes ", b".
				Position posAfterComma = getPositionOfStringInTextRegion(document, regionBothElements, ",", 0);
				if (posAfterComma != null) {
					range = new Range(posAfterComma, posTriggerEnd);
				}

			}

		}

		return range;

	}

	/**
	 * All bounds are inclusive, so ranges that only touch, such as 5–10 and 10–12, count as
	 * overlapping; the third test covers the second range enclosing the first.
	 */
	public static boolean isWithinOrOverlapsWithRange(int startOffset1, int endOffset1, int startOffset2, int endOffset2) {
		// Check if the range (startOffset2, endOffset2) is within
		// the range (startOffset1, endOffset1) or overlaps with it
		if ((startOffset2 >= startOffset1 && startOffset2 <= endOffset1)
				|| (endOffset2 >= startOffset1 && endOffset2 <= endOffset1)
				|| (startOffset2 <= startOffset1 && endOffset2 >= endOffset1)) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike containment checks, a partial overlap with the node's columns counts as affected;
	 * events starting on other lines are ignored.
	 */
	public static boolean isNodeAffectedByEdit(Document doc, INode node, List<TextDocumentContentChangeEvent> editEvents) {
		int oldNodeStartLine = node.getStartLine() - 1;
		int startOffset = node.getOffset() - doc.getOffSet(new Position(oldNodeStartLine, 0));
		int endOffset = node.getEndOffset() - doc.getOffSet(new Position(oldNodeStartLine, 0));

		List<TextDocumentContentChangeEvent> modifiedEvents = editEvents.stream()
				.filter(event -> event.getRange().getStart().getLine() == oldNodeStartLine).collect(Collectors.toList());
		for (TextDocumentContentChangeEvent event : modifiedEvents) {
			if (event.getRange() == null)
				continue;

			int startEditPosition = event.getRange().getStart().getCharacter();
			int endEditPosition = event.getRange().getEnd().getCharacter();
			if (!isWithinOrOverlapsWithRange(startOffset, endOffset, startEditPosition, endEditPosition))
				continue;

			return true;
		}

		return false;
	}

	public static String getNameAfterEdits(Document doc, INode nameNode, List<TextDocumentContentChangeEvent> changeEvents) {

		// Column of the name's old start on its line, used as the anchor into the edited line.
		int line = nameNode.getStartLine() - 1;
		int columnStart = nameNode.getOffset() - doc.getOffSet(new Position(line, 0));

		Document docWithAppliedChanges = doc.applyTextDocumentChanges(changeEvents);
		String updatedLine = docWithAppliedChanges.getLineContent(line);

		String changedStr;

		try {
			// If the edited line is now shorter than the old start column, the old node text is
			// returned.
			changedStr = updatedLine.substring(columnStart);
		} catch (IndexOutOfBoundsException ex) {
			return nameNode.getText();
		}

		// Walks left to gather identifier characters that now precede the old start; e.g. in "ab
		// cd" with name "cd" at column 3, deleting the space yields "d" and the walk extends it to
		// "abcd".
		for (int j = columnStart - 1; j >= 0; j--) {
			char c = updatedLine.charAt(j);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				changedStr = c + changedStr;
			} else {
				break;
			}
		}

		// Block comments become a space and the text is trimmed, so a leading comment is skipped;
		// the identifier then ends at its first non-identifier character.
		changedStr = changedStr.replaceAll("/\\*(.)*?\\*/", " ");
		changedStr = changedStr.trim();

		StringBuilder newIdentifier = new StringBuilder();

		boolean validIdentifier = true;

		for (int i = 0; i < changedStr.length(); i++) {
			char c = changedStr.charAt(i);
			// A first character that is not a letter or underscore, or an empty result, makes the
			// identifier invalid, and the node's old text is returned instead.
			if (i == 0 && (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '_')))) {
				validIdentifier = false;
			}

			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				newIdentifier.append(c);
			} else {
				break;
			}
		}

		validIdentifier &= newIdentifier.length() > 0;

		if (validIdentifier == false) {
			return nameNode.getText();
		}

		return newIdentifier.toString();
	}

}
