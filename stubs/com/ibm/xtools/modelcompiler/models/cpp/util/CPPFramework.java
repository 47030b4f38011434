/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.util (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.util;

import com.ibm.xtools.cpp2.model.CPPCaseLabel;
import com.ibm.xtools.cpp2.model.CPPCastStyle;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPFunctionParameter;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.impl.CPPModelImpl;
import com.ibm.xtools.cpp2.model.impl.CPPModelImpl.DerivedKind;
import com.ibm.xtools.cpp2.model.impl.CPPStringLiteralImpl;
import com.ibm.xtools.modelcompiler.models.cpp.types.CPPTypeMaps;

/**
 * The TargetRTS types, parameters and expressions used by the generated code, and helpers
 * for building types and expressions, adapted to the C++ code standard.
 */
public class CPPFramework {

	/** The code standard allows C++ 11 constructs (nullptr, override, = delete, move). */
	public final boolean isNewCPP;

	private final int cppStandard;
	private final boolean clangTidy;

	public final CPPDataType VOID = type("void");
	public final CPPDataType INT = type("int");
	public final CPPDataType BOOL = type("bool");
	public final CPPDataType PVOID = ptr(VOID);
	public final CPPDataType PCVOID = ptr(cnst(VOID));
	public final CPPDataType StringConst = type("const char * const");
	public final CPPDataType StringArray = arrayType(StringConst);

	public final CPPDataType RTActor = type("RTActor");
	public final CPPDataType RTActor_class = cnst("RTActor_class");
	public final CPPDataType RTActorClass = cnst("RTActorClass");
	public final CPPDataType RTActorPtr = ptr(RTActor);
	public final CPPDataType RTActorRef = type("RTActorRef");
	public final CPPDataType RTControllerPtr = ptr(type("RTController"));
	public final CPPDataType RTThreadPtr = ptr(type("RTThread"));
	public final CPPDataType RTDebuggerPtr = ptr(type("RTDebugger"));
	public final CPPDataType RTProtocolPtr = ptr(type("RTProtocol"));
	public final CPPDataType RTRootProtocol = type("RTRootProtocol");
	public final CPPDataType RTInSignal = type("RTInSignal");
	public final CPPDataType RTOutSignal = type("RTOutSignal");
	public final CPPDataType RTSymmetricSignal = type("RTSymmetricSignal");
	public final CPPDataType RTProtocolDescriptor = cnst("RTProtocolDescriptor");
	public final CPPDataType RTSignalDescriptorArray = constArray("RTSignalDescriptor");
	public final CPPDataType RTSystemDescriptor = cnst("RTSystemDescriptor");
	public final CPPDataType RTComponentDescriptorArray = constArray("RTComponentDescriptor");
	public final CPPDataType RTPortDescriptorArray = constArray("RTPortDescriptor");
	public final CPPDataType RTBindingDescriptorArray = constArray("RTBindingDescriptor");
	public final CPPDataType RTRelayDescriptorArray = constArray("RTRelayDescriptor");
	public final CPPDataType RTInterfaceDescriptorArray = constArray("RTInterfaceDescriptor");
	public final CPPDataType RTLocalBindingDescriptorArray = constArray("RTLocalBindingDescriptor");
	public final CPPDataType RTFieldDescriptorArray = constArray("RTFieldDescriptor");
	public final CPPDataType RTStateIdArray = constArray("RTStateId");
	public final CPPDataType RTObject_class = cnst("RTObject_class");
	public final CPPDataType RTObject_classPtr = ptr(RTObject_class);
	public final CPPDataType RTTypeInstaller = type("RTTypeInstaller");
	public final CPPDataType RTTypeModifier = cnst("RTTypeModifier");
	public final CPPDataType RTDefaultActorFactory = type("RTDefaultActorFactory");
	public final CPPDataType RTDefaultActorFactory_NoCreate = type("RTDefaultActorFactory_NoCreate");
	public final CPPDataType RTNumberFunction = type("RTNumberFunction");
	public final CPPDataType RTInitFunction = type("RTInitFunction");
	public final CPPDataType RTCopyFunction = type("RTCopyFunction");
	public final CPPDataType RTMoveFunction = type("RTMoveFunction");
	public final CPPDataType RTDestroyFunction = type("RTDestroyFunction");
	public final CPPDataType RTEncodeFunction = type("RTEncodeFunction");
	public final CPPDataType RTDecodeFunction = type("RTDecodeFunction");
	public final CPPDataType RTSuperAccessFunction = type("RTSuperAccessFunction");
	/** named in comments of version fields */
	public final CPPDataType RTVersionId = type("RTVersionId");

	public final String index_parameter_name = "index";
	public final String rtport_parameter_name = "rtport";
	public final String type_parameter_name = "type";
	public final String NOLINT_bugprone_sizeof_expression;
	public final String NOLINT_google_explicit_constructor;

	// capsule constructor: Capsule( RTController * rtg_rts, RTActorRef * rtg_ref )
	public final CPPFunctionParameter Capsule_ctor_rts = parameter("rtg_rts", RTControllerPtr);
	public final CPPFunctionParameter Capsule_ctor_ref = parameter("rtg_ref", ptr(type("RTActorRef")));
	// int _followInV( RTBindingEnd & rtg_end, int rtg_portId, int rtg_index ) and _followOutV
	public final CPPFunctionParameter Follow_end = parameter("rtg_end", ref(type("RTBindingEnd")));
	public final CPPFunctionParameter Follow_compId = parameter("rtg_compId", INT);
	public final CPPFunctionParameter Follow_portId = parameter("rtg_portId", INT);
	public final CPPFunctionParameter Follow_index = parameter("rtg_index", INT);
	// void rtsBehavior( int signalIndex, int portIndex )
	public final CPPFunctionParameter Behavior_signalIndexParm = parameter("signalIndex", INT);
	public final CPPFunctionParameter Behavior_portIndexParm = parameter("portIndex", INT);

	public final CPPExpression nullPointer;
	public final CPPExpression signalIndex = expr("signalIndex");
	public final CPPExpression stateIndex = expr("stateIndex");
	public final CPPExpression Behavior_portIndex = expr("portIndex");
	public final CPPExpression Behavior_msg_data = expr("msg->data");
	public final CPPExpression Behavior_msg_sap = expr("msg->sap()");
	public final CPPExpression Behavior_msg_sap__NOLINT;
	public final CPPExpression Behavior_getCurrentState = expr("getCurrentState()");
	// for( int stateIndex = getCurrentState(); ; stateIndex = rtg_parent_state[ stateIndex - 1 ] )
	public final CPPExpression Behavior_forInit = expr("int stateIndex = getCurrentState()");
	public final CPPExpression Behavior_forIncr = expr("stateIndex = rtg_parent_state[ stateIndex - 1 ]");
	public final CPPExpression RTenum_encode = expr("RTenum_encode");
	public final CPPExpression RTenum_decode = expr("RTenum_decode");
	public final CPPExpression RTstruct_encode = expr("RTstruct_encode");
	public final CPPExpression RTstruct_decode = expr("RTstruct_decode");
	public final CPPExpression RTnop_destroy = expr("RTnop_destroy");
	public final CPPExpression RTNumberConstant = expr("RTNumberConstant");

	/**
	 * @param typeMaps not needed: types are given by their C++ text
	 * @param cppStandard 98, 11, 14, 17, 20 or 23; 9 for older than C++ 98; 0 when not set (C++ 17)
	 * @param clangTidy add NOLINT comments for clang-tidy
	 */
	public CPPFramework(CPPTypeMaps typeMaps, int cppStandard, boolean clangTidy) {
		this.cppStandard = cppStandard;
		this.clangTidy = clangTidy;
		isNewCPP = cppStandard != 98 && cppStandard != 9;
		nullPointer = expr(isNewCPP ? "nullptr" : "0");
		NOLINT_bugprone_sizeof_expression = nolint("bugprone-sizeof-expression");
		NOLINT_google_explicit_constructor = nolint("google-explicit-constructor");
		Behavior_msg_sap__NOLINT = expr("msg->sap()" + nolint("cppcoreguidelines-pro-type-static-cast-downcast"));
	}

	private String nolint(String check) {
		return clangTidy ? " /* NOLINT(" + check + ") */" : "";
	}

	private static CPPDataType type(String name) {
		return new CPPModelImpl.PrimitiveTypeImpl(name);
	}

	private static CPPDataType arrayType(CPPDataType element) {
		return new CPPModelImpl.DerivedTypeImpl(element, DerivedKind.ARRAY);
	}

	private static CPPDataType constArray(String element) {
		return arrayType(cnst(type(element)));
	}

	private static CPPDataType cnst(String name) {
		return cnst(type(name));
	}

	private static CPPDataType cnst(CPPDataType type) {
		return new CPPModelImpl.DerivedTypeImpl(type, DerivedKind.CONST);
	}

	private static CPPDataType ptr(CPPDataType type) {
		return new CPPModelImpl.DerivedTypeImpl(type, DerivedKind.POINTER);
	}

	private static CPPDataType ref(CPPDataType type) {
		return new CPPModelImpl.DerivedTypeImpl(type, DerivedKind.REFERENCE);
	}

	private static CPPExpression expr(String text) {
		return CppModelUtil.newRawExpr(text);
	}

	private static CPPFunctionParameter parameter(String name, CPPDataType type) {
		return CppModelUtil.newParameter(name, type);
	}

	// ----- types

	/** The type written as the given C++ text; null for null. */
	public CPPDataType getCPPType(String name) {
		return name == null ? null : type(name);
	}

	public CPPDataType pointerType(CPPDataType type) {
		return ptr(type);
	}

	/** T &amp;; applied to a reference type it gives T &amp;&amp;. */
	public CPPDataType refType(CPPDataType type) {
		return ref(type);
	}

	public CPPDataType constType(CPPDataType type) {
		return cnst(type);
	}

	public CPPDataType constType(String name) {
		return cnst(name);
	}

	public CPPDataType constRefType(CPPDataType type) {
		return cnst(ref(type));
	}

	// ----- expressions

	/** C++ text used as an expression. */
	public CPPExpression getExpression(String text) {
		return expr(text);
	}

	/** A string literal; its quotes and escapes are added when written. */
	public CPPExpression getString(String string) {
		return new CPPStringLiteralImpl(string);
	}

	public CPPExpression getInteger(int value) {
		return expr(Integer.toString(value));
	}

	/** &amp;a::b::c */
	public CPPExpression getAddress(String... names) {
		return expr("&" + String.join("::", names));
	}

	/** a::b::c */
	public CPPExpression getName(String... names) {
		return expr(String.join("::", names));
	}

	/** The cast style supported by the code standard. */
	public CPPCastStyle castStyle(CPPCastStyle style) {
		return cppStandard == 9 ? CPPCastStyle.C_STYLE : style;
	}

	/** Marks the parameter as possibly unused ([[maybe_unused]] from C++ 17). */
	public void setMaybeUnused(CPPFunctionParameter parameter) {
		if (cppStandard == 0 || cppStandard >= 17 && cppStandard < 98) {
			((CPPModelImpl.FunctionParameterImpl)parameter).setAttribute("[[maybe_unused]]");
		}
	}

	// ----- statements

	/** case label: */
	public CPPCaseLabel newCase(String label) {
		return new CPPModelImpl.CaseLabelImpl(label);
	}

	public CPPStatement processHistory() {
		return CppModelUtil.newCallStatement("processHistory");
	}

	public CPPStatement rtgTransitionBegin() {
		return CppModelUtil.newCallStatement("rtgTransitionBegin");
	}

	public CPPStatement rtgTransitionEnd() {
		return CppModelUtil.newCallStatement("rtgTransitionEnd");
	}

	public CPPStatement unexpectedMessage() {
		return CppModelUtil.newCallStatement("unexpectedMessage");
	}

	public CPPStatement unexpectedState() {
		return CppModelUtil.newCallStatement("unexpectedState");
	}
}
