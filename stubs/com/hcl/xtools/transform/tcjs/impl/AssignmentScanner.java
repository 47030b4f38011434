/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IPathResolver;

import java.util.List;

import org.openjdk.nashorn.api.tree.ArrayLiteralTree;
import org.openjdk.nashorn.api.tree.AssignmentTree;
import org.openjdk.nashorn.api.tree.CompilationUnitTree;
import org.openjdk.nashorn.api.tree.ExpressionStatementTree;
import org.openjdk.nashorn.api.tree.ExpressionTree;
import org.openjdk.nashorn.api.tree.IdentifierTree;
import org.openjdk.nashorn.api.tree.LineMap;
import org.openjdk.nashorn.api.tree.LiteralTree;
import org.openjdk.nashorn.api.tree.MemberSelectTree;
import org.openjdk.nashorn.api.tree.Parser;
import org.openjdk.nashorn.api.tree.SimpleTreeVisitorES6;
import org.openjdk.nashorn.api.tree.Tree;

/**
 * Finds, with the Nashorn parser, the statements {@code x.<property> = ...} of a TC file (for the properties of the
 * descriptor) and the string literals of the prerequisites array. Positions are 1-based.
 */
final class AssignmentScanner {

	private AssignmentScanner() {
	}

	static void scan(JSTC tc, String content, IPathResolver resolver) {
		CompilationUnitTree unit;
		try {
			unit = Parser.create("--language=es6").parse(tc.tcjsPath().toString(), content, d -> {
			});
		} catch (RuntimeException e) {
			return;
		}
		if (unit == null) {
			return;
		}
		LineMap lines = unit.getLineMap();
		TCDescriptor descriptor = TCDescriptor.INSTANCE;
		unit.accept(new SimpleTreeVisitorES6<Void, Void>() {
			private ExpressionStatementTree statement;

			@Override
			public Void visitExpressionStatement(ExpressionStatementTree node, Void p) {
				ExpressionStatementTree outer = statement;
				statement = node;
				super.visitExpressionStatement(node, p);
				statement = outer;
				return null;
			}

			@Override
			public Void visitAssignment(AssignmentTree node, Void p) {
				if (node.getVariable() instanceof MemberSelectTree member && member.getExpression() instanceof IdentifierTree) {
					String id = descriptor.canonicalId(member.getIdentifier());
					if (descriptor.getAllProperties().contains(id)) {
						Tree at = statement != null && statement.getExpression() == node ? statement : node;
						IJSLoader.PropertyAssignmentInfo info = new IJSLoader.PropertyAssignmentInfo();
						info.posStartLine = lines.getLineNumber(at.getStartPosition());
						info.posStartColumn = lines.getColumnNumber(at.getStartPosition()) + 1;
						info.posEndLine = lines.getLineNumber(at.getEndPosition());
						info.posEndColumn = lines.getColumnNumber(at.getEndPosition()) + 1;
						tc.assignments.put(id, info);
						if (id.equals(TCDescriptor.PREREQUISITES) && node.getExpression() instanceof ArrayLiteralTree array) {
							List<IJSLoader.ResourceAssignmentInfo> refs = tc.linkAssignments.get("prerequisites");
							refs.clear();
							for (ExpressionTree element : array.getElements()) {
								if (element instanceof LiteralTree literal && literal.getValue() instanceof String s) {
									IJSLoader.ResourceAssignmentInfo r = new IJSLoader.ResourceAssignmentInfo();
									r.resolvedSrc = resolver.resolve(s, tc.tcjsPath().getParent());
									r.posStartLine = lines.getLineNumber(element.getStartPosition());
									r.posStartColumn = lines.getColumnNumber(element.getStartPosition()) + 1;
									r.posEndLine = lines.getLineNumber(element.getEndPosition());
									r.posEndColumn = lines.getColumnNumber(element.getEndPosition()) + 1;
									refs.add(r);
								}
							}
						}
					}
				}
				return super.visitAssignment(node, p);
			}
		}, null);
	}
}
