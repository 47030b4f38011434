package com.hcl.rtistic.art;

import com.hcl.rtistic.art.artlang.ArtlangPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The properties that can be set on Art elements with [[rt::properties(...)]], per element kind.
 */
public class AllRTProperties {
	public static final String COLOR = "color";
	public static final String RULE_CONFIG = "rule_config";

	// Enum types of property values. A literal is written in lower case in the Art text.
	private enum GenerateDescriptor { TRUE, FALSE, MANUAL }
	private enum Kind { _CLASS, STRUCT }
	private enum Registration { AUTOMATIC, AUTOMATIC_LOCKED, APPLICATION }

	public static class PropertyInfo {
		public String name;
		/** Boolean, Integer, String or an enum type */
		public Class<?> type;
		/** The value as written in the Art text that applies when the property is not set */
		public String defaultValue;

		public PropertyInfo(String name, Class<?> type, String defaultValue) {
			this.name = name;
			this.type = type;
			this.defaultValue = defaultValue;
		}

		/**
		 * A short text telling which values the property takes (used as placeholder when completing).
		 */
		public String getTypeInfo() {
			if (type == Boolean.class) {
				return "boolean";
			}
			if (type == Integer.class) {
				return "integer";
			}
			if (type.isEnum()) {
				List<String> literals = new ArrayList<>();
				for (Object literal : type.getEnumConstants()) {
					literals.add(literal.toString().toLowerCase());
				}
				return String.join("|", literals);
			}
			return "\"string\"";
		}
	}

	private static final Map<EClass, List<PropertyInfo>> properties;

	static {
		PropertyInfo color = new PropertyInfo(COLOR, String.class, "");
		PropertyInfo constRtData = new PropertyInfo("const_rtdata", Boolean.class, "true");
		PropertyInfo generateDescriptor = new PropertyInfo("generate_descriptor", GenerateDescriptor.class, "true");
		PropertyInfo generateFileHeader = new PropertyInfo("generate_file_header", Boolean.class, "true");
		PropertyInfo generateFileImpl = new PropertyInfo("generate_file_impl", Boolean.class, "true");
		PropertyInfo generateStatemachine = new PropertyInfo("generate_statemachine", Boolean.class, "true");
		PropertyInfo kind = new PropertyInfo("kind", Kind.class, "_class");
		PropertyInfo registration = new PropertyInfo("registration", Registration.class, "automatic");
		PropertyInfo registrationName = new PropertyInfo("registration_name", String.class, "");
		PropertyInfo ruleConfig = new PropertyInfo(RULE_CONFIG, String.class, "");
		PropertyInfo version = new PropertyInfo("version", Integer.class, "0");

		Map<EClass, List<PropertyInfo>> map = new HashMap<>();
		map.put(ArtlangPackage.Literals.CAPSULE,
				List.of(color, generateFileHeader, generateFileImpl, ruleConfig, version));
		map.put(ArtlangPackage.Literals.CLASS,
				List.of(color, generateDescriptor, generateFileHeader, generateFileImpl, generateStatemachine, kind, ruleConfig, version));
		map.put(ArtlangPackage.Literals.PROTOCOL,
				List.of(color, generateFileHeader, generateFileImpl, ruleConfig, version));
		map.put(ArtlangPackage.Literals.PORT, List.of(color, registration, registrationName, ruleConfig));
		map.put(ArtlangPackage.Literals.PART, List.of(color, ruleConfig));
		map.put(ArtlangPackage.Literals.STATE, List.of(color, ruleConfig));
		map.put(ArtlangPackage.Literals.CHOICE, List.of(color, ruleConfig));
		map.put(ArtlangPackage.Literals.JUNCTION, List.of(color, ruleConfig));
		map.put(ArtlangPackage.Literals.ENTRY_POINT, List.of(color, ruleConfig));
		map.put(ArtlangPackage.Literals.EXIT_POINT, List.of(color, ruleConfig));
		map.put(ArtlangPackage.Literals.INITIAL_TRANSITION, List.of(color, constRtData, ruleConfig));
		map.put(ArtlangPackage.Literals.TRIGGERED_TRANSITION, List.of(color, constRtData, ruleConfig));
		map.put(ArtlangPackage.Literals.NON_TRIGGERED_TRANSITION, List.of(color, constRtData, ruleConfig));
		properties = Collections.unmodifiableMap(map);
	}

	/**
	 * Returns the properties applicable for elements of the given kind, or null if it has none.
	 */
	public static List<PropertyInfo> getProperties(EClass eClass) {
		return properties.get(eClass);
	}

	/**
	 * Returns the properties applicable for the given element, or null if it has none.
	 */
	public static List<PropertyInfo> getProperties(EObject obj) {
		return obj == null ? null : getProperties(obj.eClass());
	}

	/**
	 * Returns the property with the given name if it is applicable for the element, or null.
	 */
	public static PropertyInfo getProperty(EObject obj, String name) {
		List<PropertyInfo> props = getProperties(obj);
		if (props == null) {
			return null;
		}
		for (PropertyInfo p : props) {
			if (p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}
}
