/*
 * Holds a template's ordered list of owned template parameters and exposes it through EMF's
 * reflective feature accessors. The list is created lazily by getTemplateParameter. eGet, eSet,
 * eUnset and eInverseRemove all go through that getter, so they never meet a null field. eIsSet
 * reads the field directly, so a template whose list was never created reports the feature as
 * unset without allocating it.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Template;
import com.hcl.rtistic.art.artlang.TemplateParameter;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Template</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TemplateImpl#getTemplateParameter <em>Template Parameter</em>}</li>
 * </ul>
 */
public class TemplateImpl extends MinimalEObjectImpl.Container implements Template {
	/**
	 * The cached value of the '{@link #getTemplateParameter() <em>Template Parameter</em>}' containment reference list.
	 * @see #getTemplateParameter()
	 */
	protected EList<TemplateParameter> templateParameter;

	protected TemplateImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TEMPLATE;
	}

	@Override
	public EList<TemplateParameter> getTemplateParameter() {
		// The list is created on first request, so a template that nobody asks about never
		// allocates one. Being a containment list, it makes this template the container of each
		// parameter added. Adding a parameter already held by another container moves it here.
		if (templateParameter == null) {
			templateParameter = new EObjectContainmentEList<TemplateParameter>(TemplateParameter.class, this, ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER);
		}
		return templateParameter;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER:
				// EMF calls this when a contained parameter is moved elsewhere or detached.
				// basicRemove drops the parameter from the list without calling back into it, and
				// appends the list's notification to msgs.
				return ((InternalEList<?>)getTemplateParameter()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER:
				return getTemplateParameter();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER:
				// Clearing first means the list ends up holding exactly the elements of newValue,
				// in that order. Parameters removed by the clear lose this template as their
				// container.
				getTemplateParameter().clear();
				getTemplateParameter().addAll((Collection<? extends TemplateParameter>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER:
				getTemplateParameter().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER:
				// A never-created list and an empty one both report unset, so a template with zero
				// parameters is treated as not having the feature.
				return templateParameter != null && !templateParameter.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //TemplateImpl
