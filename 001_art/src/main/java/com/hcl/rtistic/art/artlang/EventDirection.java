package com.hcl.rtistic.art.artlang;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>Event Direction</b></em>',
 * and utility methods for working with them.
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEventDirection()
 * @model
 */
public enum EventDirection implements Enumerator {
	/**
	 * The '<em><b>IN</b></em>' literal object.
	 * @see #IN_VALUE
	 */
	IN(0, "IN", "in"),

	/**
	 * The '<em><b>OUT</b></em>' literal object.
	 * @see #OUT_VALUE
	 */
	OUT(1, "OUT", "out");

	/**
	 * The '<em><b>IN</b></em>' literal value.
	 * @see #IN
	 * @model literal="in"
	 */
	public static final int IN_VALUE = 0;

	/**
	 * The '<em><b>OUT</b></em>' literal value.
	 * @see #OUT
	 * @model literal="out"
	 */
	public static final int OUT_VALUE = 1;

	/**
	 * An array of all the '<em><b>Event Direction</b></em>' enumerators.
	 */
	private static final EventDirection[] VALUES_ARRAY =
		new EventDirection[] {
			IN,
			OUT,
		};

	/**
	 * A public read-only list of all the '<em><b>Event Direction</b></em>' enumerators.
	 */
	public static final List<EventDirection> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Event Direction</b></em>' literal with the specified literal value.
	 * @param literal the literal.
	 * @return the matching enumerator or <code>null</code>.
	 */
	public static EventDirection get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			EventDirection result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Event Direction</b></em>' literal with the specified name.
	 * @param name the name.
	 * @return the matching enumerator or <code>null</code>.
	 */
	public static EventDirection getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			EventDirection result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Event Direction</b></em>' literal with the specified integer value.
	 * @param value the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 */
	public static EventDirection get(int value) {
		switch (value) {
			case IN_VALUE: return IN;
			case OUT_VALUE: return OUT;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	/**
	 * Only this class can construct instances.
	 */
	private EventDirection(int value, String name, String literal) {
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
	
} //EventDirection
