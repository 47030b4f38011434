/*
 * Supplies the content-assist parser for the AllRT language in an Xtext IDE. AllRTParser fills the
 * three hooks of Xtext's AbstractContentAssistParser: it builds an InternalAllRTParser, names the
 * hidden tokens, and turns grammar elements into rule names. The nested NameMappings builds an
 * immutable table that maps each listed grammar element, taken from AllRTGrammarAccess, to the
 * name of the matching rule__ entry in the internal parser. AllRTParser answers getRuleName by
 * asking that table, so both injected fields must be set before content assist runs. The setters
 * let a caller swap either collaborator after injection, and each hook reads the field's value at
 * the time it is called.
 */
package com.hcl.rtistic.art.ide.contentassist.antlr;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.ide.contentassist.antlr.internal.InternalAllRTParser;
import com.hcl.rtistic.art.services.AllRTGrammarAccess;

import java.util.Map;

import org.eclipse.xtext.AbstractElement;
import org.eclipse.xtext.ide.editor.contentassist.antlr.AbstractContentAssistParser;

/**
 * The base class runs parses to find which grammar elements may follow the cursor. This subclass
 * supplies only the pieces that depend on the language: a fresh internal parser for each
 * createParser call, the rule name for a grammar element, and the token types that are hidden when
 * parsing starts.
 */
public class AllRTParser extends AbstractContentAssistParser {
	
	@Singleton
	public static final class NameMappings {
		
		/**
		 * Keys are grammar element objects fetched from AllRTGrammarAccess, and values are rule
		 * names such as "rule__Port__Alternatives". Being an ImmutableMap, it cannot change once
		 * the constructor has assigned it, and concurrent reads need no locking.
		 */
		private final Map<AbstractElement, String> mappings;
		
		@Inject
		public NameMappings(AllRTGrammarAccess grammarAccess) {
			ImmutableMap.Builder<AbstractElement, String> builder = ImmutableMap.builder();
			init(builder, grammarAccess);
			this.mappings = builder.build();
		}
		
		/**
		 * Lookup uses the element's equals method, which for EMF model objects is identity, so the
		 * argument must be the very object that init stored. Example: passing
		 * getCapsuleAccess().getAlternatives_7() from the same grammar access returns
		 * "rule__Capsule__Alternatives_7". An element that init never put, or null, returns null,
		 * since ImmutableMap.get returns null for a missing key.
		 */
		public String getRuleName(AbstractElement element) {
			return mappings.get(element);
		}
		
		/**
		 * Registers entries of three kinds, in this order: Alternatives entries, then Group
		 * entries, then Assignment entries, with a single unordered-group entry at the very end.
		 * Each rule name is assembled from the owning rule's name, the element kind and the same
		 * index path the getter carries. For example, Capsule's getGroup_0_3 becomes
		 * "rule__Capsule__Group_0_3__0". The order of puts only fixes the map's iteration order;
		 * lookups do not depend on it.
		 */
		private static void init(ImmutableMap.Builder<AbstractElement, String> builder, AllRTGrammarAccess grammarAccess) {
			// Alternatives entries come first. An index path such as 5_1 follows Xtext's
			// grammar-access numbering: the element at position 5 of the rule, then position 1
			// inside it. A getter with no suffix, as for PackagedElement here, gives a rule name
			// with no suffix either.
			builder.put(grammarAccess.getPackagedElementAccess().getAlternatives(), "rule__PackagedElement__Alternatives");
			builder.put(grammarAccess.getProtocolAccess().getAlternatives_5(), "rule__Protocol__Alternatives_5");
			builder.put(grammarAccess.getEventAccess().getAlternatives_0(), "rule__Event__Alternatives_0");
			// Capsule's Alternatives_5_1 shares its 5_1 prefix with BaseAssignment_5_1_0 and
			// BaseCodeAssignment_5_1_1, which are registered further down. Likewise,
			// Alternatives_7 prefixes the ports, parts, connectors and code snippet assignments
			// numbered 7_0 to 7_3.
			builder.put(grammarAccess.getCapsuleAccess().getAlternatives_5_1(), "rule__Capsule__Alternatives_5_1");
			builder.put(grammarAccess.getCapsuleAccess().getAlternatives_7(), "rule__Capsule__Alternatives_7");
			// Port is registered with its top-level Alternatives and also with the deeper choices
			// 0_0_0 and 0_1_1, so each nested level gets its own rule name. Leaving one level out
			// would make getRuleName return null for that element.
			builder.put(grammarAccess.getPortAccess().getAlternatives(), "rule__Port__Alternatives");
			builder.put(grammarAccess.getPortAccess().getAlternatives_0_0_0(), "rule__Port__Alternatives_0_0_0");
			builder.put(grammarAccess.getPortAccess().getAlternatives_0_1_1(), "rule__Port__Alternatives_0_1_1");
			builder.put(grammarAccess.getPartAccess().getAlternatives(), "rule__Part__Alternatives");
			builder.put(grammarAccess.getPartAccess().getAlternatives_0_0(), "rule__Part__Alternatives_0_0");
			builder.put(grammarAccess.getPartAccess().getAlternatives_0_4_1(), "rule__Part__Alternatives_0_4_1");
			builder.put(grammarAccess.getConnectorEndAccess().getAlternatives(), "rule__ConnectorEnd__Alternatives");
			// Class repeats Capsule's layout at 5_1 and 7. It adds Alternatives_5_2_1, which
			// matches BaseAssignment_5_2_1_0 and BaseCodeAssignment_5_2_1_1 below. Capsule's group
			// at 5_2 instead holds only BaseCodeAssignment_5_2_1.
			builder.put(grammarAccess.getClassAccess().getAlternatives_5_1(), "rule__Class__Alternatives_5_1");
			builder.put(grammarAccess.getClassAccess().getAlternatives_5_2_1(), "rule__Class__Alternatives_5_2_1");
			builder.put(grammarAccess.getClassAccess().getAlternatives_7(), "rule__Class__Alternatives_7");
			builder.put(grammarAccess.getTemplateParameterAccess().getAlternatives(), "rule__TemplateParameter__Alternatives");
			builder.put(grammarAccess.getTypeTemplateParameterAccess().getAlternatives_0(), "rule__TypeTemplateParameter__Alternatives_0");
			// StateMachine is registered as a plain choice, while TopStateMachine and
			// NestedStateMachine each branch at index 2. Their Group_2_n entries and Subvertex
			// assignments further down all sit under that same index 2.
			builder.put(grammarAccess.getStateMachineAccess().getAlternatives(), "rule__StateMachine__Alternatives");
			builder.put(grammarAccess.getTopStateMachineAccess().getAlternatives_2(), "rule__TopStateMachine__Alternatives_2");
			builder.put(grammarAccess.getNestedStateMachineAccess().getAlternatives_2(), "rule__NestedStateMachine__Alternatives_2");
			builder.put(grammarAccess.getStateAccess().getAlternatives(), "rule__State__Alternatives");
			builder.put(grammarAccess.getStateAccess().getAlternatives_0_0(), "rule__State__Alternatives_0_0");
			// InitialTransition, TriggeredTransition and NonTriggeredTransition each have an
			// Alternatives_0_0 entry. The Group_0_0_1, NameAssignment_0_0_0 and
			// BaseTransitionAssignment_0_0_1_1 entries registered for them below share that 0_0
			// prefix.
			builder.put(grammarAccess.getTransitionAccess().getAlternatives(), "rule__Transition__Alternatives");
			builder.put(grammarAccess.getInitialTransitionAccess().getAlternatives_0_0(), "rule__InitialTransition__Alternatives_0_0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getAlternatives_0_0(), "rule__TriggeredTransition__Alternatives_0_0");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getAlternatives_0_0(), "rule__NonTriggeredTransition__Alternatives_0_0");
			// The index 1 of Trigger's Alternatives_1 is shared by Group_1_0 and Group_1_1 below.
			// Alternatives_1_0_2 sits inside Group_1_0 and matches EventAssignment_1_0_2_0 and
			// AnyEventAssignment_1_0_2_1.
			builder.put(grammarAccess.getTriggerAccess().getAlternatives_1(), "rule__Trigger__Alternatives_1");
			builder.put(grammarAccess.getTriggerAccess().getAlternatives_1_0_2(), "rule__Trigger__Alternatives_1_0_2");
			// Upper-case rule names are copied exactly as they appear in the getter:
			// getQNAME_OR_HISTORYAccess yields "rule__QNAME_OR_HISTORY__Alternatives". The string
			// must match the internal parser's rule name character for character, or the lookup
			// result points at nothing.
			builder.put(grammarAccess.getQNAME_OR_HISTORYAccess().getAlternatives(), "rule__QNAME_OR_HISTORY__Alternatives");
			builder.put(grammarAccess.getPROPERTY_VALUEAccess().getAlternatives(), "rule__PROPERTY_VALUE__Alternatives");
			// EventDirection and PartKind appear only as Alternatives entries; this table has no
			// Group or Assignment entries for either of them.
			builder.put(grammarAccess.getEventDirectionAccess().getAlternatives(), "rule__EventDirection__Alternatives");
			builder.put(grammarAccess.getPartKindAccess().getAlternatives(), "rule__PartKind__Alternatives");
			// Group entries start here. Every group name ends in __0 because the entry into a
			// group is its first numbered step; for example, Protocol's Group_3 maps to
			// "rule__Protocol__Group_3__0" and never to a later step.
			builder.put(grammarAccess.getProtocolAccess().getGroup(), "rule__Protocol__Group__0");
			builder.put(grammarAccess.getProtocolAccess().getGroup_3(), "rule__Protocol__Group_3__0");
			// ProtocolEvents registers EventAssignment_1 on its own and a separate Group_2 that
			// holds EventAssignment_2_1. The two event positions are therefore reached through
			// different rule names, and both must be present.
			builder.put(grammarAccess.getProtocolEventsAccess().getGroup(), "rule__ProtocolEvents__Group__0");
			builder.put(grammarAccess.getProtocolEventsAccess().getGroup_2(), "rule__ProtocolEvents__Group_2__0");
			builder.put(grammarAccess.getEventAccess().getGroup(), "rule__Event__Group__0");
			builder.put(grammarAccess.getEventAccess().getGroup_0_1(), "rule__Event__Group_0_1__0");
			builder.put(grammarAccess.getCapsuleAccess().getGroup(), "rule__Capsule__Group__0");
			builder.put(grammarAccess.getCapsuleAccess().getGroup_0(), "rule__Capsule__Group_0__0");
			builder.put(grammarAccess.getCapsuleAccess().getGroup_0_3(), "rule__Capsule__Group_0_3__0");
			builder.put(grammarAccess.getCapsuleAccess().getGroup_5(), "rule__Capsule__Group_5__0");
			builder.put(grammarAccess.getCapsuleAccess().getGroup_5_2(), "rule__Capsule__Group_5_2__0");
			// Ports and Parts share the same shape: a whole-rule Group, a Group_3, and assignments
			// at 2 and 3_1 registered further down.
			builder.put(grammarAccess.getPortsAccess().getGroup(), "rule__Ports__Group__0");
			builder.put(grammarAccess.getPortsAccess().getGroup_3(), "rule__Ports__Group_3__0");
			// PortModifier has a Group entry for the whole rule. Its index-1 part is the unordered
			// group registered as the last entry of init.
			builder.put(grammarAccess.getPortModifierAccess().getGroup(), "rule__PortModifier__Group__0");
			// Port has no whole-rule Group entry because its top level is the Alternatives
			// registered above. Group_0 and its nested groups carry the index paths 0_0, 0_0_0_1
			// and 0_1 used by the assignments below.
			builder.put(grammarAccess.getPortAccess().getGroup_0(), "rule__Port__Group_0__0");
			builder.put(grammarAccess.getPortAccess().getGroup_0_0(), "rule__Port__Group_0_0__0");
			builder.put(grammarAccess.getPortAccess().getGroup_0_0_0_1(), "rule__Port__Group_0_0_0_1__0");
			builder.put(grammarAccess.getPortAccess().getGroup_0_1(), "rule__Port__Group_0_1__0");
			// ExcludedPort, ExcludedPart, ExcludedState and ExcludedTransition each get one Group
			// entry here and one Base...Assignment_1 entry in the assignment section.
			builder.put(grammarAccess.getExcludedPortAccess().getGroup(), "rule__ExcludedPort__Group__0");
			builder.put(grammarAccess.getPartsAccess().getGroup(), "rule__Parts__Group__0");
			builder.put(grammarAccess.getPartsAccess().getGroup_3(), "rule__Parts__Group_3__0");
			// Part follows Port's pattern: its top level is a choice, and the groups 0, 0_0_1, 0_4
			// and 0_4_1_1 hold the name, base part and multiplicity assignments listed later.
			builder.put(grammarAccess.getPartAccess().getGroup_0(), "rule__Part__Group_0__0");
			builder.put(grammarAccess.getPartAccess().getGroup_0_0_1(), "rule__Part__Group_0_0_1__0");
			builder.put(grammarAccess.getPartAccess().getGroup_0_4(), "rule__Part__Group_0_4__0");
			builder.put(grammarAccess.getPartAccess().getGroup_0_4_1_1(), "rule__Part__Group_0_4_1_1__0");
			builder.put(grammarAccess.getExcludedPartAccess().getGroup(), "rule__ExcludedPart__Group__0");
			builder.put(grammarAccess.getConnectorAccess().getGroup(), "rule__Connector__Group__0");
			builder.put(grammarAccess.getConnectorEndAccess().getGroup_0(), "rule__ConnectorEnd__Group_0__0");
			builder.put(grammarAccess.getClassAccess().getGroup(), "rule__Class__Group__0");
			builder.put(grammarAccess.getClassAccess().getGroup_0(), "rule__Class__Group_0__0");
			builder.put(grammarAccess.getClassAccess().getGroup_0_3(), "rule__Class__Group_0_3__0");
			builder.put(grammarAccess.getClassAccess().getGroup_5(), "rule__Class__Group_5__0");
			builder.put(grammarAccess.getClassAccess().getGroup_5_2(), "rule__Class__Group_5_2__0");
			// TriggerOperations and TriggerOperation both have a Group_2. For TriggerOperation,
			// the nested Group_2_1 matches ParameterAssignment_2_1_1 and sits beside
			// ParameterAssignment_2_0.
			builder.put(grammarAccess.getTriggerOperationsAccess().getGroup(), "rule__TriggerOperations__Group__0");
			builder.put(grammarAccess.getTriggerOperationsAccess().getGroup_2(), "rule__TriggerOperations__Group_2__0");
			builder.put(grammarAccess.getTriggerOperationAccess().getGroup(), "rule__TriggerOperation__Group__0");
			builder.put(grammarAccess.getTriggerOperationAccess().getGroup_2(), "rule__TriggerOperation__Group_2__0");
			builder.put(grammarAccess.getTriggerOperationAccess().getGroup_2_1(), "rule__TriggerOperation__Group_2_1__0");
			builder.put(grammarAccess.getTriggerOperationParameterAccess().getGroup(), "rule__TriggerOperationParameter__Group__0");
			builder.put(grammarAccess.getTypeTemplateParameterAccess().getGroup(), "rule__TypeTemplateParameter__Group__0");
			builder.put(grammarAccess.getTypeTemplateParameterAccess().getGroup_2(), "rule__TypeTemplateParameter__Group_2__0");
			builder.put(grammarAccess.getNonTypeTemplateParameterAccess().getGroup(), "rule__NonTypeTemplateParameter__Group__0");
			builder.put(grammarAccess.getNonTypeTemplateParameterAccess().getGroup_2(), "rule__NonTypeTemplateParameter__Group_2__0");
			// TopStateMachine has three groups under index 2, numbered 2_0 to 2_2, and each has a
			// nested _2 group. Their Subvertex assignments appear later at 2_0_1 through 2_2_2_1,
			// while TransitionAssignment_2_3 has no group entry of its own.
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup(), "rule__TopStateMachine__Group__0");
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup_2_0(), "rule__TopStateMachine__Group_2_0__0");
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup_2_0_2(), "rule__TopStateMachine__Group_2_0_2__0");
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup_2_1(), "rule__TopStateMachine__Group_2_1__0");
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup_2_1_2(), "rule__TopStateMachine__Group_2_1_2__0");
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup_2_2(), "rule__TopStateMachine__Group_2_2__0");
			builder.put(grammarAccess.getTopStateMachineAccess().getGroup_2_2_2(), "rule__TopStateMachine__Group_2_2_2__0");
			// NestedStateMachine has seven groups, 2_0 to 2_6. The first two nest a _0 group
			// (2_0_0 and 2_1_0), matching EntryAssignment_2_0_0_1 and ExitAssignment_2_1_0_1
			// below. The other five nest a _2 group, as TopStateMachine's groups do, and
			// TransitionAssignment_2_7 follows them.
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup(), "rule__NestedStateMachine__Group__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_0(), "rule__NestedStateMachine__Group_2_0__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_0_0(), "rule__NestedStateMachine__Group_2_0_0__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_1(), "rule__NestedStateMachine__Group_2_1__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_1_0(), "rule__NestedStateMachine__Group_2_1_0__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_2(), "rule__NestedStateMachine__Group_2_2__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_2_2(), "rule__NestedStateMachine__Group_2_2_2__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_3(), "rule__NestedStateMachine__Group_2_3__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_3_2(), "rule__NestedStateMachine__Group_2_3_2__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_4(), "rule__NestedStateMachine__Group_2_4__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_4_2(), "rule__NestedStateMachine__Group_2_4_2__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_5(), "rule__NestedStateMachine__Group_2_5__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_5_2(), "rule__NestedStateMachine__Group_2_5_2__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_6(), "rule__NestedStateMachine__Group_2_6__0");
			builder.put(grammarAccess.getNestedStateMachineAccess().getGroup_2_6_2(), "rule__NestedStateMachine__Group_2_6_2__0");
			builder.put(grammarAccess.getStateAccess().getGroup_0(), "rule__State__Group_0__0");
			builder.put(grammarAccess.getStateAccess().getGroup_0_0_1(), "rule__State__Group_0_0_1__0");
			builder.put(grammarAccess.getExcludedStateAccess().getGroup(), "rule__ExcludedState__Group__0");
			// Junction, Choice, EntryPoint and ExitPoint each register a single whole-rule Group
			// here, plus NameAssignment_0 and PropertiesAssignment_1 later.
			builder.put(grammarAccess.getJunctionAccess().getGroup(), "rule__Junction__Group__0");
			builder.put(grammarAccess.getChoiceAccess().getGroup(), "rule__Choice__Group__0");
			builder.put(grammarAccess.getEntryPointAccess().getGroup(), "rule__EntryPoint__Group__0");
			builder.put(grammarAccess.getExitPointAccess().getGroup(), "rule__ExitPoint__Group__0");
			// Each transition rule has a whole-rule Group and the groups 0 and 0_0_1.
			// TriggeredTransition adds groups at 2, 5 and 6, and NonTriggeredTransition adds one
			// at 5; these line up with the source, trigger and guard assignments that carry the
			// same leading index.
			builder.put(grammarAccess.getInitialTransitionAccess().getGroup(), "rule__InitialTransition__Group__0");
			builder.put(grammarAccess.getInitialTransitionAccess().getGroup_0(), "rule__InitialTransition__Group_0__0");
			builder.put(grammarAccess.getInitialTransitionAccess().getGroup_0_0_1(), "rule__InitialTransition__Group_0_0_1__0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGroup(), "rule__TriggeredTransition__Group__0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGroup_0(), "rule__TriggeredTransition__Group_0__0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGroup_0_0_1(), "rule__TriggeredTransition__Group_0_0_1__0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGroup_2(), "rule__TriggeredTransition__Group_2__0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGroup_5(), "rule__TriggeredTransition__Group_5__0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGroup_6(), "rule__TriggeredTransition__Group_6__0");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getGroup(), "rule__NonTriggeredTransition__Group__0");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getGroup_0(), "rule__NonTriggeredTransition__Group_0__0");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getGroup_0_0_1(), "rule__NonTriggeredTransition__Group_0_0_1__0");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getGroup_5(), "rule__NonTriggeredTransition__Group_5__0");
			builder.put(grammarAccess.getExcludedTransitionAccess().getGroup(), "rule__ExcludedTransition__Group__0");
			// Trigger's nested groups 1_1_2 and 1_1_2_1 match ParameterTypeAssignment_1_1_2_0 and
			// ParameterTypeAssignment_1_1_2_1_1, and Group_2 matches GuardAssignment_2_1.
			builder.put(grammarAccess.getTriggerAccess().getGroup(), "rule__Trigger__Group__0");
			builder.put(grammarAccess.getTriggerAccess().getGroup_1_0(), "rule__Trigger__Group_1_0__0");
			builder.put(grammarAccess.getTriggerAccess().getGroup_1_1(), "rule__Trigger__Group_1_1__0");
			builder.put(grammarAccess.getTriggerAccess().getGroup_1_1_2(), "rule__Trigger__Group_1_1_2__0");
			builder.put(grammarAccess.getTriggerAccess().getGroup_1_1_2_1(), "rule__Trigger__Group_1_1_2_1__0");
			builder.put(grammarAccess.getTriggerAccess().getGroup_2(), "rule__Trigger__Group_2__0");
			// QNAME and PROPERTY_NAME have Group entries but no Assignment entries in this table,
			// so only their groups can be looked up.
			builder.put(grammarAccess.getCodeSnippetAccess().getGroup(), "rule__CodeSnippet__Group__0");
			builder.put(grammarAccess.getPropertiesAccess().getGroup(), "rule__Properties__Group__0");
			builder.put(grammarAccess.getPropertiesAccess().getGroup_4(), "rule__Properties__Group_4__0");
			builder.put(grammarAccess.getPropertyAccess().getGroup(), "rule__Property__Group__0");
			builder.put(grammarAccess.getPropertyAccess().getGroup_1(), "rule__Property__Group_1__0");
			builder.put(grammarAccess.getQNAMEAccess().getGroup(), "rule__QNAME__Group__0");
			builder.put(grammarAccess.getQNAMEAccess().getGroup_1(), "rule__QNAME__Group_1__0");
			builder.put(grammarAccess.getPROPERTY_NAMEAccess().getGroup(), "rule__PROPERTY_NAME__Group__0");
			// Assignment entries start here. Each names the rule that parses one feature value at
			// that position; for example, Protocol's NameAssignment_1 maps to
			// "rule__Protocol__NameAssignment_1". Package's getter has no index suffix, so neither
			// does its rule name.
			builder.put(grammarAccess.getPackageAccess().getPackagedElementAssignment(), "rule__Package__PackagedElementAssignment");
			builder.put(grammarAccess.getProtocolAccess().getNameAssignment_1(), "rule__Protocol__NameAssignment_1");
			builder.put(grammarAccess.getProtocolAccess().getPropertiesAssignment_2(), "rule__Protocol__PropertiesAssignment_2");
			builder.put(grammarAccess.getProtocolAccess().getBaseAssignment_3_1(), "rule__Protocol__BaseAssignment_3_1");
			builder.put(grammarAccess.getProtocolAccess().getProtocolEventsAssignment_5_0(), "rule__Protocol__ProtocolEventsAssignment_5_0");
			builder.put(grammarAccess.getProtocolAccess().getCodeSnippetAssignment_5_1(), "rule__Protocol__CodeSnippetAssignment_5_1");
			builder.put(grammarAccess.getProtocolEventsAccess().getDirectionAssignment_0(), "rule__ProtocolEvents__DirectionAssignment_0");
			builder.put(grammarAccess.getProtocolEventsAccess().getEventAssignment_1(), "rule__ProtocolEvents__EventAssignment_1");
			builder.put(grammarAccess.getProtocolEventsAccess().getEventAssignment_2_1(), "rule__ProtocolEvents__EventAssignment_2_1");
			builder.put(grammarAccess.getEventAccess().getNameAssignment_0_0(), "rule__Event__NameAssignment_0_0");
			builder.put(grammarAccess.getEventAccess().getBaseEventAssignment_0_1_1(), "rule__Event__BaseEventAssignment_0_1_1");
			builder.put(grammarAccess.getEventAccess().getDatatypeAssignment_2(), "rule__Event__DatatypeAssignment_2");
			// Capsule's template parameter assignments sit at 0_2 and 0_3_1. They are two separate
			// keys, matching the Group_0 and Group_0_3 entries registered above.
			builder.put(grammarAccess.getCapsuleAccess().getTemplateParameterAssignment_0_2(), "rule__Capsule__TemplateParameterAssignment_0_2");
			builder.put(grammarAccess.getCapsuleAccess().getTemplateParameterAssignment_0_3_1(), "rule__Capsule__TemplateParameterAssignment_0_3_1");
			builder.put(grammarAccess.getCapsuleAccess().getAbstractAssignment_1(), "rule__Capsule__AbstractAssignment_1");
			builder.put(grammarAccess.getCapsuleAccess().getNameAssignment_3(), "rule__Capsule__NameAssignment_3");
			builder.put(grammarAccess.getCapsuleAccess().getPropertiesAssignment_4(), "rule__Capsule__PropertiesAssignment_4");
			builder.put(grammarAccess.getCapsuleAccess().getBaseAssignment_5_1_0(), "rule__Capsule__BaseAssignment_5_1_0");
			builder.put(grammarAccess.getCapsuleAccess().getBaseCodeAssignment_5_1_1(), "rule__Capsule__BaseCodeAssignment_5_1_1");
			builder.put(grammarAccess.getCapsuleAccess().getBaseCodeAssignment_5_2_1(), "rule__Capsule__BaseCodeAssignment_5_2_1");
			builder.put(grammarAccess.getCapsuleAccess().getPortsAssignment_7_0(), "rule__Capsule__PortsAssignment_7_0");
			builder.put(grammarAccess.getCapsuleAccess().getPartsAssignment_7_1(), "rule__Capsule__PartsAssignment_7_1");
			builder.put(grammarAccess.getCapsuleAccess().getConnectorsAssignment_7_2(), "rule__Capsule__ConnectorsAssignment_7_2");
			builder.put(grammarAccess.getCapsuleAccess().getCodeSnippetAssignment_7_3(), "rule__Capsule__CodeSnippetAssignment_7_3");
			builder.put(grammarAccess.getCapsuleAccess().getStateMachineAssignment_9(), "rule__Capsule__StateMachineAssignment_9");
			builder.put(grammarAccess.getPortsAccess().getModifierAssignment_0(), "rule__Ports__ModifierAssignment_0");
			builder.put(grammarAccess.getPortsAccess().getPortAssignment_2(), "rule__Ports__PortAssignment_2");
			builder.put(grammarAccess.getPortsAccess().getPortAssignment_3_1(), "rule__Ports__PortAssignment_3_1");
			// The Service, Behavior, Notify, Unwired, Publish and Subscribe assignments carry the
			// indexes 1_0 to 1_5. That leading 1 is the same one as in UnorderedGroup_1 at the end
			// of init.
			builder.put(grammarAccess.getPortModifierAccess().getServiceAssignment_1_0(), "rule__PortModifier__ServiceAssignment_1_0");
			builder.put(grammarAccess.getPortModifierAccess().getBehaviorAssignment_1_1(), "rule__PortModifier__BehaviorAssignment_1_1");
			builder.put(grammarAccess.getPortModifierAccess().getNotifyAssignment_1_2(), "rule__PortModifier__NotifyAssignment_1_2");
			builder.put(grammarAccess.getPortModifierAccess().getUnwiredAssignment_1_3(), "rule__PortModifier__UnwiredAssignment_1_3");
			builder.put(grammarAccess.getPortModifierAccess().getPublishAssignment_1_4(), "rule__PortModifier__PublishAssignment_1_4");
			builder.put(grammarAccess.getPortModifierAccess().getSubscribeAssignment_1_5(), "rule__PortModifier__SubscribeAssignment_1_5");
			builder.put(grammarAccess.getPortAccess().getNameAssignment_0_0_0_0(), "rule__Port__NameAssignment_0_0_0_0");
			builder.put(grammarAccess.getPortAccess().getBasePortAssignment_0_0_0_1_1(), "rule__Port__BasePortAssignment_0_0_0_1_1");
			builder.put(grammarAccess.getPortAccess().getConjugatedAssignment_0_0_1(), "rule__Port__ConjugatedAssignment_0_0_1");
			builder.put(grammarAccess.getPortAccess().getPropertiesAssignment_0_0_2(), "rule__Port__PropertiesAssignment_0_0_2");
			builder.put(grammarAccess.getPortAccess().getTypeAssignment_0_0_4(), "rule__Port__TypeAssignment_0_0_4");
			// UpperAssignment_0_1_1_0 and CodeMultiplicityAssignment_0_1_1_1 sit under the Port
			// choice Alternatives_0_1_1 registered at the top.
			builder.put(grammarAccess.getPortAccess().getUpperAssignment_0_1_1_0(), "rule__Port__UpperAssignment_0_1_1_0");
			builder.put(grammarAccess.getPortAccess().getCodeMultiplicityAssignment_0_1_1_1(), "rule__Port__CodeMultiplicityAssignment_0_1_1_1");
			builder.put(grammarAccess.getExcludedPortAccess().getBasePortAssignment_1(), "rule__ExcludedPort__BasePortAssignment_1");
			builder.put(grammarAccess.getPartsAccess().getKindAssignment_0(), "rule__Parts__KindAssignment_0");
			builder.put(grammarAccess.getPartsAccess().getPartAssignment_2(), "rule__Parts__PartAssignment_2");
			builder.put(grammarAccess.getPartsAccess().getPartAssignment_3_1(), "rule__Parts__PartAssignment_3_1");
			builder.put(grammarAccess.getPartAccess().getNameAssignment_0_0_0(), "rule__Part__NameAssignment_0_0_0");
			builder.put(grammarAccess.getPartAccess().getBasePartAssignment_0_0_1_1(), "rule__Part__BasePartAssignment_0_0_1_1");
			builder.put(grammarAccess.getPartAccess().getPropertiesAssignment_0_1(), "rule__Part__PropertiesAssignment_0_1");
			builder.put(grammarAccess.getPartAccess().getTypeAssignment_0_3(), "rule__Part__TypeAssignment_0_3");
			// Part has two UpperAssignment entries, at 0_4_1_0 and 0_4_1_1_2. They are distinct
			// grammar elements and therefore distinct keys, so both are listed and neither
			// replaces the other in the builder.
			builder.put(grammarAccess.getPartAccess().getUpperAssignment_0_4_1_0(), "rule__Part__UpperAssignment_0_4_1_0");
			builder.put(grammarAccess.getPartAccess().getLowerAssignment_0_4_1_1_0(), "rule__Part__LowerAssignment_0_4_1_1_0");
			builder.put(grammarAccess.getPartAccess().getUpperAssignment_0_4_1_1_2(), "rule__Part__UpperAssignment_0_4_1_1_2");
			builder.put(grammarAccess.getPartAccess().getCodeMultiplicityAssignment_0_4_1_2(), "rule__Part__CodeMultiplicityAssignment_0_4_1_2");
			builder.put(grammarAccess.getPartAccess().getCodeSnippetAssignment_0_5(), "rule__Part__CodeSnippetAssignment_0_5");
			builder.put(grammarAccess.getExcludedPartAccess().getBasePartAssignment_1(), "rule__ExcludedPart__BasePartAssignment_1");
			// Connector's End1 and End2 sit at positions 1 and 3. ConnectorEnd registers
			// PortAssignment at both 0_2 and 1, once inside its Group_0 and once directly under
			// its top-level choice.
			builder.put(grammarAccess.getConnectorAccess().getEnd1Assignment_1(), "rule__Connector__End1Assignment_1");
			builder.put(grammarAccess.getConnectorAccess().getEnd2Assignment_3(), "rule__Connector__End2Assignment_3");
			builder.put(grammarAccess.getConnectorEndAccess().getPartAssignment_0_0(), "rule__ConnectorEnd__PartAssignment_0_0");
			builder.put(grammarAccess.getConnectorEndAccess().getPortAssignment_0_2(), "rule__ConnectorEnd__PortAssignment_0_2");
			builder.put(grammarAccess.getConnectorEndAccess().getPortAssignment_1(), "rule__ConnectorEnd__PortAssignment_1");
			builder.put(grammarAccess.getClassAccess().getTemplateParameterAssignment_0_2(), "rule__Class__TemplateParameterAssignment_0_2");
			builder.put(grammarAccess.getClassAccess().getTemplateParameterAssignment_0_3_1(), "rule__Class__TemplateParameterAssignment_0_3_1");
			builder.put(grammarAccess.getClassAccess().getAbstractAssignment_1(), "rule__Class__AbstractAssignment_1");
			builder.put(grammarAccess.getClassAccess().getNameAssignment_3(), "rule__Class__NameAssignment_3");
			builder.put(grammarAccess.getClassAccess().getPropertiesAssignment_4(), "rule__Class__PropertiesAssignment_4");
			builder.put(grammarAccess.getClassAccess().getBaseAssignment_5_1_0(), "rule__Class__BaseAssignment_5_1_0");
			builder.put(grammarAccess.getClassAccess().getBaseCodeAssignment_5_1_1(), "rule__Class__BaseCodeAssignment_5_1_1");
			builder.put(grammarAccess.getClassAccess().getBaseAssignment_5_2_1_0(), "rule__Class__BaseAssignment_5_2_1_0");
			builder.put(grammarAccess.getClassAccess().getBaseCodeAssignment_5_2_1_1(), "rule__Class__BaseCodeAssignment_5_2_1_1");
			builder.put(grammarAccess.getClassAccess().getTriggerOperationsAssignment_7_0(), "rule__Class__TriggerOperationsAssignment_7_0");
			builder.put(grammarAccess.getClassAccess().getCodeSnippetAssignment_7_1(), "rule__Class__CodeSnippetAssignment_7_1");
			builder.put(grammarAccess.getClassAccess().getStateMachineAssignment_9(), "rule__Class__StateMachineAssignment_9");
			builder.put(grammarAccess.getTriggerOperationsAccess().getTriggerOperationAssignment_1(), "rule__TriggerOperations__TriggerOperationAssignment_1");
			builder.put(grammarAccess.getTriggerOperationsAccess().getTriggerOperationAssignment_2_1(), "rule__TriggerOperations__TriggerOperationAssignment_2_1");
			builder.put(grammarAccess.getTriggerOperationAccess().getNameAssignment_0(), "rule__TriggerOperation__NameAssignment_0");
			builder.put(grammarAccess.getTriggerOperationAccess().getParameterAssignment_2_0(), "rule__TriggerOperation__ParameterAssignment_2_0");
			builder.put(grammarAccess.getTriggerOperationAccess().getParameterAssignment_2_1_1(), "rule__TriggerOperation__ParameterAssignment_2_1_1");
			builder.put(grammarAccess.getTriggerOperationParameterAccess().getTypeAssignment_0(), "rule__TriggerOperationParameter__TypeAssignment_0");
			builder.put(grammarAccess.getTriggerOperationParameterAccess().getNameAssignment_1(), "rule__TriggerOperationParameter__NameAssignment_1");
			builder.put(grammarAccess.getTypeTemplateParameterAccess().getNameAssignment_1(), "rule__TypeTemplateParameter__NameAssignment_1");
			builder.put(grammarAccess.getTypeTemplateParameterAccess().getDefaultAssignment_2_1(), "rule__TypeTemplateParameter__DefaultAssignment_2_1");
			builder.put(grammarAccess.getNonTypeTemplateParameterAccess().getTypeAssignment_0(), "rule__NonTypeTemplateParameter__TypeAssignment_0");
			builder.put(grammarAccess.getNonTypeTemplateParameterAccess().getNameAssignment_1(), "rule__NonTypeTemplateParameter__NameAssignment_1");
			builder.put(grammarAccess.getNonTypeTemplateParameterAccess().getDefaultAssignment_2_1(), "rule__NonTypeTemplateParameter__DefaultAssignment_2_1");
			// Each Subvertex assignment is registered separately because each position is its own
			// grammar element. A missing one would make getRuleName return null only for that
			// position.
			builder.put(grammarAccess.getTopStateMachineAccess().getSubvertexAssignment_2_0_1(), "rule__TopStateMachine__SubvertexAssignment_2_0_1");
			builder.put(grammarAccess.getTopStateMachineAccess().getSubvertexAssignment_2_0_2_1(), "rule__TopStateMachine__SubvertexAssignment_2_0_2_1");
			builder.put(grammarAccess.getTopStateMachineAccess().getSubvertexAssignment_2_1_1(), "rule__TopStateMachine__SubvertexAssignment_2_1_1");
			builder.put(grammarAccess.getTopStateMachineAccess().getSubvertexAssignment_2_1_2_1(), "rule__TopStateMachine__SubvertexAssignment_2_1_2_1");
			builder.put(grammarAccess.getTopStateMachineAccess().getSubvertexAssignment_2_2_1(), "rule__TopStateMachine__SubvertexAssignment_2_2_1");
			builder.put(grammarAccess.getTopStateMachineAccess().getSubvertexAssignment_2_2_2_1(), "rule__TopStateMachine__SubvertexAssignment_2_2_2_1");
			builder.put(grammarAccess.getTopStateMachineAccess().getTransitionAssignment_2_3(), "rule__TopStateMachine__TransitionAssignment_2_3");
			// The Entry and Exit assignments are the only entries under NestedStateMachine's 2_0_0
			// and 2_1_0 groups.
			builder.put(grammarAccess.getNestedStateMachineAccess().getEntryAssignment_2_0_0_1(), "rule__NestedStateMachine__EntryAssignment_2_0_0_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getExitAssignment_2_1_0_1(), "rule__NestedStateMachine__ExitAssignment_2_1_0_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_2_1(), "rule__NestedStateMachine__SubvertexAssignment_2_2_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_2_2_1(), "rule__NestedStateMachine__SubvertexAssignment_2_2_2_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_3_1(), "rule__NestedStateMachine__SubvertexAssignment_2_3_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_3_2_1(), "rule__NestedStateMachine__SubvertexAssignment_2_3_2_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_4_1(), "rule__NestedStateMachine__SubvertexAssignment_2_4_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_4_2_1(), "rule__NestedStateMachine__SubvertexAssignment_2_4_2_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_5_1(), "rule__NestedStateMachine__SubvertexAssignment_2_5_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_5_2_1(), "rule__NestedStateMachine__SubvertexAssignment_2_5_2_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_6_1(), "rule__NestedStateMachine__SubvertexAssignment_2_6_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getSubvertexAssignment_2_6_2_1(), "rule__NestedStateMachine__SubvertexAssignment_2_6_2_1");
			builder.put(grammarAccess.getNestedStateMachineAccess().getTransitionAssignment_2_7(), "rule__NestedStateMachine__TransitionAssignment_2_7");
			builder.put(grammarAccess.getStateAccess().getNameAssignment_0_0_0(), "rule__State__NameAssignment_0_0_0");
			builder.put(grammarAccess.getStateAccess().getBaseStateAssignment_0_0_1_1(), "rule__State__BaseStateAssignment_0_0_1_1");
			builder.put(grammarAccess.getStateAccess().getPropertiesAssignment_0_1(), "rule__State__PropertiesAssignment_0_1");
			builder.put(grammarAccess.getStateAccess().getStateMachineAssignment_0_2(), "rule__State__StateMachineAssignment_0_2");
			builder.put(grammarAccess.getExcludedStateAccess().getBaseStateAssignment_1(), "rule__ExcludedState__BaseStateAssignment_1");
			builder.put(grammarAccess.getJunctionAccess().getNameAssignment_0(), "rule__Junction__NameAssignment_0");
			builder.put(grammarAccess.getJunctionAccess().getPropertiesAssignment_1(), "rule__Junction__PropertiesAssignment_1");
			builder.put(grammarAccess.getChoiceAccess().getNameAssignment_0(), "rule__Choice__NameAssignment_0");
			builder.put(grammarAccess.getChoiceAccess().getPropertiesAssignment_1(), "rule__Choice__PropertiesAssignment_1");
			builder.put(grammarAccess.getEntryPointAccess().getNameAssignment_0(), "rule__EntryPoint__NameAssignment_0");
			builder.put(grammarAccess.getEntryPointAccess().getPropertiesAssignment_1(), "rule__EntryPoint__PropertiesAssignment_1");
			builder.put(grammarAccess.getExitPointAccess().getNameAssignment_0(), "rule__ExitPoint__NameAssignment_0");
			builder.put(grammarAccess.getExitPointAccess().getPropertiesAssignment_1(), "rule__ExitPoint__PropertiesAssignment_1");
			// InitialTransition's target and effect sit at 4 and 5, while the other two transition
			// kinds place their target and effect at different indexes. Each transition kind
			// therefore keeps its own full set of keys.
			builder.put(grammarAccess.getInitialTransitionAccess().getNameAssignment_0_0_0(), "rule__InitialTransition__NameAssignment_0_0_0");
			builder.put(grammarAccess.getInitialTransitionAccess().getBaseTransitionAssignment_0_0_1_1(), "rule__InitialTransition__BaseTransitionAssignment_0_0_1_1");
			builder.put(grammarAccess.getInitialTransitionAccess().getPropertiesAssignment_1(), "rule__InitialTransition__PropertiesAssignment_1");
			builder.put(grammarAccess.getInitialTransitionAccess().getTargetAssignment_4(), "rule__InitialTransition__TargetAssignment_4");
			builder.put(grammarAccess.getInitialTransitionAccess().getEffectAssignment_5(), "rule__InitialTransition__EffectAssignment_5");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getNameAssignment_0_0_0(), "rule__TriggeredTransition__NameAssignment_0_0_0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getBaseTransitionAssignment_0_0_1_1(), "rule__TriggeredTransition__BaseTransitionAssignment_0_0_1_1");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getPropertiesAssignment_1(), "rule__TriggeredTransition__PropertiesAssignment_1");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getSourceAssignment_2_0(), "rule__TriggeredTransition__SourceAssignment_2_0");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getTargetAssignment_2_2(), "rule__TriggeredTransition__TargetAssignment_2_2");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getTriggerAssignment_4(), "rule__TriggeredTransition__TriggerAssignment_4");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getTriggerAssignment_5_1(), "rule__TriggeredTransition__TriggerAssignment_5_1");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getGuardAssignment_6_1(), "rule__TriggeredTransition__GuardAssignment_6_1");
			builder.put(grammarAccess.getTriggeredTransitionAccess().getEffectAssignment_7(), "rule__TriggeredTransition__EffectAssignment_7");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getNameAssignment_0_0_0(), "rule__NonTriggeredTransition__NameAssignment_0_0_0");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getBaseTransitionAssignment_0_0_1_1(), "rule__NonTriggeredTransition__BaseTransitionAssignment_0_0_1_1");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getPropertiesAssignment_1(), "rule__NonTriggeredTransition__PropertiesAssignment_1");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getSourceAssignment_2(), "rule__NonTriggeredTransition__SourceAssignment_2");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getTargetAssignment_4(), "rule__NonTriggeredTransition__TargetAssignment_4");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getGuardAssignment_5_1(), "rule__NonTriggeredTransition__GuardAssignment_5_1");
			builder.put(grammarAccess.getNonTriggeredTransitionAccess().getEffectAssignment_6(), "rule__NonTriggeredTransition__EffectAssignment_6");
			builder.put(grammarAccess.getExcludedTransitionAccess().getBaseTransitionAssignment_1(), "rule__ExcludedTransition__BaseTransitionAssignment_1");
			// Trigger's assignments mirror the choice at index 1: port and event-related entries
			// under 1_0, trigger operation and parameter types under 1_1, and the guard under 2_1.
			builder.put(grammarAccess.getTriggerAccess().getPropertiesAssignment_0(), "rule__Trigger__PropertiesAssignment_0");
			builder.put(grammarAccess.getTriggerAccess().getPortAssignment_1_0_0(), "rule__Trigger__PortAssignment_1_0_0");
			builder.put(grammarAccess.getTriggerAccess().getEventAssignment_1_0_2_0(), "rule__Trigger__EventAssignment_1_0_2_0");
			builder.put(grammarAccess.getTriggerAccess().getAnyEventAssignment_1_0_2_1(), "rule__Trigger__AnyEventAssignment_1_0_2_1");
			builder.put(grammarAccess.getTriggerAccess().getTriggerOperationAssignment_1_1_0(), "rule__Trigger__TriggerOperationAssignment_1_1_0");
			builder.put(grammarAccess.getTriggerAccess().getParameterTypeAssignment_1_1_2_0(), "rule__Trigger__ParameterTypeAssignment_1_1_2_0");
			builder.put(grammarAccess.getTriggerAccess().getParameterTypeAssignment_1_1_2_1_1(), "rule__Trigger__ParameterTypeAssignment_1_1_2_1_1");
			builder.put(grammarAccess.getTriggerAccess().getGuardAssignment_2_1(), "rule__Trigger__GuardAssignment_2_1");
			// Effect, Guard, EntryAction and ExitAction each register only getCodeAssignment with
			// no index. Their rule names therefore end in CodeAssignment without a suffix.
			builder.put(grammarAccess.getEffectAccess().getCodeAssignment(), "rule__Effect__CodeAssignment");
			builder.put(grammarAccess.getGuardAccess().getCodeAssignment(), "rule__Guard__CodeAssignment");
			builder.put(grammarAccess.getEntryActionAccess().getCodeAssignment(), "rule__EntryAction__CodeAssignment");
			builder.put(grammarAccess.getExitActionAccess().getCodeAssignment(), "rule__ExitAction__CodeAssignment");
			builder.put(grammarAccess.getCodeSnippetAccess().getNameAssignment_1(), "rule__CodeSnippet__NameAssignment_1");
			builder.put(grammarAccess.getCodeSnippetAccess().getCodeAssignment_3(), "rule__CodeSnippet__CodeAssignment_3");
			// Properties registers PropertyAssignment at both 3 and 4_1. The second shares its
			// index 4 with Group_4 registered above.
			builder.put(grammarAccess.getPropertiesAccess().getNameAssignment_1(), "rule__Properties__NameAssignment_1");
			builder.put(grammarAccess.getPropertiesAccess().getPropertyAssignment_3(), "rule__Properties__PropertyAssignment_3");
			builder.put(grammarAccess.getPropertiesAccess().getPropertyAssignment_4_1(), "rule__Properties__PropertyAssignment_4_1");
			builder.put(grammarAccess.getPropertyAccess().getNameAssignment_0(), "rule__Property__NameAssignment_0");
			builder.put(grammarAccess.getPropertyAccess().getValueAssignment_1_1(), "rule__Property__ValueAssignment_1_1");
			// This is the only unordered-group entry. Its rule name ends in UnorderedGroup_1 with
			// no __0 step suffix, unlike the Group entries.
			builder.put(grammarAccess.getPortModifierAccess().getUnorderedGroup_1(), "rule__PortModifier__UnorderedGroup_1");
		}
	}
	
	/**
	 * Field-injected after construction. getRuleName reads it on every call, so it must be set, by
	 * Guice or by setNameMappings, before the base class asks for a rule name; otherwise the call
	 * throws NullPointerException.
	 */
	@Inject
	private NameMappings nameMappings;

	/**
	 * Field-injected as well. createParser passes whatever value this field holds at that moment
	 * to each new internal parser, so a later setGrammarAccess affects only parsers created
	 * afterwards.
	 */
	@Inject
	private AllRTGrammarAccess grammarAccess;

	@Override
	protected InternalAllRTParser createParser() {
		InternalAllRTParser result = new InternalAllRTParser(null);
		result.setGrammarAccess(grammarAccess);
		return result;
	}

	@Override
	protected String getRuleName(AbstractElement element) {
		return nameMappings.getRuleName(element);
	}

	@Override
	protected String[] getInitialHiddenTokens() {
		return new String[] { "RULE_WS", "RULE_ML_COMMENT", "RULE_SL_COMMENT" };
	}

	/**
	 * Returns the injected grammar access, or null if injection has not yet run and no setter was
	 * called.
	 */
	public AllRTGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}

	/**
	 * Replacing the grammar access here does not rebuild NameMappings. Its keys still come from
	 * the instance it was constructed with, so new parsers and the table may then refer to
	 * different element objects.
	 */
	public void setGrammarAccess(AllRTGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
	
	/**
	 * Returns the table instance that getRuleName currently consults.
	 */
	public NameMappings getNameMappings() {
		return nameMappings;
	}
	
	/**
	 * Takes effect from the next getRuleName call. Passing null makes later calls throw
	 * NullPointerException.
	 */
	public void setNameMappings(NameMappings nameMappings) {
		this.nameMappings = nameMappings;
	}
}
