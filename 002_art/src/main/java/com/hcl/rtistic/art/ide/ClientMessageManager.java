/*
 * Routes build and server log messages to the log, and turns validation diagnostics and internal
 * errors into LSP diagnostics stored in two Guava multimaps. One map is keyed by file URI and the
 * other by file URI plus "#" and an element name, and both hold the same Diagnostic objects.
 * publishDiagnostics sends each file's list to the language client and then notifies the
 * registered listeners. clearDiagnostics removes entries under a URI prefix, filtered by source.
 * Every method that touches the maps or the listener list is synchronized on this instance.
 */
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

public class ClientMessageManager implements IMessageObserver {
	@Inject
	private AllRTDiagnosticConverter diagnosticConverter;
	
	@Inject
	private ArtLanguageServer languageServer;

	public enum DiagnosticSource {
		VALIDATION,
		CODE_GENERATION
	}

	/**
	 * Each listener is called once per publishDiagnostics call, after all files have been sent.
	 */
	List<IDiagnosticPublishedListener> diagnosticPublishedListeners = new ArrayList<>();

	/**
	 * Keyed by file URI string. Filled by both diagnosticMessage overloads and internalError, and
	 * read by publishDiagnostics.
	 */
	ListMultimap<String, Diagnostic> allDiagnostics = ArrayListMultimap.create();
	/**
	 * Shares Diagnostic objects with allDiagnostics, so clearing has to walk both maps to keep
	 * them in step.
	 */
	ListMultimap<String, Diagnostic> allDiagnosticsPerElement = ArrayListMultimap.create();
	/**
	 * Holds the URIs sent at the last publish, so that a file whose diagnostics were all cleared
	 * is still sent an empty list once.
	 */
	Set<String> publishedFileURIs = new HashSet<>();
	
	/**
	 * Registering with MessageObserver here means no separate setup call is needed before messages
	 * can reach this instance.
	 */
	public ClientMessageManager() {
		MessageObserver.setObserver(this);
	}

	@Override
	public void buildLogMessage(LogMessage message) {
		String messageString = getMessageString(message);
		ArtLogUtils.logBuildMessage(messageString);
	}

	@Override
	public void artServerMessage(LogMessage message) {
		String messageString = getMessageString(message);
		ArtLogUtils.logArtServerMessage(messageString);
	}

	@Override
	public synchronized void diagnosticMessage(org.eclipse.emf.common.util.Diagnostic d) {
		// Only validation diagnostics whose source object sits in a resource are kept; every other
		// diagnostic is dropped without notice.
		if(!(d instanceof AbstractValidationDiagnostic)) {
			return;
		}
		
		AbstractValidationDiagnostic diagnostic = (AbstractValidationDiagnostic)d;
		EObject obj = diagnostic.getSourceEObject();
		if(obj == null) {
			return;
		}
		
		Resource resource = obj.eResource();
		if(resource == null) {
			return;
		}

		String uri = resource.getURI().toString();
		// Guava's get returns a live view that is empty for an unknown key, so adding to it
		// inserts into the multimap.
		List<Diagnostic> diagnostics = allDiagnostics.get(uri);
		
		String elementUri = uri + "#" + AllRTMiscUtils.getFullyQualifiedName(obj);
		List<Diagnostic> diagnosticsForElement = allDiagnosticsPerElement.get(elementUri);
		
		// The converter may call the acceptor any number of times, and each issue is added to both
		// the file list and the element list.
		diagnosticConverter.convertValidatorDiagnostic(diagnostic, new IAcceptor<Issue>() {

			@Override
			public void accept(Issue issue) {
				Diagnostic lspDiagnostic = languageServer.convertIssueToLSPDiagnostic(issue);
				diagnostics.add(lspDiagnostic);
				diagnosticsForElement.add(lspDiagnostic);
			}
			
		});
	}
	
	@Override
	public synchronized void internalError(String message, String fileUri) {
		List<Diagnostic> diagnostics = allDiagnostics.get(fileUri);
		// The error is pinned at 0:0 of the file and stored only per file, so
		// getDiagnosticsForElement never returns it. Its code does not start with "CPP", so a
		// VALIDATION clear removes it.
		Diagnostic lspDiagnostic = new Diagnostic(new Range(new Position(0, 0), new Position(0, 0)), message, DiagnosticSeverity.Error, null, "ART_9999_internal_error");
		lspDiagnostic.setCodeDescription(new DiagnosticCodeDescription("https://product-docs.example/validation/#art_9999_internal_error"));
		diagnostics.add(lspDiagnostic);
	}

	public synchronized void diagnosticMessage(Diagnostic d, URI elementUri) {
		// The caller passes an element URI with a fragment, and trimming the fragment gives the
		// file key used in allDiagnostics.
		URI fileURI = elementUri.trimFragment();
		List<Diagnostic> fileDiagnostics = allDiagnostics.get(fileURI.toString());
		fileDiagnostics.add(d);
		List<Diagnostic> elementDiagnostics = allDiagnosticsPerElement.get(elementUri.toString());
		elementDiagnostics.add(d);
	}
	
	public synchronized List<Diagnostic> getDiagnosticsForElement(String elementUri) {
		// Returns a live view of the map, which is empty when the element has no diagnostics.
		return allDiagnosticsPerElement.get(elementUri);
	}

	// publish all new diagnostics to the frontend
	public synchronized void publishDiagnostics(LanguageClient languageClient) {
		List<PublishDiagnosticsParams> result = new ArrayList<PublishDiagnosticsParams>();
		// The union of the previous and current URIs is published. For example, if {a,b} was
		// published before and {b,c} is current, a is sent an empty list (clearing it on the
		// client) and b and c get their lists.
		Set<String> artFileURIs = new HashSet<>(publishedFileURIs);
		publishedFileURIs = new HashSet<>(allDiagnostics.keySet());
		artFileURIs.addAll(publishedFileURIs);
		for(String uri : artFileURIs) {
			PublishDiagnosticsParams params = new PublishDiagnosticsParams();
			params.setUri(uri);
			params.setDiagnostics(allDiagnostics.get(uri));
			result.add(params);

			languageClient.publishDiagnostics(params);
		}

		// Inform all listeners
		for (IDiagnosticPublishedListener listener : diagnosticPublishedListeners) {
			listener.diagnosticsPublished();
		}
	}
	
	/**
	 * Matching is a plain string prefix test on the URI text. VALIDATION removes everything except
	 * codes starting with "CPP", CODE_GENERATION removes only those codes, and a null code is
	 * always removed.
	 */
	public synchronized void clearDiagnostics(URI dir, DiagnosticSource source) {
		Iterator<Map.Entry<String, Diagnostic>> i = allDiagnostics.entries().iterator();
		while(i.hasNext()) {
			Map.Entry<String, Diagnostic> e = i.next();
			if(!e.getKey().startsWith(dir.toString())) {
				continue;
			}

			// The code is read as the string side of the lsp4j code union and cast to String.
			String code = (String) e.getValue().getCode().getLeft();
			if(code != null && (source == DiagnosticSource.VALIDATION && code.startsWith("CPP") ||
				source == DiagnosticSource.CODE_GENERATION && !code.startsWith("CPP"))) {
				continue;
			}

			i.remove();
		}
		
		// The same filter is applied to the per-element map so that neither map keeps entries the
		// other has dropped.
		i = allDiagnosticsPerElement.entries().iterator();
		while(i.hasNext()) {
			Map.Entry<String, Diagnostic> e = i.next();
			if(!e.getKey().startsWith(dir.toString())) {
				continue;
			}

			String code = (String) e.getValue().getCode().getLeft();
			if(code != null && (source == DiagnosticSource.VALIDATION && code.startsWith("CPP") ||
				source == DiagnosticSource.CODE_GENERATION && !code.startsWith("CPP"))) {
				continue;
			}

			i.remove();
		}
	}
	
	public synchronized void addDiagnosticPublishedListener(IDiagnosticPublishedListener listener) {
		diagnosticPublishedListeners.add(listener);
	}
	
	public synchronized void removeDiagnosticPublishedListener(IDiagnosticPublishedListener listener) {
		diagnosticPublishedListeners.remove(listener);
	}
		
	private String getMessageString(LogMessage message) {
		// For example, severity ERROR, text "x" and a position p give "p : ERROR : x ". Any
		// missing part is simply left out.
		String messageString = "";

		if (message.getSeverity() != null) {
			messageString = message.getSeverity() + " : ";
		}

		if (message.getMessageText() != null) {
			messageString = messageString + message.getMessageText() + " ";
		}

		EObject element = message.getElement();
		if(element != null) {
			String positionString = AllRTMiscUtils.getTextualPositionFromElementAsString(element);
			if (positionString != null) {
				messageString = positionString + " : " + messageString;
			}
		}
		
		return messageString;
	}

}
