/*
 * Reports code snippets that do not apply to the element containing them, and repeated create or
 * destroy snippets on a part. check returns at once when the rule is disabled or when the snippet
 * has no container or no name. Otherwise AllRTCodeSnippets looks up the snippet by container and
 * name, and a null result means the snippet is not applicable.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTCodeSnippets;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

public class CodeSnippetChecker {
	public static void check(CodeSnippet codeSnippet, ValidationMessageAcceptor messageAcceptor) {

		RulesConfiguration rc = RulesConfiguration.get();
		final ContextualConfig config = rc.getRuleConfigFromContext(codeSnippet);
		Rule rule_invalidCodeSnippet = config.getRule(rc.INVALID_CODESNIPPET.id);

		if (!rule_invalidCodeSnippet.isEnabled()) return;

		EObject element = codeSnippet.eContainer();
		if (element == null || codeSnippet.getName() == null) return;

		AllRTCodeSnippets.CodeSnippetInfo csInfo = AllRTCodeSnippets.getCodeSnippet(element, codeSnippet.getName());
		if (csInfo == null) {
			rule_invalidCodeSnippet.report(messageAcceptor, 
					"The code snippet '" + codeSnippet.getUserVisibleName() 
					+ "' is not applicable for " + AllRTMiscUtils.getKindDescription(element, true) + ".", 
					codeSnippet, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
		} else {
			if (element instanceof Part 
					&& (AllRTCodeSnippets.RT_CREATE.equals(codeSnippet.getName()) 
							|| AllRTCodeSnippets.RT_DESTROY.equals(codeSnippet.getName()))) {
				boolean createFuncExists = false;
				boolean destroyFuncExists = false;
				// The loop walks the part's snippets in order, setting a flag when it passes a
				// create or destroy snippet. On reaching the checked snippet, it reports only if a
				// snippet with the same name came earlier. For [RT_CREATE a, RT_CREATE b],
				// checking a reports nothing and checking b reports b, so only later copies are
				// marked.
				for (CodeSnippet cs : ((Part)element).getCodeSnippet()) {
					if (cs != codeSnippet || (!AllRTCodeSnippets.RT_CREATE.equals(cs.getName()) || !createFuncExists)
							&& (!AllRTCodeSnippets.RT_DESTROY.equals(cs.getName()) || !destroyFuncExists)) {
						if (AllRTCodeSnippets.RT_CREATE.equals(cs.getName())) {
							createFuncExists = true;
						}
						if (AllRTCodeSnippets.RT_DESTROY.equals(cs.getName())) {
							destroyFuncExists = true;
						}
						continue;
					}
					rule_invalidCodeSnippet.report(messageAcceptor, 
							"Duplicated code snippet '" + codeSnippet.getUserVisibleName() 
							+ "' not allowed for " + AllRTMiscUtils.getKindDescription(element, true) + ".", 
							codeSnippet, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
				}
			}
		}
	}
}
