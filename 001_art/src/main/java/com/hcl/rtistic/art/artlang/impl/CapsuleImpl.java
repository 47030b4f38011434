/*
 * Implements the capsule model object on top of EMF: it stores two plain attributes, an ordered
 * set of base-code strings, a non-containment reference to a base capsule, and several containment
 * references and lists. Typed getters and setters keep the state and send change notifications
 * only when observers are attached. The reflective eGet, eSet, eUnset and eIsSet methods route by
 * feature ID to those same accessors, so both paths share one set of fields. Single containments
 * are replaced through an inverse-remove and inverse-add handshake whose notifications are
 * collected in one chain and sent at the end. The two feature-ID mapping methods translate between
 * capsule IDs and the IDs of the NamedElement and Template interfaces.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Template;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TopStateMachine;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Capsule</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getTemplateParameter <em>Template Parameter</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getBase <em>Base</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getPorts <em>Ports</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getParts <em>Parts</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getConnectors <em>Connectors</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getStateMachine <em>State Machine</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getCodeSnippet <em>Code Snippet</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#getBaseCode <em>Base Code</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CapsuleImpl#isAbstract <em>Abstract</em>}</li>
 * </ul>
 */
public class CapsuleImpl extends PackagedElementImpl implements Capsule {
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
	 * The cached value of the '{@link #getBase() <em>Base</em>}' reference.
	 * @see #getBase()
	 */
	protected Capsule base;
	/**
	 * The cached value of the '{@link #getPorts() <em>Ports</em>}' containment reference list.
	 * @see #getPorts()
	 */
	protected EList<Ports> ports;
	/**
	 * The cached value of the '{@link #getParts() <em>Parts</em>}' containment reference list.
	 * @see #getParts()
	 */
	protected EList<Parts> parts;
	/**
	 * The cached value of the '{@link #getConnectors() <em>Connectors</em>}' containment reference list.
	 * @see #getConnectors()
	 */
	protected EList<Connector> connectors;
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
	 * Every list field starts null and the single references start null, so a new capsule reports
	 * nothing as set until a value is stored.
	 */
	protected CapsuleImpl() {
		super();
	}

	/**
	 * The reflective machinery uses this metaclass to look up features and feature IDs for this
	 * object.
	 */
	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.CAPSULE;
	}

	public String getName() {
		return name;
	}

	/**
	 * The SET notification carries the old and new value and is sent even when both are equal;
	 * without observers no notification object is created.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__NAME, oldName, name));
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * This only swaps the field and queues a notification; it does not update the contained
	 * object's container. The caller must run the inverse calls and dispatch the returned chain,
	 * which stays null when nothing was queued.
	 */
	public NotificationChain basicSetProperties(Properties newProperties, NotificationChain msgs) {
		Properties oldProperties = properties;
		properties = newProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__PROPERTIES, oldProperties, newProperties);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * When the value changes, the old child is detached from this container first and the new
	 * child is then attached, which also removes it from any previous container.
	 * EOPPOSITE_FEATURE_BASE minus the feature ID marks a containment that has no opposite
	 * reference. Setting the same object again changes nothing and only sends a SET notification
	 * whose old and new values are equal.
	 */
	public void setProperties(Properties newProperties) {
		if (newProperties != properties) {
			NotificationChain msgs = null;
			if (properties != null)
				msgs = ((InternalEObject)properties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CAPSULE__PROPERTIES, null, msgs);
			if (newProperties != null)
				msgs = ((InternalEObject)newProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CAPSULE__PROPERTIES, null, msgs);
			msgs = basicSetProperties(newProperties, msgs);
			// Every notification from the detach, the attach and the field change is sent here in
			// one batch, and only if at least one was queued.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__PROPERTIES, newProperties, newProperties));
	}

	/**
	 * The list is created on first access. A containment list makes this capsule the container of
	 * each element it receives. eIsSet treats an empty list as unset, so creating it here does not
	 * mark the feature as set.
	 */
	public EList<TemplateParameter> getTemplateParameter() {
		if (templateParameter == null) {
			templateParameter = new EObjectContainmentEList<TemplateParameter>(TemplateParameter.class, this, ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER);
		}
		return templateParameter;
	}

	/**
	 * A proxy base is resolved when it is read and replaces the cached field. A RESOLVE
	 * notification is sent only when resolution returns a different object; an unresolvable proxy
	 * comes back unchanged and causes no notification.
	 */
	public Capsule getBase() {
		if (base != null && base.eIsProxy()) {
			InternalEObject oldBase = (InternalEObject)base;
			base = (Capsule)eResolveProxy(oldBase);
			if (base != oldBase) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.CAPSULE__BASE, oldBase, base));
			}
		}
		return base;
	}

	/**
	 * Returns the stored value without resolving it, so it may be a proxy; eGet uses this when
	 * resolve is false.
	 */
	public Capsule basicGetBase() {
		return base;
	}

	/**
	 * Base is a plain reference, so no inverse calls are made and the referenced capsule keeps its
	 * own container.
	 */
	public void setBase(Capsule newBase) {
		Capsule oldBase = base;
		base = newBase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__BASE, oldBase, base));
	}

	public EList<Ports> getPorts() {
		if (ports == null) {
			ports = new EObjectContainmentEList<Ports>(Ports.class, this, ArtlangPackage.CAPSULE__PORTS);
		}
		return ports;
	}

	public EList<Parts> getParts() {
		if (parts == null) {
			parts = new EObjectContainmentEList<Parts>(Parts.class, this, ArtlangPackage.CAPSULE__PARTS);
		}
		return parts;
	}

	public EList<Connector> getConnectors() {
		if (connectors == null) {
			connectors = new EObjectContainmentEList<Connector>(Connector.class, this, ArtlangPackage.CAPSULE__CONNECTORS);
		}
		return connectors;
	}

	public TopStateMachine getStateMachine() {
		return stateMachine;
	}

	/**
	 * Works like basicSetProperties but for the state machine: it swaps the field and queues a
	 * notification, and the caller must dispatch the chain.
	 */
	public NotificationChain basicSetStateMachine(TopStateMachine newStateMachine, NotificationChain msgs) {
		TopStateMachine oldStateMachine = stateMachine;
		stateMachine = newStateMachine;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__STATE_MACHINE, oldStateMachine, newStateMachine);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * Uses the same detach, attach, assign and dispatch order as setProperties, so a state machine
	 * is contained by at most one capsule.
	 */
	public void setStateMachine(TopStateMachine newStateMachine) {
		if (newStateMachine != stateMachine) {
			NotificationChain msgs = null;
			if (stateMachine != null)
				msgs = ((InternalEObject)stateMachine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CAPSULE__STATE_MACHINE, null, msgs);
			if (newStateMachine != null)
				msgs = ((InternalEObject)newStateMachine).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CAPSULE__STATE_MACHINE, null, msgs);
			msgs = basicSetStateMachine(newStateMachine, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__STATE_MACHINE, newStateMachine, newStateMachine));
	}

	public EList<CodeSnippet> getCodeSnippet() {
		if (codeSnippet == null) {
			codeSnippet = new EObjectContainmentEList<CodeSnippet>(CodeSnippet.class, this, ArtlangPackage.CAPSULE__CODE_SNIPPET);
		}
		return codeSnippet;
	}

	/**
	 * A unique data-type list ignores a string that is already present, so adding "a" twice leaves
	 * one "a".
	 */
	public EList<String> getBaseCode() {
		if (baseCode == null) {
			baseCode = new EDataTypeUniqueEList<String>(String.class, this, ArtlangPackage.CAPSULE__BASE_CODE);
		}
		return baseCode;
	}

	public boolean isAbstract() {
		return abstract_;
	}

	/**
	 * The notification carries the old and new boolean values, for example false then true.
	 */
	public void setAbstract(boolean newAbstract) {
		boolean oldAbstract = abstract_;
		abstract_ = newAbstract;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CAPSULE__ABSTRACT, oldAbstract, abstract_));
	}

	/**
	 * A child calls this when it is moved to another container or removed. Single containments are
	 * cleared with basicSet so the child is not called back. List elements are taken out with
	 * basicRemove, which makes no inverse calls. Feature IDs not handled here go to the
	 * superclass.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.CAPSULE__PROPERTIES:
				return basicSetProperties(null, msgs);
			case ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER:
				return ((InternalEList<?>)getTemplateParameter()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.CAPSULE__PORTS:
				return ((InternalEList<?>)getPorts()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.CAPSULE__PARTS:
				return ((InternalEList<?>)getParts()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.CAPSULE__CONNECTORS:
				return ((InternalEList<?>)getConnectors()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.CAPSULE__STATE_MACHINE:
				return basicSetStateMachine(null, msgs);
			case ArtlangPackage.CAPSULE__CODE_SNIPPET:
				return ((InternalEList<?>)getCodeSnippet()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * The resolve flag matters only for base; every other feature ignores it. The abstract flag is
	 * returned boxed as a Boolean.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.CAPSULE__NAME:
				return getName();
			case ArtlangPackage.CAPSULE__PROPERTIES:
				return getProperties();
			case ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER:
				return getTemplateParameter();
			case ArtlangPackage.CAPSULE__BASE:
				if (resolve) return getBase();
				return basicGetBase();
			case ArtlangPackage.CAPSULE__PORTS:
				return getPorts();
			case ArtlangPackage.CAPSULE__PARTS:
				return getParts();
			case ArtlangPackage.CAPSULE__CONNECTORS:
				return getConnectors();
			case ArtlangPackage.CAPSULE__STATE_MACHINE:
				return getStateMachine();
			case ArtlangPackage.CAPSULE__CODE_SNIPPET:
				return getCodeSnippet();
			case ArtlangPackage.CAPSULE__BASE_CODE:
				return getBaseCode();
			case ArtlangPackage.CAPSULE__ABSTRACT:
				return isAbstract();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * List features are replaced as a whole by clearing and then adding, so eSet(CAPSULE__PORTS,
	 * [p1, p2]) leaves exactly p1 and p2 and moves them into this capsule. newValue must be a
	 * Collection for list features, otherwise the cast throws ClassCastException. A null Boolean
	 * for the abstract flag throws NullPointerException when it is unboxed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.CAPSULE__NAME:
				setName((String)newValue);
				return;
			case ArtlangPackage.CAPSULE__PROPERTIES:
				setProperties((Properties)newValue);
				return;
			case ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER:
				getTemplateParameter().clear();
				getTemplateParameter().addAll((Collection<? extends TemplateParameter>)newValue);
				return;
			case ArtlangPackage.CAPSULE__BASE:
				setBase((Capsule)newValue);
				return;
			case ArtlangPackage.CAPSULE__PORTS:
				getPorts().clear();
				getPorts().addAll((Collection<? extends Ports>)newValue);
				return;
			case ArtlangPackage.CAPSULE__PARTS:
				getParts().clear();
				getParts().addAll((Collection<? extends Parts>)newValue);
				return;
			case ArtlangPackage.CAPSULE__CONNECTORS:
				getConnectors().clear();
				getConnectors().addAll((Collection<? extends Connector>)newValue);
				return;
			case ArtlangPackage.CAPSULE__STATE_MACHINE:
				setStateMachine((TopStateMachine)newValue);
				return;
			case ArtlangPackage.CAPSULE__CODE_SNIPPET:
				getCodeSnippet().clear();
				getCodeSnippet().addAll((Collection<? extends CodeSnippet>)newValue);
				return;
			case ArtlangPackage.CAPSULE__BASE_CODE:
				getBaseCode().clear();
				getBaseCode().addAll((Collection<? extends String>)newValue);
				return;
			case ArtlangPackage.CAPSULE__ABSTRACT:
				setAbstract((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Lists are cleared rather than set to null, so a list that was created earlier stays in place
	 * but counts as unset because it is empty. The other features go back to their defaults
	 * through the typed setters, which also send notifications.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CAPSULE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ArtlangPackage.CAPSULE__PROPERTIES:
				setProperties((Properties)null);
				return;
			case ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER:
				getTemplateParameter().clear();
				return;
			case ArtlangPackage.CAPSULE__BASE:
				setBase((Capsule)null);
				return;
			case ArtlangPackage.CAPSULE__PORTS:
				getPorts().clear();
				return;
			case ArtlangPackage.CAPSULE__PARTS:
				getParts().clear();
				return;
			case ArtlangPackage.CAPSULE__CONNECTORS:
				getConnectors().clear();
				return;
			case ArtlangPackage.CAPSULE__STATE_MACHINE:
				setStateMachine((TopStateMachine)null);
				return;
			case ArtlangPackage.CAPSULE__CODE_SNIPPET:
				getCodeSnippet().clear();
				return;
			case ArtlangPackage.CAPSULE__BASE_CODE:
				getBaseCode().clear();
				return;
			case ArtlangPackage.CAPSULE__ABSTRACT:
				setAbstract(ABSTRACT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Because the default name is null, any non-null name counts as set, including "". The
	 * abstract flag counts as set only when it is true. A list counts as set only when it exists
	 * and has at least one element.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CAPSULE__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ArtlangPackage.CAPSULE__PROPERTIES:
				return properties != null;
			case ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER:
				return templateParameter != null && !templateParameter.isEmpty();
			case ArtlangPackage.CAPSULE__BASE:
				return base != null;
			case ArtlangPackage.CAPSULE__PORTS:
				return ports != null && !ports.isEmpty();
			case ArtlangPackage.CAPSULE__PARTS:
				return parts != null && !parts.isEmpty();
			case ArtlangPackage.CAPSULE__CONNECTORS:
				return connectors != null && !connectors.isEmpty();
			case ArtlangPackage.CAPSULE__STATE_MACHINE:
				return stateMachine != null;
			case ArtlangPackage.CAPSULE__CODE_SNIPPET:
				return codeSnippet != null && !codeSnippet.isEmpty();
			case ArtlangPackage.CAPSULE__BASE_CODE:
				return baseCode != null && !baseCode.isEmpty();
			case ArtlangPackage.CAPSULE__ABSTRACT:
				return abstract_ != ABSTRACT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a capsule feature ID to the matching ID in the given interface, or -1 if that interface
	 * has no such feature. For example, CAPSULE__NAME maps to NAMED_ELEMENT__NAME for
	 * NamedElement. InheritableElement has no features mapped here, so it always gets -1. Any
	 * other class goes to the superclass.
	 */
	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		if (baseClass == NamedElement.class) {
			switch (derivedFeatureID) {
				case ArtlangPackage.CAPSULE__NAME: return ArtlangPackage.NAMED_ELEMENT__NAME;
				case ArtlangPackage.CAPSULE__PROPERTIES: return ArtlangPackage.NAMED_ELEMENT__PROPERTIES;
				default: return -1;
			}
		}
		if (baseClass == Template.class) {
			switch (derivedFeatureID) {
				case ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER: return ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER;
				default: return -1;
			}
		}
		if (baseClass == InheritableElement.class) {
			switch (derivedFeatureID) {
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	/**
	 * Performs the reverse of eBaseStructuralFeatureID. It maps an interface feature ID back to
	 * the capsule ID and returns -1 for IDs that are not mapped.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == NamedElement.class) {
			switch (baseFeatureID) {
				case ArtlangPackage.NAMED_ELEMENT__NAME: return ArtlangPackage.CAPSULE__NAME;
				case ArtlangPackage.NAMED_ELEMENT__PROPERTIES: return ArtlangPackage.CAPSULE__PROPERTIES;
				default: return -1;
			}
		}
		if (baseClass == Template.class) {
			switch (baseFeatureID) {
				case ArtlangPackage.TEMPLATE__TEMPLATE_PARAMETER: return ArtlangPackage.CAPSULE__TEMPLATE_PARAMETER;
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

	/**
	 * A proxy prints only the superclass form. Otherwise the three attribute features are
	 * appended, giving for example " (name: Foo, baseCode: null, abstract: false)". baseCode
	 * prints as null until its list has been accessed.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(", baseCode: ");
		result.append(baseCode);
		result.append(", abstract: ");
		result.append(abstract_);
		result.append(')');
		return result.toString();
	}

} //CapsuleImpl
