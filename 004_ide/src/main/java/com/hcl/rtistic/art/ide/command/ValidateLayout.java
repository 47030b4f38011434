/*
 * Resolves the Art model behind a diagram layout file and sorts the layout's element names into
 * those that still match model elements and those that do not. The command loads the Art resource
 * named by the layout file name. It then finds the top-level capsule, class or protocol whose
 * "::"-prefixed name equals the layout context, and walks that element's bases, state machine,
 * nested states, parts and ports. All helpers share one mutable set of pending names: a name is
 * removed once handleElement records a location for it, so whatever remains at the end is reported
 * as invalid. The result is serialized to JSON with Gson.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.ide.utils.LayoutFileNameWrapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.LineAndColumn;

public class ValidateLayout extends StringResultCommand {
	/**
	 * Shared manager that supplies the Art language server whose resource set is used to load the
	 * Art file.
	 */
	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	public final String CMD_ID = "art.validateLayout";

	@Inject
	public EObjectAtOffsetHelper eObjectAtOffsetHelper;

	@Inject
	public ILocationInFileProvider locationInFileProvider;

	@Inject
	public DocumentSymbolMapper.DocumentSymbolKindProvider documentSymbolKindProvider;

	/**
	 * One matched layout name with the start position of its model element; line, column and uri
	 * keep their defaults when the element is null. Equality is Object identity, so the set
	 * holding these does not merge entries with equal contents.
	 */
	class LayoutElementInfo {
		public String uriFragment;

		public String uri;

		public long line;

		public long column;

		public String name;

		LayoutElementInfo() {
		}
	}

	/**
	 * Serialized as the command result: Gson writes both fields, and for each nested element only
	 * its non-null fields.
	 */
	class LayoutOutput {
		public Set<ValidateLayout.LayoutElementInfo> validElements;

		public List<String> invalidElements;

		LayoutOutput() {
		}
	}

	/**
	 * Checks the element names of a diagram layout against the Art file the layout belongs to.
	 * Arguments: the layout file path, the layout context name and the list of element names.
	 *
	 * @return a JSON object with the valid elements and the invalid element names, or a
	 *         message starting with "Failed:" if the layout or Art file cannot be resolved
	 */
	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {
		// Exactly three arguments are required: the layout file URI, the context name such as
		// "::Top", and an array of element names.
		checkArgumentCount(params, 3, 3);
		String layoutFilePathStr = ((JsonPrimitive)params.getArguments().get(0)).getAsString();
		JsonPrimitive contextPrimitive = (JsonPrimitive)params.getArguments().get(1);
		String contextLayoutStr = contextPrimitive.getAsString();
		JsonArray elementsArr = (JsonArray)params.getArguments().get(2);
		// Null and JSON-null entries are skipped and duplicates collapse, so each name is matched
		// at most once. The helpers below consume this set by removing every name they match.
		Set<String> elementNames = new HashSet<>();
		for (JsonElement el : elementsArr) {
			if ((el != null) && (!el.isJsonNull()))
				elementNames.add(el.getAsString());
		}
		// The file URI string is turned into a Path and back into an EMF URI so the layout name
		// can be split into Art file name, element name and diagram type.
		Path layoutPath = AllRTMiscUtils.getPathFromFileURIString(layoutFilePathStr);
		URI layoutURI = URI.createURI(layoutPath.toUri().toString());
		LayoutFileNameWrapper layoutSplits;
		try {
			layoutSplits = AllRTWorkspaceManager.splitLayoutFileName(layoutURI);
		} catch (Exception e) {
			return "Failed:This layout file does not conform to the naming conventions '[Art file name]-[Art element name]-[diagram type].json'";
		}
		Set<LayoutElementInfo> validElements = new HashSet<>();
		// Receives the context name when no top-level element matches it; it is appended to the
		// invalid list after the leftover element names.
		Set<String> invalidContextList = new HashSet<>();
		URI artURI = URI.createURI(layoutSplits.artFileName);
		if (artURI == null)
			return (new Gson()).toJson("[]");
		ArtLanguageServer languageServer = this.codeGenManager.getArtLanguageServer();
		XtextResourceSet resourceSet = languageServer.getXtextResourceSet(artURI);
		Resource resource = null;
		try {
			resource = resourceSet.getResource(artURI, true);
			// A null resource is turned into an exception, so a missing file and an unloadable
			// file give the same failure message, with the path shown using forward slashes.
			if (resource == null)
				throw new NullPointerException();
		} catch (Exception e) {
			Path artPath = AllRTMiscUtils.getPathFromFileURIString(artURI.toString());
			String strResource = AllRTMiscUtils.toForwardSlashes(artPath.toString());
			return "Failed:This layout file does not match a diagram. Failed to find an Art file " + strResource;
		}
		Optional<EObject> target = findTargetElement(resource, contextLayoutStr);
		processTargetElement(target, contextLayoutStr, elementNames, validElements, invalidContextList);
		// Names still in elementNames were never matched by any helper; they come first, followed
		// by an unmatched context. Example: names {A, B}, only A found, context matched, gives
		// invalidElements [B].
		List<String> invalidElements = new ArrayList<>(elementNames);
		invalidElements.addAll(invalidContextList);
		ValidateLayout.LayoutOutput output = new ValidateLayout.LayoutOutput();
		output.validElements = validElements;
		output.invalidElements = invalidElements;
		return (new Gson()).toJson(output);
	}

	/**
	 * Looks only at the first root object, which is cast to Package. It returns the first packaged
	 * element accepted by isValidRootElement whose name, prefixed with "::", equals the context.
	 * An empty resource yields an empty Optional.
	 */
	private Optional<EObject> findTargetElement(Resource resource, String contextLayoutStr) {
		EObject rootPackage = (resource.getContents().isEmpty() == true) ? null : resource.getContents().get(0);
		if (rootPackage != null)
			return ((com.hcl.rtistic.art.artlang.Package)rootPackage).getPackagedElement().stream()
					.map(AllRTModelUtils._NamedElement::isValidRootElement)
					.filter(e -> (e != null && ("::" + e.getName()).equals(contextLayoutStr))).findFirst()
					.map(e -> e);
		return Optional.empty();
	}

	/**
	 * An unmatched context is reported as invalid. A matched element that is not a capsule, class
	 * or protocol adds nothing: the context is neither recorded nor reported, and every element
	 * name stays invalid.
	 */
	private void processTargetElement(Optional<EObject> target, String contextLayoutStr, Set<String> elementNames,
			Set<LayoutElementInfo> validElements, Set<String> invalidContextList) {
		if (!target.isPresent()) {
			invalidContextList.add(contextLayoutStr);
			return;
		}
		EObject obj = target.get();
		if (obj instanceof Capsule) {
			processCapsule((Capsule)obj, contextLayoutStr, elementNames, validElements);
		} else if (obj instanceof com.hcl.rtistic.art.artlang.Class) {
			processClass((com.hcl.rtistic.art.artlang.Class)obj, contextLayoutStr, elementNames, validElements);
		} else if (obj instanceof Protocol) {
			processProtocol((Protocol)obj, contextLayoutStr, elementNames, validElements);
		}
	}

	/**
	 * Shared walk for capsules and classes, with the suppliers giving the name, the state machine
	 * and the bases. It does nothing unless the context is "::" plus the name. It then records the
	 * context string itself as a valid entry, ignoring the result, followed by the element's plain
	 * name, each non-null named base, and finally the state machine contents.
	 */
	private <T extends NamedElement> void processElementWithHierarchy(T element, String contextLayoutStr,
			Set<String> elementNames, Set<LayoutElementInfo> validElements, Supplier<String> nameSupplier,
			Supplier<TopStateMachine> smSupplier, Supplier<Collection<? extends NamedElement>> baseSupplier) {
		String name = nameSupplier.get();
		if (!contextLayoutStr.equals("::" + name))
			return;
		handleElement(element, contextLayoutStr, validElements);
		// Every match in this file follows the same rule: a name leaves the pending set only if
		// handleElement managed to record it, so a failed lookup leaves the name to be reported
		// invalid.
		if (elementNames.contains(name) && 
				handleElement(element, name, validElements))
			elementNames.remove(name);
		for (NamedElement base : baseSupplier.get()) {
			if (base == null)
				continue;
			String baseName = base.getName();
			if (baseName == null)
				continue;
			if (elementNames.contains(baseName) && 
					handleElement(base, baseName, validElements))
				elementNames.remove(baseName);
		}
		handleStateMachine(smSupplier.get(), elementNames, validElements);
	}

	private void processCapsule(Capsule capsule, String contextLayoutStr, Set<String> elementNames,
			Set<LayoutElementInfo> validElements) {
		// A capsule has at most one base, wrapped here in a list so it fits the collection
		// supplier. Parts, ports and nested parts are checked after the shared walk.
		processElementWithHierarchy(capsule, contextLayoutStr, elementNames, validElements, capsule::getName, capsule::getStateMachine, () -> {
					List<NamedElement> bases = new ArrayList<>();
					if (capsule.getBase() != null)
						bases.add(capsule.getBase());
					return bases;
				});
		handleCapsulePartsAndPorts(capsule, elementNames, validElements);
		handleCapsuleNestedParts(capsule, elementNames, validElements);
	}

	private void processClass(com.hcl.rtistic.art.artlang.Class clazz, String contextLayoutStr, Set<String> elementNames,
			Set<LayoutElementInfo> validElements) {
		// A class supplies its bases directly as a collection, so several bases may be matched.
		processElementWithHierarchy(clazz, contextLayoutStr, elementNames, validElements, clazz::getName, clazz::getStateMachine, clazz::getBase);
	}

	private void processProtocol(Protocol protocol, String contextLayoutStr, Set<String> elementNames,
			Set<LayoutElementInfo> validElements) {
		// Same steps as the shared walk, but a protocol has no state machine and at most one base.
		String name = protocol.getName();
		if (!contextLayoutStr.equals("::" + name))
			return;
		handleElement(protocol, contextLayoutStr, validElements);
		if (elementNames.contains(name) && 
				handleElement(protocol, name, validElements))
			elementNames.remove(name);
		Protocol base = protocol.getBase();
		if (base != null) {
			String baseName = base.getName();
			if (elementNames.contains(baseName) && 
					handleElement(base, baseName, validElements))
				elementNames.remove(baseName);
		}
	}

	/**
	 * Collects every state, transition, choice, junction, entry point and exit point of the top
	 * state machine and matches the pseudo-states and transitions by qualified name. Then, for
	 * each named state, it descends into any nested machine before matching the state's plain
	 * name.
	 */
	private void handleStateMachine(TopStateMachine sm, Set<String> elementNames, Set<LayoutElementInfo> validElements) {
		if (sm == null)
			return;
		List<State> states = new ArrayList<>();
		List<Transition> transitions = new ArrayList<>();
		List<Choice> choices = new ArrayList<>();
		List<Junction> junctions = new ArrayList<>();
		List<EntryPoint> entries = new ArrayList<>();
		List<ExitPoint> exits = new ArrayList<>();
		AllRTModelUtils._StateMachine.getAllStateMachineElements(sm, states, transitions, choices, junctions, entries, exits);
		Map<String, NamedElement> map = checkForStateMachineElements(transitions, choices, junctions, entries, exits);
		map.forEach((k, v) -> {
					if (elementNames.contains(k) && 
						handleElement(v, k, validElements))
						elementNames.remove(k);
				});
		for (State state : states) {
			if (state.getName() == null)
				continue;
			String name = state.getName();
			// For a state that owns a machine, checkForNestedStates already records its plain
			// name, so the check below finds it removed; a simple state is matched here.
			checkForNestedStates(state, name, elementNames, validElements);
			if (elementNames.contains(name) && 
					handleElement(state, name, validElements))
				elementNames.remove(name);
		}
	}

	/**
	 * Parts match by their capsule type name and ports by their protocol type name. Each part or
	 * port also matches by its qualified name within the root container. Example: a port p typed
	 * by protocol P satisfies both "P" and p's qualified name.
	 */
	private void handleCapsulePartsAndPorts(Capsule capsule, Set<String> elementNames, Set<LayoutElementInfo> validElements) {
		List<NamedElement> elements = new ArrayList<>();
		elements.addAll(AllRTModelUtils._Capsule.getAllParts(capsule));
		elements.addAll(AllRTModelUtils._Capsule.getAllPorts(capsule));
		for (NamedElement element : elements) {
			if (element instanceof Part) {
				Capsule capsuleType = ((Part)element).getType();
				if (capsuleType != null) {
					String name = capsuleType.getName();
					if (name != null && elementNames.contains(name) && 
						handleElement(capsuleType, name, validElements))
						elementNames.remove(name);
				}
			} else if (element instanceof Port) {
				Protocol protocolType = ((Port)element).getType();
				if (protocolType != null) {
					String name = protocolType.getName();
					if (name != null && elementNames.contains(name) && 
						handleElement(protocolType, name, validElements))
						elementNames.remove(name);
				}
			}
			String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(element);
			if (qualifiedName != null && elementNames.contains(qualifiedName) && 
					handleElement(element, qualifiedName, validElements))
				elementNames.remove(qualifiedName);
		}
	}

	private void handleCapsuleNestedParts(Capsule capsule, Set<String> elementNames, Set<LayoutElementInfo> validElements) {
		// Each list is a path of parts from this capsule downwards, and names are joined with
		// dots: parts a then b give "a.b", and each port p of b's capsule type adds "a.b.p". Each
		// list must hold at least one part, since its last part is read.
		List<List<Part>> partsInCompositeStructure = AllRTModelUtils._Capsule.getPartsInCompositeStructure(capsule, false);
		Map<String, EObject> mapNestedParts = new HashMap<>();
		for (List<Part> list : partsInCompositeStructure) {
			String combinedName = list.stream()
					.<CharSequence>map(NamedElement::getName)
					.collect(Collectors.joining("."));
			Part last = list.get(list.size() - 1);
			mapNestedParts.put(combinedName, last);
			List<Port> ports = AllRTModelUtils._Capsule.getAllPorts(last.getType());
			// putIfAbsent keeps an existing part-path entry when a port path produces the same
			// string.
			ports.forEach(p -> mapNestedParts.putIfAbsent(combinedName + "." + p.getName(), p));
			// The map grows across outer iterations, so earlier paths are checked again. Names
			// already matched are gone from the pending set and are not recorded twice.
			for (Map.Entry<String, EObject> entry : mapNestedParts.entrySet()) {
				String name = entry.getKey();
				EObject combinedType = entry.getValue();
				if (elementNames.contains(name) && 
						handleElement(combinedType, name, validElements))
					elementNames.remove(name);
			}
		}
	}

	/**
	 * Only a State that owns its own state machine is processed. Its plain name is matched first,
	 * then the pseudo-states and transitions of the nested machine, then every nested state by
	 * qualified name, recursing into each nested state that owns a machine.
	 */
	private void checkForNestedStates(NamedElement namedElement, String prevName, Set<String> elementNames, Set<LayoutElementInfo> validElements) {
		if (!(namedElement instanceof State) || ((State)namedElement)
			.getStateMachine() == null)
			return;
		StateMachine stateSM = ((State)namedElement).getStateMachine();
		if (elementNames.contains(namedElement.getName()) && 
				handleElement(namedElement, namedElement.getName(), validElements))
			elementNames.remove(namedElement.getName());
		List<State> statesResult = new ArrayList<>();
		List<Transition> transitionResult = new ArrayList<>();
		List<Choice> choiceResult = new ArrayList<>();
		List<Junction> junctionResult = new ArrayList<>();
		List<EntryPoint> entryPointResult = new ArrayList<>();
		List<ExitPoint> exitPointResult = new ArrayList<>();
		AllRTModelUtils._StateMachine.getAllStateMachineElements(stateSM, statesResult, transitionResult, choiceResult, junctionResult, entryPointResult, exitPointResult);
		List<State> allNestedStates = AllRTModelUtils._StateMachine.getAllStates(stateSM);
		Map<String, NamedElement> mapStateMachineElements = checkForStateMachineElements(transitionResult, choiceResult, junctionResult, entryPointResult, exitPointResult);
		// A history entry point removes its name without being recorded: the short-circuit skips
		// handleElement, so it counts as valid but has no entry in validElements.
		mapStateMachineElements.forEach((n, obj) -> {
				if (elementNames.contains(n) && ((obj instanceof EntryPoint && AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint)obj)) ||
				handleElement(obj, n, validElements)))
				elementNames.remove(n);
				});
		for (State nestedState : allNestedStates) {
			String nestedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(nestedState);
			if (elementNames.contains(nestedName) && 
					handleElement(nestedState, nestedName, validElements))
				elementNames.remove(nestedName);
			if (nestedState.getStateMachine() != null)
				checkForNestedStates(nestedState, nestedName, elementNames, validElements);
		}
	}

	/**
	 * Builds a map from qualified name to element. Insertion order is exit points, entry points,
	 * junctions, choices, then transitions, so when two names clash the kind inserted later
	 * replaces the earlier one.
	 */
	private Map<String, NamedElement> checkForStateMachineElements(List<Transition> transitionResult,
			List<Choice> choiceResult, List<Junction> junctionResult, List<EntryPoint> entryPointResult,
			List<ExitPoint> exitPointResult) {
		Map<String, NamedElement> smElementsNameMap = new HashMap<>();
		for (ExitPoint exitPoint : exitPointResult) {
			String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(exitPoint);
			smElementsNameMap.put(qualifiedName, exitPoint);
		}
		for (EntryPoint entryPoint : entryPointResult) {
			String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(entryPoint);
			smElementsNameMap.put(qualifiedName, entryPoint);
		}
		for (Junction junction : junctionResult) {
			String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(junction);
			smElementsNameMap.put(qualifiedName, junction);
		}
		for (Choice choice : choiceResult) {
			String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(choice);
			smElementsNameMap.put(qualifiedName, choice);
		}
		for (Transition t : transitionResult) {
			// An initial transition is keyed by the qualified name of its initial state, and also
			// by its own qualified name if it is named; other transitions appear only when named.
			if (t instanceof InitialTransition) {
				String initialStateQualifiedName = AllRTMiscUtils.getQualifiedIntialStateNameWithinRootContainer(t);
				smElementsNameMap.put(initialStateQualifiedName, t);
			}
			if (t.getName() != null) {
				String transitionQualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(t);
				smElementsNameMap.put(transitionQualifiedName, t);
			}
		}
		return smElementsNameMap;
	}

	/**
	 * Records a valid entry for name with the start line and column of the element's parse node
	 * and the file URI derived from its element URI. Any exception returns false before the entry
	 * is added, so the caller keeps the name as invalid. A null element yields an entry holding
	 * only the name.
	 */
	private boolean handleElement(EObject element, String name, Set<LayoutElementInfo> validElements) {
		try {
			LayoutElementInfo l = new LayoutElementInfo();
			if (element != null) {
				INode node = NodeModelUtils.getNode(element);
				LineAndColumn lineAndColumnStart = NodeModelUtils.getLineAndColumn(node, node.getOffset());
				l.line = lineAndColumnStart.getLine();
				l.column = lineAndColumnStart.getColumn();
				l.uri = AllRTMiscUtils.getFileURIFromElementURI(AllRTMiscUtils.getElementURI(element));
			}
			l.name = name;
			validElements.add(l);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
