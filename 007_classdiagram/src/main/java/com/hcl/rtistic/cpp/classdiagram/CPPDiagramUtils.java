/*
 * Builds class-diagram models of C++ code by parsing source with Eclipse CDT, visiting every
 * class, struct, union and enum declaration, and turning each into a CPPClassDiagramInfo. A static
 * cache maps several spellings of each type name to its model. loadDiagramInfoFromCpp fills the
 * cache from every header and .art file under a folder, then re-runs member analysis and settles
 * abstractness once all types are known. Member analysis walks a type's body while tracking access
 * labels, records functions and variables, and marks fields whose type is a cached class as
 * composition or association. The other entry points parse a path or string without caching, or
 * return only the innermost type around a cursor.
 */
package com.hcl.rtistic.cpp.classdiagram;

import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo.MemberFunctionInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo.MemberInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo.RelationshipType;
import com.hcl.rtistic.cpp.utils.CppASTUtils;
import com.hcl.rtistic.cpp.utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel;
import org.eclipse.emf.common.util.URI;

public class CPPDiagramUtils {
	/**
	 * Shared by every entry point that stores models. One model sits under up to six keys: the
	 * simple and qualified names, each raw, whitespace-stripped, and cut before any template
	 * arguments. The concurrent map also gives a stable view while values() is iterated.
	 */
	private static final Map<String, CPPClassDiagramInfo> classDiagramInfoMap = 
			new ConcurrentHashMap<String, CPPClassDiagramInfo>();
	private CPPDiagramUtils() {}
	
	/**
	 * Called at the start of loadDiagramInfoFromCpp, so each load replaces the previous one
	 * instead of merging with it.
	 */
	public static void clearCache() {
		classDiagramInfoMap.clear();
	}
	
	/**
	 * Lookups are tried from most to least exact. "std::vector< int >" first misses as written,
	 * then tries "std::vector<int>", then falls back to "std::vector". A null or blank name
	 * returns null without touching the map.
	 */
	public static CPPClassDiagramInfo getCppClassInfo(String className){	
		if(className == null || className.isBlank()) {
			return null;
		}
		CPPClassDiagramInfo info = classDiagramInfoMap.get(className);
		if (info != null) {
			return info;
		}
		String normalizedName = normalizeCppTypeName(className);
		info = classDiagramInfoMap.get(normalizedName);
		if (info != null) {
			return info;
		}
		String primaryTemplateName = getPrimaryTemplateName(normalizedName);
		// The fallback runs only when the name carries template arguments; otherwise it would
		// repeat the lookup that just failed.
		if (!primaryTemplateName.equals(normalizedName)) {
			return classDiagramInfoMap.get(primaryTemplateName);
		}
		return null;
	}
	
	public static void loadDiagramInfoFromCpp(URI fileUri) {
		// Every result depends on what the cache holds during analysis, so stale entries from an
		// earlier folder must not resolve member types here.
		clearCache();
		File file = new File(fileUri.toFileString());
		Path filePath = file.toPath();
		// Given a file, the whole tree under its parent folder is scanned, so types used by that
		// file but declared in sibling headers also get cached.
		Path parentDir = Files.isDirectory(filePath) ? filePath : filePath.getParent(); // the workspace folder, or the file's
		try (Stream<Path> files = Files.walk(parentDir)) {
            files
                .filter(p -> Files.isRegularFile(p))
                .forEach(path -> {
                	String fileName = path.getFileName().toString();
                	if (Utils.isHeaderFile(fileName) || fileName.toLowerCase().endsWith (".art")) {
                		processHeaderFile (path);
                	}
                });
            
            // Run analyzers on all classes
            classDiagramInfoMap.values().forEach(classDiagramInfo -> {
            	for (IClassMemberAnalyzer analyzer : classDiagramInfo.getClassMemberAnalyzerList()) {
            		analyzer.analyze(classDiagramInfo);
            	}
            });
            
            // Abstractness is decided last, after every model has been analyzed, so that parent
            // classes from any file can be found through getCppClassInfo. A class already marked
            // abstract is left alone.
            classDiagramInfoMap.values().forEach(classDiagramInfo -> {
            	boolean isAbstract = classDiagramInfo.isTypeAbstract();
            	if(!isAbstract) {
            		// Each check gets its own fresh visited set and result map, so no state
            		// carries over between classes.
            		isAbstract = classDiagramInfo.hasPureVirtualFunction() || 
						CppASTUtils.hasPureVirtualFunctionFromParent(classDiagramInfo.getClassName(),
								classDiagramInfo.getParentList(), 
								new HashSet<String>(), 
								new HashMap<String, Boolean>(), 
								CPPDiagramUtils::getCppClassInfo);
            		classDiagramInfo.setTypeAbstract(isAbstract);
            	}
            });
            
        } catch (Exception e) {
			// Any failure during the walk or analysis is only logged; models cached before the
			// failure stay in place.
			LogFileManager.getInstance().printError(e);
		}
	}
	
	/**
	 * Parses straight from the file. No source text or cursor is given, and nothing is cached.
	 */
	public static ArrayList<CPPClassDiagramInfo> getCppClassInfoList (Path path) {
		IASTTranslationUnit ast = CppASTUtils.parseCode(path);
		return getCppClassInfoListFromAST(ast, path);
	}

	/**
	 * line and character are zero-based. The result holds the innermost type enclosing that
	 * position, or every type in the file when none encloses it. A missing file or any read or
	 * parse error yields an empty list.
	 */
	public static ArrayList<CPPClassDiagramInfo> getCppClassInfoList(Path path, int line, int character) {
		ArrayList<CPPClassDiagramInfo> result = new ArrayList<CPPClassDiagramInfo> ();
		if (path == null || !Files.exists(path)) {
			return result;
		}

		try {
			String sourceText = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			// The file text is parsed as a string, so node offsets count into this same text and
			// can be compared with the offset computed below.
			IASTTranslationUnit ast = CppASTUtils.parseCode(sourceText);
			int offset = toOffset(sourceText, line, character);
			return createClassDiagramFromAST(ast, path, sourceText, false, offset);
		} catch (Exception e) {
			LogFileManager.getInstance().printError(e);
		}

		return result;
	}
	
	/**
	 * Models built from a string have no URI or source text set.
	 */
	public static ArrayList<CPPClassDiagramInfo> getCppClassInfoList (String code) {
		IASTTranslationUnit ast = CppASTUtils.parseCode(code);
		return getCppClassInfoListFromAST(ast, null);
	}
	
	/**
	 * The visitor fills allInfos and allRanges in step: index i of allRanges holds the source
	 * range of allInfos.get(i), with -1 when unknown. With cursorOffset below zero, every model is
	 * returned; otherwise only the innermost match is. storeInMap decides whether the returned
	 * models go into the shared cache.
	 */
	private static ArrayList<CPPClassDiagramInfo> createClassDiagramFromAST(IASTTranslationUnit ast, Path path, String sourceText, boolean storeInMap, int cursorOffset) {
		final ArrayList<CPPClassDiagramInfo> allInfos = new ArrayList<CPPClassDiagramInfo>();
		final ArrayList<int[]> allRanges = new ArrayList<int[]>();
		if (ast == null) {
			return allInfos;
		}

		String uri = path != null ? path.toUri().toString() : null;

		ASTVisitor visitor = new ASTVisitor(true) {
			{
				this.shouldVisitDeclarations = true;
			}
			
			@Override
			public int visit(IASTDeclaration decl) {
				// A template declaration wraps the real declaration, so the type is read from the
				// wrapped node and the flag is kept to decide about the children.
				boolean templateDeclaration = decl instanceof ICPPASTTemplateDeclaration;
				boolean diagramElementAdded = false;
				IASTDeclaration target = unwrapTemplate(decl);

				if (target == null) {
					return ASTVisitor.PROCESS_CONTINUE;
				}
				
				if (target instanceof IASTSimpleDeclaration) {
					IASTSimpleDeclaration sd = (IASTSimpleDeclaration) target;
					IASTDeclSpecifier spec = sd.getDeclSpecifier();
					if (spec == null) {
						return ASTVisitor.PROCESS_CONTINUE;
					}
					if (spec instanceof ICPPASTCompositeTypeSpecifier) {
						addComposite((ICPPASTCompositeTypeSpecifier) spec);
						diagramElementAdded = true;
					}
					if (spec instanceof IASTEnumerationSpecifier) {
						addEnum((IASTEnumerationSpecifier) spec);
						diagramElementAdded = true;
					}
				}

				// Namespace definitions always continue, so types declared inside namespaces are
				// reached. Non-template types also continue, so nested classes are added as models
				// of their own.
				boolean visitNested = target instanceof ICPPASTNamespaceDefinition;
				// The wrapped declaration is itself a child of the template node. Visiting
				// children after adding the type would add the same type a second time. As a side
				// effect, types nested inside a class template are not added.
				if (!visitNested && templateDeclaration && diagramElementAdded) {
					return ASTVisitor.PROCESS_SKIP;
				}
				return ASTVisitor.PROCESS_CONTINUE;
			}
			
			private IASTDeclaration unwrapTemplate(IASTDeclaration decl) {
				if (decl instanceof ICPPASTTemplateDeclaration) {
					return ((ICPPASTTemplateDeclaration) decl).getDeclaration();
				}
				return decl;
			}
			
			// Anonymous types have an empty name and are skipped. qualified keeps only what is
			// written in the name, so class Foo inside namespace ns gets "Foo", while a definition
			// written as ns::Foo gets "ns::Foo".
			private void addComposite(ICPPASTCompositeTypeSpecifier comp) {
				IASTName name = comp.getName();
				if (name == null)
					return;
				String simple = name.toString();
				if (simple == null || simple.isEmpty()) {
					return;
				}
				String qualified = qualifiedName(name);
				CPPClassDiagramInfo info = new CPPClassDiagramInfo(simple);
				info.setClassName(simple);
				info.setQualifiedName(qualified);
				info.setParentList(comp.getBaseSpecifiers());
				info.setKind(keyToKind(comp.getKey()));
				if (uri != null) {
					info.setURIString(uri);
				}
				if (sourceText != null) {
					info.setSourceText(sourceText);
				}
				IASTDeclaration[] members = comp.getMembers();
				if (members != null) {
					info.setMembers(members);
					// Member analysis is deferred, not run here: callers such as processHeaderFile
					// invoke the registered analyzer. That lets it be repeated once more types are
					// cached.
					info.addMemberAnalyzer(classInfo -> analyzeMembers(classInfo.getMembers(), classInfo));
				}
				info.setIsTemplate(isInTemplate(comp));
				setNodeLocation(info, name);
				int start = -1;
				int end = -1;
				// Prefer the range of the enclosing declaration
				IASTNode rangeNode = (comp.getParent() != null) ? comp.getParent() : comp;
				if (rangeNode.getFileLocation() != null) {
					start = rangeNode.getFileLocation().getNodeOffset();
					end = start + rangeNode.getFileLocation().getNodeLength();
				} else if (comp.getFileLocation() != null) {
					start = comp.getFileLocation().getNodeOffset();
					end = start + comp.getFileLocation().getNodeLength();
				}
				allInfos.add(info);
				allRanges.add(new int[] { start, end });
			}
			
			// Enums are given kind "enum" and no base list, members or analyzer. They still take
			// part in cursor selection through their range.
			private void addEnum(IASTEnumerationSpecifier es) {
				IASTName name;
				if (es instanceof ICPPASTEnumerationSpecifier) {
					name = es.getName();
				} else {
					name = es.getName();
				}
				if (name == null)
					return;
				String simple = name.toString();
				if (simple == null || simple.isEmpty()) {
					return;
				}
				String qualified = qualifiedName(name);
				CPPClassDiagramInfo info = new CPPClassDiagramInfo(simple);
				info.setClassName(simple);
				info.setQualifiedName(qualified);
				info.setKind("enum");
				
				if (uri != null) {
					info.setURIString(uri);
				}
				if (sourceText != null) {
					info.setSourceText(sourceText);
				}
				info.setIsTemplate(isInTemplate(es));
				setNodeLocation(info, name);
				int start = -1;
				int end = -1;
				IASTNode rangeNode = (es.getParent() != null) ? es.getParent() : es;
				if (rangeNode.getFileLocation() != null) {
					start = rangeNode.getFileLocation().getNodeOffset();
					end = start + rangeNode.getFileLocation().getNodeLength();
				} else if (es.getFileLocation() != null) {
					start = es.getFileLocation().getNodeOffset();
					end = start + es.getFileLocation().getNodeLength();
				}
				allInfos.add(info);
				allRanges.add(new int[] { start, end });
			}
			
			// Walks every ancestor, so a class nested inside a class template also counts as a
			// template.
			private boolean isInTemplate(IASTNode node) {
				IASTNode cur = node;
				while (cur != null) {
					if (cur instanceof ICPPASTTemplateDeclaration)
						return true;
					cur = cur.getParent();
				}
				return false;
			}
			
			// Any key not listed maps to "class". This also makes analyzeMembers default such
			// types to private access.
			private String keyToKind(int key) {
				switch (key) {
				case ICPPASTCompositeTypeSpecifier.k_struct:
					return "struct";
				case ICPPASTCompositeTypeSpecifier.k_union:
					return "union";
				case ICPPASTCompositeTypeSpecifier.k_class:
					return "class";
				default:
					return "class";
				}
			}
			
			private String qualifiedName(IASTName name) {
				if (name == null) {
					return "";
				}
				if (name instanceof ICPPASTQualifiedName) {
					ICPPASTQualifiedName qn = (ICPPASTQualifiedName) name;
					// The raw signature keeps the written form, for example "ns::Foo" or
					// "Outer::Inner".
					return qn.getRawSignature();
				}
				return name.toString();
			}
		};

		ast.accept(visitor);

		// No cursor: every collected type is returned, and cached only when storeInMap is set.
		if (cursorOffset < 0) {
			if (storeInMap) {
				for (CPPClassDiagramInfo info : allInfos) {
					storeInCache(info);
				}
				return allInfos;
			}
			return allInfos;
		}

		CPPClassDiagramInfo best = null;
		int bestSpan = Integer.MAX_VALUE;
		// Chooses the smallest range containing the cursor, with start inclusive and end
		// exclusive. For an outer class at [0,200) and a nested one at [50,120), offset 60 falls
		// in both; spans are 200 and 70, so the nested class wins. On equal spans the first
		// visited is kept because the test is strictly less-than. Ranges of -1 are never matched.
		for (int i = 0; i < allInfos.size(); i++) {
			int[] range = allRanges.get(i);
			int start = range[0];
			int end = range[1];
			if (start < 0 || end < 0) {
				continue;
			}
			if (cursorOffset >= start && cursorOffset < end) {
				int span = end - start;
				if (span < bestSpan) {
					bestSpan = span;
					best = allInfos.get(i);
				}
			}
		}
		ArrayList<CPPClassDiagramInfo> result = new ArrayList<CPPClassDiagramInfo>();
		if (best != null) {
			result.add(best);
			if (storeInMap) {
				storeInCache(best);
			}
			return result;
		}

		// When the cursor lies outside every type, the call falls back to returning them all.
		if (storeInMap) {
			for (CPPClassDiagramInfo info : allInfos) {
				storeInCache(info);
			}
		}
		return allInfos;
	}

	public static ArrayList<CPPClassDiagramInfo> getCppClassInfoListFromAST (IASTTranslationUnit ast, Path path) {
		return createClassDiagramFromAST(ast, path, null, false, -1);
	}

	/**
	 * put lets a later type with the same name replace an earlier one. The primary-template key
	 * uses putIfAbsent, so a specialization such as "Box<int>" never replaces a "Box" entry that
	 * already exists. For plain names the primary key equals the simple key, so that line changes
	 * nothing.
	 */
	private static void storeInCache(CPPClassDiagramInfo info) {
		if (info == null) {
			return;
		}
		String simple = info.getClassName();
		String qualified = info.getQualifiedName();
		if (simple != null && !simple.isEmpty()) {
			classDiagramInfoMap.put(simple, info);
			classDiagramInfoMap.put(normalizeCppTypeName(simple), info);
			classDiagramInfoMap.putIfAbsent(getPrimaryTemplateName(simple), info);
		}
		// Skipped when the qualified name equals the simple one, since those keys are already
		// written.
		if (qualified != null && !qualified.isEmpty() && !qualified.equals(simple)) {
			classDiagramInfoMap.put(qualified, info);
			classDiagramInfoMap.put(normalizeCppTypeName(qualified), info);
			classDiagramInfoMap.putIfAbsent(getPrimaryTemplateName(qualified), info);
		}
	}

	private static String normalizeCppTypeName(String typeName) {
		// Removes all whitespace rather than collapsing it, so "Foo < int >" and "Foo<int>" become
		// the same key. A null name becomes the empty string.
		return typeName == null ? "" : typeName.replaceAll("\\s+", "");
	}

	private static String getPrimaryTemplateName(String typeName) {
		String normalizedName = normalizeCppTypeName(typeName);
		// Cuts at the first '<', so "std::map<int, Foo<X>>" gives "std::map".
		int templateStart = normalizedName.indexOf('<');
		return templateStart >= 0 ? normalizedName.substring(0, templateStart) : normalizedName;
	}

	/**
	 * All three names are compared with whitespace removed. For class Node, type texts such as
	 * "Node", "struct Node", "class Node" or "ns::Node" each count as a self-reference. An empty
	 * class name never matches.
	 */
	private static boolean isSelfReferenceDeclaration(String rawSignature, String cleanedType, String className) {
		String normalizedClassName = normalizeCppTypeName(className);
		if (normalizedClassName.isEmpty()) {
			return false;
		}
		String normalizedCleanedType = normalizeCppTypeName(cleanedType);
		String normalizedRawSignature = normalizeCppTypeName(rawSignature);
		return normalizedCleanedType.equals(normalizedClassName)
				|| normalizedRawSignature.equals(normalizedClassName)
				|| normalizedRawSignature.equals("struct" + normalizedClassName)
				|| normalizedRawSignature.equals("class" + normalizedClassName)
				|| normalizedRawSignature.equals("union" + normalizedClassName)
				|| normalizedRawSignature.endsWith("::" + normalizedClassName);
	}
	
	/**
	 * Parses one file, caches every type in it, then runs each type's analyzer right away. Member
	 * types defined in files not yet processed are not resolved in this pass;
	 * loadDiagramInfoFromCpp runs the analyzers again afterwards.
	 */
	public static void processHeaderFile (Path path) {
		if (path == null || !Files.exists(path)) {
			return;
		}
		try {
			String sourceText = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
			IASTTranslationUnit ast = CppASTUtils.parseCode(sourceText);
			if (ast == null) {
				LogFileManager.getInstance().printToLog(System.Logger.Level.ERROR, 
						"Failed to parse file: " + path.toString());
				return;
			}
			
			ArrayList<CPPClassDiagramInfo> results = createClassDiagramFromAST(ast, path, sourceText, true, -1);
			
			for (CPPClassDiagramInfo classDiagramInfo : results) {
				for (IClassMemberAnalyzer analyzer : classDiagramInfo.getClassMemberAnalyzerList()) {
					analyzer.analyze(classDiagramInfo);
				}
			}
		} catch (Exception e) {
			LogFileManager.getInstance().printError(e);
		}
	}
	
	private static void setNodeLocation(CPPClassDiagramInfo cppClassDiagramInfo, IASTName nameNode) {
		try {
			if (nameNode != null && nameNode.getFileLocation() != null) {
				int offset = nameNode.getFileLocation().getNodeOffset();
				int length = nameNode.getFileLocation().getNodeLength();
				// setNameLength is given the end offset of the name, not its length: offset 10 and
				// length 3 store 13.
				cppClassDiagramInfo.setNameLength(offset + length);
				cppClassDiagramInfo.setNameOffset(offset);
			} else {
				// With no name location, both values are set to 0.
				cppClassDiagramInfo.setNameOffset(0);
				cppClassDiagramInfo.setNameLength(0);
			}
		} catch (Exception e) {
			LogFileManager.getInstance().printToLog(System.Logger.Level.ERROR, 
				"Error setting node location for " + cppClassDiagramInfo.getClassName() + ": " + e.getMessage());
		}
	}
	
	/**
	 * Keeps only the text after the last "::", so "a::b::C" gives "C"; names without "::" come
	 * back unchanged.
	 */
	private static String extractSimpleName(String fullName) {
		if (fullName == null || fullName.isEmpty()) {
			return "";
		}
		// For qualified names like "std::string", extract the last part
		if (fullName.contains("::")) {
			return fullName.substring(fullName.lastIndexOf("::") + 2);
		}
		return fullName;
	}
	
	private static int toOffset(String source, int line, int character) {
		if (source == null || line < 0 || character < 0) {
			return -1;
		}
		int currentLine = 0;
		int offset = 0;
		int length = source.length();
		while (offset < length && currentLine < line) {
			char c = source.charAt(offset++);
			if (c == '\n') {
				currentLine++;
			}
		}
		return offset + character;
	}

	public static void analyzeMembers(IASTDeclaration[] members, CPPClassDiagramInfo currentClass) {
		if (members == null || currentClass == null) {
			return;
		}

		String className = currentClass.getClassName();
		if (className == null || className.isEmpty()) {
			return;
		}
		// Clearing first makes the analysis repeatable; loadDiagramInfoFromCpp runs it again after
		// the first pass.
		currentClass.clearAnalyzedMembers();

		// Default access specifier for class is private, for struct/union is public
		String currentAccess = "public"; // Default for struct/union
		if ("class".equals(currentClass.getKind())) {
			currentAccess = "private"; // Default for class
		}

		for (IASTDeclaration member : members) {
			// Handle access specifiers (ICPPASTVisibilityLabel)
			if (member instanceof ICPPASTVisibilityLabel) {
				ICPPASTVisibilityLabel visibility = (ICPPASTVisibilityLabel) member;
				int access = visibility.getVisibility();
				switch (access) {
				case ICPPASTVisibilityLabel.v_public:
					currentAccess = "public";
					break;
				case ICPPASTVisibilityLabel.v_protected:
					currentAccess = "protected";
					break;
				case ICPPASTVisibilityLabel.v_private:
					currentAccess = "private";
					break;
				}
				continue;
			}

			// Only process simple declarations (member variables and function declarations)
			if (!(member instanceof IASTSimpleDeclaration)) {
				continue;
			}

			IASTSimpleDeclaration simpleDecl = (IASTSimpleDeclaration) member;
			IASTDeclarator[] declarators = simpleDecl.getDeclarators();
			
			// Process both functions and variables
			// Function declarations are simple declarations with function declarators
			// Variable declarations are simple declarations with simple declarators
			if (declarators == null) {
				continue;
			}

			IASTDeclSpecifier declSpec = simpleDecl.getDeclSpecifier();
			if (declSpec == null) {
				continue;
			}

			// Process each declarator (handles multiple declarations like: int x, y, z;)
			for (IASTDeclarator declarator : declarators) {
				if (declarator == null) {
					continue;
				}

				// Check if this is a function declarator
				if (declarator instanceof IASTFunctionDeclarator) {
					IASTFunctionDeclarator functionDecl = (IASTFunctionDeclarator) declarator;
					String functionName = functionDecl.getName() != null ? functionDecl.getName().toString() : null;
					if (functionName == null || functionName.isEmpty()) {
						continue;
					}

					// Build full function declaration using helper method
					String declaration = buildFunctionDeclaration(declSpec, functionDecl);

					// Create MemberFunctionInfo
					MemberFunctionInfo fnInfo = currentClass.new MemberFunctionInfo(
						functionDecl.getRawSignature(), 
						functionName, 
						declaration
					);

					fnInfo.setAccessSpecifier(currentAccess);
					// The return type comes from the shared declaration specifier, the same helper
					// that finds field types below.
					String returnType = CppASTUtils.extractInnerTypeFromQualifiedName(declSpec);
					fnInfo.setMemberType(returnType);
					boolean isConst = false;
					if (functionDecl instanceof ICPPASTFunctionDeclarator) {
						isConst = ((ICPPASTFunctionDeclarator) functionDecl).isConst();
					}
					fnInfo.setConst(isConst);

					// Set location information
					if (functionDecl.getName() != null && functionDecl.getName().getFileLocation() != null) {
						int offset = functionDecl.getName().getFileLocation().getNodeOffset();
						int nameLength = functionDecl.getName().getFileLocation().getNodeLength();
						// As with type names, the length setter receives the end offset of the
						// name.
						fnInfo.setMemberLength(offset + nameLength);
						fnInfo.setMemberOffset(offset);
					}

					currentClass.addMemberFunction(fnInfo);
				} else {
					// This is a variable declaration
					// If not a function, process as variable/relationship
					String cleanedType =CppASTUtils.extractInnerTypeFromQualifiedName(declSpec);
					if (cleanedType == null || cleanedType.isEmpty()) {
						continue;
					}
					String rawSignature = declSpec.getRawSignature();
					if (rawSignature == null) {
						rawSignature = "";
					}
					String declaration = buildMemberDeclaration(declSpec, declarator);						
					// Resolution depends on the cache at this moment. A field whose type is not
					// cached yet is recorded as a plain association with its text type, and can be
					// re-classified when the analyzer runs again.
					boolean isSelfReference = isSelfReferenceDeclaration(rawSignature, cleanedType, className);
					if(isSelfReference) {
						analyzeMembersForRelationships(currentClass, className, declarator, currentAccess, declaration);						
					} else {
						CPPClassDiagramInfo cppClassReferenceInfo = getCppClassInfo(cleanedType);
						if(cppClassReferenceInfo != null) {
							// The resolved model's simple name is used, so a field typed
							// "ns::Engine" is linked under "Engine".
							analyzeMembersForRelationships(currentClass, cppClassReferenceInfo.getClassName(), declarator, currentAccess, declaration);
						} else {
							// Treat any non-class type as an association, including primitives
							
							// Get the variable name from the declarator
							String memberName = declarator.getName() != null ? declarator.getName().toString() : null;
							
							if (memberName == null || memberName.isEmpty()) {
								// Skip if we can't get a valid member name
								continue;
							}
							
							MemberInfo memberInfo = currentClass.new MemberInfo(RelationshipType.ASSOCIATION, memberName);
							memberInfo.setAccessSpecifier(currentAccess);
							memberInfo.setMemberType(cleanedType);
							
							memberInfo.setDeclaration(declaration);
							
							// Set location information
							IASTName nameNode = declarator.getName();
							if (nameNode != null && nameNode.getFileLocation() != null) {
								int offset = nameNode.getFileLocation().getNodeOffset();
								int nameLength = nameNode.getFileLocation().getNodeLength();
								memberInfo.setMemberLength(offset + nameLength);
								memberInfo.setMemberOffset(offset);
							}
							currentClass.addMemberVariable(memberInfo);
						}
					}
				}
			}
		}
	}

	/**
	 * Helper method to build a function declaration string including modifiers
	 */
	private static String buildFunctionDeclaration(IASTDeclSpecifier declSpec, IASTFunctionDeclarator functionDecl) {
		// Joins the specifier and declarator text with one space. "virtual  int" and "foo (int  a)
		// const" give "virtual int foo (int a) const".
		String declaration = "";
		if (declSpec != null && declSpec.getRawSignature() != null) {
			declaration = declSpec.getRawSignature().trim();
		}
		if (functionDecl != null && functionDecl.getRawSignature() != null) {
			String declarator = functionDecl.getRawSignature().trim();
			if (!declarator.isEmpty()) {
				declaration = declaration.isEmpty() ? declarator : declaration + " " + declarator;
			}
		}
		return normalizeCppDeclarationSpacing(declaration);
	}

	private static String buildMemberDeclaration(IASTDeclSpecifier declSpec, IASTDeclarator declarator) {
		String declaration = "";
		if (declSpec != null && declSpec.getRawSignature() != null) {
			declaration = declSpec.getRawSignature().trim();
		}
		if (declarator != null && declarator.getRawSignature() != null) {
			String declaratorText = declarator.getRawSignature().trim();
			if (!declaratorText.isEmpty()) {
				declaration = declaration.isEmpty() ? declaratorText : declaration + " " + declaratorText;
			}
		}
		return normalizeCppDeclarationSpacing(declaration);
	}

	/**
	 * Collapses whitespace runs to one space, then removes any space before '*' or '&'. "Foo * p"
	 * becomes "Foo* p", and "const Bar & r" becomes "const Bar& r".
	 */
	private static String normalizeCppDeclarationSpacing(String declaration) {
		return declaration
				.replaceAll("\\s+", " ")
				.replaceAll("\\s+([*&])", "$1")
				.trim();
	}

	private static void analyzeMembersForRelationships(CPPClassDiagramInfo currentClass, String memberTypeName,
			IASTDeclarator declarator, String currentAccess, String declaration) {
		if (declarator == null || declarator.getName() == null) {
			return;
		}
		
		String memberName = declarator.getName().toString();
		if (memberName == null || memberName.isEmpty()) {
			return;
		}
		
		// Check if this is a pointer member
		boolean isPointer = declarator.getPointerOperators() != null
			&& declarator.getPointerOperators().length > 0;
		boolean isSelfReference = memberTypeName.equals(currentClass.getClassName());
		RelationshipType newRelation;
		// A self-reference is always an association, since a class cannot contain itself by value.
		// Otherwise a by-value field such as "Engine engine;" is composition, and a pointer or
		// reference is association.
		if (isSelfReference) {
			newRelation = RelationshipType.ASSOCIATION;
		} else {
			newRelation = isPointer ? RelationshipType.ASSOCIATION : RelationshipType.COMPOSITION;
		}
		MemberInfo mRelationship = currentClass.new MemberInfo(newRelation, memberName);
		mRelationship.setMemberType(memberTypeName);
		mRelationship.setIsSelfReference(isSelfReference);
		mRelationship.setDeclaration(declaration);
		mRelationship.setAccessSpecifier(currentAccess);
		// The relationship is registered under the member type's name, and its location is filled
		// in afterwards on the same object.
		currentClass.setRelationshipType(memberTypeName, mRelationship);
		
		// Set location information
		IASTName nameNode = declarator.getName();
		if (nameNode != null && nameNode.getFileLocation() != null) {
			int offset = nameNode.getFileLocation().getNodeOffset();
			int length = nameNode.getFileLocation().getNodeLength();
			mRelationship.setMemberLength(offset + length);
			mRelationship.setMemberOffset(offset);
		}
	}

	public static ArrayList<CPPClassDiagramInfo> getParentList(CPPClassDiagramInfo cppClassInfo) {
		// Starts each top-level call with an empty visited map.
		return getParentList(cppClassInfo.getParentList(), cppClassInfo.getClassName(), new HashMap<String, Boolean>());
	}
	
	/**
	 * Returns only the direct bases that resolve through getCppClassInfo; unresolved ones are left
	 * out. A base written "Base<int>" can still match "Base" through the primary-template
	 * fallback.
	 */
	public static ArrayList<CPPClassDiagramInfo> getParentList(
														ICPPASTBaseSpecifier[] parents, 
														String currentClassName, 
														Map<String, Boolean> visitedCache ) {
		ArrayList<CPPClassDiagramInfo> mClassInfos = new ArrayList<>();
		if (parents == null || parents.length == 0) {
			return mClassInfos;
		}
		// Only the presence of a key is tested, so a second call with the same map and class name
		// returns an empty list, whatever value was stored.
		if (visitedCache.containsKey(currentClassName)) {
			return mClassInfos;
		}
		
		for (ICPPASTBaseSpecifier val : parents) {
			String superActorName = val.getNameSpecifier().toString();
			CPPClassDiagramInfo parentCppClassInfo = getCppClassInfo(superActorName);
			if (parentCppClassInfo != null) {
				mClassInfos.add(parentCppClassInfo);
				visitedCache.put(currentClassName, true);
			}
		}
		// This overwrites any true stored in the loop, so each visited class ends up mapped to
		// false.
		visitedCache.put(currentClassName, false);
		return mClassInfos;
	}
}
