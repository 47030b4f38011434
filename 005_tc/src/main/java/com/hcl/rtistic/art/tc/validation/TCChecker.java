package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.AllRTGlobalScopeProvider;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ISourceLocationProvider;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.rtistic.art.validation.RelatedElementData;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.rtistic.art.validation.ScopeChecker;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.cpp.ICPPEnums;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class TCChecker {

	public static final Character[] INVALID_WINDOWS_SPECIFIC_CHARS = // Illegal chars in Windows(R) filenames
		{  ':', '/', '\\', '\"', '*', '<', '>', '?', '|' };
	public static final Character[] INVALID_UNIX_SPECIFIC_CHARS = // Illegal chars in unix-based OS filenames
			{  '\0', '/' };

	/**
	 * Get invalid filename characters by operating system
	 * @return invalid filename characters by operating system
	 */
	public static Character[] getInvalidCharsByOS() {
		String os = System.getProperty("os.name").toLowerCase();
		// The lowercased os.name is matched by substring and the first match wins. "win" is tested
		// before the unix names.
		if( os.contains("win") ) {
			return INVALID_WINDOWS_SPECIFIC_CHARS;
		} else if( os.contains("nix") || os.contains("nux") || os.contains("mac") )  {
			return INVALID_UNIX_SPECIFIC_CHARS;
		} else {
			// On an unrecognised OS no character is forbidden, so only the null, empty and length
			// rules apply.
			return new Character[0];
		}
	}
	
	private static boolean isValidFilename(String name) {
		if( name!=null && !name.isEmpty() && name.length()<=250 ) {
			// A null, empty or over-250-character name is rejected on every OS, so a 251-character
			// name fails even with no forbidden character in it.
			return Arrays.stream(getInvalidCharsByOS()).noneMatch(ch->name.contains(ch.toString()));
		}
		return false;
	}
	
	/**
	 * Run all checks on the given CPP TC. 
	 * Diagnostic messages are sent to the reporter. 
	 * 
	 * @param cppTC Transformation Configuration
	 * @param artLanguageAccess the ARTLang language access
	 * @param res the resource of the ARTLang file which TC to check
	 * @param reporter the callback method used to send back each diagnostic
	 */
	public static void check(IJSTransformConfiguration cppTC, ArtLanguageAccess artLanguageAccess, Resource res, ReportDiagnosticFunction reporter) {
		RulesConfiguration rc = RulesConfiguration.get();

		String topCapsule = ArtTC.asString(cppTC.get("com.ibm.xtools.umldt.rt.transform.cpp.TopCapsule"));
		// An absent top capsule is taken to mean a library TC, so the library checks replace the
		// capsule lookup.
		if( topCapsule==null ) {
			// No capsule is specified: check we are in a Library TC
			LibraryChecks.check(cppTC, rc, reporter);
		} else {
			// Check the TC top capsule name matches an available ARTLang capsule.
			if( res!=null ) {
				// This is reached only when a resource is given. With a null res the top capsule
				// name is never verified.
				Set<String> capsules = artLanguageAccess.getAllVisibleCapsules(res);
				if( !capsules.contains(topCapsule) ) {
					RulesConfiguration.Rule rule_invalidTopCapsule = rc.getRule(rc.INVALID_TOP_CAPSULE.id); 
					TCDiagnosticMessage.report("com.ibm.xtools.umldt.rt.transform.cpp.TopCapsule", rule_invalidTopCapsule, reporter, "The capsule specified in the 'topCapsule' property does not exist: \""+topCapsule+"\"");
				}
			}
		}
		
		String unitName = ArtTC.asString(cppTC.get("com.ibm.xtools.umldt.rt.transform.cpp.UnitName"));
		// An absent unitName reports nothing; only a present value is validated.
		if( (unitName!=null) && !isValidFilename(unitName) ) {
			RulesConfiguration.Rule rule_invalidUnitName = rc.getRule(rc.INVALID_UNIT_NAME.id); 
			TCDiagnosticMessage.report("com.ibm.xtools.umldt.rt.transform.cpp.UnitName", rule_invalidUnitName, reporter, "The 'unitName' property must specify a valid filename, but it is not: \""+unitName+"\"");
		}

		// Check the folder referenced by 'targetRTSLocation' actually exists
		String targetLocation = ArtTC.getTargetRTSLocation(cppTC);
		if( targetLocation != null ) {	
			File folder = new File(targetLocation);
			// Only existence is tested, so a path naming a regular file also passes.
			if( !folder.exists() ) {
				RulesConfiguration.Rule rule_invalidTargetRTSLocation = rc.getRule(rc.INVALID_TARGET_RTS_LOCATION.id); 
				TCDiagnosticMessage.report("com.ibm.xtools.umldt.rt.transform.cpp.TargetServicesLibrary", rule_invalidTargetRTSLocation, reporter, "The folder specified by 'targetRTSLocation' does not exist: \""+targetLocation+"\"");
			}
		}
		
		// Check the 'targetConfiguration' matches an existing target configuration
		String targetConfig = ArtTC.asString(cppTC.get("com.ibm.xtools.umldt.rt.transform.cpp.TargetConfiguration"));
		if( targetConfig != null ) {
			String targetRTSLocation = ArtTC.getTargetRTSLocation(cppTC);
			if( !ArtTC.getTargetConfigurations(targetRTSLocation).contains(targetConfig) ) {
				RulesConfiguration.Rule rule_invalidTargetConfig = rc.getRule(rc.INVALID_TARGET_CONFIG.id); 
				TCDiagnosticMessage.report("com.ibm.xtools.umldt.rt.transform.cpp.TargetConfiguration", rule_invalidTargetConfig, reporter, "The target configuration '"+targetConfig+"' does not exist in: \""+targetRTSLocation+"\"");
			}
		}

		// Check the C++ standard.
		String cppCodeStandard = ArtTC.asString(cppTC.get("com.ibm.xtools.umldt.rt.transform.cpp.CppCodeStandard"));
		if( cppCodeStandard!=null ) {
			// Needs an exact, case-sensitive match against one of the ICPPEnums.CppCodeStandard
			// entries.
			if( !Arrays.asList(ICPPEnums.CppCodeStandard).contains(cppCodeStandard) ) {
				RulesConfiguration.Rule rule_invalidCodeStandard = rc.getRule(rc.INVALID_CODE_STANDARD.id); 
				TCDiagnosticMessage.report("com.ibm.xtools.umldt.rt.transform.cpp.CppCodeStandard", rule_invalidCodeStandard, reporter, "The C++ code standard specified by 'cppCodeStandard' does not exist: \""+cppCodeStandard+"\"");
			}
		} else {
			// A missing standard is reported under its own rule rather than passing silently.
			RulesConfiguration.Rule rule_withoutCodeStandard = rc.getRule(rc.WITHOUT_CODE_STANDARD.id); 
			TCDiagnosticMessage.report("com.ibm.xtools.umldt.rt.transform.cpp.CppCodeStandard", rule_withoutCodeStandard, reporter, "No C++ language standard is set. Generated code will comply with C++ 17 but the compiler may default to a different language standard.");
		}
		
		// Check the target folder
		String targetFolder = ArtTC.asString(cppTC.get("CONTEXT_TARGET_CONTAINER"));
		if( targetFolder!=null ) {
			// A blank value is rejected up front. Any exception from Paths.get, such as an
			// InvalidPathException for characters the platform refuses, also marks the folder as
			// wrong.
			boolean isWrong = targetFolder.isBlank();
			try {
				java.nio.file.Paths.get(targetFolder);
			} catch (Exception e) {
				isWrong = true;
			}
			if( isWrong ) {
				RulesConfiguration.Rule rule_invalidTargetFolder = rc.getRule(rc.INVALID_TARGET_FOLDER.id); 
				TCDiagnosticMessage.report("CONTEXT_TARGET_CONTAINER", rule_invalidTargetFolder, reporter, "The folder specified by 'targetFolder' is invalid: \""+targetFolder+"\"");
			}
		}
				
		// Check the pre-requisites
		PrerequisiteChecks.check(cppTC, rc, reporter);
		
		// Check the TC properties
		PropertyChecks.check(cppTC, rc, reporter);
		
		// Check TC threads configurations
		ThreadsChecks.check(cppTC, rc, reporter);
		
		// Check the TC source files
		SourcesChecks.check(cppTC, rc, reporter);

		// If enabled, check that there are no duplicated names in the GlobalScope.
		final ISourceLocationProvider sourceLocationProvider = AllRTGlobalScopeProvider.getSourceLocationProvider();
		RulesConfiguration.Rule rule_duplicateNamesInGlobalScope = rc.getRule(rc.DUPLICATE_NAMES_IN_GLOBAL_SCOPE.id);
		// All three conditions must hold: the rule is enabled, a source location provider exists,
		// and this TC is the active or built one. Otherwise no duplicate diagnostics are produced.
		if( rule_duplicateNamesInGlobalScope.isEnabled() && (sourceLocationProvider!=null) && sourceLocationProvider.isActiveOrBuiltTC(TCJS.getTCJSPath(cppTC)) ) {
			Map<String,NamedElement> names = new LinkedHashMap<>();
			Map<String,Set<NamedElement>> allDuplicates = new LinkedHashMap<>();
			
			// Only the first ARTLang file of the TC is used to collect the visible elements
			List<Path> artSourceFiles = FileUtils.getSourceFiles(cppTC, fileName -> fileName.endsWith(".art"));
			Iterator<Path> iterator = artSourceFiles.iterator();
			// Without any .art source file nothing is collected, so no duplicate is reported.
			if (iterator.hasNext()) {
				Path sourceFile = iterator.next();
				URI uri  = URI.createURI(sourceFile.toUri().toString());
				// Iterate over all visible NamedElement in this ARTLang resource
				Set<EObject> elements = artLanguageAccess.getAllVisibleObjectsOfType(uri, ArtlangPackage.eINSTANCE.getNamedElement());
				for (EObject eObj : elements) {
					NamedElement element = AllRTModelUtils._NamedElement.isValidRootElement(eObj);
					// Elements for which isValidRootElement returns null are ignored, as are
					// elements without a scope-compare name.
					if( element == null ) continue;
					String name = ScopeChecker.getNameForScopeCompare(element);
					if( name==null ) continue;
					// Map.put returns the element previously stored under this name, so a non-null
					// result marks a repeat. With three elements named "A", the set ends up with
					// all three, because the LinkedHashSet ignores the second element being added
					// again.
					NamedElement duplicate = names.put(name, element);
					if( duplicate!=null ) {
						Set<NamedElement> dupElements = allDuplicates.computeIfAbsent(name, _name->new LinkedHashSet<>());
						dupElements.add(duplicate);
						dupElements.add(element);
					}
				}
				// One diagnostic is issued per duplicated name, listing every element that shares
				// it. Names come in the order in which each was first found duplicated.
				for( Map.Entry<String,Set<NamedElement>> entry : allDuplicates.entrySet() ) {
					List<RelatedElementData> relatedElements = new ArrayList<>(); 
					for( NamedElement ne : entry.getValue() ) {
						relatedElements.add(new RelatedElementData(ne, AllRTMiscUtils.getKindDescription(ne)+" with duplicated name '"+ScopeChecker.getNameForScopeCompare(ne)+"'."));
					}
					TCDiagnosticMessage.reportWithRelatedArtElements("sources", rule_duplicateNamesInGlobalScope, reporter, "More than one source element of this TC have the same name '"+entry.getKey()+"'",  relatedElements);
				}
			}
		}

	}

}
