/*
 * Holds the features of an Art class element and serves them through typed getters and setters and
 * through EMF's reflective feature-ID methods, which switch on the ArtlangPackage IDs and pass
 * unknown IDs to the superclass. Single containment references (properties, state machine) use a
 * set/basicSet pair that updates the child's container link and batches notifications. List
 * features are created lazily on first access. Setters notify only when eNotificationRequired is
 * true.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Template;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.TriggerOperations;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Class</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getTemplateParameter <em>Template Parameter</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getBase <em>Base</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getTriggerOperations <em>Trigger Operations</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getStateMachine <em>State Machine</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getCodeSnippet <em>Code Snippet</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#getBaseCode <em>Base Code</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ClassImpl#isAbstract <em>Abstract</em>}</li>
 * </ul>
 */
public class ClassImpl extends PackagedElementImpl implements com.hcl.rtistic.art.artlang.Class {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference.
	 * @see #getProperties()
	 */
	protected Properties properties;

	/**
	 * The cached value of the '{@link #getTemplateParameter() <em>Template Parameter</em>}' containment reference list.
	 * @see #getTemplateParameter()
	 */
	protected EList<TemplateParameter> templateParameter;

	/**
	 * The cached value of the '{@link #getBase() <em>Base</em>}' reference list.
	 * @see #getBase()
	 */
	protected EList<com.hcl.rtistic.art.artlang.Class> base;

	/**
	 * The cached value of the '{@link #getTriggerOperations() <em>Trigger Operations</em>}' containment reference list.
	 * @see #getTriggerOperations()
	 */
	protected EList<TriggerOperations> triggerOperations;

	/**
	 * The cached value of the '{@link #getStateMachine() <em>State Machine</em>}' containment reference.
	 * @see #getStateMachine()
	 */
	protected TopStateMachine stateMachine;

	/**
	 * The cached value of the '{@link #getCodeSnippet() <em>Code Snippet</em>}' containment reference list.
	 * @see #getCodeSnippet()
	 */
	protected EList<CodeSnippet> codeSnippet;

	/**
	 * The cached value of the '{@link #getBaseCode() <em>Base Code</em>}' attribute list.
	 * @see #getBaseCode()
	 */
	protected EList<String> baseCode;

	/**
	 * The default value of the '{@link #isAbstract() <em>Abstract</em>}' attribute.
	 * @see #isAbstract()
	 */
	protected static final boolean ABSTRACT_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isAbstract() <em>Abstract</em>}' attribute.
	 * @see #isAbstract()
	 */
	protected boolean abstract_ = ABSTRACT_EDEFAULT;

	/**
	 * Protected, so only subclasses and code in this package can construct it directly.
	 */
	protected ClassImpl() {
		super();
	}

	/**
	 * Tells EMF which EClass this object is. AllRTProperties keys its property table on this same
	 * CLASS literal.
	 */
	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.CLASS;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old value is kept so that the SET notification carries both values; renaming Foo to
		// Bar reports old Foo and new Bar.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CLASS__NAME, oldName, name));
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Writes the field without touching the child's container link. The SET notification is
	 * appended to the chain, or starts it when msgs is null, and the caller dispatches it. Called
	 * from setProperties after the container links are updated, and from eInverseRemove when the
	 * child leaves.
	 */
	public NotificationChain basicSetProperties(Properties newProperties, NotificationChain msgs) {
		Properties oldProperties = properties;
		properties = newProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.CLASS__PROPERTIES, oldProperties, newProperties);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setProperties(Properties newProperties) {
		// Identity comparison: setting the same object again changes no containment and goes to
		// the else branch, which still fires a SET with equal old and new values.
		if (newProperties != properties) {
			NotificationChain msgs = null;
			// The old child is detached first. EOPPOSITE_FEATURE_BASE minus the feature ID is how
			// EMF names a containment that has no declared opposite.
			if (properties != null)
				msgs = ((InternalEObject)properties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CLASS__PROPERTIES, null, msgs);
			// Attaching the new child also takes it out of any previous container, and those
			// removal notifications join the same chain.
			if (newProperties != null)
				msgs = ((InternalEObject)newProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CLASS__PROPERTIES, null, msgs);
			msgs = basicSetProperties(newProperties, msgs);
			// All collected notifications go out together after the field is written, so listeners
			// never see the old child detached while the field still points at it.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CLASS__PROPERTIES, newProperties, newProperties));
	}

	@Override
	public EList<TemplateParameter> getTemplateParameter() {
		// Created on first access, so an untouched feature costs nothing and eIsSet treats null
		// and empty alike. Children added here get this object as their container.
		if (templateParameter == null) {
			templateParameter = new EObjectContainmentEList<TemplateParameter>(TemplateParameter.class, this, ArtlangPackage.CLASS__TEMPLATE_PARAMETER);
		}
		return templateParameter;
	}

	@Override
	public EList<com.hcl.rtistic.art.artlang.Class> getBase() {
		if (base == null) {
			// A plain reference list: base classes are not contained here, and unresolved proxies
			// are resolved when elements are read.
			base = new EObjectResolvingEList<com.hcl.rtistic.art.artlang.Class>(com.hcl.rtistic.art.artlang.Class.class, this, ArtlangPackage.CLASS__BASE);
		}
		return base;
	}

	@Override
	public EList<TriggerOperations> getTriggerOperations() {
		if (triggerOperations == null) {
			triggerOperations = new EObjectContainmentEList<TriggerOperations>(TriggerOperations.class, this, ArtlangPackage.CLASS__TRIGGER_OPERATIONS);
		}
		return triggerOperations;
	}

	@Override
	public TopStateMachine getStateMachine() {
		return stateMachine;
	}

	public NotificationChain basicSetStateMachine(TopStateMachine newStateMachine, NotificationChain msgs) {
		TopStateMachine oldStateMachine = stateMachine;
		stateMachine = newStateMachine;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.CLASS__STATE_MACHINE, oldStateMachine, newStateMachine);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setStateMachine(TopStateMachine newStateMachine) {
		// Same order as setProperties: remove the old state machine's container link, add the new
		// one's, write the field, then dispatch the batched notifications.
		if (newStateMachine != stateMachine) {
			NotificationChain msgs = null;
			if (stateMachine != null)
				msgs = ((InternalEObject)stateMachine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CLASS__STATE_MACHINE, null, msgs);
			if (newStateMachine != null)
				msgs = ((InternalEObject)newStateMachine).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CLASS__STATE_MACHINE, null, msgs);
			msgs = basicSetStateMachine(newStateMachine, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CLASS__STATE_MACHINE, newStateMachine, newStateMachine));
	}

	@Override
	public EList<CodeSnippet> getCodeSnippet() {
		if (codeSnippet == null) {
			codeSnippet = new EObjectContainmentEList<CodeSnippet>(CodeSnippet.class, this, ArtlangPackage.CLASS__CODE_SNIPPET);
		}
		return codeSnippet;
	}

	@Override
	public EList<String> getBaseCode() {
		if (baseCode == null) {
			// A unique list of strings: adding a value that is already present is rejected, so
			// each base code text appears once.
			baseCode = new EDataTypeUniqueEList<String>(String.class, this, ArtlangPackage.CLASS__BASE_CODE);
		}
		return baseCode;
	}

	@Override
	public boolean isAbstract() {
		return abstract_;
	}

	@Override
	public void setAbstract(boolean newAbstract) {
		boolean oldAbstract = abstract_;
		abstract_ = newAbstract;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CLASS__ABSTRACT, oldAbstract, abstract_));
	}

	/**
	 * EMF calls this when a child leaves one of the containment features, for example when it is
	 * moved into another container. It clears the field or removes the child without calling back
	 * into the child. The base list is absent because base classes are not contained.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.CLASS__PROPERTIES:
				return basicSetProperties(null, msgs);
			case ArtlangPackage.CLASS__TEMPLATE_PARAMETER:
				return ((InternalEList<?>)getTemplateParameter()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.CLASS__TRIGGER_OPERATIONS:
				return ((InternalEList<?>)getTriggerOperations()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.CLASS__STATE_MACHINE:
				return basicSetStateMachine(null, msgs);
			case ArtlangPackage.CLASS__CODE_SNIPPET:
				return ((InternalEList<?>)getCodeSnippet()).basicRemove(otherEnd, msgs);
		}
		// IDs of features this switch does not handle go to the superclass.
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Reflective read used by EMF's generic code. The resolve and coreType flags are not consulted
	 * here, and list features return the live list, created if needed.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.CLASS__NAME:
				return getName();
			case ArtlangPackage.CLASS__PROPERTIES:
				return getProperties();
			case ArtlangPackage.CLASS__TEMPLATE_PARAMETER:
				return getTemplateParameter();
			case ArtlangPackage.CLASS__BASE:
				return getBase();
			case ArtlangPackage.CLASS__TRIGGER_OPERATIONS:
				return getTriggerOperations();
			case ArtlangPackage.CLASS__STATE_MACHINE:
				return getStateMachine();
			case ArtlangPackage.CLASS__CODE_SNIPPET:
				return getCodeSnippet();
			case ArtlangPackage.CLASS__BASE_CODE:
				return getBaseCode();
			case ArtlangPackage.CLASS__ABSTRACT:
				return isAbstract();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * List features are replaced wholesale: the list is cleared, then filled from newValue, so
	 * newValue must be a Collection of the right element type or the cast fails at runtime.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.CLASS__NAME:
				setName((String)newValue);
				return;
			case ArtlangPackage.CLASS__PROPERTIES:
				setProperties((Properties)newValue);
				return;
			case ArtlangPackage.CLASS__TEMPLATE_PARAMETER:
				getTemplateParameter().clear();
				getTemplateParameter().addAll((Collection<? extends TemplateParameter>)newValue);
				return;
			case ArtlangPackage.CLASS__BASE:
				getBase().clear();
				getBase().addAll((Collection<? extends com.hcl.rtistic.art.artlang.Class>)newValue);
				return;
			case ArtlangPackage.CLASS__TRIGGER_OPERATIONS:
				getTriggerOperations().clear();
				getTriggerOperations().addAll((Collection<? extends TriggerOperations>)newValue);
				return;
			case ArtlangPackage.CLASS__STATE_MACHINE:
				setStateMachine((TopStateMachine)newValue);
				return;
			case ArtlangPackage.CLASS__CODE_SNIPPET:
				getCodeSnippet().clear();
				getCodeSnippet().addAll((Collection<? extends CodeSnippet>)newValue);
				return;
			case ArtlangPackage.CLASS__BASE_CODE:
				// Because the list is unique, duplicates in newValue are dropped: setting [A, B,
				// A] stores [A, B].
				getBaseCode().clear();
				getBaseCode().addAll((Collection<? extends String>)newValue);
				return;
			case ArtlangPackage.CLASS__ABSTRACT:
				// Unboxing: a null newValue throws NullPointerException here; eUnset restores
				// false instead.
				setAbstract((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Restores each feature to its default: null for the name and the single references, an empty
	 * list for list features, and false for abstract. An unset single containment detaches its
	 * child through the setter.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CLASS__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ArtlangPackage.CLASS__PROPERTIES:
				setProperties((Properties)null);
				return;
			case ArtlangPackage.CLASS__TEMPLATE_PARAMETER:
				getTemplateParameter().clear();
				return;
			case ArtlangPackage.CLASS__BASE:
				getBase().clear();
				return;
			case ArtlangPackage.CLASS__TRIGGER_OPERATIONS:
				getTriggerOperations().clear();
				return;
			case ArtlangPackage.CLASS__STATE_MACHINE:
				setStateMachine((TopStateMachine)null);
				return;
			case ArtlangPackage.CLASS__CODE_SNIPPET:
				getCodeSnippet().clear();
				return;
			case ArtlangPackage.CLASS__BASE_CODE:
				getBaseCode().clear();
				return;
			case ArtlangPackage.CLASS__ABSTRACT:
				setAbstract(ABSTRACT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports whether a feature differs from its default. EMF's generic code, such as
	 * serialization, uses this to decide what to write.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CLASS__NAME:
				// NAME_EDEFAULT is null, so this reduces to name != null.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ArtlangPackage.CLASS__PROPERTIES:
				return properties != null;
			case ArtlangPackage.CLASS__TEMPLATE_PARAMETER:
				// A list counts as set only when it exists and holds at least one element, so just
				// calling the getter does not make it set.
				return templateParameter != null && !templateParameter.isEmpty();
			case ArtlangPackage.CLASS__BASE:
				return base != null && !base.isEmpty();
			case ArtlangPackage.CLASS__TRIGGER_OPERATIONS:
				return triggerOperations != null && !triggerOperations.isEmpty();
			case ArtlangPackage.CLASS__STATE_MACHINE:
				return stateMachine != null;
			case ArtlangPackage.CLASS__CODE_SNIPPET:
				return codeSnippet != null && !codeSnippet.isEmpty();
			case ArtlangPackage.CLASS__BASE_CODE:
				return baseCode != null && !baseCode.isEmpty();
			case ArtlangPackage.CLASS__ABSTRACT:
				// True exactly when abstract_ is true, since the default is false.
				return abstract_ != ABSTRACT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps this class's feature IDs to the IDs an inherited interface declares for the same
	 * feature, for example CLASS__NAME to NAMED_ELEMENT__NAME for NamedElement. -1 means the
	 * interface has no such feature. InheritableElement shares none of the features here, so every
	 * ID maps to -1 for it.
	 */
	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		if (baseClass == NamedElement.class) {
			switch (derivedFeatureID) {
				case ArtlangPackage.CLASS__NAME: return ArtlangPackage.NAMED_ELEMENT__NAME;
				case ArtlangPackage.CLASS__PROPERTIES: return ArtlangPackage.NAMED_ELEMENT__PROPERTIES;
				default: return -1;
			}
		}
		if (baseClass == Template.class) {
			switch (derivedFeatureID) {
				case ArtlangPackage.CLASS__TEMPLATE_PARAMETER: return ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER;
				default: return -1;
			}
		}
		if (baseClass == InheritableElement.class) {
			switch (derivedFeatureID) {
				default: return -1;
			}
		}
		// Other base types use the superclass mapping.
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	/**
	 * The reverse of eBaseStructuralFeatureID: it maps an interface's feature ID to this class's
	 * ID, with the same -1 for features that are not mapped here.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == NamedElement.class) {
			switch (baseFeatureID) {
				case ArtlangPackage.NAMED_ELEMENT__NAME: return ArtlangPackage.CLASS__NAME;
				case ArtlangPackage.NAMED_ELEMENT__PROPERTIES: return ArtlangPackage.CLASS__PROPERTIES;
				default: return -1;
			}
		}
		if (baseClass == Template.class) {
			switch (baseFeatureID) {
				case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER: return ArtlangPackage.CLASS__TEMPLATE_PARAMETER;
				default: return -1;
			}
		}
		if (baseClass == InheritableElement.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form, which for EMF objects includes the proxy URI.
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", baseCode: ");
		// baseCode prints as null when the list was never accessed, for example (name: Foo,
		// baseCode: null, abstract: false).
		result.append(baseCode);
		result.append(", abstract: ");
		result.append(abstract_);
		result.append(')');
		return result.toString();
	}

} //ClassImpl
