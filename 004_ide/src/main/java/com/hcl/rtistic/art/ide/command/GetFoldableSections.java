package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.NamedElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.xtext.ide.editor.folding.FoldingRange;
import org.eclipse.xtext.ide.editor.folding.IFoldingRangeProvider;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Get the foldable sections of an .art file (the same ranges as the folding ranges of the editor), each with the
 * kind of Art element it folds, so the client can fold or unfold sections of a kind (for example all code snippets).
 * Returns a JSON array of {@link FoldableSection}.
 */
public class GetFoldableSections extends StringResultCommand {

	public final String CMD_ID = "art.getFoldableSections";

	@Inject
	public IFoldingRangeProvider foldingRangeProvider;

	@Inject
	public EObjectAtOffsetHelper eObjectAtOffsetHelper;

	/** Helper object for building JSON results */
	private static class FoldableSection {
		/** first and last line of the section (0-based) */
		int startLine;
		int endLine;
		/** the kind of the folding range (comment, imports or region) or else the type of the folded Art element */
		String kind;
		/** name and URI of the folded Art element, if any */
		String name;
		String uri;

		FoldableSection(int startLine, int endLine) {
			this.startLine = startLine;
			this.endLine = endLine;
		}
	}

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception {

		checkArgumentCount(params, 1, 1);

		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String uri = jsonPrimitive.getAsString();

		return access.doRead(uri, (it) -> {
			if (!(it.getResource() instanceof XtextResource)) {
				return error("URI is not a valid .art file");
			}
			Document doc = it.getDocument();
			XtextResource resource = (XtextResource) it.getResource();

			List<FoldableSection> result = new ArrayList<>();
			for (FoldingRange range : foldingRangeProvider.getFoldingRanges(resource, CancelIndicator.NullImpl)) {
				Position start = doc.getPosition(range.getOffset());
				Position end = doc.getPosition(range.getOffset() + range.getLength());
				if (end.getLine() <= start.getLine()) {
					continue; // not foldable
				}
				FoldableSection section = new FoldableSection(start.getLine(), end.getLine());
				if (range.getKind() != null) {
					section.kind = range.getKind().toString();
				} else {
					EObject obj = eObjectAtOffsetHelper.resolveContainedElementAt(resource, range.getOffset());
					if (obj != null) {
						section.kind = obj.eClass().getName();
						section.name = obj instanceof NamedElement ? ((NamedElement) obj).getName() : null;
						section.uri = EcoreUtil.getURI(obj).toString();
					}
				}
				result.add(section);
			}

			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(result);
		}).get();
	}

}
