/*
 * Provides static helpers over the Eclipse CDT C++ AST. They parse source text or files with the
 * GNU C++ parser, match scoped attributes, and resolve type names to qualified or keyword-free
 * strings. They also classify simple declarations and build method signature strings. Signatures
 * from getFunctionSignature are the strings kept in ICppClassInfo sets, which
 * hasPureVirtualFunctionFromParent compares to decide whether a class leaves an inherited pure
 * virtual unimplemented. A failed parse is logged and returns null rather than throwing.
 */
package com.hcl.rtistic.cpp.utils;

import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.cpp.ICppClassInfo;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTAttribute;
import org.eclipse.cdt.core.dom.ast.IASTAttributeOwner;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTToken;
import org.eclipse.cdt.core.dom.ast.IASTTokenList;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.ITypedef;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTAliasDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTAttribute;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.gnu.cpp.GPPLanguage;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.NullLogService;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.internal.core.dom.parser.ProblemBinding;
import org.eclipse.cdt.internal.core.model.ASTStringUtil;
import org.eclipse.core.runtime.CoreException;

public class CppASTUtils {
	static final LogFileManager logFileManager = LogFileManager.getInstance();
	
	/**
	 * Only C++ attributes that have both a scope and a name can match. For example, [[ns::tag]]
	 * matches scope "ns" and name "tag", while an unscoped [[tag]] never matches.
	 */
	public static boolean attributeMatches(IASTAttribute attribute, String scope, String attributeName) {
		if (!(attribute instanceof ICPPASTAttribute)) {
			return false;
		}
		ICPPASTAttribute att = (ICPPASTAttribute) attribute;
		if (att.getScope() == null || att.getName() == null) {
			return false;
		}
		if (!(scope.equals(String.valueOf(att.getScope())) && attributeName.equals(String.valueOf(att.getName())))) {
			return false;
		} 
		return true;
	}
	
	/**
	 * Stops at the first matching attribute on the declaration.
	 */
	public static boolean hasAttribute(IASTSimpleDeclaration decl, String scope, String attributeName) {
		for (IASTAttribute attribute: decl.getAttributes()) {
			if (attributeMatches(attribute, scope, attributeName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first matching attribute whose argument clause is a token list with a
	 * double-quoted image, with the quotes removed: an image of "abc" gives abc. An image of
	 * exactly "" has length 2 and is skipped. Non-matching or unusable attributes are passed over
	 * so later duplicates still get a chance, and null is returned if none qualifies.
	 */
	public static String getAttributeStringArg(IASTSimpleDeclaration decl, String scope, String attributeName) {
		IASTToken t;
		char arg[];
		String strArg;
		
		for (IASTAttribute attribute: decl.getAttributes()) {
			if (!attributeMatches(attribute, scope, attributeName)) {
				continue;
			}
			t = attribute.getArgumentClause();
			if (! (t instanceof IASTTokenList)) {
				continue;
			}
			arg = ((IASTTokenList)t).getTokenCharImage();
			if (arg == null) {
				continue;
			}
			strArg = String.valueOf(arg);
			if (strArg.length() > 2 && strArg.startsWith("\"") && strArg.endsWith("\"")) {
				return strArg.substring(1, strArg.length() - 1);
			}
		}
		return null;
	}
	
	/**
	 * The word boundaries keep identifiers such as "constant" intact. For example, "const struct
	 * Foo" becomes "Foo" after trimming. Only the ends are trimmed, so a keyword removed from the
	 * middle leaves a double space, as in "unsigned  int".
	 */
	private static final Pattern KEYWORDS_TO_REMOVE_FROM_TYPENAME = Pattern.compile("\\b(?:const|volatile|class|struct|union|enum)\\b");
	
	public static String getTypeNameWithoutKeywords(IASTDeclSpecifier declSpecifier) {
		String signatureString = ASTStringUtil.getSignatureString(declSpecifier, null);
		return KEYWORDS_TO_REMOVE_FROM_TYPENAME.matcher(signatureString).replaceAll("").trim();
	}
		
	/**
	 * For a typedef, the declarator's name is returned rather than the aliased type: "typedef Foo
	 * Bar;" yields Bar. A simple specifier that is not a typedef, such as a plain "int", falls out
	 * of the branch chain and yields null.
	 */
	public static IASTName getNameForTypeSpecifier(IASTAttributeOwner typeSpecifier) {
		if (typeSpecifier
			instanceof IASTNamedTypeSpecifier) {
			if (((IASTNamedTypeSpecifier) typeSpecifier).getStorageClass() 
					== IASTDeclSpecifier.sc_typedef &&
					typeSpecifier.getParent() instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration simpleDecl = (IASTSimpleDeclaration) typeSpecifier.getParent();
				if (simpleDecl.getDeclarators().length > 0) {
					return simpleDecl.getDeclarators()[0].getName();
				}
			}
			// Reached for non-typedef named types, or for a typedef with no declarators; it
			// returns the referenced type's name.
			return ((IASTNamedTypeSpecifier) typeSpecifier).getName();
		}
		
		else if (typeSpecifier instanceof IASTSimpleDeclSpecifier) {
			if (((IASTSimpleDeclSpecifier) typeSpecifier).getStorageClass() 
					== IASTDeclSpecifier.sc_typedef &&
					typeSpecifier.getParent() instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration simpleDecl = (IASTSimpleDeclaration) typeSpecifier.getParent();
				if (simpleDecl.getDeclarators().length > 0) {
					return simpleDecl.getDeclarators()[0].getName();
				}
			}
		}

		else if (typeSpecifier instanceof IASTCompositeTypeSpecifier) {
			return ((IASTCompositeTypeSpecifier) typeSpecifier).getName();
		} else if (typeSpecifier instanceof IASTEnumerationSpecifier) {
			return ((IASTEnumerationSpecifier) typeSpecifier).getName();
		} else if (typeSpecifier instanceof IASTDeclarator) {
			return ((IASTDeclarator) typeSpecifier).getName();
		} else if (typeSpecifier instanceof ICPPASTAliasDeclaration) {
			return ((ICPPASTAliasDeclaration) typeSpecifier).getAlias();
		}

		return null;
    }

	/**
	 * Walks the binding's owners outward, prepending each name; a class C inside namespace ns
	 * gives "ns::C". An unresolved ProblemBinding, or a missing name, falls back to the
	 * keyword-stripped signature for declaration specifiers and otherwise to "". A null binding
	 * skips the loop and also returns "".
	 */
	public static String getQualifiedTypeName(IASTAttributeOwner typeSpecifier) {
		IASTName name = getNameForTypeSpecifier(typeSpecifier);
		if (name != null) {
			IBinding binding = name.resolveBinding();
			if (!(binding instanceof ProblemBinding)) {
				StringBuilder qualifiedName = new StringBuilder();
				for (; binding != null; binding = binding.getOwner()) {
					// The separator is added before prepending each outer name, so the result
					// never starts or ends with "::".
					if (!qualifiedName.isEmpty()) {
						qualifiedName.insert(0, "::");
					}
					qualifiedName.insert(0, binding.getName());
				}
			return qualifiedName.toString();
			}
		}
		if (typeSpecifier instanceof IASTDeclSpecifier) {
			return getTypeNameWithoutKeywords((IASTDeclSpecifier) typeSpecifier);
		}
		return "";
		
	}

	public static FileContent createTextContent(char[] chars) {
		// "<text>" serves as the file path for in-memory content.
		return FileContent.create("<text>", chars);
	}

	/**
	 * Each call builds a new mutable map, so callers can add symbols without affecting other
	 * parses. Defining both symbols as "1" makes code guarded by them visible to the parser.
	 */
	public static Map<String, String> getDefaultDefinedSymbols() {
		Map<String, String> definedSymbols= new HashMap<>();
		definedSymbols.put("OBJECT_ENCODE", "1");
		definedSymbols.put("OBJECT_DECODE", "1");
		return definedSymbols;
	}
	
	public static IASTTranslationUnit parseCode(Path path) {
		return parseCode(path, getDefaultDefinedSymbols());
	}

	public static IASTTranslationUnit parseCode(Path path, Map<String, String> definedSymbols) {
		return parseCode(FileContent.createForExternalFileLocation(path.toString()), definedSymbols);
	}

	public static IASTTranslationUnit parseCode(String code) {
		return parseCode(code, getDefaultDefinedSymbols());
	}

	public static IASTTranslationUnit parseCode(String code, Map<String, String> definedSymbols) {
		return parseCode(createTextContent(code.toCharArray()), definedSymbols);
	}
	
	/**
	 * The two null arguments pass no include-file content provider and no index, so only this one
	 * content is parsed. Callers must handle a null result, which happens after a CoreException
	 * has been logged.
	 */
	public static IASTTranslationUnit parseCode(FileContent fileContent, Map<String, String> definedSymbols) {
		try {
			IASTTranslationUnit ast = GPPLanguage.getDefault().getASTTranslationUnit(
					fileContent,
					new ScannerInfo(definedSymbols), 
					null, null, 
					5, 
					new NullLogService()
					);
			return ast;
		} catch (CoreException ex) {
			logFileManager.printError(ex);
		}
		return null;		
	}
	
	/**
	 * For a qualified named type such as a::b::C, this returns just "C" with keywords stripped.
	 * Any other specifier falls back to the full keyword-free type text.
	 */
	public static String extractInnerTypeFromQualifiedName(IASTDeclSpecifier declSpec) {
        if (declSpec == null) {
            return null;
        }
        if (declSpec instanceof IASTNamedTypeSpecifier) {
            IASTName typeName = ((IASTNamedTypeSpecifier) declSpec).getName();
            if (typeName instanceof ICPPASTQualifiedName) {
                ICPPASTQualifiedName qualifiedName = (ICPPASTQualifiedName) typeName;
                IASTName lastName = qualifiedName.getLastName();
                if (lastName != null) {
                    String innerName = lastName.toString();
                    return KEYWORDS_TO_REMOVE_FROM_TYPENAME.matcher(innerName).replaceAll("").trim();
                }
            }
        }
        return getTypeNameWithoutKeywords(declSpec);
    }

	/**
	 * Looks only at the members given, not at inherited ones, and returns true at the first "= 0"
	 * function declarator. A null array yields false.
	 */
	public static boolean hasPureVirtualFunction(final IASTDeclaration[] members) {
		if (members == null) {
			return false;
		}
		for (IASTDeclaration member : members) {
			if (member instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration simpleDecl = (IASTSimpleDeclaration) member;
				IASTDeclarator[] declarators = simpleDecl.getDeclarators();
				for (IASTDeclarator declarator : declarators) {
					if (declarator instanceof ICPPASTFunctionDeclarator) {
						ICPPASTFunctionDeclarator functionDeclarator = 
								(ICPPASTFunctionDeclarator) declarator;
						if (functionDeclarator.isPureVirtual()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The set of concrete signatures is shared and only grows. It gathers the starting class's
	 * signatures and those of every ancestor visited, so a parent's pure virtual counts as
	 * implemented if any class already walked has the same string. It is not reset between bases,
	 * so signatures gathered under one base still count when the next base is checked. Example: D
	 * derives from B, B declares pure "void (int)", and D has "void (int)", so containsAll holds
	 * and the search moves on to B's bases.
	 */
	public static boolean hasPureVirtualFunctionFromParent(String currentClassName, 
			ICPPASTBaseSpecifier parents[],	Set<String> capsuleMethodSignatures,
			final Map<String, Boolean> visitedCache, 
			Function<String, ICppClassInfo> classdiagraminfomap) {
		// A class with no bases returns false before the cache is touched, so it is never
		// recorded.
		if(parents == null || parents.length == 0) return false;
		if (visitedCache.containsKey(currentClassName)) {
            return visitedCache.get(currentClassName);
		}
		// Seeding false before recursing makes a cyclic or repeated base return the cached false
		// instead of recursing forever.
		visitedCache.put(currentClassName, false);

		ICppClassInfo  cppClassInfo = classdiagraminfomap.apply(currentClassName);
		// An unknown class returns false, but its cache entry stays false from the seeding above.
		if(cppClassInfo == null) return false;

		capsuleMethodSignatures.addAll(cppClassInfo.getMethodSignatures());
		
		for(ICPPASTBaseSpecifier val: parents) {
			// The base is looked up by its name as written, so a qualified base such as ns::B must
			// be stored under that exact text.
			String superActorName = val.getNameSpecifier().toString();
			ICppClassInfo  parentCppClassInfo = classdiagraminfomap.apply(superActorName);
			
			if(parentCppClassInfo != null) {
				// pure-virtual function signature matches not found 
				if(parentCppClassInfo.hasPureVirtualFunction()) {
					Set<String> parentPVMethodSignatures = parentCppClassInfo.getPureVirtualMethodSignatures();
					if(!capsuleMethodSignatures.containsAll(parentPVMethodSignatures)) {
						// The true result is cached so later visits to this class, through other
						// paths, return at once.
						visitedCache.put(currentClassName, true);
						return true;
					}
				}
				
				// pure-virtual search in grand-parents
				if(hasPureVirtualFunctionFromParent(superActorName, parentCppClassInfo.getParentList(), 
						capsuleMethodSignatures, visitedCache, classdiagraminfomap)) {
					visitedCache.put(currentClassName, true);
					return true;
				}
			}	
		}
		visitedCache.put(currentClassName, false);
		return false;
	}
	
	/**
	 * Only the first declarator is checked, so "int a, f();" is judged by a. Declarations with no
	 * declarators, function declarators and typedef bindings all return false.
	 */
	public static boolean isVariableDecl(IASTSimpleDeclaration decl) {
		IASTDeclarator[] declarators = decl.getDeclarators();
		IASTDeclarator firstDeclarator = declarators.length > 0 ? declarators[0] : null;
		if (firstDeclarator == null) {
			// refers to a struct/class/enum: e.g.: "CSomeclass;"
			return false;
		}
		if (firstDeclarator
				instanceof IASTFunctionDeclarator) {
			// really a function declaration
			return false;
		}
		IASTName name = firstDeclarator.getName();
		IBinding binding = name != null ? name.getBinding() : null;
		if (binding instanceof ITypedef) {
			return false; // typedef
		}
		if (decl.getDeclSpecifier() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the specifier defines or names a class, struct, union or enum. Both
	 * "struct S { };" and "struct S s;" count, while "S s;" does not. A null first declarator
	 * fails the instanceof test and falls through to the specifier check.
	 */
	public static boolean isOrHasTypeDecl(IASTSimpleDeclaration decl) {
		IASTDeclarator[] declarators = decl.getDeclarators();
		IASTDeclarator firstDeclarator = declarators.length > 0 ? declarators[0] : null;
		if (firstDeclarator
				instanceof IASTFunctionDeclarator) {
			// really a function declaration
			return false;
		}
		IASTDeclSpecifier declSpecifier = decl.getDeclSpecifier();
		if ((declSpecifier instanceof ICPPASTCompositeTypeSpecifier)
				|| (declSpecifier instanceof ICPPASTElaboratedTypeSpecifier)
				|| (declSpecifier instanceof ICPPASTEnumerationSpecifier)) {
			return true;
		}
		return false;			
	}

	
	/**
	 * A null declaration specifier gives a "void" return type. The name is left out, so "int
	 * f(char, double) const" becomes "int (char, double) const", the format ICppClassInfo sets
	 * expect.
	 */
	public static String getFunctionSignature(IASTDeclSpecifier declSpecifier, IASTFunctionDeclarator declarator) {
		String returnType = "void";
		if (declSpecifier != null) {
			returnType = ASTStringUtil.getReturnTypeString(declSpecifier, declarator);
		}
		String const_str = "";
		
		if ((declarator instanceof ICPPASTFunctionDeclarator) && 
				(((ICPPASTFunctionDeclarator) declarator).isConst())) {
			const_str = " const";	
		}
		
		return returnType + " (" 
				+ String.join(", ", ASTStringUtil.getParameterSignatureArray(declarator)) + ")"
				+ const_str;
	}
}
