/*
 * Forwards a text message to the connected language client as either a build message or a server
 * message. The client is fetched from ArtLanguageServer on every call, so a client that connects
 * later is picked up without extra setup.
 */
package com.hcl.rtistic.art.ide.utils;

import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtBuildMessage;
import com.hcl.rtistic.art.ide.actions.ArtServerMessage;

import org.eclipse.lsp4j.services.LanguageClient;

public class ArtLogUtils {
	public static void logBuildMessage(String message) {
		LanguageClient languageClient = ArtLanguageServer.getLangClient();
		// The instanceof test also fails for a null client, so with no client, or a plain
		// LanguageClient, the message is silently dropped.
		if (languageClient instanceof ArtLanguageClient) {
			((ArtLanguageClient) languageClient).artBuildMessage(new ArtBuildMessage(message));
		}
	}

	public static void logArtServerMessage(String message) {
		LanguageClient languageClient = ArtLanguageServer.getLangClient();
		if (languageClient instanceof ArtLanguageClient) {
			((ArtLanguageClient) languageClient).artServerMessage(new ArtServerMessage(message));
		}
	}
}
