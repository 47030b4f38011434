/*
 * Resolves a test-configuration (TC) reference, given as a TC file path plus a JSON context, to a
 * model element, and returns that element's location or an error as JSON. The top capsule is found
 * by name among the capsule types visible from the TC file's project. The structure expression is
 * then walked part by part through each part's capsule type. A port is resolved only when the walk
 * ends on a part, and an event only when a port is found. The structure-expression list in the
 * shared Reference is consumed as it is walked.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.util.LineAndColumn;

/**
 * Resolve a reference (capsule, part, port or event) specified in a TC context. A TC context specifies a top capsule
 * and optionally a structure expression (part hierarchy) leading to a part, and optionally a port or event name, which
 * are all references.
 */
public class ResolveRefInTCContext extends StringResultCommand
{
	/**
	 * Command identifier under which this command is invoked.
	 */
	final public String CMD_ID = "art.resolveRefInTCContext";

	@Inject
	private ArtLanguageAccess artLanguageAccess;

	/** The code generation manager for managing code generations (transformations). */
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

    @Inject 
    GetTCProperty getTCProperty;
    
	@Inject
    protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	public static class ResolvedTargetElement
	{
		/** URI of the resolved target element. */
		public final String uri;

		/** Position of the resolved target element. */
		public final LineAndColumn pos;

		/** In case of failure to find the targetElement, this has the error message. */
		public String errorMsg;

		/** The resolved target element or null if it could not be resolved. */
		public transient NamedElement targetElement;

		/**
		 * On success, uri and pos locate the first parse node of the element's name and errorMsg
		 * stays null. If the element has no name node, uri and pos are null and errorMsg explains
		 * why.
		 */
		ResolvedTargetElement(NamedElement targetElement)
		{
			this.targetElement = targetElement;

			// Position the name of the targetElement in the document
			List<INode> nodes = NodeModelUtils.findNodesForFeature(targetElement, ArtlangPackage.eINSTANCE.getNamedElement_Name());
			if (nodes == null || nodes.size() == 0)
			{
				errorMsg = "Failed to find the location of " + AllRTMiscUtils.getElementDescription(targetElement);
				this.uri = null;
				this.pos = null;
			}
			else
			{
				INode node = nodes.get(0);
				pos = NodeModelUtils.getLineAndColumn(node, node.getOffset());
				uri = AllRTMiscUtils.getElementURI(targetElement);
			}
		}

		/**
		 * Failure result: every field except errorMsg is null.
		 */
		ResolvedTargetElement(String errorMsg)
		{
			targetElement = null;
			this.errorMsg = errorMsg;
			this.uri = null;
			this.pos = null;
		}
	}

	/**
	 * Filled by Gson from the context JSON, so any key missing there leaves its field null.
	 */
	public static class Reference
	{
		public String topCapsule;
		public List<String> structureExpr;
		public String port;
		public String event;
	}

	/**
	 * Expects exactly two arguments: the TC file URI string and the context object. The returned
	 * JSON holds uri, pos and errorMsg but not targetElement, because that field is transient and
	 * Gson skips it.
	 */
	@Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception
    {
        checkArgumentCount(params, 2, 2);
        JsonPrimitive jsonPrimitive = (JsonPrimitive)params.getArguments().get(0);
        String tcjsFilePath = jsonPrimitive.getAsString();
        // Get the TC context, i.e. something like
        // {
        //   'topCapsule':'top',
        //   'structureExpr':['part1','part2'],
        //   'port': 'http1',
        //   'event': 'event1'
        // }
        JsonObject jsonObject = (JsonObject)params.getArguments().get(1);
        Gson g = new Gson();
        Reference reference = g.fromJson(jsonObject, Reference.class);
        ResolvedTargetElement partInfo = resolveTopCapsule(tcjsFilePath, reference);
        return new Gson().toJson(partInfo);
    }
	
	/**
	 * A top capsule given in the reference takes precedence over the one declared in the TC file.
	 * The capsule lookup uses the first project resource in a source folder as its scope. With no
	 * structure expression, the capsule itself is the result. Each later step (part, then port,
	 * then event) runs only if the step before it produced an element of the right type. Otherwise
	 * the earlier result, which may be an error, is returned.
	 */
	public ResolvedTargetElement resolveTopCapsule(String tcjsFilePath, Reference reference)
	{
		String topCapsuleName = reference.topCapsule;
		if (topCapsuleName == null)
		{
            topCapsuleName = getTCProperty.getTCPropertyValue(tcjsFilePath, "topCapsule");
            // Check for possible errors which may have occurred.
            if ( StringResultCommand.isError(topCapsuleName)) {
                return new ResolvedTargetElement(
                        "The TC '" + tcjsFilePath + "' does not specify a top capsule.");
            }
		}
		// Reached when the reference names no top capsule and the TC property lookup returned null
		// rather than a "Failed:" string.
		if (topCapsuleName == null)
		{
			return new ResolvedTargetElement("No top capsule found which the reference could be resolved against.");
		}

        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();

        Path tcPath = AllRTMiscUtils.getPathFromFileURIString(tcjsFilePath);
        tcPath = tcPath.normalize();
        ProjectManager projectManager = languageServer.getArtWorkspaceManager().getProjectManager(URI.createFileURI(tcPath.toString()));
        Resource res = getProjectResource(projectManager);
        if( res != null ) {
            Capsule topCapsule = null;
            List<IEObjectDescription> capsules = artLanguageAccess.getAllVisibleTypes(res, ArtlangPackage.eINSTANCE.getCapsule());

            // The first description whose name equals the top capsule name decides the result,
            // whether or not it loads as a Capsule.
            for( IEObjectDescription capsule : capsules ) {
                if( capsule.getName().toString().equals(topCapsuleName) ) {
                    EObject obj = languageServer.getElementEObject(capsule.getEObjectURI().toString());
                    if( obj instanceof Capsule) {
                        topCapsule = (Capsule)obj;
                    } else {
                        return new ResolvedTargetElement("The top capsule '" + topCapsuleName + "' specified in the TC file '"+tcjsFilePath+"' is not a capsule.");
                    }
                    break;
                }
            }
            if( topCapsule == null ) {
                return new ResolvedTargetElement("The top capsule '" + topCapsuleName + "' specified in the TC file '"+tcjsFilePath+"' was not found.");
            }
            
			// Continue resolving (if possible) the rest of the TC reference
			if (reference.structureExpr == null)
			{
				return new ResolvedTargetElement(topCapsule);
			}
			ResolvedTargetElement resolvedPart = resolveStructureExpr(topCapsule, reference);
			// When the structure expression ends in the implicit 'application' part,
			// resolveStructureExpr already returns a port or event rather than a Part. The port
			// and event steps here are then skipped.
			if (reference.port != null && resolvedPart.targetElement instanceof Part)
			{
				ResolvedTargetElement resolvedPort = resolvePort((Part) resolvedPart.targetElement, reference);
				if (reference.event != null && resolvedPort.targetElement instanceof Port)
				{
					ResolvedTargetElement resolvedEvent = resolveEvent((Port) resolvedPort.targetElement, reference);
					return resolvedEvent;
				}
				return resolvedPort;
			}
			return resolvedPart;
        } else {
            return new ResolvedTargetElement("No workspace folder found that contains TC file: " + tcjsFilePath);
        }
	}
	


	/**
	 * Rebuilds display text from structure-expression elements: numeric ones become indexes and
	 * names are joined with dots. Null entries are skipped. For example, ['a','2','b'] gives
	 * "a[2].b" and ['2','b'] gives "[2].b".
	 */
	private String getStructureExprText(List<String> structureExpr) {
		StringBuilder s = new StringBuilder();
		boolean first = true;
		for (String str : structureExpr)
		{
			if (str == null)
				continue;
			if (isNumeric(str))
			{
				// Array index
				s.append("[");
				s.append(str);
				s.append("]");
			}
			else
			{
				// Part name
				if (!first)
				{
					s.append(".");
				}
				s.append(str);
			}
			first = false;
		}
		return s.toString();
	}

	/**
	 * Any text Integer.parseInt accepts counts, including "-1". Digit strings beyond the int range
	 * do not.
	 */
	private static boolean isNumeric(String strNum)
	{
		if (strNum == null)
		{
			return false;
		}
		try
		{
			Integer.parseInt(strNum);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}

	/**
	 * Resolve a part expression
	 * @param capsule
	 * @param reference
	 */
	private ResolvedTargetElement resolveStructureExpr(
		Capsule capsule, Reference reference)
	{
		// Skip array indexes such as 2 in Part1.Part2[2]
		String partRef = null;
		// Removes leading numeric entries until a non-numeric one is taken or the list empties, so
		// a trailing numeric entry can still become partRef. The list must be non-empty on entry.
		do
		{
			partRef = reference.structureExpr.remove(0);
		} while (!reference.structureExpr.isEmpty() && isNumeric(partRef));
		// partRef is null only when the removed entry was itself null. The message then shows only
		// the entries still left in the list.
		if (partRef == null)
		{
			return new ResolvedTargetElement("Failed to resolve invalid structure expression "
				+getStructureExprText(reference.structureExpr)
				+" in capsule '" + capsule.getName() +"'");
		}
	
		// Resolve the part expression
		for (Part part : AllRTModelUtils._Capsule.getAllParts(capsule))
		{
			// Example: ['part1','3','part2'] matches part1, drops '3', then recurses into part1's
			// type with ['part2']. That call returns part2 because the list is then empty.
			if (part.getName().equals(partRef))
			{
				// Skip array index
				if (!reference.structureExpr.isEmpty() && isNumeric(reference.structureExpr.get(0)))
				{
					reference.structureExpr.remove(0);
				}
				// Check for more part names
				if (reference.structureExpr.isEmpty())
				{
					return new ResolvedTargetElement(part);
				}
				// Recursion continues with the same, now shorter, list and the matched part's
				// capsule type.
				return resolveStructureExpr(part.getType(), reference);
			}
		}

		// Note: A reference pointing at the inherited implicit part 'application' is specified as 'port'.
		if (partRef.equals("application") && reference.structureExpr.isEmpty())
		{
			ResolvedTargetElement resolvedPort = resolvePort(capsule, null, reference);
			if (reference.event != null && resolvedPort.targetElement instanceof Port)
			{
				ResolvedTargetElement resolvedEvent = resolveEvent((Port) resolvedPort.targetElement, reference);
				return resolvedEvent;
			}
			return resolvedPort;
		}

		return new ResolvedTargetElement("Failed to resolve part " + partRef
			+" in capsule '" + capsule.getName() + "'");
	}

	/**
	 * The port is searched in the capsule that types the part. The part is passed along only so
	 * the error message can name it.
	 */
	private ResolvedTargetElement resolvePort(Part part, Reference reference)
	{
		Capsule type = part.getType();
		if (type == null)
		{
			return new ResolvedTargetElement("Failed to resolve port '" + reference.port
				+ "' for part '" + part.getName()
				+"' since its type is not found.");
		}
		return resolvePort(type, part, reference);
	}

	/**
	 * Returns the first port with a matching name among all ports of the capsule. A null
	 * reference.port never matches, so it yields the error result.
	 */
	private ResolvedTargetElement resolvePort(Capsule capsule, Part part, Reference reference)
	{
		for (Port port : AllRTModelUtils._Capsule.getAllPorts(capsule))
		{
			if (port.getName().equals(reference.port))
			{
				return new ResolvedTargetElement(port);
			}
		}
		// The suffix naming the part appears only when a part is given. Without one, the message
		// ends right after the capsule name.
		String inPartMsg = (part!=null? "' which is the type of part '" + part.getName() + "'." : "");
		return new ResolvedTargetElement("Failed to resolve port '" + reference.port
			 + "' in the capsule '" + capsule.getName()
			 + inPartMsg);
	}

	/**
	 * Returns the first event with a matching name in the port's protocol, or an error naming both
	 * the protocol and the port.
	 */
	private ResolvedTargetElement resolveEvent(Port port, Reference reference)
	{
		Protocol type = port.getType();
		if (type == null)
		{
			return new ResolvedTargetElement("Failed to resolve event '" + reference.event
				+ "' for port '" + port.getName()
				+"' since its type is not found.");
		}
		for (Event event : AllRTModelUtils._Protocol.getAllEvents(type, null, true))
		{
			if (event.getName().equals(reference.event))
			{
				return new ResolvedTargetElement(event);
			}
		}
		return new ResolvedTargetElement("Failed to resolve event '" + reference.event
			 + "' in the protocol '" + type.getName()
			 + "' which is the type of port '" + port.getName()
			 + "'.");
	}
}
