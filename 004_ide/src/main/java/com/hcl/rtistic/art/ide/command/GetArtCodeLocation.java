package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.codegen.FileLocation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;

/**
 * Navigation from generated C++ code back to the Art file (the reverse of {@link GetGeneratedCodeLocation}).
 * The code of each Art code snippet is generated in a block
 * <pre>
 * //{{{USR &lt;element URI&gt;
 * code
 * //}}}USR
 * </pre>
 * A position in such a block is mapped to the position of the same code in the Art file.
 * Arguments: the C++ file URI and a position {line, character}. Returns JSON in the form of the result of
 * {@link GetGeneratedCodeLocation}: the URI fragment of the Art element, the feature ("code"), the offset within
 * the code, and the location in the Art file (none if the position is not in generated code of an Art element).
 */
public class GetArtCodeLocation extends StringResultCommand {

	public final String CMD_ID = "art.getArtCodeLocation";

	/** A //{{{USR ... //}}}USR block; group 1 holds the element URI and (after a line break) the code */
	private static final Pattern USR_BLOCK = Pattern.compile("\\/\\/\\{\\{\\{USR\\h+([\\S\\s]*?)\\R\\h*\\/\\/\\}\\}\\}USR",
			Pattern.MULTILINE);

	private static final Pattern LINE_BREAK = Pattern.compile("\\R");

	private static class CodeLocationInfo {
		String uri;
		String feature;
		int offset;
		List<FileLocation> locations = new ArrayList<>();
	}

	@Inject
	public ILocationInFileProvider locationInFileProvider;

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception {

		checkArgumentCount(params, 2, 2);

		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String uri = jsonPrimitive.getAsString();

		JsonObject jsonObject = (JsonObject) params.getArguments().get(1);
		int line = ((JsonPrimitive) jsonObject.get("line")).getAsInt();
		int column = ((JsonPrimitive) jsonObject.get("character")).getAsInt();

		Path cppFilePath = AllRTMiscUtils.getPathFromFileURIString(uri);
		if (!Files.isRegularFile(cppFilePath)) {
			return error("File not found: " + cppFilePath);
		}
		String content = Files.readString(cppFilePath);
		int offset;
		try {
			offset = new Document(1, content).getOffSet(new Position(line, column));
		} catch (IndexOutOfBoundsException e) {
			return error("Document position not valid anymore");
		}

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		CodeLocationInfo result = new CodeLocationInfo();

		// Find the code snippet block that contains the position
		Matcher matcher = USR_BLOCK.matcher(content);
		while (matcher.find()) {
			if (offset < matcher.start() || offset > matcher.end()) {
				continue;
			}
			String block = matcher.group(1);
			Matcher lineBreak = LINE_BREAK.matcher(block);
			String elementURIString;
			int codeStart;
			if (lineBreak.find()) {
				elementURIString = block.substring(0, lineBreak.start()).trim();
				codeStart = matcher.start(1) + lineBreak.end();
			} else {
				elementURIString = block.trim();
				codeStart = matcher.end(1);
			}
			int codeEnd = matcher.end(1);
			String generatedCode = content.substring(codeStart, codeEnd);
			// On the start marker line: the start of the code, on the end marker line: the end of the code
			int generatedOffset = Math.max(0, Math.min(offset, codeEnd) - codeStart);
			return getArtLocation(elementURIString, generatedCode, generatedOffset, result, gson, access);
		}

		// Not in the generated code of an Art element
		return gson.toJson(result);
	}

	private String getArtLocation(String elementURIString, String generatedCode, int generatedOffset,
			CodeLocationInfo result, Gson gson, ILanguageServerAccess access) throws Exception {
		URI elementURI = URI.createURI(elementURIString);
		String artFileURI = elementURI.trimFragment().toString();
		return access.doRead(artFileURI, (it) -> {
			if (!(it.getResource() instanceof XtextResource) || elementURI.fragment() == null) {
				return error("Failed to load .art file from " + artFileURI);
			}
			XtextResource resource = (XtextResource) it.getResource();
			Document doc = it.getDocument();
			EObject obj;
			try {
				obj = resource.getEObject(elementURI.fragment());
			} catch (RuntimeException e) {
				obj = null;
			}
			if (obj == null) {
				return error("The Art element of the generated code was not found: " + elementURIString
						+ " - probably the code needs to be generated again");
			}
			result.uri = resource.getURIFragment(obj);

			int artOffset;
			ITextRegion regCode = AllRTMiscUtils.getCodeSnippetTextRegion(obj, locationInFileProvider);
			if (regCode == null) {
				// Not an element with code: its name
				artOffset = locationInFileProvider.getSignificantTextRegion(obj).getOffset();
			} else {
				// The code is between back-quotes
				String artCode = doc.getContents().substring(regCode.getOffset(), regCode.getOffset() + regCode.getLength());
				int codeOffset = regCode.getOffset();
				int first = artCode.indexOf('`');
				int last = artCode.lastIndexOf('`');
				if (first >= 0 && last > first) {
					artCode = artCode.substring(first + 1, last);
					codeOffset += first + 1;
				}
				result.feature = "code";
				result.offset = getArtCodeOffset(artCode, generatedCode, generatedOffset);
				artOffset = codeOffset + result.offset;
			}

			Position artPos = doc.getPosition(artOffset);
			Path artFilePath = AllRTMiscUtils.getPathFromFileURIString(resource.getURI().toString());
			result.locations.add(new FileLocation(artFilePath.toFile().getPath(), artOffset, "line " + (artPos.getLine() + 1)));
			return gson.toJson(result);
		}).get();
	}

	/**
	 * Maps an offset in the generated code of a code snippet to the offset in its code as written in the Art file.
	 * The generated code is the Art code without its first line if that is blank, and with its lines indented again
	 * (see CodeSnippets.formatUserCode): the lines correspond one to one, and a column is moved by the difference in
	 * indentation of its line.
	 */
	static int getArtCodeOffset(String artCode, String generatedCode, int generatedOffset) {
		List<int[]> artLines = getLines(artCode);
		List<int[]> generatedLines = getLines(generatedCode);

		int generatedLine = 0;
		while (generatedLine + 1 < generatedLines.size() && generatedLines.get(generatedLine + 1)[0] <= generatedOffset) {
			generatedLine++;
		}
		int[] g = generatedLines.get(generatedLine);
		int generatedColumn = Math.max(0, Math.min(generatedOffset, g[1]) - g[0]);

		int[] firstArtLine = artLines.get(0);
		int skippedLines = artLines.size() > 1 && artCode.substring(firstArtLine[0], firstArtLine[1]).isBlank() ? 1 : 0;
		int[] a = artLines.get(Math.min(generatedLine + skippedLines, artLines.size() - 1));

		int generatedIndent = getIndent(generatedCode, g);
		int artIndent = getIndent(artCode, a);
		int artColumn = generatedColumn < generatedIndent ? Math.min(generatedColumn, artIndent)
				: artIndent + generatedColumn - generatedIndent;
		return a[0] + Math.min(artColumn, a[1] - a[0]);
	}

	/** @return start and end offsets of the lines of the text, without line breaks */
	private static List<int[]> getLines(String text) {
		List<int[]> lines = new ArrayList<>();
		Matcher matcher = LINE_BREAK.matcher(text);
		int start = 0;
		while (matcher.find()) {
			lines.add(new int[] {start, matcher.start()});
			start = matcher.end();
		}
		lines.add(new int[] {start, text.length()});
		return lines;
	}

	/** @return the number of blank characters at the start of the line */
	private static int getIndent(String text, int[] line) {
		int i = line[0];
		while (i < line[1] && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
			i++;
		}
		return i - line[0];
	}
}
