/*
 * Holds the catalogue of validation rules, each with a numeric id, a prefixed code and a severity,
 * and reports problems through an Xtext ValidationMessageAcceptor at the severity a rule currently
 * has. A shared instance is built lazily. Every rule is created as a field initializer that
 * registers itself in an id-keyed map, and when validation has been enabled the constructor then
 * applies a comma-separated rule configuration from the saved settings. Model elements can narrow
 * this further: a per-element property is applied from the outermost container inward into a
 * ContextualConfig, which holds cloned, overridden rules and falls back to the shared instance for
 * the rest.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.TextRegion;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

public class RulesConfiguration {
	/**
	 * Available rule status settings.
	 * Also includes 'Disabled' to provide for completeness.
	 */
	public enum RuleStatus { Disabled, Info, Warning, Error };
	
	/**
	 * To configure a rule from a provided ruleConfig string.
	 */
	@FunctionalInterface
	public interface RuleConfigurator {
		/**
		 * Called once per rule selected by a configuration entry, with the trimmed entry, such as
		 * "W0005" or "E*", as ruleConfig.
		 */
		void accept(Rule r, String ruleConfig);
	}
	
	/**
	 * A validation rule with an id, a code and a current severity status.
	 */
	public static class Rule {
		/**
		 * The range of id selects the code prefix in the constructor; id is also the key under
		 * which the rule is stored and looked up.
		 */
		public int id;
		public String code;
		/**
		 * Disabled suppresses every report call; the other three values pick acceptInfo,
		 * acceptWarning or acceptError.
		 */
		public RuleStatus status;
		/**
		 * Custom documentation URI for this rule.
		 */
		public String customDocUri;
		
		/**
		 * Registers the new rule in the given configuration as a side effect, replacing any
		 * earlier rule with the same id.
		 */
		public Rule(RulesConfiguration validationRulesConfiguration, int id, String codeName, RuleStatus status) {
			this.id = id;
			// The id picks a prefix and is zero-padded to four digits: id 5 with codeName
			// "choiceWithoutElseTransition" gives "ART_0005_choiceWithoutElseTransition", while
			// 4001 gives a "CPP_4001_" code and 7003 a "TC_7003_" code.
			if (id < 4000) { // ART
				this.code = String.format("ART_%04d_%s", id, codeName);
			}
			else if (id < 7000) { // C++
				this.code = String.format("CPP_%04d_%s", id, codeName);
			}
			else { // TC
				this.code = String.format("TC_%04d_%s", id, codeName);
			}
			// If validation is disabled force apply the disabled status
			this.status = validationRulesConfiguration.isEnabled() ? status : RuleStatus.Disabled;
			validationRulesConfiguration.addRule(this);
		}
		public Rule(RulesConfiguration validationRulesConfiguration, int id, String codeName, RuleStatus status, String customDocUri) {
			this(validationRulesConfiguration, id, codeName, status);
			this.customDocUri = customDocUri;
		}
		/**
		 * Used only by clone; unlike the public constructors it does not call addRule, so the copy
		 * stays out of the shared map.
		 */
		private Rule(int id, String code, RuleStatus status) {
			this.id = id;
			this.code = code;
			this.status = status;
		}
		@Override
		public Rule clone() {
			// The copy carries id, code and status, and starts with customDocUri unset.
			return new Rule(id, code, status);
		}
		/**
		 * Only the first character is read here; configureRules has already checked the length and
		 * the id or asterisk.
		 */
		public void configure(String ruleConfig) throws Exception {
			// ruleConfig should be of form (X,I,W,E)XXXX where XXXX is a 4-digit id.
			// or if a 2 character string (X,I,W,E)* as a special case where the specified status applies to all rule ids.
			RuleStatus newStatus = RuleStatus.Disabled;
			// An empty string would make substring throw, which configureRules prevents by
			// requiring length 2 or 5.
			String firstLetter = ruleConfig.substring(0, 1);
			if ("X".equals(firstLetter)) {
				newStatus = RuleStatus.Disabled;
			}
			else if ("I".equals(firstLetter)) {
				newStatus = RuleStatus.Info;
			}
			else if ("W".equals(firstLetter)) {
				newStatus = RuleStatus.Warning;
			}
			else if ("E".equals(firstLetter)) {
				newStatus = RuleStatus.Error;
			}
			else {
				throw new Exception("The validation rule configuration '" + ruleConfig + "' starts with an invalid character. Must be either X(disabled), I(info), W(warning) or E(error).");
			}
			// Single-id entries must change the status: with status Warning, "W0011" throws, while
			// "W*" passes and leaves the status as it is.
			if (newStatus == status && !ruleConfig.endsWith("*")) {
				throw new Exception("The validation rule configuration '" + ruleConfig + "' doesn't change the current rule status.");
			}
			// Update status
			status = newStatus;
		}
		/**
		 * Reports over an explicit character range; with status Disabled no branch matches, so
		 * nothing is sent.
		 */
		private void report(ValidationMessageAcceptor messageAcceptor, String message, EObject object, int offset, int length, String ...issueData) {
			if (status == RuleStatus.Info)
				messageAcceptor.acceptInfo(message, object, offset, length, code, issueData);
			else if (status == RuleStatus.Warning)
				messageAcceptor.acceptWarning(message, object, offset, length, code, issueData);
			else if (status == RuleStatus.Error)
				messageAcceptor.acceptError(message, object, offset, length, code, issueData);
		}
		/**
		 * Reports the warning/error with the given data only if the rule is currently active.
		 */
		public void report(ValidationMessageAcceptor messageAcceptor, String message, EObject object, EStructuralFeature feature, int index, String ...issueData) {
			if (status == RuleStatus.Disabled)
				return; // Rule not active so do nothing
			
			// Some objects are highlighted over a computed region instead of the given feature;
			// null means the normal feature-based report applies.
			TextRegion textRegion = shouldReportAsTextRegion(object, feature);
			if (textRegion != null) {
				report(messageAcceptor, message, object, textRegion.getOffset(), textRegion.getLength(), issueData);
				return;
			}
			
			if (status == RuleStatus.Info)
				messageAcceptor.acceptInfo(message, object, feature, index, code, issueData);
			else if (status == RuleStatus.Warning)
				messageAcceptor.acceptWarning(message, object, feature, index, code, issueData);
			else if (status == RuleStatus.Error)
				messageAcceptor.acceptError(message, object, feature, index, code, issueData);
		}
		/**
		 * Reports the warning/error with the given data only if the rule is currently active.
		 */
		public void report(ValidationMessageAcceptor messageAcceptor, String message, EObject object, String keywordBegin, String keywordEnd, String ...issueData) {
			if (status == RuleStatus.Disabled)
				return; // Rule not active so do nothing
			
			// Both keywords are located in the object's own syntax text.
			int offset1 = AllRTMiscUtils.getOffsetForKeywordInSyntax(object, keywordBegin);
			int offset2 = AllRTMiscUtils.getOffsetForKeywordInSyntax(object, keywordEnd);
			// If either keyword is missing or the end does not come after the start, the report
			// falls back to the feature form with a null feature and index -1. That path still
			// passes through shouldReportAsTextRegion, whose state machine branches ignore the
			// feature.
			if (offset1 == -1 || offset2 == -1 || offset1 >= offset2) {
				report(messageAcceptor, message, object, null, -1, issueData);
				return;
			}
			// The range runs from offset1 through the character at offset2 inclusive: offsets 10
			// and 20 give length 11.
			int length = offset2 - offset1 + 1;
			
			report(messageAcceptor, message, object, offset1, length, issueData);
		}
		public boolean isEnabled() {
			if (status != RuleStatus.Disabled)
				return true;
			return false;
		}
	}
	/**
	 * Singleton for global validation rules configuration.
	 */
	private static RulesConfiguration instance = null;
	/**
	 * Read as each Rule is constructed, so changing it affects only instances created afterwards.
	 */
	private static boolean enabled = false; // start as disabled by default
	/**
	 * Call this method before allowing validation to proceed.
	 * If validation is never enabled then any RulesConfiguration instances created will automatically set all rules to disabled.
	 * Enable status takes effect only when reset() is called to create the RulesConfiguration singleton instance.
	 */
	public static void enableValidationRules() {
		// Setting the flag before reset() matters: reset builds the new singleton, and its rules
		// read the flag as they are created.
		enabled = true;
		reset();
	}
	public static RulesConfiguration get() {
		// Lazily creates the singleton with the flag's current value.
		if (instance == null)
			instance = new RulesConfiguration(enabled);
		return instance;
	}
	/**
	 * Resets the instance to force regeneration of rules configuration.
	 */
	public static void reset() {
		// Discards the old instance, so Rule objects taken from it are no longer the ones get()
		// and ContextualConfig fallbacks return.
		instance = null;
		get(); // auto-initialize instance on reset() instead of on first get().
	}
	public static TextRegion shouldReportAsTextRegion(EObject object, EStructuralFeature feature) {
		// Only the name feature of a transition gets special treatment; the state machine branches
		// below do not check the feature.
		if (object instanceof Transition && feature == ArtlangPackage.Literals.NAMED_ELEMENT__NAME) {
			Transition transition = (Transition) object;
			if (transition.getName() == null) {
				// An unnamed transition is marked from its node start through the first newline:
				// node at 100 and newline at 130 give a region of length 31. If either offset is
				// -1 or the length is not positive, null is returned.
				int nlOffset = AllRTMiscUtils.getOffsetForNewlineInSyntax(object);
				INode node = NodeModelUtils.getNode(object);
				int startOffset = node != null ? node.getOffset() : -1;
				int length = nlOffset - startOffset + 1;
				if (nlOffset != -1 && startOffset != -1 && length > 0) {
					return new TextRegion(startOffset, length);
				}
			}
			else {
				// For a named transition whose name has no text node, the region of the
				// base-transition reference is used; if the name node exists, null is returned and
				// the name feature is used as usual.
				List<INode> name = NodeModelUtils.findNodesForFeature(transition, ArtlangPackage.Literals.NAMED_ELEMENT__NAME);
				if (name.isEmpty()) {
					name = NodeModelUtils.findNodesForFeature(transition, ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION);
					if (!name.isEmpty())
						return new TextRegion(name.get(0).getOffset(), name.get(0).getLength());
				}
			}
		}
		else if (object instanceof NestedStateMachine && object.eContainer() instanceof State) {
			// The enclosing state's name, or failing that its base-state reference, is highlighted
			// for a nested state machine.
			State state = (State) object.eContainer();
			List<INode> name = NodeModelUtils.findNodesForFeature(state, ArtlangPackage.Literals.NAMED_ELEMENT__NAME);
			if (name.isEmpty()) {
				name = NodeModelUtils.findNodesForFeature(state, ArtlangPackage.Literals.STATE__BASE_STATE);
			}
			if (!name.isEmpty())
				return new TextRegion(name.get(0).getOffset(), name.get(0).getLength());
		}
		else if (object instanceof TopStateMachine) {
			// The keyword is searched in the container's text, and the region covers its 12
			// characters.
			int offset = AllRTMiscUtils.getOffsetForKeywordInSyntax(object.eContainer(), "statemachine");
			if (offset != -1)
				return new TextRegion(offset, "statemachine".length());
		}
		return null;
	}
	/**
	 * An empty array that callers can pass as issueData.
	 */
	public static String[] NO_RELATED_ELEMENTS = {};
	
	/**
	 * Declared before the rule fields below; field initializers run in textual order, so the map
	 * exists when each Rule constructor calls addRule.
	 */
	private Map<Integer, Rule> rules = new HashMap<>();
	
	private void addRule(Rule rule) {
		// A second rule with an existing id replaces the first.
		rules.put(rule.id, rule);
	}
	public Rule getRule(int id) {
		return rules.get(id);
	}
	/**
	 * Configures the rules as indicated by the ruleConfiguration string
	 */
	public void configureRules(String config, RuleConfigurator configurator) throws Exception {
		if (config == null)
			return;
		// String.split drops trailing empty strings, so a trailing comma is tolerated, but an
		// empty entry between two commas fails the length check and throws.
		String[] configs = config.split(",");
		for (String entry : configs) {
			// Each entry should be of form (X,I,W,E)XXXX where XXXX is a 4-digit id.
			// Or it can be of form (X,I,W,E)* as a special case where the specified status applies to all rule ids.
			String ruleConfig = entry.trim();
			int id = -1;
			try {
				// Accepted shapes are a letter from XIWE followed by four characters that parse as
				// an int, like "W0011" giving id 11, or a letter followed by '*', like "E*".
				if (ruleConfig.length() == 5 || ruleConfig.length() == 2) {
					if ("XIWE".indexOf(ruleConfig.charAt(0)) == -1)
						throw new Exception();
					if (ruleConfig.length() == 5) {
						id = Integer.parseInt(ruleConfig.substring(1));
					}
					else if (ruleConfig.charAt(1) != '*')
						throw new Exception();
				}
				else
					throw new Exception();
			}
			catch (Exception e) {
				// Any failure, including a NumberFormatException from parseInt, is replaced by one
				// descriptive exception; entries earlier in the list have already been applied and
				// stay applied.
				throw new Exception("The validation rule configuration '" + ruleConfig + "' is invalid. It must be a 5 letter string where the first letter "
								+ "specifies if the rule is active and its severity (X,I,W,E) and remaining letters specify the numeric rule id. "
									+ "Or it can be a 2 letter string where the rule id is specified with an asterisk (*) to configure all rules.");
			}
			
			// Wildcard entries pass every registered rule to the configurator; with a null
			// configurator the entry is only checked.
			if (id == -1) {
				if (configurator != null)
					for (var rule: rules.entrySet())
						configurator.accept(rule.getValue(), ruleConfig);
			}
			else {
				Rule rule = rules.get(id);
				if (rule == null) {
					// Ids that parse but have no rule, such as "E9999", stop processing with an
					// exception.
					throw new Exception("A validation rule with id " + ruleConfig.substring(1) + " does not exist.");
				}
				if (configurator != null)
					configurator.accept(rule, ruleConfig);
			}
		}
	}
	
	/**
	 * By the time this body runs, all rule field initializers have registered their rules with
	 * default statuses, so configureRules can find them.
	 */
	public RulesConfiguration(boolean enabled) {
		// Rules already hold Disabled here because isEnabled() was false when they were built.
		if (!enabled)
			return; // Nothing to configure as validation is disabled
		
		AllRTSettings saved = ConfigurationSettingsManager.getSavedSettings();
		// Attempt to apply any configuration from the saved settings
		if (saved != null && saved.validation != null && saved.validation.ruleConfiguration != null) {
			try {
				// Per-rule errors, such as a no-change entry, are swallowed so the rest continue.
				// A malformed entry throws out of configureRules, which stops the remaining
				// entries and is also swallowed.
				configureRules(saved.validation.ruleConfiguration, (r, ruleConfig) -> {
					try {
						r.configure(ruleConfig);
					}
					catch (Exception e) {
					}
				});
			}
			catch (Exception e) {
			}
		}
	}
	
	private boolean isEnabled() {
		// Returns the static flag, not a per-instance value.
		return enabled;
	}
	
	/**
	 * Never alters the shared rules: a rule is cloned into config the first time this context
	 * chain touches it, and later entries or inner contexts reconfigure that clone.
	 */
	private void configureFromContext(NamedElement context, ContextualConfig config) {
		// Attempt to apply rule configurations from any NamedElement context properties
		Property prop = AllRTModelUtils._NamedElement.getProperty(context, AllRTProperties.RULE_CONFIG);
		if (prop != null && prop.getValue() != null) {
			String value = prop.getStringValue();
			// A property with a value but no string form contributes nothing.
			if (value == null)
				return;
			try {
				configureRules(value, (r, ruleConfig) -> {
					// Attempt to clone and configure the rule depending on whether it has already been modified/configured in this context
					if (config.containsKey(r.id)) {
						Rule rr = config.getRule(r.id);
						try {
							// The no-change check compares against this copy, which may already
							// carry an outer context's override.
							rr.configure(ruleConfig);
						}
						catch (Exception e) {
						}
					}
					else {
						Rule clone = r.clone();
						try {
							clone.configure(ruleConfig);
						}
						catch (Exception e) {
						}
						// Stored even if configure threw, so the context then holds a copy with
						// the inherited status.
						config.put(r.id, clone);
					}
				});
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Context specific configuration of rules.
	 */
	public static class ContextualConfig {
		/**
		 * Created on first put and dropped by clear(), so an unconfigured context keeps no map at
		 * all.
		 */
		private Map<Integer, Rule> rules = null;
		
		public ContextualConfig() {
		}
		public void clear() {
			rules = null;
		}
		public boolean containsKey(int id) {
			return rules == null ? false : rules.containsKey(id);
		}
		public void put(int id, Rule rule) {
			if (rules == null)
				rules = new HashMap<>();
			rules.put(id, rule);
		}
		public Rule getRule(int id) {
			Rule r;
			// Missing ids fall back to the current singleton from get(), not to the
			// RulesConfiguration that filled this object.
			if (rules != null && (r = rules.get(id)) != null)
				return r;
			return get().getRule(id);
		}
	}
	
	/**
	 * The given config is cleared first, filled, and returned as the same object.
	 */
	public ContextualConfig getRuleConfigFromContext(EObject context, ContextualConfig config) {
		// Attempt to apply rule configurations from any NamedElement context properties
		config.clear();
		// Collect containers so that outer contexts are applied first and inner ones take precedence
		List<NamedElement> contexts = new ArrayList<>();
		// Walks up through eContainer, inserting each NamedElement at the front, so for A
		// containing B containing C the list ends as [A, B, C]; elements that are not NamedElement
		// are skipped. A null context would fail on the first eContainer call.
		do {
			if (context instanceof NamedElement)
				contexts.add(0, (NamedElement) context);
			context = context.eContainer();
		}
		while (context != null);
		// Applying outer contexts first lets inner ones override them: if A sets E0011 and C sets
		// X0011, rule 11 ends Disabled.
		for (NamedElement ne : contexts)
			configureFromContext(ne, config);
		return config;
	}
	
	/**
	 * Every call of the one-argument overload clears and refills this same object, so a result
	 * must be used before the next call.
	 */
	private ContextualConfig contextualConfig = new ContextualConfig(); // reused each time
	public ContextualConfig getRuleConfigFromContext(EObject context) {
		return getRuleConfigFromContext(context, contextualConfig);
	}
	
	////////////////////////////////////////// RULE DEFINITIONS BEGIN //////////////////////////////////////////

	public Rule INVALID_NAME_CPP										// 1
	= new Rule(this, 1,  "invalidNameCpp", RuleStatus.Error );
	/**
	 * Each definition below is a field initializer that registers its rule through the
	 * constructor. Ids below 4000 get the ART prefix, and removing or reusing an id changes which
	 * rule a configuration entry like "X0002" reaches.
	 */
	public Rule DUPLICATE_NAMES_IN_SCOPE								// 2
	= new Rule(this, 2,  "duplicateNamesInScope", RuleStatus.Error );
	public Rule NAME_SHOULD_START_WITH_UPPERCASE						// 3
	= new Rule(this, 3,  "nameShouldStartWithUpperCase", RuleStatus.Warning );
	public Rule NAME_SHOULD_START_WITH_LOWERCASE						// 4
	= new Rule(this, 4,  "nameShouldStartWithLowerCase", RuleStatus.Warning );
	public Rule CHOICE_WITHOUT_ELSE_TRANSITION						// 5
	= new Rule(this, 5,  "choiceWithoutElseTransition", RuleStatus.Warning );
	public Rule CHOICE_WITHOUT_OUTGOING_TRANSITIONS					// 6
	= new Rule(this, 6,  "choiceWithoutOutgoingTransitions", RuleStatus.Error );
	public Rule CHOICE_WITH_TOO_MANY_ELSE_TRANSITIONS					// 7
	= new Rule(this, 7,  "choiceWithTooManyElseTransitions", RuleStatus.Error );
	public Rule INITIAL_TRANSITION_COUNT								// 8
	= new Rule(this, 8,  "initialTransitionCount", RuleStatus.Error );
	public Rule INVALID_PROPERTY										// 9
	= new Rule(this, 9,  "invalidProperty", RuleStatus.Error );
	public Rule INVALID_PROPERTY_VALUE								// 10
	= new Rule(this, 10, "invalidPropertyValue", RuleStatus.Error );
	public Rule PROPERTY_SET_TO_DEFAULT_VALUE						// 11
	= new Rule(this, 11, "propertySetToDefaultValue", RuleStatus.Warning );
	public Rule INVALID_CODESNIPPET									// 12
	= new Rule(this, 12, "invalidCodeSnippet", RuleStatus.Error );
	public Rule PART_MULTIPLICITY_ERROR								// 13
	= new Rule(this, 13, "partMultiplicityError", RuleStatus.Error );
	public Rule PART_KIND_MULTIPLICITY_INCONSISTENCY					// 14
	= new Rule(this, 14, "partKindMultiplicityInconsistency", RuleStatus.Warning );
	public Rule INTERNAL_TRANSITION_OUTSIDE_STATE						// 15
	= new Rule(this, 15, "internalTransitionOutsideState", RuleStatus.Error );
	public Rule CIRCULAR_INHERITANCE									// 16
	= new Rule(this, 16, "circularInheritance", RuleStatus.Error );
	public Rule CIRCULAR_COMPOSITION									// 17
	= new Rule(this, 17, "circularComposition", RuleStatus.Error );
	public Rule CIRCULAR_TRANSITIONS									// 18
	= new Rule(this, 18, "circularTransitions", RuleStatus.Error );
	public Rule UNWIRED_PORT_BOTH_PUBLISHER_AND_SUBSCRIBER			// 19
	= new Rule(this, 19, "unwiredPortBothPublisherAndSubscriber", RuleStatus.Error );
	public Rule WIRED_PORT_WITH_UNWIRED_PROPERTIES					// 20
	= new Rule(this, 20, "wiredPortWithUnwiredProperties", RuleStatus.Warning );
	public Rule UNWIRED_PORT_REGNAME_SAME_AS_PORT_NAME				// 21
	= new Rule(this, 21, "unwiredPortRegNameSameAsPortName", RuleStatus.Warning );
	public Rule RULE_CONFIG_PROBLEM									// 22
	= new Rule(this, 22, "ruleConfigProblem", RuleStatus.Warning );
	public Rule ENTRY_EXIT_CODE_COUNT									// 23
	= new Rule(this, 23, "entryExitCodeCount", RuleStatus.Error );
	public Rule UNWIRED_PORT_NOT_BEHAVIOR								// 24
	= new Rule(this, 24, "unwiredPortNotBehavior", RuleStatus.Error );
	public Rule PORT_CONNECTION_ERROR									// 25
	= new Rule(this, 25, "portConnectionError", RuleStatus.Error );
	public Rule CONNECTED_PORTS_WITH_INCOMPATIBLE_CONJUGATIONS		// 26
	= new Rule(this, 26, "connectedPortsWithIncompatibleConjugations", RuleStatus.Error );
	public Rule INCOMPATIBLE_PROTOCOLS_FOR_CONNECTED_PORTS			// 27
	= new Rule(this, 27, "incompatibleProtocolsForConnectedPorts", RuleStatus.Error );
	public Rule UNWIRED_PORT_WITH_AUTO_REG_NEITHER_PUBLISHER_NOR_SUBSCRIBER	// 28
	= new Rule(this, 28, "unwiredPortWithAutoRegNeitherPublisherNorSubscriber", RuleStatus.Error );
	public Rule TRANSITION_TO_COMPOSITE_STATE_NO_ENTRY				// 29
	= new Rule(this, 29, "transitionToCompositeStateNoEntry", RuleStatus.Warning );
	public Rule TRANSITION_TO_COMPOSITE_STATE_NO_ENTRY_NO_INITIAL_TRANS	// 30
	= new Rule(this, 30, "transitionToCompositeStateNoEntryNoInitialTrans", RuleStatus.Error );
	public Rule PORT_BOTH_NON_SERVICE_AND_NON_BEHAVIOR				// 31
	= new Rule(this, 31, "portBothNonServiceAndNonBehavior", RuleStatus.Error );
	public Rule UNRECOGNIZED_COLOR									// 32
	= new Rule(this, 32, "unrecognizedColor", RuleStatus.Warning );
	public Rule CONNECTED_NON_SERVICE_PORT_ON_PART					// 33
	= new Rule(this, 33, "connectedNonServicePortOnPart", RuleStatus.Error );
	public Rule SERVICE_PORT_WITHOUT_EVENTS							// 34
	= new Rule(this, 34, "servicePortWithoutEvents", RuleStatus.Warning );
	public Rule TIMER_SERVICE_PORT									// 35
	= new Rule(this, 35, "timerServicePort", RuleStatus.Warning );
	public Rule UNEXPECTED_TRIGGERS									// 36
	= new Rule(this, 36, "unexpectedTriggers", RuleStatus.Error );
	public Rule MISSING_TRIGGERS										// 37
	= new Rule(this, 37, "missingTriggers", RuleStatus.Error );
	public Rule PORT_WITH_PREDEFINED_PROTOCOL_NOT_CORRECTLY_DECLARED	// 38
	= new Rule(this, 38, "portWithPredefinedProtocolNotCorrectlyDeclared", RuleStatus.Warning );
	public Rule PORT_PART_MULTIPLICITY_MISMATCH						// 39
	= new Rule(this, 39, "portPartMultiplicityMismatch", RuleStatus.Warning );
	public Rule BOUND_UNBOUND_TRIGGER_FOR_NON_NOTIFYING_PORT			// 40
	= new Rule(this, 40, "boundUnboundTriggerForNonNotifyingPort", RuleStatus.Warning );
	public Rule IMPLICIT_USE_OF_DEEP_HISTORY							// 41
	= new Rule(this, 41, "implicitUseOfDeepHistory", RuleStatus.Warning );

	///////////////////////////////////////// C++ VALIDATION RULES - 4000+ /////////////////////////////////////////
	public Rule EVENT_TYPE_WITHOUT_TYPE_DESCRIPTOR					// 4000
	= new Rule(this, 4000, "eventTypeWithoutTypeDescriptor", RuleStatus.Warning );
	/**
	 * Ids from 4000 to 6999 get the CPP prefix, so this rule's code is
	 * "CPP_4001_unreachableTransition".
	 */
	public Rule UNREACHABLE_TRANSITION								// 4001
	= new Rule(this, 4001, "unreachableTransition", RuleStatus.Warning );
	public Rule GUARDED_INITIAL_TRANSITION							// 4002
	= new Rule(this, 4002, "guardedInitialTransition", RuleStatus.Error );

	///////////////////////////////////////// TC VALIDATION RULES - 7000+ /////////////////////////////////////////
	public Rule WRONG_VALUE_TYPE										// 7000
	= new Rule(this, 7000, "wrongValueType", RuleStatus.Error );
	/**
	 * Ids from 7000 up get the TC prefix, so this code is "TC_7001_tcPropertyNotYetSupported".
	 */
	public Rule TC_PROPERTY_NOT_YET_SUPPORTED						// 7001
	= new Rule(this, 7001, "tcPropertyNotYetSupported", RuleStatus.Warning );
	public Rule PROPERTY_NOT_APPLICABLE_FOR_LIBRARY_TC				// 7002
	= new Rule(this, 7002, "propertyNotApplicableForLibraryTC", RuleStatus.Warning );
	public Rule PREREQUISITE_PATH_ERROR								// 7003
	= new Rule(this, 7003, "prerequisitePathError", RuleStatus.Error );
	public Rule INVALID_TOP_CAPSULE									// 7004
	= new Rule(this, 7004, "invalidTopCapsule", RuleStatus.Error );
	public Rule INVALID_UNIT_NAME										// 7005
	= new Rule(this, 7005, "invalidUnitName", RuleStatus.Error );
	public Rule INVALID_TARGET_RTS_LOCATION							// 7006
	= new Rule(this, 7006, "invalidTargetRTSLocation", RuleStatus.Error );
	public Rule INVALID_TARGET_CONFIG									// 7007
	= new Rule(this, 7007, "invalidTargetConfig", RuleStatus.Error );
	public Rule INVALID_CODE_STANDARD									// 7008
	= new Rule(this, 7008, "invalidCodeStandard", RuleStatus.Error );
	public Rule INVALID_TARGET_FOLDER									// 7009
	= new Rule(this, 7009, "invalidTargetFolder", RuleStatus.Error );
	public Rule PHYSICAL_THREAD_WITHOUT_LOGICAL_THREAD				// 7010
	= new Rule(this, 7010, "physicalThreadWithoutLogicalThread", RuleStatus.Warning );
	public Rule DUPLICATE_PHYSICAL_THREAD_NAME						// 7011
	= new Rule(this, 7011, "duplicatePhysicalThreadName", RuleStatus.Error );
	public Rule DUPLICATE_LOGICAL_THREAD_NAME							// 7012
	= new Rule(this, 7012, "duplicateLogicalThreadName", RuleStatus.Error );
	public Rule IGNORED_THREADS										// 7013
	= new Rule(this, 7013, "ignoredThreads", RuleStatus.Warning );
	public Rule INCORRECT_THREAD_PROPERTY								// 7014
	= new Rule(this, 7014, "incorrectThreadProperty", RuleStatus.Error );
	public Rule LIBRARY_THREAD_NOT_MAPPED_TO_PHYSICAL_THREAD			// 7015
	= new Rule(this, 7015, "libraryThreadNotMappedToPhysicalThread", RuleStatus.Error );
	/**
	 * The five-argument constructor also records a documentation path, stored on this registered
	 * rule and not on clones made for a context.
	 */
	public Rule PREREQUISITES_WITHOUT_ACTIVE_TC						// 7016
	= new Rule(this, 7016, "prerequisitesWithoutActiveTC", RuleStatus.Warning,
		"/validation/#tc_7016_prerequisiteswithoutactivetc");
	public Rule PREREQUISITES_CYCLIC									// 7017
	= new Rule(this, 7017, "prerequisitesCyclic", RuleStatus.Warning,
		"/validation/#tc_7017_prerequisitescyclic");
	public Rule WITHOUT_CODE_STANDARD									// 7018
	= new Rule(this, 7018, "withoutCodeStandard", RuleStatus.Warning,
		"/validation/#tc_7018_withoutcodestandard");
	public Rule DUPLICATE_NAMES_IN_GLOBAL_SCOPE									// 7019
	= new Rule(this, 7019, "duplicateNamesInGlobalScope", RuleStatus.Error,
		"/validation/#tc_7019_duplicatenamesinglobalscope");
	public Rule INVALID_SOURCES_PROPERTY									// 7020
	= new Rule(this, 7020, "invalidSourcesProperty", RuleStatus.Warning,
		"/validation/#tc_7020_invalidsourcesproperty");
	
	///////////////////////////////////////////// RULE DEFINITIONS END /////////////////////////////////////////////
}
