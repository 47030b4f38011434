/*
 * Serializes AllRT models for the Xtext serializer and resolves one ambiguous keyword choice:
 * 'class' versus 'typename' in a type template parameter. Injection calls init first, which casts
 * the grammar access and builds the alias for that alternative. emitUnassignedTokens then compares
 * each ambiguous syntax on a transition against that alias. Both the matched and the unmatched
 * branch end in acceptNodes, with the nodes found for that syntax.
 */
package com.hcl.rtistic.art.serializer;

import com.google.inject.Inject;
import com.hcl.rtistic.art.services.AllRTGrammarAccess;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.AbstractElementAlias;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.AlternativeAlias;
import org.eclipse.xtext.serializer.analysis.GrammarAlias.TokenAlias;
import org.eclipse.xtext.serializer.analysis.ISyntacticSequencerPDAProvider.ISynNavigable;
import org.eclipse.xtext.serializer.analysis.ISyntacticSequencerPDAProvider.ISynTransition;
import org.eclipse.xtext.serializer.sequencer.AbstractSyntacticSequencer;

@SuppressWarnings("all")
public class AllRTSyntacticSequencer extends AbstractSyntacticSequencer {

	protected AllRTGrammarAccess grammarAccess;
	protected AbstractElementAlias match_TypeTemplateParameter_ClassKeyword_0_1_or_TypenameKeyword_0_0;
	
	@Inject
	protected void init(IGrammarAccess access) {
		grammarAccess = (AllRTGrammarAccess) access;
		// Both TokenAlias flags are false, so each keyword counts as a single required token.
		// emitUnassignedTokens compares against this alias with equals, so it must exist before
		// any serialization.
		match_TypeTemplateParameter_ClassKeyword_0_1_or_TypenameKeyword_0_0 = new AlternativeAlias(false, false, new TokenAlias(false, false, grammarAccess.getTypeTemplateParameterAccess().getClassKeyword_0_1()), new TokenAlias(false, false, grammarAccess.getTypeTemplateParameterAccess().getTypenameKeyword_0_0()));
	}
	
	@Override
	protected String getUnassignedRuleCallToken(EObject semanticObject, RuleCall ruleCall, INode node) {
		// Every unassigned rule call yields an empty string, whatever the object, rule or node.
		return "";
	}
	
	
	@Override
	protected void emitUnassignedTokens(EObject semanticObject, ISynTransition transition, INode fromNode, INode toNode) {
		// Transitions without ambiguities return before the nodes between fromNode and toNode are
		// collected.
		if (transition.getAmbiguousSyntaxes().isEmpty()) return;
		List<INode> transitionNodes = collectNodes(fromNode, toNode);
		for (AbstractElementAlias syntax : transition.getAmbiguousSyntaxes()) {
			List<INode> syntaxNodes = getNodesFor(transitionNodes, syntax);
			if(match_TypeTemplateParameter_ClassKeyword_0_1_or_TypenameKeyword_0_0.equals(syntax))
				emit_TypeTemplateParameter_ClassKeyword_0_1_or_TypenameKeyword_0_0(semanticObject, getLastNavigableState(), syntaxNodes);
			else acceptNodes(getLastNavigableState(), syntaxNodes);
		}
	}

	/**
	 * Ambiguous syntax:
	 *     ('class' | 'typename')
	 */
	protected void emit_TypeTemplateParameter_ClassKeyword_0_1_or_TypenameKeyword_0_0(EObject semanticObject, ISynNavigable transition, List<INode> nodes) {
		acceptNodes(transition, nodes);
	}
}
