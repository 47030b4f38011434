/*
 * Drives C++ generation for an ART resource: for each root Package, every named packaged element
 * gets a CPPTransformerART whose source file model is collected, while top-level code snippets and
 * class-level rt declaration/implementation snippets feed TypeDescriptorGenerator instances
 * appended to the caller's descriptorGeneratorList. The static transform either runs the full
 * generation or only builds empty source file models, and writeFiles then writes the models
 * incrementally and optionally a makefile. Type descriptors are produced in two phases: generators
 * are gathered (transform, transformTypeDescriptors), then generateTypeDescriptors maps type names
 * to files and lets each generator generate. Every message goes both into a MessageList and to the
 * singleton MessageObserver.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTCodeSnippets;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.ArtlangFactory;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.gen.cpp.make.MakefileGeneratorART;
import com.hcl.rtistic.art.gen.cpp.utils.MetaModelART;
import com.hcl.rtistic.art.message.IMessageObserver;
import com.hcl.rtistic.art.message.LogMessage;
import com.hcl.rtistic.art.message.MessageObserver;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.rtistic.art.validation.ValidationUtils;
import com.hcl.xtools.modelcompiler.common.io.IncrementalFileWriter;
import com.hcl.xtools.modelcompiler.common.messages.EObjectContext;
import com.hcl.xtools.modelcompiler.common.messages.Message;
import com.hcl.xtools.modelcompiler.common.messages.MessageKind;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.metamodel.MMUtils;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.modelcompiler.common.utils.StringUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework;
import com.ibm.xtools.modelcompiler.models.cpp.util.Locations;
import com.ibm.xtools.modelcompiler.models.cpp.writer.CPPSourceWriter;
import com.ibm.xtools.modelcompiler.models.cpp.writer.ICPPSourceFilesInfo;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTAttributeOwner;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.util.TextRegion;
import org.eclipse.xtext.validation.CheckType;
import org.eclipse.xtext.validation.FeatureBasedDiagnostic;
import org.eclipse.xtext.validation.RangeBasedDiagnostic;

/**
 * CPPGeneratorART is the driver for CPP-generation.
 * It creates a CPPTransformerART instance per namedElement of each root package
 * in the resource, and collects the resulting source files.
 *
 * methods: set of methods required by clients; in particular
 * - init() prepare for compile.
 * - transform()
 * - writeFiles()
 * - transformTypeDescriptors() / generateTypeDescriptors()
 *
 */
@SuppressWarnings("restriction")
public class CPPGeneratorART {
	static {
		// Runs once at class load, so the "art" metamodel is registered before any instance or
		// static helper of this class is used.
		MMUtils.registerMM("art", new MetaModelART());
	}

	final IJSTransformConfiguration tcjs;
    final ArtLanguageAccess artLanguageAccess;


    final boolean codeComplianceClangTidy = false;

    final CPPTypeManagerART typeManager;
    final CPPFramework framework;
    final MessageList messages;

    /**
     * Owned by the caller and mutated here: transform and transformTypeDescriptors append to it,
     * and generateTypeDescriptors reads it, so it must be a modifiable list that lives across
     * those calls.
     */
    final List<TypeDescriptorGenerator> descriptorGeneratorList;

    public CPPGeneratorART(IJSTransformConfiguration tcjs,
    		ArtLanguageAccess artLanguageAccess, List<TypeDescriptorGenerator> descriptorGeneratorList) {
        // Uses a fresh MessageList; read it back through getMessages.
        this(tcjs, artLanguageAccess, new MessageList(), descriptorGeneratorList );
    }
    public CPPGeneratorART(IJSTransformConfiguration tcjs,
    		ArtLanguageAccess artLanguageAccess,
    		MessageList messages, List<TypeDescriptorGenerator> descriptorGeneratorList) {
        this.tcjs = tcjs;
        this.artLanguageAccess = artLanguageAccess;
        this.typeManager = new CPPTypeManagerART();
        // The framework is shared by every transformer and descriptor generator this instance
        // creates, so all of them use the same type manager and the code standard taken from tcjs.
        this.framework = new CPPFramework(this.typeManager, TCJS.getCppCodeStandard(tcjs), false);
        this.messages = messages;
        this.descriptorGeneratorList = descriptorGeneratorList;
    }

    public static void init() {
    	// Static and instance-independent; it clears a cache held by StatemachineTransformer so
    	// state from an earlier compile is not reused, and should run before a compile starts.
    	StatemachineTransformer.clearCache();
    }

    /**
     * Transform C++ model compiler unit only
     */
    public CPPSourceFile transformUnit(Map<String, String> definedPreprocessorSymbols) {
    	// No rule configuration, named element or composite structure is passed, so this
    	// transformer only produces the framework unit file.
    	CPPTransformerART transformer = new CPPTransformerART(tcjs, definedPreprocessorSymbols, null, messages, framework, null, null);
        transformer.transform();
        return transformer.sourceFile;
    }
    public static String getCPPFileName(NamedElement namedElem, Resource res) {
    	// A snippet file takes the resource's last URI segment, decoded so escapes such as %20
    	// become spaces; any other element uses its own name.
    	if(namedElem instanceof CodeSnippet) {
    		// use the resource file name
    		return URI.decode(res.getURI().lastSegment());
    	}
    	return namedElem.getName();
    }
    /**
     * Creates the source file models for the named elements of the resource, without generating code.
     * Code snippets of a package share a single source file.
     */
    public static List<CPPSourceFile> getCPPSourceFiles(IJSTransformConfiguration tcjs, Resource res) {

    	List<CPPSourceFile> sourceFiles = new ArrayList<>();

    	for(EObject rootCont: res.getContents()) {
    		// Root objects no longer attached to a resource are skipped, as in transform.
    		if (rootCont.eResource() == null) {
				continue;
			}
    		if( ! (rootCont instanceof com.hcl.rtistic.art.artlang.Package) )
    			continue;
			com.hcl.rtistic.art.artlang.Package artRootPckg = (com.hcl.rtistic.art.artlang.Package) rootCont;

    		// Reset for each root package: the first CodeSnippet creates the shared file and later
    		// snippets of the same package are skipped, so a package has at most one snippet file.
    		boolean userDeclsCreated = false;
    		for(PackagedElement pckElem: artRootPckg.getPackagedElement() ) {
    			if ( ! (pckElem instanceof NamedElement))
    				continue;
    			if(pckElem instanceof CodeSnippet ) {
    				if( userDeclsCreated == true )
    					continue;
    				userDeclsCreated = true;
    			}
    			CPPSourceFile sourceFile = CPPFactory.eINSTANCE.createCPPSourceFile();
                CPPTransformerART.initSourceFile(sourceFile, getCPPFileName((NamedElement)pckElem, res), tcjs, true);
                CPPTransformerART.setFileGeneration(sourceFile, (NamedElement)pckElem);
                sourceFiles.add(sourceFile);
    		}
    	}
    	return sourceFiles;
    }


    /**
     * Stores the message and forwards it as a log entry; the element is attached only when the
     * context is an EObjectContext (ArtObjectContext is a subtype), otherwise the entry carries
     * null.
     */
    public static void addMessage(MessageList messages, Message msg) {
    	messages.add(msg);
        IMessageObserver messageObserver = MessageObserver.getInstance();
        EObject eObject = null;
        if ( msg.context instanceof EObjectContext || msg.context instanceof ArtObjectContext )
        	eObject = ((EObjectContext)msg.context).eObject;
    	messageObserver.buildLogMessage(new LogMessage(msg.kind.toString(), eObject, msg.message));
    }

    public static void addDiagnosticMessage(MessageList messages, RulesConfiguration.Rule rule, String message, EObject obj, EStructuralFeature structuralFeature) {
    	// Same as the full overload with no related elements, so no extra text lines and the
    	// default related-elements value.
    	addDiagnosticMessage(messages, rule, message, obj, structuralFeature, null, null);
    }
    
    public static void addDiagnosticMessage(MessageList messages, RulesConfiguration.Rule rule, String message, 
    		EObject obj, EStructuralFeature structuralFeature, 
    		Collection<? extends EObject> diagRelatedElements, String diagRelatedElementsDescription) {
    	
    	// A disabled rule yields neither a list message nor an observer diagnostic.
    	if ( ! rule.isEnabled() )
    		return;

    	// Starts as a warning; Error and Info statuses override both the message kind and the
    	// diagnostic severity together, and any other status stays a warning.
    	MessageKind kind = MessageKind.WARNING;
    	int severity = Diagnostic.WARNING;
    	if ( rule.status == RulesConfiguration.RuleStatus.Error ) {
    		kind = MessageKind.ERROR;
    		severity = Diagnostic.ERROR;
    	}
    	else if ( rule.status == RulesConfiguration.RuleStatus.Info ) {
    		kind = MessageKind.INFO;
    		severity = Diagnostic.INFO;
    	}
    	// The ArtObjectContext makes the message print the element's file position and name
    	// instead of the default context text.
    	Message msg = new Message(kind, message, new ArtObjectContext(obj), rule.id);
    	messages.add(msg);
    	
    	// Each related element becomes an indented TEXT line such as "    <description> :
    	// <position> : <name>", and a blank TEXT line closes the group; both the collection and
    	// the description must be non-null.
    	if ( diagRelatedElements != null && diagRelatedElementsDescription != null ) {
    		for (EObject elem: diagRelatedElements) {
    			messages.add( new Message(MessageKind.TEXT, "    " + diagRelatedElementsDescription + " : " + 
    					 new ArtObjectContext(elem).toString()) );
    		}
    		messages.add( new Message(MessageKind.TEXT, "") );
    	}
    	
        IMessageObserver messageObserver = MessageObserver.getInstance();
    			
    	Diagnostic diagnostic = null;
    	String[] relatedElements = RulesConfiguration.NO_RELATED_ELEMENTS;
    	// The same condition replaces the default with a one-element array holding the JSON built
    	// from the related elements.
    	if ( diagRelatedElements != null && diagRelatedElementsDescription != null ) {
    		String relatedElementsJSON = 
    				ValidationUtils.getJSONForRelatedElements(diagRelatedElements.iterator(), diagRelatedElementsDescription);
    		relatedElements = new String[] {relatedElementsJSON}; 
    	}

    	// When the rule asks for a text region, the diagnostic covers that offset and length;
    	// otherwise it is attached to the structural feature at index 0.
    	TextRegion textRegion = RulesConfiguration.shouldReportAsTextRegion(obj, structuralFeature);
    	if( textRegion != null )
	    	diagnostic = new RangeBasedDiagnostic(severity, message, obj, textRegion.getOffset(), textRegion.getLength(), CheckType.NORMAL, rule.code, relatedElements) {};
    	else 
	    	diagnostic = new FeatureBasedDiagnostic(severity, message, obj, structuralFeature, 0, CheckType.NORMAL, rule.code, relatedElements);
    	
    	messageObserver.diagnosticMessage(diagnostic);
    }

    public static void internalError(MessageList messages, String message, String uri) {
    	// Records an ERROR with no element, logs it, then reports it to the observer together with
    	// the URI.
    	messages.add(new Message(MessageKind.ERROR, message));
        IMessageObserver messageObserver = MessageObserver.getInstance();
    	messageObserver.buildLogMessage(new LogMessage("ERROR", null, message));
        messageObserver.internalError(message, uri);
    }

    public static void internalError(MessageList messages, Message message, String uri) {
    	// we want 2 slashes in the file path, so switch to a hierarchical URI with an empty authority:
    	if (uri.endsWith(".tcjs")) {
    		URI u = URI.createURI(uri);
    		URI uriWithAuthority = URI.createHierarchicalURI(u.scheme(), "", u.device(), u.segments(), u.query(), u.fragment());
    		uri = uriWithAuthority.toString();
    	}
    	messages.add(message);
        IMessageObserver messageObserver = MessageObserver.getInstance();
        String messageStr = message.toString();
    	messageObserver.buildLogMessage(new LogMessage("ERROR", null, messageStr));
        messageObserver.internalError(messageStr, uri);
    }

    /**
     * Transforms the resource into source file models. If no code is to be generated,
     * only the source file models are created.
     *
     * @see CPPGeneratorART#transform
     */
    public static List<CPPSourceFile> transform(IJSTransformConfiguration tcjs, Map<String, String> definedPreprocessorSymbols, ArtLanguageAccess artLanguageAccess, Resource resource, boolean doGenerateCode,
                                                List<TypeDescriptorGenerator> descriptorGeneratorList) {

    	// Each call builds its own generator and MessageList; those messages also reach the
    	// observer through addMessage and internalError.
    	CPPGeneratorART cppGenerator = new CPPGeneratorART(tcjs, artLanguageAccess, new MessageList(), descriptorGeneratorList);
        try {
            if (doGenerateCode) {
                return cppGenerator.transform(resource, definedPreprocessorSymbols);
            } else {
            	// only create the source file models, without generating code
                return getCPPSourceFiles(tcjs, resource);
            }
        } catch (Throwable e) {
            internalError(cppGenerator.getMessages(), new Message(e), tcjs.getId());
            return Collections.emptyList();
        }
    }

    /**
     * Transforms all named elements of the root packages of the resource and
     * collects code snippets and class declarations for type descriptor generation.
     *
     * @param resource resource containing the code selected for generation
     * @return the generated source files
     * @see CPPGeneratorART#getCPPSourceFiles
     */
    public List<CPPSourceFile> transform(Resource resource, Map<String, String> definedPreprocessorSymbols) {

    	// One contextual rule configuration is shared by all transformers of the resource, so rule
    	// state carries across root packages.
    	RulesConfiguration.ContextualConfig contextualRuleConfig = new RulesConfiguration.ContextualConfig();

    	addMessage(messages, new Message(MessageKind.INFO, "Transforming " + StringUtils.fileStringForAuthorityURI(resource.getURI())));
    	List<CPPSourceFile> sourceFiles = new ArrayList<>();

		// A single generator collects every top-level code snippet of all root packages; it is
		// created on the first snippet with code and added to descriptorGeneratorList only after
		// the loop.
		TypeDescriptorGenerator descriptorGenerator = null;

		// iterate over a snapshot, as the resource contents may change during the transformation
		List<EObject> resourceContents = new ArrayList<>();
		resource.getContents().forEach(resourceContents::add);
	    for(EObject rootCont: resourceContents) {
			// The try sits inside the loop, so a failure in one root package is reported against
			// the resource URI and the loop goes on with the next root.
			try {

                if (rootCont.eResource() == null) {
                    continue;
                }
                if (!(rootCont instanceof com.hcl.rtistic.art.artlang.Package))
                    continue;
                com.hcl.rtistic.art.artlang.Package artRootPckg = (com.hcl.rtistic.art.artlang.Package) rootCont;

                // One composite structure per root package, shared by the transformers of its
                // elements.
                CPPTransformerART.CompositeStructure compositeStructure = new CPPTransformerART.CompositeStructure();

                for (PackagedElement pckElem : artRootPckg.getPackagedElement()) {
                    if (!(pckElem instanceof NamedElement namedElement))
                        continue;
                    CPPTransformerART transformer = new CPPTransformerART(
                    		tcjs, definedPreprocessorSymbols, contextualRuleConfig, messages, framework, namedElement, compositeStructure);
                    // Code snippets are not transformed. Their code goes to the shared descriptor
                    // generator, which also adds them as user declarations to its own source file.
                    if (namedElement instanceof CodeSnippet) {
                        descriptorGenerator = generateTypeDescriptorsForCodeSnippet((CodeSnippet) namedElement, descriptorGenerator, resource, definedPreprocessorSymbols, sourceFiles, null);

                        continue;
                    }
                    transformer.transform();
                    sourceFiles.add(transformer.sourceFile);

                    if (namedElement instanceof com.hcl.rtistic.art.artlang.Class) {
                        String descriptorDirective = AllRTModelUtils._NamedElement.getPropertyValue(namedElement, "generate_descriptor");
                        // "false" turns descriptors off for the class; "manual" selects the manual
                        // attribute; any other value, or no property, selects the automatic one.
                        if (!"false".equals(descriptorDirective)) {
                            // the descriptor of a class goes into the class's own file
                            TypeDescriptorGenerator classDescriptorGenerator = null;
                            String attr = "manual".equals(descriptorDirective)
                                    ? "[[rt::manual_descriptor]] "
                                    : "[[rt::auto_descriptor]] ";
                            // For a class Point with "manual" this starts "class
                            // [[rt::manual_descriptor]] Point {\n"; the rt declaration snippets
                            // are appended and "};" closes it.
                            String classDecl = "class " + attr + namedElement.getName() + " {\n";
                            for(CodeSnippet snippetInClass : ((com.hcl.rtistic.art.artlang.Class) namedElement).getCodeSnippet()) {
                            	// Snippets without code are skipped, so they add nothing to the
                            	// class text or the generator.
                            	if(snippetInClass.getCode() == null){
                            		continue;
	            				}
                            	if(AllRTCodeSnippets.RT_DECL.equals(snippetInClass.getName())) {
                                    classDecl += snippetInClass.getCode() + "\n";
                                } else if(AllRTCodeSnippets.RT_IMPL.equals(snippetInClass.getName())) {
                                    // Implementation snippets are parsed into the class's own
                                    // source file, which is passed as the existing file, so no
                                    // separate user declaration is added for them.
                                    classDescriptorGenerator = generateTypeDescriptorsForCodeSnippet(snippetInClass, classDescriptorGenerator, resource, definedPreprocessorSymbols, sourceFiles, transformer.sourceFile);
                                }
                            }
                            classDecl += "};";
                            // The synthetic declaration is wrapped in a detached snippet so it can
                            // go through the same helper; its code is never null, so
                            // classDescriptorGenerator is non-null at the check below.
                            CodeSnippet temporarySnippet = ArtlangFactory.eINSTANCE.createCodeSnippet();
                            temporarySnippet.setCode(classDecl);
                            classDescriptorGenerator = generateTypeDescriptorsForCodeSnippet(temporarySnippet, classDescriptorGenerator, resource, definedPreprocessorSymbols, sourceFiles, transformer.sourceFile);
                            // Only class generators that found declarations take part in
                            // generateTypeDescriptors.
                            if (classDescriptorGenerator.hasDeclarations()) {
                                descriptorGeneratorList.add(classDescriptorGenerator);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
				String uri = resource.getURI().toString();
                internalError(messages, new Message(e), uri);
            }
        }
	    // Stays null when no top-level snippet had code; otherwise it is kept only if it found
	    // declarations.
	    if (descriptorGenerator != null && descriptorGenerator.hasDeclarations() ) {
	    	descriptorGeneratorList.add(descriptorGenerator);
	    }

        return sourceFiles;
    }

    private TypeDescriptorGenerator generateTypeDescriptorsForCodeSnippet(CodeSnippet codeSnippet, TypeDescriptorGenerator descriptorGenerator, Resource resource, Map<String, String> definedPreprocessorSymbols, List<CPPSourceFile> sourceFiles, CPPSourceFile existingSourceFile) {
        if(codeSnippet.getCode() == null) {
            // With no code nothing is created, so a null generator stays null.
            return descriptorGenerator;
        }
        if(descriptorGenerator == null) {
            // Created lazily on the first snippet with code; the contains check keeps the
            // generator's source file from being listed twice.
            descriptorGenerator = new TypeDescriptorGenerator(framework, tcjs, definedPreprocessorSymbols, resource, existingSourceFile);
            if (!sourceFiles.contains(descriptorGenerator.sourceFile)) {
				sourceFiles.add(descriptorGenerator.sourceFile);
			}
        }
		// Only snippets without an existing file become user declarations: global ones go into the
		// header, others into the body.
		if (existingSourceFile == null) {
			descriptorGenerator.sourceFile.getDeclarations().add(
					CPPTransformerART.getUserDeclaration(codeSnippet, CPPTransformerART.isGlobalDeclaration(codeSnippet) ? Locations.InHeader : Locations.InBody));
		}
        // The code is always passed to the generator, whether it became a declaration or not.
        descriptorGenerator.addCodeSnippet(codeSnippet.getCode());
        return descriptorGenerator;
	}

	public static void writeFiles(IJSTransformConfiguration tcjs, List<CPPSourceFile> sourceFiles,
								  List<CPPSourceFile> cppSourceFiles, ICPPSourceFilesInfo filesInfo,  boolean generateMakefile, boolean cleanupProjects) {
		// Uses a fresh MessageList and Env, so messages reach the caller only through the
		// observer.
		writeFiles(tcjs, sourceFiles, cppSourceFiles, new MessageList(), new Env(), filesInfo, generateMakefile, cleanupProjects);
	}


    public static void writeFiles(IJSTransformConfiguration tcjs, List<CPPSourceFile> sourceFiles, List<CPPSourceFile> cppSourceFiles, MessageList messages, Env env,
								  ICPPSourceFilesInfo filesInfo,  boolean generateMakefile, boolean cleanupProjects) {

        // Incremental mode writes to the output location configured in tcjs.
        CPPSourceWriter writer = new CPPSourceWriter(messages, env, TCJS.getOutputLocation(tcjs),
                IncrementalFileWriter.Mode.Incremental,filesInfo);
        writer.setCleanupProjects(cleanupProjects);
        try {
        	// The second list is only registered as affected before writing; the files that get
        	// written are the ones in sourceFiles.
        	for (CPPSourceFile affected : cppSourceFiles) {
        		writer.addAffectedFiles(affected);
        	}
            writer.generateFiles(sourceFiles);
        } catch (IOException | InvalidPathException e) {
            internalError(messages, new Message(e), tcjs.getId());
            internalError(messages, "Failed to generate files: " + e.getMessage(), tcjs.getId());
        }

        // This changes the caller's list, so the makefile sees both the written files and the
        // affected ones.
        sourceFiles.addAll(cppSourceFiles);

        if(generateMakefile) {
	        MakefileGeneratorART makefileGenerator = new MakefileGeneratorART(tcjs, sourceFiles, messages, env);
	        try {
	            makefileGenerator.generateMakefile();
	        } catch (IOException e) {
	            internalError(messages, new Message(e), tcjs.getId());
	            internalError(messages, "Failed to generate Makefile: " + e.getMessage(), tcjs.getId());
	        }
        }
    }


    /**
     * Check descriptor generation, also for manually written includes
     */
	public List<CPPSourceFile> transformTypeDescriptors(Map<String, String> definedPreprocessorSymbols) {
		// Each header among the configured source files gets its own generator. Headers without
		// declarations are dropped; the others are both returned and added to
		// descriptorGeneratorList for generateTypeDescriptors.
		List<CPPSourceFile> sourceFiles = new ArrayList<CPPSourceFile>();
		// check all header files; keep only those that contain declarations
		for ( Path hFile: FileUtils.getSourceFiles(tcjs, fileName -> CPPFile.isHFile(fileName)) ) {
        	TypeDescriptorGenerator descriptorGenerator = new TypeDescriptorGenerator(framework, tcjs, definedPreprocessorSymbols, hFile, null);
			if ( descriptorGenerator.hasDeclarations() ) {
				sourceFiles.add(descriptorGenerator.sourceFile);
				this.descriptorGeneratorList.add(descriptorGenerator);
			}
		}
		return sourceFiles;
	}

    /**
     * main call for type descriptor generation.
     */
	public void generateTypeDescriptors() {
		// first map each declared type name to the source file of its descriptor generator
		Map<String, CPPSourceFile> typeDescriptorFiles = new LinkedHashMap<String, CPPSourceFile>();
		for ( TypeDescriptorGenerator typeDescriptorGenerator: this.descriptorGeneratorList ) {
    		// Generators for ART code snippets add no names to the map, but the second loop still
    		// runs them.
    		if ( typeDescriptorGenerator.isArtCodeSnippet )
    			continue;
			for ( IASTAttributeOwner decl: typeDescriptorGenerator.declSpecifiers ) {
		    	String typeName =  TypeDescriptorGenerator.getTypeName(decl);
		    	if ( typeName == null)
		    		continue;
		    	// Declarations with no type name are skipped, and a later generator declaring the
		    	// same name overwrites the earlier file; the LinkedHashMap keeps first-insertion
		    	// order.
		    	typeDescriptorFiles.put(typeName, typeDescriptorGenerator.sourceFile);
			}
		}
		// second generate the type descriptors with every generator
		for ( TypeDescriptorGenerator typeDescriptorGenerator: this.descriptorGeneratorList ) {
    		// Every generator gets the complete map, which is why generation waits until the first
    		// loop has filled it.
    		typeDescriptorGenerator.generate(typeDescriptorFiles);
    	}
	}

    public MessageList getMessages() {
        return messages;
    }
}
