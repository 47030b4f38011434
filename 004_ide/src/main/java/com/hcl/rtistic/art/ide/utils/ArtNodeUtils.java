/*
 * Works out how edits on one line affect a leaf node's text. isNamedChanged reports whether any
 * change event lies fully inside the node's columns, and getNewName replays those events onto the
 * old text to predict the new one. Both turn the node's document offsets into columns on its start
 * line, and both ignore events that start on any other line.
 */
package com.hcl.rtistic.art.ide.utils;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.impl.LeafNode;

public class ArtNodeUtils {
	public static String getNewName(LeafNode oldNode, String oldName, List<TextDocumentContentChangeEvent> events,
			Document doc) {
		// Node lines count from 1 while LSP positions count from 0, hence the subtraction;
		// subtracting the line's start offset gives columns, e.g. a node at offset 120 on a line
		// starting at 100 begins at column 20.
		int oldNodeStartLine = oldNode.getStartLine() - 1;
		int startOffset = oldNode.getOffset() - doc.getOffSet(new Position(oldNodeStartLine, 0));
		int endOffset = oldNode.getEndOffset() - doc.getOffSet(new Position(oldNodeStartLine, 0));
		String newName = oldName;

		// Sorting by descending start column applies edits right to left, so splicing one edit
		// never shifts the columns of an edit still to come.
		Comparator<TextDocumentContentChangeEvent> lengthComparator = ((event1, event2) -> {
			return event2.getRange().getStart().getCharacter() - event1.getRange().getStart().getCharacter();
		});
		List<TextDocumentContentChangeEvent> modifiedEvents = events.stream()
				.filter(event -> event.getRange().getStart().getLine() == oldNodeStartLine).sorted(lengthComparator)
				.collect(Collectors.toList());
		for (TextDocumentContentChangeEvent event : modifiedEvents) {
			if (event.getRange() == null || event.getText() == null)
				continue;

			int startCharacterPosition = event.getRange().getStart().getCharacter();
			int endCharacterPosition = event.getRange().getEnd().getCharacter();
			// Only edits lying entirely within the node's columns are replayed; an edit crossing
			// either boundary is skipped.
			if (startCharacterPosition < startOffset || endCharacterPosition > endOffset)
				continue;

			String text = event.getText();
			int textLength = event.getRangeLength();

			// pos2 uses the length of the replaced range, not of the new text; e.g. replacing 3
			// characters at column 22 of a node starting at column 20 cuts newName from index 2 to
			// 5.
			int pos1 = startCharacterPosition - startOffset;
			int pos2 = startCharacterPosition - startOffset + textLength;

			// A position outside the current name ends the replay and returns the name built so
			// far, ignoring any remaining edits.
			if (pos1 < 0 || pos1 > newName.length())
				return newName;
			if (pos2 < 0 || pos2 > newName.length())
				return newName;

			// An empty or single-space replacement is treated as a pure deletion of the range.
			if (text.equals("") || text.equals(" ")) {
				newName = newName.substring(0, pos1) + newName.substring(pos2);
			} else {
				newName = newName.substring(0, pos1) + text + newName.substring(pos2);
			}
		}

		return newName;
	}

	/**
	 * Returns true at the first event on the node's line that lies within its columns; bounds are
	 * inclusive, so an edit ending exactly at the node's end still counts.
	 */
	public static boolean isNamedChanged(LeafNode oldNode, List<TextDocumentContentChangeEvent> events, Document doc) {
		int oldNodeStartLine = oldNode.getStartLine() - 1;
		int startOffset = oldNode.getOffset() - doc.getOffSet(new Position(oldNodeStartLine, 0));
		int endOffset = oldNode.getEndOffset() - doc.getOffSet(new Position(oldNodeStartLine, 0));

		List<TextDocumentContentChangeEvent> modifiedEvents = events.stream()
				.filter(event -> event.getRange().getStart().getLine() == oldNodeStartLine).collect(Collectors.toList());
		for (TextDocumentContentChangeEvent event : modifiedEvents) {
			if (event.getRange() == null)
				continue;

			int startCharacterPosition = event.getRange().getStart().getCharacter();
			int endCharacterPosition = event.getRange().getEnd().getCharacter();
			if (startCharacterPosition < startOffset || endCharacterPosition > endOffset)
				continue;

			return true;
		}

		return false;
	}
}
