/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import com.ibm.xtools.cpp2.model.impl.CPPModelImpl;

/** Creates the nodes of the C++ model. */
public class CPPFactory {

	public static final CPPFactory eINSTANCE = new CPPFactory();

	public CPPSourceFile createCPPSourceFile() {
		return new CPPModelImpl.SourceFileImpl();
	}

	public CPPFolder createCPPFolder() {
		return new CPPModelImpl.FolderImpl();
	}

	public CPPInclude createCPPInclude() {
		return new CPPModelImpl.IncludeImpl();
	}

	public CPPVariable createCPPVariable() {
		return new CPPModelImpl.VariableImpl();
	}

	public CPPFunction createCPPFunction() {
		return new CPPModelImpl.FunctionImpl();
	}

	public CPPConstructor createCPPConstructor() {
		return new CPPModelImpl.ConstructorImpl();
	}

	public CPPCompositeType createCPPCompositeType() {
		return new CPPModelImpl.CompositeTypeImpl();
	}

	public CPPEnum createCPPEnum() {
		return new CPPModelImpl.EnumImpl();
	}

	public CPPEnumLiteral createCPPEnumLiteral() {
		return new CPPModelImpl.EnumLiteralImpl();
	}

	public CPPInheritance createCPPInheritance() {
		return new CPPModelImpl.InheritanceImpl();
	}

	public CPPPrimitiveType createCPPPrimitiveType() {
		return new CPPModelImpl.PrimitiveTypeImpl(null);
	}

	public CPPTemplateInstantiation createCPPTemplateInstantiation() {
		return new CPPModelImpl.TemplateInstantiationImpl();
	}

	public CPPTemplateParameterBinding createCPPTemplateParameterBinding() {
		return new CPPModelImpl.TemplateParameterBindingImpl();
	}

	public CPPTemplateTypeParameter createCPPTemplateTypeParameter() {
		return new CPPModelImpl.TemplateTypeParameterImpl();
	}

	public CPPTemplateValueParameter createCPPTemplateValueParameter() {
		return new CPPModelImpl.TemplateValueParameterImpl();
	}

	public CPPMacro createCPPMacro() {
		return new CPPModelImpl.MacroImpl();
	}

	public CPPBinary createCPPBinary() {
		return new CPPModelImpl.BinaryImpl();
	}

	public CPPFunctionCall createCPPFunctionCall() {
		return new CPPModelImpl.FunctionCallImpl();
	}

	public CPPCompositeExpression createCPPCompositeExpression() {
		return new CPPModelImpl.CompositeExpressionImpl();
	}

	public CPPUserExpression createCPPUserExpression() {
		return new CPPModelImpl.UserExpressionImpl(null);
	}

	public CPPCompositeStatement createCPPCompositeStatement() {
		return new CPPModelImpl.CompositeStatementImpl();
	}

	public CPPExpressionStatement createCPPExpressionStatement() {
		return new CPPModelImpl.ExpressionStatementImpl();
	}

	public CPPReturn createCPPReturn() {
		return new CPPModelImpl.ReturnImpl();
	}

	public CPPIfStatement createCPPIfStatement() {
		return new CPPModelImpl.IfStatementImpl();
	}

	public CPPConditional createCPPConditional() {
		return new CPPModelImpl.ConditionalImpl();
	}

	public CPPForLoop createCPPForLoop() {
		return new CPPModelImpl.ForLoopImpl();
	}
}
