/*
 * Holds one node of a query result tree: a label, a description, an icon id, a source location
 * (uri, line, column) and child items. findItemWithPosition searches the node and then its
 * children depth first, returning the first match.
 */
package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Result item of a query. Result items are returned by the query. They are the detailed
 * info to be returned to the User.
 */
public class QueryResultItem {
	String label;
	String description;
	String iconId;

	String uri;
	int line;
	int column;

	List<QueryResultItem> elements;

	QueryResultItem cyclicChildren;

	public QueryResultItem(String label, String description, String iconId, String uri, int line, int column,
			QueryResultItem cyclicChildren) {
		this.label = label;
		this.description = description;
		// A null icon id is stored as an empty string.
		this.iconId = (iconId != null) ? iconId : "";
		this.uri = uri;
		this.line = line;
		this.column = column;
		this.elements = new ArrayList<>();
		this.cyclicChildren = cyclicChildren;
	}

	/**
	 * Stores the given list itself in place of the current children.
	 */
	public void setChildren(List<QueryResultItem> children) {
		this.elements = children;
	}

	public boolean hasTextualPosition(AllRTMiscUtils.TextualPosition pos) {
		if (uri.equals(pos.fileURI) && (line == pos.line - 1) && (column == pos.column - 1)) {
			return true;
		}
		return false;
	}

	public QueryResultItem findItemWithPosition(AllRTMiscUtils.TextualPosition pos) {
		if (hasTextualPosition(pos)) {
			return this;
		}

		for (var item : elements) {
			var result = item.findItemWithPosition(pos);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
}
