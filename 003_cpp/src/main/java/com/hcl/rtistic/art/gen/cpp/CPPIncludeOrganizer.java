package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.xtools.modelcompiler.common.utils.MCUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPInclude;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.CPPVariable;
import com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework;
import com.ibm.xtools.modelcompiler.models.cpp.util.Locations;

import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the headers and forward declarations needed by the element being generated, then writes
 * them into one source file.
 */
public class CPPIncludeOrganizer {
	
	/**
	 * A location within the produced library/model source files
	 * where an <i>include</i> statement should occur 
	 */
	public enum IncludeLocation {
		
		/**
		 * The constant order is part of merge(): a higher ordinal wins, so never reorder these.
		 */
		forwardReferenceCpp,
		forwardReferenceHeader,
		
		includeCpp,
		forwardReferenceHeader_and_includeCpp,
		includeHeader;
		
		public IncludeLocation merge(IncludeLocation other) {
			if (other == null || other == this)
				return this;
			// Ordinals add to 3 only for forwardReferenceHeader+includeCpp (1+2) or
			// forwardReferenceCpp+forwardReferenceHeader_and_includeCpp (0+3); both need the
			// header declaration and the body include. Example: forwardReferenceCpp merged with
			// includeCpp gives includeCpp, because 0+2 is not 3.
			if (other.ordinal() + ordinal() == 3)
				return forwardReferenceHeader_and_includeCpp;
			return other.ordinal() > ordinal() ? other : this;
		}
		
		public static IncludeLocation getIncludeLocation(Locations location, boolean forwardReference) {
			if (forwardReference)
				return location == Locations.InBody ? forwardReferenceCpp : forwardReferenceHeader;
			return location == Locations.InBody ? includeCpp : includeHeader;
		}
		
		/**
		 * @return whether the include location is associated to a forward reference
		 */
		public boolean isForwardReference() {
			return this == forwardReferenceCpp 
				|| this == forwardReferenceHeader
				|| this == forwardReferenceHeader_and_includeCpp;
		}
		
		/**
		 * @return whether the include location is associated to a forward reference in header
		 */
		public boolean isForwardReferenceInHeader() {
			return this == forwardReferenceHeader
				|| this == forwardReferenceHeader_and_includeCpp;
		}
		
		/**
		 * @return whether the include location is associated to a forward reference in body
		 */
		public boolean isForwardReferenceInBody() {
			return this == forwardReferenceCpp;
		}
		
		/**
		 * @return whether the include location is associated to an inclusion
		 */
		public boolean isInclusion() {
			return this == includeCpp
				|| this == forwardReferenceHeader_and_includeCpp
				|| this == includeHeader;
		}
		
		/**
		 * @return whether the include location is associated to an inclusion in header
		 */
		public boolean isInclusionInHeader() {
			return this == includeHeader;
		}
		
		/**
		 * @return whether the include location is associated to an inclusion in body
		 */
		public boolean isInclusionInBody() {
			return this == includeCpp
				|| this == forwardReferenceHeader_and_includeCpp;
		}
	}
	
	final Map<NamedElement, IncludeLocation> includes = new LinkedHashMap<>();
	final CPPTransformerART cppTransformer;
	/**
	 * Static, so every constructor call replaces it and the static getIncludePath methods read
	 * whichever configuration was set last.
	 */
	private static IJSTransformConfiguration tcjs;
	
	public CPPIncludeOrganizer(CPPTransformerART cppTransformer) {
		this.cppTransformer = cppTransformer;
		tcjs = cppTransformer.tcjs;
	}
	
	/**
	 * Add an include directive for the whole layout of the specified element
	 * in the specified location
	 * @param element
	 * @param location
	 */
	public void addInclude(NamedElement element, Locations location) {
		addInclude(element, location, false);
	}
	
	/**
	 * Add a forward declaration for the specified element
	 * in the specified location
	 * @param element
	 * @param location
	 */
	public void addForwardReference(NamedElement element, Locations location) {
		addInclude(element, location, true);
	}
	
	/**
	 * Add an include dependency to the specified element 
	 * @param element
	 * @param location
	 * @param forwardReference
	 */
	protected void addInclude(NamedElement element, Locations location, boolean forwardReference) {
		// Primitive types and predefined elements are never included or forward referenced
		if (location == Locations.InBoth)
			location = Locations.InHeader;
		// Null elements are ignored. InBoth has already become InHeader here, because a header
		// include also reaches the body.
		if (element != null && !MCUtils.isPrimitiveType(element) && !MCUtils.isPredefinedElement(element)) {
			IncludeLocation incLoc = IncludeLocation.getIncludeLocation(location, forwardReference);
			// Prevent including self
			if (incLoc != IncludeLocation.includeHeader || element != cppTransformer.namedElement) {
				// Requests for the same element merge rather than overwrite, and the LinkedHashMap
				// keeps output in first-request order.
				includes.put(element, incLoc.merge(includes.get(element)));
			}
		}
	}
	
	public static String getIncludePathFor(NamedElement element) {
		String fName = element.getName() + ".h";
		boolean considerSourceSubDir = considerSourceSubdirectoryProperty(element);
		String filename = getIncludePath(fName, considerSourceSubDir);
		return filename;
	}

	public static boolean considerSourceSubdirectoryProperty(NamedElement element) {
		String includedFile = AllRTModelUtils._NamedElement.getPropertyValue(element, "generate_file_header");
		// Only the exact, case-sensitive value "false" turns off the subdirectory; an unset
		// property keeps it.
		boolean considerSourceSubDir = (includedFile == null || !includedFile.equals("false"));
		return considerSourceSubDir;
	}
	
	public static String getIncludePath(String includePathName) {
		return getIncludePath(includePathName, true);
	}
	
	public static String getIncludePath(String includePathName, boolean considerSourceSubDir) {
		String srcSubDir = null;
		if (considerSourceSubDir)
			srcSubDir = TCJS.getSourceSubDirectory(tcjs);
		if (srcSubDir == null || srcSubDir.isEmpty())
			return includePathName;
		// Uses the platform separator, so subdirectory "src" and "Foo.h" give "src/Foo.h", or
		// "src\Foo.h" on Windows.
		return Paths.get(srcSubDir).resolve(includePathName).toString();
	}

	public static CPPInclude createInclude(String filename, boolean inHeader, boolean inBody) {
		CPPInclude incl = CPPFactory.eINSTANCE.createCPPInclude();
		incl.setFilename(filename);
		incl.setInHeader(inHeader);
		incl.setInBody(inBody);
		incl.setQuoted(false);
		return incl;
	}
	
	/**
	 * Generate all needed include directives and forward declarations
	 * at the specified sourceFile.
	 * 
	 * @param sourceFile
	 * @param framework
	 */
	public void generateIncludes(CPPSourceFile sourceFile, CPPFramework framework) {
		// Generate include directives
		for (NamedElement element : includes.keySet()) {
			IncludeLocation included = includes.get(element);
			if (included.isInclusion()) {
				sourceFile.getDeclarations().add(createInclude(
						getIncludePathFor(element),
						included.isInclusionInHeader(),
						included.isInclusionInBody()
				));
			}
		}
		
		// Generate forward declarations in a second time when all includes are done
		for (NamedElement element : includes.keySet()) {
			IncludeLocation included = includes.get(element);
			if (included.isForwardReference()) {
				CPPVariable extern = CPPFactory.eINSTANCE.createCPPVariable();
				extern.setExtern(true);
				extern.setInHeader(included.isForwardReferenceInHeader());
				extern.setInBody(included.isForwardReferenceInBody());
				extern.setName(element.getName());
				// A capsule is declared as an extern RTActorClass named "RTType_" plus its name;
				// other elements get an extern with their own name and no type set.
				if (element instanceof Capsule) {
					extern.setName("RTType_"+element.getName());
					extern.setType(framework.RTActorClass);
				}
				sourceFile.getDeclarations().add(extern);
			}
		}
	}
	
}
