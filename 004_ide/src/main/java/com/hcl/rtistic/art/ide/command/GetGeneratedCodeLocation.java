/*
 * Handles a language-server command that maps a cursor position in an .art document to locations
 * in generated code. The arguments give a document URI and an LSP line/character position. While
 * the document is read, the position becomes a text offset and the Art element at that offset is
 * found. For code snippets, effects, guards, entry actions and exit actions, the offset inside the
 * user code is also worked out. The element's URI fragment, that offset and the locations from the
 * shared code generation manager are returned as pretty-printed JSON, or an error string is
 * returned instead.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.gen.cpp.CodeSnippets;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.FileLocation;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;

public class GetGeneratedCodeLocation extends StringResultCommand {
	
	public final String CMD_ID = "art.getGeneratedCodeLocation";
	/**
	 * Taken from the CodeGenManager singleton; it supplies the generated-file locations for an
	 * element.
	 */
	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();
	/**
	 * Gson serializes this shape, so its field names become the JSON keys. uri holds the element's
	 * fragment within its resource, not the document URI. feature is set to "code" only for user
	 * code. offset stays 0 unless a code offset is computed, and locations starts empty so a
	 * position with no element still yields an empty list.
	 */
	private static class CodeLocationInfo {
		String uri;
		String feature;
		int offset;
		List<FileLocation> locations = new ArrayList<>();
	}
	
	/**
	 * Both helpers are injected and used inside the read callback to find the element at an offset
	 * and its text regions.
	 */
	@Inject
	public EObjectAtOffsetHelper eObjectAtOffsetHelper;
	@Inject
	public ILocationInFileProvider locationInFileProvider;
	
	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception {

		// Exactly two arguments are required: the document URI string and a position object.
		checkArgumentCount(params, 2, 2);

		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String uri = jsonPrimitive.getAsString();

		JsonObject jsonObject = (JsonObject) params.getArguments().get(1);
		int line = ((JsonPrimitive) jsonObject.get("line")).getAsInt();
		int column = ((JsonPrimitive) jsonObject.get("character")).getAsInt();
		
		Position pos = new Position(line, column);
		
		// The work runs inside doRead on the given document, and get() blocks until the callback's
		// string is available.
		return access.doRead(uri, (it) -> {
			if (!(it.getResource() instanceof XtextResource)) {
				return error("URI is not a valid .art file");
			}
			Document doc = it.getDocument();
			int offset;
			try {
				// getOffSet throws when the position lies outside the current text, for example
				// when the position was taken before an edit.
				offset = doc.getOffSet(pos);
			} catch (IndexOutOfBoundsException e) {
				return error("Document position not valid anymore - probably a transient error while typing");
			}
			CodeLocationInfo result = new CodeLocationInfo();
			EObject objectAtPosition = AllRTMiscUtils.getArtElementFromPosition(offset, (XtextResource)it.getResource(),
					eObjectAtOffsetHelper);
			if (objectAtPosition != null) {
				ITextRegion regObject = locationInFileProvider.getFullTextRegion(objectAtPosition);
				Resource res = objectAtPosition.eResource();
				if (res == null) {
					return error("Failed to get resource of object at position - probably a transient error while typing");
				}
				result.uri = res.getURIFragment(objectAtPosition);
				ITextRegion codeSnippetRegion = null;
				// For a CodeSnippet, the position must fall inside the text region of its code
				// attribute at index 0. A position on other text of the snippet leaves feature
				// unset and offset at 0.
				if( objectAtPosition instanceof CodeSnippet) {
					ITextRegion regCode = locationInFileProvider.getFullTextRegion( 
							objectAtPosition, ArtlangPackage.Literals.CODE_SNIPPET__CODE, 0);
					if( regCode.contains(offset)) {
						result.feature = "code";
						codeSnippetRegion = regCode;
					}
				} else if( objectAtPosition instanceof Effect || objectAtPosition instanceof Guard
						|| objectAtPosition instanceof EntryAction || objectAtPosition instanceof ExitAction) {
					// For these element kinds, the element's whole text region is used as the code
					// region, with no check that the position lies inside it.
					result.feature = "code";
					codeSnippetRegion = regObject;
				}
				if( codeSnippetRegion != null ) {
					Position posBegin = doc.getPosition( codeSnippetRegion.getOffset());
					if( posBegin.getLine() < pos.getLine() || 
							(posBegin.getLine() == pos.getLine() && posBegin.getCharacter() <= pos.getCharacter()) )  {
						Range range = new Range(posBegin, pos);
						// This is the text from the start of the code region up to the cursor.
						String docUntilPos = doc.getSubstring(range);
						// Remove a leading '`' char from the text
						if( docUntilPos.startsWith("`") ) {
							docUntilPos = docUntilPos.substring(1);
						}
						// The offset into the user code is computed from the element and the text
						// before the cursor.
						result.offset = CodeSnippets.getUserCodeOffset( objectAtPosition, docUntilPos);							
					}
				}
				// This runs for any element found, even when no code region matched; in that case
				// offset 0 is passed.
				result.locations = codeGenManager.getGeneratedFileLocations(objectAtPosition, result.offset);
			}
			
			// Gson skips null fields by default, so feature is absent from the JSON when it was
			// not set.
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			String strResult = gson.toJson(result);
			return strResult;
		}).get();

	}

}
