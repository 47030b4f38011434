/*
 * Holds the view state of one diagram, keyed by file and element name. This covers expanded parts
 * and states, collapsed classes, and optional display flags where null means no value was chosen.
 * hasSettingsWithValues tells whether anything is set. equals compares every field except
 * collapsedAllClasses, and clone copies through a Gson JSON round-trip.
 */
package com.hcl.rtistic.art.ide.diagramsettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class DiagramSettings implements Cloneable {
  public String file;
  public String element;

  public Set<String> expandedParts;

  /**
   * The LinkedHashSet keeps expanded states in insertion order.
   */
  public LinkedHashSet<String> expandedStates;

  public Set<String> collapsedClasses;

  /**
   * Defaults to false; neither hasSettingsWithValues nor equals reads it.
   */
  public Boolean collapsedAllClasses = false;

  /**
   * These flags are tri-state, and null counts as unset in hasSettingsWithValues.
   */
  public Boolean showJunctionNames;
  public Boolean showChoiceNames;
  public Boolean showTransitionNames;
  public Boolean showEntryExitPointNames;
  public Boolean showExcludedElementsInStateDiagram;
  public Boolean showExcludedElementsInStructureDiagram;

  /**
   * The sets start empty rather than null, so the methods below can call isEmpty and equals on
   * them directly.
   */
  public DiagramSettings() {
    expandedParts = new HashSet<>();
    expandedStates = new LinkedHashSet<>();
    collapsedClasses = new HashSet<>();
  }

  public DiagramSettings(String fileName, String elementName) {
    this();
    this.file = fileName;
    this.element = elementName;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Serializing to JSON and reading back gives a copy whose sets are new instances; null flags
    // stay null.
    Gson gson = new GsonBuilder().create();
    String strJson = gson.toJson(this, DiagramSettings.class);
    DiagramSettings clone = gson.fromJson(strJson, DiagramSettings.class);
    return clone;
  }

  /**
   * Returns false only when all three sets are empty and all six flags are null; for example,
   * showTransitionNames set to false alone makes it true.
   */
  public boolean hasSettingsWithValues() {
    if (    this.expandedParts.isEmpty()
            && this.expandedStates.isEmpty()
            && this.collapsedClasses.isEmpty()
            && this.showJunctionNames == null
            && this.showChoiceNames == null
            && this.showTransitionNames == null
            && this.showEntryExitPointNames == null
            && this.showExcludedElementsInStateDiagram == null
            && this.showExcludedElementsInStructureDiagram == null) {
      return false;
    }
    return true;
  }

  /**
   * Null-safe comparison: two nulls are equal, a single null is unequal, and otherwise
   * Boolean.equals decides.
   */
  private boolean areEqual(Boolean b1, Boolean b2) {
    if (    (b1 == null && b2 != null)
         || (b1 != null && b2 == null)) {
       return false;
    } else if (    (b1 == null && b2 == null)) {
      return true;
    }
    return b1.equals(b2);
  }

  @Override
  public boolean equals(Object o) {

    if (!(o instanceof DiagramSettings)) {
      return false;
    }

    DiagramSettings other = ((DiagramSettings)o);

    // file and element are compared only when this side is non-null, so a null file here matches
    // any file on the other side.
    if (    (this.file != null && !this.file.equals(other.file))
         || (this.element != null && !this.element.equals(other.element))) {
      return false;
    }

    // Sets compare by content, so two expandedStates sets with the same entries in a different
    // order are still equal.
    if (    !this.expandedParts.equals(other.expandedParts)
         || !this.expandedStates.equals(other.expandedStates )
         || !this.collapsedClasses.equals(other.collapsedClasses)) {
      return false;
    }

    if (    !areEqual(this.showJunctionNames, other.showJunctionNames)
         || !areEqual(this.showChoiceNames, other.showChoiceNames)
         || !areEqual(this.showTransitionNames, other.showTransitionNames)
         || !areEqual(this.showEntryExitPointNames, other.showEntryExitPointNames)
         || !areEqual(this.showExcludedElementsInStateDiagram, other.showExcludedElementsInStateDiagram)
         || !areEqual(this.showExcludedElementsInStructureDiagram, other.showExcludedElementsInStructureDiagram)) {
      return false;
    }

    return true;
  }

  /**
   * A name counts as expanded if it is in either expandedParts or expandedStates; a null name is
   * never expanded.
   */
  public boolean isNodeExpanded(String partName) {
    if (partName == null) {
      return false;
    }

    if (expandedParts != null && expandedParts.contains(partName)) {
      return true;
    }

    if (expandedStates != null && expandedStates.contains(partName)) {
      return true;
    }

    return false;
  }
}
