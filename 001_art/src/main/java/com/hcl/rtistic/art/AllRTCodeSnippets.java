/*
 * Registry of the named C++ code snippets each kind of model element may carry, along with the
 * documentation shown for each. Names appear to users in "rt::name" form but are matched against
 * an internal form in which "::" becomes "!". A static map built once maps an exact metaclass to
 * its allowed snippets. getCodeSnippet looks up that list and scans it for the internal name.
 */
package com.hcl.rtistic.art;

import com.hcl.rtistic.art.artlang.ArtlangPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class AllRTCodeSnippets {
	public static final CodeSnippetName RT_HEADER_PREFACE = new CodeSnippetName("rt::header_preface"); 
	public static final CodeSnippetName RT_HEADER_ENDING = new CodeSnippetName("rt::header_ending"); 
	public static final CodeSnippetName RT_IMPL_PREFACE = new CodeSnippetName("rt::impl_preface");
	public static final CodeSnippetName RT_IMPL_ENDING = new CodeSnippetName("rt::impl_ending");
	
	public static final CodeSnippetName RT_DECL = new CodeSnippetName("rt::decl"); 
	public static final CodeSnippetName RT_IMPL = new CodeSnippetName("rt::impl");
	
	public static final CodeSnippetName RT_CREATE = new CodeSnippetName("rt::create"); 
	public static final CodeSnippetName RT_DESTROY = new CodeSnippetName("rt::destroy"); 
	
	public static class CodeSnippetName {
		private String internalName;
		private String userVisibleName;
		public CodeSnippetName(final String userVisibleName) {
			// For example, "rt::header_preface" is stored internally as "rt!header_preface", while
			// toString still returns the "::" form.
			this.internalName = userVisibleName.replace("::", "!");
			this.userVisibleName = userVisibleName;
		}
		@Override
		public String toString() {
			return this.userVisibleName;
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof String) {
				return obj.equals(this.internalName);
			}
			else {
				return super.equals(obj);
			}
		}
		/**
		 * This overload is chosen at compile time whenever the argument's static type is String,
		 * as in getCodeSnippet. A null name throws NullPointerException.
		 */
		public boolean equals(String name) {
			return name.equals(this.internalName);
		}
	}
	
	public static class CodeSnippetInfo {
		public CodeSnippetName name;
		public String doc;
		
		public CodeSnippetInfo(final CodeSnippetName name, final String doc) {
			this.name = name;
			this.doc = doc;
		}
		
		public String getDocString(final EObject element) {
			// Replaces every occurrence of the "$(element)" placeholder with the element's kind
			// description.
			final String docString = doc.replace("$(element)", AllRTMiscUtils.getKindDescription(element));
			return docString;
			
		}
	}
	
    /**
     * Keyed on the exact EClass. The lookup uses obj.eClass() directly, so a subclass of a listed
     * metaclass finds no entry of its own.
     */
    private static final Map<EClass, List<CodeSnippetInfo>> codeSnippets;
    
    static {
    	Map<EClass, List<CodeSnippetInfo>> map = new HashMap<>();
		
		// These CodeSnippetInfo instances are shared between the package, capsule and class lists
		// rather than copied.
		CodeSnippetInfo rt_decl = new CodeSnippetInfo(RT_DECL, "May contain arbitrary C++ declarations. They will be put into the header file generated for the $(element).");
		CodeSnippetInfo rt_impl = new CodeSnippetInfo(RT_IMPL, "May contain arbitrary C++ implementations. They will be put into the implementation file generated for the $(element).");
		CodeSnippetInfo rt_header_preface = new CodeSnippetInfo(RT_HEADER_PREFACE, "C++ declarations to be put near the top of the header file generated for the $(element).");
		CodeSnippetInfo rt_header_ending = new CodeSnippetInfo(RT_HEADER_ENDING, "C++ declarations to be put near the end of the header file generated for the $(element).");
		CodeSnippetInfo rt_impl_preface = new CodeSnippetInfo(RT_IMPL_PREFACE, "C++ declarations to be put near the top of the implementation file generated for the $(element).");
		CodeSnippetInfo rt_impl_ending = new CodeSnippetInfo(RT_IMPL_ENDING, "C++ declarations to be put near the end of the implementation file generated for the $(element).");
		
		
		List<CodeSnippetInfo> packageCodeSnippets = new ArrayList<>();
		packageCodeSnippets.add(rt_decl);
		packageCodeSnippets.add(rt_impl);
		map.put(ArtlangPackage.Literals.PACKAGE, packageCodeSnippets);
		
		List<CodeSnippetInfo> capsuleCodeSnippets = new ArrayList<>();
		capsuleCodeSnippets.add(rt_header_preface);
		capsuleCodeSnippets.add(rt_header_ending);
		capsuleCodeSnippets.add(rt_impl_preface);
		capsuleCodeSnippets.add(rt_impl_ending);
		capsuleCodeSnippets.add(rt_decl);
		capsuleCodeSnippets.add(rt_impl);
		map.put(ArtlangPackage.Literals.CAPSULE, capsuleCodeSnippets);
		
		List<CodeSnippetInfo> classCodeSnippets = new ArrayList<>();
		classCodeSnippets.add(rt_header_preface);
		classCodeSnippets.add(rt_header_ending);
		classCodeSnippets.add(rt_impl_preface);
		classCodeSnippets.add(rt_impl_ending);
		classCodeSnippets.add(rt_decl);
		classCodeSnippets.add(rt_impl);
		map.put(ArtlangPackage.Literals.CLASS, classCodeSnippets);
		
		// Protocols only get the header preface and ending, because no implementation snippets are
		// listed for them.
		List<CodeSnippetInfo> protocolCodeSnippets = new ArrayList<>();
		protocolCodeSnippets.add(rt_header_preface);
		protocolCodeSnippets.add(rt_header_ending);
		map.put(ArtlangPackage.Literals.PROTOCOL, protocolCodeSnippets);
		
		List<CodeSnippetInfo> partCodeSnippets = new ArrayList<>();
		// Part documentation has no "$(element)" placeholder, so getDocString returns it
		// unchanged.
		partCodeSnippets.add(new CodeSnippetInfo(RT_CREATE, "Code for creating a capsule instance in the part."));
		partCodeSnippets.add(new CodeSnippetInfo(RT_DESTROY, "Code for destroying a capsule instance contained in the part."));
		map.put(ArtlangPackage.Literals.PART, partCodeSnippets);
		
		// The map is wrapped read-only before publication, so callers cannot add or replace
		// metaclass entries.
		codeSnippets = Collections.unmodifiableMap(map);
    }
    
    /**
     * Expects the internal "!" form. For a Package, "rt!decl" returns the RT_DECL info, while
     * "rt::decl" matches nothing. Returns null when the metaclass has no entry or no name matches.
     */
    public static CodeSnippetInfo getCodeSnippet(final EObject obj, final String internalName) {
    	final List<CodeSnippetInfo> cs = codeSnippets.get(obj.eClass());
    	if (cs == null) {
    		return null;
    	}
    	for (CodeSnippetInfo csInfo : cs) {
    		if (csInfo.name.equals(internalName)) {
    			return csInfo;
    		}
    	}
    	return null;
    }
}
