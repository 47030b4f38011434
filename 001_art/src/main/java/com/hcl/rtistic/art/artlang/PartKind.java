package com.hcl.rtistic.art.artlang;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>Part Kind</b></em>',
 * and utility methods for working with them.
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPartKind()
 * @model
 */
public enum PartKind implements Enumerator {
	/**
	 * The '<em><b>UNSPECIFIED</b></em>' literal object.
	 * @see #UNSPECIFIED_VALUE
	 */
	UNSPECIFIED(0, "UNSPECIFIED", "unspecified"),

	/**
	 * The '<em><b>FIXED</b></em>' literal object.
	 * @see #FIXED_VALUE
	 */
	FIXED(1, "FIXED", "fixed"),

	/**
	 * The '<em><b>OPTIONAL</b></em>' literal object.
	 * @see #OPTIONAL_VALUE
	 */
	OPTIONAL(2, "OPTIONAL", "optional"),

	/**
	 * The '<em><b>PLUGIN</b></em>' literal object.
	 * @see #PLUGIN_VALUE
	 */
	PLUGIN(3, "PLUGIN", "plugin");

	/**
	 * The '<em><b>UNSPECIFIED</b></em>' literal value.
	 * @see #UNSPECIFIED
	 * @model literal="unspecified"
	 */
	public static final int UNSPECIFIED_VALUE = 0;

	/**
	 * The '<em><b>FIXED</b></em>' literal value.
	 * @see #FIXED
	 * @model literal="fixed"
	 */
	public static final int FIXED_VALUE = 1;

	/**
	 * The '<em><b>OPTIONAL</b></em>' literal value.
	 * @see #OPTIONAL
	 * @model literal="optional"
	 */
	public static final int OPTIONAL_VALUE = 2;

	/**
	 * The '<em><b>PLUGIN</b></em>' literal value.
	 * @see #PLUGIN
	 * @model literal="plugin"
	 */
	public static final int PLUGIN_VALUE = 3;

	/**
	 * An array of all the '<em><b>Part Kind</b></em>' enumerators.
	 */
	private static final PartKind[] VALUES_ARRAY =
		new PartKind[] {
			UNSPECIFIED,
			FIXED,
			OPTIONAL,
			PLUGIN,
		};

	/**
	 * A public read-only list of all the '<em><b>Part Kind</b></em>' enumerators.
	 */
	public static final List<PartKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Part Kind</b></em>' literal with the specified literal value.
	 * @param literal the literal.
	 * @return the matching enumerator or <code>null</code>.
	 */
	public static PartKind get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			PartKind result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Part Kind</b></em>' literal with the specified name.
	 * @param name the name.
	 * @return the matching enumerator or <code>null</code>.
	 */
	public static PartKind getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			PartKind result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Part Kind</b></em>' literal with the specified integer value.
	 * @param value the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 */
	public static PartKind get(int value) {
		switch (value) {
			case UNSPECIFIED_VALUE: return UNSPECIFIED;
			case FIXED_VALUE: return FIXED;
			case OPTIONAL_VALUE: return OPTIONAL;
			case PLUGIN_VALUE: return PLUGIN;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	/**
	 * Only this class can construct instances.
	 */
	private PartKind(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	@Override
	public int getValue() {
	  return value;
	}

	@Override
	public String getName() {
	  return name;
	}

	@Override
	public String getLiteral() {
	  return literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation.
	 */
	@Override
	public String toString() {
		return literal;
	}
	
} //PartKind
