/*
 * Builds an in-memory C++ source model for one ART element (a protocol, a capsule or a class), or,
 * when no element is given, for the transformation unit file with its thread setup and main entry
 * point. transform drives the work. It picks the generation path, and each path fills the shared
 * cppType, the include organizer and four declaration buffers (preface, preamble, postamble,
 * ending). transformInternal then joins them into the source file in a fixed order. For capsules,
 * CompositeStructure and CapsuleInfo give ports and parts stable ids, with relays listed first.
 * connectPorts and Mult then turn connectors into binding, interface and follow-in/follow-out
 * routing code. The static helpers at the end wrap model code snippets, guards and port or part
 * properties as C++ nodes or descriptor text.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTCodeSnippets;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.NonTypeTemplateParameter;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.TypeTemplateParameter;
import com.hcl.rtistic.art.gen.cpp.utils.MiscUtils;
import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.rtistic.cpp.CppClassInfo;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.utils.MCUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.threads.PhysicalInfo;
import com.hcl.xtools.transform.tcjs.threads.PhysicalThread;
import com.hcl.xtools.transform.tcjs.threads.ThreadsConverter;
import com.ibm.xtools.cpp2.model.CPPCaseLabel;
import com.ibm.xtools.cpp2.model.CPPCompositeExpression;
import com.ibm.xtools.cpp2.model.CPPCompositeStatement;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPCompositeTypeKind;
import com.ibm.xtools.cpp2.model.CPPConditionalDeclaration;
import com.ibm.xtools.cpp2.model.CPPConstructor;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPDeclaration;
import com.ibm.xtools.cpp2.model.CPPEnum;
import com.ibm.xtools.cpp2.model.CPPEnumLiteral;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPExpressionStatement;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.CPPFunctionCall;
import com.ibm.xtools.cpp2.model.CPPFunctionParameter;
import com.ibm.xtools.cpp2.model.CPPInheritance;
import com.ibm.xtools.cpp2.model.CPPInlineKind;
import com.ibm.xtools.cpp2.model.CPPNode;
import com.ibm.xtools.cpp2.model.CPPPartInitializer;
import com.ibm.xtools.cpp2.model.CPPPrimitiveType;
import com.ibm.xtools.cpp2.model.CPPReturn;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPSwitchStatement;
import com.ibm.xtools.cpp2.model.CPPTemplate;
import com.ibm.xtools.cpp2.model.CPPTemplateInstantiation;
import com.ibm.xtools.cpp2.model.CPPTemplateParameter;
import com.ibm.xtools.cpp2.model.CPPTemplateParameterBinding;
import com.ibm.xtools.cpp2.model.CPPTemplateTypeParameter;
import com.ibm.xtools.cpp2.model.CPPTemplateValueParameter;
import com.ibm.xtools.cpp2.model.CPPUserCode;
import com.ibm.xtools.cpp2.model.CPPUserDeclaration;
import com.ibm.xtools.cpp2.model.CPPUserExpression;
import com.ibm.xtools.cpp2.model.CPPVariable;
import com.ibm.xtools.cpp2.model.CPPVisibility;
import com.ibm.xtools.cpp2.model.impl.CPPStringLiteralImpl;
import com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModifierExtention;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppNames;
import com.ibm.xtools.modelcompiler.models.cpp.util.FileGenerationExtension;
import com.ibm.xtools.modelcompiler.models.cpp.util.Locations;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;

@SuppressWarnings("restriction")
public class CPPTransformerART {
	static final String FALSE = "false";
	/**
	 * Classifies an event name declared in both directions by which side carries data.
	 * transformRole and createOutSignalFunction read it to decide whether the in-signal method of
	 * a role doubles as the send method.
	 */
	enum SymmetricType {
		BaseSymmetric,
		Symmetric,
		ConjugateSymmetric,
		NonSymmetric,
	};

	static final CPPFactory factory = CPPFactory.eINSTANCE;
	static final String _followInV = "_followInV";
	static final String _followOutV = "_followOutV";
	static final String _rtg_createThreads = "_rtg_createThreads";
	static final String _rtg_deleteThreads = "_rtg_deleteThreads";
	static final String _rtg_mapLogicalThreads = "_rtg_mapLogicalThreads";
	static final String _rtg_system = "_rtg_system";
	static final String default_argv = "default_argv";
	static final String rtBound = "rtBound";
	static final String rtUnbound = "rtUnbound";
	static final String rti_rtBound = "rti_rtBound";
	static final String rti_rtUnbound = "rti_rtUnbound";
	static final String rt_class = "rt_class";
	static final String rtg_class = "rtg_class";
	static final String rt_signals = "rt_signals";
	static final String rtg_relays = "rtg_relays";
	static final String getActorData = "getActorData";
	static final String rtsBehavior = "rtsBehavior";
	static final String rtg_state_names = "rtg_state_names";
	static final String rtg_interfaces_ = "rtg_interfaces_";
	static final String rtg_bindings_ = "rtg_bindings_";
	static final String rtg_local_bindings = "rtg_local_bindings";
	static final String rtg_parent_state = "rtg_parent_state";
	static final String rtg_capsule_roles = "rtg_capsule_roles";
	static final String rtg_ports = "rtg_ports";
	static final String RTOffsetOf = "RTOffsetOf";
	static final String RTMain_entryPoint = "RTMain::entryPoint";

	static final String partFixed = "RTComponentDescriptor::Fixed";
	static final String partOptional = "RTComponentDescriptor::Optional";
	static final String partPlugin = "RTComponentDescriptor::Imported";
	static final String WIRED_PORT_DESCRIPTOR = "RTPortDescriptor::KindWired";
	static final String UNWIRED_PORT_DESCRIPTOR = "RTPortDescriptor::KindUnwired";
	static final String NOTIFICATION_ENABLED_DESCRIPTOR = "RTPortDescriptor::NotificationEnabled";
	static final String NOTIFICATION_DISABLED_DESCRIPTOR = "RTPortDescriptor::NotificationDisabled";
	static final String REGISTER_NOT_PERMITTED_DESCRIPTOR = "RTPortDescriptor::RegisterNotPermitted";
	static final String REGISTER_AUTO_UNLOCKED_DESCRIPTOR = "RTPortDescriptor::RegisterAutoUnlocked";
	static final String REGISTER_AUTO_LOCKED_DESCRIPTOR = "RTPortDescriptor::RegisterAutoLocked";
	static final String REGISTER_APPLICATION_DESCRIPTOR = "RTPortDescriptor::RegisterApplication";
	static final String VISIBILITY_PUBLIC_DESCRIPTOR = "RTPortDescriptor::VisibilityPublic";
	static final String PUBLISHED = "Published";
	static final String UNPUBLISHED = "Unpublished";
	static final String SPECIAL_PORT_PROPERTIES = "RTPortDescriptor::KindSpecial + RTPortDescriptor::NotificationDisabled + "
			+ "RTPortDescriptor::RegisterNotPermitted + RTPortDescriptor::VisibilityPublic";
	
	static final String SUPER_MACRO = "SUPER";
	static final String enterStateV = "enterStateV";
	static final String exitStateV = "exitStateV";

	/**
	 * Cache used by getCPPType so that each model element maps to exactly one composite type
	 * within a transformer, even when it is reached both as the transformed element and as a base
	 * or port type.
	 */
	protected final Map<NamedElement, CPPCompositeType> knownTypes = new HashMap<NamedElement, CPPCompositeType>();
	protected final IJSTransformConfiguration tcjs;
	protected final NamedElement namedElement;
	protected String superActorName = null;
	protected final CompositeStructure compStructure;
	protected final MessageList messages;
	protected CPPCompositeType cppType = null;
	protected List<CPPStatement> entryCases = null, exitCases = null;
	protected final CPPFramework framework;
	protected final CPPIncludeOrganizer includeOrganizer;
	public final CPPSourceFile sourceFile;
	/**
	 * Buffers filled during transformation and joined into the file by transformInternal, in the
	 * order preface, preamble, the type itself, postamble, ending. Code placed in preamble is
	 * emitted ahead of the class, and code placed in postamble after it.
	 */
	protected final List<CPPDeclaration> preface, preamble, postamble, ending;
	protected final Map<String, String> definedSymbols;
	private RulesConfiguration.ContextualConfig contextualRuleConfig;
	
	static final boolean ___MAIN_ENTRY_POINT___ = true;
	static final boolean ___COMMON_UTILITIES___ = true;
	static final boolean ___CPP_FILES___ = true;
	static final boolean ___UNIT_FILE___ = true;
	static final boolean ___CPP_to_ART_REFERENCES___ = true;
	static final boolean ___CPP_TYPE_MANAGER___ = true;
	static final boolean ___PROTOCOLS_SIGNALS___ = true;
	static final boolean ___COMPOSITE_STRUCTURE___ = true;
	static final boolean ___CAPSULES___ = true;
	static final boolean ___USER_CODE_SNIPPETS___ = true;

	/**
	 * A null compStructure is replaced by a fresh, empty cache, so callers that do not share
	 * capsule port and part numbering across transformers can pass null.
	 */
	public CPPTransformerART(IJSTransformConfiguration tcjs,
			Map<String, String> definedPreprocessorSymbols, RulesConfiguration.ContextualConfig contextualRuleConfig, MessageList messages,
			CPPFramework framework, NamedElement namedElement, CompositeStructure compStructure) {
		this.tcjs = tcjs;
		this.messages = messages;
		this.framework = framework;
		this.namedElement = namedElement;
		this.contextualRuleConfig = contextualRuleConfig;
		this.compStructure = compStructure != null ? compStructure : new CompositeStructure();
		includeOrganizer = new CPPIncludeOrganizer(this);
		sourceFile = CPPFactory.eINSTANCE.createCPPSourceFile();
		preface = new ArrayList<CPPDeclaration>();
		preamble = new ArrayList<CPPDeclaration>();
		postamble = new ArrayList<CPPDeclaration>();
		ending = new ArrayList<CPPDeclaration>();
		this.definedSymbols = definedPreprocessorSymbols;
	}

	/**
	 * On any exception, the exception class, message and stack trace are written into the header
	 * documentation of the partly built file, the error is logged, and the exception is rethrown,
	 * so callers still see the failure.
	 */
	public boolean transform() {
		try {
			return transformInternal();
		}
		catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println(e.getClass().getName() + ": " + e.getMessage());
			for (StackTraceElement element : e.getStackTrace()) {
				pw.println("\tat " + element.toString());
			}
			sourceFile.setHeaderDocumentation(sw.toString());
			LogFileManager.getInstance().printError(e);
			throw e;
		}
	}
	
	/**
	 * Returns false when getCPPType yields nothing or when the message list gained errors during
	 * this run. It compares error counts rather than checking for zero, so errors reported earlier
	 * do not count.
	 */
	protected boolean transformInternal() {
		int nErrorsBeforeTransform = messages.errorsCount();
		if (namedElement == null) {
			initSourceFile(sourceFile, TCJS.getUnitName(tcjs), tcjs, false);
			transformUnit();
			return true;
		}
		initSourceFile(sourceFile, namedElement.getName(), tcjs, true);
		setFileGeneration(sourceFile, namedElement);
		cppType = getCPPType(namedElement);
		if (cppType == null) {
			return false;
		}
		if (namedElement instanceof Protocol) {
			transformProtocol(cppType, (Protocol)namedElement);
		}
		else if (namedElement instanceof Capsule) {
			transformCapsule((Capsule)namedElement);
		}
		else if (namedElement instanceof com.hcl.rtistic.art.artlang.Class) {
			transformClass(cppType, (com.hcl.rtistic.art.artlang.Class)namedElement);
		}
		// When a header is produced, the element's own header is included from the body so the
		// .cpp file sees its class declaration.
		if (FileGenerationExtension.generateHeader(sourceFile)) {
			includeOrganizer.addInclude(namedElement, Locations.InBody);
		}
		
		// The includes are generated before the buffered declarations are appended, so they
		// precede all other content added here. The unit include that initSourceFile added earlier
		// stays first.
		includeOrganizer.generateIncludes(sourceFile, framework);
		sourceFile.getDeclarations().addAll(preface);
		sourceFile.getDeclarations().addAll(preamble);
		sourceFile.getDeclarations().add(cppType);
		sourceFile.getDeclarations().addAll(postamble);
		sourceFile.getDeclarations().addAll(ending);
		// An error count equal to the starting count means no new errors were reported. Warnings
		// or other diagnostics do not affect the result.
		if (nErrorsBeforeTransform == messages.errorsCount()) {
			return true;
		}
		
		return false;
	}

	public void validate() {
	}

	public CPPExpression expr(String exprString) {
		return framework.getExpression(exprString);
	}

	public static CPPStatement stmt(CPPExpression expression) {
		CPPExpressionStatement statement = CPPFactory.eINSTANCE.createCPPExpressionStatement();
		statement.setExpression(expression);
		return statement;
	}

	CPPInheritance createCPPInheritance(CPPDataType baseType) {
		CPPInheritance inheritance = CPPFactory.eINSTANCE.createCPPInheritance();
		inheritance.setBase(baseType);
		inheritance.setVisibility(CPPVisibility.PUBLIC);
		return inheritance;
	}

	/**
	 * Sets the template formals. 
	 */
	void transformTemplateFormals(CPPDataType baseTypeTemp, com.hcl.rtistic.art.artlang.Class clazz) {
		// Copies the model's template parameters onto the type as C++ template formals, but only
		// when the given type is a CPPTemplate; otherwise the loop is skipped. Non-type parameters
		// get a primitive type named by the model's type string, plus the default value. Type
		// parameters get a default type only when one is set.
		EList<TemplateParameter> tempLateParameterList = clazz.getTemplateParameter();
		if (baseTypeTemp instanceof CPPTemplate) {
			CPPTemplate templateType = (CPPTemplate) baseTypeTemp;
			List<CPPTemplateParameter> formals = templateType.getTemplateFormals();
			for (TemplateParameter t : tempLateParameterList) {
				if (t instanceof NonTypeTemplateParameter) {
					CPPTemplateValueParameter valueParam = factory.createCPPTemplateValueParameter();
					NonTypeTemplateParameter nonTypeTemplateParameter = ((NonTypeTemplateParameter) t);
					CPPPrimitiveType type = CPPFactory.eINSTANCE.createCPPPrimitiveType();
					type.setName(nonTypeTemplateParameter.getType());
					valueParam.setType(type);
					valueParam.setName(t.getName());
					valueParam.setDefaultValue(t.getDefault());
					formals.add(valueParam);
				} else if (t instanceof TypeTemplateParameter) {
					TypeTemplateParameter typeTemplateParameter = ((TypeTemplateParameter) t);
					CPPTemplateTypeParameter typeParam = factory.createCPPTemplateTypeParameter();
					typeParam.setName(typeTemplateParameter.getName());
					if (typeTemplateParameter.getDefault() != null) {
						typeParam.setDefaultType(framework.getCPPType(typeTemplateParameter.getDefault()));
					}
					formals.add(typeParam);
				}
			}
		}
	}

	public static void initSourceFile(CPPSourceFile sourceFile, String name, IJSTransformConfiguration tcjs, boolean unitInHeader) {
		sourceFile.setName(name);
		sourceFile.setHeaderProtectionMacro(CppModelUtil.getHeaderProtectionMacro(null, sourceFile));
		sourceFile.setHeaderExtension("h");
		sourceFile.setBodyExtension("cpp");
		String copyright = TCJS.getCopyrightText(tcjs);
		if (copyright != null) {
			sourceFile.setHeaderDocumentation(copyright);
			sourceFile.setBodyDocumentation(copyright);
		}
		// The unit path plus ".h" yields the include path, for example a unit path "gen/MyUnit"
		// gives "gen/MyUnit.h".
		sourceFile.getDeclarations().add(
				CPPIncludeOrganizer.createInclude(MiscUtils.getTransformUnitPath(tcjs) + ".h", unitInHeader, true));
	}
	
	/**
	 * Maps the two generate_file properties to a file generation code: 0 when both header and
	 * implementation are suppressed, 1 when only the implementation is suppressed, 2 when only the
	 * header is suppressed. Nothing is set when both are generated. Only the exact string "false"
	 * counts as suppression.
	 */
	static void setFileGeneration(CPPSourceFile sourceFile, NamedElement element) {
		boolean noHeader = !generateHeader(element);
		String genFileImpl = AllRTModelUtils._NamedElement.getPropertyValue(element, "generate_file_impl");
		boolean noImpl = genFileImpl != null? FALSE.equals(genFileImpl) : false;
		if (noHeader && noImpl) {
			FileGenerationExtension.set(sourceFile, 0);
		}
		else if (noImpl) {
			FileGenerationExtension.set(sourceFile, 1);
		}
		else if (noHeader) {
			FileGenerationExtension.set(sourceFile, 2);
		}
	}
	
	/**
	 * A missing property or any value other than "false" means the header is generated. "FALSE" or
	 * "no" therefore still generate it.
	 */
	private static boolean generateHeader(NamedElement element) {
		String genFileHeader = AllRTModelUtils._NamedElement.getPropertyValue(element, "generate_file_header");
		if (genFileHeader != null) {
			if (FALSE.equals(genFileHeader)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * In a library build each logical thread is only declared extern. In an executable it is
	 * defined in the body, so the controller pointer storage lives in exactly one translation
	 * unit.
	 */
	protected void generateLogicalThreads(Collection<String> logicalThreads, boolean isExe) {
		for (String threadName : logicalThreads) {
			CPPVariable variable = CppModelUtil.newVariable(threadName, framework.RTControllerPtr, null);
			if (!isExe) {
				variable.setExtern(true);
			}
			variable.setInBody(isExe);
			sourceFile.getDeclarations().add(variable);
		}
	}

	/**
	 * Produces the unit file: prerequisite unit includes, the common preface, and RTStructures.h.
	 * For an executable (a top capsule is configured) it also adds the thread creation, deletion
	 * and mapping functions, the system descriptor, the default argv and RTMain::entryPoint.
	 */
	protected void transformUnit() {
		CppModelUtil.addGCCSpecificMacros(sourceFile);
		for (IJSTransformConfiguration prereq : TCJS.getPrerequisites(tcjs)) {
			sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude(
					MiscUtils.getTransformUnitPath(prereq) + ".h", true, false));
		}
		String commonPreface = TCJS.getCommonPreface(tcjs);
		if (commonPreface != null) {
			CPPUserDeclaration userDecl = CppModelUtil.newUserDecl(commonPreface, CPPVisibility.PUBLIC, Locations.InHeader);
			setSourceReference(userDecl, tcjs);
			sourceFile.getDeclarations().add(userDecl);
		}
		sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude("RTStructures.h", true, false));

		String topCapsuleName = TCJS.getTopCapsule(tcjs);
		// Without a top capsule the unit belongs to a library. Only the library's logical threads
		// are declared, and no system descriptor or entry point is produced.
		if (topCapsuleName == null) {
			generateLogicalThreads(ThreadsConverter.getLibraryThreads(TCJS.getThreads(tcjs)), false);
			return;
		}

		CPPVariable variable = CppModelUtil.newVariable("RTType_" + topCapsuleName, framework.RTActorClass, null);
		variable.setExtern(true);
		variable.setInHeader(false);
		sourceFile.getDeclarations().add(variable);
		// logicalMap goes from each logical thread name to the physical thread info it runs on.
		// physicalMap holds every physical thread, including the system ones.
		ThreadsConverter.ExeThreadsInfo threadsInfo = ThreadsConverter.getExecutableThreads(TCJS.getThreads(tcjs));

		generateLogicalThreads(threadsInfo.logicalMap.keySet(), true);
		List<CPPDeclaration> declarations = new ArrayList<CPPDeclaration>();
		List<CPPStatement> createThreadStmts = new ArrayList<CPPStatement>();
		List<CPPStatement> deleteThreadStmts = new ArrayList<CPPStatement>();
		List<CPPStatement> mapThreadStmts = new ArrayList<CPPStatement>();
		List<CPPStatement> mapElseThreadStmts = new ArrayList<CPPStatement>();

		// System threads are skipped because the runtime provides them. Each other physical thread
		// gets a controller and an RTThread variable, which are created in _rtg_createThreads from
		// the thread's implementation class, name, stack size and priority.
		for (PhysicalInfo info : threadsInfo.physicalMap.values()) {
			if (info.isSystem) {
				continue;
			}
			declarations.add(CppModelUtil.newVariable(info.controllerName, framework.RTControllerPtr, null, true, false));
			declarations.add(CppModelUtil.newVariable(info.threadName, framework.RTThreadPtr, null, true, false));
			createThreadStmts.add(CppModelUtil.newAssign(expr(info.controllerName),
					CppModelUtil.newConstruction(info.thread.getImplementationClass(),
							expr("debugger"), framework.getString(info.thread.getName()))));
			createThreadStmts.add(CppModelUtil.newAssign(expr(info.threadName),
					CppModelUtil.newConstruction("RTThread", expr(info.controllerName),
							expr(info.thread.getStackSize()), expr(info.thread.getPriority()))));
			// Deletion frees the thread before its controller, the reverse of creation, where the
			// thread is built on top of the controller.
			deleteThreadStmts.add(stmt(expr("delete " + info.threadName)));
			deleteThreadStmts.add(stmt(expr("delete " + info.controllerName)));
		}

		String controllerParamName = null;
		// Two mapping bodies are built side by side. mapThreadStmts binds each logical thread to
		// its physical controller. mapElseThreadStmts binds every logical thread to the single
		// "controller" parameter. The parameter name is recorded only when some logical thread
		// maps to the system controller literally named "controller".
		for (Map.Entry<String, PhysicalInfo> entry : threadsInfo.logicalMap.entrySet()) {
			String logicalName = entry.getKey();
			PhysicalInfo pInto = entry.getValue();
			if (pInto.isSystem && pInto.controllerName.equals("controller")) {
				controllerParamName = "controller";
			}
			mapThreadStmts.add(CppModelUtil.newAssign(expr(logicalName), expr(pInto.controllerName)));
			mapElseThreadStmts.add(CppModelUtil.newAssign(expr(logicalName), expr("controller")));
		}

		// The debugger parameter is named only when creation statements use it. With no non-system
		// physical threads, the name passed is null.
		declarations.add(CppModelUtil.newFunction(_rtg_createThreads, framework.VOID, true,
				CppModelUtil.newBody(createThreadStmts.toArray(new CPPStatement[0])), null, null, null,
				CppModelUtil.newParameter(createThreadStmts.size() > 0 ? "debugger" : null, framework.RTDebuggerPtr)));
		declarations.add(CppModelUtil.newFunction(_rtg_deleteThreads, framework.VOID, true,
				CppModelUtil.newBody(deleteThreadStmts.toArray(new CPPStatement[0])), null, null, null));
		// Both mapping functions share one name and differ only in body and parameter naming. The
		// second names its parameter only if at least one logical thread exists.
		declarations.add(
				CppModelUtil.newFunction(_rtg_mapLogicalThreads, framework.VOID, true,
						CppModelUtil.newBody(mapThreadStmts.toArray(new CPPStatement[0])), null, null, null,
						CppModelUtil.newParameter(controllerParamName, framework.RTControllerPtr)));
		declarations.add(
				CppModelUtil.newFunction(_rtg_mapLogicalThreads, framework.VOID, true,
						CppModelUtil.newBody(mapElseThreadStmts.toArray(new CPPStatement[0])), null, null, null,
						CppModelUtil.newParameter(threadsInfo.logicalMap.size() > 0 ? "controller" : null,
								framework.RTControllerPtr)));
		// All thread-related declarations are wrapped in a USE_THREADS conditional and placed in
		// the body only.
		CPPConditionalDeclaration conditional = CppModelUtil.newConditionalDeclaration(
				"USE_THREADS", 1, declarations.toArray(new CPPDeclaration[0]));
		conditional.setInHeader(false);
		sourceFile.getDeclarations().add(conditional);
		// Assumes the executable thread configuration always contains physical entries keyed
		// "MainThread" and "TimerThread"; their priority and stack size feed the system
		// descriptor.
		PhysicalThread mainThread = threadsInfo.physicalMap.get("MainThread").thread;
		PhysicalThread timerThread = threadsInfo.physicalMap.get("TimerThread").thread;
		CPPVariable systemDescriptor = newDescriptor(_rtg_system, framework.RTSystemDescriptor,
				CppModelUtil.newCompositeInit(
						framework.getAddress("RTType_" + topCapsuleName),
						CppModelUtil.newConditionalExpression("USE_THREADS", 0, expr(mainThread.getPriority()),
								expr(mainThread.getStackSize()), expr(timerThread.getPriority()),
								expr(timerThread.getStackSize()), expr(_rtg_createThreads), expr(_rtg_deleteThreads)),
						expr(_rtg_mapLogicalThreads)));
		systemDescriptor.setInHeader(false);
		sourceFile.getDeclarations().add(systemDescriptor);
		// default_argv holds just the top capsule name. The entry point substitutes it when it is
		// started with no arguments.
		CPPVariable defaultArgs = CppModelUtil.newVariable(default_argv, framework.StringArray,
				CppModelUtil.newCompositeInit(CppModelUtil.newStringLiteral(topCapsuleName)));
		defaultArgs.setInHeader(false);
		sourceFile.getDeclarations().add(defaultArgs);
		// The generated entry point forces argc to at least 1, stores argc, argv and the system
		// descriptor address into runtime globals, then returns the result of execute().
		CPPFunction entryPoint = CppModelUtil.newFunction(RTMain_entryPoint, framework.INT, false,
				CppModelUtil.newBody(
						CppModelUtil.newIfStatement(expr("argc <= 0"), CppModelUtil.newAssign(expr("argc"), expr("1")),
								CppModelUtil.newAssign(expr("argv"), expr(default_argv))),
						CppModelUtil.newAssign(expr("_argc"), expr("argc")),
						CppModelUtil.newAssign(expr("_argv"), expr("argv")),
						CppModelUtil.newAssign(expr("_system"), expr("&" + _rtg_system)),
						CppModelUtil.newReturn(CppModelUtil.newFunctionCall("execute"))),
				null, null, null, CppModelUtil.newParameter("argc", framework.INT),
				CppModelUtil.newParameter("argv", framework.pointerType(framework.StringConst)));
		entryPoint.setInHeader(false);
		sourceFile.getDeclarations().add(entryPoint);
	}

	public static void setSourceReference(CPPNode node, Object source) {
		node.setSourceElement(source);
	}

	/**
	 * A null element yields null. Otherwise the first call creates the type and later calls return
	 * the same instance, so bases, ports and parts referring to one element share a node.
	 */
	public CPPCompositeType getCPPType(NamedElement namedElement) {
		if (namedElement == null) {
			return null;
		}
		if (knownTypes.containsKey(namedElement)) {
			return knownTypes.get(namedElement);
		}
		CPPCompositeType cppType = createCPPType(namedElement);
		if (cppType != null) {
			knownTypes.put(namedElement, cppType);
		}
		return cppType;
	}

	/**
	 * Always returns a new type named after the element. Protocols become structs with Base and
	 * Conjugate role types created up front. Classes become structs only when their "kind"
	 * property is exactly "struct"; every other element keeps the factory's default kind.
	 */
	CPPCompositeType createCPPType(NamedElement namedElement) {
		CPPCompositeType type = factory.createCPPCompositeType();
		type.setName(namedElement.getName());
		setSourceReference(type, namedElement);
		if (namedElement instanceof Protocol) {
			type.setKind(CPPCompositeTypeKind.STRUCT);
			CppModelUtil.createRole(type, "Base");
			CppModelUtil.createRole(type, "Conjugate");
		}
		else if (namedElement instanceof com.hcl.rtistic.art.artlang.Class
				&& "struct".equals(AllRTModelUtils._NamedElement.getPropertyValue(namedElement, "kind"))) {
			type.setKind(CPPCompositeTypeKind.STRUCT);
		}
		return type;
	}
	
	/**
	 * Gathers all events in each direction, including inherited ones, classifies names that occur
	 * in both directions, and then builds the Base role from the in-events and the Conjugate role
	 * from the out-events.
	 */
	public void transformProtocol(CPPCompositeType cppProtocol, Protocol protocol) {
		transformCodeSnippets(protocol.getCodeSnippet(), cppProtocol, null);
		CPPCompositeType baseType = getCPPType(protocol.getBase());
		if (baseType != null) {
			sourceFile.getDeclarations().add(
					CPPIncludeOrganizer.createInclude(CPPIncludeOrganizer.getIncludePath(baseType.getName() + ".h"), true, false));
		}
		HashMap<String, Event> inEventNames = new HashMap<>();
		HashMap<String, Event> outEventNames = new HashMap<>();
		HashMap<String, SymmetricType> mSymmetricType = new HashMap<>();
		// Only the name maps are used to detect symmetry. If two events in one direction share a
		// name, the later one in the list replaces the earlier one in the map.
		List<Event> inEvents = AllRTModelUtils._Protocol.getAllEvents(protocol, EventDirection.IN, false);
		List<Event> outEvents = AllRTModelUtils._Protocol.getAllEvents(protocol, EventDirection.OUT, false);
		inEvents.forEach(event -> inEventNames.put(event.getName(), event));
		outEvents.forEach(event -> outEventNames.put(event.getName(), event));
		
		/* To get the list of symmetric events, 
		 * 1. Get the set of in-events and out-events and do an intersect operation using retainAll() call on keySet()
		 * 2. For each symmetric event
		 * 		- If both inEvent and outEvent does not have data-types, those events are SymetricType.Symetric
		 * 		- If both inEvent and outEvent have data-types, those events are SymetricType.NonSymmetric
		 * 		- If either inEvent or outEvent has a data type then they are BaseSymmetric or ConjugateSymmetric depending
		 * 		 on whether the data type is in a Base or Conjugate Role
		 */				
		Set<String> symmetricEvents = inEventNames.keySet();
		// keySet is a live view, so retainAll also removes every in-only entry from inEventNames
		// itself. Afterwards that map holds only names present in both directions.
		symmetricEvents.retainAll(outEventNames.keySet());
		
		// Example: in-event "ping" with no data and out-event "ping" with no data gives Symmetric.
		// In "ping(int)" with out "ping" gives BaseSymmetric. Data on both sides gives
		// NonSymmetric, because the first if does not stop the later else-if chain only in the
		// both-null case, where neither branch matches.
		symmetricEvents.forEach(eventName -> {
			Event inEvent = inEventNames.get(eventName);
			Event outEvent = outEventNames.get(eventName);
			if (inEvent != null && outEvent != null) {
				if((inEvent.getDatatype() == null) && (outEvent.getDatatype() == null)) {
					mSymmetricType.put(eventName, SymmetricType.Symmetric);
				}
				if((inEvent.getDatatype() != null) && (outEvent.getDatatype() != null)) {
					mSymmetricType.put(eventName, SymmetricType.NonSymmetric);
				}
				else if(inEvent.getDatatype() != null) {
					mSymmetricType.put(eventName, SymmetricType.BaseSymmetric);
				}
				else if(outEvent.getDatatype() != null) {
					mSymmetricType.put(eventName, SymmetricType.ConjugateSymmetric);
				}
			}
			else { // ideally we should not get here 
				mSymmetricType.put(eventName, SymmetricType.NonSymmetric);
			}
		});
		
		// The Base role is built first. Both calls share the same event lists and symmetry map.
		transformRole(protocol, cppProtocol, baseType, inEvents, outEvents, mSymmetricType, true);
		transformRole(protocol, cppProtocol, baseType, inEvents, outEvents, mSymmetricType, false);		
	}

	/**
	 * Builds a brace initializer {"name", typeDescriptor, signalId}. The sort comparator in
	 * transformRole depends on the string literal being the first element.
	 */
	public CPPCompositeExpression getCPPSignalDescriptor(String signalName, CPPExpression rtType, CPPExpression signalId) {
		CPPCompositeExpression desc = CPPFactory.eINSTANCE.createCPPCompositeExpression();
		Collection<CPPExpression> values = desc.getExpressions();
		values.add(framework.getString(signalName));
		values.add(rtType);
		values.add(signalId);
		return desc;
	}

	/**
	 * Resolves the runtime type descriptor for an event's data type. A null type gives the void
	 * descriptor. An unknown type reports a configurable diagnostic on the event's datatype and
	 * also falls back to void. A type carrying the rt::no_descriptor attribute gives a null
	 * pointer. Otherwise the result is the descriptor's address.
	 */
	public CPPExpression getTypeDescriptorReference(Event event, String type) {
		if (type == null) {
			return CppModelUtil.voidRTType;
		}
		Set<String> attributes = new LinkedHashSet<String>();
		String descClass = CPPTypeManagerART.getTypeDescriptor(CPPTypeManagerART.normalizeTypeExpression(type, attributes));
		if (descClass == null) {
			RulesConfiguration rc = RulesConfiguration.get();
			RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(event, contextualRuleConfig);
			RulesConfiguration.Rule rule_eventTypeWithoutTypeDescriptor = config.getRule(rc.EVENT_TYPE_WITHOUT_TYPE_DESCRIPTOR.id);
			CPPGeneratorART.addDiagnosticMessage(messages, rule_eventTypeWithoutTypeDescriptor,
					String.format("Failed to find type descriptor for type '%s', assuming void.", type), event, ArtlangPackage.Literals.EVENT__DATATYPE);
			return CppModelUtil.voidRTType;
		}
		if (attributes.contains("rt::no_descriptor")) {
			return framework.nullPointer; 
		}
		return expr("&" + descClass);
	}
	
	/**
	 * True only when the normalized type text equals "void *", which is how an untyped, any-data
	 * event parameter is recognised.
	 */
	public static boolean isAnyParameterType(String eventParameterType) {
		return ("void *".equals(CPPTypeManagerART.normalizeTypeExpression(eventParameterType, null)));
	}
	
	/**
	 * Fills one protocol role. It sets the inheritance from the base protocol's matching role, a
	 * constructor and destructor, an enum of signal ids, a receive method for each event of the
	 * role's direction owned by this protocol, a send method for each local event of the other
	 * direction, and the static rt_class and rt_signals descriptors.
	 */
	public void transformRole(Protocol protocol, CPPCompositeType cppProtocol, CPPCompositeType baseType,
			List<Event> inEvents, List<Event> outEvents, HashMap<String, SymmetricType> mSymmetricType, boolean isBase) {
		CPPCompositeType cppRole = CppModelUtil.findRole(cppProtocol, isBase);
		if (cppRole == null) {
			return;
		}
		// Falls back to RTRootProtocol when there is no base protocol, or when the base has no
		// role of the same kind.
		CPPDataType superRole = framework.RTRootProtocol;
		if (baseType != null) {
			CPPCompositeType role = CppModelUtil.findRole(baseType, isBase);
			if (role != null) {
				superRole = role;
			}
		}

		String protocolName = protocol.getName();
		String thisRole = isBase ? "Base" : "Conjugate";
		String conjRole = isBase ? "Conjugate" : "Base";

		CPPInheritance inheritance = factory.createCPPInheritance();
		inheritance.setBase(superRole);
		inheritance.setVisibility(CPPVisibility.PUBLIC);
		cppRole.getBases().add(inheritance);

		CPPConstructor ctor = CppModelUtil.newConstructor(cppRole);
		ctor.setBody(factory.createCPPCompositeStatement());
		// The constructor initializer names the base protocol's same role, for example
		// "BaseProto::Conjugate", or RTRootProtocol when the protocol has no base.
		String baseProtocolClass = baseType != null ? (baseType.getName() + "::" + thisRole) 
				: framework.RTRootProtocol.getName();
		ctor.getPartInitializers().add(CppModelUtil.newPartInitializer(
				baseProtocolClass));
		ctor.setInlineKind(CPPInlineKind.OUTSIDE_CLASS);
		ctor.setVisibility(CPPVisibility.PUBLIC);

		CPPFunction dtor = CppModelUtil.newDestructor(cppRole);
		dtor.setBody(factory.createCPPCompositeStatement());
		dtor.setInlineKind(CPPInlineKind.OUTSIDE_CLASS);
		dtor.setVisibility(CPPVisibility.PUBLIC);

		CPPEnum codes = factory.createCPPEnum();
		EList<CPPEnumLiteral> literals = codes.getLiterals();
		List<CPPFunction> inSignalMethods = new LinkedList<>();
		List<CPPExpression> inSignalDescriptors = new ArrayList<>();
		// The Base role receives the in-events and the Conjugate role receives the out-events.
		List<Event> events = isBase ? inEvents : outEvents;
		for (Event event : events) {
			String eventName = event.getName();
			String eventType = event.getDatatype();
			String signalId = "rti_" + eventName;
			SymmetricType symmetricType = mSymmetricType.get(eventName);

			Protocol ownerProtocol = EcoreUtil2.getContainerOfType(event, Protocol.class);
			// Inherited events get no new enum literal or method, since the base role already
			// declares them. They still get a signal descriptor below, so the descriptor table
			// covers the full event set.
			if (ownerProtocol == protocol) {
				CPPEnumLiteral literal = factory.createCPPEnumLiteral();
				literal.setName(signalId);
				literals.add(literal);
				CPPFunction method = CPPFactory.eINSTANCE.createCPPFunction();
				method.setName(eventName);
				method.setInlineKind(CPPInlineKind.OUTSIDE_CLASS);
				method.setVisibility(CPPVisibility.PUBLIC);
				CPPFunctionCall call = factory.createCPPFunctionCall();
				// An event is symmetric for this role when its name is Symmetric, or when it is
				// data-carrying on this role's side (BaseSymmetric for Base, ConjugateSymmetric
				// for Conjugate). Such events return RTSymmetricSignal, which also receives the
				// other role's signal id.
				boolean isSymmetric = ((symmetricType == SymmetricType.Symmetric)? true
						: (isBase ? (symmetricType == SymmetricType.BaseSymmetric)
								  : (symmetricType == SymmetricType.ConjugateSymmetric)));
				CPPDataType type = isSymmetric ? framework.RTSymmetricSignal : framework.RTInSignal;
				call.setName(type.getName());

				EList<CPPExpression> actuals = call.getActuals();
				actuals.add(CppModelUtil.thisExpr);
				actuals.add(expr(signalId));
				if (isSymmetric) {
					actuals.add(expr(conjRole + "::" + signalId));
				}
				CPPReturn body = factory.createCPPReturn();
				body.setValue(call);
				method.setBody(CppModelUtil.newSingletonBlock(body));
				method.setReturnType(type);
				inSignalMethods.add(method);
				setSourceReference(method, event);
			}
			// Events whose type is any-data ("void *") use a null type descriptor. All others go
			// through getTypeDescriptorReference, which may report a diagnostic.
			inSignalDescriptors.add(getCPPSignalDescriptor(eventName,
					(isAnyParameterType(eventType)?framework.nullPointer:getTypeDescriptorReference(event, eventType)),
					framework.getName(protocolName, thisRole, signalId)));
		}

		// The built-in rtBound and rtUnbound signals are always appended, so every role's table
		// has at least two entries.
		inSignalDescriptors.add(getCPPSignalDescriptor(rtBound, framework.nullPointer,
				framework.getName(protocolName, thisRole, rti_rtBound)));
		inSignalDescriptors.add(getCPPSignalDescriptor(rtUnbound, framework.nullPointer,
				framework.getName(protocolName, thisRole, rti_rtUnbound)));
		// The typed signal descriptors entries are arranged in increasing order
		// depending on the event names.
		Collections.sort(inSignalDescriptors, new Comparator<CPPExpression>() {
			// Reads the event name from the first element of a descriptor for sorting. Descriptors
			// are ordered by String.compareTo, which is case-sensitive, so "Zed" sorts before
			// "abc".
			public String getSignalName(CPPExpression expr) {
				if (expr != null) {
					CPPStringLiteralImpl cppExpression = (CPPStringLiteralImpl)((CPPCompositeExpression)expr).getExpressions().get(0);
					if (cppExpression != null)
						return cppExpression.getString();
				}
				return "";
			}
	        @Override
	        public int compare(CPPExpression e1, CPPExpression e2) {
	            return getSignalName(e1).compareTo(getSignalName(e2));
	        }
	    });
		// Names the last signal id of the parent protocol. New ids continue from it so ids stay
		// unique along the inheritance chain.
		String lastSignalSuper = "rtiLast_" + (baseType != null ? baseType.getName() : framework.RTRootProtocol.getName());
		// The RTInEvents/RTOutEvents enum is attached to the role only when this protocol owns at
		// least one event of this direction. Its first literal is set to the parent's last id + 1
		// and the following literals count up from there.
		if (literals.size() > 0) {
			codes.setName(isBase ? "RTInEvents" : "RTOutEvents");
		    codes.setInBody(false);
		    codes.setVisibility(CPPVisibility.PUBLIC);
		    codes.setOwnerType(cppRole);
			literals.get(0).setValue(lastSignalSuper + " + 1");
		}
		// rtiLast_<protocol> marks the highest id used by this role. Example: with base B and
		// owned events a and b it equals rti_b, and with no owned events it equals rtiLast_B, so a
		// derived protocol always has an anchor.
		CPPEnumLiteral literal = factory.createCPPEnumLiteral();
		literal.setName("rtiLast_" + cppProtocol.getName());
		literal.setValue(literals.size() > 0 ? literals.get(literals.size() - 1).getName() : lastSignalSuper);
		
		codes = factory.createCPPEnum();
	    codes.setInBody(false);
	    codes.setOwnerType(cppRole);
		codes.getLiterals().add(literal);
	    codes.setVisibility(CPPVisibility.PROTECTED);
		inSignalMethods.forEach(method -> method.setOwnerType(cppRole));

		// Send methods come from this protocol's local events of the opposite direction (out for
		// Base, in for Conjugate). The built-in bound and unbound events and names that are not
		// valid C++ identifiers are filtered out.
		Stream<Event> localEvents = AllRTModelUtils._Protocol.getLocalEvents(protocol, (isBase ? EventDirection.OUT : EventDirection.IN)); 
		localEvents
		.filter(event -> !rtBound.equals(event.getName()) && !rtUnbound.equals(event.getName()))
		.filter(event -> (CppNames.isValidIdentifier(event.getName())))
		.forEach(event -> {
			String eventType = event.getDatatype();
			boolean anyParameterType = isAnyParameterType(eventType);
			// An any-data event gets two overloads: one with no parameter, and one taking an
			// RTTypedValue.
			if (anyParameterType) { // also generate a variant without data
				createOutSignalFunction(event, null, mSymmetricType, isBase, cppRole, conjRole, false);
			}
			createOutSignalFunction(event, eventType, mSymmetricType, isBase, cppRole, conjRole, anyParameterType);
		});
		
		// rt_class is initialized as {&parentRole::rt_class, &<Protocol>::<otherRole>::rt_class,
		// "<Protocol>", 0, <signal count>, <Protocol>::<thisRole>::rt_signals}. The count includes
		// inherited events and the two built-in signals.
		CPPCompositeExpression init = factory.createCPPCompositeExpression();
		EList<CPPExpression> values = init.getExpressions();
		values.add(framework.getAddress(baseProtocolClass, rt_class));
		values.add(framework.getAddress(protocolName, conjRole, rt_class));
		values.add(framework.getString(protocolName));
		values.add(framework.getInteger(0));
		values.add(framework.getInteger(inSignalDescriptors.size()));
		values.add(framework.getName(protocolName, thisRole, rt_signals));

		CPPVariable desc = CppModelUtil.newField(cppRole, rt_class);
		desc.setInitialValue(init);
		desc.setStatic(true);
		desc.setType(framework.RTProtocolDescriptor);
		desc.setVisibility(CPPVisibility.PUBLIC);

		// The sorted signal descriptors become the private static rt_signals array referenced by
		// rt_class.
		init = factory.createCPPCompositeExpression();
		init.getExpressions().addAll(inSignalDescriptors);
		desc = CppModelUtil.newField(cppRole, rt_signals);
		desc.setInitialValue(init);
		desc.setStatic(true);
		desc.setType(framework.RTSignalDescriptorArray);
		desc.setVisibility(CPPVisibility.PRIVATE);
	}

	/**
	 * Adds one send method for an event to the role. It returns RTOutSignal(this,
	 * <otherRole>::rti_<event>, data arguments), and the data parameter and arguments depend on
	 * how the event's type is described.
	 */
	public void createOutSignalFunction(Event event, String eventType, HashMap<String, SymmetricType> mSymmetricType, 
						boolean isBase, CPPCompositeType cppRole, String conjRole, boolean anyParameterType) {
			SymmetricType symmetricType = mSymmetricType.get(event.getName());
			boolean isSymmetric = ((symmetricType == SymmetricType.Symmetric)? true
					: (isBase ? (symmetricType == SymmetricType.BaseSymmetric)
							  : (symmetricType == SymmetricType.ConjugateSymmetric)));
			// Returns early because the receive method that transformRole generated for a
			// symmetric event has the same name and already serves for sending.
			if (isSymmetric) {
				return; // symmetric signal already defined
			}
		String signalId = "rti_" + event.getName();
		CPPFunction method = CppModelUtil.newFunction(cppRole, event.getName());
		method.setInlineKind(CPPInlineKind.OUTSIDE_CLASS);
		method.setVisibility(CPPVisibility.PUBLIC);
		CPPFunctionCall call = factory.createCPPFunctionCall();
		call.setName(framework.RTOutSignal.getName());
		EList<CPPExpression> actuals = call.getActuals();
		actuals.add(CppModelUtil.thisExpr);
		actuals.add(expr(conjRole + "::" + signalId));
		
		// A null eventType does not reach the else branch only when anyParameterType is true.
		// transformRole passes null solely for the parameterless variant of an any-data event,
		// which has anyParameterType false, so that variant takes the else path and normalizes a
		// null type.
		if (anyParameterType) {
			CppModelUtil.newParameter(method, "data", framework.refType(framework.constType("RTTypedValue")));
			actuals.add(CppModelUtil.data_data);
			actuals.add(CppModelUtil.data_type);
		} else {
			Set<String> attributes = new LinkedHashSet<String>();
			eventType = CPPTypeManagerART.normalizeTypeExpression(eventType, attributes);
			// A primitive type with a known descriptor passes its address and the data's address
			// directly, with a const reference parameter of the normalized type.
			String typeDesc = CPPTypeManagerART.getPrimitiveDescriptor(eventType);
			if (typeDesc != null) {
				CppModelUtil.newParameter(method, "data", framework.refType(framework.constType(eventType)));
				actuals.add(CppModelUtil.amp_data);
				actuals.add(expr("&" + typeDesc));
			} else if (attributes.contains("rt::no_descriptor")) {
				CppModelUtil.newParameter(method, "data", framework.refType(framework.constType(eventType)));
				actuals.add(CppModelUtil.amp_data);
				actuals.add(framework.nullPointer);
			} else {
				// A custom descriptor uses a generated wrapper type: "ns::Foo" becomes the
				// parameter type RTTypedValue_ns_Foo. An extra rvalue-reference argument is added
				// only for new-C++ targets when the type qualifies.
				typeDesc = CPPTypeManagerART.getCustomDescriptor(eventType);
				if (typeDesc != null) {
					CppModelUtil.newParameter(method, "data", framework.refType(framework.constType("RTTypedValue_" + eventType.replaceAll("::", "_"))));
					actuals.add(CppModelUtil.data_data);
					actuals.add(CppModelUtil.data_type);
					if (framework.isNewCPP && MiscUtils.typeWithRValueRef(eventType)) {
						actuals.add(CppModelUtil.data_rValueRef);
					}
				} else {
					// No descriptor is found, so the method takes no data parameter and passes a
					// null pointer with the void type descriptor.
					actuals.add(framework.nullPointer);
					actuals.add(CppModelUtil.voidRTType);
				}
			}
		}
		method.setBody(CppModelUtil.newSingletonBlockWithReturn(call));
		
		method.setReturnType(framework.RTOutSignal);
		setSourceReference(method, event);
	}

	
	/**
	 * Numbering of a capsule's ports and parts across its inheritance chain. A redefining port or
	 * part reuses the id of the element it redefines, and the id map keeps the most derived
	 * element for each id.
	 */
	static public class CapsuleInfo {
		
		Map<Port, Integer> portIds = new LinkedHashMap<Port, Integer>();
		Map<Integer, Port> idPorts = new LinkedHashMap<Integer, Port>();
		List<Port> ports = new ArrayList<Port>();
		
		Map<Part, Integer> partIds = new LinkedHashMap<Part, Integer>();
		Map<Integer, Part> idParts = new LinkedHashMap<Integer, Part>();
		
		List<Connector> connectors = new ArrayList<Connector>();

		public List<Port> getPorts() {
			return ports;
		}
		
		/**
		 * Maps any port in a redefinition chain to the most derived port with the same id. A port
		 * that was never numbered, such as one with an invalid name, yields null.
		 */
		public Port getFinalPort(Port port) {
			if (port == null) {
				return null;
			}
			Integer id = portIds.get(port);
			return idPorts.get(id);
		}
		
		public Map<Integer, Part> getParts() {
			return idParts;
		}
		
		public Part getFinalPart(Part part) {
			if (part == null) {
				return null;
			}
			Integer id = partIds.get(part);
			return idParts.get(id);
		}

		public List<Connector> getConnectors() {
			return connectors;
		}

		/**
		 * Numbers the whole base chain first, then lists the ports with relay ports ahead of all
		 * others. Callers rely on this order: the relay loop in transformCapsule stops at the
		 * first non-relay.
		 */
		public static CapsuleInfo compute(Capsule capsule) {
			CapsuleInfo capInfo = new CapsuleInfo();
			Set<Capsule> visitedCapsules = new HashSet<Capsule>();
			List<Integer> relayIds = new ArrayList<Integer>();
			List<Integer> otherIds = new ArrayList<Integer>();
			capInfo.compute(capsule, visitedCapsules, relayIds, otherIds);
			capInfo.order(relayIds, otherIds);
			return capInfo;
		}
		
		/**
		 * The visited set stops repeated or cyclic base chains. Recursing into the base before
		 * reading local declarations gives inherited ports and parts the lower ids, starting at 1.
		 */
		private void compute(Capsule capsule, Set<Capsule> visitedCapsules, List<Integer> relayIds, List<Integer> otherIds) {
			if (capsule == null || visitedCapsules.contains(capsule)) {
				return;
			}
			visitedCapsules.add(capsule);
			compute(capsule.getBase(), visitedCapsules, relayIds, otherIds);
			EList<Ports> portDeclarations = capsule.getPorts();
			for (Ports p : portDeclarations) {
				for (Port port : p.getPort()) {
					// Ports whose names are not valid C++ identifiers get no id and never appear
					// in the port list.
					if (!(CppNames.isValidIdentifier(port.getName()))) {
						continue;
					}
					// A new id is size + 1. Example: base ports a and b get 1 and 2, and a derived
					// port c gets 3. Relay status is taken from the first declaration only.
					Port basePort = port.getBasePort();
					if (basePort == null) {
						Integer id = idPorts.size() + 1;
						portIds.put(port, id);
						idPorts.put(id, port);
						if (isRelay(port)) {
							relayIds.add(id);
						}
						else {
							otherIds.add(id);
						}
					}
					else {
						// A redefinition takes over its base port's id and replaces it in idPorts.
						// Example: if b' redefines b, id 2 now resolves to b', and the port list
						// position of b is kept.
						Integer id = portIds.get(basePort);
						portIds.put(port, id);
						idPorts.put(id, port);
					}
				}
			}
			// Parts follow the same scheme as ports, with ids starting at 1, but names are not
			// filtered.
			EList<Parts> partDeclarations = capsule.getParts();
			for (Parts p : partDeclarations) {
				for (Part part : p.getPart()) {
					Part basePart = part.getBasePart();
					if (basePart == null) {
						Integer id = idParts.size() + 1;
						partIds.put(part, id);
						idParts.put(id, part);
					}
					else {
						Integer id = partIds.get(basePart);
						partIds.put(part, id);
						idParts.put(id, part);
					}
				}
			}
			for (Connector c : capsule.getConnectors()) {
				connectors.add(c);
			}
		}

		/**
		 * Fills the ports list once, relays first and then others, each group in id order.
		 */
		private void order(List<Integer> relayIds, List<Integer> otherIds) {
			for (Integer id : relayIds) {
				ports.add(idPorts.get(id));
			}
			for (Integer id : otherIds) {
				ports.add(idPorts.get(id));
			}
		}
		
	}
	
	/**
	 * Per-capsule cache of CapsuleInfo, filled on first request. Sharing one instance across
	 * transformers keeps port and part ids consistent between a capsule and its containers.
	 */
	static public class CompositeStructure {
		
		protected final Map<Capsule, CapsuleInfo> capsuleInfo = new LinkedHashMap<Capsule, CapsuleInfo>();
		
		public CapsuleInfo getCapsuleInfo (Capsule capsule) {
			return capsuleInfo.computeIfAbsent(capsule, c -> CapsuleInfo.compute(c));
		}
		
		public List<Port> getPorts(Capsule capsule) {
			return getCapsuleInfo(capsule).getPorts();
		}
		
		/**
		 * Returns the port's position counted among behavior ports only. Example: for ports [relay
		 * r, behavior x, behavior y], y gives 2 - 1 = 1. The port is first resolved to its final
		 * redefinition, and -1 means it is not listed.
		 */
		public int getPortIndex(Capsule capsule, Port port) {
			CapsuleInfo portInfo = getCapsuleInfo(capsule);
			port = portInfo.getFinalPort(port);
			List<Port> ports = portInfo.getPorts();
			int n = 0;
			for (int i = 0; i < ports.size(); i++) {
				if (port.equals(ports.get(i))) {
					return i - n;
				}
				if (!isBehavior(ports.get(i))) {
					++n;
				}
			}
			return -1;
		}
		
		/**
		 * Returns the position in the full relay-first port list, used as the port id in routing
		 * and binding code.
		 */
		public int getRelayIndex(Capsule capsule, Port port) {
			CapsuleInfo portInfo = getCapsuleInfo(capsule);
			port = portInfo.getFinalPort(port);
			return portInfo.getPorts().indexOf(port);
		}
		
		public int getPortId(Capsule capsule, Port port) {
			return getCapsuleInfo(capsule).portIds.get(port);
		}
		
		public Port getFinalPort(Capsule capsule, Port port) {
			return getCapsuleInfo(capsule).getFinalPort(port);
		}
		
		public Map<Integer, Part> getParts(Capsule capsule) {
			return getCapsuleInfo(capsule).getParts();
		}
		
		public List<Connector> getConnectors(Capsule capsule) {
			return getCapsuleInfo(capsule).getConnectors();
		}
		
	}
	
	/*
	 * Represents a port multiplicity (or number of connections) for a port in the global case.
	 * More parameters are needed if we need to support connections of a port to a multiple element
	 * entry within a part (e.g. fixed Sub sub[2]) or if we need to support multiplicity
	 * expressions.
	 */
	
	Mult getConnectionMultiplicity (Part part, Port port) {
		// A null port counts as multiplicity 1 and a null part adds no factor. Otherwise the part
		// multiplicity is multiplied by the port multiplicity, for example a part of 2 with a port
		// of 3 gives 6, and a part "N" gives the expression "N*3".
		Mult portMult = (port == null ? Mult.M1 : new Mult(getPortMultiplicity(port)));
		if (part == null) {
			return portMult;
		}
		return Mult.mult(new Mult(getPartMultiplicity(part)), portMult);
	}
	
	/**
	 * A multiplicity that is either a known integer or an unevaluated C++ expression string. The
	 * operations fold integers and otherwise build expression text for the generated code.
	 */
	static class Mult {
		
		public static Mult M1 = new Mult(1);
		
		public Mult(int value) {
			isEvaluated = true;
			mult = value;
		}
		
		/**
		 * Text that does not parse as an integer, such as "N" or "2*K", is kept verbatim as an
		 * expression.
		 */
		public Mult(String value) {
			try {
				mult = Integer.parseInt(value);
				isEvaluated = true;
			} catch (NumberFormatException e) {			
				isEvaluated = false;
				multString = value;
			}
		}
		
		public Mult(boolean isEvaluated, int mult, String multString) {
			this.isEvaluated = isEvaluated;
			this.mult = mult;
			this.multString = multString;
		}
		
		/**
		 * A known 1 wins at once, two integers give the smaller one, and identical expressions
		 * return the first. Otherwise the result is the text "std::min(a, b)", for example min(3,
		 * N) gives "std::min(3, N)".
		 */
		public static Mult min(Mult m1, Mult m2) {
			if ((m1.isEvaluated) && (m1.mult == 1)) {
				return m1;
			}
			if ((m2.isEvaluated) && (m2.mult == 1)) {
				return m2;
			}
			if ((m1.isEvaluated) && (m2.isEvaluated)) {
				return new Mult(m1.mult < m2.mult ? m1.mult : m2.mult);
			}
			if ((!m1.isEvaluated) && (!m2.isEvaluated) && (m1.multString.equals(m2.multString))) {
				return m1;
			}
			return new Mult(false, -1, "std::min(" + m1 + ", " + m2 + ")");
		}

		/**
		 * A known 1 is treated as the identity, so mult(1, N) stays "N". Two integers multiply,
		 * for example 2 and 3 give 6, and anything else becomes "a*b".
		 */
		public static Mult mult(Mult m1, Mult m2) {
			if ((m1.isEvaluated) && (m1.mult == 1)) {
				return m2;
			}
			if ((m2.isEvaluated) && (m2.mult == 1)) {
				return m1;
			}
			if ((m1.isEvaluated) && (m2.isEvaluated)) {
				return new Mult(m1.mult * m2.mult);
			}
			return new Mult(false, -1, m1 + "*" + m2);
		}
		
		/**
		 * Folds only when both sides are integers. Otherwise the result is "a + b", for example
		 * sum(2, N) gives "2 + N".
		 */
		public static Mult sum(Mult m1, Mult m2) {
			if ((m1.isEvaluated) && (m2.isEvaluated)) {
				return new Mult(m1.mult + m2.mult);
			}
			return new Mult(false, -1, m1 + " + " + m2);
		}
		
		@Override
		public String toString() {
			if (isEvaluated) {
				return Integer.toString(mult);
			}
			return multString;
		}

		private boolean isEvaluated = false;
		private int mult = -1;
		private String multString = null;
	}
	
	/* Data collected for a port of a part: the multiplicities of its connections and the
	 * switch case and route statements used to generate the follow-in/follow-out code.
	 */
	static class PortConnections {

		/**
		 * interfaceMult totals the multiplicities reached from the port. followOutMult is the
		 * index range already routed outward. followInMult is the range already routed into the
		 * port. caseLabel and ifStmts form that port's branch in the generated follow switch.
		 */
		Mult interfaceMult = null; 
		Mult followOutMult = null;
		Mult followInMult = null;
		CPPCaseLabel caseLabel = null;
		List<CPPStatement> ifStmts = new ArrayList<>();
	}
	
	/* Connect two ports.
	 */
	void connectPorts(
			ConnectorEnd end1,
			ConnectorEnd end2,
			Map<Part, CPPCompositeExpression> rtg_bindings,
			Map<Part, Map<Port, PortConnections>> partPortConnections,
			Capsule capsule) {
		// Records one direction of a connector, end1 to end2. It resolves both ends to their final
		// parts and ports. It adds a binding for part1 on the first connection of port1, widens
		// the interface multiplicity, and appends a route telling where follow_index values on
		// part1.port1 lead.
		CapsuleInfo capInfo = compStructure.getCapsuleInfo(capsule);
		Part part1 = capInfo.getFinalPart(end1.getPart());
		Capsule part1Capsule = part1 == null ? capsule : part1.getType();		
		Port port1 = compStructure.getFinalPort(part1Capsule, end1.getPort());
		Part part2 = capInfo.getFinalPart(end2.getPart());
		Capsule part2Capsule = part2 == null ? capsule : part2.getType();
		Port port2 = compStructure.getFinalPort(part2Capsule, end2.getPort());
		
		// Connections touching an excluded or unresolved port or part are dropped entirely, in
		// both directions.
		if (port1 == null || port2 == null || 
		     port1 instanceof ExcludedPort || port2 instanceof ExcludedPort ||
		     part1 instanceof ExcludedPart || part2 instanceof ExcludedPart) {				
			return;	
		}
		
		String port1Name = MiscUtils.getName(port1);
		String part2Name = MiscUtils.getName(part2);
		String port2Name = MiscUtils.getName(port2);
		
		/* PortConnections mults : the ports connected to port1 when viewed from part1
		*/
		PortConnections mults = partPortConnections.computeIfAbsent(part1, p -> new LinkedHashMap<>())
			.computeIfAbsent(port1, p -> new PortConnections());
		/* A connection is a delegation when port2 is not a behavior port and does not belong to a part,
		 * i.e., the delegation is done outside the composite structure.
		 */
		boolean isDelegation = !port2.isBehavior() && part2 == null;
		// part1 is null for the capsule's own border ports. In that case the port index and
		// multiplicity come from the capsule itself.
		int port1Index = compStructure.getRelayIndex(part1Capsule, port1);
		Mult end1Mult = getConnectionMultiplicity(part1, port1);
		Mult end2Mult = getConnectionMultiplicity(part2, port2);
		
		/* Computes part interface connections of port1. This is needed for all connections. In the case of
		 * a connection of part1.port1 to two ports port2 and port3, we just take the new multiplicity
		 * which is end2Mult and add it to interfaceMult.
		 */
		if (mults.interfaceMult != null) {
			/* Interface already exist, just add multiplicity of this new connection.
			 */
			mults.interfaceMult = Mult.sum(mults.interfaceMult, end2Mult);
		} else {
			/* The first connection from port1 to a port within part2 gives the interface for port1. The interface
			 * will point to the final binding described bellow, so it does not change when other connections define
			 * the same capsule role.
			 */
			mults.interfaceMult = end2Mult;
			// For an ordinary connection the binding names port2's own role (Base when port2 is
			// not conjugated, as in the port descriptors); for a delegation it names the other
			// role. No binding is added when the protocol has no such role.
			CPPCompositeType cppRole = CppModelUtil.findRole(getCPPType(port2.getType()), isDelegation ? port2.isConjugated() : !port2.isConjugated());
			if (cppRole != null) {
				rtg_bindings.computeIfAbsent(part1, p -> factory.createCPPCompositeExpression())
					.getExpressions()
					.add(CppModelUtil.newCompositeInit(
						expr(port1Index + " /* " + port1Name + " */"),
						framework.getAddress(cppRole.getFullyQualifiedName(), rt_class)));
				includeOrganizer.addInclude(port2.getType(), Locations.InBody);
			}
		}
		
		/*
		 *  Computes the multiplicity of port1 within port2:
		 *  1. If it is the first route added from port1, retain full multiplicity, otherwise subtract the first route.
		 *  2. Retain the minimum of the previous port1 route and the multiplicity of port2 within part2.
		 */
		String adjustIndex = "";
		// On the first route from port1, the routed range is the smaller of the two end
		// multiplicities. That range is stacked after whatever port2 already receives: when port2
		// already receives, for example, 2 indices, this route's indices are offset by " + 2".
		if (mults.followOutMult == null) {
			mults.followOutMult = Mult.min(end2Mult, end1Mult);
			PortConnections portBound = partPortConnections
				.computeIfAbsent(part2, p -> new LinkedHashMap<>())
				.computeIfAbsent(port2, p -> new PortConnections());
			if (portBound.followInMult != null) {
				adjustIndex = " + " + portBound.followInMult; 
				portBound.followInMult = Mult.sum(mults.followOutMult, portBound.followInMult);
			} else {
				portBound.followInMult = mults.followOutMult;
			}
		}
		else {
			// Later routes pick up where the previous ones ended. Example: port1 of multiplicity 4
			// is first routed to x (1) and then to y (3). The first route covers index < 1. The
			// second covers index < min(1+3, 4) = 4 with the index shifted by " - 1", so index 1
			// reaches y's index 0.
			adjustIndex = " - " + mults.followOutMult;
			mults.followOutMult = Mult.min(Mult.sum(mults.followOutMult, end2Mult), end1Mult);
		}
		/* If this is port1 first route, creates the switch case and associate a comment port1Name naming the port. 
		 */
		if (mults.caseLabel == null) {
			// The case label is created once per part and port, and every route from that port is
			// appended under it.
			mults.caseLabel = framework.newCase(port1Index + " /* " + port1Name + " */");
		}
		
		/* Generate code for a route:
		 *   if (follow_index < followOutMult) {
		 *		// in case of a delegation connection 
		 *		return _followOut(follow_end, <port2Index>, follow_index <adjustIndex>);
		 *      // in case the connection is to a port of part2
		 *		return part2._followIn(follow_end, <port2Index>, follow_index <adjustIndex>);
		 *      // otherwise
		 *      rtg_end.port = &port2;
		 *		rtg_end.index = follow_index <adjustIndex>;
		 *      return 1;		
		 *   }
		 */
		int port2Index = compStructure.getRelayIndex(part2Capsule, port2);
		// A delegation hands the lookup to the container's _followOut. A connection into a part
		// forwards to that part's _followIn. A connection to a local behavior port fills rtg_end
		// directly and returns 1.
		if (isDelegation) {
			mults.ifStmts.add(CppModelUtil.newIfStatement(
					CppModelUtil.newBinary(expr(framework.Follow_index.getName()), "<", expr(mults.followOutMult.toString())),
					CppModelUtil.newReturn(CppModelUtil.newFunctionCall("_followOut",
						expr(framework.Follow_end.getName()),
						expr(port2Index + "/*" + port2Name + "*/"),
						expr(framework.Follow_index.getName() + adjustIndex)))));
		} else if (part2 != null) {
			mults.ifStmts.add(CppModelUtil.newIfStatement(
					CppModelUtil.newBinary(expr(framework.Follow_index.getName()), "<", expr(mults.followOutMult.toString())),
					CppModelUtil.newReturn(CppModelUtil.newFunctionCall(part2Name + "._followIn",
							expr(framework.Follow_end.getName()),
							expr(port2Index + "/*"+ port2Name +"*/"),
							expr(framework.Follow_index.getName() + adjustIndex)))));
		} else {
			mults.ifStmts.add(CppModelUtil.newIfStatement(
					CppModelUtil.newBinary(expr(framework.Follow_index.getName()), "<", expr(mults.followOutMult.toString())),
					CppModelUtil.newAssign(expr("rtg_end.port"), framework.getAddress(port2Name)),
					CppModelUtil.newAssign(expr("rtg_end.index"), expr(framework.Follow_index.getName() + adjustIndex)),
					CppModelUtil.newReturn(framework.getInteger(1))));
		}
	}
	
	//This method to check whether capsule is abstract
	boolean checkAbstractOrNot(Capsule baseCapsule, Capsule capsule) {
		// Walks up the base chain to the first ancestor with parsed class information. If that
		// ancestor has pure virtual functions, the capsule counts as abstract unless its own
		// parsed signatures include all of them. An ancestor without pure virtuals sends the
		// search to its own base, and missing parsed information ends the search with false.
		String capsuleClassName = capsule.getName();
		if(baseCapsule !=null) {
			String superActorName = baseCapsule.getName();
			if(superActorName==null) {
				return false;
			}
			CppClassInfo parentCppClassInfo = ParserUtils.getCppClassInfo(superActorName);
			if(parentCppClassInfo != null) {
				if (parentCppClassInfo.hasPureVirtualFunction()) {
					Set<String> parentPVMethodSignatures = parentCppClassInfo.getPureVirtualMethodSignatures();
					CppClassInfo cppClassInfo = ParserUtils.getCppClassInfo(capsuleClassName);
					Set<String> currentCapsuleMethodSignatures = cppClassInfo.getMethodSignatures();
					return !currentCapsuleMethodSignatures.containsAll(parentPVMethodSignatures);
				} else {
					return checkAbstractOrNot(baseCapsule.getBase(),capsule);
				} 
			}
		}
		return false;
	}
	
	/**
	 * Builds the capsule class: its bases, user code, constructors, part fields, port fields, the
	 * connection-derived role, interface and binding descriptors, the state machine, the RTType_
	 * and rtg_class descriptors, getActorData, and the _followInV/_followOutV overrides. It needs
	 * cppType to be set and compStructure to number the capsule's ports and parts.
	 */
	public void transformCapsule(Capsule capsule) {
		String capsuleName = capsule.getName();
		String capsuleClassName = capsuleName;
		if (capsule.getBase() != null) {
			Capsule baseCapsule = capsule.getBase();
			superActorName = baseCapsule.getName();
			CPPCompositeType baseType = getCPPType(baseCapsule);
			cppType.getBases().add(createCPPInheritance(baseType));
			if (generateHeader(baseCapsule)) {
				sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude(CPPIncludeOrganizer
						.getIncludePath(baseCapsule.getName() + ".h", CPPIncludeOrganizer.considerSourceSubdirectoryProperty(baseCapsule)), true, false));
			}
		}
		else {
			superActorName = framework.RTActor.getName();
			cppType.getBases().add(createCPPInheritance(framework.RTActor));
		}

		// Extra base classes written as C++ text are added with unspecified visibility, unlike the
		// model base, which is public.
		if ((null != capsule.getBaseCode()) &&
		   (!capsule.getBaseCode().isEmpty()))
		{
			for (String base : capsule.getBaseCode()) {
				CPPDataType baseType = framework.getCPPType(base);
				CPPInheritance inheritance = createCPPInheritance(baseType);
				inheritance.setVisibility(CPPVisibility.UNSPECIFIED);
				cppType.getBases().add(inheritance);
			}
		}
		StringBuilder sb = new StringBuilder();
		CppClassInfo cppClassInfo = new CppClassInfo();
		boolean hasPureVirtualFunctionFromParent = false;
		// Only RT_DECL snippet text lands in sb. It is parsed to learn about user-declared
		// constructors, destructors and pure virtual functions, and a capsule without such text
		// keeps empty class info.
		transformCodeSnippets(capsule.getCodeSnippet(), cppType, sb);
		if (sb != null && sb.length() > 0) {
			cppClassInfo = getCapsuleParseInfo(sb, capsuleClassName, framework);
			hasPureVirtualFunctionFromParent = checkAbstractOrNot(capsule.getBase(),capsule);
		}
		// The capsule is treated as abstract if it is marked abstract in the model, declares a
		// pure virtual function, or leaves one from an ancestor unimplemented. In that case no
		// creator function is emitted for it.
		cppClassInfo.setTypeAbstract(capsule.isAbstract()
				|| cppClassInfo.hasPureVirtualFunction()
				|| hasPureVirtualFunctionFromParent
				);
		
		// Defines the SUPER macro as the direct base actor name, or RTActor when the capsule has
		// no model base.
		CppModelUtil.newMacro(cppType, SUPER_MACRO, superActorName);

		List<CPPPartInitializer> initializers = null;

		// Generate the default constructor only if the code snippet does not define any constructor
		if (!cppClassInfo.hasUserDefinedConstructor()) {
			// The generated (rtg_rts, rtg_ref) constructor forwards both arguments to the base
			// actor. Its initializer list is kept so redefined ports can be initialized from their
			// base ports later. initializers stays null when the user supplies a constructor.
			CPPConstructor ctor = CppModelUtil.newConstructor(cppType);
			ctor.setBody(factory.createCPPCompositeStatement());
			ctor.setVisibility(CPPVisibility.PUBLIC);
			List<CPPFunctionParameter> formals = ctor.getParameters();
			formals.add(framework.Capsule_ctor_rts);
			formals.add(framework.Capsule_ctor_ref);
			initializers = ctor.getPartInitializers();
			initializers.add(CppModelUtil.newPartInitializer(superActorName,
				expr("rtg_rts"), expr("rtg_ref")));
			cppClassInfo.setHasPredefinedConstructor(true);
		}

		// Generate the destructor only if the code snippet does not define one
		if (!cppClassInfo.hasUserDefinedDestructor()) {
			CPPFunction dtor = CppModelUtil.newDestructor(cppType);
			dtor.setBody(factory.createCPPCompositeStatement());
			dtor.setVisibility(CPPVisibility.PUBLIC);
			dtor.setVirtual(true);
		}

		// For new-C++ targets without a user constructor, the copy constructor and copy assignment
		// are declared deleted, so capsule instances cannot be copied.
		if (framework.isNewCPP && !cppClassInfo.hasUserDefinedConstructor()) {
			CPPDataType refType = framework.refType(cppType);
			CPPDataType constRefType = framework.constType(refType);
			
			CPPConstructor ctor = CppModelUtil.newConstructor(cppType);
			ctor.setVisibility(CPPVisibility.PUBLIC);
			CppModelUtil.newParameter(ctor, null, constRefType);
			CppModifierExtention.Modifiers.Deleted.setValue(ctor, true);

			CPPFunction method  = CppModelUtil.newFunction(cppType, "operator=");
			method.setVisibility(CPPVisibility.PUBLIC);
			CppModelUtil.newParameter(method, null, refType);
			CppModifierExtention.Modifiers.Deleted.setValue(method, true);
			method.setReturnType(refType);
		}

		/**
		 * We compute for each part and port within that part, the multiplicity of the port.
		 * We also collect follow-in and follow-out, i.e., abstraction chains with the right offset
		 * within the abstract array.
		 */
		Map<Part, CPPCompositeExpression> rtg_interfaces = new HashMap<Part, CPPCompositeExpression>();
		// rtg_interfaces and rtg_bindings collect per-part descriptor initializers.
		// followOutConnections holds one switch per part on the port id. portConnections receives
		// the routes of the capsule's own border ports.
		Map<Part, CPPCompositeExpression> rtg_bindings = new HashMap<Part, CPPCompositeExpression>();
		Map<Part, CPPSwitchStatement> followOutConnections = new HashMap<Part, CPPSwitchStatement>();
		Map<Port, PortConnections> portConnections = new HashMap<Port, PortConnections>();

		/* This one represents all capsule connections where both ends are behavior (not connected to a capsule within a part)
		 * The set of local binding descriptors used to initialize rtg_local_bindings.
		 */
		CPPCompositeExpression localBindings = CppModelUtil.newCompositeInit();			

		/* Iterates over all connectors defined in the capsule. The capsule may be retrieved
		 * from the base classes, so we are not sure the end points are defined in that capsule.
		 * We map the connection using the following map.
		 */
		Map<Part, Map<Port, PortConnections>> partPortConnections= new HashMap<>();
		
		/* Process each connector.
		*/
		for (Connector conn : compStructure.getConnectors(capsule)) {
			// Connectors missing either end are skipped.
			if (conn.getEnd1() == null || conn.getEnd2() == null) {
				continue;
			}
			/*
			 * if the two connection ends are behavior ports and not part behavior ports, (e.g. exclude c.f where c is a part
			 * of the given capsule and f is a behavior port), then this connection is a local binding.
			 */
			Port aPort = conn.getEnd1().getPort();
			Port zPort = conn.getEnd2().getPort();
			
			// A connector between two of the capsule's own behavior ports becomes a local binding
			// {1, indexA, indexZ}, using behavior-only indices, and is not routed.
			if (conn.getEnd1().getPart() == null && conn.getEnd2().getPart() == null
					&& aPort.isBehavior() && zPort.isBehavior()) {
				localBindings.getExpressions().add(CppModelUtil.newCompositeInit(
					expr("1 /* multiplicity */"),
					expr(compStructure.getPortIndex(capsule, aPort) + " /* " + aPort.getName()+ " */"),
					expr(compStructure.getPortIndex(capsule, zPort) + " /* " + zPort.getName()+ " */")));
				continue;
			}
			// Every other connector is recorded in both directions, so each end gets its own
			// binding, interface count and routes.
			connectPorts(conn.getEnd1(), conn.getEnd2(), rtg_bindings, partPortConnections, capsule);
			connectPorts(conn.getEnd2(), conn.getEnd1(), rtg_bindings, partPortConnections, capsule);
		}
		
		// The null key gathers routes for the capsule's own border ports; these feed the follow-in
		// switch later. Parts whose type is unresolved are skipped.
		for (Part part : partPortConnections.keySet()) {
			Map<Port, PortConnections> portMults = partPortConnections.get(part);
			if (part == null) {
				portConnections.putAll(portMults);
				continue;
			}
			
			Capsule partCapsule = part.getType();
			if (partCapsule == null) {
				continue;
			}
			// Relay ports come first in the port list, so the first non-relay port ends the scan.
			// Each relay port of the part's capsule yields exactly one interface entry, in relay
			// order.
			for (Port port : compStructure.getPorts(partCapsule)) {
				if (!isRelay(port)) {
					break;
				}

				PortConnections mults = portMults.get(port);
				// An interface entry for a connected relay is capped by the port's own
				// multiplicity. Example: three connections of multiplicity 1 to a port of
				// multiplicity 2 give min(3, 2) = 2. Unconnected relays get {nullptr, 0} so
				// positions stay aligned with the relay index.
				if (mults != null && mults.interfaceMult != null) {
					// adds interface connections for the current port within the part P.
					rtg_interfaces.computeIfAbsent(part, p -> factory.createCPPCompositeExpression())
						.getExpressions().add(CppModelUtil.newCompositeInit(
							framework.getString(MiscUtils.getName(port)), expr(Mult.min(mults.interfaceMult, getConnectionMultiplicity(null, port)).toString())));
					
					// adds follow-out definitions for the current port within the part P. Please notice that this is 
					// not done at the part-level, such that inner parts (such as P1.P2) can be connected to P.
					// FollowOut are not done at the port level, such that followOut(a) != followOut(b) if a and b are abstractions.
					if (mults.caseLabel != null) {
						List<CPPStatement> portSwitchStmts = followOutConnections
								.computeIfAbsent(part, p -> CppModelUtil.newSwitchStatement(expr(framework.Follow_portId.getName())))
								.getBody();
						/*
						 * add the following to the body of the Switch statement for the current part
						 *  case <port index>: // <port Name>:
						 *  	<list of generated if statement for the routes from the current port>
						 *  	break;
						 */
						portSwitchStmts.add(mults.caseLabel);
						portSwitchStmts.addAll(mults.ifStmts);
						portSwitchStmts.add(CppModelUtil.newBreak());
					}
				} else {
					// interface port not connected.
					rtg_interfaces.computeIfAbsent(part, p -> factory.createCPPCompositeExpression()).getExpressions().add(
						CppModelUtil.newCompositeInit(
							expr("nullptr /* not connected " + port.getName() +" */"),
							expr("0")));
				}
			}
		}
		
		// complete all case statements by adding a default statement
		followOutConnections.values().forEach(
			switchStmt -> { 
				// Each part's port switch ends with an empty default. An unmatched port id leaves
				// the inner switch and then the part case.
				switchStmt.getBody().add(CppModelUtil.newDefault());
				switchStmt.getBody().add(CppModelUtil.newBreak()); 
			});
		
		// creates rtg_capsule_roles and the structure followOutPartSwitch used to implement _followOut
		CPPCompositeExpression partDs = factory.createCPPCompositeExpression();
		// The outer switch on the part id dispatches to each part's port switch. It is used to
		// build _followOutV.
		CPPSwitchStatement followOutPartSwitch = CppModelUtil.newSwitchStatement(expr(framework.Follow_compId.getName()));

		for (Map.Entry<Integer, Part> entry : compStructure.getParts(capsule).entrySet()) {
			Part part = entry.getValue();
			String partName = part.getName();
			Part basePart = part.getBasePart();
			// An excluded part takes its type from the part it excludes, so a role descriptor is
			// still produced for it (with multiplicity "0" from getPartMultiplicity).
			Capsule partCapsule = part instanceof ExcludedPart && basePart != null
					? basePart.getType() : part.getType();

			if (partCapsule == null || partCapsule.eIsProxy()) {
				continue;
			}

			Capsule ownerCapsule = EcoreUtil2.getContainerOfType(part, Capsule.class);
			// Only parts declared directly in this capsule, and not redefinitions, get an
			// RTActorRef field. Inherited parts are declared by the base class.
			if (ownerCapsule == capsule && basePart == null) {
				// Will declare a field, only if the part belongs to the capsule being transformed and it is not a refinement,
				// capsule bases are transformed independently and they declare their own part.
				CPPVariable variable = CppModelUtil.newField(cppType, partName);
				variable.setType(framework.RTActorRef);
				variable.setVisibility(CPPVisibility.PROTECTED);
				setSourceReference(variable, part);
			}
			includeOrganizer.addForwardReference(partCapsule, Locations.InBody);
			int nInterfaces = rtg_interfaces.containsKey(part) ? rtg_interfaces.get(part).getExpressions().size() : 0;
			int nBindings = rtg_bindings.containsKey(part) ? rtg_bindings.get(part).getExpressions().size() : 0;
			int iRoleId = entry.getKey();			
			CPPExpression capsuleFactory = capsuleFactoryForPart(part, partCapsule.getName());

			// Role descriptor fields in order: name, capsule type, field offset in the class, part
			// id, kind, a literal 1, multiplicity, interface count and array, binding count and
			// array, and factory or null.
			partDs.getExpressions()
				.add(CppModelUtil.newCompositeInit(
					framework.getString(partName),
					framework.getAddress("RTType_" + partCapsule.getName()),
					CppModelUtil.newFunctionCall(RTOffsetOf, expr(capsuleClassName), expr(partName)),
					framework.getInteger(iRoleId), 
					expr(getPartKind(part)),					
					framework.getInteger(1),
					expr(getPartMultiplicity(part)),
					framework.getInteger(nInterfaces), 
					nInterfaces > 0 ? newGlobalDescriptor(rtg_interfaces_ + partName, framework.RTInterfaceDescriptorArray,
						rtg_interfaces.get(part)): framework.nullPointer,
					framework.getInteger(nBindings),
					nBindings > 0 ? newGlobalDescriptor(
							rtg_bindings_ + partName,
							framework.RTBindingDescriptorArray,
							rtg_bindings.get(part))
							: framework.nullPointer,
					capsuleFactory != null ? capsuleFactory : framework.nullPointer));

			// Only parts that have outward routes get a case in the follow-out dispatch.
			if (followOutConnections.containsKey(part)) {
				followOutPartSwitch.getBody().add(framework.newCase(iRoleId + " /* " + partName + " */"));
				followOutPartSwitch.getBody().add(followOutConnections.get(part));
				followOutPartSwitch.getBody().add(CppModelUtil.newBreak());
			}
			
		}

		CPPCompositeExpression relayDs = factory.createCPPCompositeExpression();
		CPPCompositeExpression portDs = factory.createCPPCompositeExpression();
		Map<Port, CPPCompositeExpression> portDescriptors = new LinkedHashMap<Port, CPPCompositeExpression>();
		// portIndex counts only ports that survive the protocol check below, so skipped ports do
		// not leave gaps in follow-in case numbers.
		AtomicInteger portIndex = new AtomicInteger(0);
		CPPSwitchStatement followInPortSwitch = CppModelUtil.newSwitchStatement(expr(framework.Follow_portId.getName()));
		for (Port port : compStructure.getPorts(capsule)) {
			String portName = port.getName();
			Property propPortRegistrationName = AllRTModelUtils._NamedElement.getProperty(port, "registration_name");
			String portRegistrationName = null;
			if(propPortRegistrationName != null) {
				portRegistrationName = propPortRegistrationName.getStringValue();
			}				
			Protocol protocol = port.getType();
			Port basePort = port.getBasePort();
			// A port with no resolved protocol is skipped, unless it is an excluded port whose
			// base port has a type.
			if (protocol == null || protocol.eIsProxy()) {
				if (port instanceof ExcludedPort && basePort.getType() != null) {
					protocol = basePort.getType();
				}
				else {
					continue;
				}
			}
			CPPCompositeType cppProtocol =getCPPType(protocol);
			CPPCompositeType cppRole = CppModelUtil.findRole(cppProtocol, !port.isConjugated());
			int iPortId = compStructure.getPortId(capsule, port);				
			int iPortIndex = portIndex.getAndIncrement();
			if (isBehavior(port)) {
				// For a redefining port, the qualified name points at the root port's field in the
				// capsule that first declared it. The offset and initializer then refer to that
				// field.
				String basePortQName = null;
				if (basePort != null) {
					Port rootPort = AllRTModelUtils._RedefinableElement.getRootOfRedefinitionChain(port);
					if (rootPort.eContainer() instanceof Ports && rootPort.eContainer().eContainer() instanceof Capsule) {
						basePortQName = ((Capsule)rootPort.eContainer().eContainer()).getName() + "::" + portName;
					}
				}
				if (!(port instanceof ExcludedPort)) {
					/* if the port is owned by the capsule, it needs to be declared explicitly, unless it is an inherited port
					 * with the same protocol as its base port.
					 */
					if (port.eContainer() instanceof Ports && port.eContainer().eContainer() == capsule
							&& (basePort == null || basePort.getType() != port.getType())) {
						setSourceReference(CppModelUtil.newField(cppType, CPPVisibility.PROTECTED, false, portName,
							basePort != null ? framework.refType(cppRole) : cppRole), port);
						// A redefined port is declared as a reference to its role and bound by
						// casting the base port field. This happens only when this class generates
						// its own constructor.
						if (initializers != null && basePortQName != null) {
							initializers.add(CppModelUtil.newPartInitializer(portName,
								expr("(" + cppRole.getFullyQualifiedName() + " &)" + basePortQName)));
						}
						includeOrganizer.addInclude(protocol, Locations.InHeader);
					}
				}

				// Port descriptor fields: name, optional registration name, role rt_class address,
				// field offset, multiplicity, port id, and property flags. Predefined protocols
				// use the fixed special flag set instead of getPortDescriptor.
				CPPCompositeExpression portDescriptor = CppModelUtil.newCompositeInit(
						framework.getString(portName),
						portRegistrationName != null ? framework.getString(portRegistrationName) : framework.nullPointer,
						framework.getAddress(cppRole.getFullyQualifiedName(), rt_class),
						CppModelUtil.newFunctionCall(RTOffsetOf, expr(capsuleClassName), expr((basePortQName != null ? basePortQName : portName))),
						expr(getPortMultiplicity(port)),
						framework.getInteger(iPortId),
						expr((MCUtils.isPredefinedElement(protocol)) ? SPECIAL_PORT_PROPERTIES : getPortDescriptor(port)));
				portDescriptors.put(port, portDescriptor);
				portDs.getExpressions().add(portDescriptor);
			}
			// Relay ports get a relay descriptor and a follow-in case. A port may be both a
			// behavior and a relay port and then appears in both tables.
			if (isRelay(port)) {
				relayDs.getExpressions()
					.add(CppModelUtil.newCompositeInit(
							framework.getString(portName),
							framework.getAddress(cppRole.getFullyQualifiedName(), rt_class), 
							expr(getPortMultiplicity(port))));
				includeOrganizer.addInclude(protocol, Locations.InBody);
				
				/* rtg_port switch is shared by both follow-in, follow-out and follow-backward.
				 * if portConnection exists for the port, it means it is used in a route in the case 
				 * of follow-out (i.e. followOutMult != null), or it is used as the destination for
				 * a route in the case of the follow-in. Either way, its routes are used.
				 */
				if (portConnections.containsKey(port)) {
					// Border routes recorded by connectPorts take precedence over the direct
					// binding below.
					PortConnections mults = portConnections.get(port);

					// for each relay ports, add generated if statements, using  "mults".
					/*
					 * case <port index>:
					 * 		<list of generated if statements for this port>
					 * 		break;
					 */
					followInPortSwitch.getBody().add(framework.newCase(iPortIndex + " /* " + portName + " */"));
					followInPortSwitch.getBody().addAll(mults.ifStmts);
					followInPortSwitch.getBody().add(CppModelUtil.newBreak());
					continue;
				}
		
				/* if portConnection is not used to generate code for a port, then the generated code binds the port directly
				 * with the interface part. This generates a single if with assign-return.
				 *	if (follow_index < <port multiplicity>) { 
				 *		rtg_end.port = &port;
				 *		rtg_end.index = follow_index;
				 *		return 1;
				 *	}
				 */
				if (isBehavior(port)) {	
					// add a case statement with an if statement assigning the rtg_end port id and index, then return 1.
					followInPortSwitch.getBody().add(framework.newCase(iPortIndex + " /* " + portName + " */"));
					// A relay port that is also a behavior port and has no recorded route resolves
					// to itself while follow_index is below its multiplicity.
					followInPortSwitch.getBody().add(CppModelUtil.newIfStatement(
						CppModelUtil.newBinary(expr(framework.Follow_index.getName()), "<", expr(getPortMultiplicity(port))),
						CppModelUtil.newAssign(expr("rtg_end.port"), framework.getAddress(portName)),						
						CppModelUtil.newAssign(expr("rtg_end.index"), expr(framework.Follow_index.getName())),
						CppModelUtil.newReturn(framework.getInteger(1))));
					followInPortSwitch.getBody().add(CppModelUtil.newBreak());
				}
			}
		}
		
		// The state machine is generated after the port descriptors exist, since it receives them.
		// It returns the state count used in rtg_class.
		int nStates = new StatemachineTransformer(capsule, portDescriptors, compStructure.getCapsuleInfo(capsule), this).transform();
		int nRelays = relayDs.getExpressions().size();
		// RTType_<capsule> holds: the base capsule's RTType_ or null, the name, a version
		// placeholder 0, the relay count and array, and the creator function. The creator is null
		// when the user declared a constructor that the parsed info does not mark as predefined,
		// or when the capsule is abstract.
		postamble.add(CppModelUtil.newVariable("RTType_" + capsuleName, framework.RTActorClass,
				CppModelUtil.newCompositeInit(
						(capsule.getBase() != null && capsule.getBase().getName() != null ? framework.getAddress("RTType_" + capsule.getBase()
								.getName())
								: framework.nullPointer),
						framework.getString(capsuleName),
						CppModelUtil.newRawExpr("0 /* " + framework.RTVersionId.getName() + " */"),
						framework.getInteger(nRelays),
						nRelays > 0 ? newDescriptor(rtg_relays, framework.RTRelayDescriptorArray,
								relayDs, cppType, null)
								: framework.nullPointer,
								(!cppClassInfo.hasPredefinedConstructor() && cppClassInfo.hasUserDefinedConstructor()) || cppClassInfo.isTypeAbstract()
								? framework.nullPointer
								: creatorFunction(cppType))));

		/* Now creates the getter method and the class descriptor
		 * rtg_class = {
		 * 		&<super class>::rtg_class,
		 * 		rtg_state_names, 
		 * 		<nStates>,
		 * 		<capsule class>::rtg_parent_state,
		 * 		&RTType_<capsuleName>, 
		 * 		<nRoles>,
		 * 		nRoles > 0 ? rtg_capsule_roles : nullptr,
		 * 		<nPorts>,
		 * 		nPorts > 0 ? rtg_ports : nullptr,
		 * 		<nLocals>,
		 * 		nLocals > 0 ? rtg_local_bindings : nullptr,
		 * 		0,
		 * 		nullptr
		 *  };
		 *  
		 *  getActorData() const returns &rtg_class.
		 */
		
		CPPFunction getter = CppModelUtil.newFunction(cppType, getActorData);
		// rtg_class is a protected static member. Its fields follow the layout in the block
		// comment above, with each count paired with its array, or nullptr when the count is 0.
		CPPVariable rtgClass = CppModelUtil.newField(cppType, CPPVisibility.PROTECTED, true, rtg_class, framework.RTActor_class);
		int nRoles = partDs.getExpressions().size();
		int nPorts = portDs.getExpressions().size();
		int nLocals = localBindings.getExpressions().size();
		rtgClass.setInitialValue(CppModelUtil.newCompositeInit(
				capsule.getBase() == null ? framework.nullPointer : framework.getAddress(superActorName, rtg_class), 
				expr(rtg_state_names),
				framework.getInteger(nStates),
				framework.getName(capsuleClassName, rtg_parent_state),
				framework.getAddress("RTType_" + capsuleName),
				framework.getInteger(nRoles),
				nRoles > 0 ? newDescriptor(rtg_capsule_roles, framework.RTComponentDescriptorArray, partDs,	cppType, CPPVisibility.PRIVATE)
						: framework.nullPointer,						
				framework.getInteger(nPorts),
				nPorts > 0 ? newDescriptor(rtg_ports, framework.RTPortDescriptorArray, portDs, cppType, CPPVisibility.PRIVATE)
						: framework.nullPointer,
				framework.getInteger(nLocals),
				nLocals > 0 ? newGlobalDescriptor(rtg_local_bindings, framework.RTLocalBindingDescriptorArray, localBindings)
						: framework.nullPointer,
				framework.getInteger(0),
				framework.nullPointer));
		// getActorData is a virtual const method returning the address of this class's own
		// rtg_class. Overriding it in each capsule gives the runtime the most derived descriptor.
		getter.setBody(CppModelUtil.newSingletonBlockWithReturn(framework.getAddress(rtgClass
				.getFullyQualifiedName())));
		getter.setConst(true);
		getter.setReturnType(framework.pointerType(framework.RTActor_class));
		getter.setVisibility(CPPVisibility.PUBLIC);
		getter.setVirtual(true);
		
		if (framework.isNewCPP) {
			CppModifierExtention.setOverride(getter, true);
		}

		// _followInV is generated only when some port case exists. A case whose conditions all
		// fail breaks out of the switch and falls through to SUPER's _followInV, so inherited
		// routes are still found.
		if (!followInPortSwitch.getBody().isEmpty()) {
			followInPortSwitch.getBody().add(CppModelUtil.newDefault());
			followInPortSwitch.getBody().add(CppModelUtil.newBreak());
			CPPFunction followIn = CppModelUtil.newFunction(_followInV, framework.INT, false, 
				CppModelUtil.newBody(
					followInPortSwitch,
					CppModelUtil.newReturn(CppModelUtil.newFunctionCall(superActorName + "::" + _followInV,
					expr(framework.Follow_end.getName()), expr(framework.Follow_portId.getName()),
					expr(framework.Follow_index.getName())))),
					CPPVisibility.PUBLIC, null, cppType,
					framework.Follow_end, framework.Follow_portId, framework.Follow_index);
			followIn.setVirtual(true);

			if (framework.isNewCPP) {
				CppModifierExtention.setOverride(followIn, true);
			}
		}

		// _followOutV also delegates unmatched part or port ids to the base actor's implementation
		// after the switch.
		if (!followOutPartSwitch.getBody().isEmpty()) {
			followOutPartSwitch.getBody().add(CppModelUtil.newDefault());
			followOutPartSwitch.getBody().add(CppModelUtil.newBreak());
			CPPFunction followOut = CppModelUtil.newFunction(_followOutV, framework.INT, false,
				CppModelUtil.newBody(
					followOutPartSwitch,
					CppModelUtil.newReturn(CppModelUtil.newFunctionCall(superActorName + "::" + _followOutV,
					expr(framework.Follow_end.getName()), expr(framework.Follow_compId.getName()),
					expr(framework.Follow_portId.getName()), expr(framework.Follow_index.getName())))),
					CPPVisibility.PUBLIC, null, cppType,
					framework.Follow_end, framework.Follow_compId, framework.Follow_portId, framework.Follow_index);
			followOut.setVirtual(true);

			if (framework.isNewCPP) {
				CppModifierExtention.setOverride(followOut, true);
			}
		}
	}
		
	/**
	 * Adds each model base class and its header include (when generated), the C++ text bases,
	 * template formals and snippet code, then a passive state machine unless generate_statemachine
	 * is "false".
	 */
	public void transformClass(CPPDataType baseTypeTemp, com.hcl.rtistic.art.artlang.Class clazz) {

		if (clazz.getBase() != null) {
			EList<com.hcl.rtistic.art.artlang.Class> baseClasses = clazz.getBase();
			for (com.hcl.rtistic.art.artlang.Class baseClass : baseClasses) {
				CPPCompositeType baseType = getCPPType(baseClass);
				EList<CPPInheritance> bases = cppType.getBases();
				bases.add(createCPPInheritance(baseType));
				if (generateHeader(baseClass)) {
					sourceFile.getDeclarations().add(
							CPPIncludeOrganizer.createInclude(CPPIncludeOrganizer.getIncludePath(baseClass.getName()
									+ ".h", CPPIncludeOrganizer.considerSourceSubdirectoryProperty(baseClass)), true,
									false));
					sourceFile.getDeclarations().add(
							CPPIncludeOrganizer.createInclude(CPPIncludeOrganizer.getIncludePath(baseClass.getName()
									+ ".h", CPPIncludeOrganizer.considerSourceSubdirectoryProperty(baseClass)), true,
									false));
				}
			}
		}

		if ((null != clazz.getBaseCode()) &&
		   (!clazz.getBaseCode().isEmpty()))
		{
			for (String base : clazz.getBaseCode()) {
				CPPDataType baseType = framework.getCPPType(base);
				CPPInheritance inheritance = createCPPInheritance(baseType);
				inheritance.setVisibility(CPPVisibility.UNSPECIFIED);					
				EList<CPPInheritance> bases2 = cppType.getBases();
				bases2.add(inheritance);
			}
		}
		transformTemplateFormals(baseTypeTemp, clazz);
		transformCodeSnippets(clazz.getCodeSnippet(), cppType, null);
		// Compares against the property's raw value. A missing property keeps state machine
		// generation on.
		Property property = AllRTModelUtils._NamedElement.getProperty(clazz, "generate_statemachine");
		if (property != null && "false".equals(property.getValue())) {
			return;
		}
		PassiveStatemachineGenerator.generate(clazz, cppType, framework, this);
	}

	/**
	 * Builds the port flags expression. Example: an unwired notify port with registration
	 * "application" that is published gives "RTPortDescriptor::KindUnwired +
	 * RTPortDescriptor::NotificationEnabled + RTPortDescriptor::RegisterApplicationPublished +
	 * RTPortDescriptor::VisibilityPublic". An excluded port uses its base port.
	 */
	private String getPortDescriptor(Port port) {
		if (port instanceof ExcludedPort) {
			port = port.getBasePort();
		}
		StringBuilder portDescriptor = new StringBuilder();
		portDescriptor.append((port == null || port.isWired()) ? WIRED_PORT_DESCRIPTOR: UNWIRED_PORT_DESCRIPTOR);				
		portDescriptor.append(" + " + ((port != null) && port.isNotify() ? NOTIFICATION_ENABLED_DESCRIPTOR : NOTIFICATION_DISABLED_DESCRIPTOR));		
		portDescriptor.append(" + " + getPortRegistrationProperty(port));
		portDescriptor.append(" + " + VISIBILITY_PUBLIC_DESCRIPTOR);
		return portDescriptor.toString();
	}

	/**
	 * Wired ports, or a missing port, give RegisterNotPermitted with no suffix. For unwired ports
	 * the last "registration" property decides, unknown values keep auto-unlocked, and "Published"
	 * or "Unpublished" is appended directly to the identifier.
	 */
	private String getPortRegistrationProperty(Port port) {
		if (port == null || port.isWired()) {
			return REGISTER_NOT_PERMITTED_DESCRIPTOR;
		} else {
			String registerProperty = REGISTER_AUTO_UNLOCKED_DESCRIPTOR;
			Properties properties = port.getProperties();
			if (properties != null) {
				EList<Property> propertyList = properties.getProperty();
				if (propertyList != null && propertyList.size() > 0) {
					for (Property property : propertyList) {
						if (("registration").equals(property.getName())) {
							switch (property.getValue()) {
							case ("automatic_locked"):
								registerProperty = REGISTER_AUTO_LOCKED_DESCRIPTOR;
								break;
							case ("application"):
								registerProperty = REGISTER_APPLICATION_DESCRIPTOR;
								break;
							}									
						}
					}
				}
			}
			return registerProperty + (port.isPublish() ? PUBLISHED : UNPUBLISHED);
		}
	}

	/**
	 * Returns the factory expression stored in a part's role descriptor. Without RT_CREATE or
	 * RT_DESTROY snippets it uses the configured CapsuleFactory text, or null when that is unset.
	 * With either snippet it builds a nested Factory_<part> class and a static instance, and
	 * returns that instance's address.
	 */
	CPPExpression capsuleFactoryForPart(Part part, String partCapsuleName) {
		EList<CodeSnippet> partCodeSnippets = part.getCodeSnippet();
		CodeSnippet createFunctionBody = null, 
					destroyFunctionBody = null;
		for (CodeSnippet codeSnippet : partCodeSnippets) {
			if (AllRTCodeSnippets.RT_CREATE.equals(codeSnippet.getName())) {
				createFunctionBody = codeSnippet;
			} else if (AllRTCodeSnippets.RT_DESTROY.equals(codeSnippet.getName())) {
				destroyFunctionBody = codeSnippet;
			}
		}

		// Example: a configured "new $(CAPSULE_CLASS)::Factory" for part type Sub gives "new
		// Sub::Factory". The text is trimmed only when the placeholder was replaced.
		if (createFunctionBody == null && destroyFunctionBody == null) {
			String capsuleFactory = ArtTC.asString(tcjs.get("com.ibm.xtools.umldt.rt.transform.cpp.CapsuleFactory"));
			if (capsuleFactory != null) {
				if (partCapsuleName != null) {
					if (capsuleFactory.indexOf("$(CAPSULE_CLASS)") > -1) {
						capsuleFactory = capsuleFactory.replace("$(CAPSULE_CLASS)", partCapsuleName).trim();
					}
				}
				return expr(capsuleFactory);
			} else {
				return null;
			}
		}

		// The part's capsule header is included in the header because the nested factory class is
		// declared inside this capsule's class.
		includeOrganizer.addInclude(part.getType(), Locations.InHeader);
		CPPCompositeType factoryClass = factory.createCPPCompositeType();
		String roleName = part.getName() != null ? part.getName() : "No_Name";
		factoryClass.setName("Factory_" + roleName);
		factoryClass.setOwnerType(cppType);

		if (createFunctionBody != null) {
			CPPFunction function = factory.createCPPFunction();
			function.setInHeader(true);
			function.setName("create");
			function.getParameters().add(framework.Capsule_ctor_rts);
			function.getParameters().add(framework.Capsule_ctor_ref);
			CPPFunctionParameter indexParameter = CppModelUtil.
				newParameter(null, framework.index_parameter_name, framework.INT);
			framework.setMaybeUnused(indexParameter);
			function.getParameters().add(indexParameter);
			function.setVisibility(CPPVisibility.PUBLIC);
			function.setReturnType(framework.RTActorPtr);		
			CppModifierExtention.setOverride(function, true);			
			function.setOwnerType(factoryClass);
			CPPCompositeStatement block= factory.createCPPCompositeStatement();
			block.getBody().add(getUserCode(createFunctionBody));
			function.setBody(block);
		}

		if (destroyFunctionBody != null) {
			CPPFunction function = factory.createCPPFunction();
			function.setInHeader(true);
			function.setName("destroy");
			function.getParameters().add(CppModelUtil.newParameter(null, "actor", framework.RTActorPtr));
			function.setVisibility(CPPVisibility.PUBLIC);
			function.setReturnType(framework.VOID);		
			CppModifierExtention.setOverride(function, true);			
			function.setOwnerType(factoryClass);
			CPPCompositeStatement block= factory.createCPPCompositeStatement();
			block.getBody().add(getUserCode(destroyFunctionBody));
			function.setBody(block);
		}
		CPPInheritance inheritance = CPPFactory.eINSTANCE.createCPPInheritance();
		CPPTemplateInstantiation instantiation;
		CPPTemplateParameterBinding binding = factory.createCPPTemplateParameterBinding();
		String partCapsuleClassName = part.getType() != null ? part.getType().getName() : "No_Type_Actor";
		binding.setValueLiteral(partCapsuleClassName);
		CppClassInfo cppClassInfo = new CppClassInfo();
		if(part.getType() instanceof Capsule) {
			StringBuilder sb = new StringBuilder();
			getRtdeclInfo(part.getType().getCodeSnippet(), sb);
			if(sb != null && sb.length() > 0) {
				cppClassInfo = getCapsuleParseInfo(sb, partCapsuleClassName, framework);		
			}
		}
		if (!cppClassInfo.hasUserDefinedConstructor()) {
			cppClassInfo.setHasPredefinedConstructor(true);
		}
		
		// The factory derives from RTDefaultActorFactory<PartCapsule> only when the part capsule
		// can be built through the predefined (rtg_rts, rtg_ref) constructor and is not abstract.
		// Otherwise it uses the no-create variant, and the user create code must supply instances.
		if(cppClassInfo.hasPredefinedConstructor() && !cppClassInfo.isTypeAbstract()) {
			instantiation = factory.createCPPTemplateInstantiation();
			instantiation.setBasicType(framework.RTDefaultActorFactory);
			instantiation.getTemplateActuals().add(binding);		
			inheritance.setBase(instantiation);
		}else {
			// User code does not have the predefined ctor of the form rtg_ctor_rts and rtg_rts
			// Or, because the capsule is abstract, a factory creating instances of that capsule cannot be defined.
			inheritance.setBase(framework.RTDefaultActorFactory_NoCreate);
		}
		inheritance.setVisibility(CPPVisibility.PUBLIC);
		factoryClass.getBases().add(inheritance);
		CPPCompositeType actor =  cppType; 

		// One static factory instance per part is stored in this capsule class, named
		// rtg_factory_<part>.
		CPPVariable rtgFactory = CppModelUtil.newField(actor, "rtg_factory_" + part.getName());
		rtgFactory.setType(factoryClass);
		rtgFactory.setStatic(true);
		return framework.getAddress(rtgFactory.getFullyQualifiedName());
	}
	
	/**
	 * Adds a static body-only function new_<Capsule>(rtg_rts, rtg_ref) to the postamble that
	 * returns a capsule constructed from the two arguments, and returns the function's name as an
	 * expression for RTType_.
	 */
	CPPExpression creatorFunction(CPPCompositeType cppCapsule) {
		CPPFunctionParameter rts = framework.Capsule_ctor_rts;
		CPPFunctionParameter ref = framework.Capsule_ctor_ref;
		CPPReturn body = factory.createCPPReturn();
		body.setValue(CppModelUtil.newConstruction(cppCapsule.getName(), expr(rts.getName()), expr(ref.getName())));
		CPPFunction function = factory.createCPPFunction();
		postamble.add(function);
		function.setBody(CppModelUtil.newSingletonBlock(body));
		function.setInHeader(false);
		function.setName("new_" + cppCapsule.getName());
		function.getParameters().add(rts);
		function.getParameters().add(ref);
		function.setReturnType(framework.RTActorPtr);
		function.setStatic(true);
		return expr(function.getName());
	}

	/**
	 * With no visibility the array becomes a file-level static in the body, appended to the
	 * postamble. Otherwise it becomes a static member of parent with that visibility. Either way
	 * the fully qualified name is returned for use in an initializer.
	 */
	CPPExpression newDescriptor(String name, CPPDataType type,
			CPPCompositeExpression init, CPPCompositeType parent, CPPVisibility visibility) {
		CPPVariable array = newDescriptor(name, type, init);
		if (visibility == null) {
			array.setInHeader(false);
			postamble.add(array);
		}
		else {
			array.setVisibility(visibility);
			array.setOwnerType(parent);
		}
		return expr(array.getFullyQualifiedName());
	}

	/**
	 * Global descriptors go in the preamble, so they are defined ahead of the class and of
	 * postamble descriptors that refer to them, such as role interface and binding arrays.
	 */
	CPPExpression newGlobalDescriptor(String name, CPPDataType type, CPPCompositeExpression init) {
		CPPVariable array = newDescriptor(name, type, init);
		array.setInHeader(false);
		preamble.add(array);
		return expr(array.getFullyQualifiedName());
	}

	/**
	 * Creates a static variable with the given initializer but does not attach it to any owner or
	 * list. Callers must place it themselves.
	 */
	static CPPVariable newDescriptor(String name, CPPDataType type, CPPCompositeExpression init) {
		CPPVariable array = factory.createCPPVariable();
		array.setName(name);
		array.setType(type);
		array.setInitialValue(init);
		array.setStatic(true);
		return array;
	}

	/**
	 * Routes code snippets by name. Preface and ending snippets go to the file-level buffers in
	 * the header or body. RT_DECL becomes a class member in the header, public for structs.
	 * RT_IMPL becomes a body member. Snippets with other names are ignored.
	 */
	protected void transformCodeSnippets(EList<CodeSnippet> codeSnippets, CPPCompositeType compositeType,
			StringBuilder sb) {
		for (CodeSnippet codeSnippet : codeSnippets) {
			String csName = codeSnippet.getName();
			if (AllRTCodeSnippets.RT_HEADER_PREFACE.equals(csName)) {
				preface.add(getUserDeclaration(codeSnippet, Locations.InHeader));
			}
			else if (AllRTCodeSnippets.RT_IMPL_PREFACE.equals(csName)) {
				preface.add(getUserDeclaration(codeSnippet, Locations.InBody));
			}
			else if (AllRTCodeSnippets.RT_HEADER_ENDING.equals(csName)) {
				ending.add(getUserDeclaration(codeSnippet, Locations.InHeader));
			}
			else if (AllRTCodeSnippets.RT_IMPL_ENDING.equals(csName)) {
				ending.add(getUserDeclaration(codeSnippet, Locations.InBody));
			}
			else if (AllRTCodeSnippets.RT_DECL.equals(csName)) {
				if (compositeType != null) {
					CPPUserDeclaration userDecl = getUserDeclaration(codeSnippet, null, Locations.InHeader);
					if (compositeType.getKind() == CPPCompositeTypeKind.STRUCT) {
						userDecl.setVisibility(CPPVisibility.PUBLIC);
					}
					compositeType.getTypeMembers().add(userDecl);
				}
				// RT_DECL text is collected even when no composite type is given, so the caller
				// can parse the declarations.
				if (sb != null) sb.append(codeSnippet.getCode());					
			}
			else if (AllRTCodeSnippets.RT_IMPL.equals(csName)) {
				if (compositeType != null) {
					compositeType.getTypeMembers().add(getUserDeclaration(codeSnippet, null, Locations.InBody));
				}
			}
		}
	}

	/**
	 * Collects only RT_DECL code, without generating anything. It is used to parse a part
	 * capsule's declarations when choosing its factory base.
	 */
	private void getRtdeclInfo(EList<CodeSnippet> codeSnippets, StringBuilder sb) {
		for (CodeSnippet codeSnippet : codeSnippets) {
			String csName = codeSnippet.getName();
			if (AllRTCodeSnippets.RT_DECL.equals(csName)) {
				if (sb != null) sb.append(codeSnippet.getCode());
			}
		}
	}
	
	/**
	 * Wraps the collected declarations as "class Name { ... };", so the parser sees them as
	 * members of the named class, and parses them under the configured preprocessor symbols.
	 */
	private CppClassInfo getCapsuleParseInfo(StringBuilder sb, String capsuleClassName, CPPFramework framework) {
		StringBuilder codeSB = new StringBuilder("class "+capsuleClassName + " { ");
		codeSB.append(sb).append("};");
		return ParserUtils.updateCppClassInfo(codeSB.toString(), capsuleClassName, definedSymbols);
	}

	static CPPUserCode getUserCode(EObject source) {
		CPPUserCode userCode = CppModelUtil.newUserCode(CodeSnippets.formatUserCode(source));
		setSourceReference(userCode, source);
		return userCode;
	}

	static CPPUserExpression getUserExpression(EObject source) {
		CPPUserExpression userExpr = CPPFactory.eINSTANCE.createCPPUserExpression();
		userExpr.setText(CodeSnippets.formatUserCode(source));
		setSourceReference(userExpr, source);
		return userExpr;
	}

	/**
	 * Reads the effect of initial, triggered or non-triggered transitions. Returns null for other
	 * kinds, or when there is no effect code.
	 */
	static CPPUserCode getTransitionCode(Transition transition) {
		Effect effect = null;
		if (transition instanceof InitialTransition) {
			effect = ((InitialTransition)transition).getEffect();
		}
		else if (transition instanceof TriggeredTransition) {
			effect = ((TriggeredTransition)transition).getEffect();
		}
		else if (transition instanceof NonTriggeredTransition) {
			effect = ((NonTriggeredTransition)transition).getEffect();
		}
		if (effect != null && effect.getCode() != null) {
			return getUserCode(effect);
		}
		return null;
	}

	/**
	 * A guard whose trimmed code is exactly "else" is reported as no guard, as are guards without
	 * code and initial transitions.
	 */
	public static Guard getGuard(Transition transition) {
		Guard guard = null;
		if (transition instanceof TriggeredTransition) {
			guard = ((TriggeredTransition)transition).getGuard();
		}
		else if (transition instanceof NonTriggeredTransition) {
			guard = ((NonTriggeredTransition)transition).getGuard();
		}
		return (guard != null && guard.getCode() != null 
				&&  (!guard.getCode().trim().equals("else"))) ? guard : null;
	}

	static boolean hasTriggerGuard(Trigger trigger) {
		Guard guard = trigger.getGuard();
		if (guard != null && guard.getCode() != null) {
			return true;
		}
		return false;
	}

	/**
	 * With guardExpressions set, code without a semicolon is treated as an expression and
	 * returned, so "x > 0" becomes "return x > 0". Code containing ';' is inserted unchanged as
	 * statements.
	 */
	static CPPStatement getTriggerGuardCode(Trigger trigger, boolean guardExpressions) {
		Guard guard = trigger.getGuard();
		if (guard != null && guard.getCode() != null) {
			CPPStatement cppStmt = null;
			if (guardExpressions && !guard.getCode().contains(";")) {
				cppStmt = CppModelUtil.newReturn(getUserExpression(guard));
			}
			else {
				cppStmt = getUserCode(guard);
			}
			return cppStmt;
		}
		return null;
	}

	/**
	 * Applies the same expression-or-statements rule to a transition guard. "else" guards and
	 * missing guards give null.
	 */
	static CPPStatement getGuardCode(Transition transition, boolean guardExpressions) {
		Guard guard = getGuard(transition);
		if (guard == null) {
			return null;
		}
		if (guardExpressions && !guard.getCode().contains(";")) {
			return CppModelUtil.newReturn(getUserExpression(guard));
		}
		return getUserCode(guard);
	}

	/**
	 * Entry or exit code comes from the state's nested state machine. Only the first entry or exit
	 * element is turned into user code, and null is returned when the code text is missing.
	 */
	static CPPUserCode getStateCode(State state, boolean entry) {
		if (state == null) {
			return null;
		}
		NestedStateMachine sm = state.getStateMachine();
		if (sm == null) {
			return null;
		}
		String code = entry ? sm.getEntryCode() : sm.getExitCode();
		if (code == null) {
			return null;
		}
		return getUserCode((entry ? sm.getEntry() : sm.getExit()).get(0));
	}

	public static boolean isGlobalDeclaration(NamedElement namedElement) {
		return AllRTCodeSnippets.RT_DECL.equals(namedElement.getName());
	}
	
	public static CPPUserDeclaration getUserDeclaration(CodeSnippet codeSnippet, Locations locations) {
		return getUserDeclaration(codeSnippet, CPPVisibility.PUBLIC, locations);
	}

	public static CPPUserDeclaration getUserDeclaration(CodeSnippet codeSnippet, CPPVisibility visibility,Locations locations) {
		CPPUserDeclaration decl = CppModelUtil.newUserDecl(CodeSnippets.formatUserCode(codeSnippet), visibility, locations);
		setSourceReference(decl, codeSnippet);
		return decl;
	}

	
	/**
	 * An excluded port answers for its base port. It is false when there is none.
	 */
	public static boolean isBehavior(Port port) {
		if (port instanceof ExcludedPort) {
			port = port.getBasePort();
		} 
		if (port == null) {
			return false;
		}
		return port.isBehavior();
	}
	
	/**
	 * A relay is a service port that is wired. Excluded ports are judged by their base port.
	 */
	public static boolean isRelay(Port port) {
		if (port instanceof ExcludedPort) {
			port = port.getBasePort();
		}
		if (port == null) {
			return false;
		}
		if (port.isService() && AllRTModelUtils._Port.isWired(port)) {
			return true;
		}
		return false;
	}

	/**
	 * Excluded ports and parts report multiplicity "0", so their descriptors reserve no instances.
	 * Otherwise the model's multiplicity text is returned as is.
	 */
	public static String getPortMultiplicity(Port port) {
		if (port instanceof ExcludedPort) return "0";
		return port.getMultiplicityString();
	}
	
	public static String getPartMultiplicity(Part part) {
		if (part instanceof ExcludedPart) return "0";
		return part.getMultiplicityString();
	}

	/**
	 * Optional and plugin parts map to their descriptor kinds. Every other part, including an
	 * excluded part without a base, is Fixed.
	 */
	public static String getPartKind(Part part) {
		if (part instanceof ExcludedPart) {
			part = part.getBasePart();
		}
		if (part != null) {
			if (part.getKind() == PartKind.OPTIONAL) {
				return partOptional;
			}
			else if (part.getKind() == PartKind.PLUGIN) {
				return partPlugin;
			}
		}
		return partFixed;
	}
	
	public IJSTransformConfiguration getTcjs() {
		return tcjs;
	}

}
