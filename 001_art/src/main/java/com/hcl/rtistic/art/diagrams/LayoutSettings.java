/*
 * Holds the saved layout of one diagram, identified by a context string and a short diagram type
 * name, as a flat list of Layout records. Symbol records use a String element and are read or
 * edited by the position, size, label and border methods, which mostly act on the first matching
 * record. Edge records carry a source position, a target position or bendpoints, and some edge
 * methods pick among them by an index counted over edge records only. Getters report a missing
 * value as -1.0 or an empty string instead of null. clone makes a deep copy through a Gson round
 * trip that depends on LayoutSettingsJsonDeserializer.
 */
package com.hcl.rtistic.art.diagrams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LayoutSettings implements Cloneable{
	public String context;
	public String diagramType;
	
	/**
	 * Starts empty, never null, after either constructor; order matters because lookups stop at
	 * the first match.
	 */
	public List<Layout> layouts; 
	
	/**
	 * No-argument constructor used when Gson rebuilds the object. It leaves layouts as an empty
	 * list if the JSON has no layouts entry.
	 */
	@SuppressWarnings("unused")
	private LayoutSettings() {
		this(null, null);
	}
	
	public LayoutSettings(String context, ArtDiagramType diagramType) {
		this.layouts = new ArrayList<Layout>();
		this.context = context;
		// Stores the short name, for example "class" for CLASS_DIAGRAM, not the full
		// "class-diagram".
		this.diagramType = diagramType != null ? diagramType.getShortDiagramName() : null;
	}
	
	/**
	 * The add methods always append and never check for an existing record, so adding twice
	 * creates duplicates and the update methods only change the first one.
	 */
	public void addPositionAndSize(String element, Double x, Double y, Double w, Double h, boolean isExpanded) {
		this.layouts.add(new Layout(element, x, y, w, h, isExpanded));
	}
	
	public void addPosition(String element, Double x, Double y) {
		this.layouts.add(new Layout(element, x, y));
	}
	
	/**
	 * isLabel is passed on only to select the label constructor; the values go into label_x and
	 * label_y.
	 */
	public void addPosition(String element, Double label_x, Double label_y, boolean isLabel) {
		this.layouts.add(new Layout(element, label_x, label_y, isLabel));
	}
	
	public void addPosition(String element, String borderPosition) {
		this.layouts.add(new Layout(element, borderPosition));
	}
	
	public void addSize(String element, Double w, Double h, boolean isExpanded) {
		this.layouts.add(new Layout(element, new Double[] {w, h}, isExpanded));
	}
	
	/**
	 * True once any record has this String key, even if its position fields are null.
	 */
	public boolean doesPositionExist(String element) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
			   return true;
			}
		}
		return false;
	}
	
	/**
	 * Changes only the first record with this String key; when there is none, nothing happens and
	 * no record is created, so callers add first.
	 */
	public void updatePosition(String element, Double x, Double y) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				l.x = x;
				l.y = y;
				break;
			}
		}
	}
	
	public void updateLabelPosition(String element, Double label_x, Double label_y) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				l.label_x = label_x;
				l.label_y = label_y;
				break;
			}
		}
	}
	
	public void updatePosition(String element, String borderPosition) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				l.borderPosition = borderPosition;
				break;
			}
		}
	}
	
	/**
	 * Removes every record whose key equals the argument, whether String or ElementIdentifier, so
	 * symbol and edge records can both be removed.
	 */
	public void deleteElement(Object element) {
		this.layouts.removeIf(l -> l.element != null && l.element.equals(element));
	}
	
	/**
	 * The delete methods below only null out fields of the first matching record; the record stays
	 * in the list and still counts for doesLayoutExist.
	 */
	public void deleteLabelPosition(String element) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				l.label_x = null;
				l.label_y = null;
				break;
			}
		}		
	}
	
	public void deletePosition(String element) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				l.x = null;
				l.y = null;
				break;
			}
		}		
	}
	
	public void deleteBorderPosition(String element) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				l.borderPosition = null;
				break;
			}
		}		
	}
	
	/**
	 * Clears only the size pair chosen by isExpanded, so the other pair survives.
	 */
	public void deleteSize(String element, boolean isExpanded) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if(isExpanded) {
					l.expanded_w = null;
					l.expanded_h = null;
				} else {
					l.w = null;
					l.h = null;
				}
				break;
			}
		}
	}

	/**
	 * index counts only edge records with this key. For records [A-symbol, A-edge0, B-edge,
	 * A-edge1], index 1 removes A-edge1. An index that is out of range removes nothing.
	 */
	public void deleteManualEdgeLayout(Object elementId, int index) {
		int currentIndex = 0;
		final Iterator<Layout> iterator = layouts.iterator();
		while(iterator.hasNext()) {
			final Layout layout = iterator.next();
			if(layout.element != null && layout.element.equals(elementId) &&
							(layout.sourcePosition != null || layout.targetPosition != null || layout.bendpoints != null)) {
				if(currentIndex == index) {
					iterator.remove();
					return;
				} else {
					currentIndex++;
				}
			}
		}
	}
	
	/**
	 * isExpanded chooses which size pair is written; the other pair keeps its value.
	 */
	public void updateSize(String element, Double w, Double h, boolean isExpanded) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if(isExpanded) {
					l.expanded_w = w;
					l.expanded_h = h;
				} else {
					l.w = w;
					l.h = h;
				}
				break;
			}
		}
	}
	
	public void updatePositionAndSize(String element, Double x, Double y, Double w, Double h, boolean isExpanded) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) {
				l.x = x;
				l.y = y;
				if(isExpanded) {
					l.expanded_w = w;
					l.expanded_h = h;
				} else {
					l.w = w;
					l.h = h;
				}
				break;
			}
		}
	}
	
	/**
	 * True if either check finds values; both checks scan every matching record.
	 */
	public boolean isSymbolMovedOrResized(String element, boolean isExpanded) {
		if(isSymbolMoved(element) || isSymbolResized(element, isExpanded)) {
			return true;
		}
		return false;
	}
	
	public boolean isSymbolMoved(String element) {
		if(element == null) {
			return false;
		}
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				// A border position counts as moved even without x and y, because border-attached
				// symbols are placed by that position alone.
				if((l.x != null && l.y != null) || l.borderPosition != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Scans every matching record, so a later duplicate with sizes still counts. Only the pair
	 * chosen by isExpanded is checked.
	 */
	public boolean isSymbolResized(String element, boolean isExpanded) {
		if(element == null) {
			return false;
		}
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if(isExpanded) {
					if(l.expanded_w != null &&  l.expanded_h != null) {
						return true;
					}
				}
				else if(l.w != null && l.h != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Needs both label coordinates; a record with only one set is not a moved label.
	 */
	public boolean isLabelMoved(String element) {
		if(element == null) {
			return false;
		}
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if(l.label_x != null && l.label_y != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns {-1.0, -1.0} when no record matches or the first match lacks x or y; later
	 * duplicates are not looked at.
	 */
	public double[] getPosition(String element) {
		final double[] defaultPos = new double[2];
		
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if (l.x != null && l.y != null) {
					defaultPos[0] = l.x;
					defaultPos[1] = l.y;
					return defaultPos;
				} else {
					break; // Break and return default position below if x or y is null.
				}
			}
		}
		defaultPos[0] = -1.0;
		defaultPos[1] = -1.0;
		return defaultPos;
	}
	
	public boolean doesLayoutExist(String element) {
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unlike getPosition, this keeps scanning past a matching record that has no label, so a later
	 * duplicate with label coordinates is returned.
	 */
	public double[] getLabelPosition(String element) {
		final double[] pos = new double[2];
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if(l.label_x != null && l.label_y != null) {
					pos[0] = l.label_x;
					pos[1] = l.label_y;
					return pos;
				}
			}
		}
		pos[0] = -1.0;
		pos[1] = -1.0;
		return pos;
	}
	
	/**
	 * Returns an empty string when there is no record or no border position; only the first
	 * matching record is checked.
	 */
	public String getborderPosition(String element) {
		String pos = "";
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(element)) { 
				if(l.borderPosition != null) {
					pos = l.borderPosition;
					return pos;
				} else {
					break;
				}
			}
		}
		return pos;
	}
	
	/**
	 * Reads the expanded or plain pair of the first match; if either value is null it gives {-1.0,
	 * -1.0}.
	 */
	public double[] getSize(String element, boolean isExpanded) {
		for(final Layout l : this.layouts) {
			if(l.element instanceof String && (l.element.equals(element))) {
				final Double w = isExpanded ? l.expanded_w : l.w;
				final Double h = isExpanded ? l.expanded_h : l.h;
				if(w != null && h != null) {
					return new double[] {w, h};
				}
				break;
			}
		}
		return new double[] {-1.0, -1.0};
	}
	
	/**
	 * Uses only the plain w and h. A record sized only in expanded form gives all four values as
	 * -1.0 even when x and y are set.
	 */
	public double[] getPositionAndSize(String elementName) {
		final double[] pos = new double[4];
		for(Layout l : this.layouts) {
			if(l.element instanceof String && l.element.equals(elementName)) {
				if(l.x != null && l.y != null && l.w != null && l.h != null) {
					pos[0] = l.x;
					pos[1] = l.y;
					pos[2] = l.w;
					pos[3] = l.h;
					return pos;
				}
				break;
			}
		}
		pos[0] = -1.0;
		pos[1] = -1.0;
		pos[2] = -1.0;
		pos[3] = -1.0;
		return pos;
	}
	
	/**
	 * Returns a new list of the matching records themselves, so changes to the returned records
	 * change this settings object. A null element gives an empty list.
	 */
	public List<Layout> getLayouts(Object element) {
		final List<Layout> lay = new ArrayList<>();
		for(final Layout l : layouts) {
			if(element != null && element.equals(l.element)) {
				lay.add(l);
			}
		}
		return lay;
	}

	/**
	 * Appends a new edge record even if one exists for this key; use updateManualEdgeLayout to
	 * change the first one instead.
	 */
	public void addManualEdgeLayout(Object elementId, String sourcePosition, String targetPosition, List<Layout.Bendpoint> bendpoints) {
		layouts.add(new Layout(elementId, sourcePosition, targetPosition, bendpoints));
  }

	/**
	 * Writes into the first record whose key equals the argument, whatever its kind; with a String
	 * key this can turn a symbol record into one that also carries edge data.
	 */
	public void updateManualEdgeLayout(Object elementId, String sourcePosition, String targetPosition, List<Layout.Bendpoint> bendpoints) {
		for(final Layout l : this.layouts) {
			if(l.element != null && l.element.equals(elementId)) {
				l.sourcePosition = sourcePosition;
				l.targetPosition = targetPosition;
				l.bendpoints = bendpoints;
				break;
			}
		}
  }

	/**
	 * Looks only at the first record with this key; if that record has no edge data, the result is
	 * null even when a later record does.
	 */
	public Layout getManualEdgeLayout(Object elementId) {
		Layout res = null;
		for(final Layout l : layouts) {
			if(l.element != null && l.element.equals(elementId)) {
				if(l.sourcePosition != null || l.targetPosition != null || l.bendpoints != null) {
					res = l;
				}
				break;
			}
		}
		return res;
	}

	/**
	 * Keeps list order, so position i in the result matches index i in deleteManualEdgeLayout and
	 * hasManualEdgeLayout.
	 */
	public List<Layout> getManualEdgeLayouts(Object elementId) {
		final List<Layout> res = new ArrayList<>();
		for(final Layout l : layouts) {
			if(l.element != null && l.element.equals(elementId) &&
							(l.sourcePosition != null || l.targetPosition != null || l.bendpoints != null)) {
				res.add(l);
			}
		}
		return res;
	}

	/**
	 * Uses the same counting as deleteManualEdgeLayout: true when at least index+1 edge records
	 * exist for this key.
	 */
	public boolean hasManualEdgeLayout(Object elementId, int index) {
		int currentIndex = 0;
		for(final Layout l : layouts) {
			if(l.element != null && l.element.equals(elementId) &&
							(l.sourcePosition != null || l.targetPosition != null || l.bendpoints != null)) {
				if(currentIndex == index) {
					return true;
				} else {
					currentIndex++;
				}
			}
		}
		return false;
	}

/**
 * Removes all layouts of an arrow.
 */
	public void removeAllManualEdgeLayouts(Object elementId) {
		// Matches on the key alone, so symbol records with an equal key are removed as well.
		layouts.removeIf(l -> l.element != null && l.element.equals(elementId));
	}
	
	/**
	 * The given records are appended without copying; later changes to them show up here. Use
	 * deepCloneLayouts first to avoid that.
	 */
	public void addAllManualEdgeLayouts(List<Layout> layouts){
		if(layouts != null) {
			this.layouts.addAll(layouts);
		}
	}
	
	/**
   * Retrieves first layout of element {@code elementName}.
   * If elementName layout doesn't exist, it is created inside {@code layouts} and returned.
   *
   * @param layouts
   * @param elementName
   * @return layout element
   */
  public static Layout getOrCreateLayout(final List<Layout> layouts, final String elementName){
    // The new record is added only to the list passed in, which may be a separate list such as one
    // from getLayouts.
    Layout l;
    if(layouts.isEmpty()){
      l = new Layout(elementName, null, null);
      layouts.add(l);
    }
    else{
      l = layouts.get(0);
    }
    return l;
  }

	/**
	 * Check if the layout is empty.
	 * @param l layout element
	 * @return true if all position and size fields are null
	 */
	public static boolean isEmptyLayout(final Layout l){
		// Only symbol fields are checked; a record with just edge data or a key still counts as
		// empty.
		if(l.x == null && l.y == null
						&& l.w == null && l.h == null
						&& l.expanded_w == null && l.expanded_h == null
						&& l.label_x == null && l.label_y == null
						&& l.borderPosition == null){
			return true;
		}
		return false;
	}

	/**
	 * Returns a new list of cloned records; null input gives an empty list, never null.
	 */
	public static List<Layout> deepCloneLayouts(List<Layout> layoutsToClone) {
		if(layoutsToClone == null) {
			return new ArrayList<>();
		}
		return layoutsToClone.stream()
						.map(layout -> (Layout) layout.clone())
						.collect(Collectors.toList());
	}

	/**
	 * Replaces all layouts of element `elementId` with the `newLayouts`.
	 */
	public void replaceManualLayouts(final Object elementId, final List<Layout> newLayouts) {
		// Remembers where the element's first record was so the new records can go back at that
		// spot.
		int insertionIndex = -1;
		for (int i = 0; i < layouts.size(); i++)
		{
			final Layout layout = layouts.get(i);
			if (Objects.equals(elementId, layout.element)) {
				insertionIndex = i;
				break;
			}
		}
		// All old records for the key are removed, even if newLayouts is null or empty, so passing
		// null deletes them.
		layouts.removeIf(layout -> Objects.equals(elementId, layout.element));
		if (newLayouts == null || newLayouts.isEmpty()) {
			return;
		}
		// try to maintain the index of the manual layouts
		if (insertionIndex >= 0 && insertionIndex <= layouts.size()) {
			// Only records after the first match can be removed, so insertionIndex is never larger
			// than the new size. For [P, A1, Q, A2] and key A, index 1 gives [P, N1, N2, Q]. Keys
			// not found append at the end.
			layouts.addAll(insertionIndex, newLayouts);
		} else {
			layouts.addAll(newLayouts);
		}
	}

	/**
	 * A Gson round trip gives a full deep copy. The registered deserializer turns each element
	 * back into a String or an ElementIdentifier; plain Gson would not give an ElementIdentifier
	 * for an Object field.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		//register adapter
		final Gson gson = new GsonBuilder().registerTypeAdapter(Layout.class, new LayoutSettingsJsonDeserializer())
						.create(); //create gson instance
		//toJSON
		final String strJson = gson.toJson(this, LayoutSettings.class);
		//fromJSON
		final LayoutSettings clone = gson.fromJson(strJson, LayoutSettings.class);
		return clone;
	}

	/**
	 * Check if this settings contain any layout.
	 */
	public boolean hasSettingsWithValues() {
		// Any record counts, even one whose fields are all null.
		if(layouts.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final LayoutSettings that = (LayoutSettings) o;
		// Compares the layout lists in order, so the same records in a different order are not
		// equal.
		return Objects.equals(context, that.context) &&
						Objects.equals(diagramType, that.diagramType) &&
						Objects.equals(layouts, that.layouts);
	}

	@Override
	public int hashCode() {
		return Objects.hash(context, diagramType, layouts);
	}
}
