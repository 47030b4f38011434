/*
 * Restricts content-assist parsing to one grammar rule. initializeFor must set the rule before
 * getFollowElements runs. That method then calls the parser's entry method for the rule by name
 * and returns the follow elements the parser gathered.
 */
package com.hcl.rtistic.art.ide.contentassist.antlr;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.xtext.AbstractRule;
import org.eclipse.xtext.ide.editor.contentassist.antlr.FollowElement;
import org.eclipse.xtext.ide.editor.contentassist.antlr.internal.AbstractInternalContentAssistParser;
import org.eclipse.xtext.util.PolymorphicDispatcher;

public class PartialAllRTContentAssistParser extends AllRTParser {

  private AbstractRule rule;

  public void initializeFor(AbstractRule rule) {
    this.rule = rule;
  }

  @Override
  protected Collection<FollowElement> getFollowElements(AbstractInternalContentAssistParser parser) {
    // With no rule, or an unresolved proxy, no parsing is done and an empty list is returned.
    if (this.rule == null || this.rule.eIsProxy()) {
      return Collections.emptyList();
    } else {
      String methodName = "entryRule" + this.rule.getName();
      // Looks up a zero-argument method named "entryRule" plus the rule name on the given parser;
      // invoke runs it.
      PolymorphicDispatcher<Collection<FollowElement>> dispatcher = new PolymorphicDispatcher(methodName, 0, 0, Collections.singletonList(parser));
      dispatcher.invoke();
      return parser.getFollowElements();
    }
  }
}
