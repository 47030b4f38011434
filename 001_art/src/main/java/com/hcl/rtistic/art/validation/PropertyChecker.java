/*
 * Validates one property assignment of a model element and reports problems through rule objects
 * resolved for the property's context. It first fetches the rules and exits if every one is
 * disabled, then looks up the property's metadata for the owning element. The value is checked
 * against the expected type, compared with the default value, and finally given extra checks when
 * the property is the rule configuration or a color. Each problem goes to the acceptor through the
 * matching rule's report call, so disabling one rule silences only its own messages.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Property;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

// Code to handle property values.
//
public class PropertyChecker {

	static public void check(Property prop, ValidationMessageAcceptor messageAcceptor) {
		RulesConfiguration rc = RulesConfiguration.get();
		// Rules come from the configuration that applies at the property's own position rather
		// than from one global setting.
		RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(prop);

		RulesConfiguration.Rule rule_invalidProperty = config.getRule(rc.INVALID_PROPERTY.id);
		RulesConfiguration.Rule rule_invalidPropertyValue = config.getRule(rc.INVALID_PROPERTY_VALUE.id);
		RulesConfiguration.Rule rule_propertySetToDefaultValue = config.getRule(rc.PROPERTY_SET_TO_DEFAULT_VALUE.id);
		RulesConfiguration.Rule rule_ruleConfigProblem = config.getRule(rc.RULE_CONFIG_PROBLEM.id);
		RulesConfiguration.Rule rule_unrecognizedColor = config.getRule(rc.UNRECOGNIZED_COLOR.id);

		// Returning when no rule can report anything also skips the metadata lookup and the
		// rule-configuration parse below.
		if (!rule_invalidProperty.isEnabled() &&
			!rule_invalidPropertyValue.isEnabled() &&
			!rule_propertySetToDefaultValue.isEnabled() &&
			!rule_ruleConfigProblem.isEnabled() &&
			!rule_unrecognizedColor.isEnabled()) {
			return;
		}

		// The element that owns the property is two containment levels up, and its kind decides
		// which property names apply.
		EObject element = prop.eContainer().eContainer();
		if (element==null || prop.getName()==null) {
			return;
		}
		AllRTProperties.PropertyInfo propInfo = AllRTProperties.getProperty(element, prop.getName());
		// An unknown name for this element kind ends the check, since there is no type or default
		// to compare against.
		if (propInfo == null) {
			rule_invalidProperty.report(messageAcceptor, "The property '"+prop.getName()+"' is not applicable for "+AllRTMiscUtils.getKindDescription(element, true)+".", prop, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			return;
		}
		String value = prop.getValue();
		if (propInfo.type == Boolean.class) {
			// A boolean property written without any value is accepted here.
			if (value!=null) {
				if (!value.equals("true") && !value.equals("false")) {
					rule_invalidPropertyValue.report(messageAcceptor, "The property '"+prop.getName()+"' expects a boolean value.", prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
				}
			}
		} else if (propInfo.type == Integer.class) {
			try {
				// A missing value makes parseInt throw NumberFormatException too, so it is
				// reported as a non-integer.
				Integer.parseInt(value);
			} catch (NumberFormatException e) {
				rule_invalidPropertyValue.report(messageAcceptor, "The property '"+prop.getName()+"' expects an integer value.", prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
			}
		}
		else if (propInfo.type.isEnum()) {
			boolean ok = false;
			String msg = "";
			// Literals are compared in lower case, e.g. constants A and B accept only "a" or "b".
			// The list in msg is complete only when no literal matches, which is the only case in
			// which it is reported.
			for (Object literal : propInfo.type.getEnumConstants()) {
				String lt = literal.toString().toLowerCase();
				if (!msg.isEmpty()) {
					msg = msg + ", ";
				}
				msg = msg + lt;
				if (lt.equals(value)) {
					ok = true;
					break;
				}
			}
			if (!ok) {
				rule_invalidPropertyValue.report(messageAcceptor, "The property '"+prop.getName()+"' expects one of the following values: " + msg, prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
			}
		}
		else if (propInfo.type == String.class) {
			// String values are kept with their quotes, so a value wrapped in double quotes passes
			// while an unquoted word fails.
			if (value == null || !value.startsWith("\"") || !value.endsWith("\"")) {
				rule_invalidPropertyValue.report(messageAcceptor, "The property '"+prop.getName()+"' expects a string value.", prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
			}
		}
		if (propInfo.defaultValue.equals(value) ||
			propInfo.type == Boolean.class && value == null && propInfo.defaultValue.equals("true")) {
			rule_propertySetToDefaultValue.report(messageAcceptor, "The property '"+prop.getName()+"' is set to its default value.", prop, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
		}
		if (AllRTProperties.RULE_CONFIG.equals(propInfo.name)) {
			try {
				// Parsing the configuration text here turns any exception into a reported problem
				// carrying the exception's message.
				RulesConfiguration.get().configureRules(prop.getStringValue(), null);
			} catch (Exception e) {
				rule_ruleConfigProblem.report(messageAcceptor, "Malformed rule configuration: " + e.getMessage(), prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
			}
		}
		else if (AllRTProperties.COLOR.equals(propInfo.name)) {
			String color = prop.getStringValue();
			if (color!=null) {
				// Only lengths 7 and 9 with a leading '#' pass this step, e.g. "#ff8800" or
				// "#ff8800cc", while "#fff" is reported as an unsupported format.
				if ((color.length()!=7 && color.length()!=9) || color.charAt(0)!='#') {
					rule_unrecognizedColor.report(messageAcceptor, "Unsupported color format.", prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
				} else {
					boolean okHex = true;
					// Every character after '#' must be a hex digit in either case; "#gg0000"
					// fails at index 1.
					for( int i = 1; i<color.length(); i++ ) {
						if ((color.charAt(i)<'0' || color.charAt(i)>'9') &&
								(color.charAt(i)<'a' || color.charAt(i)>'f') &&
								(color.charAt(i)<'A' || color.charAt(i)>'F')) {
							okHex = false;
							break;
						}
					}
					if (!okHex) {
						rule_unrecognizedColor.report(messageAcceptor, "A hex color should start with # and be followed by 6 hexadecimal digits.", prop, ArtlangPackage.Literals.PROPERTY__VALUE, -1);
					}
				}
			}
		}
	}

}
