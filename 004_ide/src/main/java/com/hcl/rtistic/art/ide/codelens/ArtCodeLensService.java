/*
 * Puts a "Run" code lens on each capsule in an opened .art resource. computeCodeLenses searches
 * the contents of the first root object for capsules and builds every lens in full, with its
 * command, arguments and range. resolveCodeLens therefore has nothing to add.
 */
package com.hcl.rtistic.art.ide.codelens;

import com.google.common.collect.Lists;
import com.hcl.rtistic.art.artlang.Capsule;

import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.codelens.ICodeLensResolver;
import org.eclipse.xtext.ide.server.codelens.ICodeLensService;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.CancelIndicator;

public class ArtCodeLensService implements ICodeLensService, ICodeLensResolver 
{
	
	
	@Override
	public CodeLens resolveCodeLens(Document document, XtextResource resource, CodeLens codeLens,
			CancelIndicator indicator) {
		// Lenses already carry their command and range from computeCodeLenses, so resolving
		// returns them unchanged.
		return codeLens;
	}

	@Override
	public List<? extends CodeLens> computeCodeLenses(Document document, XtextResource resource, CodeLensParams params,
			CancelIndicator indicator) {
		
		String filePath = resource.getURI().toString();
		List<CodeLens> codeLenses = Lists.newArrayList();
		if (resource.getContents() == null)
		{
			return Collections.emptyList();
		}
		
		// A resource with no root objects gets an empty list, and only the first root object is
		// searched below.
		if (resource.getContents() == null || resource.getContents().size() <= 0)
		{		
			return codeLenses;
		}
		
		List<Capsule> capsules = EcoreUtil2.getAllContentsOfType(resource.getContents().get(0), Capsule.class);
		for(Capsule capsule : capsules)
		{
			CodeLens codeLens = new CodeLens();
			Command command = new Command();
			command.setCommand("code-rt.runonFly");
			command.setTitle("Run");
			// The client command gets the resource URI string and the capsule name, which together
			// say which capsule in which file to run.
			command.setArguments(Lists.newArrayList(filePath, capsule.getName()));
			
			codeLens.setCommand(command);
			
			ICompositeNode nodeCapsule = NodeModelUtils.getNode(capsule);
			// A capsule with no node model has no source line to anchor a lens to, so it is
			// skipped.
			if(nodeCapsule == null)
			{
				continue;
			}
			
			codeLens.setRange(new Range(new Position(nodeCapsule.getStartLine()-1, 1), new Position(nodeCapsule.getStartLine()-1, 2)));
						 		   
			codeLenses.add(codeLens);
		}
		
		return codeLenses;
	}

}
