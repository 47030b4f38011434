package com.hcl.rtistic.art.ide.outline;

import com.hcl.rtistic.art.artlang.ArtlangPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Maps EClass objects from the ARTLang model
 * <ul>
 * <li>to icons in the Outline View, and</li>
 * <li>to Document Symbol Kind for LSP.</li>
 * </ul>
 */
@SuppressWarnings("restriction")
public class ArtDocumentSymbolKindProvider extends DocumentSymbolMapper.DocumentSymbolKindProvider {

    /**
     * Maps by the EClass recorded in the index description, so the described object itself is not
     * needed here.
     */
    public SymbolKind getSymbolKind(IEObjectDescription description) {
        return getSymbolKind(description != null ? description.getEClass() : null);
    }

    /**
     * For the EClasses the icon gallery can be found under
     * https://www.eclipse.org/Xtext/documentation/310_eclipse_support.html#xtext-eclipse-icon-gallery
     * For the full list of labels and icons processed by the default implementations see
     * {@link org.eclipse.xtext.ui.label.ILabelProvider}.
     * <p></p>
     * For the LSP Document Symbol Kinds see
     * https://microsoft.github.io/language-server-protocol/specifications/specification-3-14/#document-symbol-request
     */
    protected SymbolKind getSymbolKind(EClass clazz) {
        // equals() matches only that exact EClass, while isSuperTypeOf() also matches the class
        // itself and all its subclasses.
        if (clazz.equals(ArtlangPackage.Literals.CAPSULE) || clazz.equals(ArtlangPackage.Literals.CLASS))
            return SymbolKind.Class;
        if (clazz.equals(ArtlangPackage.Literals.PROTOCOL))
            return SymbolKind.Interface;
        if (clazz.equals(ArtlangPackage.Literals.EVENT))
            return SymbolKind.Event;
        if (ArtlangPackage.Literals.PORT.isSuperTypeOf(clazz))
            return SymbolKind.Field;
        if (ArtlangPackage.Literals.PART.isSuperTypeOf(clazz))
            return SymbolKind.Property;

        // ---------- States ---------
        if (clazz.equals(ArtlangPackage.Literals.STATE))
            return SymbolKind.EnumMember;
        // Order matters: State is matched exactly above, so it gets EnumMember. Transitions are
        // checked before the broader Vertex test, and other vertices then get Variable.
        if (ArtlangPackage.Literals.TRANSITION.isSuperTypeOf(clazz))
            return SymbolKind.Function;
        if (ArtlangPackage.Literals.VERTEX.isSuperTypeOf(clazz))
            return SymbolKind.Variable;
        if (clazz.equals(ArtlangPackage.Literals.TRIGGER_OPERATION))
            return SymbolKind.Method;
        if (clazz.equals(ArtlangPackage.Literals.CODE_SNIPPET) || clazz.equals(ArtlangPackage.Literals.PROPERTIES) ||
        	clazz.equals(ArtlangPackage.Literals.EFFECT) || clazz.equals(ArtlangPackage.Literals.GUARD))
            return SymbolKind.Array;
        if (clazz.equals(ArtlangPackage.Literals.PROPERTY))
            return SymbolKind.Constant;
        if (clazz.equals(ArtlangPackage.Literals.TOP_STATE_MACHINE))
            return SymbolKind.Enum;
        if (ArtlangPackage.Literals.TEMPLATE_PARAMETER.isSuperTypeOf(clazz))
            return SymbolKind.TypeParameter;

        // Any EClass not listed here, including subclasses of the exact-match classes, maps to
        // SymbolKind.Null.
        return SymbolKind.Null;
    }
}
