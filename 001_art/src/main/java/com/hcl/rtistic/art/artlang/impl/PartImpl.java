package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.RedefinableElement;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Part</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PartImpl#getBasePart <em>Base Part</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PartImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PartImpl#getLower <em>Lower</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PartImpl#getUpper <em>Upper</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PartImpl#getCodeMultiplicity <em>Code Multiplicity</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PartImpl#getCodeSnippet <em>Code Snippet</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PartImpl extends NamedElementImpl implements Part
{
  /**
   * The cached value of the '{@link #getBasePart() <em>Base Part</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getBasePart()
   * @generated
   * @ordered
   */
  protected Part basePart;

  /**
   * The cached value of the '{@link #getType() <em>Type</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getType()
   * @generated
   * @ordered
   */
  protected Capsule type;

  /**
   * The default value of the '{@link #getLower() <em>Lower</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getLower()
   * @generated
   * @ordered
   */
  protected static final int LOWER_EDEFAULT = -1;

  /**
   * The cached value of the '{@link #getLower() <em>Lower</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getLower()
   * @generated
   * @ordered
   */
  protected int lower = LOWER_EDEFAULT;

  /**
   * The default value of the '{@link #getUpper() <em>Upper</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getUpper()
   * @generated
   * @ordered
   */
  protected static final int UPPER_EDEFAULT = -1;

  /**
   * The cached value of the '{@link #getUpper() <em>Upper</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getUpper()
   * @generated
   * @ordered
   */
  protected int upper = UPPER_EDEFAULT;

  /**
   * The default value of the '{@link #getCodeMultiplicity() <em>Code Multiplicity</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getCodeMultiplicity()
   * @generated
   * @ordered
   */
  protected static final String CODE_MULTIPLICITY_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getCodeMultiplicity() <em>Code Multiplicity</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getCodeMultiplicity()
   * @generated
   * @ordered
   */
  protected String codeMultiplicity = CODE_MULTIPLICITY_EDEFAULT;

  /**
   * The cached value of the '{@link #getCodeSnippet() <em>Code Snippet</em>}' containment reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getCodeSnippet()
   * @generated
   * @ordered
   */
  protected EList<CodeSnippet> codeSnippet;

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected PartImpl()
  {
    super();
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  protected EClass eStaticClass()
  {
    return ArtlangPackage.Literals.PART;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Part getBasePart()
  {
    if (basePart != null && basePart.eIsProxy())
    {
      InternalEObject oldBasePart = (InternalEObject)basePart;
      basePart = (Part)eResolveProxy(oldBasePart);
      if (basePart != oldBasePart)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.PART__BASE_PART, oldBasePart, basePart));
      }
    }
    return basePart;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Part basicGetBasePart()
  {
    return basePart;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setBasePart(Part newBasePart)
  {
    Part oldBasePart = basePart;
    basePart = newBasePart;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PART__BASE_PART, oldBasePart, basePart));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Capsule getType()
  {
    if (type != null && type.eIsProxy())
    {
      InternalEObject oldType = (InternalEObject)type;
      type = (Capsule)eResolveProxy(oldType);
      if (type != oldType)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.PART__TYPE, oldType, type));
      }
    }
    return type;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Capsule basicGetType()
  {
    return type;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setType(Capsule newType)
  {
    Capsule oldType = type;
    type = newType;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PART__TYPE, oldType, type));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public int getLower()
  {
    return lower;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setLower(int newLower)
  {
    int oldLower = lower;
    lower = newLower;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PART__LOWER, oldLower, lower));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public int getUpper()
  {
    return upper;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setUpper(int newUpper)
  {
    int oldUpper = upper;
    upper = newUpper;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PART__UPPER, oldUpper, upper));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public String getCodeMultiplicity()
  {
    return codeMultiplicity;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setCodeMultiplicity(String newCodeMultiplicity)
  {
    String oldCodeMultiplicity = codeMultiplicity;
    codeMultiplicity = newCodeMultiplicity;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PART__CODE_MULTIPLICITY, oldCodeMultiplicity, codeMultiplicity));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public EList<CodeSnippet> getCodeSnippet()
  {
    if (codeSnippet == null)
    {
      codeSnippet = new EObjectContainmentEList<CodeSnippet>(CodeSnippet.class, this, ArtlangPackage.PART__CODE_SNIPPET);
    }
    return codeSnippet;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public RedefinableElement getRedefinedElement()
  {
	  return getBasePart();
  }

  /**
   * if the part occurs in a Parts container, the container's kind can override it
   * @generated NOT
   */
  public PartKind getKind()
  {
	if (eContainer() instanceof Parts) {
		PartKind kind = ((Parts)eContainer()).getKind();
		if (kind != PartKind.UNSPECIFIED) {
			// use the overriding adornment, no computation is needed
			return kind;
		}
	}
	if (lower==0) {
		// a lower bound of zero makes the part optional
		return PartKind.OPTIONAL;
	}
    return PartKind.FIXED;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public String getMultiplicityString()
  {
	if (getUpper()!=-1) return Integer.toString(getUpper());
	if (getCodeMultiplicity()!=null) return getCodeMultiplicity();
	return "1";
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @SuppressWarnings("unchecked")
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case ArtlangPackage.PART__CODE_SNIPPET:
        return ((InternalEList<?>)getCodeSnippet()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case ArtlangPackage.PART__BASE_PART:
        if (resolve) return getBasePart();
        return basicGetBasePart();
      case ArtlangPackage.PART__TYPE:
        if (resolve) return getType();
        return basicGetType();
      case ArtlangPackage.PART__LOWER:
        return getLower();
      case ArtlangPackage.PART__UPPER:
        return getUpper();
      case ArtlangPackage.PART__CODE_MULTIPLICITY:
        return getCodeMultiplicity();
      case ArtlangPackage.PART__CODE_SNIPPET:
        return getCodeSnippet();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case ArtlangPackage.PART__BASE_PART:
        setBasePart((Part)newValue);
        return;
      case ArtlangPackage.PART__TYPE:
        setType((Capsule)newValue);
        return;
      case ArtlangPackage.PART__LOWER:
        setLower((Integer)newValue);
        return;
      case ArtlangPackage.PART__UPPER:
        setUpper((Integer)newValue);
        return;
      case ArtlangPackage.PART__CODE_MULTIPLICITY:
        setCodeMultiplicity((String)newValue);
        return;
      case ArtlangPackage.PART__CODE_SNIPPET:
        getCodeSnippet().clear();
        getCodeSnippet().addAll((Collection<? extends CodeSnippet>)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case ArtlangPackage.PART__BASE_PART:
        setBasePart((Part)null);
        return;
      case ArtlangPackage.PART__TYPE:
        setType((Capsule)null);
        return;
      case ArtlangPackage.PART__LOWER:
        setLower(LOWER_EDEFAULT);
        return;
      case ArtlangPackage.PART__UPPER:
        setUpper(UPPER_EDEFAULT);
        return;
      case ArtlangPackage.PART__CODE_MULTIPLICITY:
        setCodeMultiplicity(CODE_MULTIPLICITY_EDEFAULT);
        return;
      case ArtlangPackage.PART__CODE_SNIPPET:
        getCodeSnippet().clear();
        return;
    }
    super.eUnset(featureID);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case ArtlangPackage.PART__BASE_PART:
        return basePart != null;
      case ArtlangPackage.PART__TYPE:
        return type != null;
      case ArtlangPackage.PART__LOWER:
        return lower != LOWER_EDEFAULT;
      case ArtlangPackage.PART__UPPER:
        return upper != UPPER_EDEFAULT;
      case ArtlangPackage.PART__CODE_MULTIPLICITY:
        return CODE_MULTIPLICITY_EDEFAULT == null ? codeMultiplicity != null : !CODE_MULTIPLICITY_EDEFAULT.equals(codeMultiplicity);
      case ArtlangPackage.PART__CODE_SNIPPET:
        return codeSnippet != null && !codeSnippet.isEmpty();
    }
    return super.eIsSet(featureID);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public int eDerivedOperationID(int baseOperationID, Class<?> baseClass)
  {
    if (baseClass == RedefinableElement.class)
    {
      switch (baseOperationID)
      {
        case ArtlangPackage.REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT: return ArtlangPackage.PART___GET_REDEFINED_ELEMENT;
        default: return -1;
      }
    }
    return super.eDerivedOperationID(baseOperationID, baseClass);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException
  {
    switch (operationID)
    {
      case ArtlangPackage.PART___GET_REDEFINED_ELEMENT:
        return getRedefinedElement();
      case ArtlangPackage.PART___GET_KIND:
        return getKind();
      case ArtlangPackage.PART___GET_MULTIPLICITY_STRING:
        return getMultiplicityString();
    }
    return super.eInvoke(operationID, arguments);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public String toString()
  {
    if (eIsProxy()) return super.toString();

    StringBuilder result = new StringBuilder(super.toString());
    result.append(" (lower: ");
    result.append(lower);
    result.append(", upper: ");
    result.append(upper);
    result.append(", codeMultiplicity: ");
    result.append(codeMultiplicity);
    result.append(')');
    return result.toString();
  }

} //PartImpl
