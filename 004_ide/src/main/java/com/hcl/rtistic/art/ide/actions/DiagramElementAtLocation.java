package com.hcl.rtistic.art.ide.actions;

import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo;
import com.hcl.xtools.modelcompiler.common.utils.StringUtils;

/**
 * details -- name, type, uri of a diagram element and whether it has a stateMachine.
 */
public class DiagramElementAtLocation {
    private String name;

    private boolean containsStateMachine;

    private String type;

    private String elementUriAtLocation;

    /**
     * Constructor.
     * 
     * @param ne - element which may include a StateMachine
     * @param uri - of the element
     * 
     */
    public DiagramElementAtLocation(NamedElement ne, String uri) {
        // The element must be non-null; getName may still return null.
        name = ne.getName();
        // The EMF metaclass name, so the value follows the model's class names rather than a fixed
        // list.
        type = ne.eClass().getName();
        // Only a Capsule or an artlang Class can report a state machine; any other element gives
        // false. The qualified name avoids java.lang.Class.
        containsStateMachine =
            (ne instanceof Capsule && ((Capsule) ne).getStateMachine() != null)
                || ((ne instanceof com.hcl.rtistic.art.artlang.Class)
                    && ((com.hcl.rtistic.art.artlang.Class) ne).getStateMachine() != null);
        elementUriAtLocation = uri;
    }

    /**
     * Constructor.
     * 
     * @param info - C++ class diagram info of the element
     * @param uri - of the element
     * 
     */
    public DiagramElementAtLocation(CPPClassDiagramInfo info, String uri) {
        name = info.getClassName();
        type = StringUtils.capitalizeFirst(info.getKind());
        // C++ class diagram entries never report a state machine.
        containsStateMachine = false;
        elementUriAtLocation = uri;
    }
}
