/*
 * For each TC entry whose key is a property known to the Art TC descriptor and whose value is
 * defined, compares the value with the property's declared type. Mismatches are reported under the
 * wrong-value-type rule. A declared type with no branch here is reported under the
 * not-yet-supported rule instead. The whole check, including those not-yet-supported reports, is
 * skipped when the wrong-value-type rule is off or no descriptor is available. Messages show the
 * descriptor's alias for the short property name.
 */
package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.api.ITCDescriptor;
import com.hcl.xtools.transform.tcjs.impl.JSTC;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PropertyChecks {
	
	public static void check(IJSTransformConfiguration tc, RulesConfiguration rc, ReportDiagnosticFunction reporter) {
		
		RulesConfiguration.Rule rule_wrongValueType = rc.getRule(rc.WRONG_VALUE_TYPE.id);
		if (!rule_wrongValueType.isEnabled())
			return;

		ITCDescriptor descriptor = ArtTC.getDescriptor();
		if (descriptor == null)
			return;
		Set<String> allProperties = descriptor.getAllProperties();
		
		for (Map.Entry<Object, Object> e : tc.entrySet()) {
			// Keys are cast to String. Null keys and keys the descriptor does not list are
			// ignored.
			String property = (String) e.getKey();
			if (property == null)
				continue;
			if (!allProperties.contains(property))
				continue;
			
			Object value = e.getValue();
			// Null and undefined values are never type-checked.
			if (value == null || JSTC.isUndefinedValue(value))
				continue;
			
			if ("Boolean".equals(ArtTC.getPropertyType(property))) {
				if (!(value instanceof Boolean))
					TCDiagnosticMessage.report(
							property,
							rule_wrongValueType,
							reporter,
							"The property '" + descriptor.translatePropertyAlias(descriptor.shortName(property))
									+ "' expects a boolean value");
			} else if ("Enum".equals(ArtTC.getPropertyType(property))) {
				String[] enumLiterals = ArtTC.getEnumLiterals(property);
				// If no literals are defined for an enum property, its value is not checked.
				if (enumLiterals != null) {
					List<String> literals = Arrays.asList(enumLiterals);
					// contains uses equals, so a value that is not a String never matches a
					// literal.
					if (!literals.contains(value)) {
						String msg = "The property '" + descriptor.translatePropertyAlias(descriptor.shortName(property))
								+ "' expects one of the following strings: ";
						// Joins the quoted literals with ", ". For literals a and b this gives:
						// "a", "b".
						for (int i = 0; i < literals.size(); i++) {
							if (i != 0)
								msg += ", ";
							msg += "\"" + literals.get(i) + "\"";
						}
						TCDiagnosticMessage.report(
								property,
								rule_wrongValueType,
								reporter,
								msg);
					}
				}
			} else if ("StringList".equals(ArtTC.getPropertyType(property))) {
				Map<?, ?> m = ArtTC.asMap(value);
				// A StringList is accepted whenever ArtTC.asMap gives a non-null map, and its
				// elements are not checked here.
				if (m == null)
					TCDiagnosticMessage.report(
							property,
							rule_wrongValueType,
							reporter,
							"The property '" + descriptor.translatePropertyAlias(descriptor.shortName(property))
									+ "' expects a value that is a list of strings");
			} else if ("String".equals(ArtTC.getPropertyType(property))) {
				if (!(value instanceof String))
					TCDiagnosticMessage.report(
							property,
							rule_wrongValueType,
							reporter,
							"The property '" + descriptor.translatePropertyAlias(descriptor.shortName(property))
									+ "' expects a string value");
			} else if ("objectArray".equals(ArtTC.getPropertyType(property))) {
				if (!(value instanceof Object))
					TCDiagnosticMessage.report(
							property,
							rule_wrongValueType,
							reporter,
							"The property '" + descriptor.translatePropertyAlias(descriptor.shortName(property))
									+ "' expects an object");
			} else {
				// This rule is looked up for each unsupported property and reported without
				// checking whether it is enabled here.
				RulesConfiguration.Rule rule_tcPropertyNotYetSupported = rc.getRule(rc.TC_PROPERTY_NOT_YET_SUPPORTED.id);
				TCDiagnosticMessage.report(
						property,
						rule_tcPropertyNotYetSupported,
						reporter,
						"The TC property '" + descriptor.translatePropertyAlias(descriptor.shortName(property))
								+ "' is not (yet) supported for Art TCs");
			}
		}
	}
}
