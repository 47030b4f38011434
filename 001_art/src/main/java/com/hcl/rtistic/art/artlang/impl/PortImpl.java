package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.RedefinableElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Port</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortImpl#getBasePort <em>Base Port</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortImpl#isConjugated <em>Conjugated</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortImpl#getType <em>Type</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortImpl#getCodeMultiplicity <em>Code Multiplicity</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortImpl#getUpper <em>Upper</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PortImpl extends NamedElementImpl implements Port
{
  /**
   * The cached value of the '{@link #getBasePort() <em>Base Port</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getBasePort()
   * @generated
   * @ordered
   */
  protected Port basePort;

  /**
   * The default value of the '{@link #isConjugated() <em>Conjugated</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isConjugated()
   * @generated
   * @ordered
   */
  protected static final boolean CONJUGATED_EDEFAULT = false;

  /**
   * The cached value of the '{@link #isConjugated() <em>Conjugated</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isConjugated()
   * @generated
   * @ordered
   */
  protected boolean conjugated = CONJUGATED_EDEFAULT;

  /**
   * The cached value of the '{@link #getType() <em>Type</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getType()
   * @generated
   * @ordered
   */
  protected Protocol type;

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
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  protected PortImpl()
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
    return ArtlangPackage.Literals.PORT;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Port getBasePort()
  {
    if (basePort != null && basePort.eIsProxy())
    {
      InternalEObject oldBasePort = (InternalEObject)basePort;
      basePort = (Port)eResolveProxy(oldBasePort);
      if (basePort != oldBasePort)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.PORT__BASE_PORT, oldBasePort, basePort));
      }
    }
    return basePort;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Port basicGetBasePort()
  {
    return basePort;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setBasePort(Port newBasePort)
  {
    Port oldBasePort = basePort;
    basePort = newBasePort;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT__BASE_PORT, oldBasePort, basePort));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public boolean isConjugated()
  {
    return conjugated;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setConjugated(boolean newConjugated)
  {
    boolean oldConjugated = conjugated;
    conjugated = newConjugated;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT__CONJUGATED, oldConjugated, conjugated));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Protocol getType()
  {
    if (type != null && type.eIsProxy())
    {
      InternalEObject oldType = (InternalEObject)type;
      type = (Protocol)eResolveProxy(oldType);
      if (type != oldType)
      {
        if (eNotificationRequired())
          eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.PORT__TYPE, oldType, type));
      }
    }
    return type;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public Protocol basicGetType()
  {
    return type;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  public void setType(Protocol newType)
  {
    Protocol oldType = type;
    type = newType;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT__TYPE, oldType, type));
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
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT__CODE_MULTIPLICITY, oldCodeMultiplicity, codeMultiplicity));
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
      eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT__UPPER, oldUpper, upper));
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public boolean isService()
  {
	if (eContainer() instanceof Ports) {
		PortModifier mod = ((Ports)eContainer()).getModifier();
		if (mod!=null) return mod.isService();
	}
    return false;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public boolean isBehavior()
  {
	if (eContainer() instanceof Ports) {
		PortModifier mod = ((Ports)eContainer()).getModifier();
		if (mod!=null) return mod.isBehavior();
	}
	return false;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public boolean isNotify()
  {
	if (eContainer() instanceof Ports) {
		PortModifier mod = ((Ports)eContainer()).getModifier();
		if (mod!=null) return mod.isNotify();
	}
    return false;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public RedefinableElement getRedefinedElement()
  {
	  return getBasePort();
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
   * @generated NOT
   */
  public boolean isWired()
  {
	if (eContainer() instanceof Ports) {
		PortModifier mod = ((Ports)eContainer()).getModifier();
		if (mod!=null) return !(mod.isUnwired() || mod.isPublish() || mod.isSubscribe());
	}
	return true; // default
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public boolean isPublish()
  {
	if (eContainer() instanceof Ports) {
		PortModifier mod = ((Ports)eContainer()).getModifier();
		if (mod!=null) return mod.isPublish();
	}
	return false;
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  public boolean isSubscribe()
  {
	if (eContainer() instanceof Ports) {
		PortModifier mod = ((Ports)eContainer()).getModifier();
		if (mod!=null) return mod.isSubscribe();
	}
	return false;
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
      case ArtlangPackage.PORT__BASE_PORT:
        if (resolve) return getBasePort();
        return basicGetBasePort();
      case ArtlangPackage.PORT__CONJUGATED:
        return isConjugated();
      case ArtlangPackage.PORT__TYPE:
        if (resolve) return getType();
        return basicGetType();
      case ArtlangPackage.PORT__CODE_MULTIPLICITY:
        return getCodeMultiplicity();
      case ArtlangPackage.PORT__UPPER:
        return getUpper();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case ArtlangPackage.PORT__BASE_PORT:
        setBasePort((Port)newValue);
        return;
      case ArtlangPackage.PORT__CONJUGATED:
        setConjugated((Boolean)newValue);
        return;
      case ArtlangPackage.PORT__TYPE:
        setType((Protocol)newValue);
        return;
      case ArtlangPackage.PORT__CODE_MULTIPLICITY:
        setCodeMultiplicity((String)newValue);
        return;
      case ArtlangPackage.PORT__UPPER:
        setUpper((Integer)newValue);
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
      case ArtlangPackage.PORT__BASE_PORT:
        setBasePort((Port)null);
        return;
      case ArtlangPackage.PORT__CONJUGATED:
        setConjugated(CONJUGATED_EDEFAULT);
        return;
      case ArtlangPackage.PORT__TYPE:
        setType((Protocol)null);
        return;
      case ArtlangPackage.PORT__CODE_MULTIPLICITY:
        setCodeMultiplicity(CODE_MULTIPLICITY_EDEFAULT);
        return;
      case ArtlangPackage.PORT__UPPER:
        setUpper(UPPER_EDEFAULT);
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
      case ArtlangPackage.PORT__BASE_PORT:
        return basePort != null;
      case ArtlangPackage.PORT__CONJUGATED:
        return conjugated != CONJUGATED_EDEFAULT;
      case ArtlangPackage.PORT__TYPE:
        return type != null;
      case ArtlangPackage.PORT__CODE_MULTIPLICITY:
        return CODE_MULTIPLICITY_EDEFAULT == null ? codeMultiplicity != null : !CODE_MULTIPLICITY_EDEFAULT.equals(codeMultiplicity);
      case ArtlangPackage.PORT__UPPER:
        return upper != UPPER_EDEFAULT;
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
        case ArtlangPackage.REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT: return ArtlangPackage.PORT___GET_REDEFINED_ELEMENT;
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
      case ArtlangPackage.PORT___IS_SERVICE:
        return isService();
      case ArtlangPackage.PORT___IS_BEHAVIOR:
        return isBehavior();
      case ArtlangPackage.PORT___IS_NOTIFY:
        return isNotify();
      case ArtlangPackage.PORT___GET_REDEFINED_ELEMENT:
        return getRedefinedElement();
      case ArtlangPackage.PORT___GET_MULTIPLICITY_STRING:
        return getMultiplicityString();
      case ArtlangPackage.PORT___IS_WIRED:
        return isWired();
      case ArtlangPackage.PORT___IS_PUBLISH:
        return isPublish();
      case ArtlangPackage.PORT___IS_SUBSCRIBE:
        return isSubscribe();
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
    result.append(" (conjugated: ");
    result.append(conjugated);
    result.append(", codeMultiplicity: ");
    result.append(codeMultiplicity);
    result.append(", upper: ");
    result.append(upper);
    result.append(')');
    return result.toString();
  }

} //PortImpl
