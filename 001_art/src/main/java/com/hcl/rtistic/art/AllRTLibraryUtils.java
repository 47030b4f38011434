/*
 * Works out a root directory once, when the class loads, and keeps it in static fields that the
 * helper methods read. The root comes from the code_rt_home system property, else the environment
 * variable of that name, else from where the AllRTRuntimeModule class file was loaded. Only that
 * last case sets the mode and the predefined-library path directly.
 */
package com.hcl.rtistic.art;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.emf.ecore.EObject;

public class AllRTLibraryUtils {
	public static final String ART_PLUGIN = "com.hcl.rtistic.art";
	public static final String ART_PREDEFINED = "art-lib/RTPredefined.art";
	public static final String CODE_RT_HOME = "code_rt_home";
	public static final String CODE_RT_HOME_REF = "${" + CODE_RT_HOME + "}";
	public static final String RTS_HOME = "RTS_HOME";
	public static final String RTS_HOME_REF = "$(" + RTS_HOME + ")";
	public static Path rootDir = null;
	public static Path rtPredefinedArt;
	public static String code_rt_home;
	public static final String PROD_MODE = "PROD";
	public static final String DEV_MODE = "DEV";
	public static String mode = PROD_MODE;

	/**
	 * Returns null for a null URL or a file URL that can't become a URI. Other URLs keep only
	 * their path, so jar:file:/opt/p/plugins/a.jar!/com/X.class yields
	 * /opt/p/plugins/a.jar!/com/X.class and keeps the "a.jar!" name the static block looks for.
	 */
	public static Path URLtoPath(URL url){
		if (url == null) {
			return null;
		}
		if (url.getProtocol().equals("file")) {
			try {
				return Paths.get(url.toURI());
			} catch (URISyntaxException e) {
				return null;
			}
		} else {
			return Paths.get(URI.create(url.getPath()));
		}
	}

	static {
		try {
			String crt_home = System.getProperty(CODE_RT_HOME);
			rootDir = (crt_home != null) ? Paths.get(crt_home) : null;
		} catch (Exception e) { }
		if (rootDir == null) {
			try {
				String crt_home = System.getenv(CODE_RT_HOME);
				rootDir = (crt_home != null) ? Paths.get(crt_home) : null;
			} catch (Exception e) { }
		}
		if (rootDir == null) {
			URL resource = AllRTRuntimeModule.class.getResource(AllRTRuntimeModule.class.getSimpleName() + ".class");
			Path p = URLtoPath(resource);
			if (p != null) {
				while (p.getNameCount() > 0) {
					String curr = p.getFileName().toString();
					// The plugin folder was found: the root is its parent, the library sits inside
					// the folder, and the walk stops.
					if (curr.equals(ART_PLUGIN)) {
						mode = DEV_MODE;
						rootDir = p.getParent();
						rtPredefinedArt = p.resolve(ART_PREDEFINED);
						break;
					}
					// For /opt/p/plugins/a.jar! the root becomes /opt/p; with no break the walk
					// goes on, so a match higher up replaces these values.
					if (curr.endsWith(".jar!")) {
						mode = PROD_MODE;
						rootDir = p.getParent().getParent();
						rtPredefinedArt = rootDir.resolve(ART_PREDEFINED);
					}
					p = p.getParent();
				}
			}
		}
		if (rootDir != null) {
			// Backslashes become forward slashes; with no root the value is empty.
			code_rt_home = rootDir.toString().replace("\\", "/");
			if (rtPredefinedArt == null) {
				rtPredefinedArt = rootDir.resolve(ART_PREDEFINED);
			}
		} else {
			code_rt_home = "";
		}
	}

	/**
	 * Falls back to the bare relative path when no root was found.
	 */
	public static String getPredefinedLocation() {
		if (rtPredefinedArt == null) {
			return ART_PREDEFINED;
		}
		return rtPredefinedArt.toString();
	}

	public static boolean isPredefinedElement(EObject element) {
		return ((element) != null && element.eResource() != null) ? element.eResource().getURI().toString().endsWith(ART_PREDEFINED) : false;
	}
	
	public static String expandPathVariables(final String path) {
		if (path == null) {
			return null;
		}
		// Replaces each literal ${code_rt_home}; $(RTS_HOME) references are left as they are.
		return path.replace(CODE_RT_HOME_REF, code_rt_home);
	}
	
}
