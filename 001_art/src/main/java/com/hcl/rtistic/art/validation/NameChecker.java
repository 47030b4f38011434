/*
 * Reports element names that would be invalid or unconventional as identifiers in the generated
 * C++. check() first reads the three rules that apply in the element's context. It then runs two
 * independent passes: a keyword and reserved-identifier test under one rule, and a first-letter
 * case test whose rule depends on the element kind. Types and states should start uppercase.
 * Ports, parts, events, trigger operations and their parameters, choices, junctions, entry and
 * exit points, and transitions should start lowercase. Any other kind gets no case test.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;

import java.util.Set;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

// Checks the names of elements that become names in the generated C++ code.
//
public class NameChecker {

	/**
	 * Membership is an exact, case-sensitive match, so 'class' is reported while 'Class' or
	 * 'CLASS' pass this test.
	 */
	private static final Set<String> CPP_KEYWORDS = Set.of(
		"alignas", "alignof", "and", "and_eq", "asm", "auto", "bitand", "bitor", "bool", "break",
		"case", "catch", "char", "char8_t", "char16_t", "char32_t", "class", "compl", "concept", "const",
		"consteval", "constexpr", "constinit", "const_cast", "continue", "co_await", "co_return", "co_yield",
		"decltype", "default", "delete", "do", "double", "dynamic_cast", "else", "enum", "explicit", "export",
		"extern", "false", "float", "for", "friend", "goto", "if", "inline", "int", "long", "mutable",
		"namespace", "new", "noexcept", "not", "not_eq", "nullptr", "operator", "or", "or_eq", "private",
		"protected", "public", "register", "reinterpret_cast", "requires", "return", "short", "signed",
		"sizeof", "static", "static_assert", "static_cast", "struct", "switch", "template", "this",
		"thread_local", "throw", "true", "try", "typedef", "typeid", "typename", "union", "unsigned",
		"using", "virtual", "void", "volatile", "wchar_t", "while", "xor", "xor_eq");

	static public void check(NamedElement element, ValidationMessageAcceptor messageAcceptor) {
		String name = element.getName();
		// Code snippets and properties have names that are not C++ names
		if (name == null || name.isEmpty() || element instanceof CodeSnippet || element instanceof Properties
				|| element instanceof Property) {
			// Besides skipping non-C++ names, this return guarantees a non-empty name, which the
			// charAt(0) further down needs.
			return;
		}

		// Rules come from the configuration that applies to the element's context, so the same
		// name may be reported in one place and ignored in another.
		RulesConfiguration rc = RulesConfiguration.get();
		RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(element);
		RulesConfiguration.Rule rule_invalidNameCpp = config.getRule(rc.INVALID_NAME_CPP.id);
		RulesConfiguration.Rule rule_nameShouldStartWithUpperCase = config.getRule(rc.NAME_SHOULD_START_WITH_UPPERCASE.id);
		RulesConfiguration.Rule rule_nameShouldStartWithLowerCase = config.getRule(rc.NAME_SHOULD_START_WITH_LOWERCASE.id);

		// The invalid-name messages are exclusive: a keyword is not also tested against the
		// reserved patterns, so each element gets at most one of them.
		if (rule_invalidNameCpp.isEnabled()) {
			if (CPP_KEYWORDS.contains(name)) {
				rule_invalidNameCpp.report(messageAcceptor, "The name '" + name + "' is a C++ keyword and cannot be used as the name of "
						+ AllRTMiscUtils.getKindDescription(element, true) + ".", element, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			}
			else if (name.contains("__") || name.length() > 1 && name.charAt(0) == '_' && Character.isUpperCase(name.charAt(1))) {
				// Examples: 'a__b' is caught by the double underscore, and '_Foo' by the
				// underscore followed by an uppercase letter. '_foo' and '_' pass, and the length
				// test keeps charAt(1) in range.
				rule_invalidNameCpp.report(messageAcceptor, "The name '" + name + "' is reserved in C++ (names that contain '__', or start with '_' followed by an uppercase letter, are reserved).",
						element, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			}
		}

		// The case test runs even when the name was already reported as invalid C++; only the
		// first character matters.
		char first = name.charAt(0);
		// If a kind ever matched both predicates, the uppercase expectation would win because of
		// the else-if order.
		if (shouldStartWithUpperCase(element)) {
			// Underscores and digits are neither lowercase nor uppercase, so '_capsule' or '9x'
			// never trigger either case message.
			if (rule_nameShouldStartWithUpperCase.isEnabled() && Character.isLowerCase(first)) {
				rule_nameShouldStartWithUpperCase.report(messageAcceptor, "The name of "
						+ AllRTMiscUtils.getKindDescription(element, true) + " should start with an uppercase letter.",
						element, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			}
		}
		else if (shouldStartWithLowerCase(element)) {
			if (rule_nameShouldStartWithLowerCase.isEnabled() && Character.isUpperCase(first)) {
				rule_nameShouldStartWithLowerCase.report(messageAcceptor, "The name of "
						+ AllRTMiscUtils.getKindDescription(element, true) + " should start with a lowercase letter.",
						element, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			}
		}
	}

	// Types and states
	private static boolean shouldStartWithUpperCase(NamedElement element) {
		// Instance checks include subtypes, so any subtype of these interfaces is treated the same
		// way.
		return element instanceof Capsule || element instanceof com.hcl.rtistic.art.artlang.Class
				|| element instanceof Protocol || element instanceof State;
	}

	// Members of types and the other state machine elements
	private static boolean shouldStartWithLowerCase(NamedElement element) {
		return element instanceof Port || element instanceof Part || element instanceof Event
				|| element instanceof TriggerOperation || element instanceof TriggerOperationParameter
				|| element instanceof Choice || element instanceof Junction || element instanceof EntryPoint
				|| element instanceof ExitPoint || element instanceof Transition;
	}
}
