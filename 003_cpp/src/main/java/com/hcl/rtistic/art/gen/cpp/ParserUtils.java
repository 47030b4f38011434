/*
 * Collects facts about C++ classes from source text so later generation steps can query them.
 * Preprocessor symbols come from defaults plus the -D or /D options in the configured compiler
 * command and flags. updateCppClassInfo parses the code with those symbols, then walks each
 * class's members through analyzeMembers and analyzeDeclarators. It records the signatures, and
 * the constructor, destructor, pure-virtual and move flags, in a CppClassInfo. Results stay in a
 * static map keyed by constructor name until clearCache is called, and getParentList reads that
 * map, so a base class is found only if it was analyzed first.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.art.tc.TargetRTSSettingsUtil;
import com.hcl.rtistic.cpp.CppClassInfo;
import com.hcl.rtistic.cpp.utils.CppASTUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTReferenceOperator;
import org.eclipse.cdt.internal.core.model.ASTStringUtil;

public class ParserUtils {
	/**
	 * A ConcurrentHashMap rejects null keys, so updateCppClassInfo stores an entry only once a
	 * name is known.
	 */
	private static final Map<String, CppClassInfo> cppClassInfoCache = new ConcurrentHashMap<>();
	
	public static void clearCache()
	{
		cppClassInfoCache.clear();
	}
	
	static final LogFileManager logFileManager = LogFileManager.getInstance();

	private ParserUtils() {
	}

	/**
	 * Returns null when no class under this name has been analyzed since the last clearCache.
	 */
	public static CppClassInfo getCppClassInfo(String constructorName) {

		return cppClassInfoCache.get(constructorName);
	}
	
	public static Map<String, String> getDefinedSymbols(IJSTransformConfiguration tcjs) {
		// Loads the target RTS macro settings for the configured target path, then delegates.
		Map<String, String> targetRTSSettings = TargetRTSSettingsUtil.getTargetRTSMacroSettings(tcjs,TCJS.getTargetPath(tcjs));		
		return getDefinedSymbols(tcjs, targetRTSSettings);
	}

	/**
	 * Starts from the CppASTUtils default symbols and adds each macro defined on the compiler
	 * command and its flags, after both are expanded with the given settings. For example,
	 * "-DFOO=3 /D BAR" yields FOO=3 and BAR=1.
	 */
	public static Map<String, String> getDefinedSymbols(IJSTransformConfiguration tcjs, Map<String, String> targetRTSSettings) {
		
		Map<String, String> definedSymbols = CppASTUtils.getDefaultDefinedSymbols();
		String[] args = new String[2];
		args[0] = TargetRTSSettingsUtil.expandTargetRTSMacroSettings(targetRTSSettings, TCJS.getCC(tcjs));
		args[1] = TargetRTSSettingsUtil.expandTargetRTSMacroSettings(targetRTSSettings, TCJS.getCCFLAGS(tcjs));
		// A null expanded entry is skipped.
		for (String arg : args) {
			if (arg != null) {
				boolean isDefine = false;
				for (String word : arg.split("\\s+")) {
					
					String dTag = getDefineTag(word);			// -D or /D
					
					// A bare tag such as "-D" only marks the next word as the macro to read.
					if (dTag != null && word.equals(dTag)) 		// tag is separate from macro
					{
						isDefine = true;
					}
					else
					{
						if (dTag != null)						// tag is prefixed to macro
						{
							word = word.substring(dTag.length());
							isDefine = true;
						}						
						if (isDefine) 
						{
							// The name must be word characters, and a value, when present, runs
							// from the first "=" to the end of the word. A word like "FOO=" does
							// not match and is ignored.
							Matcher matcher = Pattern.compile("(\\w+)(=(\\S+))?").matcher(word);
							if (matcher.matches()) 
							{
								// A macro given without a value gets "1", as compilers do for
								// -DNAME.
								definedSymbols.put(matcher.group(1), matcher.group(2) == null ? "1" : matcher.group(3));
							}
						}
						// Every word that is not a bare tag clears the flag, so only the word
						// right after a separate tag counts.
						isDefine = false;                       // reset only after processing
					}					
				}
			}
		}
		return definedSymbols;
	}

	private static String getDefineTag(String argument) 
	{
	     if (argument.startsWith("-D")) return "-D";
	     if (argument.startsWith("/D")) return "/D";	
	     return null;
	}


	/**
	 * When constructorName is null, the first class found supplies both the class name and the
	 * constructor name. If parsing yields no AST, the result is an empty info and nothing is
	 * cached.
	 */
	public static CppClassInfo updateCppClassInfo(String code, String constructorName, Map<String, String> definedSymbols) {

		CppClassInfo cppClassInfo = new CppClassInfo(constructorName);
		
		IASTTranslationUnit ast = CppASTUtils.parseCode(code, definedSymbols);
		if (null == ast) {
			return cppClassInfo;
		}
		Set<String> methodSignatures = new HashSet<>();
		Set<String> pureVirtualMethodSignatures = new HashSet<>();

		IASTDeclaration[] declarations = ast.getDeclarations();
		for (IASTDeclaration declaration : declarations) {
			if (declaration instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration simpleDeclaration = (IASTSimpleDeclaration) declaration;
				IASTDeclSpecifier declSpecifier = simpleDeclaration.getDeclSpecifier();
				if (declSpecifier instanceof ICPPASTCompositeTypeSpecifier) {
					ICPPASTCompositeTypeSpecifier compositeSpecifier = (ICPPASTCompositeTypeSpecifier) declSpecifier;
					if(null == constructorName)
					{
						String className = compositeSpecifier.getName().toString();
						cppClassInfo.setClassName(className);
						constructorName = className;
					}
					IASTDeclaration[] members = compositeSpecifier.getMembers();
					ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] parent = compositeSpecifier.getBaseSpecifiers();
					// Each class found overwrites the parent list, so with several classes the
					// last one's bases are kept.
					cppClassInfo.setParentList(parent);
					// The signature sets are shared by every class in the unit and attached only
					// after the loop.
					analyzeMembers(members,cppClassInfo, constructorName,methodSignatures, pureVirtualMethodSignatures);					
				}
			} 
		}
		cppClassInfo.setMethodSignatures(methodSignatures);
		cppClassInfo.setPureVirtualMethodSignatures(pureVirtualMethodSignatures);
		if (null != constructorName) {
			cppClassInfoCache.put( constructorName, cppClassInfo);
		}
		return cppClassInfo;
	}
	
	/**
	 * A function definition supplies its own deleted flag. A declaration is checked declarator by
	 * declarator, and only its function declarators are analyzed, with deleted passed as false.
	 * Data members are ignored.
	 */
	public static void analyzeMembers(IASTDeclaration[] members, CppClassInfo cppClassInfo, String constructorName, Set<String > methodSignatures, 
			Set<String > pureVirtualMethodSignatures)
	{
		for (IASTDeclaration member : members) {
			
			if (member instanceof ICPPASTFunctionDefinition) {
				ICPPASTFunctionDefinition funMember = (ICPPASTFunctionDefinition) member;
				ICPPASTFunctionDeclarator decl = (ICPPASTFunctionDeclarator) funMember.getDeclarator();
				analyzeDeclarators(decl, cppClassInfo, constructorName, methodSignatures, pureVirtualMethodSignatures, funMember.isDeleted());
			} 
			else if (member instanceof IASTSimpleDeclaration) 
			{
				IASTDeclarator[] declarators = ((IASTSimpleDeclaration) member).getDeclarators();
				for (IASTDeclarator simpleDecl : declarators) 
				{
					if (simpleDecl instanceof ICPPASTFunctionDeclarator) 
					{
						analyzeDeclarators((ICPPASTFunctionDeclarator) simpleDecl, cppClassInfo, constructorName, methodSignatures, pureVirtualMethodSignatures, false);
					}
				}
			}
		}
	}
	
	
	private static List<String> predefinedCapsuleConstructorParams = Arrays.asList("RTController","RTActorRef");

	/**
	 * Puts the member's signature into either the pure-virtual set or the ordinary set. It also
	 * sets flags for the destructor, the constructors and a deleted move constructor of the class
	 * named constructorName.
	 */
	public static void analyzeDeclarators(ICPPASTFunctionDeclarator decl, CppClassInfo cppClassInfo,String constructorName, Set<String > methodSignatures, 
			Set<String > pureVirtualMethodSignatures, boolean isDeleted)
	{
		IASTName declName = decl.getName();
		String declNameString = declName.toString();
		ICPPASTParameterDeclaration[] params = decl.getParameters();	
		List<String> paramList = new ArrayList<>();
		if (params.length > 0) 
		{
			for(ICPPASTParameterDeclaration param : params)
			{
				String rawSignature = param.getRawSignature();
				// Keeps the trimmed text before the first "*", so "RTController * rts" becomes
				// "RTController". Parameters without "*" keep their whole raw text, name included.
				paramList.add(rawSignature.split("\\*")[0].trim());
			}
			// Detects a deleted move constructor, whose only parameter is the class itself taken
			// by rvalue reference. For example, "Foo(Foo&&) = delete" marks Foo as not moveable.
			if (params.length == 1 && declNameString.equals(constructorName) && 
				(params[0].getDeclSpecifier() != null ) 	&& (params[0].getDeclSpecifier().toString().equals(constructorName)) &&
				(params[0].getDeclarator() != null)) 
			{				
				IASTPointerOperator[] pointerOps = params[0].getDeclarator().getPointerOperators();
				if (pointerOps.length == 1 && pointerOps[0] instanceof ICPPASTReferenceOperator &&
						((ICPPASTReferenceOperator) pointerOps[0]).isRValueReference() && isDeleted) {
					cppClassInfo.setTypeMoveable(false);
				}
			}
		}
		
		
		StringBuilder methodSignature 	= new StringBuilder(declNameString).append(" ");
		methodSignature.append(ASTStringUtil.getSignatureString(decl));		
		
		if (decl.isPureVirtual()) 
		{
			cppClassInfo.setHasPureVirtualFunction(decl.isPureVirtual());
			// Cuts the text at the first "=0" and trims it.
			pureVirtualMethodSignatures.add(methodSignature.toString().split("=0")[0].trim());					
		} 
		else 
		{
			methodSignatures.add(methodSignature.toString());
		}	
		
		// A member named "~Foo" in class Foo marks a user-defined destructor.
		if(declNameString.startsWith("~") && (constructorName.equals(declNameString.substring(1))))
		{
			cppClassInfo.setHasUserDefinedDestructor(true);
		}
		
		if(constructorName.equals(declNameString)) {
			// Requires exactly two parameters whose types are the two predefined ones, in either
			// order, such as (RTController * a, RTActorRef * b).
			if(paramList.size() == 2 && paramList.containsAll(predefinedCapsuleConstructorParams)) {
				cppClassInfo.setHasPredefinedConstructor(true);
			}
			cppClassInfo.setHasUserDefinedConstructor(true);
		}
	}
	
	/**
	 * Starts with a fresh visited map.
	 */
	public static ArrayList<CppClassInfo> getParentList(CppClassInfo cppClassInfo)
	{
		return getParentList(cppClassInfo.getParentList(), cppClassInfo.getClassName(), new HashMap<String, Boolean>());
		
	}
	
	/**
	 * Returns the cached infos of the direct bases only. Bases that were not analyzed are skipped.
	 * The result is also empty when currentClassName is already a key in visitedCache.
	 */
	public static ArrayList<CppClassInfo> getParentList(ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] parents, String currentClassName, Map<String, Boolean> visitedCache) {
		ArrayList<CppClassInfo> classInfos = new ArrayList<CppClassInfo>();
		if (parents == null || parents.length == 0) {
			return classInfos;
		}

		if (visitedCache.containsKey(currentClassName)) {
			return classInfos;
		}

		for (ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier baseSpecifier : parents) {
			String superActorName = baseSpecifier.getNameSpecifier().toString();

			CppClassInfo parentCppClassInfo = ParserUtils.getCppClassInfo(superActorName);
			if (parentCppClassInfo != null) {
				classInfos.add(parentCppClassInfo);
				visitedCache.put(currentClassName, true);
			}
		}
		// The entry ends as false whether or not any bases were found. Because the check above
		// tests only whether the key is present, a repeat call with the same map and class name
		// returns an empty list.
		visitedCache.put(currentClassName, false);

		return classInfos;
	}

}
