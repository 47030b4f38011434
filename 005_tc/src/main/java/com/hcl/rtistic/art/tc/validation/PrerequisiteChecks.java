/*
 * Validates a TC's 'prerequisites' property. It warns when prerequisites exist but no TC in the
 * workspace folder is active. It reports each reference that is an unresolved workspace-folder
 * variable, a missing path or a non-.tcjs file. It also reports a prerequisite cycle that passes
 * back through this TC, with one related info entry for each link of the cycle. Cycle detection is
 * a depth-first search that keeps a visited set, a current-path set and a child-to-parent map, and
 * the cycle is rebuilt from that map.
 */
package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.AllRTGlobalScopeProvider;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ISourceLocationProvider;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.JSTC;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;

public class PrerequisiteChecks {
	
	/**
	 * Matches a "${kind:name}" token made of word characters. For "${ws:Lib}/x.tcjs", group 1 is
	 * "ws" and group 2 is "Lib".
	 */
	public static final Pattern WS_REF = Pattern.compile("\\$\\{(\\w+):(\\w+)\\}");
	public static final String WS_FOLDER_1 = "workspaceFolder";
	public static final String WS_FOLDER_2 = "ws";

	public static void check(IJSTransformConfiguration tc,
			RulesConfiguration rc,
			ReportDiagnosticFunction reporter) {

		RulesConfiguration.Rule
				rule_prerequisitePathError = rc.getRule(rc.PREREQUISITE_PATH_ERROR.id),
				rule_prerequisitesWithoutActiveTC = rc.getRule(rc.PREREQUISITES_WITHOUT_ACTIVE_TC.id),
				rule_prerequisitesCyclic = rc.getRule(rc.PREREQUISITES_CYCLIC.id);

		// This returns only when both the path rule and the active-TC rule are off, and in that
		// case the cycle check below is skipped too.
		if (!rule_prerequisitePathError.isEnabled() && !rule_prerequisitesWithoutActiveTC.isEnabled())
			return;

		// The set keeps references in order and holds each one only once.
		Set<String> prerequisites = new LinkedHashSet<>();
		tc.getRefs(tc.get("prerequisites"), prerequisites);

		ISourceLocationProvider sourceLocationProvider = AllRTGlobalScopeProvider.getSourceLocationProvider();
		Path tcPath = TCJS.getTCJSPath(tc);

		// The warning is given only when the location provider can tell about active TCs in the
		// current context.
		if (!prerequisites.isEmpty()
				&& sourceLocationProvider.isAvailableInContext_ActiveTC()
				&& !sourceLocationProvider.hasActiveTC(tcPath)) {
			TCDiagnosticMessage.report(
					"com.ibm.xtools.umldt.rt.transform.Prerequisites",
					rule_prerequisitesWithoutActiveTC,
					reporter,
					"This TC has "
							+ (prerequisites.size() == 1 ? "a prerequisite" : "prerequisites")
							+ " but no TC in its workspace folder is set as active. References to source elements of prerequisites will be unresolved.");
		}

		for (Object tcjs: prerequisites) {
			if (!(tcjs instanceof String))
				continue;
			try {
				String ref = (String) tcjs;
				Matcher m = WS_REF.matcher(ref);
				// A reference that still holds a ${kind:name} token gets no path check. A known
				// kind (workspaceFolder or ws) is reported as a folder that cannot be found, and
				// any other kind as an invalid reference.
				if (m.find()) {
					String refKind = m.group(1);
					if (refKind.equals(WS_FOLDER_1) || refKind.equals(WS_FOLDER_2)) {
						String folderName = m.group(2);
						TCDiagnosticMessage.report(
								"com.ibm.xtools.umldt.rt.transform.Prerequisites",
								rule_prerequisitePathError,
								reporter,
								"Cannot find workspace folder '"+ folderName + "': \"" + ref + "\"");
					}
					else {
						TCDiagnosticMessage.report(
								"com.ibm.xtools.umldt.rt.transform.Prerequisites",
								rule_prerequisitePathError,
								reporter,
								"Workspace folder reference is invalid: \""+ref+"\", it should start with 'workspaceFolder:' or 'ws:'");
					}
				}
				else {
					// A file: URI is turned into a local path through EMF, so "file:/a/b.tcjs"
					// becomes "/a/b.tcjs".
					if (ref.startsWith("file:"))
						ref = URI.createURI(ref).toFileString();

					Path path = Paths.get(ref);
					// Existence is checked first, and the .tcjs ending is checked on the original
					// string only for paths that exist.
					if (!Files.exists(path))
						TCDiagnosticMessage.report(
								"com.ibm.xtools.umldt.rt.transform.Prerequisites",
								rule_prerequisitePathError,
								reporter,
								"The path specified in 'prerequisites' does not exist: \""+tcjs+"\"");
					else if (!((String) tcjs).endsWith(".tcjs"))
						TCDiagnosticMessage.report(
								"com.ibm.xtools.umldt.rt.transform.Prerequisites",
								rule_prerequisitePathError,
								reporter,
								"Prerequisite should be a .tcjs file: \""+tcjs+"\"");
				}

			} catch (Exception e) {
				// Any failure while parsing the URI or building the path becomes a single
				// "invalid" report for that reference.
				TCDiagnosticMessage.report(
						"com.ibm.xtools.umldt.rt.transform.Prerequisites",
						rule_prerequisitePathError,
						reporter,
						"The path specified in 'prerequisites' is invalid: \""+tcjs+"\"");
			}
		}

		// The cycle check runs whatever the per-reference checks reported.
		List<String> cyclicTCs = cyclicTCRefs(tc);
		if (cyclicTCs.size() > 0) {
			List<TCDiagnosticMessage> relatedRefs = new ArrayList<TCDiagnosticMessage>();
			for (String f : cyclicTCs) {
				// Cycle entries are TC ids. Each is used as a key into the TC registry and later
				// turned back into a path to locate the diagnostic.
				IJSTransformConfiguration tcObj = tc.getTCF().get(f);
				Map<?, ?> linkAssignments = TCJS.getLinkAssignments(tcObj);
				List<?> listPrereqs = (List<?>) linkAssignments.get("prerequisites");
				for (Object o : listPrereqs) {
					if (o instanceof IJSLoader.ResourceAssignmentInfo) {
						IJSLoader.ResourceAssignmentInfo rai = (IJSLoader.ResourceAssignmentInfo)o;
						// Only prerequisite assignments whose resolved file URI is part of the
						// cycle produce a related info entry, placed at that assignment's source
						// range.
						if (cyclicTCs.contains(AllRTMiscUtils.getFileURIStringFromStringFile(rai.resolvedSrc))) {
							String child = java.nio.file.Path.of(rai.resolvedSrc).getFileName().toString();
							String msg = " has " + child + " as a prerequisite";
							TCDiagnosticMessage warn = TCDiagnosticMessage.info(msg);
							warn.setLocation(rai.posStartLine, rai.posStartColumn, rai.posEndLine, rai.posEndColumn);
							warn.setResourceURI(AllRTMiscUtils.getPathFromFileURIString(f).toString());
							relatedRefs.add(warn);
						}
					}
				}
			}
			TCDiagnosticMessage.report(
					"com.ibm.xtools.umldt.rt.transform.Prerequisites",
					rule_prerequisitesCyclic,
					reporter,
					"This TC has itself as a direct or indirect prerequisite\"", relatedRefs);
			return;
		}
	}

	/**
	 * Runs findCycle from this TC with fresh state and returns the cycle only if it starts at this
	 * TC. For A→B→C→B the cycle found is [B, C], which does not start with A, so the result is
	 * empty.
	 */
	public static List<String> cyclicTCRefs(IJSTransformConfiguration tcjs) {
		Set<String> visited = new HashSet<>();
		Set<String> rs = new HashSet<>();
		Map<String, String> parentMap = new HashMap<>();
		List<String> cycleTCs = new ArrayList<>();

		IJSTransformConfiguration node = tcjs;
		if (!visited.contains(node.getId())) {
			JSTC tc = (JSTC) node;
			if (findCycle(tc, visited, rs, parentMap, cycleTCs) && cycleTCs.get(0).equals(tcjs.getId())) {
				return cycleTCs;
			}
		} else {
			return cycleTCs;
		}
		return Collections.emptyList();
	}

	/**
	 * Depth-first search. visited spans the whole search, while rs holds only the TCs on the
	 * current path and loses each TC on backtrack. When a cycle is found, the search stops at once
	 * and leaves rs as it is.
	 */
	public static boolean findCycle(JSTC tc, Set<String> visited, Set<String> rs, Map<String, String> parentMap, List<String> cycleTCs) {
		visited.add(tc.getId());
		rs.add(tc.getId());
		
		List<IJSTransformConfiguration> prerequisites = TCJS.getPrerequisites(tc);
		// A TC with a null or empty prerequisite list is taken off the path and ends that branch.
		if (prerequisites == null || prerequisites.size() <= 0) {
			rs.remove(tc.getId());
			return false;
		}

		for (IJSTransformConfiguration p : prerequisites) {
			// A prerequisite that is already on the current path closes a cycle, and that cycle is
			// built from the parent links.
			if (rs.contains(p.getId())) {
				collectCycleTCs(p.getId(), tc.getId(), parentMap, cycleTCs);
				return true; // Cycle found
			}
			// A prerequisite that was visited but is off the path has already been fully explored,
			// so it is skipped.
			if (!visited.contains(p.getId())) {
				// The parent link is recorded before descending, so collectCycleTCs can walk back
				// from the deepest TC.
				parentMap.put(p.getId(), tc.getId());
				if (findCycle((JSTC) p, visited, rs, parentMap, cycleTCs)) {
					return true;
				}
			}
		}
		
		rs.remove(tc.getId());
		return false;
	}
	
    /**
     * Follows parent links from current back to start, then reverses the list. For A→B→C→A: C and
     * B are added, the walk stops at A, A is appended, and the result is [A, B, C]. A TC that
     * lists itself gives [A].
     */
    private static void collectCycleTCs(String start, String current, Map<String, String> parentMap, List<String> cycleTCs) {
		while (current != null && !current.equals(start)) {
			cycleTCs.add(current);
			current = parentMap.get(current);
		}
		cycleTCs.add(start);
		Collections.reverse(cycleTCs);
    }
}
