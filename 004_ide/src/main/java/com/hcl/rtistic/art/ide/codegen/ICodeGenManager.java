package com.hcl.rtistic.art.ide.codegen;

import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A manager for code generation which keeps track of the {@link FileLocation}s generated for model elements.
 */
@SuppressWarnings("nls")
public interface ICodeGenManager {

	/**
     * Registers where code for an element was generated, so that
     * {@link #getGeneratedFileLocations(EObject, int)} can find it.
     * @param elem Element to add.
     * @param fLoc {@link FileLocation} to reference.
	 */
	void registerGeneratedElement(EObject elem, FileLocation fLoc, boolean takeAlways);

	/**
	 * @see #registerGeneratedElement(EObject, FileLocation, boolean)
	 */
	void unregisterGeneratedElement(EObject elem);

	/**
	 * @return the {@link FileLocation}s of the code generated for the element.
	 */
	List<FileLocation> getGeneratedFileLocations(EObject model, int previousFilter);

	/**
	 * Deletes the generated code in the target folder.
	 * @param keepFiles List of file names to be kept.
	 */
	boolean deleteAllGeneratedCode(Path targetFolder, List<String> keepFiles);

	/**
	 * Takes the target path and source TC; any I/O failure reaches the caller.
	 */
	void createTargetFolder(Path targetPath, IJSTransformConfiguration configSrc)
			throws IOException;

	/**
	 * The broad throws clause means callers must handle any exception raised during generation for
	 * the TC.
	 */
	boolean generateCodeForTC(Path resourcePath, boolean isFile, String tcId)
			throws Exception;

	void incrementalCodeGen(Resource model, boolean modelModified);


	boolean immediateCodeGen(URI folderUri);
	
	/**
	 * Gives access to the language server that this manager works with.
	 */
	ArtLanguageServer getArtLanguageServer();
}
