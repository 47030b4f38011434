package com.hcl.rtistic.art.ide;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTDiagnosticConverter;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;
import com.hcl.rtistic.art.message.IMessageObserver;
import com.hcl.rtistic.art.message.LogMessage;
import com.hcl.rtistic.art.message.MessageObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticCodeDescription;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.util.IAcceptor;
import org.eclipse.xtext.validation.AbstractValidationDiagnostic;
import org.eclipse.xtext.validation.Issue;

/**
 * An implementation of {@link IMessageObserver} that collects diagnostics and log messages and reports the
 * diagnostics to the language client.
 */
public class ClientMessageManager implements IMessageObserver {

	@Inject
	private AllRTDiagnosticConverter diagnosticConverter;

	@Inject
	private ArtLanguageServer languageServer;

	/**
	 * The source of diagnostics we can deal with.
	 */
	public enum DiagnosticSource {
		VALIDATION,
		CODE_GENERATION
	};

	/** List of registered listeners for published diagnostics. */
	List<IDiagnosticPublishedListener> diagnosticPublishedListeners = new ArrayList<IDiagnosticPublishedListener>();

	/** Map from URIs of files the messages are related and all messages related to that URI. */
	ListMultimap<String, Diagnostic> allDiagnostics = ArrayListMultimap.create();

	/**
	 * Map from element URIs to all messages related to that element.
	 */
	ListMultimap<String, Diagnostic> allDiagnosticsPerElement = ArrayListMultimap.create();

	/** URIs of files for which diagnostics were sent at the last publish. */
	Set<String> publishedFileURIs = new HashSet<String>();

	/**
	 * Registration happens in the constructor, which runs before Guice injects the fields above.
	 */
	public ClientMessageManager() {
		MessageObserver.setObserver(this);
	}

	/**
	 * Log a message that came from the AllRT build progress.
	 *
	 * @param message the message to log.
	 */
	public void buildLogMessage(LogMessage message) {

		String messageString = getMessageString(message);

		ArtLogUtils.logBuildMessage(messageString);
	}

	/**
	 * Log a message that came from the ART server.
	 *
	 * @param message the message to log.
	 */
	@Override
	public void artServerMessage(LogMessage message) {

		String messageString = getMessageString(message);

		ArtLogUtils.logArtServerMessage(messageString);
	}

	/**
	 * Report a message.
	 *
	 * @param d the message to report. This method only uses those messages of type
	 *        {@link AbstractValidationDiagnostic}.
	 */
	public synchronized void diagnosticMessage(org.eclipse.emf.common.util.Diagnostic d) {

		// Consume only those problems we can deal with.
		if (!(d instanceof AbstractValidationDiagnostic)) {
			return;
		}

		AbstractValidationDiagnostic diagnostic = (AbstractValidationDiagnostic) d;

		EObject obj = diagnostic.getSourceEObject();
		if (obj == null) {
			return;
		}

		Resource resource = obj.eResource();
		if (resource == null) {
			return;
		}

		String uri = resource.getURI().toString();
		// ListMultimap.get returns a live view even for an absent key, so adding to it inside the
		// acceptor stores into allDiagnostics.
		final List<Diagnostic> diagnostics = this.allDiagnostics.get(uri);

		String elementUri = uri + "#" + AllRTMiscUtils.getFullyQualifiedName(obj);
		final List<Diagnostic> diagnosticsForElement = allDiagnosticsPerElement.get(elementUri);

		// The converter may call accept zero or more times. Each issue is stored under both the
		// file key and the element key.
		this.diagnosticConverter.convertValidatorDiagnostic(diagnostic, new IAcceptor<Issue>() {

			@Override
			public void accept(Issue issue) {

				Diagnostic lspDiagnostic = languageServer.convertIssueToLSPDiagnostic(issue);
				diagnostics.add(lspDiagnostic);

				// For every diagnostic we collect, we also store it with the element
				diagnosticsForElement.add(lspDiagnostic);
			}
		});
	}

	/**
	 * Adds an internal error message for a given file.
	 *
	 * @param message the message.
	 * @param fileUri the URI of the file.
	 */
	public synchronized void internalError(String message, String fileUri) {

		final List<Diagnostic> diagnostics = this.allDiagnostics.get(fileUri);

		// The message has no element position, so it gets an empty range at the start of the file.
		Diagnostic lspDiagnostic = new Diagnostic(new Range(new Position(0, 0), new Position(0, 0)), message,
				DiagnosticSeverity.Error, null, "ART_9999_internal_error");
		lspDiagnostic.setCodeDescription(new DiagnosticCodeDescription(
				"https://docs.example/validation/#art_9999_internal_error"));
		diagnostics.add(lspDiagnostic);
	}

	/**
	 * Reported a validation message for a given element
	 *
	 * @param d the diagnostic message to report.
	 * @param elementUri the URI of the element where to report the message.
	 */
	public synchronized void diagnosticMessage(Diagnostic d, URI elementUri) {

		// File without fragment part of element URI
		URI fileURI = elementUri.trimFragment();

		final List<Diagnostic> fileDiagnostics = this.allDiagnostics.get(fileURI.toString());
		fileDiagnostics.add(d);

		final List<Diagnostic> elementDiagnostics = this.allDiagnosticsPerElement.get(elementUri.toString());
		elementDiagnostics.add(d);
	}

	/**
	 * Retrieves all diagnostics for a given ART element.
	 *
	 * @param elementUri - the URI of the element whose diagnostics we request.
	 *
	 * @return the list of all diagnostics for that given element.
	 */
	public synchronized List<Diagnostic> getDiagnosticsForElement(String elementUri) {
		// This returns a live Guava view. Changes through it alter the stored diagnostics, and
		// reading it after this returns is not synchronized.
		return this.allDiagnosticsPerElement.get(elementUri);
	}

	/**
	 * Publishes all diagnostics collected to the client.
	 *
	 * @param languageClient the client to send the diagnostics to.
	 */
	public synchronized void publishDiagnostics(LanguageClient languageClient) {

		List<PublishDiagnosticsParams> result = new ArrayList<PublishDiagnosticsParams>();

		// The union of the old and new keys makes a file that had diagnostics last time but has
		// none now get published with an empty list, which clears it on the client.
		Set<String> artFileURIs = new HashSet<String>(publishedFileURIs);
		publishedFileURIs = new HashSet<String>(allDiagnostics.keySet());
		artFileURIs.addAll(publishedFileURIs);
		for (String uri : artFileURIs) {
			PublishDiagnosticsParams params = new PublishDiagnosticsParams();
			params.setUri(uri);
			params.setDiagnostics(allDiagnostics.get(uri));
			result.add(params);

			// Send each validation notification immediately to the client.
			languageClient.publishDiagnostics(params);
		}

		// Listeners are told only after every file has been sent.
		for (IDiagnosticPublishedListener listener : this.diagnosticPublishedListeners) {
			listener.diagnosticsPublished();
		}
	}

	/**
	 * Clears reported diagnostics in a given directory.
	 *
	 * @param dir - the URI to clear diagnostics from.
	 * @param source - the source of the diagnostics to apply to.
	 */
	public synchronized void clearDiagnostics(URI dir, DiagnosticSource source) {

		// A code starting with "CPP" counts as code generation, any other code as validation. Only
		// entries of the given source are removed; entries with a null code are removed for either
		// source.
		Iterator<Map.Entry<String, Diagnostic>> i = this.allDiagnostics.entries().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Diagnostic> e = i.next();
			if (!e.getKey().startsWith(dir.toString())) {
				continue;
			}
			String code = e.getValue().getCode().getLeft();
			if (code != null && ((source == DiagnosticSource.VALIDATION && code.startsWith("CPP"))
					|| (source == DiagnosticSource.CODE_GENERATION && !code.startsWith("CPP")))) {
				continue;
			}
			i.remove();
		}

		// The same rule is applied to the per-element map so both maps stay consistent.
		i = this.allDiagnosticsPerElement.entries().iterator();
		while (i.hasNext()) {
			Map.Entry<String, Diagnostic> e = i.next();
			if (!e.getKey().startsWith(dir.toString())) {
				continue;
			}
			String code = e.getValue().getCode().getLeft();
			if (code != null && ((source == DiagnosticSource.VALIDATION && code.startsWith("CPP"))
					|| (source == DiagnosticSource.CODE_GENERATION && !code.startsWith("CPP")))) {
				continue;
			}
			i.remove();
		}
	}

	/**
	 * Adds a listener to be notified when new diagnostics have been published.
	 *
	 * @param listener the listener.
	 */
	public synchronized void addDiagnosticPublishedListener(IDiagnosticPublishedListener listener) {
		this.diagnosticPublishedListeners.add(listener);
	}

	/**
	 * Removes a previously add listener to be notified when new diagnostics have been published.
	 *
	 * @param listener the listener.
	 */
	public synchronized void removeDiagnosticPublishedListener(IDiagnosticPublishedListener listener) {
		this.diagnosticPublishedListeners.remove(listener);
	}

	/**
	 * The result has the form "position : SEVERITY : text ". For example, severity ERROR and text
	 * "x" with no element give "ERROR : x ".
	 */
	private String getMessageString(LogMessage message) {

		String messageString = "";

		if (message.getSeverity() != null) {
			messageString = message.getSeverity().toString() + " : ";
		}

		if (message.getMessageText() != null) {
			messageString += message.getMessageText() + " ";
		}

		EObject element = message.getElement();
		if (element != null) {
			String positionString = AllRTMiscUtils.getTextualPositionFromElementAsString(element);
			if (positionString != null) {
				messageString = positionString + " : " + messageString;
			}
		}

		return messageString;
	}
}
