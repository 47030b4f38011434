/*
 * Routes workspace execute-command requests to the IDE's command objects. initialize returns the
 * identifier of each injected command so the server can offer them. execute compares the requested
 * name with those identifiers in the same order and hands over to the first command that matches,
 * returning its result. If no command matches, execute returns a fixed failure string rather than
 * throwing. Adding a command needs three matching changes: an injected field, its identifier in
 * initialize, and a branch in execute.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.commands.IExecutableCommandService;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * Registry of all Art IDE commands 
 */
public class AllRTCommandService implements IExecutableCommandService
{
	/**
	 * CMD_ID is read through these injected instances (in ArtQuery_GetQueries it is an instance
	 * field, not a static one), so injection must be complete before initialize or execute runs.
	 */
	@Inject GetGeneratedCodeLocation getGeneratedCodeLocationCmd;
	@Inject GetArtCodeLocation getArtCodeLocationCmd;
	@Inject GetFoldableSections getFoldableSectionsCmd;
	@Inject GetTypeHierarchy getTypeHierarchyCmd;
	@Inject GetTypeHierarchy_SubTypes getTypeHierarchySubTypesCmd;
	@Inject GetTypeHierarchy_SuperTypes getTypeHierarchySuperTypesCmd;
	/**
	 * The field name differs from its type. Requests with the GetDiagramElementsAtLocation
	 * identifier are routed through it.
	 */
	@Inject GetDiagramElementsAtLocation getCapsuleAtLocation;
	@Inject GetCodeRTHome getCodeRTHome;
	@Inject SetActiveTC setActiveTC;
	@Inject GetActiveTC getActiveTC;
	@Inject GetAllTCs getAllTCs;
	@Inject CleanTC cleanTC;
	@Inject CleanAll cleanAll;
	@Inject EvaluateTC evaluateTC;
	@Inject GetTCConfig getTCConfig;
	@Inject GetTCProperty getTCProperty;
	@Inject GetCapsules getCapsules;
	@Inject BuildTC buildTC;
	@Inject GetTargetConfigurations getTargetConfigurations;
	@Inject GetSourceLocations getSourceLocations;
	@Inject GetElementsLocation getElementsLocation;
	@Inject GetPrerequisites getPrerequisites;
	@Inject GenerateCPP generateCPP;
	@Inject GetTCResourceLocations getTCResourceLocations;
	@Inject ValidateLayout validateLayout;
	@Inject ValidPath validPath;
	@Inject ResolveRefInTCContext resolveRefInTCContext;
	/**
	 * These three commands take snippet and model contents from outside the .art files and write
	 * them back.
	 */
	@Inject SynchCodeSnippets synchCodeSnippets;
	@Inject SynchronizeWorkspaceCommand synchronizeWorkspace;
	@Inject SynchronizeTCCommand synchronizeTC;
	/**
	 * Query commands; ArtQuery_GetQueries accepts no arguments, an element URI, or a file URI
	 * together with a position.
	 */
	@Inject ArtQuery_GetQueries getQueriesCmd;
	@Inject ArtQuery_RunQuery runQueryCmd;

	/**
	 * Only identifiers in this list are reported to the server. A command handled in execute but
	 * missing here would not be offered to clients.
	 */
	@Override
	public List<String> initialize()
	{
		return Lists.newArrayList(
				getGeneratedCodeLocationCmd.CMD_ID,
				getArtCodeLocationCmd.CMD_ID,
				getFoldableSectionsCmd.CMD_ID,
				getTypeHierarchyCmd.CMD_ID,
				getTypeHierarchySubTypesCmd.CMD_ID,
				getTypeHierarchySuperTypesCmd.CMD_ID,
				getCapsuleAtLocation.CMD_ID,
				getCodeRTHome.CMD_ID,
				setActiveTC.CMD_ID,
				getActiveTC.CMD_ID,
				getAllTCs.CMD_ID,
				cleanTC.CMD_ID,
				cleanAll.CMD_ID,
				evaluateTC.CMD_ID,
				getTCConfig.CMD_ID,
				getTCProperty.CMD_ID,
				getCapsules.CMD_ID,
				buildTC.CMD_ID,
				getTargetConfigurations.CMD_ID,
				getSourceLocations.CMD_ID,
				getElementsLocation.CMD_ID,
				getPrerequisites.CMD_ID,
				generateCPP.CMD_ID,
				getTCResourceLocations.CMD_ID,
				validateLayout.CMD_ID,
				validPath.CMD_ID,
				resolveRefInTCContext.CMD_ID,
				synchCodeSnippets.CMD_ID,
				synchronizeWorkspace.CMD_ID,
				synchronizeTC.CMD_ID,
				getQueriesCmd.CMD_ID,
				runQueryCmd.CMD_ID
				);
	}

	/**
	 * Each branch passes only the params and access to the command's executeAndHandleErrors and
	 * returns whatever that call returns.
	 */
	@Override
	public Object execute(ExecuteCommandParams params, ILanguageServerAccess access, CancelIndicator cancelIndicator)
	{
		// Calling equals on the constant identifier means a request with a null command name
		// matches no branch and reaches the failure string instead of throwing.
		if (getGeneratedCodeLocationCmd.CMD_ID.equals(params.getCommand()))
		{
			return getGeneratedCodeLocationCmd.executeAndHandleErrors(params, access);
		}
		if (getArtCodeLocationCmd.CMD_ID.equals(params.getCommand()))
		{
			return getArtCodeLocationCmd.executeAndHandleErrors(params, access);
		}
		if (getFoldableSectionsCmd.CMD_ID.equals(params.getCommand()))
		{
			return getFoldableSectionsCmd.executeAndHandleErrors(params, access);
		}
		if (getTypeHierarchyCmd.CMD_ID.equals(params.getCommand()))
		{
			return getTypeHierarchyCmd.executeAndHandleErrors(params, access);
		}
		if (getTypeHierarchySubTypesCmd.CMD_ID.equals(params.getCommand()))
		{
			return getTypeHierarchySubTypesCmd.executeAndHandleErrors(params, access);
		}
		if (getTypeHierarchySuperTypesCmd.CMD_ID.equals(params.getCommand()))
		{
			return getTypeHierarchySuperTypesCmd.executeAndHandleErrors(params, access);
		}
		if (getCapsuleAtLocation.CMD_ID.equals(params.getCommand()))
		{
			return getCapsuleAtLocation.executeAndHandleErrors(params, access);
		}

		// Commands from here down work on TCs, builds and code generation. They are dispatched the
		// same way, by exact and case-sensitive identifier match.
		if (getCodeRTHome.CMD_ID.equals(params.getCommand()))
		{
			return getCodeRTHome.executeAndHandleErrors(params, access);
		}
		if (setActiveTC.CMD_ID.equals(params.getCommand()))
		{
			return setActiveTC.executeAndHandleErrors(params, access);
		}
		if (getActiveTC.CMD_ID.equals(params.getCommand()))
		{
			return getActiveTC.executeAndHandleErrors(params, access);
		}
		if (getAllTCs.CMD_ID.equals(params.getCommand()))
		{
			return getAllTCs.executeAndHandleErrors(params, access);
		}
		if (cleanTC.CMD_ID.equals(params.getCommand()))
		{
			return cleanTC.executeAndHandleErrors(params, access);
		}
		if (cleanAll.CMD_ID.equals(params.getCommand()))
		{
			return cleanAll.executeAndHandleErrors(params, access);
		}
		if (evaluateTC.CMD_ID.equals(params.getCommand()))
		{
			return evaluateTC.executeAndHandleErrors(params, access);
		}
		if (getTCConfig.CMD_ID.equals(params.getCommand()))
		{
			return getTCConfig.executeAndHandleErrors(params, access);
		}
		if (getTCProperty.CMD_ID.equals(params.getCommand()))
		{
			return getTCProperty.executeAndHandleErrors(params, access);
		}
		if (getCapsules.CMD_ID.equals(params.getCommand()))
		{
			return getCapsules.executeAndHandleErrors(params, access);
		}
		if (buildTC.CMD_ID.equals(params.getCommand()))
		{
			return buildTC.executeAndHandleErrors(params, access);
		}
		if (getTargetConfigurations.CMD_ID.equals(params.getCommand()))
		{
			return getTargetConfigurations.executeAndHandleErrors(params, access);
		}
		if (getSourceLocations.CMD_ID.equals(params.getCommand()))
		{
			return getSourceLocations.executeAndHandleErrors(params, access);
		}
		if (getElementsLocation.CMD_ID.equals(params.getCommand()))
		{
			return getElementsLocation.executeAndHandleErrors(params, access);
		}
		if (getPrerequisites.CMD_ID.equals(params.getCommand()))
		{
			return getPrerequisites.executeAndHandleErrors(params, access);
		}
		if (generateCPP.CMD_ID.equals(params.getCommand()))
		{
			return generateCPP.executeAndHandleErrors(params, access);
		}
		if (getTCResourceLocations.CMD_ID.equals(params.getCommand()))
		{
			return getTCResourceLocations.executeAndHandleErrors(params, access);
		}
		if (validateLayout.CMD_ID.equals(params.getCommand()))
		{
			return validateLayout.executeAndHandleErrors(params, access);
		}
		if (validPath.CMD_ID.equals(params.getCommand()))
		{
			return validPath.executeAndHandleErrors(params, access);
		}
		if (resolveRefInTCContext.CMD_ID.equals(params.getCommand()))
		{
			return resolveRefInTCContext.executeAndHandleErrors(params, access);
		}
		// Synchronization commands follow the same pattern, and their results come from the
		// command objects unchanged.
		if (synchCodeSnippets.CMD_ID.equals(params.getCommand()))
		{
			return synchCodeSnippets.executeAndHandleErrors(params, access);
		}
		if (synchronizeWorkspace.CMD_ID.equals(params.getCommand()))
		{
			return synchronizeWorkspace.executeAndHandleErrors(params, access);
		}
		if (synchronizeTC.CMD_ID.equals(params.getCommand()))
		{
			return synchronizeTC.executeAndHandleErrors(params, access);
		}
		if (getQueriesCmd.CMD_ID.equals(params.getCommand()))
		{
			return getQueriesCmd.executeAndHandleErrors(params, access);
		}
		if (runQueryCmd.CMD_ID.equals(params.getCommand()))
		{
			return runQueryCmd.executeAndHandleErrors(params, access);
		}
		// An unknown name such as "art.unknown" gets this string as an ordinary result, so the
		// client must check the returned value itself.
		return "Failed:Bad Command";
	}

}
