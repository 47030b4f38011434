/*
 * Turns the validation diagnostics sent with a language-server code action request into quick-fix
 * edits for this modeling language, for example renaming, changing port modifiers, removing
 * properties or triggers, and disabling a rule through a rule_config property. getCodeActions runs
 * under a synchronous read of the document, maps each diagnostic code to one or more private
 * helpers, and every helper ends in createCodeAction plus addCodeAction, which builds one
 * single-file text edit and drops duplicate titles. The two injected helpers are the shared state:
 * one maps a document offset to a model element, the other maps an element or feature back to a
 * text region. "Disable" actions are collected in a separate list and appended after all other
 * fixes.
 */
package com.hcl.rtistic.art.ide.codeaction;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.AllRTXtextDiagnosticMessages;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.ide.utils.DocumentUtils;
import com.hcl.rtistic.art.validation.RulesConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.codeActions.ICodeActionService2;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegion;
import org.eclipse.xtext.xbase.lib.StringExtensions;

public class AllRTCodeActionService implements ICodeActionService2 {

	/**
	 * Resolves the model element under a diagnostic's start offset; both resolveElementAt and
	 * resolveContainedElementAt are used, depending on whether the fix works on the referenced
	 * element or the element that contains the text.
	 */
	@Inject
	public EObjectAtOffsetHelper eObjectAtOffsetHelper;

	/**
	 * Turns model elements, or single features of them, back into text regions that are then
	 * converted to LSP positions through the Document.
	 */
	@Inject
	public ILocationInFileProvider locationInFileProvider;

	/**
	 * Map.put returns the list previously stored under the same URI string, so a second call
	 * replaces rather than merges edits; with the fresh WorkspaceEdit from createCodeAction that
	 * previous value is null.
	 */
	protected List<TextEdit> addTextEdit(WorkspaceEdit edit, URI uri, TextEdit... textEdit) {
		return edit.getChanges().put(uri.toString(), Arrays.asList(textEdit));
	}

	/**
	 * Every action is a "quickfix" tied to exactly one diagnostic and holds exactly one TextEdit
	 * on the resource's own file; an empty replacement string makes it a deletion and an empty
	 * range makes it an insertion.
	 */
	private CodeAction createCodeAction(String title, Range replaceRange, String replacement, Diagnostic d,
			XtextResource resource) {
		CodeAction codeAction = new CodeAction(title);
		codeAction.setKind("quickfix");
		codeAction.setDiagnostics(Arrays.asList(d));
		TextEdit textEdit = new TextEdit(replaceRange, replacement);
		WorkspaceEdit workspaceEdit = new WorkspaceEdit();
		this.addTextEdit(workspaceEdit, resource.getURI(), textEdit);
		codeAction.setEdit(workspaceEdit);
		return codeAction;
	}
	
	/**
	 * Duplicates are judged by title alone and only against CodeAction entries, so when two
	 * diagnostics yield the same title (such as two "Make Subscriber" fixes) only the first one
	 * added is kept.
	 */
	private void addCodeAction(CodeAction codeAction, ArrayList<Either<Command, CodeAction>> codeActions) {
		// make sure we do not add any duplicate code actions
		for (Either<Command, CodeAction> e : codeActions) {
			if (e.isRight()) {
				CodeAction ca = e.getRight();
				if (codeAction.getTitle().equals(ca.getTitle())) {
					return;
				}
			}
		}
		codeActions.add(Either.forRight(codeAction));
	}

	/**
	 * The replaced range is the full text region of the element resolved at the diagnostic's
	 * start, not the diagnostic's own range; if nothing resolves there, no action is added.
	 */
	private void addCodeAction_ReplaceElement(String title, String replacement, Diagnostic d, XtextResource resource,
			Document document, ArrayList<Either<Command, CodeAction>> codeActions) {
		int offset = document.getOffSet(d.getRange().getStart());
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		if (objectAtPosition != null) {
			ITextRegion regionObj = this.locationInFileProvider.getFullTextRegion(objectAtPosition);
			int offsetObj = regionObj.getOffset();
			Position posObjStart = document.getPosition(offsetObj);
			Position posObjEnd = document.getPosition(offsetObj + regionObj.getLength());
			Range rangeObj = new Range(posObjStart, posObjEnd);
			this.addCodeAction(this.createCodeAction(title, rangeObj, replacement, d, resource), codeActions);
		}
	}

	/**
	 * Delegates the range calculation to DocumentUtils, which handles the element's place in a
	 * comma-separated list; it differs from addCodeAction_RemoveTrigger only in the boolean passed
	 * and the title.
	 */
	private void addCodeAction_RemoveProperty(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		Range range = DocumentUtils.getRemovalRangeForElementInCommaSeparatedList(document, resource,
				d.getRange().getStart(), true, this.eObjectAtOffsetHelper, this.locationInFileProvider);
		if (range != null) {
			this.addCodeAction(this.createCodeAction("Remove Property", range, "", d, resource),
					codeActions);
		}
	}

	private void addCodeAction_RemoveTrigger(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		Range range = DocumentUtils.getRemovalRangeForElementInCommaSeparatedList(document, resource,
				d.getRange().getStart(), false, this.eObjectAtOffsetHelper, this.locationInFileProvider);
		if (range != null) {
			this.addCodeAction(this.createCodeAction("Remove Trigger", range, "", d, resource),
					codeActions);
		}
	}

	/**
	 * extraNumberOfChars widens the end of the range past the region; for a keyword at offset 10
	 * with length 7 and one extra char, the edit covers offsets 10 to 18, which also removes the
	 * character that follows the keyword.
	 */
	private void addCodeAction_ReplacePartOfElement(String title, String replacement, ITextRegion replaceRegion,
			int extraNumberOfChars, Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		int offset = replaceRegion.getOffset();
		Position posStart = document.getPosition(offset);
		Position posEnd = document.getPosition(offset + replaceRegion.getLength() + extraNumberOfChars);
		Range range = new Range(posStart, posEnd);
		this.addCodeAction(this.createCodeAction(title, range, replacement, d, resource), codeActions);
	}

	/**
	 * The modifier belongs to the Ports group rather than to one port, so changing it affects
	 * every port declared together; onlyAddIfOnlyPort limits the fix to groups with exactly one
	 * port.
	 */
	private void addCodeAction_AddPortModifier(Diagnostic d, XtextResource resource, Document document, Port port,
			String portModifierToAdd, ArrayList<Either<Command, CodeAction>> codeActions, boolean onlyAddIfOnlyPort) {
		// A port found through a reference may live in another resource, but the edit can only
		// target this resource's URI.
		if (port == null || port.eResource() != resource) {
			return;
		}
		if (!(port.eContainer() instanceof Ports)) {
			return;
		}
		Ports ports = (Ports) port.eContainer();

		if (onlyAddIfOnlyPort && ports.getPort().size() != 1) {
			return;
		}
		
		PortModifier portModifier = ports.getModifier();
		if (portModifier == null) {
			return;
		}
		EAttribute attributeToSet = null;
		// The modifier keyword is matched to an EAttribute of PortModifier by name, so
		// portModifierToAdd must equal an attribute name; an unknown name silently produces no
		// action.
		for (EAttribute att : portModifier.eClass().getEAttributes()) {
			if (portModifierToAdd.equals(att.getName())) {
				attributeToSet = att;
				break;
			}
		}
		if (attributeToSet == null) {
			return;
		}
		// These attributes are treated as boolean flags; an already set modifier needs no fix.
		Boolean isPortModifierSet = (Boolean) portModifier.eGet(attributeToSet);
		if (isPortModifierSet) {
			return;
		}
		ITextRegion regionModifier = this.locationInFileProvider.getFullTextRegion(ports.getModifier());
		// Capitalizes only the first letter, so "notify" becomes the title "Make Notify Port".
		String codeActionName = "Make " + portModifierToAdd.substring(0, 1).toUpperCase() + portModifierToAdd.substring(1) + " Port";
		// When modifier text exists, the whole modifier is rewritten from its flags in a fixed
		// order with the new keyword last; "unwired service" plus "behavior" becomes "service
		// unwired behavior", and the new flag cannot appear twice because it was checked to be
		// false.
		if (regionModifier.getLength() > 0) {
			List<String> newModifiers = new ArrayList<>();
			if (portModifier.isService()) newModifiers.add("service");
			if (portModifier.isUnwired()) newModifiers.add("unwired");
			if (portModifier.isPublish()) newModifiers.add("publish");
			if (portModifier.isSubscribe()) newModifiers.add("subscribe");
			if (portModifier.isNotify()) newModifiers.add("notify");
			if (portModifier.isBehavior()) newModifiers.add("behavior");
			newModifiers.add(portModifierToAdd);
			int offsetModifier = regionModifier.getOffset();
			Position posModifierStart = document.getPosition(offsetModifier);
			Position posModifierEnd = document.getPosition(offsetModifier + regionModifier.getLength());
			Range rangeModifier = new Range(posModifierStart, posModifierEnd);
			this.addCodeAction(this.createCodeAction(codeActionName, rangeModifier,
					String.join(" ", newModifiers), d, resource), codeActions);
		} else {
			ITextRegion regionPorts = this.locationInFileProvider.getFullTextRegion(ports);
			int offsetPorts = regionPorts.getOffset();
			Position posPortsStart = document.getPosition(offsetPorts);
			Range range = new Range(posPortsStart, posPortsStart);
			this.addCodeAction(this.createCodeAction(codeActionName, range, portModifierToAdd + " ", d, resource),
					codeActions);
		}
	}

	private void addCodeAction_MakeBehaviorPort(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		int offset = document.getOffSet(d.getRange().getStart());
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		if (objectAtPosition instanceof Port) {
			addCodeAction_AddPortModifier(d, resource, document, (Port)objectAtPosition, "behavior", codeActions, false);
		}
	}

	private void addCodeAction_MakeServicePort(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		int offset = document.getOffSet(d.getRange().getStart());
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		if (objectAtPosition instanceof Port) {
			addCodeAction_AddPortModifier(d, resource, document, (Port)objectAtPosition, "service", codeActions, false);
		}
	}

	/**
	 * Rewrites the modifier keeping only service, behavior and notify, which drops unwired and
	 * with it publish and subscribe; a modifier of just "unwired" is replaced by an empty string.
	 */
	private void addCodeAction_MakeWiredPort(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		int offset = document.getOffSet(d.getRange().getStart());
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		if (objectAtPosition instanceof Port && objectAtPosition.eContainer() instanceof Ports) {
			Ports ports = (Ports)objectAtPosition.eContainer();
			PortModifier portModifier = ports.getModifier();
			if (portModifier != null && portModifier.isUnwired()) {
				List<String> newModifiers = new ArrayList<>();
				if (portModifier.isService()) newModifiers.add("service");
				if (portModifier.isBehavior()) newModifiers.add("behavior");
				if (portModifier.isNotify()) newModifiers.add("notify");
				ITextRegion regionModifier = this.locationInFileProvider.getFullTextRegion(ports.getModifier());
				int offsetModifier = regionModifier.getOffset();
				Position posModifierStart = document.getPosition(offsetModifier);
				Position posModifierEnd = document.getPosition(offsetModifier + regionModifier.getLength());
				Range rangeModifier = new Range(posModifierStart, posModifierEnd);
				this.addCodeAction(this.createCodeAction("Make Wired Port", rangeModifier, String.join(" ", newModifiers),
						d, resource), codeActions);
			}
		}
	}

	/**
	 * Replaces the entire modifier text with "behavior", so any other keyword in it, such as
	 * unwired, is dropped along with service.
	 */
	private void addCodeAction_MakeNonServiceBehaviorPort(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions) {
		int offset = document.getOffSet(d.getRange().getStart());
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
		if (objectAtPosition instanceof Port && objectAtPosition.eContainer() instanceof Ports) {
			Ports ports = (Ports)objectAtPosition.eContainer();
			PortModifier portModifier = ports.getModifier();
			if (portModifier != null && portModifier.isService()) {
				ITextRegion regionModifier = this.locationInFileProvider.getFullTextRegion(ports.getModifier());
				int offsetModifier = regionModifier.getOffset();
				Position posModifierStart = document.getPosition(offsetModifier);
				Position posModifierEnd = document.getPosition(offsetModifier + regionModifier.getLength());
				Range rangeModifier = new Range(posModifierStart, posModifierEnd);
				this.addCodeAction(this.createCodeAction("Make Non-Service Behavior Port", rangeModifier, "behavior",
						d, resource), codeActions);
			}
		}
	}
	
	/**
	 * Codes must split on "_" into exactly three parts with an integer middle part below 9000;
	 * otherwise no disable action is offered.
	 */
	private void addCodeAction_DisableCheck(Diagnostic d, XtextResource resource, Document document,
			ArrayList<Either<Command, CodeAction>> codeActions, String code) {
		// The middle part is reused as text, not as the parsed number, so leading zeros stay: a
		// code "A_0012_B" produces the rule_config value "X0012".
		String[] codeParts = code.split("_");
		if (codeParts.length != 3) {
			return;
		}
		int ruleId = -1;
		try {
			ruleId = Integer.parseInt(codeParts[1]);
		} catch (NumberFormatException e) {
			return;
		}
		if (ruleId >= 9000) {
			return;
		}
		int offset = document.getOffSet(d.getRange().getStart());
		EObject objectAtPosition = eObjectAtOffsetHelper.resolveContainedElementAt(resource, offset);
		if (objectAtPosition == null) {
			return;
		}

		EObject e = objectAtPosition;
		// Walks up from the element itself to the nearest NamedElement for which AllRTProperties
		// reports a rule_config value; if the root is passed without a match, no action is made.
		while (AllRTProperties.getProperty(e, AllRTProperties.RULE_CONFIG) == null || !(e instanceof NamedElement)) {
			e = e.eContainer();
			if (e == null) {
				break;
			}
		}
		if (e == null) {
			return;
		}
		NamedElement namedElement = (NamedElement)e;
		Properties props = namedElement.getProperties();
		// Without a properties block a new one is inserted; where it goes depends on the element's
		// syntax, so each branch finds its own anchor position.
		if (props == null) {
			Range range = null;
			// in some cases we should not prepend a blank space
			boolean leadingSpace = true;
			if (namedElement instanceof Transition) {
				Transition trans = (Transition)namedElement;
				if (trans.getName() != null) {
					ITextRegion regionTransition = this.locationInFileProvider.getFullTextRegion(namedElement);
					// A named transition gets the block at the position DocumentUtils finds for
					// ":" inside the transition's text; if that is not found, no action is added.
					Position posAfterColon = DocumentUtils.getPositionOfStringInTextRegion(document, regionTransition, ":", 1);
					if (posAfterColon != null) {
						range = new Range(posAfterColon, posAfterColon);
					}
				}
				else {
					// transition without name!
					ITextRegion regionTransition = this.locationInFileProvider.getFullTextRegion(namedElement);
					// An unnamed transition gets the block at its very start, and no leading space
					// is added so the block stays right before the transition text.
					if (regionTransition != null) {
						Position posBeforeTransition = document.getPosition(regionTransition.getOffset());
						range = new Range(posBeforeTransition, posBeforeTransition);
						leadingSpace = false;
					}
				}
			}
			else if (namedElement instanceof Port && ((Port)namedElement).isConjugated()) {
				ITextRegion regionPort = this.locationInFileProvider.getFullTextRegion(namedElement);
				// A conjugated port gets the block at the position DocumentUtils finds for "~" in
				// the port's text.
				Position posAfterTilde = DocumentUtils.getPositionOfStringInTextRegion(document, regionPort, "~", 1);
				if (posAfterTilde != null) {
					range = new Range(posAfterTilde, posAfterTilde);
				}
			}
			else {
				// For a redefining element the name text comes from the redefinition feature, so
				// the block is inserted after that text instead of after the plain name.
				EStructuralFeature nameFeature = namedElement instanceof RedefinableElement
						&& ((RedefinableElement)namedElement).getRedefinedElement() != null
								? AllRTModelUtils._RedefinableElement
										.getRedefinitionFeature((RedefinableElement)namedElement)
								: ArtlangPackage.Literals.NAMED_ELEMENT__NAME;
				ITextRegion regionName = this.locationInFileProvider.getSignificantTextRegion(namedElement,
						nameFeature, 0);
				if (regionName != null) {
					int offsetName = regionName.getOffset() + regionName.getLength();
					Position posNameEnd = document.getPosition(offsetName);
					range = new Range(posNameEnd, posNameEnd);
				}
			}
			if (range != null) {
				// The inserted text is, for rule 12, " [[rt::properties(rule_config=\"X12\")]]",
				// with the leading space omitted only for unnamed transitions.
				this.addCodeAction(this.createCodeAction("Disable " + code, range,
						(leadingSpace ? " " : "") + "[[rt::properties(rule_config=\"X" + codeParts[1] + "\")]]", d, resource),
						codeActions);
			}
		}
		else {
			// for both of the following we only do this if there are properties and the first one has a name
			if (props.getProperty() != null && props.getProperty().size() > 0 && props.getProperty().get(0).getName() != null) {
				// Only a property literally named rule_config on this element is edited here; if
				// there is none, a new one is inserted before the first property.
				Property ruleConfigProp = AllRTModelUtils._NamedElement.getProperty(namedElement, AllRTProperties.RULE_CONFIG);
				if (ruleConfigProp == null) {
					ITextRegion regionFirstProp = this.locationInFileProvider.getFullTextRegion(props,
							ArtlangPackage.Literals.PROPERTIES__PROPERTY, 0);
					if (regionFirstProp != null) {
						Position posBeforeFirstProp = document.getPosition(regionFirstProp.getOffset());
						Range range = new Range(posBeforeFirstProp, posBeforeFirstProp);
						// The comma and space at the end keep the existing first property
						// separated, giving for example rule_config="X12", followed by the old
						// list.
						this.addCodeAction(this.createCodeAction("Disable " + code, range,
								"rule_config=\"X" + codeParts[1] + "\", ", d, resource), codeActions);
					}
				}
				else {
					ITextRegion regionPropValue = this.locationInFileProvider.getSignificantTextRegion(ruleConfigProp,
							ArtlangPackage.Literals.PROPERTY__VALUE, 0);
					if (regionPropValue != null) {
						Position posPropValueBegin = document.getPosition(regionPropValue.getOffset());
						Position posPropValueEnd = document
								.getPosition(regionPropValue.getOffset() + regionPropValue.getLength());
						Range range = new Range(posPropValueBegin, posPropValueEnd);
						// The quoted value is rebuilt and replaces the old one: "X3" becomes "X3,
						// X12", a blank value becomes "X12", and a missing string value also
						// becomes "X12".
						String currentPropValue = ruleConfigProp.getStringValue();
						if (currentPropValue != null) {
							this.addCodeAction(this.createCodeAction("Disable " + code, range, "\"" + currentPropValue
									+ (currentPropValue.isBlank() ? "" : ", ") + "X" + codeParts[1] + "\"", d, resource),
									codeActions);
						}
						else {
							this.addCodeAction(this.createCodeAction("Disable " + code, range,
									"\"X" + codeParts[1] + "\"", d, resource), codeActions);
						}
					}
				}
			}
			else {
				// properties are empty, or we cannot add in front of the first element
				// because it is unnamed
				ITextRegion regionProps = this.locationInFileProvider.getFullTextRegion(props);
				// Here the whole properties text is replaced by a block holding only rule_config,
				// so any unnamed property in it is not kept.
				if (regionProps != null) {
					Position posPropsBegin = document.getPosition(regionProps.getOffset());
					Position posPropsEnd = document
							.getPosition(regionProps.getOffset() + regionProps.getLength());
					Range range = new Range(posPropsBegin, posPropsEnd);
					this.addCodeAction(
							this.createCodeAction("Disable " + code, range,
							"[[rt::properties(rule_config=\"X" + codeParts[1] + "\")]]", d, resource), codeActions);
				}
			}
		}
	}

	/**
	 * Returns null when the diagnostic's range falls outside the current document text, and
	 * callers then skip the fix.
	 */
	private String getDocumentSubstringFromDiagnostic(Document document, Diagnostic d) {
		String text;
		try {
			text = document.getSubstring(d.getRange());
		} catch (IndexOutOfBoundsException e) {
			text = null;
		}
		return text;
	}

	/**
	 * All work runs inside doSyncRead, so document and resource stay consistent while ranges and
	 * model elements are resolved; a resource that is not an XtextResource yields an empty list.
	 */
	public List<Either<Command, CodeAction>> getCodeActions(Options options) {
		final List<Either<Command, CodeAction>> resultReturn = options.getLanguageServerAccess().doSyncRead(options.getURI(), context -> {
			options.setDocument(context.getDocument());
			options.setResource(context.getResource());
	
			Document document = options.getDocument();
			CodeActionParams params = options.getCodeActionParams();
			// first process 'disable' check rules, then insert them later
			ArrayList<Either<Command, CodeAction>> resultDisable = new ArrayList<>();
			ArrayList<Either<Command, CodeAction>> result = new ArrayList<>();
			if (!(options.getResource() instanceof XtextResource)) {
				return result;
			}
			XtextResource resource = (XtextResource) options.getResource();
			for (Diagnostic d : params.getContext().getDiagnostics()) {
				// Diagnostics without a code cannot be matched to any rule and are skipped,
				// including for disable actions.
				Object code = d.getCode() != null ? d.getCode().get() : null;
				if (code == null) {
					continue;
				}
				else {
					if (code.equals(RulesConfiguration.get().INVALID_NAME_CPP.code)) {
						String text = getDocumentSubstringFromDiagnostic(document, d);
						if (text != null) {
							// The replacement is the diagnostic's own text with an underscore in
							// front, so "class" becomes "_class" within the same range.
							this.addCodeAction(this.createCodeAction("Prepend Underscore", d.getRange(), "_" + text, d, resource), result);
						}
					}
					else if (code.equals(RulesConfiguration.get().NAME_SHOULD_START_WITH_UPPERCASE.code)) {
						String text = getDocumentSubstringFromDiagnostic(document, d);
						if (text != null) {
							this.addCodeAction(this.createCodeAction("Capitalize Name", d.getRange(),
									StringExtensions.toFirstUpper(text), d, resource), result);
						}
					}
					else if (code.equals(RulesConfiguration.get().NAME_SHOULD_START_WITH_LOWERCASE.code)) {
						String text = getDocumentSubstringFromDiagnostic(document, d);
						if (text != null) {
							this.addCodeAction(this.createCodeAction("Decapitalize Name", d.getRange(),
									StringExtensions.toFirstLower(text), d, resource), result);
						}
					}
					else if (code.equals(RulesConfiguration.get().UNWIRED_PORT_NOT_BEHAVIOR.code)) {
						// Two alternative fixes: add behavior, or remove unwired; each helper
						// checks its own preconditions and may add nothing.
						this.addCodeAction_MakeBehaviorPort(d, resource, document, result);
						this.addCodeAction_MakeWiredPort(d, resource, document, result);
					}
					else if (code.equals(RulesConfiguration.get().PORT_BOTH_NON_SERVICE_AND_NON_BEHAVIOR.code)) {
						this.addCodeAction_MakeBehaviorPort(d, resource, document, result);
						this.addCodeAction_MakeServicePort(d, resource, document, result);
					}
					else if (code.equals(RulesConfiguration.get().UNWIRED_PORT_WITH_AUTO_REG_NEITHER_PUBLISHER_NOR_SUBSCRIBER.code)) {
						int offset = document.getOffSet(d.getRange().getStart());
						EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
						if (objectAtPosition instanceof Port && objectAtPosition.eContainer() instanceof Ports) {
							Ports ports = (Ports)objectAtPosition.eContainer();
							if (ports.getModifier() != null && ports.getModifier().isUnwired()) {
								// The region covers only the "unwired" keyword, so each fix swaps
								// that one word and leaves the other modifiers untouched.
								ITextRegion regionUnwired = locationInFileProvider.getFullTextRegion(ports.getModifier(), ArtlangPackage.Literals.PORT_MODIFIER__UNWIRED, 0);
								this.addCodeAction_ReplacePartOfElement("Make Publisher", "publish", regionUnwired, 0, d, resource, document, result);
								this.addCodeAction_ReplacePartOfElement("Make Subscriber", "subscribe", regionUnwired, 0, d, resource, document, result);
							}
						}
					}
					else if (code.equals(RulesConfiguration.get().UNWIRED_PORT_BOTH_PUBLISHER_AND_SUBSCRIBER.code)) {
						int offset = document.getOffSet(d.getRange().getStart());
						EObject objectAtPosition = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
						if (objectAtPosition instanceof Port && objectAtPosition.eContainer() instanceof Ports) {
							Ports ports = (Ports)objectAtPosition.eContainer();
							if (ports.getModifier() != null) {
								ITextRegion regionPublish = locationInFileProvider.getFullTextRegion(ports.getModifier(), ArtlangPackage.Literals.PORT_MODIFIER__PUBLISH, 0);
								// Removing "publish" plus one following character leaves a
								// subscriber, and the next step does the reverse; the extra
								// character removes the separator after the keyword.
								this.addCodeAction_ReplacePartOfElement("Make Subscriber", "", regionPublish, 1, d, resource, document, result);
								ITextRegion regionSubscribe = locationInFileProvider.getFullTextRegion(ports.getModifier(), ArtlangPackage.Literals.PORT_MODIFIER__SUBSCRIBE, 0);
								this.addCodeAction_ReplacePartOfElement("Make Publisher", "", regionSubscribe, 1, d, resource, document, result);
							}
						}
					}
					else if (code.equals(RulesConfiguration.get().TIMER_SERVICE_PORT.code)) {
						this.addCodeAction_MakeNonServiceBehaviorPort(d, resource, document, result);
					}
					else if (code.equals(RulesConfiguration.get().PROPERTY_SET_TO_DEFAULT_VALUE.code)
							|| code.equals(RulesConfiguration.get().INVALID_PROPERTY.code)){
						// Both a property set to its default and an invalid property are fixed by
						// removing that property from its list.
						this.addCodeAction_RemoveProperty(d, resource, document, result);
					}
					else if (code.equals(RulesConfiguration.get().INVALID_CODESNIPPET.code)) {
						this.addCodeAction_ReplaceElement("Remove Code Snippet", "", d, resource, document, result);
					}
					else if (code.equals(RulesConfiguration.get().UNEXPECTED_TRIGGERS.code)) {
						int offset = document.getOffSet(d.getRange().getStart());
						EObject objectAtPosition = eObjectAtOffsetHelper.resolveContainedElementAt(resource, offset);
						if (objectAtPosition instanceof TriggeredTransition) {
							TriggeredTransition trans = (TriggeredTransition)objectAtPosition;
							int triggerCount = trans.getTrigger().size();
							if (triggerCount > 0) {
								// The removed span runs from the "on" keyword to the end of the
								// last trigger; with "on" at offset 20 and the last trigger ending
								// at 31, the region is offset 20 with length 11.
								int offsetBegin = AllRTMiscUtils.getOffsetForKeywordInSyntax(trans, "on");
								ITextRegion regionLastTrigger = locationInFileProvider.getFullTextRegion(trans, ArtlangPackage.Literals.TRIGGERED_TRANSITION__TRIGGER, triggerCount - 1);
								int offsetEnd = regionLastTrigger.getOffset() + regionLastTrigger.getLength();
								ITextRegion replaceRegion = new TextRegion(offsetBegin, offsetEnd - offsetBegin);
								this.addCodeAction_ReplacePartOfElement("Remove Triggers", "", replaceRegion, 0, d, resource, document, result);
							}
						}
					}
					else if (code.equals(RulesConfiguration.get().BOUND_UNBOUND_TRIGGER_FOR_NON_NOTIFYING_PORT.code)) {
						// Offers removing the trigger and, as an alternative, adding notify to the
						// trigger's port, the latter only when that port is alone in its Ports
						// group.
						this.addCodeAction_RemoveTrigger(d, resource, document, result);
						int offset = document.getOffSet(d.getRange().getStart());
						EObject objectAtPosition = eObjectAtOffsetHelper.resolveContainedElementAt(resource, offset);
						if (objectAtPosition instanceof Trigger) {
							Port port = ((Trigger)objectAtPosition).getPort();
							if (port != null) {
								this.addCodeAction_AddPortModifier(d, resource, document, port, "notify", result, true);
							}
						}
					}
					else if (code.equals(AllRTXtextDiagnosticMessages.SYNTAX_ERROR)) {
						Either<String, MarkupContent> diagnosticMessage = d.getMessage();
						// The message may be plain text or MarkupContent; only syntax errors whose
						// message starts with "extraneous input" get a fix that deletes the
						// flagged range.
						String message = diagnosticMessage == null ? null : (diagnosticMessage.isLeft() ? diagnosticMessage.getLeft() : diagnosticMessage.getRight().getValue());
						if (message != null && message.startsWith("extraneous input")) {
							this.addCodeAction(this.createCodeAction("Remove Extraneous Input", d.getRange(), "", d, resource), result);
						}
					}
	
					// Runs for every diagnostic that has a code, in addition to any fix above;
					// rule codes that do not fit the three-part format simply produce nothing.
					this.addCodeAction_DisableCheck(d, resource, document, resultDisable, (String)code);
				}
			}
			// Appending here puts the disable actions after all fixes, whatever the order of the
			// diagnostics.
			result.addAll(resultDisable);
			return result;
		});
		return resultReturn;
	}

}
