/*
 * Carries a list of GLSP palette items and two lists of transition strings, one for transitions
 * with an effect and one for those with a guard, under kind "updateInternalTransition". All three
 * lists are stored by reference and can be replaced through setters. The contents of the lists
 * come from whoever builds the action.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.features.toolpalette.PaletteItem;

public class UpdateInternalTransitionAction extends Action {

	public static final String ID = "updateInternalTransition";

	private List<PaletteItem> paletteItems;

	private List<String> transitionsWithEffect;
	
	private List<String> transitionsWithGuard;

	/**
	 * Builds three fresh empty lists, so none of the fields is null on a default action.
	 */
	public UpdateInternalTransitionAction() {
		this(new ArrayList<PaletteItem>(), new ArrayList<String>(), new ArrayList<String>());
	}

	/**
	 * The first parameter, spelled itmes, becomes paletteItems; the two string lists follow in the
	 * order effect, then guard.
	 */
	public UpdateInternalTransitionAction(List<PaletteItem> itmes, List<String> transitionsWithEffect, List<String> transitionsWithGuard) {
		super(ID);
		this.paletteItems = itmes;
		this.transitionsWithEffect = transitionsWithEffect;
		this.transitionsWithGuard = transitionsWithGuard;
	}

	public List<PaletteItem> getPaletteItems() {
		return paletteItems;
	}

	/**
	 * The palette setter is named setPaletteItem, singular, while its getter is getPaletteItems.
	 */
	public void setPaletteItem(List<PaletteItem> list) {
		this.paletteItems = list;
	}

	public List<String> getTransitionsWithEffect() {
		return transitionsWithEffect;
	}

	public void setTransitionsWithEffect(List<String> transitionsWithEffect) {
		this.transitionsWithEffect = transitionsWithEffect;
	}

	public List<String> getTransitionsWithGuard() {
		return transitionsWithGuard;
	}

	public void setTransitionsWithGuard(List<String> transitionsWithGuard) {
		this.transitionsWithGuard = transitionsWithGuard;
	}

}
