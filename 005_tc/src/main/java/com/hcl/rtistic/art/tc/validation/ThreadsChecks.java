/*
 * Validates the threads property of a transform configuration and reports each problem through the
 * given reporter, but only for rules that are enabled. check reads the property as a map and walks
 * its values in one pass. String values count as logical threads, and map values count as physical
 * threads, each with a name, optional String properties and a "logical" map of the logical thread
 * names it hosts. The lambdas share three collections built during that pass: logical names,
 * physical names, and a logical-to-physical mapping. The later checks depend on whether the
 * configuration has a top capsule, and for executable configurations they compare the
 * prerequisites' logical threads with that mapping.
 */
package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members; check is the entry point and the other methods are helpers it calls.
 */
public class ThreadsChecks {

	// safe cast of anything to a map
	static Map<?, ?> safeCast(Object candidate) {
		// Returns null for any non-map, including null, so callers treat null as "absent or wrong
		// type" and look at the raw value when they need to tell those apart.
		return (candidate instanceof Map) ? ((Map<?, ?>) candidate) : null;
	}

	// checks thread names against the set of invalid names, a set which
	// differs depending on whether we're checking a physical or logical
	// thread.
	static boolean isValidThreadName(String threadName, boolean claimsToBeLogical) {
		// Only logical names are restricted, and "controller" is the only rejected name, so every
		// physical name passes. Callers always pass a non-null string, because the name comes from
		// an instanceof String check or from String.valueOf.
		if (claimsToBeLogical) {
			if (threadName.equals("controller")) {
				return false;
			}
		}
		return true;
	}

	// checks that a property on a physical thread (implClass, stackSize or priority) has String type
	static void checkPhysicalThreadProperty(String physicalThreadName, String propertyName, Map<?, ?> threadMap, Rule rule, ReportDiagnosticFunction reporter) {
	    // A missing property is accepted; a report is made only when the value is present but not
	    // a String, for example a Number given for stackSize.
	    Object prop = threadMap.get(propertyName);
	    if (rule.isEnabled() && prop != null && !(prop instanceof String)) {
            TCDiagnosticMessage.report(TC_PROPERTY, rule, reporter, "The '" + propertyName + "' property of the physical thread '" + physicalThreadName + "' must have String type.");
	    }
	}

	/**
	 * The key used to read threads from this configuration and from each prerequisite, and the
	 * first argument of every report.
	 */
	private static final String TC_PROPERTY = "com.ibm.xtools.umldt.rt.transform.cpp.Threads";

    /**
     * Reports problems only and changes nothing. A missing threads property returns without any
     * report, and a non-map value gets one report before returning.
     */
    public static void check(IJSTransformConfiguration tc, RulesConfiguration rc, ReportDiagnosticFunction reporter) {

        // Executable means the configuration has a top capsule. This choice picks the wording of
        // the invalid-specification message and decides which kind of thread is later reported as
        // ignored.
        boolean executableTC = TCJS.getTopCapsule(tc) != null;

        // The rules are fetched once up front, and each report below checks isEnabled on its own
        // rule.
        Rule rule_physicalThreadWithoutLogicalThread = rc.getRule(rc.PHYSICAL_THREAD_WITHOUT_LOGICAL_THREAD.id);
        Rule rule_duplicatePhysicalThreadName = rc.getRule(rc.DUPLICATE_PHYSICAL_THREAD_NAME.id);
        Rule rule_duplicateLogicalThreadName = rc.getRule(rc.DUPLICATE_LOGICAL_THREAD_NAME.id);
        Rule rule_ignoredThreads = rc.getRule(rc.IGNORED_THREADS.id);
        Rule rule_incorrectThreadProperty = rc.getRule(rc.INCORRECT_THREAD_PROPERTY.id);
        Rule rule_libraryThreadNotMappedToPhysicalThread = rc.getRule(rc.LIBRARY_THREAD_NOT_MAPPED_TO_PHYSICAL_THREAD.id);

        // These are lists, not sets, so duplicates are kept. Each contains check runs before the
        // matching add, so the second and any later occurrence of a name is reported.
        List<String> logicalThreads = new ArrayList<>();
        List<String> physicalThreads = new ArrayList<>();
        Map<String, String> logicalToPhysical = new HashMap<>();

        Object threads = tc.get(TC_PROPERTY);
        Map<?, ?> m = safeCast(threads);

        // Telling null apart from a wrong-typed value keeps a configuration without threads
        // silent.
        if (m == null) {
            if (threads != null && rule_incorrectThreadProperty.isEnabled()) {
                TCDiagnosticMessage.report(TC_PROPERTY, rule_incorrectThreadProperty, reporter, "Invalid thread specification. " + (executableTC ? "An executable TC should set the 'threads' property to a list of physical threads."
                                                                                                                                                                                  : "A library TC should set the 'threads' property to a list of logical threads."));
            }
            return; // no valid threads to check
        }

        // Only the map's values are read and its keys are ignored, so processing follows the map's
        // iteration order.
        m.values().forEach(item -> {

            if (item instanceof String) {
                // item is a string; it's a logical thread
                String logicalThread = (String) item;
                if (rule_incorrectThreadProperty.isEnabled() && !isValidThreadName(logicalThread, true)) {
                    TCDiagnosticMessage.report(TC_PROPERTY, rule_incorrectThreadProperty, reporter, "The name of this logical thread is invalid: " + logicalThread);
                }
                // Because the check runs before the add, a name defined three times is reported
                // twice.
                if (logicalThreads.contains(logicalThread) && rule_duplicateLogicalThreadName.isEnabled()) {
                    TCDiagnosticMessage.report(TC_PROPERTY, rule_duplicateLogicalThreadName, reporter, "Logical threads must have unique names, but '" + logicalThread
                                                                                                                                                           + "' is defined multiple times.");
                }
                // Top-level logical names never enter logicalToPhysical, so they do not satisfy
                // the prerequisite mapping check below.
                logicalThreads.add(logicalThread);
            } else {
                // item could be anything; it should be a map to signify a physical thread
                Map<?, ?> physicalThreadMap = safeCast(item);
                if (physicalThreadMap == null) {
                    if (rule_incorrectThreadProperty.isEnabled()) {
                        TCDiagnosticMessage.report(TC_PROPERTY, rule_incorrectThreadProperty, reporter, "Invalid thread specification. " + (executableTC ? "An executable TC should set the 'threads' property to a list of physical threads."
                                                                                                                                                                                                          : "A library TC should set the 'threads' property to a list of logical threads."));
                    }
                    // This return leaves only the lambda for the current item, so the loop goes on
                    // and later threads are still validated.
                    return; // what we've been provided is not valid, but we can report several threads in one pass if we continue on
                }
                Object nameObj = physicalThreadMap.get("name");
                final String physicalThread;
                if (nameObj == null || !(nameObj instanceof String)) {
                    if (rule_incorrectThreadProperty.isEnabled()) {
                        TCDiagnosticMessage.report(TC_PROPERTY, rule_incorrectThreadProperty, reporter, "A physical thread must have a 'name' property of String type.");
                    }
                    // The placeholder still goes through the duplicate and property checks, so two
                    // physical threads without names also cause a duplicate report for
                    // "<unnamed>".
                    physicalThread = "<unnamed>";
                } else {
                    physicalThread = (String) nameObj;
                }

                // If we've seen this physical thread name before, we have another pointless physical thread. Duplicate names don't make sense.
                if (physicalThreads.contains(physicalThread) && rule_duplicatePhysicalThreadName.isEnabled()) {
                    TCDiagnosticMessage.report(TC_PROPERTY, rule_duplicatePhysicalThreadName, reporter, "Physical threads must have unique names, but '" + physicalThread
                                                                                                                                                                       + "' is defined multiple times.");
                }
                physicalThreads.add(physicalThread);

                // These three calls share the incorrect-property rule, which checks isEnabled
                // itself.
                checkPhysicalThreadProperty(physicalThread, "implClass", physicalThreadMap, rule_incorrectThreadProperty, reporter);
                checkPhysicalThreadProperty(physicalThread, "stackSize", physicalThreadMap, rule_incorrectThreadProperty, reporter);
                checkPhysicalThreadProperty(physicalThread, "priority", physicalThreadMap, rule_incorrectThreadProperty, reporter);

                // If "logical" is missing or is not a map, lts is null and mappedLogicalThreads
                // stays empty, which leads to the no-logical-threads report below.
                Map<?, ?> lts = safeCast(physicalThreadMap.get("logical"));
                List<String> mappedLogicalThreads = new ArrayList<>();

                if (lts != null) {
                    lts.values().forEach(lt -> {
                        // String.valueOf accepts any value, so a number 3 becomes "3" and a null
                        // entry becomes "null"; neither gets a type report.
                        String logThread = String.valueOf((Object) lt);
                        if (rule_incorrectThreadProperty.isEnabled() && !isValidThreadName(logThread, true)) {
                            TCDiagnosticMessage.report(TC_PROPERTY, rule_incorrectThreadProperty, reporter, "The name of this logical thread is invalid: " + logThread);
                        }
                        mappedLogicalThreads.add(logThread);
                        // The first physical thread to claim a logical name keeps it. For example,
                        // if "A" is listed under P1 and then under P2, the message names both P1
                        // and P2 while the map keeps P1.
                        String existingMapping = logicalToPhysical.get(logThread);
                        if (existingMapping != null) {
                            if (rule_duplicateLogicalThreadName.isEnabled()) {
                                if (existingMapping.equals(physicalThread)) {
                                    TCDiagnosticMessage.report(TC_PROPERTY, rule_duplicateLogicalThreadName, reporter, "The logical thread '" + logThread + "' is mapped to the physical thread '"
                                                                                                                                                         + physicalThread
                                                                                                                                                         + "' more than once.");

                                } else {
                                    TCDiagnosticMessage.report(TC_PROPERTY, rule_duplicateLogicalThreadName, reporter, "The logical thread '" + logThread
                                                                                                                                                         + "' is mapped to more than one physical thread. It's mapped to both '"
                                                                                                                                                         + existingMapping
                                                                                                                                                         + "' and '" + physicalThread
                                                                                                                                                         + "'.");
                                }
                            }
                        } else {
                            // Only a first-time mapping is stored, so later conflicts never
                            // overwrite the thread that claimed the name first.
                            logicalToPhysical.put(logThread, physicalThread);
                        }
                    });
                }
                // finally, if the current physical thread has no logical threads associated with it, report
                if (mappedLogicalThreads.isEmpty() &&
                    // Main and Timer are special/reserved names known by the runtime. Let's not warn about having threads with those names
                    !physicalThread.equals("MainThread") && !physicalThread.equals("TimerThread") && rule_physicalThreadWithoutLogicalThread.isEnabled()) {
                    // mappedLogicalThreads also holds names that were rejected as duplicates, so a
                    // physical thread whose only logical thread is already mapped elsewhere is not
                    // reported here.
                    TCDiagnosticMessage.report(TC_PROPERTY, rule_physicalThreadWithoutLogicalThread, reporter, "The physical thread '" + physicalThread + "' has no logical threads. It therefore cannot be used.");
                }
            }
        });

        // Now we have explicitly defined physical and logical threads. Now we can see if we see the wrong types for this type of TC
        // For library TCs, ignore everything physical and check prereqs
        // For executable TCs, ignore any logical threads not mapped to physical threads, and also check prereqs

        if (!executableTC) {
            // In a library configuration, physical threads only cause this one report, and the
            // mapping collected from them is not used afterwards.
            if (rule_ignoredThreads.isEnabled() && !physicalThreads.isEmpty()) {
                TCDiagnosticMessage.report(TC_PROPERTY, rule_ignoredThreads, reporter, "A library TC should not define physical threads. They will be ignored.");
            }
        } else {
            // The message lists top-level logical names in the order they were found, duplicates
            // included.
            if (rule_ignoredThreads.isEnabled() && !logicalThreads.isEmpty()) {
                TCDiagnosticMessage.report(TC_PROPERTY, rule_ignoredThreads, reporter, "An executable TC should only define logical threads using the 'logical' property on Thread objects. Other logical threads will be ignored: "
                                                                                                                                                                                                           + String.join(", ", logicalThreads));
            }

            // executableTC: check that every thread in every prereq is mapped to a physical thread in this TC
            final Set<String> libraryThreadNames = new HashSet<>();
            // When this rule is off, the whole prerequisite walk is skipped, so duplicate library
            // thread names are not reported even if their own rule is enabled.
            if (rule_libraryThreadNotMappedToPhysicalThread.isEnabled()) {
                // Each configuration returned here is checked independently against this
                // configuration's mapping.
                List<IJSTransformConfiguration> allPrerequisites = TCJS.getAllPrerequisites(tc);
                allPrerequisites.forEach(prereqTC -> {
                    Object libraryThreads = prereqTC.get(TC_PROPERTY);
                    Map<?, ?> mapLibraryThreads = safeCast(libraryThreads);

                    // Prerequisites whose threads value is not a map are skipped without a report,
                    // and map-valued items inside them are ignored.
                    if (mapLibraryThreads != null) {
                        mapLibraryThreads.values().forEach(item -> {
                            if (item instanceof String) {
                                String logThread = (String) item;

                                // The path is normalised to forward slashes so that it reads the
                                // same in messages on every platform.
                                String prereqPath = AllRTMiscUtils.toForwardSlashes(TCJS.getTCJSPath(prereqTC).toString());
                                // libraryThreadNames spans all prerequisites. For example, if two
                                // libraries each define "Worker", the second one to be processed
                                // is reported.
                                if (rule_duplicateLogicalThreadName.isEnabled() && libraryThreadNames.contains(logThread)) {
                                    TCDiagnosticMessage.report(TC_PROPERTY, rule_duplicateLogicalThreadName, reporter, "The prerequisite library '" + prereqPath + "' defines a logical thread '" +
                                                                                                                                                                                    logThread
                                                                                                                                                                                    + "' which has the same name as another library thread.");
                                }
                                libraryThreadNames.add(logThread);

                                // Only mappings from this configuration's physical threads count.
                                // A matching top-level logical name in this configuration does not
                                // satisfy the check.
                                if (logicalToPhysical.get(logThread) == null) {
                                    // No isEnabled check is needed here, because the enclosing
                                    // block already runs only when this rule is enabled.
                                    TCDiagnosticMessage.report(TC_PROPERTY, rule_libraryThreadNotMappedToPhysicalThread, reporter, "The prerequisite library '" + prereqPath +
                                                               "' defines a logical thread '" + logThread + "' which is not mapped to a physical thread.");
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
