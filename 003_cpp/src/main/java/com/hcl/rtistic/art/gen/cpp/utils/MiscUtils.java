package com.hcl.rtistic.art.gen.cpp.utils;

import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.ibm.xtools.cpp2.model.CPPContainer;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPFolder;
import com.ibm.xtools.cpp2.model.CPPProject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

/**
 * Miscellaneous functions.
 *
 */
public class MiscUtils {

    /**
     * Returns the name of the NamedElement or "No_Name" if no name was assigned.
     *
     * @param ne - the NamedElement to get the name for
     * @return - the name
     */
    public static String getName(NamedElement ne) {
        // A missing element and a missing name both give the fallback. An empty name is returned
        // as it is.
        if (ne == null || ne.getName() == null) {
            return "No_Name"; //$NON-NLS-1$
        }
        return ne.getName();
    }

    /**
     * Returns a boolean indicating if this type has an implementation of X(X&&) method. That is used to find out if a move
     * constructor and move assignment operator should be generated. <br>
     * Note: These are to be used with parameters/members of {@link TypeReference} that have the property getRealTypeName.
     *
     * @param type - the type to check.
     * @return - true if the type has an X(X&&) constructor.
     */
    public static boolean typeWithRValueRef(String type) {
        // Any type not listed counts as having a move constructor. A null type throws, because
        // Set.of sets reject contains(null).
        return !typesWithoutRValueRef.contains(type);
    }

    /** List of classes that do not have an implementation of an X(X&&) constructor yet. */
    private static final Set<String> typesWithoutRValueRef = Set.of(
        "RTActorId",
        "RTBoolean",
        "RTByteBlock",
        "RTCharacter",
        "RTDataObject",
        "RTEnumerated",
        "RTInteger",
        "RTInterval",
        "RTPointer",
        "RTPriority",
        "RTReal",
        "RTSequence",
        "RTSequenceOf",
        "RTSignal",
        "RTTime",
        "RTTimerId",
        "RTTimespec",
        "RTWrapper");

    /**
     * @return The Platform relative directory where files should be placed according to the transformation configuration.
     */
    public static CPPContainer createSourceSubDirectory(IJSTransformConfiguration tc, CPPProject cppProject) {
        String subDir = TCJS.getSourceSubDirectory(tc);
        return createSubDirectory(cppProject, subDir);

    }

    /**
     * @return The Platform relative directory where files should be placed according to the transformation configuration.
     */
    public static CPPContainer createUnitSubDirectory(IJSTransformConfiguration tc, CPPProject cppProject) {
        String subDir = TCJS.getUnitSubDirectory(tc);
        return createSubDirectory(cppProject, subDir);
    }

    /*
     * Create a folder resource in the supplied container directory.
     */
    private static CPPContainer createSubDirectory(CPPProject cppProject, String subDir) {
        CPPContainer parent = cppProject;

        // With no subdirectory configured, files go directly into the project.
        if (subDir == null || subDir.length() <= 0) {
            return parent;
        }

        // normalize folds "." and "x/.." segments, so "src/./gen/../out" creates the folders src
        // and then out. Iterating a Path skips its root, so a leading "/" adds no folder.
        Path subDirPath = Paths.get(subDir).normalize();
        for (Path segment : subDirPath) {
            String name = segment.toString();
            // A new folder is always created and attached. Existing folders with the same name are
            // not looked up or reused.
            CPPFolder folder = CPPFactory.eINSTANCE.createCPPFolder();
            folder.setName(name);
            parent.getResources().add(folder);
            parent = folder;
        }

        return parent;
    } 
    

    public static String getTransformUnitPath(IJSTransformConfiguration tcjs) {
		String unitSubDirectory = TCJS.getUnitSubDirectory(tcjs);
		String unitName = TCJS.getUnitName(tcjs);
		
		// For example, subdirectory "units" and unit "Top" give "units/Top", using the platform's
		// separator.
		if (unitSubDirectory != null && !unitSubDirectory.isEmpty()) {
			java.nio.file.Path path = Paths.get(unitSubDirectory);
			return path.resolve(unitName).toString();		    
		} else {
			return unitName;
		}

    }
}
