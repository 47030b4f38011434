/* Stand-in for com.ibm.xtools.cpp2.model.impl (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model.impl;

import com.ibm.xtools.cpp2.model.CPPBinary;
import com.ibm.xtools.cpp2.model.CPPCaseLabel;
import com.ibm.xtools.cpp2.model.CPPCastStyle;
import com.ibm.xtools.cpp2.model.CPPCompositeExpression;
import com.ibm.xtools.cpp2.model.CPPCompositeStatement;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPCompositeTypeKind;
import com.ibm.xtools.cpp2.model.CPPConditional;
import com.ibm.xtools.cpp2.model.CPPConditionalDeclaration;
import com.ibm.xtools.cpp2.model.CPPConstructor;
import com.ibm.xtools.cpp2.model.CPPContainer;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPDeclaration;
import com.ibm.xtools.cpp2.model.CPPEnum;
import com.ibm.xtools.cpp2.model.CPPEnumLiteral;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPExpressionStatement;
import com.ibm.xtools.cpp2.model.CPPFolder;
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
import com.ibm.xtools.cpp2.model.CPPPrimitiveType;
import com.ibm.xtools.cpp2.model.CPPProject;
import com.ibm.xtools.cpp2.model.CPPReturn;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPSwitchStatement;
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

import java.util.StringJoiner;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * Plain implementations of the C++ model interfaces. Lists are {@link BasicEList}s without
 * containment semantics (the same node may be added to several lists), except that adding a
 * resource to a container sets its parent, and adding a declaration to the members of a type
 * sets its owner type.
 */
public final class CPPModelImpl {

	private CPPModelImpl() {
	}

	/** The C++ text of a type; array types give the text of their element type. */
	public static String typeText(CPPDataType type) {
		if (type == null) {
			return "void";
		}
		if (type instanceof CPPCompositeType) {
			return ((CPPCompositeType)type).getFullyQualifiedName();
		}
		if (type instanceof DerivedTypeImpl) {
			DerivedTypeImpl derived = (DerivedTypeImpl)type;
			String base = typeText(derived.base);
			switch (derived.kind) {
			case CONST:
				return "const " + base;
			case POINTER:
				return base + " *";
			case REFERENCE:
				return base.endsWith("&") ? base + "&" : base + " &";
			default:
				return base;
			}
		}
		if (type instanceof CPPTemplateInstantiation) {
			CPPTemplateInstantiation instantiation = (CPPTemplateInstantiation)type;
			StringJoiner actuals = new StringJoiner(", ");
			for (CPPTemplateParameterBinding binding : instantiation.getTemplateActuals()) {
				actuals.add(binding.getValueLiteral());
			}
			String text = actuals.toString();
			return typeText(instantiation.getBasicType()) + "<" + text + (text.endsWith(">") ? " >" : ">");
		}
		return type.getName();
	}

	/** Whether declarations of this type take [] after the name. */
	public static boolean isArray(CPPDataType type) {
		return type instanceof DerivedTypeImpl && ((DerivedTypeImpl)type).kind == DerivedKind.ARRAY;
	}

	static String qualify(CPPCompositeType owner, String name) {
		return owner == null ? name : owner.getFullyQualifiedName() + "::" + name;
	}

	/** A list that reports additions and removals. */
	abstract static class TrackingList<E> extends BasicEList<E> {
		private static final long serialVersionUID = 1L;

		abstract void added(E element);

		abstract void removed(E element);

		@Override
		protected void didAdd(int index, E newObject) {
			added(newObject);
		}

		@Override
		protected void didRemove(int index, E oldObject) {
			removed(oldObject);
		}

		@Override
		protected void didSet(int index, E newObject, E oldObject) {
			removed(oldObject);
			added(newObject);
		}
	}

	public static class NodeImpl implements CPPNode {
		Object sourceElement;

		@Override
		public Object getSourceElement() {
			return sourceElement;
		}

		@Override
		public void setSourceElement(Object sourceElement) {
			this.sourceElement = sourceElement;
		}
	}

	// ----- resources

	public abstract static class ContainerImpl extends NodeImpl implements CPPContainer {
		String name;
		ContainerImpl parent;
		final EList<CPPNode> resources = new TrackingList<CPPNode>() {
			private static final long serialVersionUID = 1L;

			@Override
			void added(CPPNode element) {
				setParent(element, ContainerImpl.this);
			}

			@Override
			void removed(CPPNode element) {
				setParent(element, null);
			}
		};

		static void setParent(CPPNode element, ContainerImpl parent) {
			if (element instanceof ContainerImpl) {
				((ContainerImpl)element).parent = parent;
			}
			else if (element instanceof SourceFileImpl) {
				((SourceFileImpl)element).parent = parent;
			}
		}

		String path() {
			return parent == null ? name : parent.path() + "/" + name;
		}

		@Override
		public EList<CPPNode> getResources() {
			return resources;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class ProjectImpl extends ContainerImpl implements CPPProject {
		public ProjectImpl(String name) {
			this.name = name;
		}
	}

	public static class FolderImpl extends ContainerImpl implements CPPFolder {
	}

	public static class SourceFileImpl extends NodeImpl implements CPPSourceFile {
		/** Both files are generated. */
		public static final int GENERATE_BOTH = 3;

		String name, headerExtension = "h", bodyExtension = "cpp", headerProtectionMacro;
		String headerDocumentation, bodyDocumentation;
		ContainerImpl parent;
		int generation = GENERATE_BOTH;
		final EList<CPPDeclaration> declarations = new BasicEList<>();

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String getHeaderExtension() {
			return headerExtension;
		}

		@Override
		public void setHeaderExtension(String extension) {
			headerExtension = extension;
		}

		@Override
		public String getBodyExtension() {
			return bodyExtension;
		}

		@Override
		public void setBodyExtension(String extension) {
			bodyExtension = extension;
		}

		@Override
		public String getHeaderProtectionMacro() {
			return headerProtectionMacro;
		}

		@Override
		public void setHeaderProtectionMacro(String macro) {
			headerProtectionMacro = macro;
		}

		@Override
		public String getHeaderDocumentation() {
			return headerDocumentation;
		}

		@Override
		public void setHeaderDocumentation(String documentation) {
			headerDocumentation = documentation;
		}

		@Override
		public String getBodyDocumentation() {
			return bodyDocumentation;
		}

		@Override
		public void setBodyDocumentation(String documentation) {
			bodyDocumentation = documentation;
		}

		@Override
		public EList<CPPDeclaration> getDeclarations() {
			return declarations;
		}

		@Override
		public String getFullyQualifiedName() {
			return parent == null ? name : parent.path() + "/" + name;
		}

		/** 0 = no file, 1 = header only, 2 = body only, 3 = both */
		public int getGeneration() {
			return generation;
		}

		public void setGeneration(int generation) {
			this.generation = generation;
		}
	}

	// ----- declarations

	public static class DeclarationImpl extends NodeImpl implements CPPDeclaration {
		String name;
		CPPVisibility visibility;
		boolean inHeader = true, inBody = true;
		CompositeTypeImpl ownerType;

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		/** null: the default access of the owner (private in a class, public in a struct) */
		@Override
		public CPPVisibility getVisibility() {
			return visibility;
		}

		@Override
		public void setVisibility(CPPVisibility visibility) {
			this.visibility = visibility;
		}

		@Override
		public boolean isInHeader() {
			return inHeader;
		}

		@Override
		public void setInHeader(boolean inHeader) {
			this.inHeader = inHeader;
		}

		@Override
		public boolean isInBody() {
			return inBody;
		}

		@Override
		public void setInBody(boolean inBody) {
			this.inBody = inBody;
		}

		@Override
		public CPPCompositeType getOwnerType() {
			return ownerType;
		}

		@Override
		public void setOwnerType(CPPCompositeType ownerType) {
			if (this.ownerType == ownerType) {
				return;
			}
			if (this.ownerType != null) {
				this.ownerType.members.remove(this);
			}
			if (ownerType != null) {
				ownerType.getTypeMembers().add(this);
			}
			this.ownerType = (CompositeTypeImpl)ownerType;
		}
	}

	public static class IncludeImpl extends DeclarationImpl implements CPPInclude {
		String filename;
		boolean quoted;

		@Override
		public String getFilename() {
			return filename;
		}

		@Override
		public void setFilename(String filename) {
			this.filename = filename;
		}

		@Override
		public boolean isQuoted() {
			return quoted;
		}

		@Override
		public void setQuoted(boolean quoted) {
			this.quoted = quoted;
		}
	}

	public static class UserDeclarationImpl extends DeclarationImpl implements CPPUserDeclaration {
		final String text;

		public UserDeclarationImpl(String text) {
			this.text = text;
		}

		@Override
		public String getText() {
			return text;
		}
	}

	public static class ConditionalDeclarationImpl extends DeclarationImpl implements CPPConditionalDeclaration {
		String condition;
		int elseCount;
		final EList<CPPDeclaration> declarations = new BasicEList<>();

		@Override
		public String getCondition() {
			return condition;
		}

		@Override
		public void setCondition(String condition) {
			this.condition = condition;
		}

		@Override
		public int getElseCount() {
			return elseCount;
		}

		@Override
		public void setElseCount(int elseCount) {
			this.elseCount = elseCount;
		}

		@Override
		public EList<CPPDeclaration> getDeclarations() {
			return declarations;
		}
	}

	public static class MacroImpl extends DeclarationImpl implements CPPMacro {
		String replacement;

		@Override
		public String getReplacement() {
			return replacement;
		}

		@Override
		public void setReplacement(String replacement) {
			this.replacement = replacement;
		}
	}

	public static class VariableImpl extends DeclarationImpl implements CPPVariable {
		CPPDataType type;
		CPPExpression initialValue;
		boolean isStatic, isExtern, constructInstance, definitionInHeader;

		@Override
		public CPPDataType getType() {
			return type;
		}

		@Override
		public void setType(CPPDataType type) {
			this.type = type;
		}

		@Override
		public CPPExpression getInitialValue() {
			return initialValue;
		}

		@Override
		public void setInitialValue(CPPExpression initialValue) {
			this.initialValue = initialValue;
		}

		@Override
		public boolean isStatic() {
			return isStatic;
		}

		@Override
		public void setStatic(boolean isStatic) {
			this.isStatic = isStatic;
		}

		@Override
		public boolean isExtern() {
			return isExtern;
		}

		@Override
		public void setExtern(boolean isExtern) {
			this.isExtern = isExtern;
		}

		@Override
		public boolean isConstructInstance() {
			return constructInstance;
		}

		@Override
		public void setConstructInstance(boolean constructInstance) {
			this.constructInstance = constructInstance;
		}

		@Override
		public boolean isDefinitionInHeader() {
			return definitionInHeader;
		}

		@Override
		public void setDefinitionInHeader(boolean definitionInHeader) {
			this.definitionInHeader = definitionInHeader;
		}

		@Override
		public String getFullyQualifiedName() {
			return qualify(ownerType, name);
		}
	}

	public static class FunctionImpl extends DeclarationImpl implements CPPFunction {
		CPPDataType returnType;
		final EList<CPPFunctionParameter> parameters = new BasicEList<>();
		final EList<CPPMacro> localMacros = new BasicEList<>();
		CPPCompositeStatement body;
		boolean isStatic, isVirtual, isConst, isOverride, isDeleted;
		CPPInlineKind inlineKind;

		@Override
		public CPPDataType getReturnType() {
			return returnType;
		}

		@Override
		public void setReturnType(CPPDataType returnType) {
			this.returnType = returnType;
		}

		@Override
		public EList<CPPFunctionParameter> getParameters() {
			return parameters;
		}

		@Override
		public CPPCompositeStatement getBody() {
			return body;
		}

		@Override
		public void setBody(CPPCompositeStatement body) {
			this.body = body;
		}

		@Override
		public boolean isStatic() {
			return isStatic;
		}

		@Override
		public void setStatic(boolean isStatic) {
			this.isStatic = isStatic;
		}

		@Override
		public boolean isVirtual() {
			return isVirtual;
		}

		@Override
		public void setVirtual(boolean isVirtual) {
			this.isVirtual = isVirtual;
		}

		@Override
		public boolean isConst() {
			return isConst;
		}

		@Override
		public void setConst(boolean isConst) {
			this.isConst = isConst;
		}

		@Override
		public CPPInlineKind getInlineKind() {
			return inlineKind;
		}

		@Override
		public void setInlineKind(CPPInlineKind inlineKind) {
			this.inlineKind = inlineKind;
		}

		@Override
		public EList<CPPMacro> getLocalMacros() {
			return localMacros;
		}

		public boolean isOverride() {
			return isOverride;
		}

		public void setOverride(boolean isOverride) {
			this.isOverride = isOverride;
		}

		public boolean isDeleted() {
			return isDeleted;
		}

		public void setDeleted(boolean isDeleted) {
			this.isDeleted = isDeleted;
		}
	}

	public static class ConstructorImpl extends FunctionImpl implements CPPConstructor {
		final EList<CPPPartInitializer> partInitializers = new BasicEList<>();

		@Override
		public EList<CPPPartInitializer> getPartInitializers() {
			return partInitializers;
		}
	}

	public static class FunctionParameterImpl extends NodeImpl implements CPPFunctionParameter {
		final String name;
		final CPPDataType type;
		String attribute;

		public FunctionParameterImpl(String name, CPPDataType type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public CPPDataType getType() {
			return type;
		}

		/** An attribute written before the parameter, e.g. [[maybe_unused]]; may be null. */
		public String getAttribute() {
			return attribute;
		}

		public void setAttribute(String attribute) {
			this.attribute = attribute;
		}
	}

	public static class PartInitializerImpl extends NodeImpl implements CPPPartInitializer {
		final String name;
		final EList<CPPExpression> arguments = new BasicEList<>();

		public PartInitializerImpl(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public EList<CPPExpression> getArguments() {
			return arguments;
		}
	}

	public static class EnumImpl extends DeclarationImpl implements CPPEnum {
		final EList<CPPEnumLiteral> literals = new BasicEList<>();

		@Override
		public EList<CPPEnumLiteral> getLiterals() {
			return literals;
		}
	}

	public static class EnumLiteralImpl extends NodeImpl implements CPPEnumLiteral {
		String name, value;

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public String getValue() {
			return value;
		}

		@Override
		public void setValue(String value) {
			this.value = value;
		}
	}

	public static class CompositeTypeImpl extends DeclarationImpl implements CPPCompositeType {
		CPPCompositeTypeKind kind = CPPCompositeTypeKind.CLASS;
		final EList<CPPInheritance> bases = new BasicEList<>();
		final EList<CPPTemplateParameter> templateFormals = new BasicEList<>();
		final EList<CPPDeclaration> members = new TrackingList<CPPDeclaration>() {
			private static final long serialVersionUID = 1L;

			@Override
			void added(CPPDeclaration element) {
				if (element instanceof DeclarationImpl) {
					((DeclarationImpl)element).ownerType = CompositeTypeImpl.this;
				}
			}

			@Override
			void removed(CPPDeclaration element) {
				if (element instanceof DeclarationImpl && ((DeclarationImpl)element).ownerType == CompositeTypeImpl.this
						&& !contains(element)) {
					((DeclarationImpl)element).ownerType = null;
				}
			}
		};

		@Override
		public CPPCompositeTypeKind getKind() {
			return kind;
		}

		@Override
		public void setKind(CPPCompositeTypeKind kind) {
			this.kind = kind;
		}

		@Override
		public EList<CPPInheritance> getBases() {
			return bases;
		}

		@Override
		public EList<CPPDeclaration> getTypeMembers() {
			return members;
		}

		@Override
		public EList<CPPTemplateParameter> getTemplateFormals() {
			return templateFormals;
		}

		@Override
		public String getFullyQualifiedName() {
			return qualify(ownerType, name);
		}
	}

	public static class InheritanceImpl extends NodeImpl implements CPPInheritance {
		CPPDataType base;
		CPPVisibility visibility;

		@Override
		public CPPDataType getBase() {
			return base;
		}

		@Override
		public void setBase(CPPDataType base) {
			this.base = base;
		}

		@Override
		public CPPVisibility getVisibility() {
			return visibility;
		}

		@Override
		public void setVisibility(CPPVisibility visibility) {
			this.visibility = visibility;
		}
	}

	// ----- types

	public static class PrimitiveTypeImpl extends NodeImpl implements CPPPrimitiveType {
		String name;

		public PrimitiveTypeImpl(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}
	}

	public enum DerivedKind {
		CONST, POINTER, REFERENCE, ARRAY
	}

	/** const T, T *, T &amp; (T &amp;&amp; when T is a reference) or an array of T. */
	public static class DerivedTypeImpl extends NodeImpl implements CPPDataType {
		final CPPDataType base;
		final DerivedKind kind;

		public DerivedTypeImpl(CPPDataType base, DerivedKind kind) {
			this.base = base;
			this.kind = kind;
		}

		@Override
		public String getName() {
			return kind == DerivedKind.ARRAY ? typeText(this) + " []" : typeText(this);
		}
	}

	public static class TemplateInstantiationImpl extends NodeImpl implements CPPTemplateInstantiation {
		CPPDataType basicType;
		final EList<CPPTemplateParameterBinding> templateActuals = new BasicEList<>();

		@Override
		public String getName() {
			return typeText(this);
		}

		@Override
		public CPPDataType getBasicType() {
			return basicType;
		}

		@Override
		public void setBasicType(CPPDataType basicType) {
			this.basicType = basicType;
		}

		@Override
		public EList<CPPTemplateParameterBinding> getTemplateActuals() {
			return templateActuals;
		}
	}

	public static class TemplateParameterImpl extends NodeImpl implements CPPTemplateParameter {
		String name;

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}
	}

	public static class TemplateTypeParameterImpl extends TemplateParameterImpl implements CPPTemplateTypeParameter {
		CPPDataType defaultType;

		@Override
		public CPPDataType getDefaultType() {
			return defaultType;
		}

		@Override
		public void setDefaultType(CPPDataType defaultType) {
			this.defaultType = defaultType;
		}
	}

	public static class TemplateValueParameterImpl extends TemplateParameterImpl implements CPPTemplateValueParameter {
		CPPDataType type;
		String defaultValue;

		@Override
		public CPPDataType getType() {
			return type;
		}

		@Override
		public void setType(CPPDataType type) {
			this.type = type;
		}

		@Override
		public String getDefaultValue() {
			return defaultValue;
		}

		@Override
		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}
	}

	public static class TemplateParameterBindingImpl extends NodeImpl implements CPPTemplateParameterBinding {
		String valueLiteral;

		@Override
		public String getValueLiteral() {
			return valueLiteral;
		}

		@Override
		public void setValueLiteral(String valueLiteral) {
			this.valueLiteral = valueLiteral;
		}
	}

	// ----- expressions

	public static class BinaryImpl extends NodeImpl implements CPPBinary {
		CPPExpression left, right;
		String operator;

		@Override
		public CPPExpression getLeft() {
			return left;
		}

		@Override
		public void setLeft(CPPExpression left) {
			this.left = left;
		}

		@Override
		public String getOperator() {
			return operator;
		}

		@Override
		public void setOperator(String operator) {
			this.operator = operator;
		}

		@Override
		public CPPExpression getRight() {
			return right;
		}

		@Override
		public void setRight(CPPExpression right) {
			this.right = right;
		}
	}

	public static class FunctionCallImpl extends NodeImpl implements CPPFunctionCall {
		String name;
		final EList<CPPExpression> actuals = new BasicEList<>();

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public EList<CPPExpression> getActuals() {
			return actuals;
		}
	}

	public static class CompositeExpressionImpl extends NodeImpl implements CPPCompositeExpression {
		final EList<CPPExpression> expressions = new BasicEList<>();

		@Override
		public EList<CPPExpression> getExpressions() {
			return expressions;
		}
	}

	/** Also used for expressions given as plain C++ text. */
	public static class UserExpressionImpl extends NodeImpl implements CPPUserExpression {
		String text;

		public UserExpressionImpl(String text) {
			this.text = text;
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public void setText(String text) {
			this.text = text;
		}
	}

	public static class CastImpl extends NodeImpl implements CPPExpression {
		public final CPPExpression expression;
		public final CPPDataType type;
		public final CPPCastStyle style;

		public CastImpl(CPPExpression expression, CPPDataType type, CPPCastStyle style) {
			this.expression = expression;
			this.type = type;
			this.style = style;
		}
	}

	/** Items of an initializer list between #if condition and #endif; the last elseCount items after #else. */
	public static class ConditionalExpressionImpl extends NodeImpl implements CPPExpression {
		public final String condition;
		public final int elseCount;
		public final EList<CPPExpression> expressions = new BasicEList<>();

		public ConditionalExpressionImpl(String condition, int elseCount) {
			this.condition = condition;
			this.elseCount = elseCount;
		}
	}

	// ----- statements

	public static class CompositeStatementImpl extends NodeImpl implements CPPCompositeStatement {
		final EList<CPPStatement> body = new BasicEList<>();

		@Override
		public EList<CPPStatement> getBody() {
			return body;
		}
	}

	public static class ExpressionStatementImpl extends NodeImpl implements CPPExpressionStatement {
		CPPExpression expression;

		@Override
		public CPPExpression getExpression() {
			return expression;
		}

		@Override
		public void setExpression(CPPExpression expression) {
			this.expression = expression;
		}
	}

	public static class ReturnImpl extends NodeImpl implements CPPReturn {
		CPPExpression value;

		@Override
		public CPPExpression getValue() {
			return value;
		}

		@Override
		public void setValue(CPPExpression value) {
			this.value = value;
		}
	}

	public static class BreakImpl extends NodeImpl implements CPPStatement {
	}

	public static class IfStatementImpl extends NodeImpl implements CPPIfStatement {
		final EList<CPPConditional> conditionals = new BasicEList<>();
		CPPStatement elseStatement;

		@Override
		public EList<CPPConditional> getConditionals() {
			return conditionals;
		}

		@Override
		public CPPStatement getElse() {
			return elseStatement;
		}

		@Override
		public void setElse(CPPStatement elseStatement) {
			this.elseStatement = elseStatement;
		}
	}

	public static class ConditionalImpl extends NodeImpl implements CPPConditional {
		CPPExpression condition;
		CPPStatement body;

		@Override
		public CPPExpression getCondition() {
			return condition;
		}

		@Override
		public void setCondition(CPPExpression condition) {
			this.condition = condition;
		}

		@Override
		public CPPStatement getBody() {
			return body;
		}

		@Override
		public void setBody(CPPStatement body) {
			this.body = body;
		}
	}

	public static class SwitchStatementImpl extends NodeImpl implements CPPSwitchStatement {
		CPPExpression condition;
		final EList<CPPStatement> body = new BasicEList<>();

		@Override
		public CPPExpression getCondition() {
			return condition;
		}

		@Override
		public void setCondition(CPPExpression condition) {
			this.condition = condition;
		}

		@Override
		public EList<CPPStatement> getBody() {
			return body;
		}
	}

	public static class CaseLabelImpl extends NodeImpl implements CPPCaseLabel {
		final String label;

		public CaseLabelImpl(String label) {
			this.label = label;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}

	public static class ForLoopImpl extends NodeImpl implements CPPForLoop {
		CPPExpression initialization, condition, increment;
		CPPStatement body;

		@Override
		public CPPExpression getInitialization() {
			return initialization;
		}

		@Override
		public void setInitialization(CPPExpression initialization) {
			this.initialization = initialization;
		}

		@Override
		public CPPExpression getCondition() {
			return condition;
		}

		@Override
		public void setCondition(CPPExpression condition) {
			this.condition = condition;
		}

		@Override
		public CPPExpression getIncrement() {
			return increment;
		}

		@Override
		public void setIncrement(CPPExpression increment) {
			this.increment = increment;
		}

		@Override
		public CPPStatement getBody() {
			return body;
		}

		@Override
		public void setBody(CPPStatement body) {
			this.body = body;
		}
	}

	public static class UserCodeImpl extends NodeImpl implements CPPUserCode {
		final String text;

		public UserCodeImpl(String text) {
			this.text = text;
		}

		@Override
		public String getText() {
			return text;
		}
	}
}
