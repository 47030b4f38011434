/*
 * Extends the LSP4J LanguageClient with the ART-specific messages that the server pushes to the
 * client. Each method is a one-way JSON-RPC notification: LSP4J sends a call on the client proxy
 * as a message whose method is the string in the annotation. Because the methods return void, the
 * server gets no reply. The wire name comes only from the annotation string, so renaming a Java
 * method leaves the protocol unchanged. Changing a string breaks the client unless the client's
 * handler changes too.
 */
package com.hcl.rtistic.art.ide;

import com.hcl.rtistic.art.ide.actions.AddWorkspaceFoldersMessage;
import com.hcl.rtistic.art.ide.actions.ArtBuildMessage;
import com.hcl.rtistic.art.ide.actions.ArtConfirmationMessage;
import com.hcl.rtistic.art.ide.actions.ArtFileRenameParameters;
import com.hcl.rtistic.art.ide.actions.ArtFileRenamedElementDetails;
import com.hcl.rtistic.art.ide.actions.ArtOpenDiagramParameters;
import com.hcl.rtistic.art.ide.actions.ArtQueryParameters;
import com.hcl.rtistic.art.ide.actions.ArtRevealElementParameters;
import com.hcl.rtistic.art.ide.actions.ArtServerMessage;
import com.hcl.rtistic.art.ide.actions.BuildSettingsChangedMessage;
import com.hcl.rtistic.art.ide.actions.OpenTextEditorMessage;
import com.hcl.rtistic.art.ide.actions.StateDiagramMessage;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * The ART language client: the LSP client plus the notifications that the ART server sends to it.
 */
public interface ArtLanguageClient extends LanguageClient {

	/** Asks the client to validate the transformation configurations again. */
	@JsonNotification("art/validateTCs")
	void validateTCs();

	@JsonNotification("art/buildSettingsChanged")
	void buildSettingsChanged(BuildSettingsChangedMessage message);

	@JsonNotification("art/addWorkspaceFolder")
	void addWorkspaceFolder(AddWorkspaceFoldersMessage message);

	@JsonNotification("art/artBuildMessage")
	void artBuildMessage(ArtBuildMessage message);

	@JsonNotification("art/artServerMessage")
	void artServerMessage(ArtServerMessage message);

	/**
	 * Has no parameter, so the notification carries no params and tells the client only that the
	 * event happened.
	 */
	@JsonNotification("art/artCodeGenerationStarted")
	void artCodeGenerationStarted();

	@JsonNotification("art/artCodeGenerationCompleted")
	void artCodeGenerationCompleted();

	@JsonNotification("art/openTextEditor")
	void openTextEditor(OpenTextEditorMessage message);

	@JsonNotification("art/sendOpenDiagramParameters")
	void sendOpenDiagramParameters(ArtOpenDiagramParameters parameters);

	@JsonNotification("art/sendRenameParameters")
	void sendRenameParameters(ArtFileRenameParameters parameters);

	@JsonNotification("art/sendRenamedElementDetails")
	void sendRenamedElementDetails(ArtFileRenamedElementDetails details);

	@JsonNotification("art/stateDiagramMessage")
	void stateDiagramMessage(StateDiagramMessage message);

	@JsonNotification("art/artConfirmationMessage")
	void artConfirmationMessage(ArtConfirmationMessage message);

	/**
	 * Uses the same payload type as the general confirmation above, so the client can tell the two
	 * apart only by the method name.
	 */
	@JsonNotification("art/artRestoreSavedLayoutConfirmationMessage")
	void artRestoreSavedLayoutConfirmationMessage(ArtConfirmationMessage message);

	@JsonNotification("art/artCurrentLayoutMatchesSavedLayout")
	void artCurrentLayoutMatchesSavedLayout();

	/** Asks the client to save the diagram of the given GLSP client. */
	@JsonNotification("art/artSaveDiagram")
	void artSaveDiagram(String clientId);

	/**
	 * Is a notification, so the client cannot return a query result through this call.
	 */
	@JsonNotification("art/artQuery")
	void artQuery(ArtQueryParameters parameters);

	@JsonNotification("art/artRequestElementReveal")
	void artRequestElementReveal(ArtRevealElementParameters parameters);
}
