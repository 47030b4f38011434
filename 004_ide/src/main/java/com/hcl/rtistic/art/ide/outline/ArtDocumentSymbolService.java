/*
 * Builds the hierarchical outline for Art documents by walking the resource contents, turning each
 * model element into a DocumentSymbol through the injected mapper and nesting it under the symbol
 * of its nearest ancestor that produced one. Elements that carry an embedded C++ snippet get extra
 * children: the snippet is parsed with CppASTUtils into a CDT AST, and its declarations, include
 * directives and macro definitions become symbols, with a count summary set as the element's
 * detail. Snippets whose element sits in a Capsule or Class are wrapped in a synthesized class so
 * members parse as members, and getRanges subtracts that prefix again while mapping AST offsets
 * onto document positions.
 */
package com.hcl.rtistic.art.ide.outline;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.cpp.utils.CppASTUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorMacroDefinition;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTAliasDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTypeId;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTTemplateDeclaration;
import org.eclipse.cdt.internal.core.model.ASTStringUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;
import org.eclipse.xtext.ide.server.symbol.HierarchicalDocumentSymbolService;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.service.OperationCanceledManager;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.Pair;
import org.eclipse.xtext.util.Tuples;

/**
 * Provides the document symbols for the outline and breadcrumbs
 */
@Singleton
public class ArtDocumentSymbolService extends HierarchicalDocumentSymbolService {

	/**
	 * Converts each model element into a DocumentSymbol; its result is only used after passing
	 * isValid.
	 */
	@Inject
	private DocumentSymbolMapper symbolMapper;

	/**
	 * Polled once per iterated element so that a cancelled request stops the walk by throwing
	 * instead of finishing the outline.
	 */
	@Inject
	private OperationCanceledManager operationCanceledManager;

	/**
	 * Parents are found by looking them up in allSymbols, so an ancestor can only adopt a symbol
	 * if it was visited earlier; an element with no mapped ancestor becomes a root.
	 */
	@Override
	public List<DocumentSymbol> getSymbols(Document document, XtextResource resource, DocumentSymbolParams params,
			CancelIndicator cancelIndicator) {
		List<DocumentSymbol> rootSymbols = new ArrayList<>();
		Map<EObject, DocumentSymbol> allSymbols = new HashMap<>();
		Iterator<Object> itr = getAllContents(resource);
		while (itr.hasNext()) {
			// Checked before each element, so cancellation takes effect between elements, never in
			// the middle of one snippet parse.
			operationCanceledManager.checkCanceled(cancelIndicator);
			Optional<EObject> next = toEObject(itr.next());
			if (next.isPresent()) {
				EObject object = next.get();
				DocumentSymbol symbol = symbolMapper.toDocumentSymbol(object);
				// Elements whose mapped symbol is not valid are neither recorded nor searched for
				// snippets, and their descendants attach to a higher ancestor instead.
				if (isValid(symbol)) {
					allSymbols.put(object, symbol);
					EObject parent = object.eContainer();
					if (parent == null) {
						rootSymbols.add(symbol);
					} else {
						DocumentSymbol parentSymbol = allSymbols.get(parent);
						// Climbs past containers that produced no symbol, so an element inside an
						// unmapped intermediate container attaches to its grandparent or higher;
						// the loop ends once parent becomes null.
						while (parentSymbol == null && parent != null) {
							parent = parent.eContainer();
							parentSymbol = allSymbols.get(parent);
						}
						if (parentSymbol == null) {
							rootSymbols.add(symbol);
						} else {
							parentSymbol.getChildren().add(symbol);
						}
					}
					// Find the embedded code snippet, if any
					String code = AllRTMiscUtils.getCodeSnippetContents(object);
					// Snippet children are appended right after the element is added, so they come
					// before model children that are visited later.
					if (code != null) {
						parseCodeSnippetToSymbols(object, code, symbol, document);
					}
				}
			}
		}
		return rootSymbols;
	}

	/**
	 * Parses one snippet and appends its C++ symbols to parentSymbol, using the parent's selection
	 * range as the base for every position.
	 */
	private void parseCodeSnippetToSymbols(EObject elementWithCode, String code, DocumentSymbol parentSymbol, Document document) {

		String synthesizedContextCode = "";
		// A Capsule or Class container means the snippet holds members, which only parse correctly
		// inside a class body.
		boolean classContext = (elementWithCode.eContainer() instanceof Capsule || elementWithCode.eContainer() instanceof com.hcl.rtistic.art.artlang.Class);
		if (classContext) {
			// For a container named Foo and snippet "int x;", the parsed text is "class Foo{int
			// x;};" and the prefix "class Foo{" is 10 characters long; that length is later
			// subtracted from every node offset.
			synthesizedContextCode = "class " + ((NamedElement)elementWithCode.eContainer()).getName() + "{";
			code = synthesizedContextCode + code + "};";
		}

		// If parsing yields no AST, the parent gets neither children nor a detail.
		IASTTranslationUnit ast = CppASTUtils.parseCode(code);
		if (ast == null)
			return;

		List<DocumentSymbol> childSymbols = new ArrayList<DocumentSymbol>();
		int cppDeclCount = 0;
		IASTDeclaration[] declarations = ast.getDeclarations();

		// Special case for a class with declarations. We don't care about the class declaration itself,
		// only its contents (if any).
		if (classContext && declarations.length > 0 && 
				declarations[0] instanceof IASTSimpleDeclaration &&
				((IASTSimpleDeclaration)declarations[0]).getDeclSpecifier() instanceof IASTCompositeTypeSpecifier) {
			// Replaces the synthesized class with its member declarations, so the wrapper never
			// shows up as a symbol.
			IASTCompositeTypeSpecifier compSpec = (IASTCompositeTypeSpecifier)((IASTSimpleDeclaration)declarations[0]).getDeclSpecifier();
			declarations = compSpec.getDeclarations(false);
		}

		for (IASTDeclaration declaration : declarations) {
			// One declaration can yield several symbols, so the count is of symbols, not
			// declarations: "struct S {int a;} s;" gives S and s, counting 2, with a nested under
			// S.
			List<DocumentSymbol> symbols = addDocumentSymbolForAstNode(declaration, parentSymbol.getSelectionRange(), document, elementWithCode, synthesizedContextCode);
			if (symbols != null) {
				childSymbols.addAll(symbols);
				cppDeclCount += symbols.size();
			}
		}

		// With 3 declaration symbols, 1 include and 2 macros the detail becomes "3 decls; 1
		// include; 2 macros"; each kind is left out when its count is zero.
		String detailsText = "";
		if (cppDeclCount > 0) {
			detailsText = cppDeclCount + " " + (cppDeclCount > 1? "decls" : "decl"); 
		}

		int includeStmtCount = 0;
		// Preprocessor directives are not part of the declaration list, so includes and macros are
		// collected from the AST separately.
		for (IASTPreprocessorIncludeStatement includeStmt : ast.getIncludeDirectives()) {
			DocumentSymbol symbol = addDocumentSymbolForIncludeStmt(includeStmt, parentSymbol.getSelectionRange(), document, synthesizedContextCode);
			if (symbol != null) {
				childSymbols.add(symbol);
				includeStmtCount++;
			}
		}
		if (includeStmtCount > 0) {
			if (!detailsText.isEmpty()) {
				detailsText += "; ";
			}
			detailsText = detailsText + includeStmtCount + " " + (includeStmtCount > 1? "includes" : "include"); 
		}

		int macroCount = 0;
		// Macros only count when a symbol could be built, that is when the name exists and maps to
		// a document position.
		for (IASTPreprocessorMacroDefinition macro : ast.getMacroDefinitions()) {
			DocumentSymbol symbol = addDocumentSymbolForMacro(macro, parentSymbol.getSelectionRange(), document, synthesizedContextCode);
			if (symbol != null) {
				childSymbols.add(symbol);
				macroCount++;
			}
		}
		if (macroCount > 0) {
			if (!detailsText.isEmpty()) {
				detailsText += "; ";
			}
			detailsText = detailsText + macroCount + " " + (macroCount > 1? "macros" : "macro"); 
		}

		// Sort by line position, and add to parent's children
		childSymbols.sort((s1, s2) -> {
			// Only the start line is compared; List.sort is stable, so symbols on the same line
			// keep their insertion order of declarations, then includes, then macros.
			int line1 = s1.getSelectionRange().getStart().getLine();
			int line2 = s2.getSelectionRange().getStart().getLine();
			return Integer.compare(line1, line2);
		});
		// Appended after any children the parent already has, rather than replacing them.
		for (DocumentSymbol symbol : childSymbols) {
			parentSymbol.getChildren().add(symbol);
		}

		// The mapper's own detail is kept when the snippet produced no symbols.
		if (!detailsText.isEmpty()) {
			parentSymbol.setDetail(detailsText);
		}
	}

	/**
	 * Maps one AST node to its symbols, recursing into enumerators, composite members and template
	 * bodies; returns null for node kinds it does not handle or when no symbol could be built.
	 */
	private List<DocumentSymbol> addDocumentSymbolForAstNode(IASTNode astNode, Range codeSnippetRange, Document document,
			EObject elementWithCode, String synthesizedContextCode) {
		IASTName astName = null;
		SymbolKind kind = null;
		String detailText = null;
		List<DocumentSymbol> childSymbols = new ArrayList<DocumentSymbol>();
		// Decides whether declarators and functions are reported as Field and Method or as
		// Variable and Function.
		boolean classContext = (elementWithCode.eContainer() instanceof Capsule || elementWithCode.eContainer() instanceof com.hcl.rtistic.art.artlang.Class);

		if (astNode instanceof IASTSimpleDeclaration) {
			IASTDeclarator[] declarators = ((IASTSimpleDeclaration)astNode).getDeclarators();
			// A declaration may have no declarators, as in "struct S {};", so the first one can be
			// null.
			IASTDeclarator firstDeclarator = declarators.length > 0? declarators[0] : null; 
			IASTDeclSpecifier declSpecifier = ((IASTSimpleDeclaration)astNode).getDeclSpecifier();
			// Both typedef branches produce one Class symbol named via
			// CppASTUtils.getNameForTypeSpecifier, with the first declarator's signature as
			// detail.
			if (declSpecifier instanceof IASTSimpleDeclSpecifier && ((IASTSimpleDeclSpecifier)declSpecifier).getStorageClass() == IASTDeclSpecifier.sc_typedef) {
				kind = SymbolKind.Class;
				astName = CppASTUtils.getNameForTypeSpecifier(declSpecifier);
				detailText = "typedef of " + ASTStringUtil.getSignatureString(firstDeclarator);
			} else if (declSpecifier instanceof IASTNamedTypeSpecifier && ((IASTNamedTypeSpecifier)declSpecifier).getStorageClass() == IASTDeclSpecifier.sc_typedef) {
				kind = SymbolKind.Class;
				astName = CppASTUtils.getNameForTypeSpecifier(declSpecifier);
				detailText = "typedef of " + ASTStringUtil.getSignatureString(firstDeclarator);
			} else {
				// Collects an optional type symbol plus one symbol per declarator; "enum E {A, B}
				// e;" gives E with children A and B, followed by e.
				List<DocumentSymbol> result = new ArrayList<DocumentSymbol>();
				if (declSpecifier instanceof IASTEnumerationSpecifier) {
					IASTEnumerationSpecifier enumSpec = (IASTEnumerationSpecifier)declSpecifier;
					astName = enumSpec.getName();
					kind = SymbolKind.Enum;
					for (IASTEnumerationSpecifier.IASTEnumerator enumerator : enumSpec.getEnumerators()) {
						List<DocumentSymbol> literalSymbols = addDocumentSymbolForAstNode(enumerator, codeSnippetRange, document, elementWithCode, synthesizedContextCode);
						if (literalSymbols != null) {
							childSymbols.addAll(literalSymbols);
						}
					}

					// The enum specifier is passed as the range node, so its range covers the
					// whole specifier rather than just the name.
					DocumentSymbol ds = createDocumentSymbol(astName, declSpecifier, kind, null, codeSnippetRange, document, synthesizedContextCode, childSymbols);
					if (ds != null) {
						result.add(ds);
					}

				} else if (declSpecifier instanceof IASTCompositeTypeSpecifier) {
					IASTCompositeTypeSpecifier compSpec = (IASTCompositeTypeSpecifier)declSpecifier;
					// Struct keys give kind Struct; union and every other key give kind Class,
					// told apart only by the detail text.
					if (compSpec.getKey() == IASTCompositeTypeSpecifier.k_struct) {
						detailText = "struct";
						kind = SymbolKind.Struct;
					} else if (compSpec.getKey() == IASTCompositeTypeSpecifier.k_union) {
						detailText = "union";
						kind = SymbolKind.Class;
					} else {
						detailText = "class"; // ideally, should check if it is K_class and get rid of other options.
						kind = SymbolKind.Class;
					}
					astName = compSpec.getName();

					for (IASTDeclaration childNode : compSpec.getDeclarations(false)) {
						List<DocumentSymbol> childNodeSymbols = addDocumentSymbolForAstNode(childNode, codeSnippetRange, document, elementWithCode, synthesizedContextCode);
						if (childNodeSymbols != null) {
							childSymbols.addAll(childNodeSymbols);
						}
					}

					DocumentSymbol ds = createDocumentSymbol(astName, declSpecifier, kind, detailText, codeSnippetRange, document, synthesizedContextCode, childSymbols);
					if (ds != null) {
						result.add(ds);
					}
				}

				// Each declarator becomes its own symbol, so "int a, b;" yields two sibling
				// symbols.
				for (IASTDeclarator declarator : declarators) {
					IASTName declaratorName = declarator.getName();
					// If the declaration is neither a variable nor a function declarator, the kind
					// stays Null, which createDocumentSymbol still accepts because it only rejects
					// a null kind.
					SymbolKind declKind = SymbolKind.Null;
					String declDetail = null;
					if (CppASTUtils.isVariableDecl((IASTSimpleDeclaration) astNode)) {
						declKind = (classContext? SymbolKind.Field : SymbolKind.Variable);
						declDetail = declSpecifier.toString();
					} else if (declarator instanceof IASTFunctionDeclarator) {
						// A function declaration without a body
						declKind = classContext? SymbolKind.Method : SymbolKind.Function;
						declDetail = CppASTUtils.getFunctionSignature(declSpecifier, (IASTFunctionDeclarator)declarator);
					}
					DocumentSymbol ds = createDocumentSymbol(declaratorName, null /* ast node */, declKind, declDetail,
							codeSnippetRange, document, synthesizedContextCode, Collections.emptyList() /* childSymbols */);
					if (ds != null) {
						result.add(ds);
					}
				}
				// Returns here, so the kind and name set for enums and composites never reach the
				// final createDocumentSymbol call below.
				return result;
			}

		} else if (astNode instanceof IASTFunctionDefinition) {
			IASTFunctionDefinition funcDef = (IASTFunctionDefinition)astNode;
			IASTFunctionDeclarator declarator = funcDef.getDeclarator();
			IASTDeclSpecifier declSpecifier = ((IASTFunctionDefinition)astNode).getDeclSpecifier();
			// A definition lacking a declarator or specifier leaves astName null, which makes the
			// final call return null.
			if (declarator != null && declSpecifier != null) {
				astName = declarator.getName();
				kind = classContext? SymbolKind.Method : SymbolKind.Function;
				detailText = CppASTUtils.getFunctionSignature(declSpecifier, declarator);
			}
		} else if (astNode instanceof ICPPASTAliasDeclaration) {
			ICPPASTAliasDeclaration aliasDecl = (ICPPASTAliasDeclaration)astNode;
			kind = SymbolKind.Class;
			astName = aliasDecl.getAlias();
			// The detail prefers the abstract declarator's signature and falls back to the
			// specifier text; without a type id it is just "type alias".
			ICPPASTTypeId typeId = aliasDecl.getMappingTypeId();
			String alias_str = "";
			if (typeId != null) {
				IASTDeclarator declarator = typeId.getAbstractDeclarator();
				if (declarator != null) {
					alias_str = " of " + ASTStringUtil.getSignatureString(declarator);
				} else if (typeId.getDeclSpecifier() != null) {
					alias_str = " of " + typeId.getDeclSpecifier().toString();
				}
			}
			detailText = "type alias" + alias_str;

		} else if (astNode instanceof IASTEnumerationSpecifier.IASTEnumerator) {
			IASTEnumerationSpecifier.IASTEnumerator enumLiteral = (IASTEnumerationSpecifier.IASTEnumerator)astNode;
			kind = SymbolKind.EnumMember;
			astName = enumLiteral.getName();
			IASTExpression value = enumLiteral.getValue();
			// Enumerators without an explicit value get no detail.
			if (value != null) {
				detailText = ASTStringUtil.getExpressionString(value);
			}

		} else if (astNode instanceof CPPASTTemplateDeclaration) {
			CPPASTTemplateDeclaration templateDecl = (CPPASTTemplateDeclaration) astNode;
			IASTDeclaration decl = templateDecl.getDeclaration();
			if (decl != null) {
				// Symbols come from the inner declaration, and each one with a non-null detail
				// gets the comma-joined template parameters appended in angle brackets.
				List<DocumentSymbol> symbolsForDecl = addDocumentSymbolForAstNode(decl, codeSnippetRange, document, elementWithCode, synthesizedContextCode);
				if (symbolsForDecl != null) {
					for (DocumentSymbol ds : symbolsForDecl) {
						// add <T, U..> to each entry's signature
						String detail = ds.getDetail();
						if (detail != null) {
							String templateParams = String.join(",", ASTStringUtil.getTemplateParameterArray(templateDecl.getTemplateParameters()));
							ds.setDetail(detail + " <" + templateParams + ">");
						}
					}
				}
				// A template with no inner declaration falls through to the final call with a null
				// name and so yields null.
				return symbolsForDecl;
			}

		} else {
			// Unhandled node kinds, such as namespace definitions, produce no symbols and are
			// skipped by the callers.
			return null;
		}

		DocumentSymbol documentSymbol = createDocumentSymbol(astName, null /*ast node*/, kind, detailText,
				codeSnippetRange, document, synthesizedContextCode, childSymbols);
		// Wraps the single symbol so every caller can treat the results uniformly as a list.
		return documentSymbol != null? Arrays.asList(documentSymbol) : null;
	}

	/**
	 * Returns null when the name or kind is missing or the name has no mappable location;
	 * astNodeForRange lets the range span a larger node than the name.
	 */
	private DocumentSymbol createDocumentSymbol(IASTName astName, IASTNode astNodeForRange, SymbolKind kind, String detailText,
			Range codeSnippetRange, Document document, String synthesizedContextCode, List<DocumentSymbol> childSymbols) {
		if (astName == null || kind == null)
			return null;

		String name = astName.toString();
		// Anonymous structs, unions and enums have empty names and are shown as "<anonymous>".
		if (name.isEmpty())
			name = "<anonymous>";
		DocumentSymbol documentSymbol = new DocumentSymbol();
		documentSymbol.setName(name);
		documentSymbol.setKind(kind);
		Pair<Range, Range> ranges = getRanges(astNodeForRange != null? astNodeForRange : astName, codeSnippetRange, document, synthesizedContextCode);
		if (ranges == null)
			return null;
		documentSymbol.setRange(ranges.getFirst()); 
		documentSymbol.setSelectionRange(ranges.getSecond());
		if (detailText != null) {
			documentSymbol.setDetail(detailText);
		}
		// An empty child list is not set, so leaf symbols keep the DocumentSymbol default.
		if (childSymbols != null && !childSymbols.isEmpty()) {
			documentSymbol.setChildren(childSymbols);
		}
		return documentSymbol;
	}

	/**
	 * Rebuilds the directive text for the name: a system include of stdio.h becomes "#include
	 * <stdio.h>", a local a.h becomes "#include \"a.h\"".
	 */
	private DocumentSymbol addDocumentSymbolForIncludeStmt(IASTPreprocessorIncludeStatement includeStmt,
			Range codeSnippetRange, Document document, String synthesizedContextCode) {
		IASTName astName = includeStmt.getName();
		if (astName == null)
			return null;
		DocumentSymbol documentSymbol = new DocumentSymbol();
		String includeText = "#include " + (includeStmt.isSystemInclude()? "<" : "\"") + astName.toString() + (includeStmt.isSystemInclude()? ">" : "\"");
		documentSymbol.setName(includeText);
		documentSymbol.setKind(SymbolKind.File);
		Pair<Range, Range> ranges = getRanges(astName, codeSnippetRange, document, synthesizedContextCode);
		if (ranges == null)
			return null;
		documentSymbol.setRange(ranges.getFirst()); 
		documentSymbol.setSelectionRange(ranges.getSecond());
		return documentSymbol;
	}

	private DocumentSymbol addDocumentSymbolForMacro(IASTPreprocessorMacroDefinition macro,
			Range codeSnippetRange, Document document, String synthesizedContextCode) {
		IASTName astName = macro.getName();
		if (astName == null)
			return null;
		DocumentSymbol documentSymbol = new DocumentSymbol();
		// Macros are shown as Constant symbols named "#define " followed by the macro node's
		// string form.
		documentSymbol.setName("#define " + macro.toString());
		documentSymbol.setKind(SymbolKind.Constant);
		Pair<Range, Range> ranges = getRanges(astName, codeSnippetRange, document, synthesizedContextCode);
		if (ranges == null)
			return null;
		documentSymbol.setRange(ranges.getFirst()); 
		documentSymbol.setSelectionRange(ranges.getSecond());
		return documentSymbol;
	}

	/**
	 * Maps the node location to a document range. Since the node is not in the entire 
	 * document, we need to compute offset to where the code snippet appears.
	 * @param synthesizedContextCode prefix context added to the parsed code, which should be removed
	 */
	private Pair<Range, Range> getRanges(IASTNode astNode, Range codeSnippetRange, Document document, String synthesizedContextCode) {
		// Nodes without a file location, such as some implicit ones, cannot be placed and are
		// dropped.
		if (astNode.getFileLocation() == null)
			return null;

		// Remove the length of the synthesized prefix from the node offset
		int synthesizedContextCodeOffset = synthesizedContextCode != null ? synthesizedContextCode.length() : 0;
		int startOffset = astNode.getFileLocation().getNodeOffset() - synthesizedContextCodeOffset;
		int nodeLength = astNode.getFileLocation().getNodeLength();

		// The base is the start of the parent's selection range, turned into an absolute document
		// offset.
		int codeSnippetOffset = document.getOffSet(codeSnippetRange.getStart());

		try {
			// Positions are shifted by one character relative to the snippet start
			Position startPosition = document.getPosition(codeSnippetOffset + startOffset+1);
			// Worked example: with the snippet base at offset 100, prefix 10, and x of "class
			// Foo{int x;};" at offset 14 with length 1, startOffset is 4 and the range runs from
			// offset 105 to 106.
			Position endPosition = document.getPosition(codeSnippetOffset + startOffset+1 + nodeLength);
			Range range = new Range(startPosition, endPosition);
			// The same range serves as both the full range and the selection range.
			return Tuples.create(range, range);
		} catch (IndexOutOfBoundsException e) {
			// Position outside the document; skip this symbol
			return null;
		}
	}
}
