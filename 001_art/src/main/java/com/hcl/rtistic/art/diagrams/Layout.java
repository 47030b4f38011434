/*
 * Stores one saved layout record of a diagram element, covering a symbol's position, sizes, label
 * position and border position, or an edge's source and target positions and bendpoints. The
 * element key is an Object: a String for symbols, or an ElementIdentifier holding source and
 * target for edges. Each constructor fills only the fields for one kind of record and leaves the
 * rest null, and LayoutSettings reads a null field as "not set". equals, hashCode and clone cover
 * every field, so two records are equal only when all set and unset values match.
 */
package com.hcl.rtistic.art.diagrams;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Layout implements Cloneable {
	
	/**
	 * One bend point of an edge; both coordinates are boxed so that a missing value can stay null.
	 */
	public static class Bendpoint implements Cloneable {
		public Bendpoint() {}

		public Bendpoint(Double x, Double y) {
			super();
			this.x = x;
			this.y = y;
		}

		public Double x;
		public Double y;

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Bendpoint that = (Bendpoint) o;
			return Objects.equals(x, that.x) && Objects.equals(y, that.y);
		}

		@Override public int hashCode() {
			return Objects.hash(x, y);
		}

		/**
		 * A shallow copy is complete here because Double values cannot be changed after creation.
		 */
		@Override public Object clone() {
			try {
				return super.clone();
			} catch (final CloneNotSupportedException e) {
				throw new AssertionError();
			}
		}
	}

	/**
	 * Edge key made of a source and a target name; its value-based equals lets LayoutSettings
	 * match edge records by content.
	 */
	public static class ElementIdentifier implements Cloneable {
		public String source;
		public String target;

		public ElementIdentifier() {}

		public ElementIdentifier(String source, String target) {
			super();
			this.source = source;
			this.target = target;
		}

		@Override
   		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final ElementIdentifier that = (ElementIdentifier) o;
			return Objects.equals(source, that.source) && Objects.equals(target, that.target);
		}

		@Override
 		public int hashCode() {
			return Objects.hash(source, target);
		}

		@Override public Object clone() {
			try {
				return super.clone();
			} catch (final CloneNotSupportedException e) {
				throw new AssertionError();
			}
		}
	}

	/**
	 * Either a String or an ElementIdentifier; LayoutSettings uses the runtime type to tell symbol
	 * records from edge records.
	 */
	public Object element;
	public Double x, y;  // position of symbol
	public Double label_x, label_y;  // position of label
	public String borderPosition;
	public Double w, h;  // size w/o name compartment 
	public Double expanded_w, expanded_h;  // size w/ name compartment 
	public String sourcePosition;
	public String targetPosition;
	public List<Bendpoint> bendpoints;
	
	/**
	 * Sets the position plus one size pair; isExpanded chooses between the expanded and plain size
	 * fields, and the other pair stays null.
	 */
	public Layout(String element, Double x, Double y, Double w, Double h, boolean isExpanded) {
		this.element = element;
		this.x = x;
		this.y = y;
		if(isExpanded) {
			this.expanded_w = w;
			this.expanded_h = h;
		} else {
			this.w = w;
			this.h = h;
		}
	}
	
	public Layout(String element, Double x, Double y) {
		this.element = element;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Sets only the label position; x, y and both sizes stay null.
	 */
	public Layout(String element, Double label_x, Double label_y, boolean isLabel) {
		this.element = element;
		this.label_x = label_x;
		this.label_y = label_y;
	}
	
	/**
	 * size must hold at least two entries, width first and then height; a shorter array throws.
	 */
	public Layout(String element, Double[] size, boolean isExpanded) {
		this.element = element;
		if(isExpanded) {
			this.expanded_w = size[0]; 	//w
			this.expanded_h = size[1]; 	//h
		} else {
			this.w = size[0]; 	//w
			this.h = size[1]; 	//h
		}
	}
	
	public Layout(String element, String borderPosition) {
		this.element = element;
		this.borderPosition = borderPosition;
	}

	/**
	 * Edge record: all symbol fields stay null, and the bendpoints list is stored as given.
	 */
	public Layout(Object element, String source, String target, List<Bendpoint> bendpoints) {
		this.element = element;
		this.sourcePosition = source;
		this.targetPosition = target;
		this.bendpoints = bendpoints;
	}
	
	@Override
  public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final Layout layout = (Layout) o;
		// Compares element through its own equals, so String keys and ElementIdentifier keys with
		// the same content match.
		return Objects.equals(element, layout.element) &&
				Objects.equals(x, layout.x) &&
				Objects.equals(y, layout.y) &&
				Objects.equals(label_x, layout.label_x) &&
				Objects.equals(label_y, layout.label_y) &&
				Objects.equals(borderPosition, layout.borderPosition) &&
				Objects.equals(w, layout.w) &&
				Objects.equals(h, layout.h) &&
				Objects.equals(expanded_w, layout.expanded_w) &&
				Objects.equals(expanded_h, layout.expanded_h) &&
				Objects.equals(sourcePosition, layout.sourcePosition) &&
				Objects.equals(targetPosition, layout.targetPosition) &&
				Objects.equals(bendpoints, layout.bendpoints);
	}

	@Override
  public int hashCode() {
		return Objects.hash(element, x, y, label_x, label_y, borderPosition, w, h, expanded_w, expanded_h, sourcePosition, targetPosition, bendpoints);
	}

	/**
	 * Deep-copies the parts that can change: an ElementIdentifier key and each bendpoint get new
	 * objects. A String key is shared because it cannot change.
	 */
	@Override
  public Object clone() {
		try {
			final Layout cloned = (Layout) super.clone();
			if (cloned.element instanceof ElementIdentifier) {
				cloned.element = ((ElementIdentifier) cloned.element).clone();
			}
			// The list is rebuilt rather than shared, so editing the clone's bendpoints leaves the
			// original untouched.
			if (cloned.bendpoints != null) {
				cloned.bendpoints = cloned.bendpoints.stream()
								.map(bendpoint -> (Bendpoint) bendpoint.clone())
								.collect(Collectors.toList());
			}
			return cloned;
		} catch (final CloneNotSupportedException e) {
			// This cannot happen according to contract of Cloneable
			throw new AssertionError();
		}
	}
}
