/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.util (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.util;

import com.ibm.xtools.cpp2.model.CPPBinary;
import com.ibm.xtools.cpp2.model.CPPCastStyle;
import com.ibm.xtools.cpp2.model.CPPCompositeExpression;
import com.ibm.xtools.cpp2.model.CPPCompositeStatement;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPConditional;
import com.ibm.xtools.cpp2.model.CPPConditionalDeclaration;
import com.ibm.xtools.cpp2.model.CPPConstructor;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPDeclaration;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPExpressionStatement;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPForLoop;
import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.CPPFunctionCall;
import com.ibm.xtools.cpp2.model.CPPFunctionParameter;
import com.ibm.xtools.cpp2.model.CPPIfStatement;
import com.ibm.xtools.cpp2.model.CPPMacro;
import com.ibm.xtools.cpp2.model.CPPPartInitializer;
import com.ibm.xtools.cpp2.model.CPPProject;
import com.ibm.xtools.cpp2.model.CPPReturn;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPSwitchStatement;
import com.ibm.xtools.cpp2.model.CPPUserCode;
import com.ibm.xtools.cpp2.model.CPPUserDeclaration;
import com.ibm.xtools.cpp2.model.CPPVariable;
import com.ibm.xtools.cpp2.model.CPPVisibility;
import com.ibm.xtools.cpp2.model.impl.CPPModelImpl;
import com.ibm.xtools.cpp2.model.impl.CPPStringLiteralImpl;

import java.util.Arrays;

/** Shortcuts that build parts of the C++ model. */
public class CppModelUtil {

	private static final CPPFactory factory = CPPFactory.eINSTANCE;

	public static final CPPExpression thisExpr = newRawExpr("this");
	public static final CPPExpression data_data = newRawExpr("data.data");
	public static final CPPExpression data_type = newRawExpr("data.type");
	public static final CPPExpression data_rValueRef = newRawExpr("data.rValueRef");
	public static final CPPExpression amp_data = newRawExpr("&data");
	/** the type descriptor of signals without data */
	public static final CPPExpression voidRTType = newRawExpr("&RTType_void");

	// ----- files

	public static CPPProject newProject(String name) {
		return new CPPModelImpl.ProjectImpl(name);
	}

	/** The include guard macro of the header of the source file, derived from the file name. */
	public static String getHeaderProtectionMacro(Object unused, CPPSourceFile sourceFile) {
		return getCPPName(sourceFile.getName()) + "_h";
	}

	/** Adds the macros the generated code uses to control GCC warnings (ATTR_UNUSED). */
	public static void addGCCSpecificMacros(CPPSourceFile sourceFile) {
		String nl = System.lineSeparator();
		sourceFile.getDeclarations().add(newUserDecl("#ifndef ATTR_UNUSED" + nl
				+ "#if defined( __GNUC__ )" + nl
				+ "#define ATTR_UNUSED __attribute__(( unused ))" + nl
				+ "#else" + nl
				+ "#define ATTR_UNUSED" + nl
				+ "#endif" + nl
				+ "#endif", null, Locations.InHeader));
	}

	/** A valid C++ identifier made from the name: other characters become '_'. */
	public static String getCPPName(String name) {
		if (name == null || name.isEmpty()) {
			return "_";
		}
		String cppName = name.replaceAll("[^A-Za-z0-9_]", "_");
		if (Character.isDigit(cppName.charAt(0)) || CppNames.KEYWORDS.contains(cppName)) {
			cppName = "_" + cppName;
		}
		return cppName;
	}

	// ----- types and members

	/** Adds a public nested class for a protocol role ("Base" or "Conjugate"). */
	public static CPPCompositeType createRole(CPPCompositeType protocol, String roleName) {
		CPPCompositeType role = factory.createCPPCompositeType();
		role.setName(roleName);
		role.setVisibility(CPPVisibility.PUBLIC);
		role.setOwnerType(protocol);
		return role;
	}

	public static CPPCompositeType findRole(CPPCompositeType protocol, boolean isBase) {
		if (protocol == null) {
			return null;
		}
		String roleName = isBase ? "Base" : "Conjugate";
		for (CPPDeclaration member : protocol.getTypeMembers()) {
			if (member instanceof CPPCompositeType && roleName.equals(member.getName())) {
				return (CPPCompositeType)member;
			}
		}
		return null;
	}

	public static CPPConstructor newConstructor(CPPCompositeType owner) {
		CPPConstructor constructor = factory.createCPPConstructor();
		constructor.setName(owner.getName());
		constructor.setVisibility(CPPVisibility.PUBLIC);
		constructor.setOwnerType(owner);
		return constructor;
	}

	public static CPPFunction newDestructor(CPPCompositeType owner) {
		CPPFunction destructor = factory.createCPPFunction();
		destructor.setName("~" + owner.getName());
		destructor.setVisibility(CPPVisibility.PUBLIC);
		destructor.setOwnerType(owner);
		return destructor;
	}

	/** A member function with the default access of the owner and no return value. */
	public static CPPFunction newFunction(CPPCompositeType owner, String name) {
		CPPFunction function = factory.createCPPFunction();
		function.setName(name);
		function.setOwnerType(owner);
		return function;
	}

	/**
	 * A function; a member of the owner, or a free function when the owner is null
	 * (static free functions are local to the body file). Null parameters are skipped.
	 * @param unused always null at the call sites
	 */
	public static CPPFunction newFunction(String name, CPPDataType returnType, boolean isStatic,
			CPPCompositeStatement body, CPPVisibility visibility, Object unused, CPPCompositeType owner,
			CPPFunctionParameter... parameters) {
		CPPFunction function = factory.createCPPFunction();
		function.setName(name);
		function.setReturnType(returnType);
		function.setStatic(isStatic);
		function.setBody(body);
		if (visibility != null) {
			function.setVisibility(visibility);
		}
		for (CPPFunctionParameter parameter : parameters) {
			if (parameter != null) {
				function.getParameters().add(parameter);
			}
		}
		function.setOwnerType(owner);
		return function;
	}

	public static CPPVariable newField(CPPCompositeType owner, String name) {
		CPPVariable field = factory.createCPPVariable();
		field.setName(name);
		field.setOwnerType(owner);
		return field;
	}

	public static CPPVariable newField(CPPCompositeType owner, CPPVisibility visibility, boolean isStatic, String name,
			CPPDataType type) {
		return newField(owner, visibility, isStatic, name, type, null);
	}

	public static CPPVariable newField(CPPCompositeType owner, CPPVisibility visibility, boolean isStatic, String name,
			CPPDataType type, CPPExpression initialValue) {
		CPPVariable field = newField(owner, name);
		field.setVisibility(visibility);
		field.setStatic(isStatic);
		field.setType(type);
		field.setInitialValue(initialValue);
		return field;
	}

	/** A global variable: declared extern in the header, defined in the body. */
	public static CPPVariable newVariable(String name, CPPDataType type, CPPExpression initialValue) {
		CPPVariable variable = factory.createCPPVariable();
		variable.setName(name);
		variable.setType(type);
		variable.setInitialValue(initialValue);
		return variable;
	}

	public static CPPVariable newVariable(String name, CPPDataType type, CPPExpression initialValue, boolean isStatic,
			boolean isExtern) {
		CPPVariable variable = newVariable(name, type, initialValue);
		variable.setStatic(isStatic);
		variable.setExtern(isExtern);
		return variable;
	}

	/** @param name null for an unnamed parameter */
	public static CPPFunctionParameter newParameter(String name, CPPDataType type) {
		return new CPPModelImpl.FunctionParameterImpl(name, type);
	}

	/** A parameter, appended to the parameters of the function when it is not null. */
	public static CPPFunctionParameter newParameter(CPPFunction function, String name, CPPDataType type) {
		CPPFunctionParameter parameter = newParameter(name, type);
		if (function != null) {
			function.getParameters().add(parameter);
		}
		return parameter;
	}

	public static CPPPartInitializer newPartInitializer(String name, CPPExpression... arguments) {
		CPPPartInitializer initializer = new CPPModelImpl.PartInitializerImpl(name);
		initializer.getArguments().addAll(Arrays.asList(arguments));
		return initializer;
	}

	/** A macro of the type, defined in the body file around the definitions of its members. */
	public static CPPMacro newMacro(CPPCompositeType owner, String name, String replacement) {
		CPPMacro macro = factory.createCPPMacro();
		macro.setName(name);
		macro.setReplacement(replacement);
		macro.setOwnerType(owner);
		return macro;
	}

	public static CPPUserDeclaration newUserDecl(String text, CPPVisibility visibility, Locations locations) {
		CPPUserDeclaration declaration = new CPPModelImpl.UserDeclarationImpl(text);
		declaration.setVisibility(visibility);
		declaration.setInHeader(locations != Locations.InBody);
		declaration.setInBody(locations != Locations.InHeader);
		return declaration;
	}

	public static CPPUserCode newUserCode(String text) {
		return new CPPModelImpl.UserCodeImpl(text);
	}

	/** #if condition, the declarations, with the last elseCount of them after #else, #endif. */
	public static CPPConditionalDeclaration newConditionalDeclaration(String condition, int elseCount,
			CPPDeclaration... declarations) {
		CPPConditionalDeclaration conditional = new CPPModelImpl.ConditionalDeclarationImpl();
		conditional.setCondition(condition);
		conditional.setElseCount(elseCount);
		conditional.getDeclarations().addAll(Arrays.asList(declarations));
		return conditional;
	}

	/** Items of an initializer list under #if condition, with the last elseCount of them after #else. */
	public static CPPExpression newConditionalExpression(String condition, int elseCount,
			CPPExpression... expressions) {
		CPPModelImpl.ConditionalExpressionImpl conditional = new CPPModelImpl.ConditionalExpressionImpl(condition,
				elseCount);
		conditional.expressions.addAll(Arrays.asList(expressions));
		return conditional;
	}

	// ----- expressions

	public static CPPCompositeExpression newCompositeInit(CPPExpression... expressions) {
		CPPCompositeExpression composite = factory.createCPPCompositeExpression();
		composite.getExpressions().addAll(Arrays.asList(expressions));
		return composite;
	}

	public static CPPFunctionCall newFunctionCall(String name, CPPExpression... actuals) {
		CPPFunctionCall call = factory.createCPPFunctionCall();
		call.setName(name);
		call.getActuals().addAll(Arrays.asList(actuals));
		return call;
	}

	/** new type( arguments ) */
	public static CPPExpression newConstruction(String type, CPPExpression... arguments) {
		return newFunctionCall("new " + type, arguments);
	}

	public static CPPExpression newCast(CPPExpression expression, CPPDataType type, CPPCastStyle style) {
		return new CPPModelImpl.CastImpl(expression, type, style);
	}

	public static CPPExpression newBinary(CPPExpression left, String operator, CPPExpression right) {
		CPPBinary binary = factory.createCPPBinary();
		binary.setLeft(left);
		binary.setOperator(operator);
		binary.setRight(right);
		return binary;
	}

	/** C++ text used as an expression. */
	public static CPPExpression newRawExpr(String text) {
		return new CPPModelImpl.UserExpressionImpl(text);
	}

	public static CPPExpression newStringLiteral(String string) {
		return new CPPStringLiteralImpl(string);
	}

	// ----- statements

	public static CPPExpressionStatement newExpressionStatement(CPPExpression expression) {
		CPPExpressionStatement statement = factory.createCPPExpressionStatement();
		statement.setExpression(expression);
		return statement;
	}

	/** left = right; */
	public static CPPStatement newAssign(CPPExpression left, CPPExpression right) {
		return newExpressionStatement(newBinary(left, "=", right));
	}

	public static CPPStatement newCallStatement(String name, CPPExpression... actuals) {
		return newExpressionStatement(newFunctionCall(name, actuals));
	}

	/** A block of the statements; null statements are skipped. */
	public static CPPCompositeStatement newBody(CPPStatement... statements) {
		CPPCompositeStatement block = factory.createCPPCompositeStatement();
		for (CPPStatement statement : statements) {
			if (statement != null) {
				block.getBody().add(statement);
			}
		}
		return block;
	}

	public static CPPCompositeStatement newSingletonBlock(CPPStatement statement) {
		return newBody(statement);
	}

	public static CPPCompositeStatement newSingletonBlockWithReturn(CPPExpression value) {
		return newBody(newReturn(value));
	}

	public static CPPReturn newReturn() {
		return factory.createCPPReturn();
	}

	public static CPPReturn newReturn(CPPExpression value) {
		CPPReturn statement = factory.createCPPReturn();
		statement.setValue(value);
		return statement;
	}

	public static CPPStatement newBreak() {
		return new CPPModelImpl.BreakImpl();
	}

	/** default: */
	public static CPPStatement newDefault() {
		return new CPPModelImpl.CaseLabelImpl(null);
	}

	/** if( condition ) { statements } */
	public static CPPIfStatement newIfStatement(CPPExpression condition, CPPStatement... statements) {
		CPPConditional conditional = factory.createCPPConditional();
		conditional.setCondition(condition);
		conditional.setBody(statements.length == 1 && statements[0] instanceof CPPCompositeStatement
				? statements[0] : newBody(statements));
		CPPIfStatement ifStatement = factory.createCPPIfStatement();
		ifStatement.getConditionals().add(conditional);
		return ifStatement;
	}

	public static CPPSwitchStatement newSwitchStatement(CPPExpression condition, CPPStatement... statements) {
		CPPSwitchStatement switchStatement = new CPPModelImpl.SwitchStatementImpl();
		switchStatement.setCondition(condition);
		switchStatement.getBody().addAll(Arrays.asList(statements));
		return switchStatement;
	}

	/** for( initialization; ; increment ) { statements } */
	public static CPPForLoop newLoop(CPPExpression initialization, CPPExpression increment,
			CPPStatement... statements) {
		CPPForLoop loop = factory.createCPPForLoop();
		loop.setInitialization(initialization);
		loop.setIncrement(increment);
		loop.setBody(newBody(statements));
		return loop;
	}
}
