package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Result of a query
 */
public class QueryResult {
	public String title;
	public List<QueryResultItem> elements = new ArrayList<QueryResultItem>();

	// find query result item for element in model with the same textual position
	public QueryResultItem findItem(EObject obj) {
		AllRTMiscUtils.TextualPosition textPos = AllRTMiscUtils.getTextualPositionFromElement(obj);
		for (var item : elements) {
			var result = item.findItemWithPosition(textPos);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
}
