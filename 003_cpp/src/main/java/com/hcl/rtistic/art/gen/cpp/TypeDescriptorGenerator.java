/*
 * Scans parsed C++ declarations for types marked with the rt::auto_descriptor or
 * rt::manual_descriptor attributes, and for user-written rtg_ descriptor functions. For each
 * marked type it emits, into a C++ source-file model, an RTObject_class descriptor variable and an
 * extern declaration of it, plus the supporting functions, field table, typed-value struct and
 * installer. A constructor first creates or reuses the source file. addCodeSnippet then parses
 * code and walks it through analyzeForTypeDescriptorGeneration, which fills declSpecifiers,
 * customFuncs and customNumFuncs. generate then calls generateTypeDescriptor for each collected
 * spec, so every snippet must be added before generate runs. descriptorFuncRef reads the custom
 * maps to prefer user functions over generated defaults.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTCodeSnippets;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.cpp.CppClassInfo;
import com.hcl.rtistic.cpp.utils.CppASTUtils;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.ibm.xtools.cpp2.model.CPPCastStyle;
import com.ibm.xtools.cpp2.model.CPPCompositeExpression;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPCompositeTypeKind;
import com.ibm.xtools.cpp2.model.CPPConstructor;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPDeclaration;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.CPPFunctionParameter;
import com.ibm.xtools.cpp2.model.CPPInclude;
import com.ibm.xtools.cpp2.model.CPPInlineKind;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPUserDeclaration;
import com.ibm.xtools.cpp2.model.CPPVariable;
import com.ibm.xtools.cpp2.model.CPPVisibility;
import com.ibm.xtools.modelcompiler.models.cpp.mapping.TypeDescriptorSourceElementKind;
import com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArrayModifier;
import org.eclipse.cdt.core.dom.ast.IASTAttribute;
import org.eclipse.cdt.core.dom.ast.IASTAttributeOwner;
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
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTAliasDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamedTypeSpecifier;
import org.eclipse.cdt.internal.core.model.ASTStringUtil;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public class TypeDescriptorGenerator {
    /**
     * Prefix for descriptor variable names and for generated file names; for example header Foo.h
     * gives source file RTType_Foo, and type ns::Foo gives variable RTType_ns_Foo.
     */
    public static final String RTType_ = "RTType_"; //$NON-NLS-1$

    /**
     * TRUE comes from rt::auto_descriptor and MANUAL from rt::manual_descriptor, while FALSE means
     * neither was found. MANUAL yields only an extern declaration of the descriptor, with no
     * initializer.
     */
    public static enum GenerateDescriptor { TRUE, FALSE, MANUAL };

    /**
     * Constant names equal the suffixes that follow rtg_<mangled type> in function names. This
     * lets DFunc.valueOf take a regex group directly and lets toString() be appended to build
     * generated names. _super_accessor has no alternative in DESC_FUNC_NAME, so a user-declared
     * accessor is never recorded as custom.
     */
    public static enum DFunc {
        _init, _copy, _move, _decode, _encode, _destroy, _super_accessor;
    }

    // supported descriptor functions:
    // rtg_<Type>_init    - default constructor
    // rtg_<Type>_copy    - copy constructor
    // rtg_<Type>_move    - move constructor (if C++11 is used)
    // rtg_<Type>_decode  - decode function
    // rtg_<Type>_encode  - encode function
    // rtg_<Type>_destroy - destructor
    public static final Pattern DESC_FUNC_NAME = Pattern.compile("rtg_(\\w+)(_init|_copy|_move|_decode|_encode|_destroy)"); //$NON-NLS-1$

    // custom RTNumberFunction of a field: rtg_nefb_<Type>_<field>
    public static final Pattern DESC_NUM_FUNC_NAME = Pattern.compile("rtg_nefb_(\\w+)_(\\w+)"); //$NON-NLS-1$

    // function types of the descriptor functions
    public final Map<DFunc, CPPDataType> descCppTypes = new HashMap<>();

    final CPPFramework framework;
    /**
     * Either the caller-supplied file or a newly created one; every generated declaration is
     * appended here.
     */
    final CPPSourceFile sourceFile;
    boolean isArtCodeSnippet = false;

    /**
     * Specs and alias declarations whose GenerateDescriptor is not FALSE, in traversal order;
     * generate processes them in this order.
     */
    final List<IASTAttributeOwner> declSpecifiers = new ArrayList<>();
    /**
     * Keyed by the type part of rtg_<Type><suffix> names, which is compared with TypeName.mangled;
     * values are the kinds the user wrote.
     */
    final Map<String, Set<DFunc>> customFuncs = new LinkedHashMap<>();
    /**
     * Keyed by the type part of rtg_nefb_ names, which is compared with the unqualified type name;
     * values are field names.
     */
    final Map<String, Set<String>> customNumFuncs = new LinkedHashMap<>();
    /**
     * Preprocessor symbols passed to the parser and to ParserUtils.updateCppClassInfo.
     */
    final Map<String, String> definedSymbols;

    /**
     * Names the file after the decoded last URI segment of the resource and parses nothing, so
     * code must be supplied later through addCodeSnippet.
     */
    public TypeDescriptorGenerator(CPPFramework framework, IJSTransformConfiguration tcjs, Map<String, String> definedPreprocessorSymbols, Resource resource,
            CPPSourceFile existingSourceFile) {
        this(framework, tcjs, definedPreprocessorSymbols, URI.decode(resource.getURI().lastSegment()), existingSourceFile);
        isArtCodeSnippet = true;
    }

    /**
     * Names the file RTType_<header name without extension>. A new file gets an include of the
     * header, but a reused file is left as it is. The header is parsed at once, so its marked
     * types are ready for generate.
     */
    public TypeDescriptorGenerator(CPPFramework framework, IJSTransformConfiguration tcjs, Map<String, String> definedPreprocessorSymbols, Path hFile,
            CPPSourceFile existingSourceFile) {
        this(framework, tcjs, definedPreprocessorSymbols, RTType_ + Env.fileNameNoExt(hFile), existingSourceFile);
        if (existingSourceFile == null) {
            sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude(CPPIncludeOrganizer.getIncludePath(hFile.getFileName().toString(), false), true, false));
        }
        addCodeSnippet(hFile);
    }

    /**
     * Fills descCppTypes before anything else. A supplied source file is reused without adding
     * includes; otherwise a new file is initialized and given an include of <cppFileName>.h.
     */
    protected TypeDescriptorGenerator(CPPFramework framework, IJSTransformConfiguration tcjs, Map<String, String> definedPreprocessorSymbols, String cppFileName,
            CPPSourceFile existingSourceFile) {
        this.framework = framework;
        descCppTypes.put(DFunc._init, framework.RTInitFunction);
        descCppTypes.put(DFunc._copy, framework.RTCopyFunction);
        descCppTypes.put(DFunc._move, framework.RTMoveFunction);
        descCppTypes.put(DFunc._decode, framework.RTDecodeFunction);
        descCppTypes.put(DFunc._encode, framework.RTEncodeFunction);
        descCppTypes.put(DFunc._destroy, framework.RTDestroyFunction);
        descCppTypes.put(DFunc._super_accessor, framework.RTSuperAccessFunction);

        if (existingSourceFile != null) {
            sourceFile = existingSourceFile;
        } else {
            sourceFile = CPPFactory.eINSTANCE.createCPPSourceFile();
            CPPTransformerART.initSourceFile(sourceFile, cppFileName, tcjs, true);
            sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude(CPPIncludeOrganizer.getIncludePath(cppFileName + ".h"), false, true)); //$NON-NLS-1$
        }
        definedSymbols = definedPreprocessorSymbols;
    }

    /**
     * The first attribute that matches either marker decides the result, so with both present the
     * one listed first wins.
     */
    public static GenerateDescriptor getGenerateDescriptor(IASTAttributeOwner spec) {
        IASTAttribute attributes[] = spec.getAttributes();
        // A named or simple specifier with no attributes of its own falls back to the attributes
        // of its parent node, which is where a marker written on the whole declaration sits.
        if (attributes.length == 0 && (spec instanceof IASTNamedTypeSpecifier || spec instanceof IASTSimpleDeclSpecifier) &&
                spec.getParent() instanceof IASTAttributeOwner) {
            attributes = ((IASTAttributeOwner) spec.getParent()).getAttributes();
        }
        for (IASTAttribute attribute : attributes) {
            if (CppASTUtils.attributeMatches(attribute, "rt", "auto_descriptor")) { //$NON-NLS-1$ //$NON-NLS-2$
                return GenerateDescriptor.TRUE;
            }
            if (CppASTUtils.attributeMatches(attribute, "rt", "manual_descriptor")) { //$NON-NLS-1$ //$NON-NLS-2$
                return GenerateDescriptor.MANUAL;
            }
        }
        return GenerateDescriptor.FALSE;
    }

    public void addCodeSnippet(Path path) {
        addCodeSnippet(CppASTUtils.parseCode(path, definedSymbols), path);
    }

    public void addCodeSnippet(String code) {
        addCodeSnippet(CppASTUtils.parseCode(code, definedSymbols), null);
    }

    /**
     * Recursive classifier for one declaration. It records rtg_ functions in the custom maps and
     * adds marked types to declSpecifiers.
     */
    private void analyzeForTypeDescriptorGeneration(IASTDeclaration decl) {
        if (decl instanceof IASTSimpleDeclaration) {
            IASTDeclarator[] declarators = ((IASTSimpleDeclaration) decl).getDeclarators();
            // A lone function declarator is only checked against the rtg_ patterns and then left;
            // for example a prototype rtg_Foo_copy adds _copy to customFuncs["Foo"], and a
            // prototype never becomes a descriptor target.
            if (declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator) {
                Matcher m = DESC_FUNC_NAME.matcher(declarators[0].getName().toString());
                if (m.matches()) {
                    customFuncs.computeIfAbsent(m.group(1), x -> new HashSet<>()).add(DFunc.valueOf(m.group(2)));
                } else
                    if ((m = DESC_NUM_FUNC_NAME.matcher(declarators[0].getName().toString())).matches()) {
                        customNumFuncs.computeIfAbsent(m.group(1), x -> new HashSet<>()).add(m.group(2));
                    }
                return;
            }
            IASTDeclSpecifier spec = ((IASTSimpleDeclaration) decl).getDeclSpecifier();
            GenerateDescriptor genDescr = GenerateDescriptor.FALSE;
            // For a typedef the marker may be on the whole simple declaration, so that is checked
            // first; the specifier's own attributes are the fallback.
            if (spec.getStorageClass() == IASTDeclSpecifier.sc_typedef) {
                genDescr = getGenerateDescriptor((IASTSimpleDeclaration) decl);
            }
            if (genDescr == GenerateDescriptor.FALSE) {
                genDescr = getGenerateDescriptor(spec);
            }
            // Records class info from the raw class text so that the abstractness and moveability
            // lookups in generateTypeDescriptor can find it. It then recurses into members, which
            // means nested marked types are added to declSpecifiers before their enclosing type.
            if (spec instanceof ICPPASTCompositeTypeSpecifier) {
                ICPPASTCompositeTypeSpecifier cppCompSpec = (ICPPASTCompositeTypeSpecifier) spec;
                IASTName className = cppCompSpec.getName();
                if (className != null) {
                    ParserUtils.updateCppClassInfo(cppCompSpec.getRawSignature(), className.toString(),
                            definedSymbols);
                }
                for (IASTDeclaration member : cppCompSpec.getMembers()) {
                    analyzeForTypeDescriptorGeneration(member);
                }
            }
            if (genDescr != GenerateDescriptor.FALSE) {
                declSpecifiers.add(spec);
            }
        } else if (decl instanceof IASTFunctionDefinition) {
            Matcher m = DESC_FUNC_NAME
                    .matcher(((IASTFunctionDefinition) decl).getDeclarator().getName().toString());
            if (m.matches()) {
                customFuncs.computeIfAbsent(m.group(1), x -> new HashSet<>()).add(DFunc.valueOf(m.group(2)));
            } else
                if ((m = DESC_NUM_FUNC_NAME.matcher(((IASTFunctionDefinition) decl).getDeclarator().getName().toString())).matches()) {
                    customNumFuncs.computeIfAbsent(m.group(1), x -> new HashSet<>()).add(m.group(2));
                }
        } else if (decl instanceof ICPPASTAliasDeclaration) {
            if (getGenerateDescriptor((ICPPASTAliasDeclaration) decl) != GenerateDescriptor.FALSE) {
                declSpecifiers.add((ICPPASTAliasDeclaration) decl);
            }
        }
    }

    /**
     * A null unit adds nothing. Only top-level declarations are iterated here; class members are
     * reached through the recursion.
     */
    public void addCodeSnippet(IASTTranslationUnit ast, Path path) {
        if (ast == null) {
            return;
        }
        for (IASTDeclaration decl : ast.getDeclarations()) {
            analyzeForTypeDescriptorGeneration(decl);
        }
    }

    /**
     * True once at least one marked type was collected; custom rtg_ functions alone do not count.
     */
    public boolean hasDeclarations() {
        return !declSpecifiers.isEmpty();
    }

    /**
     * typeDescriptorFiles maps a field's type name to its generated descriptor file and is used
     * only to add includes for field types.
     */
    public void generate(Map<String, CPPSourceFile> typeDescriptorFiles) {
        if (sourceFile == null) {
            return;
        }
        for (IASTAttributeOwner decl : declSpecifiers) {
            generateTypeDescriptor(decl, typeDescriptorFiles);
        }
    }

    /**
     * Delegates with a fresh visited set and a fresh map, looking up parent class info recorded
     * during analysis through ParserUtils.getCppClassInfo.
     */
    boolean hasPureVirtualFunctionFromParent(String currentClassName,
            ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] parents) {
        return CppASTUtils.hasPureVirtualFunctionFromParent(currentClassName, parents, new HashSet<>(),
                new HashMap<>(), ParserUtils::getCppClassInfo);
    }

    public CPPExpression expr(String exprString) {
        return framework.getExpression(exprString);
    }

    /**
     * Wraps the named function in a reinterpret-style cast to the slot's function type, so a
     * function whose parameters use the concrete type can fill the descriptor slot.
     */
    public CPPExpression funcRef(String funcName, CPPDataType functionType) {
        return CppModelUtil.newCast(expr(funcName), functionType,
                framework.castStyle(CPPCastStyle.REINTERPRET));
    }

    public CPPExpression funcRef(CPPFunction function, CPPDataType functionType) {
        return funcRef(function.getName(), functionType);
    }

    public static CPPCompositeType newStruct(String name) {
        CPPCompositeType compositeType = CPPTransformerART.factory.createCPPCompositeType();
        compositeType.setName(name);
        compositeType.setKind(CPPCompositeTypeKind.STRUCT);
        return compositeType;
    }

    /**
     * Adds an inline public constructor. nArgs 1 points type at &RTType_<mangled>, and nArgs 2
     * takes an extra rtg_type argument for it. isMove takes an rvalue reference and sets
     * rValueRef. For example, ns::Foo with nArgs 1 and no move gives RTTypedValue_ns_Foo(const
     * ns::Foo& rtg_value) : data(&rtg_value), type(&RTType_ns_Foo).
     */
    protected void addTypedValueConstructor(CPPCompositeType typedValue, TypeName typeName, boolean isMove, int nArgs) {
        // Move variants need rvalue references, so they are skipped unless the framework targets
        // newer C++.
        if (isMove && !framework.isNewCPP) {
            return;
        }
        CPPConstructor constructor = CPPTransformerART.factory.createCPPConstructor();
        constructor.setName(typedValue.getName());
        constructor.setOwnerType(typedValue);
        constructor.setBody(CppModelUtil.newBody(new CPPStatement[0]));
        constructor.setInlineKind(CPPInlineKind.INSIDE_CLASS);
        constructor.setVisibility(CPPVisibility.PUBLIC);
        CPPDataType cppType = framework.getCPPType(typeName.qualified);
        CPPDataType refType = framework.constRefType(cppType);

        constructor.getParameters()
                .add(CppModelUtil.newParameter("rtg_value" + (nArgs == 1 ? framework.NOLINT_google_explicit_constructor : ""), (isMove ? framework.refType(refType) : refType))); //$NON-NLS-1$ //$NON-NLS-2$
        if (nArgs == 2) {
            constructor.getParameters().add(CppModelUtil.newParameter("rtg_type", framework.RTObject_classPtr)); //$NON-NLS-1$
        }
        // data stores the argument's address and does not copy it, so a typed value is valid only
        // while the argument lives.
        constructor.getPartInitializers()
                .add(CppModelUtil.newPartInitializer("data", new CPPExpression[] { expr("&rtg_value") })); //$NON-NLS-1$ //$NON-NLS-2$
        constructor.getPartInitializers()
                .add(CppModelUtil.newPartInitializer("type", new CPPExpression[] { (nArgs == 1 ? expr("&" + RTType_ + typeName.mangled) : expr("rtg_type")) })); //$NON-NLS-1$ //$NON-NLS-2$
        if (isMove) {
            constructor.getPartInitializers().add(CppModelUtil.newPartInitializer("rValueRef", new CPPExpression[] { expr("true") })); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    protected void addTypedValueDestructor(CPPCompositeType typedValue) {
        CPPFunction destructor = CppModelUtil.newDestructor(typedValue);
        destructor.setBody(CppModelUtil.newBody(new CPPStatement[0]));
        destructor.setInlineKind(CPPInlineKind.INSIDE_CLASS);
        destructor.setVisibility(CPPVisibility.PUBLIC);
    }

    /**
     * Returns the declared name for an enum, class or alias, or the first declarator's name for a
     * typedef specifier; any other kind gives null. The typedef case requires the parent to be a
     * simple declaration with at least one declarator.
     */
    public static String getTypeName(IASTAttributeOwner spec) {
        if (spec instanceof IASTEnumerationSpecifier) {
            return ((IASTEnumerationSpecifier) spec).getName().toString();
        } else if (spec instanceof IASTCompositeTypeSpecifier) {
            return ((IASTCompositeTypeSpecifier) spec).getName().toString();
        } else if (spec instanceof ICPPASTAliasDeclaration) {
            return ((ICPPASTAliasDeclaration) spec).getAlias().toString();
        } else if (spec instanceof IASTDeclSpecifier
                && ((IASTDeclSpecifier) spec).getStorageClass() == IASTDeclSpecifier.sc_typedef) {
            return ((IASTSimpleDeclaration) spec.getParent()).getDeclarators()[0].getName().toString();
        }
        return null;
    }

    /**
     * Splits a qualified name once; for example "ns::Inner::Foo" gives unqualified "Foo" and
     * mangled "ns_Inner_Foo". The mangled form appears in every generated symbol and in
     * customFuncs lookups, while the unqualified form names field tables and type modifiers.
     */
    private static class TypeName {
        String unqualified;
        String qualified;
        String mangled;

        public TypeName(String qualifiedName) {
            this.qualified = qualifiedName;
            String[] names = qualified.split("::"); //$NON-NLS-1$
            unqualified = names[names.length - 1];
            mangled = qualified.replaceAll("::", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * "ns::Inner::Foo" gives "ns::Inner", and an unqualified "Foo" gives "".
         */
        public String getContainerScope() {
            int i = qualified.lastIndexOf("::");
            if (i == -1) {
                return "";
            }
            return qualified.substring(0, i);
        }

        public boolean isQualified() {
            return qualified.contains("::");
        }
    }

    /**
     * Works in two phases. The compute block picks per-kind C++ statements for init, copy, move
     * and destroy, plus default serializers, and builds the field table for classes. The rest
     * emits the descriptor definition or extern, the extern declaration, the typed-value struct
     * and the installer. Finally it restores file ordering: the extern goes after the leading
     * includes and the ending snippets go last.
     */
    public void generateTypeDescriptor(IASTAttributeOwner spec, Map<String, CPPSourceFile> typeDescriptorFiles) {
        TypeName typeName = null;
        String initCode = null;
        String copyCode = null;
        String moveCode = null;
        String destroyCode = null;
        // default serialization functions for enum and simple ones:
        CPPExpression decodeFuncRef = framework.nullPointer,
                encodeFuncRef = framework.nullPointer;
        CPPVariable fields = null;

        // At most one branch runs. A spec matching none leaves typeName null, and the method then
        // returns without emitting anything.
        compute: {
            if (spec instanceof IASTEnumerationSpecifier) {
                IASTEnumerationSpecifier enumSpec = (IASTEnumerationSpecifier) spec;
                typeName = new TypeName(CppASTUtils.getQualifiedTypeName(enumSpec));
                boolean isScoped = enumSpec instanceof ICPPASTEnumerationSpecifier
                        && ((ICPPASTEnumerationSpecifier) enumSpec).isScoped();
                // An enum with no enumerators leaves initCode null, so the init slot falls back to
                // a null pointer unless a custom function exists.
                if (enumSpec.getEnumerators().length > 0) {
                    // Scoped enumerators need the enum's own name as prefix, while unscoped ones
                    // live in the enclosing scope; for ns::Color { Red } the statement is "*target
                    // = ns::Red", and for an enum class it is "*target = ns::Color::Red".
                    if (isScoped) {
                        initCode = "*target = " + typeName.qualified + "::" + enumSpec.getEnumerators()[0].getName().toString();
                    } else {
                        String containerScope = typeName.getContainerScope();
                        initCode = "*target = " + (containerScope.isEmpty() ? "" : (containerScope + "::")) +
                                enumSpec.getEnumerators()[0].getName().toString();
                    }
                }
                copyCode = "*target = *source"; //$NON-NLS-1$
                // no move is needed for enums
                decodeFuncRef = framework.RTenum_decode;
                encodeFuncRef = framework.RTenum_encode;
            } else if (spec instanceof IASTCompositeTypeSpecifier) {
                IASTCompositeTypeSpecifier compSpec = (IASTCompositeTypeSpecifier) spec;
                typeName = new TypeName(CppASTUtils.getQualifiedTypeName(compSpec));
                // Placement new builds the value in caller-provided storage. The destructor is
                // called explicitly, using the qualified form target->ns::Foo::~Foo() when the
                // name has a scope.
                initCode = "(void)new( target ) " + typeName.qualified; //$NON-NLS-1$
                copyCode = "(void)new( target ) " + typeName.qualified + "( *source )"; //$NON-NLS-1$ //$NON-NLS-2$
                if (framework.isNewCPP) {
                    moveCode = "(void)new( target ) " + typeName.qualified + "( std::move(*source) )"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (typeName.isQualified()) {
                    destroyCode = "target->" + typeName.qualified + "::~" + typeName.unqualified + "()"; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    destroyCode = "target->~" + typeName.unqualified + "()"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                decodeFuncRef = framework.RTstruct_decode;
                encodeFuncRef = framework.RTstruct_encode;
                IASTDeclaration[] declarations = compSpec.getDeclarations(false);
                boolean fieldDescriptorPresent = false;
                for (IASTDeclaration d : declarations) {
                    if (d instanceof IASTSimpleDeclaration) {
                        IASTSimpleDeclaration decl = (IASTSimpleDeclaration) d;
                        IASTDeclSpecifier declSpecifier = decl.getDeclSpecifier();
                        if (CppASTUtils.isVariableDecl(decl)) {
                            boolean isStatic = declSpecifier.getStorageClass() == IASTDeclSpecifier.sc_static;
                            // A static member whose specifier prints exactly "const
                            // RTFieldDescriptor" means the class declares the field table itself;
                            // the table is renamed to that member further down.
                            if (isStatic && declSpecifier.toString().equals("const RTFieldDescriptor")) {
                                fieldDescriptorPresent = true;
                            }
                            // A field gets an entry only when it is non-static, has no
                            // rt::no_descriptor attribute, and has a descriptor. The descriptor
                            // comes from rt::type_descriptor, which takes precedence, or else from
                            // the type manager; fields with neither are skipped.
                            if (!isStatic && !CppASTUtils.hasAttribute(decl, "rt", "no_descriptor")) {
                                // non-static field whose type has a custom or known type descriptor
                                String fieldTypeName = CppASTUtils.getQualifiedTypeName(declSpecifier);
                                String customTypeDescriptor = CppASTUtils.getAttributeStringArg(decl, "rt", "type_descriptor"); //$NON-NLS-1$ //$NON-NLS-2$
                                String typeDescriptor = customTypeDescriptor != null ? customTypeDescriptor
                                        : CPPTypeManagerART.getTypeDescriptor(fieldTypeName);
                                if (typeDescriptor != null) {
                                    // When the field's type has its own generated descriptor file,
                                    // its header is included so the descriptor address below
                                    // resolves.
                                    CPPSourceFile typeDescFile = typeDescriptorFiles.get(fieldTypeName);
                                    if (typeDescFile != null) {
                                        sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude(
                                                CPPIncludeOrganizer.getIncludePath(typeDescFile.getName() + ".h"), false, true)); //$NON-NLS-1$
                                    }

                                    // Each declarator of a multi-name declaration such as int a,
                                    // b; gets its own entry.
                                    for (IASTDeclarator declarator : decl.getDeclarators()) {
                                        if (!(declarator instanceof IASTFunctionDeclarator)) { // skip fun decls
                                            // The table is created on the first describable field
                                            // only, so a class without such fields keeps fields
                                            // null and its descriptor gets count 0 and a null
                                            // table.
                                            if (fields == null) {
                                                fields = CPPTransformerART.newDescriptor(
                                                        "rtg_" + typeName.unqualified + "_fields", //$NON-NLS-1$ //$NON-NLS-2$
                                                        framework.RTFieldDescriptorArray,
                                                        CppModelUtil.newCompositeInit(new CPPExpression[0]));
                                                fields.setInHeader(false);
                                            }

                                            String declName = declarator.getName().toString();
                                            CPPExpression rtOffsetOfSecondArg = expr(declName);
                                            CPPExpression typeModifierExpr = framework.nullPointer;
                                            if (!CppASTUtils.hasAttribute(decl, "rt", "no_type_modifier")) { //$NON-NLS-1$ //$NON-NLS-2$
                                                // Only one-dimensional arrays get a modifier. For
                                                // int v[N] in Foo, the offset uses v[0] and the
                                                // modifier rtg_tm_Foo_v holds size N with
                                                // indirection 0; multi-dimensional arrays keep the
                                                // plain name and no modifier.
                                                if (declarator instanceof IASTArrayDeclarator) {
                                                    IASTArrayDeclarator arrayDeclarator = (IASTArrayDeclarator) declarator;
                                                    IASTArrayModifier arrayModifiers[] = arrayDeclarator.getArrayModifiers();
                                                    if (arrayModifiers != null && arrayModifiers.length == 1) {
                                                        // array type modifier
                                                        rtOffsetOfSecondArg = expr(declName + "[0]"); //$NON-NLS-1$
                                                        IASTExpression sizeExpr = arrayModifiers[0]
                                                                .getConstantExpression();
                                                        String sizeExprStr = ASTStringUtil.getExpressionString(sizeExpr);
                                                        CPPVariable tmVar = generateTypeModifier(
                                                                typeName.unqualified, declName, sizeExprStr, 0);
                                                        typeModifierExpr = framework.getAddress(tmVar.getName());
                                                        sourceFile.getDeclarations().add(tmVar);
                                                    }
                                                } else if (declarator.getPointerOperators().length != 0) {
                                                    // pointer type modifier
                                                    CPPVariable tmVar = generateTypeModifier(typeName.unqualified,
                                                            declName, "1", 1); //$NON-NLS-1$
                                                    typeModifierExpr = framework.getAddress(tmVar.getName());
                                                    sourceFile.getDeclarations().add(tmVar);
                                                }
                                            }
                                            ((CPPCompositeExpression) fields.getInitialValue()).getExpressions()
                                                    .add(CppModelUtil.newCompositeInit(new CPPExpression[] { framework.getString(declName),
                                                            CppModelUtil.newFunctionCall("RTOffsetOf",
                                                                    new CPPExpression[] { expr(typeName.qualified),
                                                                            rtOffsetOfSecondArg }),
                                                            framework.getAddress(typeDescriptor),
                                                            typeModifierExpr }));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Turns the table into the definition of the class's own static member
                // Type::rtg_Type_fields, so static storage is dropped from the definition.
                if (fieldDescriptorPresent && fields != null) {
                    fields.setName(typeName.qualified + "::" + fields.getName()); //$NON-NLS-1$
                    fields.setStatic(false);
                }
            } else if (spec instanceof ICPPASTNamedTypeSpecifier
                    || spec instanceof ICPPASTAliasDeclaration) {
                typeName = new TypeName(CppASTUtils.getQualifiedTypeName(spec));
                initCode = "(void)new( target ) " + typeName.qualified; //$NON-NLS-1$
                copyCode = "(void)new( target ) " + typeName.qualified + "( *source )"; //$NON-NLS-1$ //$NON-NLS-2$
                if (framework.isNewCPP) {
                    moveCode = "(void)new( target ) " + typeName.qualified + "( std::move(*source) )"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (typeName.isQualified()) {
                    destroyCode = "target->" + typeName.qualified + "::~" + typeName.unqualified + "()"; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    destroyCode = "target->~" + typeName.unqualified + "()"; //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if (spec instanceof IASTSimpleDeclSpecifier) {
                typeName = new TypeName(CppASTUtils.getQualifiedTypeName(spec));
                initCode = "*target = 0"; //$NON-NLS-1$
                copyCode = "*target = *source"; //$NON-NLS-1$
                // no move is needed for primitive types
            }
        }

        if (typeName == null) {
            return;
        }
        // Read again from the spec itself; TRUE yields a full definition, and anything else yields
        // only an extern.
        GenerateDescriptor generateDescriptor = getGenerateDescriptor(spec);
        String baseName = null;
        if (spec instanceof IASTCompositeTypeSpecifier) {
            IASTCompositeTypeSpecifier compSpec = (IASTCompositeTypeSpecifier) spec;
            // Only the first base specifier is used, so the descriptor links to a single super
            // descriptor.
            for (IASTNode iastNode : compSpec.getChildren()) {
                if (iastNode instanceof ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) {
                    baseName = ((ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier) iastNode).getNameSpecifier()
                            .toString();
                    break;
                }
            }
        }

        // The definition lives in the body file, and the copy below is an extern declaration moved
        // to the header.
        CPPVariable typeDescriptor = CppModelUtil.newVariable(RTType_ + typeName.mangled, framework.RTObject_class, null);
        typeDescriptor.setInHeader(false);
        typeDescriptor.setSourceElement(TypeDescriptorSourceElementKind.TypeVar);

        CPPVariable typeDescriptorExternDecl = CppModelUtil.newVariable(RTType_ + typeName.mangled, framework.RTObject_class, null);
        typeDescriptor.setSourceElement(TypeDescriptorSourceElementKind.TypeVar);
        typeDescriptorExternDecl.setInBody(false); // move to header
        typeDescriptorExternDecl.setExtern(true);

        if (generateDescriptor == GenerateDescriptor.TRUE) {
            CPPExpression cppSuperDescriptor = framework.nullPointer;
            CPPExpression cppSuperAccessor = framework.nullPointer;
            if (baseName != null) {
                // In an RTType_ file, a base that is not a known RT class gets an include of its
                // own RTType_ header so that &RTType_<base> resolves.
                if (sourceFile.getName().startsWith(RTType_)) { // if generating RTType_ files
                    if (!CPPTypeManagerART.RTClasses.containsKey(baseName)) {
                        sourceFile.getDeclarations().add(CPPIncludeOrganizer.createInclude(
                                CPPIncludeOrganizer.getIncludePath(RTType_ + baseName + ".h"), false, true)); //$NON-NLS-1$
                    }
                }
                cppSuperDescriptor = framework.getAddress(RTType_ + baseName);
                // Generates an accessor whose body is "return target", with the base pointer as
                // return type, so a derived object is handed out as its base.
                cppSuperAccessor = descriptorFuncRef(DFunc._super_accessor, typeName,
                        "return target", //$NON-NLS-1$
                        framework.nullPointer,
                        framework.pointerType(framework.getCPPType(baseName)));
            }

            boolean isAbstract = false;
            boolean isMoveable = true;
            // Abstractness cached in class info is reused. Otherwise it is computed from own or
            // inherited pure virtual functions and written back, so later lookups skip the walk.
            if (spec instanceof ICPPASTCompositeTypeSpecifier) {
                ICPPASTCompositeTypeSpecifier cppCompSpec = (ICPPASTCompositeTypeSpecifier) spec;
                IASTName className = cppCompSpec.getName();
                CppClassInfo cppClassInfo = ParserUtils.getCppClassInfo(className.toString());
                if (cppClassInfo != null) {
                    isAbstract = cppClassInfo.isTypeAbstract();
                    if (!isAbstract) {
                        isAbstract = cppClassInfo.hasPureVirtualFunction() ||
                                hasPureVirtualFunctionFromParent(className.toString(), cppCompSpec.getBaseSpecifiers());
                        cppClassInfo.setTypeAbstract(isAbstract);
                    }
                    isMoveable = cppClassInfo.isTypeMoveable();
                }
            }
            // A non-moveable type loses its move statement, so the move slot becomes a null
            // pointer unless a custom move exists.
            if (!isMoveable) {
                moveCode = null; // no generated move function for non-moveable types
            }
            // Aggregate initializer slots: super descriptor, super accessor, name, a zero version
            // placeholder, sizeof, init, copy, move (behind RT_VERSION_NUMBER), decode
            // (OBJECT_DECODE), encode (OBJECT_ENCODE), destroy, field count and field table.
            // Abstract types get RTabstract_ stubs for init, copy and move.
            typeDescriptor.setInitialValue(CppModelUtil.newCompositeInit(new CPPExpression[] { cppSuperDescriptor,
                    cppSuperAccessor,
                    framework.getString(typeName.qualified),
                    CppModelUtil.newRawExpr("0 /* " + framework.RTVersionId.getName() + " */"),
                    expr("sizeof( " + typeName.qualified + " )" + framework.NOLINT_bugprone_sizeof_expression),
                    descriptorFuncRef(DFunc._init, typeName, initCode, framework.nullPointer, null, isAbstract),
                    descriptorFuncRef(DFunc._copy, typeName, copyCode, framework.nullPointer, null, isAbstract),
                    CppModelUtil.newConditionalExpression("RT_VERSION_NUMBER >= 7105", 0,
                            new CPPExpression[] { descriptorFuncRef(DFunc._move, typeName, moveCode, framework.nullPointer, null, isAbstract) }),
                    CppModelUtil.newConditionalExpression("OBJECT_DECODE", 0,
                            new CPPExpression[] { descriptorFuncRef(DFunc._decode, typeName, null, decodeFuncRef, null) }),
                    CppModelUtil.newConditionalExpression("OBJECT_ENCODE", 0,
                            new CPPExpression[] { descriptorFuncRef(DFunc._encode, typeName, null, encodeFuncRef, null) }),
                    descriptorFuncRef(DFunc._destroy, typeName, destroyCode, framework.RTnop_destroy, null),
                    fields == null ? framework.getInteger(0)
                            : framework.getInteger(((CPPCompositeExpression) fields.getInitialValue()).getExpressions()
                            .size()),
                    fields == null ? framework.nullPointer : expr(fields.getFullyQualifiedName()) }));
        } else {
            // Manual descriptors are only declared extern here, so their definition must come from
            // other code.
            typeDescriptor.setInBody(false);
            typeDescriptor.setExtern(true);
        }

        // The field table is appended before the descriptor that refers to it by name.
        if (fields != null) {
            sourceFile.getDeclarations().add(fields);
        }
        sourceFile.getDeclarations().add(typeDescriptor);

        // Counts leading includes and RT header preface snippets; the scan stops at the first
        // other declaration.
        int pos = 0;
        // skip leading includes and RT header preface code snippets
        for (CPPDeclaration decl : sourceFile.getDeclarations()) {
            if (decl instanceof CPPInclude) {
                ++pos;
            } else if (decl instanceof CPPUserDeclaration) {
                Object sourceElement = decl.getSourceElement();
                if (sourceElement instanceof CodeSnippet) {
                    String csName = ((CodeSnippet) sourceElement).getName();
                    if (AllRTCodeSnippets.RT_HEADER_PREFACE.equals(csName)) {
                        ++pos;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        // insert external declaration for typeDescriptor after the leading includes and preface
        sourceFile.getDeclarations().add(pos, typeDescriptorExternDecl);

        // struct RTTypedValue_<Type>
        CPPCompositeType typedValue = newStruct("RTTypedValue_" + typeName.mangled); //$NON-NLS-1$
        CppModelUtil.newField(typedValue, CPPVisibility.PUBLIC, false, "data", framework.PCVOID); //$NON-NLS-1$
        CppModelUtil.newField(typedValue, CPPVisibility.PUBLIC, false, "type", framework.RTObject_classPtr); //$NON-NLS-1$
        // rValueRef defaults to false, is defined in the header only, and only the move
        // constructors set it to true.
        if (framework.isNewCPP) {
            CPPVariable field = CppModelUtil.newField(typedValue, CPPVisibility.PUBLIC, false, "rValueRef", //$NON-NLS-1$
                    framework.constType(framework.BOOL), expr("false")); //$NON-NLS-1$
            field.setDefinitionInHeader(true);
            field.setInBody(false);
        }
        // Four constructor variants: copy or move, each with the fixed descriptor or a
        // caller-given one; the move variants vanish without newer C++.
        addTypedValueConstructor(typedValue, typeName, false, 1);
        addTypedValueConstructor(typedValue, typeName, true, 1);
        addTypedValueConstructor(typedValue, typeName, false, 2);
        addTypedValueConstructor(typedValue, typeName, true, 2);
        addTypedValueDestructor(typedValue);
        sourceFile.getDeclarations().add(typedValue);

        // installer of the type descriptor, only when OBJECT_DECODE is set
        CPPVariable typeInstaller = CppModelUtil.newVariable("rtg_" + typeName.mangled + "_installer", framework.RTTypeInstaller, //$NON-NLS-1$ //$NON-NLS-2$
                expr(typeDescriptor.getFullyQualifiedName()));
        typeInstaller.setConstructInstance(true);
        CPPDeclaration typeInstallerCondDecl = CppModelUtil.newConditionalDeclaration("OBJECT_DECODE", 0, new CPPDeclaration[] { typeInstaller });
        typeInstallerCondDecl.setInHeader(false);
        sourceFile.getDeclarations().add(typeInstallerCondDecl);

        /*
         * Keep the RT header and implementation ending snippets at the end of the file
         */
        int lastPos = sourceFile.getDeclarations().size() - 1;
        // Walks backwards and moves each RT header or implementation ending snippet to the last
        // position (EList.move(newPosition, oldPosition)), so newly appended declarations stay
        // before them.
        for (int i = lastPos; i >= 0; --i) {
            CPPDeclaration decl = sourceFile.getDeclarations().get(i);
            if (decl instanceof CPPUserDeclaration) {
                Object sourceElement = decl.getSourceElement();
                if (sourceElement instanceof CodeSnippet) {
                    String csName = ((CodeSnippet) sourceElement).getName();
                    if (AllRTCodeSnippets.RT_HEADER_ENDING.equals(csName) ||
                            AllRTCodeSnippets.RT_IMPL_ENDING.equals(csName)) {
                        sourceFile.getDeclarations().move(lastPos, i);
                    }
                }
            }
        }
    }

    /**
     * Builds static private rtg_tm_<Type>_<field> = {number function, size, indirection}. With a
     * custom rtg_nefb_ function present, the size slot becomes a 0 placeholder; otherwise
     * RTNumberConstant is used with the given size.
     */
    private CPPVariable generateTypeModifier(String typeName, String declName, String size, int indirect) {
        String tmName = "rtg_tm_" + typeName + "_" + declName; //$NON-NLS-1$
        CPPVariable tmVar = CPPTransformerART.factory.createCPPVariable();
        CPPCompositeExpression init = CPPTransformerART.factory.createCPPCompositeExpression();
        List<CPPExpression> exprs = init.getExpressions();

        CPPExpression customNumFuncRef = descriptorNumFuncRef(typeName, declName);
        exprs.add(customNumFuncRef == null ? framework.RTNumberConstant : descriptorNumFuncRef(typeName, declName));
        exprs.add(customNumFuncRef == null ? expr(size) : expr("0 /* unused (custom RTNumberFunction) */")); //$NON-NLS-1$
        exprs.add(framework.getInteger(indirect));

        tmVar.setInitialValue(init);
        tmVar.setName(tmName);
        tmVar.setStatic(true);
        tmVar.setType(framework.RTTypeModifier);
        tmVar.setVisibility(CPPVisibility.PRIVATE);
        tmVar.setInHeader(false); // definition in body
        return tmVar;
    }

    /**
     * Abstract types get RTabstract<suffix>, for example RTabstract_copy, and custom and generated
     * functions are both bypassed.
     */
    protected CPPExpression descriptorFuncRef(DFunc dFunc, TypeName typeName, String defaultCode,
            CPPExpression defaultFuncRef, CPPDataType returnType, boolean isAbstract) {
        if (isAbstract) {
            return expr("RTabstract" + dFunc.toString()); //$NON-NLS-1$
        } else {
            return descriptorFuncRef(dFunc, typeName, defaultCode, defaultFuncRef, returnType);
        }
    }

    /**
     * Resolution order: a user function of this kind, cast to the slot type; for move with only a
     * custom copy, the default reference; with no code, the default reference; otherwise a
     * generated function for the code.
     */
    protected CPPExpression descriptorFuncRef(DFunc dFunc, TypeName typeName, String defaultCode, CPPExpression defaultFuncRef,
            CPPDataType returnType) {
        Set<DFunc> funcs = customFuncs.get(typeName.mangled);
        if (funcs != null) {
            if (funcs.contains(dFunc)) {
                return funcRef("rtg_" + typeName.mangled + dFunc.toString(), descCppTypes.get(dFunc)); //$NON-NLS-1$
            } else if (dFunc == DFunc._move && funcs.contains(DFunc._copy)) {
                // custom copy without custom move: no generated move function
                return defaultFuncRef;
            }
        }
        if (defaultCode == null) {
            return defaultFuncRef;
        }
        return funcRef(descriptorFunc(dFunc, typeName, defaultCode, returnType), descCppTypes.get(dFunc));
    }

    /**
     * Emits rtg_<mangled><suffix>(type parameter, Type* target[, source]), with a const source for
     * copy and a non-const one for move. The super accessor drops the type parameter. Encode and
     * decode return int, the accessor returns returnType, and the rest return void. The body is
     * the single code statement, or empty when code is null.
     */
    protected CPPFunction descriptorFunc(DFunc dFunc, TypeName typeName, String code, CPPDataType returnType) {
        CPPDataType cppType = framework.getCPPType(typeName.qualified);
        CPPFunctionParameter sourceParam = null;
        CPPFunctionParameter typeParameter = CppModelUtil.newParameter(framework.type_parameter_name,
                framework.RTObject_classPtr);
        if (dFunc == DFunc._copy) {
            sourceParam = CppModelUtil.newParameter("source", framework.pointerType(framework.constType(cppType))); //$NON-NLS-1$
        } else if (dFunc == DFunc._move) {
            sourceParam = CppModelUtil.newParameter("source", framework.pointerType(cppType)); //$NON-NLS-1$
        } else if (dFunc == DFunc._super_accessor) {
            typeParameter = null;
        }
        CPPFunction descFunc = CppModelUtil.newFunction("rtg_" + typeName.mangled + dFunc.toString(), //$NON-NLS-1$
                (dFunc == DFunc._encode || dFunc == DFunc._decode) ? framework.INT :
                        (dFunc == DFunc._super_accessor ? returnType : framework.VOID),
                true,
                code == null ? CppModelUtil.newBody(new CPPStatement[0])
                        : CppModelUtil.newBody(new CPPStatement[] { CPPTransformerART.stmt(expr(code)) }),
                null, null, null,
                new CPPFunctionParameter[] { typeParameter,
                        CppModelUtil.newParameter("target", framework.pointerType(cppType)), //$NON-NLS-1$
                        sourceParam });
        descFunc.setInHeader(false); // definition in body
        sourceFile.getDeclarations().add(descFunc);
        return descFunc;
    }

    /**
     * Looks up by the unqualified type name passed from generateTypeModifier and returns the user
     * function cast to RTNumberFunction, or null when none was declared.
     */
    protected CPPExpression descriptorNumFuncRef(String typeName, String fieldName) {
        Set<String> funcs = customNumFuncs.get(typeName);
        if (funcs != null && funcs.contains(fieldName)) {
            return CppModelUtil.newCast(expr("rtg_nefb_" + typeName + "_" + fieldName), //$NON-NLS-1$ //$NON-NLS-2$
                    framework.RTNumberFunction,
                    framework.castStyle(CPPCastStyle.REINTERPRET));
        }
        return null;
    }
}
