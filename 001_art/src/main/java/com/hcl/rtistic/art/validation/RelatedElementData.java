/*
 * Captures where a model element sits in its source text, as its resource URI plus start and end
 * line and column, together with a message. The location comes from the parse node of a chosen
 * feature, or of the whole element when that feature has no node. A region supplied by
 * RulesConfiguration can replace the node's own span.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.ITextRegionWithLineInformation;
import org.eclipse.xtext.util.LineAndColumn;
import org.eclipse.xtext.util.TextRegion;

public class RelatedElementData {
	
	public RelatedElementData(EObject obj, String desc) {
		// Named elements are located by their name, so the span covers the name rather than the
		// whole element.
		this(obj, desc, obj instanceof NamedElement ? ArtlangPackage.Literals.NAMED_ELEMENT__NAME : null);
	}
	public RelatedElementData(EObject obj, String desc, EStructuralFeature featureForName) {
		// The URI stays null for an element that is not in a resource.
		uri = (obj.eResource()!=null ? obj.eResource().getURI().toString() : null);
		message = desc;

		INode node = null;
		
		if (featureForName!=null) {
			final List<INode> nodes = NodeModelUtils.findNodesForFeature(obj, featureForName);
			if (!nodes.isEmpty()) {
				node = nodes.get(0);
			}
		}
		if (node==null) {
			node = NodeModelUtils.getNode(obj);
		}
		// Without any parse node the four position fields keep their default of 0.
		if (node!=null) {

			// A non-null region from RulesConfiguration replaces the node's own offset and length.
			TextRegion r = RulesConfiguration.shouldReportAsTextRegion(obj, featureForName);
			final ITextRegionWithLineInformation nodeRegion = node.getTextRegionWithLineInformation();
			int offset = r!=null ? r.getOffset() : nodeRegion.getOffset();
			int length = r!=null ? r.getLength() : nodeRegion.getLength();

			final LineAndColumn lineAndColumnStart = NodeModelUtils.getLineAndColumn(node, offset);
			// The end position is the one at offset plus length, just after the last character of
			// the span.
			final LineAndColumn lineAndColumnEnd = NodeModelUtils.getLineAndColumn(node, offset + length);

			this.startLine = lineAndColumnStart.getLine();
			this.startCol = lineAndColumnStart.getColumn();
			this.endLine = lineAndColumnEnd.getLine();
			this.endCol = lineAndColumnEnd.getColumn();
		}
	}
	public int getStartLine() { return this.startLine; }
	public int getStartColumn() { return this.startCol; }

	public String uri;
	public int startLine, startCol, endLine, endCol;
	public String message;
}
