/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.writer (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.writer;

import com.ibm.xtools.cpp2.model.CPPBinary;
import com.ibm.xtools.cpp2.model.CPPCaseLabel;
import com.ibm.xtools.cpp2.model.CPPCompositeExpression;
import com.ibm.xtools.cpp2.model.CPPCompositeStatement;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPCompositeTypeKind;
import com.ibm.xtools.cpp2.model.CPPConditional;
import com.ibm.xtools.cpp2.model.CPPConditionalDeclaration;
import com.ibm.xtools.cpp2.model.CPPConstructor;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPDeclaration;
import com.ibm.xtools.cpp2.model.CPPEnum;
import com.ibm.xtools.cpp2.model.CPPEnumLiteral;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPExpressionStatement;
import com.ibm.xtools.cpp2.model.CPPForLoop;
import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.CPPFunctionCall;
import com.ibm.xtools.cpp2.model.CPPFunctionParameter;
import com.ibm.xtools.cpp2.model.CPPIfStatement;
import com.ibm.xtools.cpp2.model.CPPInclude;
import com.ibm.xtools.cpp2.model.CPPInheritance;
import com.ibm.xtools.cpp2.model.CPPInlineKind;
import com.ibm.xtools.cpp2.model.CPPMacro;
import com.ibm.xtools.cpp2.model.CPPNode;
import com.ibm.xtools.cpp2.model.CPPPartInitializer;
import com.ibm.xtools.cpp2.model.CPPReturn;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPSwitchStatement;
import com.ibm.xtools.cpp2.model.CPPTemplateParameter;
import com.ibm.xtools.cpp2.model.CPPTemplateTypeParameter;
import com.ibm.xtools.cpp2.model.CPPTemplateValueParameter;
import com.ibm.xtools.cpp2.model.CPPUserCode;
import com.ibm.xtools.cpp2.model.CPPUserDeclaration;
import com.ibm.xtools.cpp2.model.CPPUserExpression;
import com.ibm.xtools.cpp2.model.CPPVariable;
import com.ibm.xtools.cpp2.model.CPPVisibility;
import com.ibm.xtools.cpp2.model.impl.CPPModelImpl;
import com.ibm.xtools.cpp2.model.impl.CPPStringLiteralImpl;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModifierExtention;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Writes the C++ text of the header or of the body of one source file, and records where the
 * code of model elements starts. User code is written verbatim between the lines
 * <code>//{{{USR &lt;element URI&gt;</code> and <code>//}}}USR</code>, which the IDE reads back.
 */
final class CPPCodePrinter {

	static final String NL = System.lineSeparator();
	static final String INDENT = "    ";

	/** The code of a model element starts at this line (1-based) and offset (0-based). */
	record Location(EObject element, int line, int offset) {
	}

	final List<Location> locations = new ArrayList<>();
	private final StringBuilder out = new StringBuilder();
	private final Set<String> includes = new HashSet<>();
	private int line = 1;
	private String lastKind;

	// ----- files

	String header(CPPSourceFile file) {
		documentation(file.getHeaderDocumentation());
		String guard = file.getHeaderProtectionMacro();
		if (guard != null) {
			line(0, "#ifndef " + guard);
			line(0, "#define " + guard);
			newline();
		}
		for (CPPDeclaration declaration : file.getDeclarations()) {
			headerDeclaration(declaration);
		}
		if (guard != null) {
			newline();
			line(0, "#endif /* " + guard + " */");
		}
		return out.toString();
	}

	/** @param withHeader also write the header declarations first (when no header file is generated) */
	String body(CPPSourceFile file, boolean withHeader) {
		documentation(file.getBodyDocumentation());
		if (withHeader) {
			for (CPPDeclaration declaration : file.getDeclarations()) {
				headerDeclaration(declaration);
			}
		}
		for (CPPDeclaration declaration : file.getDeclarations()) {
			bodyDeclaration(declaration);
		}
		return out.toString();
	}

	private void documentation(String documentation) {
		if (documentation == null || documentation.isBlank()) {
			return;
		}
		String text = documentation.strip();
		if (text.startsWith("/*") || text.startsWith("//")) {
			text(text);
			newline();
		}
		else {
			line(0, "/*");
			for (String docLine : text.split("\\R", -1)) {
				line(0, (" * " + docLine).stripTrailing());
			}
			line(0, " */");
		}
		newline();
	}

	// ----- top level declarations

	private void headerDeclaration(CPPDeclaration declaration) {
		if (!declaration.isInHeader()) {
			return;
		}
		if (declaration instanceof CPPInclude) {
			include((CPPInclude)declaration);
		}
		else if (declaration instanceof CPPUserDeclaration) {
			gap("block");
			userText(declaration, ((CPPUserDeclaration)declaration).getText(), 0);
		}
		else if (declaration instanceof CPPMacro) {
			gap("macro");
			define((CPPMacro)declaration);
		}
		else if (declaration instanceof CPPConditionalDeclaration) {
			conditionalDeclaration((CPPConditionalDeclaration)declaration, true);
		}
		else if (declaration instanceof CPPVariable) {
			CPPVariable variable = (CPPVariable)declaration;
			if (variable.isExtern()) {
				gap("variable");
				externDeclaration(variable);
			}
			else if (!variable.isStatic() && !variable.getName().contains("::")) {
				gap("variable");
				indent(0);
				record(variable);
				text("extern " + declarator(variable.getType(), variable.getName()) + ";");
				newline();
			}
		}
		else if (declaration instanceof CPPFunction) {
			CPPFunction function = (CPPFunction)declaration;
			if (!function.isStatic() && !function.getName().contains("::")) {
				gap("prototype");
				indent(0);
				record(function);
				text(signature(function, false) + ";");
				newline();
			}
		}
		else if (declaration instanceof CPPCompositeType) {
			CPPCompositeType type = (CPPCompositeType)declaration;
			gap("block");
			classDefinition(type, 0);
			inlineDefinitions(type);
		}
		else if (declaration instanceof CPPEnum) {
			gap("block");
			enumDefinition((CPPEnum)declaration, 0);
		}
	}

	private void bodyDeclaration(CPPDeclaration declaration) {
		if (!declaration.isInBody()) {
			return;
		}
		if (declaration instanceof CPPInclude) {
			include((CPPInclude)declaration);
		}
		else if (declaration instanceof CPPUserDeclaration) {
			gap("block");
			userText(declaration, ((CPPUserDeclaration)declaration).getText(), 0);
		}
		else if (declaration instanceof CPPMacro) {
			gap("macro");
			define((CPPMacro)declaration);
		}
		else if (declaration instanceof CPPConditionalDeclaration) {
			conditionalDeclaration((CPPConditionalDeclaration)declaration, false);
		}
		else if (declaration instanceof CPPVariable) {
			CPPVariable variable = (CPPVariable)declaration;
			if (variable.isExtern()) {
				gap("variable");
				externDeclaration(variable);
			}
			else {
				gap(variable.getInitialValue() instanceof CPPCompositeExpression ? "block" : "variable");
				variableDefinition(variable, variable.isStatic() ? "static " : "", variable.getName(), 0);
			}
		}
		else if (declaration instanceof CPPFunction) {
			CPPFunction function = (CPPFunction)declaration;
			if (function.getBody() != null && !CppModifierExtention.Modifiers.Deleted.getValue(function)) {
				gap("block");
				functionDefinition(function, function.isStatic() ? "static " : "", false, 0);
			}
		}
		else if (declaration instanceof CPPCompositeType) {
			memberDefinitions((CPPCompositeType)declaration);
		}
	}

	private void include(CPPInclude include) {
		String filename = include.getFilename().replace('\\', '/');
		if (!includes.add(filename)) {
			return;
		}
		gap("include");
		line(0, "#include " + (include.isQuoted() ? filename : "\"" + filename + "\""));
	}

	private void define(CPPMacro macro) {
		String replacement = macro.getReplacement();
		line(0, "#define " + macro.getName() + (replacement == null || replacement.isEmpty() ? "" : " " + replacement));
	}

	private void conditionalDeclaration(CPPConditionalDeclaration conditional, boolean inHeader) {
		gap("block");
		line(0, "#if " + conditional.getCondition());
		lastKind = null;
		List<CPPDeclaration> declarations = conditional.getDeclarations();
		int elseStart = declarations.size() - conditional.getElseCount();
		for (int i = 0; i < declarations.size(); i++) {
			if (i == elseStart) {
				line(0, "#else");
				lastKind = null;
			}
			if (inHeader) {
				headerDeclaration(declarations.get(i));
			}
			else {
				bodyDeclaration(declarations.get(i));
			}
		}
		line(0, "#endif /* " + conditional.getCondition() + " */");
		lastKind = "block";
	}

	/** extern T name; or, without type, a forward class declaration. */
	private void externDeclaration(CPPVariable variable) {
		indent(0);
		record(variable);
		if (variable.getType() == null) {
			text("class " + variable.getName() + ";");
		}
		else {
			text("extern " + declarator(variable.getType(), variable.getName()) + ";");
		}
		newline();
	}

	/** A blank line between groups of declarations and around blocks. */
	private void gap(String kind) {
		if (lastKind != null && (!kind.equals(lastKind) || "block".equals(kind))) {
			newline();
		}
		lastKind = kind;
	}

	// ----- classes

	private static boolean isTemplate(CPPCompositeType type) {
		for (CPPCompositeType t = type; t != null; t = t.getOwnerType()) {
			if (!t.getTemplateFormals().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static CPPVisibility defaultAccess(CPPCompositeType type) {
		return type.getKind() == CPPCompositeTypeKind.STRUCT ? CPPVisibility.PUBLIC : CPPVisibility.PRIVATE;
	}

	private static CPPVisibility access(CPPDeclaration member, CPPVisibility defaultAccess) {
		CPPVisibility visibility = member.getVisibility();
		return visibility == null || visibility == CPPVisibility.UNSPECIFIED ? defaultAccess : visibility;
	}

	private static String keyword(CPPVisibility visibility) {
		return visibility.name().toLowerCase();
	}

	private void classDefinition(CPPCompositeType type, int level) {
		if (!type.getTemplateFormals().isEmpty()) {
			StringJoiner formals = new StringJoiner(", ", "template< ", " >");
			for (CPPTemplateParameter formal : type.getTemplateFormals()) {
				formals.add(templateFormal(formal));
			}
			line(level, formals.toString());
		}
		indent(level);
		record(type);
		text((type.getKind() == CPPCompositeTypeKind.STRUCT ? "struct " : "class ") + type.getName());
		StringJoiner bases = new StringJoiner(", ", " : ", "").setEmptyValue("");
		for (CPPInheritance inheritance : type.getBases()) {
			CPPVisibility visibility = inheritance.getVisibility();
			bases.add((visibility == null || visibility == CPPVisibility.UNSPECIFIED ? "" : keyword(visibility) + " ")
					+ CPPModelImpl.typeText(inheritance.getBase()));
		}
		text(bases.toString());
		newline();
		line(level, "{");
		CPPVisibility defaultAccess = defaultAccess(type);
		CPPVisibility current = defaultAccess;
		boolean template = isTemplate(type);
		for (CPPDeclaration member : type.getTypeMembers()) {
			if (member instanceof CPPMacro || !member.isInHeader()) {
				continue;
			}
			CPPVisibility visibility = access(member, defaultAccess);
			if (visibility != current) {
				line(level, keyword(visibility) + ":");
				current = visibility;
			}
			if (member instanceof CPPUserDeclaration) {
				userText(member, ((CPPUserDeclaration)member).getText(), level + 1);
				current = null; // user code may change the access
			}
			else if (member instanceof CPPVariable) {
				CPPVariable variable = (CPPVariable)member;
				indent(level + 1);
				record(variable);
				text((variable.isStatic() ? "static " : "") + declarator(variable.getType(), variable.getName()));
				if (variable.isDefinitionInHeader() && variable.getInitialValue() != null) {
					initializer(variable, level + 1);
				}
				text(";");
				newline();
			}
			else if (member instanceof CPPFunction) {
				CPPFunction function = (CPPFunction)member;
				String prefix = (function.isStatic() ? "static " : "") + (function.isVirtual() ? "virtual " : "");
				boolean deleted = CppModifierExtention.Modifiers.Deleted.getValue(function);
				if (!deleted && function.getBody() != null
						&& (template || function.getInlineKind() == CPPInlineKind.INSIDE_CLASS)) {
					functionDefinition(function, prefix, false, level + 1);
				}
				else {
					indent(level + 1);
					record(function);
					text(prefix + signature(function, false) + (deleted ? " = delete;" : ";"));
					newline();
				}
			}
			else if (member instanceof CPPEnum) {
				enumDefinition((CPPEnum)member, level + 1);
			}
			else if (member instanceof CPPCompositeType) {
				classDefinition((CPPCompositeType)member, level + 1);
			}
		}
		line(level, "};");
	}

	private static String templateFormal(CPPTemplateParameter formal) {
		if (formal instanceof CPPTemplateValueParameter) {
			CPPTemplateValueParameter value = (CPPTemplateValueParameter)formal;
			return CPPModelImpl.typeText(value.getType()) + " " + value.getName()
					+ (value.getDefaultValue() != null ? " = " + value.getDefaultValue() : "");
		}
		CPPDataType defaultType = formal instanceof CPPTemplateTypeParameter
				? ((CPPTemplateTypeParameter)formal).getDefaultType() : null;
		return "typename " + formal.getName() + (defaultType != null ? " = " + CPPModelImpl.typeText(defaultType) : "");
	}

	private void enumDefinition(CPPEnum enumeration, int level) {
		indent(level);
		record(enumeration);
		text(enumeration.getName() != null ? "enum " + enumeration.getName() : "enum");
		newline();
		line(level, "{");
		List<CPPEnumLiteral> literals = enumeration.getLiterals();
		for (int i = 0; i < literals.size(); i++) {
			CPPEnumLiteral literal = literals.get(i);
			line(level + 1, literal.getName() + (literal.getValue() != null ? " = " + literal.getValue() : "")
					+ (i < literals.size() - 1 ? "," : ""));
		}
		line(level, "};");
	}

	/** The inline definitions after the class in the header (OUTSIDE_CLASS functions). */
	private void inlineDefinitions(CPPCompositeType type) {
		if (isTemplate(type)) {
			return;
		}
		for (CPPDeclaration member : type.getTypeMembers()) {
			if (member instanceof CPPFunction) {
				CPPFunction function = (CPPFunction)member;
				if (function.getInlineKind() == CPPInlineKind.OUTSIDE_CLASS && function.getBody() != null
						&& !CppModifierExtention.Modifiers.Deleted.getValue(function)) {
					gap("block");
					functionDefinition(function, "inline ", true, 0);
				}
			}
			else if (member instanceof CPPCompositeType) {
				inlineDefinitions((CPPCompositeType)member);
			}
		}
	}

	/** The definitions of static variables and non inline functions, and the implementation code, in the body. */
	private void memberDefinitions(CPPCompositeType type) {
		boolean template = isTemplate(type);
		List<CPPMacro> macros = new ArrayList<>();
		for (CPPDeclaration member : type.getTypeMembers()) {
			if (member instanceof CPPMacro && !template) {
				macros.add((CPPMacro)member);
			}
		}
		if (!macros.isEmpty()) {
			gap("macro");
			macros.forEach(this::define);
		}
		for (CPPDeclaration member : type.getTypeMembers()) {
			if (!member.isInBody()) {
				continue;
			}
			if (member instanceof CPPUserDeclaration) {
				if (!member.isInHeader()) {
					gap("block");
					userText(member, ((CPPUserDeclaration)member).getText(), 0);
				}
			}
			else if (template) {
				continue;
			}
			else if (member instanceof CPPVariable) {
				CPPVariable variable = (CPPVariable)member;
				if (variable.isStatic() && !variable.isExtern() && !variable.isDefinitionInHeader()) {
					gap(variable.getInitialValue() instanceof CPPCompositeExpression ? "block" : "variable");
					variableDefinition(variable, "", variable.getFullyQualifiedName(), 0);
				}
			}
			else if (member instanceof CPPFunction) {
				CPPFunction function = (CPPFunction)member;
				if (function.getInlineKind() == null && function.getBody() != null
						&& !CppModifierExtention.Modifiers.Deleted.getValue(function)) {
					gap("block");
					functionDefinition(function, "", true, 0);
				}
			}
			else if (member instanceof CPPCompositeType) {
				memberDefinitions((CPPCompositeType)member);
			}
		}
		if (!macros.isEmpty()) {
			gap("macro");
			macros.forEach(macro -> line(0, "#undef " + macro.getName()));
		}
	}

	// ----- variables and functions

	/** T name, with [] for arrays. */
	private static String declarator(CPPDataType type, String name) {
		return CPPModelImpl.typeText(type) + " " + name + (CPPModelImpl.isArray(type) ? "[]" : "");
	}

	private void variableDefinition(CPPVariable variable, String prefix, String name, int level) {
		indent(level);
		record(variable);
		text(prefix + declarator(variable.getType(), name));
		if (variable.getInitialValue() != null) {
			initializer(variable, level);
		}
		text(";");
		newline();
	}

	private void initializer(CPPVariable variable, int level) {
		CPPExpression value = variable.getInitialValue();
		if (variable.isConstructInstance()) {
			text("( ");
			expression(value, level);
			text(" )");
		}
		else if (value instanceof CPPCompositeExpression && isMultiLine((CPPCompositeExpression)value)) {
			text(" =");
			newline();
			indent(level);
			composite((CPPCompositeExpression)value, level);
		}
		else {
			text(" = ");
			expression(value, level);
		}
	}

	private static String parameters(CPPFunction function) {
		if (function.getParameters().isEmpty()) {
			return "( void )";
		}
		StringJoiner parameters = new StringJoiner(", ", "( ", " )");
		for (CPPFunctionParameter parameter : function.getParameters()) {
			String attribute = parameter instanceof CPPModelImpl.FunctionParameterImpl
					? ((CPPModelImpl.FunctionParameterImpl)parameter).getAttribute() : null;
			String text = parameter.getName() == null ? CPPModelImpl.typeText(parameter.getType())
					: declarator(parameter.getType(), parameter.getName());
			parameters.add(attribute != null ? attribute + " " + text : text);
		}
		return parameters.toString();
	}

	/** [return type] [Owner::]name( parameters ) [const]; in a class also override. */
	private static String signature(CPPFunction function, boolean qualified) {
		String name = function.getName();
		boolean special = function instanceof CPPConstructor || name.startsWith("~");
		StringBuilder signature = new StringBuilder();
		if (!special) {
			String returnType = CPPModelImpl.typeText(function.getReturnType());
			signature.append(returnType).append(' ');
		}
		if (qualified && function.getOwnerType() != null) {
			signature.append(function.getOwnerType().getFullyQualifiedName()).append("::");
		}
		signature.append(name).append(parameters(function));
		if (function.isConst()) {
			signature.append(" const");
		}
		if (!qualified && CppModifierExtention.isOverride(function)) {
			signature.append(" override");
		}
		return signature.toString();
	}

	private void functionDefinition(CPPFunction function, String prefix, boolean qualified, int level) {
		for (CPPMacro macro : function.getLocalMacros()) {
			define(macro);
		}
		indent(level);
		record(function);
		text(prefix + signature(function, qualified));
		newline();
		if (function instanceof CPPConstructor) {
			List<CPPPartInitializer> initializers = ((CPPConstructor)function).getPartInitializers();
			for (int i = 0; i < initializers.size(); i++) {
				CPPPartInitializer initializer = initializers.get(i);
				indent(level + 1);
				text((i == 0 ? ": " : ", ") + initializer.getName());
				arguments(initializer.getArguments(), level + 1);
				newline();
			}
		}
		statement(function.getBody(), level);
		for (CPPMacro macro : function.getLocalMacros()) {
			line(0, "#undef " + macro.getName());
		}
	}

	// ----- statements

	private void statement(Object statement, int level) {
		if (statement instanceof CPPCompositeStatement) {
			line(level, "{");
			for (Object child : ((CPPCompositeStatement)statement).getBody()) {
				statement(child, level + 1);
			}
			line(level, "}");
		}
		else if (statement instanceof CPPVariable) {
			CPPVariable variable = (CPPVariable)statement;
			variableDefinition(variable, variable.isStatic() ? "static " : "", variable.getName(), level);
		}
		else if (statement instanceof CPPExpressionStatement) {
			indent(level);
			expression(((CPPExpressionStatement)statement).getExpression(), level);
			text(";");
			newline();
		}
		else if (statement instanceof CPPReturn) {
			CPPExpression value = ((CPPReturn)statement).getValue();
			indent(level);
			text(value == null ? "return" : "return ");
			expression(value, level);
			text(";");
			newline();
		}
		else if (statement instanceof CPPModelImpl.BreakImpl) {
			line(level, "break;");
		}
		else if (statement instanceof CPPCaseLabel) {
			line(level, label((CPPCaseLabel)statement));
		}
		else if (statement instanceof CPPIfStatement) {
			CPPIfStatement ifStatement = (CPPIfStatement)statement;
			boolean first = true;
			for (CPPConditional conditional : ifStatement.getConditionals()) {
				indent(level);
				text(first ? "if( " : "else if( ");
				expression(conditional.getCondition(), level);
				text(" )");
				newline();
				block(conditional.getBody(), level);
				first = false;
			}
			if (ifStatement.getElse() != null) {
				line(level, "else");
				block(ifStatement.getElse(), level);
			}
		}
		else if (statement instanceof CPPSwitchStatement) {
			CPPSwitchStatement switchStatement = (CPPSwitchStatement)statement;
			indent(level);
			text("switch( ");
			expression(switchStatement.getCondition(), level);
			text(" )");
			newline();
			line(level, "{");
			List<CPPStatement> body = switchStatement.getBody();
			for (int i = 0; i < body.size(); i++) {
				Object child = body.get(i);
				if (child instanceof CPPCaseLabel) {
					line(level, label((CPPCaseLabel)child));
					if (i == body.size() - 1) {
						line(level + 1, "break;"); // a label needs a statement
					}
				}
				else {
					statement(child, level + 1);
				}
			}
			line(level, "}");
		}
		else if (statement instanceof CPPForLoop) {
			CPPForLoop loop = (CPPForLoop)statement;
			indent(level);
			text("for( ");
			expression(loop.getInitialization(), level);
			text(";");
			if (loop.getCondition() != null) {
				text(" ");
				expression(loop.getCondition(), level);
			}
			text(";");
			if (loop.getIncrement() != null) {
				text(" ");
				expression(loop.getIncrement(), level);
			}
			text(" )");
			newline();
			block(loop.getBody(), level);
		}
		else if (statement instanceof CPPUserCode) {
			userText((CPPUserCode)statement, ((CPPUserCode)statement).getText(), level);
		}
	}

	/** A statement as a block in braces. */
	private void block(CPPStatement body, int level) {
		if (body instanceof CPPCompositeStatement) {
			statement(body, level);
		}
		else {
			line(level, "{");
			statement(body, level + 1);
			line(level, "}");
		}
	}

	private static String label(CPPCaseLabel label) {
		return label.getLabel() == null ? "default:" : "case " + label.getLabel() + ":";
	}

	// ----- expressions

	private void expression(CPPExpression expression, int level) {
		if (expression == null) {
			return;
		}
		if (expression instanceof CPPStringLiteralImpl) {
			text(quote(((CPPStringLiteralImpl)expression).getString()));
		}
		else if (expression instanceof CPPUserExpression) {
			CPPUserExpression user = (CPPUserExpression)expression;
			if (marker(user) != null) {
				newline();
				userText(user, user.getText(), level);
				indent(level);
			}
			else {
				record(user);
				text(user.getText());
			}
		}
		else if (expression instanceof CPPBinary) {
			CPPBinary binary = (CPPBinary)expression;
			operand(binary.getLeft(), level);
			text(" " + binary.getOperator() + " ");
			operand(binary.getRight(), level);
		}
		else if (expression instanceof CPPFunctionCall) {
			CPPFunctionCall call = (CPPFunctionCall)expression;
			text(call.getName());
			arguments(call.getActuals(), level);
		}
		else if (expression instanceof CPPModelImpl.CastImpl) {
			CPPModelImpl.CastImpl cast = (CPPModelImpl.CastImpl)expression;
			String type = CPPModelImpl.typeText(cast.type);
			switch (cast.style) {
			case STATIC:
				text("static_cast< " + type + " >( ");
				break;
			case REINTERPRET:
				text("reinterpret_cast< " + type + " >( ");
				break;
			default:
				text("( " + type + " )( ");
			}
			expression(cast.expression, level);
			text(" )");
		}
		else if (expression instanceof CPPCompositeExpression) {
			composite((CPPCompositeExpression)expression, level);
		}
		else if (expression instanceof CPPModelImpl.ConditionalExpressionImpl) {
			CPPModelImpl.ConditionalExpressionImpl conditional = (CPPModelImpl.ConditionalExpressionImpl)expression;
			newline();
			conditionalItems(conditional, level, false);
			indent(level);
		}
	}

	private void operand(CPPExpression operand, int level) {
		if (operand instanceof CPPBinary) {
			text("( ");
			expression(operand, level);
			text(" )");
		}
		else {
			expression(operand, level);
		}
	}

	private void arguments(List<CPPExpression> arguments, int level) {
		if (arguments.isEmpty()) {
			text("()");
			return;
		}
		text("( ");
		for (int i = 0; i < arguments.size(); i++) {
			if (i > 0) {
				text(", ");
			}
			expression(arguments.get(i), level);
		}
		text(" )");
	}

	private boolean isMultiLine(CPPCompositeExpression composite) {
		List<CPPExpression> items = composite.getExpressions();
		if (items.size() > 4) {
			return true;
		}
		for (CPPExpression item : items) {
			if (item instanceof CPPCompositeExpression || item instanceof CPPModelImpl.ConditionalExpressionImpl
					|| item instanceof CPPUserExpression && marker(item) != null) {
				return true;
			}
		}
		return false;
	}

	/** { a, b } or, for longer lists, one item a line; starts where the caller placed it (indented when multi-line). */
	private void composite(CPPCompositeExpression composite, int level) {
		List<CPPExpression> items = composite.getExpressions();
		if (!isMultiLine(composite)) {
			if (items.isEmpty()) {
				text("{ }");
				return;
			}
			text("{ ");
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					text(", ");
				}
				expression(items.get(i), level);
			}
			text(" }");
			return;
		}
		text("{");
		newline();
		for (int i = 0; i < items.size(); i++) {
			CPPExpression item = items.get(i);
			if (item instanceof CPPModelImpl.ConditionalExpressionImpl) {
				conditionalItems((CPPModelImpl.ConditionalExpressionImpl)item, level + 1, true);
			}
			else {
				indent(level + 1);
				expression(item, level + 1);
				if (i < items.size() - 1) {
					text(",");
				}
				newline();
			}
		}
		indent(level);
		text("}");
	}

	/** #if condition, one item a line (each followed by a comma in a list), #else, #endif. */
	private void conditionalItems(CPPModelImpl.ConditionalExpressionImpl conditional, int level, boolean inList) {
		line(0, "#if " + conditional.condition);
		int elseStart = conditional.expressions.size() - conditional.elseCount;
		for (int i = 0; i < conditional.expressions.size(); i++) {
			if (i == elseStart) {
				line(0, "#else");
			}
			indent(level);
			expression(conditional.expressions.get(i), level);
			if (inList || i < conditional.expressions.size() - 1) {
				text(",");
			}
			newline();
		}
		line(0, "#endif");
	}

	private static String quote(String string) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : (string == null ? "" : string).toCharArray()) {
			switch (c) {
			case '"':
				quoted.append("\\\"");
				break;
			case '\\':
				quoted.append("\\\\");
				break;
			case '\n':
				quoted.append("\\n");
				break;
			case '\r':
				quoted.append("\\r");
				break;
			case '\t':
				quoted.append("\\t");
				break;
			default:
				if (c < ' ') {
					quoted.append(String.format("\\%03o", (int)c));
				}
				else {
					quoted.append(c);
				}
			}
		}
		return quoted.append('"').toString();
	}

	// ----- user code and locations

	/** The URI written in the markers around the user code of the node, or null for no markers. */
	private static String marker(CPPNode node) {
		Object source = node.getSourceElement();
		if (source instanceof EObject && ((EObject)source).eResource() != null) {
			return EcoreUtil.getURI((EObject)source).toString();
		}
		return null;
	}

	/** User code at the start of a line, verbatim (it carries its own indentation), between markers. */
	private void userText(CPPNode node, String text, int level) {
		String uri = marker(node);
		if (uri != null) {
			indent(level);
			text("//{{{USR " + uri);
			newline();
		}
		record(node);
		if (text != null && !text.isEmpty()) {
			text(text);
			if (!text.endsWith("\n")) {
				newline();
			}
		}
		else if (uri != null) {
			newline();
		}
		if (uri != null) {
			indent(level);
			text("//}}}USR");
			newline();
		}
	}

	private void record(CPPNode node) {
		if (node.getSourceElement() instanceof EObject) {
			locations.add(new Location((EObject)node.getSourceElement(), line, out.length()));
		}
	}

	// ----- output

	private void text(String text) {
		out.append(text);
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			line++;
		}
	}

	private void newline() {
		text(NL);
	}

	private void indent(int level) {
		for (int i = 0; i < level; i++) {
			out.append(INDENT);
		}
	}

	private void line(int level, String text) {
		indent(level);
		text(text);
		newline();
	}
}
