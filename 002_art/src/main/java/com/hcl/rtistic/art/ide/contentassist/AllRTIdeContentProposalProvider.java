/*
 * Supplies editor content-assist proposals for the modeling language. It offers skeletons for
 * capsules, protocols, classes, ports, transitions and properties, C++ code-snippet templates, and
 * target names for non-triggered transitions. The Xtext framework calls the two _createProposals
 * overrides for each assignment and rule call reachable at the cursor. They look at the current
 * model object, the grammar rule name and the typed prefix, add custom entries through the shared
 * helpers, then run the inherited handling so grammar keywords and cross-references are still
 * offered. Custom entries are ranked above the framework defaults through
 * getContentProposalFirstPrio, and snippet indentation follows the saved editor tab size.
 */
package com.hcl.rtistic.art.ide.contentassist;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTCodeSnippets;
import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.AllRTProperties.PropertyInfo;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.configuration.CommonEditorSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.services.AllRTGrammarAccess;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.Group;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.ide.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ide.editor.contentassist.ContentAssistEntry;
import org.eclipse.xtext.ide.editor.contentassist.IIdeContentProposalAcceptor;
import org.eclipse.xtext.ide.editor.contentassist.IdeContentProposalCreator;
import org.eclipse.xtext.ide.editor.contentassist.IdeContentProposalPriorities;
import org.eclipse.xtext.ide.editor.contentassist.IdeContentProposalProvider;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.scoping.IScopeProvider;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

/**
 * Extends the generic IDE proposal provider, overriding keyword filtering and the Assignment and
 * RuleCall dispatch cases; the rest of the proposal machinery is inherited.
 */
public class AllRTIdeContentProposalProvider extends IdeContentProposalProvider {
	/**
	 * Used to recognize the comment terminals and the Transition rule by comparing them with the
	 * grammar element of the current node.
	 */
	@Inject @Extension private AllRTGrammarAccess _allRTGrammarAccess;
	   
	@Inject private IScopeProvider scopeProvider;

	/**
	 * Source of the framework's default priorities, from which the higher rank for custom
	 * proposals is derived.
	 */
	@Inject private IdeContentProposalPriorities prioProvider;

   /**
    * Takes the largest of the default cross-reference, plain and keyword priorities and adds 100,
    * so custom proposals given this value sort ahead of the built-in ones. The second tier used in
    * the RuleCall case sits 10 below this value, so it still stays above them.
    */
   private int getContentProposalFirstPrio() {
      return Math.max(
         Math.max(
            prioProvider.getCrossRefPriority(null, null),
            prioProvider.getDefaultPriority(null)),
         prioProvider.getKeywordPriority(null, null)) + 100;
   }
   
   /**
    * Builds a proposal whose inserted text, label and description can all differ. The creator
    * makes the entry from text, prefix and kind, the callback then sets label and description, and
    * the acceptor records it with the given priority. Callers pass an empty prefix, except the
    * package-level branch, which passes the typed prefix.
    */
   void addProposalWithDescription(String proposal, String label, String description, String prefix, String kind, ContentAssistContext context, IdeContentProposalCreator proposalCreator, IIdeContentProposalAcceptor acceptor, int priority) {
	   // The callback runs on the freshly created entry, so the label and description set here
	   // replace whatever the creator derived from the proposal text.
	   Procedure1<ContentAssistEntry> applyEntryConfig = new Procedure1<ContentAssistEntry>() {
		   @Override
		   public void apply(ContentAssistEntry entry) {
			   entry.setLabel(label);
			   entry.setDescription(description);
		   }
	   };
	   acceptor.accept(
			   proposalCreator.createProposal(proposal, prefix, context, kind, applyEntryConfig),
			   priority);
   }

   /**
    * Offers the code-snippet blocks allowed in a container body, each a [[tag]] followed by a
    * backtick-quoted body with one indented placeholder line. Each accepted snippet lowers the
    * priority by one, so the list keeps this order, and the value left after the last one is
    * returned. Example: starting at 490, the header snippets take 490 and 489. In a protocol the
    * method returns 488; otherwise the four other snippets take 488 down to 485 and 484 is
    * returned.
    */
   int addCommonCodeSnippets(String indent, IdeContentProposalCreator proposalCreator, ContentAssistContext context, IIdeContentProposalAcceptor acceptor, int priority) {
	  acceptor.accept(proposalCreator.createSnippet("[["+AllRTCodeSnippets.RT_HEADER_PREFACE+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
			  "New Code Snippet (Header Preface)", context), priority--);
	  acceptor.accept(proposalCreator.createSnippet("[["+AllRTCodeSnippets.RT_HEADER_ENDING+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
			  "New Code Snippet (Header Ending)", context), priority--);
	  
	  // Protocols get only the two header snippets; the implementation and declaration blocks are
	  // proposed only for other containers.
	  if (context.getCurrentModel() instanceof Protocol) {
		  return priority;
	  }
		   
	  acceptor.accept(proposalCreator.createSnippet("[["+AllRTCodeSnippets.RT_IMPL_PREFACE+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
			  "New Code Snippet (Implementation Preface)", context), priority--);
	  acceptor.accept(proposalCreator.createSnippet("[["+AllRTCodeSnippets.RT_IMPL_ENDING+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
			  "New Code Snippet (Implementation Ending)", context), priority--);
	  acceptor.accept(proposalCreator.createSnippet("[["+AllRTCodeSnippets.RT_DECL+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
			  "New Code Snippet (Declarations)", context), priority--);
	  acceptor.accept(proposalCreator.createSnippet("[["+AllRTCodeSnippets.RT_IMPL+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
			  "New Code Snippet (Implementations)", context), priority--);
	  
	  return priority;
   }
   
   /**
    * Offers the seven stub functions of a type descriptor for className, all at the same priority.
    * Each function name is rtg_ plus className plus an operation suffix, so for className Point
    * the first stub starts with static void rtg_Point_init(const RTObject_class* type, Point*
    * target). className may itself be a snippet placeholder such as ${1:name}; then kind is
    * SNIPPET and every occurrence becomes one linked edit field.
    */
   void addTypeDescriptorFunctionProposals(String indent, String className, String kind, ContentAssistContext context, IdeContentProposalCreator proposalCreator, IIdeContentProposalAcceptor acceptor, int prio) {
	   // Appended to the comment inside each stub body, pointing the user to the documentation on
	   // generated descriptor functions.
	   String docs = "(see https://docs.example/art-lang/cpp-extensions/#automatically-generated)"; 
	   addProposalWithDescription(
			   "static void rtg_"+className+"_init(const RTObject_class* type, " + className + "* target) {\n"
			   + indent + "// Init implementation here "+ docs +"\n}\n",
			   "New Init Function", "(type descriptor init)", "",
			   kind, context, proposalCreator, acceptor, prio);
	   addProposalWithDescription(
			   "static void rtg_"+className+"_copy(const RTObject_class* type, " + className + "* target, const " + className + "* source) {\n"
			   + indent + "// Copy implementation here "+ docs +"\n}\n",
			   "New Copy Function", "(type descriptor copy)", "",
			   kind, context, proposalCreator, acceptor, prio);
	   addProposalWithDescription(
			   "static void rtg_"+className+"_move(const RTObject_class* type, " + className + "* target, " + className + "* source) {\n"
			   + indent + "// Move implementation here "+ docs +"\n}\n",
			   "New Move Function", "(type descriptor move)", "",
			   kind, context, proposalCreator, acceptor, prio);
	   // Encode and decode stubs are wrapped in #if OBJECT_ENCODE and #if OBJECT_DECODE blocks, so
	   // the preprocessor keeps them only when those switches are nonzero. Both return 0 as a
	   // placeholder result.
	   addProposalWithDescription(
			   "#if OBJECT_ENCODE\nstatic int rtg_"+className+"_encode(const RTObject_class* type, const " + className + "* source, RTEncoding* coding) {\n"
			   + indent + "// Encode implementation here "+ docs +"\n" + indent + "return 0;\n}\n#endif\n",
			   "New Encode Function", "(type descriptor encode)", "",
			   kind, context, proposalCreator, acceptor, prio);
	   addProposalWithDescription(
			   "#if OBJECT_DECODE\nstatic int rtg_"+className+"_decode(const RTObject_class* type, " + className + "* target, RTDecoding* coding) {\n"
			   + indent + "// Decode implementation here "+ docs +"\n" + indent + "return 0;\n}\n#endif\n",
			   "New Decode Function", "(type descriptor decode)", "",
			   kind, context, proposalCreator, acceptor, prio);
	   addProposalWithDescription(
			   "static void rtg_"+className+"_destroy(const RTObject_class* type, " + className + "* target) {\n"
			   + indent + "// Destroy implementation here "+ docs +"\n}\n",
			   "New Destroy Function", "(type descriptor destroy)", "",
			   kind, context, proposalCreator, acceptor, prio);
	   // The element-count function ends its name with placeholder ${2:field}, so the user
	   // finishes the function name after insertion.
	   addProposalWithDescription(
			   "static int rtg_nefb_"+className+"_${2:field}(const RTTypeModifier* modifier, const " + className + "* source) {\n"
			   + indent + "return 0; // see https://docs.example/art-lang/cpp-extensions/#type-modifier\n}\n",
			   "New Num Element Function", "for array field", "",
			   kind, context, proposalCreator, acceptor, prio);
   }
   
   /**
    * Returning true lets the inherited code propose the keyword. When the current node is a
    * multi-line or single-line comment this returns false, so no keywords appear while typing
    * comment text.
    */
   @Override
   protected boolean filterKeyword(Keyword keyword, ContentAssistContext context) {
      if (context.getCurrentNode().getGrammarElement() == _allRTGrammarAccess.getML_COMMENTRule() || context.getCurrentNode().getGrammarElement() == _allRTGrammarAccess.getSL_COMMENTRule()) {
         return false;
      }
      return true;
   }
   
   /**
    * Returns the enclosing capsule only when the cursor is in capsule action code: a CODE rule
    * call whose current node text contains a backtick, and that is either a transition Effect or
    * the entry or exit code of a nested state machine. In every other case, including action code
    * inside a class, it returns null. The caller uses a non-null result both as its branch
    * condition and to find the capsule's ports.
    */
   private Capsule getCapsuleActionCodeContext(ContentAssistContext context, RuleCall ruleCall) {
	   String ruleName = ruleCall.getRule().getName();
	   INode node = context.getCurrentNode();
	   String nodeText = node.getText();
	   // The backtick test separates a node that already holds quoted code from one where the code
	   // has not been opened yet.
	   if ("CODE".equals(ruleName) && nodeText.contains("`")) {
		   // Action code (transition effect or entry/exit action) inside a capsule
		   Capsule capsule = EcoreUtil2.getContainerOfType(context.getCurrentModel(), Capsule.class);
		   // Outside any capsule, for example in a class state machine, no capsule-specific action
		   // snippets apply.
		   if (capsule == null)
			   return null;
		   // The rule call must be assigned within the parser rule named Effect, which is the
		   // effect code of a transition.
		   if (context.getCurrentModel() instanceof Transition &&
				   ruleCall.eContainer() instanceof Assignment &&
				   ruleCall.eContainer().eContainer() instanceof ParserRule &&
				   "Effect".equals(((ParserRule)ruleCall.eContainer().eContainer()).getName())) {
		      return capsule;
		   }
		   // For a composite state, only code assigned to its entry or exit feature counts.
		   if (context.getCurrentModel() instanceof NestedStateMachine &&
				   ruleCall.eContainer() instanceof Assignment && ( 
						   "entry".equals(((Assignment)ruleCall.eContainer()).getFeature()) ||  
						   "exit".equals(((Assignment)ruleCall.eContainer()).getFeature()))) {
		      return capsule;
		   }		   
		   return null;
	   }
	   return null;
   }
   
   /**
    * When nothing is typed and the cursor is at the target of a non-triggered transition inside a
    * state machine, proposes each state, choice, junction and exit point the helper collects. For
    * nested state machines it also proposes a history target. The inherited handling runs
    * afterwards in every case, so the framework's own cross-reference proposals are added too.
    */
   @Override
   protected void _createProposals(Assignment assignment, ContentAssistContext context, IIdeContentProposalAcceptor acceptor) {
      if (context.getPrefix().isEmpty() && context.getCurrentModel() instanceof StateMachine &&
    		  "target".equals(assignment.getFeature()) && assignment.eContainer() instanceof Group && assignment.eContainer().eContainer() instanceof ParserRule &&
    		  "NonTriggeredTransition".equals(((ParserRule)assignment.eContainer().eContainer()).getName())) {
    	  // Propose the states, choices, junctions and exit points as targets of a non-triggered transition

	         IdeContentProposalCreator proposalCreator = getProposalCreator();
	         List<State> states = new ArrayList<>();
	         List<Choice> choices = new ArrayList<>();
	         List<Junction> junctions = new ArrayList<>();
	         List<ExitPoint> exitPoints = new ArrayList<>();
	         // The helper fills the passed lists; the two null arguments stand for element
	         // categories that are not wanted as targets here.
	         AllRTModelUtils._StateMachine.getAllStateMachineElements((com.hcl.rtistic.art.artlang.StateMachine) context.getCurrentModel(), states, null, choices, junctions, null, exitPoints);
	         // Concatenates the four lists in order, so states come first, then choices, junctions
	         // and exit points, all given the same top priority.
	         List<NamedElement> result = Stream.of(states, choices, junctions, exitPoints)
	       		      .flatMap(Collection::stream)
	       		      .collect(Collectors.toList());
	         for (NamedElement ne : result) {
	            Procedure1<ContentAssistEntry> acc = e -> {
	         	   e.setSource(ne);
	         	   // Each entry keeps the element as its source and shows its metaclass name, for
	         	   // example State or Choice, as the description.
	         	   e.setDescription(ne.eClass() != null ? ne.eClass().getName() : null);
	            };
	            ContentAssistEntry entry = proposalCreator.createProposal(ne.getName(), context, "REFERENCE", acc);
	            acceptor.accept(entry, getContentProposalFirstPrio());
	         }
	         
	         // Inside a composite state, history is also a valid target; within a capsule it is
	         // written history*, elsewhere plain history.
	         if (context.getCurrentModel() instanceof NestedStateMachine) {
		         Capsule capsule = EcoreUtil2.getContainerOfType(context.getCurrentModel(), Capsule.class);
		         ContentAssistEntry entry = proposalCreator.createProposal(capsule != null ? "history*" : "history", context, "REFERENCE", null);
		         acceptor.accept(entry, getContentProposalFirstPrio());
	         }
      }
      
      super._createProposals(assignment, context, acceptor);
   }
   
   /**
    * True only when the current model is a code snippet and the text from the last newline of the
    * typed prefix up to the cursor is empty or whitespace. Example: prefix "int x;\n   " leaves "
    * ", which is blank, so true; prefix "int x;\n  y" leaves "  y", so false. Without a newline,
    * the whole prefix is tested.
    */
   private boolean onBlankLineInCodeSnippet(ContentAssistContext context) {
	  if (!(context.getCurrentModel() instanceof CodeSnippet))
		  return false;
	  int lastNewline = context.getPrefix().lastIndexOf("\n");
	  String currentLine = lastNewline != -1 ? context.getPrefix().substring(lastNewline + 1) : context.getPrefix();
	  return currentLine.isBlank();
   }
	/**
	 * Main dispatcher for template proposals. It matches the called rule's name, often with the
	 * current model type or an empty prefix, against a chain of else-if branches, and only the
	 * first matching branch adds templates. Order matters: CODE in an Event or TriggerOperation is
	 * handled before capsule action code, and capsule action code before blank lines in a code
	 * snippet. After any branch, or none, the inherited proposals follow unless the cursor is in a
	 * comment.
	 */
	@Override
   protected void _createProposals(RuleCall ruleCall, ContentAssistContext context, IIdeContentProposalAcceptor acceptor) {
		INode node = context.getCurrentNode();
	   // Any position inside a multi-line comment, or inside a single-line comment whose node does
	   // not end exactly at the cursor offset, returns before anything is proposed, inherited
	   // proposals included.
	   if (node.getGrammarElement() == _allRTGrammarAccess.getML_COMMENTRule() || (node.getGrammarElement() == _allRTGrammarAccess.getSL_COMMENTRule()
			   && (node.getOffset() + node.getLength() != context.getOffset()))) { // only propose if cursor is at end of line (and not in the middle)
		   return;
	   }
	   // Structural templates use the top priority; snippet lists use a value 10 lower, so they
	   // show after the templates but still above built-in proposals.
	   int codeSnippetFirstPrio = getContentProposalFirstPrio();
	   int codeSnippetSecondPrio = codeSnippetFirstPrio - 10;
	   // Stays null unless the capsule action-code test is reached and finds a capsule; the
	   // assignment happens inside that else-if condition.
	   Capsule capsuleActionCodeContext = null;
	   
	   CommonEditorSettings editorSettings = ConfigurationSettingsManager.getSavedEditorSettings();
	   // A fresh CharBuffer of tabSize characters is zero-filled, so its string is tabSize NUL
	   // characters; replacing them with spaces gives the indent, for example four spaces for a
	   // tab size of 4.
	   String indent = CharBuffer.allocate(editorSettings.tabSize).toString().replace('\0', ' ');
	   IdeContentProposalCreator proposalCreator = getProposalCreator();
		String ruleName = ruleCall.getRule().getName();
		// At package level with an empty prefix, offers capsule, protocol and class skeletons,
		// then at the lower priority the declarations and implementations snippets and a type
		// alias with its descriptor functions. The repeated ${2:State} placeholder makes the
		// declared state and the initial transition's target one linked edit.
		if ("PackagedElement".equals(ruleName) && context.getPrefix().isEmpty()) {
		   acceptor.accept(proposalCreator.createSnippet(
				   "capsule ${1:Name} {\n"+indent+"/* Ports */\n"+indent+"/* Parts */\n"+indent+"/* Connectors */\n"+indent+"/* State Machine */\n"+indent+"statemachine {\n"+
						   indent+indent+"state ${2:State};\n"+indent+indent+"initial -> ${2:State};\n"+
						   indent+"};\n};",
				   "New Capsule", context), codeSnippetFirstPrio);
		   acceptor.accept(proposalCreator.createSnippet(
				   "protocol ${1:Name} {\n"+indent+"/* In Events */\n"+indent+"/* Out Events */\n};",
				   "New Protocol", context), codeSnippetFirstPrio);
		   acceptor.accept(proposalCreator.createSnippet(
				   "class ${1:Name} {\n"+indent+"/* Trigger Operations */\n"+indent+"/* State Machine */\n"+indent+"statemachine {\n"+
						   indent+indent+"state ${2:State};\n"+indent+indent+"initial -> ${2:State};\n"+
						   indent+"};\n};",
				   "New Class", context), codeSnippetFirstPrio);
			// Here the typed prefix is passed on, and the description shows the snippet tag
			// itself.
			addProposalWithDescription("[["+AllRTCodeSnippets.RT_DECL+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
					"New Code Snippet (Declarations)", 
					"[["+AllRTCodeSnippets.RT_DECL+"]]", 
					context.getPrefix(), "SNIPPET", context, proposalCreator, acceptor, codeSnippetSecondPrio);
			addProposalWithDescription("[["+AllRTCodeSnippets.RT_IMPL+"]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
					"New Code Snippet (Implementations)", "[["+AllRTCodeSnippets.RT_IMPL+"]]", context.getPrefix(), "SNIPPET", context, proposalCreator, acceptor, codeSnippetSecondPrio);
			
			// ${1:name} appears in the alias and in every function name, so typing the alias name
			// once renames all descriptor functions.
			addProposalWithDescription(
					"[["+AllRTCodeSnippets.RT_DECL+"]]\n`\n" + indent + "using ${1:name} [[rt::auto_descriptor]] = ${2:type};\n`\n" +
					"[["+AllRTCodeSnippets.RT_IMPL+"]]\n`\n" + indent + "static void rtg_${1:name}_init(const RTObject_class* type, ${1:name}* target){\n" + indent + indent + "// Init implementation here\n" + indent + "}\n\n" +
					indent + "static void rtg_${1:name}_copy(const RTObject_class* type, ${1:name}* target, const ${1:name}* source){\n" + indent + indent + "// Copy implementation here\n" + indent + "}\n\n" +
					"#if OBJECT_ENCODE\n" + indent + "static int rtg_${1:name}_encode(const RTObject_class* type, const ${1:name}* source, RTEncoding* coding){\n" + indent + indent + "// Encode implementation here\n" +indent + indent + "return 0;\n" + indent + "}\n#endif\n\n" +
					"#if OBJECT_DECODE\n" + indent + "static int rtg_${1:name}_decode(const RTObject_class* type, ${1:name}* target, RTDecoding* coding){\n" + indent + indent + "// Decode implementation here\n" +indent + indent + "return 0;\n" + indent + "}\n#endif\n\n" +
					indent + "static void rtg_${1:name}_destroy(const RTObject_class* type, ${1:name}* target){\n" + indent + indent + "// Destroy implementation here\n" + indent + "}\n`",
					"New Type Alias", "with type descriptor", context.getPrefix(), "SNIPPET", context, proposalCreator, acceptor, codeSnippetSecondPrio);
			
		} else if ("Ports".equals(ruleName) && context.getPrefix().isEmpty()) {
			// Inside a capsule body, offers port, connector and part templates and the common code
			// snippets. A state machine skeleton is added only if the capsule has none yet.
			acceptor.accept(proposalCreator.createSnippet(
					"${3:service} port ${1:name} : ${2:Protocol};",
					"New Port", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"connect ${1:name} with ${2:name};",
					"New Connector", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"part ${1:name} : ${2:Capsule};",
					"New Part", context), codeSnippetFirstPrio);
			addCommonCodeSnippets(indent, proposalCreator, context, acceptor, codeSnippetSecondPrio);
			if (context.getCurrentModel() instanceof Capsule) {
				Capsule capsule = (Capsule) context.getCurrentModel();
				if (capsule.getStateMachine() == null) {
					acceptor.accept(proposalCreator.createSnippet(
							"statemachine {\n" + indent + "state ${1:State};\n" + indent + "initial -> ${1:State};\n};",
							"New State Machine", context), codeSnippetFirstPrio);
				}
			}
		} else if ("ProtocolEvents".equals(ruleName) && context.getPrefix().isEmpty()) {
			// A protocol body gets in and out event templates plus the common snippets, which stop
			// after the two header blocks because the current model is a Protocol.
			acceptor.accept(proposalCreator.createSnippet(
					"in ${1:name}();",
					"New In Event", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"out ${1:name}();",
					"New Out Event", context), codeSnippetFirstPrio);
			addCommonCodeSnippets(indent, proposalCreator, context, acceptor, codeSnippetSecondPrio);
		} else if ("CODE".equals(ruleName) && context.getCurrentModel() instanceof Event) {
			// Code within an event is its parameter type, so only a backtick-quoted type is
			// proposed; a trigger operation parameter also gets a name placeholder.
			acceptor.accept(proposalCreator.createSnippet(
					"`${1:type}`",
					"New Parameter", context), codeSnippetFirstPrio);
		} else if ("CODE".equals(ruleName) && context.getCurrentModel() instanceof TriggerOperation) {
			acceptor.accept(proposalCreator.createSnippet(
					"`${1:type}` ${2:name}",
					"New Parameter", context), codeSnippetFirstPrio);
		} else if ((capsuleActionCodeContext = getCapsuleActionCodeContext(context, ruleCall)) != null) {
			
			// Counts the predefined Timing and Frame ports of the capsule
			class PortCounter {
				/**
				 * Mutable holder: a lambda cannot assign captured local variables, so the counts
				 * and the last seen port of each kind live in this object.
				 */
				int nbrOfTimerPorts;
				int nbrOfFramePorts;
				Port aTimerPort;
				Port aFramePort;
			}
			PortCounter counter = new PortCounter();
			
			// Counts ports typed by predefined protocols named Timing or Frame, remembering the
			// last one of each; ports with user-defined protocols are skipped even when their
			// protocol has one of these names.
			AllRTModelUtils._Capsule.getAllPorts(capsuleActionCodeContext).stream().forEach(p -> {
				Protocol proto = p.getType();
				if (!AllRTLibraryUtils.isPredefinedElement(proto))
					return;
				if ("Timing".equals(proto.getName())) {
					counter.nbrOfTimerPorts++;
					counter.aTimerPort = p;
				} else if ("Frame".equals(proto.getName())) {
					counter.nbrOfFramePorts++;
					counter.aFramePort = p;
				}
			});
			
			// Timer templates appear only when the capsule has at least one timer port.
			if (counter.nbrOfTimerPorts >= 1) {
				// With exactly one timer port, its name becomes the placeholder default; with
				// several, the generic name timerPort is offered for the user to replace. Example:
				// a single port named timer gives ${1:timer}.informIn(...).
				String portName = counter.nbrOfTimerPorts == 1 ? counter.aTimerPort.getName() : "timerPort"; 
				addProposalWithDescription("RTTimerId tid = ${1:"+portName+"}.informIn(RTTimespec(${2:seconds}, ${3:nanoseconds}));\n" +
						"if (!tid.isValid()) {\n"+indent+"// timer could not be set\n}", "Set Timer", "one-shot timer", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
				addProposalWithDescription("RTTimerId tid = ${1:"+portName+"}.informEvery(RTTimespec(${2:seconds}, ${3:nanoseconds}));\n" + 
						"if (!tid.isValid()) {\n"+indent+"// timer could not be set\n}", "Set Timer ", "periodic timer", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
			}
			if (counter.nbrOfFramePorts >= 1) {
				// Frame ports use the same naming rule; both incarnate templates test the returned
				// id and mark where a failed incarnation is handled.
				String portName = counter.nbrOfFramePorts == 1 ? counter.aFramePort.getName() : "framePort";
				addProposalWithDescription("RTActorId aid = ${1:"+portName+"}.incarnate(${2:part});\n" +
						"if (!aid.isValid()) {\n"+indent+"// incarnation failed\n}", "Incarnate", "optional part", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
				addProposalWithDescription("RTActorId aid = ${1:"+portName+"}.incarnateCustom(${2:part}, RTActorFactory([this](RTController* c, RTActorRef* a, int index) {\n" +
						indent + "return new ${3:capsule}(c, a);\n}));\n" +
						"if (!aid.isValid()) {\n"+indent+"// incarnation failed\n}", "Incarnate ", "optional part with factory", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
			}
		} else if ("CODE".equals(ruleName) && onBlankLineInCodeSnippet(context)) {
			// Reached only on a blank line inside a code snippet; the snippet's tag name and its
			// owner (class, capsule or package) select the templates.
			CodeSnippet codeSnippet = (CodeSnippet) context.getCurrentModel();
			if (AllRTCodeSnippets.RT_HEADER_PREFACE.equals(codeSnippet.getName()) || AllRTCodeSnippets.RT_IMPL_PREFACE.equals(codeSnippet.getName())) {
				// Propose include file for current file (if no `declarations` is present, it's probably a protocol header file)
				Resource resource = context.getResource();
				// An empty resource yields null, which fails the instanceof test below.
				EObject rootPackage = !resource.getContents().isEmpty() ? resource.getContents().get(0) : null;
				if ((rootPackage instanceof com.hcl.rtistic.art.artlang.Package) && ((com.hcl.rtistic.art.artlang.Package)rootPackage).getPackagedElement().stream().anyMatch(e -> e instanceof CodeSnippet && AllRTCodeSnippets.RT_DECL.equals(((CodeSnippet)e).getName()))) {
					URI uri = resource.getURI();
					String fileName = uri.lastSegment();
					addProposalWithDescription("#include \""+fileName+".h\"", "New Include", fileName+".h", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
				}
			}
			// In a class, the declarations snippet gets a constructor declaration. The
			// implementations snippet gets a constructor definition calling rtg_init1, plus
			// descriptor stubs with the real class name filled in, hence kind FUNCTION.
			if (codeSnippet.eContainer() instanceof com.hcl.rtistic.art.artlang.Class) {
				String className = ((com.hcl.rtistic.art.artlang.Class)codeSnippet.eContainer()).getName();
				if (AllRTCodeSnippets.RT_DECL.equals(codeSnippet.getName())) {
					addProposalWithDescription(className +"();", "New Constructor", "for class", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);	
				} else if (AllRTCodeSnippets.RT_IMPL.equals(codeSnippet.getName())) {
					addProposalWithDescription(className +"::"+ className +"() {\n"+
							indent + "rtg_init1();\n"+
							indent + "${1:// YourCodeHere}\n}", "New Constructor", "for class", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addTypeDescriptorFunctionProposals(indent, className, "FUNCTION", context, proposalCreator, acceptor, codeSnippetFirstPrio);
				}
			} else if (codeSnippet.eContainer() instanceof Capsule) {
				// In a capsule, the declarations snippet gets the constructor, destructor and four
				// RTActor override declarations, and the implementations snippet the matching
				// definitions, all with the capsule name filled in.
				String capsuleName = ((Capsule)codeSnippet.eContainer()).getName();
				if (AllRTCodeSnippets.RT_DECL.equals(codeSnippet.getName())) {
					addProposalWithDescription(capsuleName +"(RTController* rtg_rts, RTActorRef* rtg_ref);", "New Constructor", "for capsule", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);					
					addProposalWithDescription("virtual ~"+capsuleName+"();", "New Destructor", "for capsule", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("virtual void unexpectedMessage() override;", "Override unexpectedMessage()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("virtual void _predestroy() override;", "Override _predestroy()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("virtual void rtgStateEntry() override;", "Override rtgStateEntry()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("virtual void logMsg() override;", "Override logMsg()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);					
				} else if (AllRTCodeSnippets.RT_IMPL.equals(codeSnippet.getName())) {
					addProposalWithDescription(capsuleName +"::~"+ capsuleName +"() {\n"+
							indent + "${1:// YourCodeHere}\n}", "New Destructor", "for capsule", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					// The constructor definition passes both parameters on to SUPER in its
					// initializer list, matching the declared signature.
					addProposalWithDescription(capsuleName +"::"+ capsuleName +"(RTController* rtg_rts, RTActorRef* rtg_ref)\n"+
							indent + ": SUPER(rtg_rts, rtg_ref) {\n"+
							indent + "${1:// YourCodeHere}\n}", "New Constructor", "for capsule", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);					
					addProposalWithDescription("void "+ capsuleName +"::unexpectedMessage() {\n" + indent + "${1:// YourCodeHere}\n}",
							"Override unexpectedMessage()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					// User code is placed before the SUPER::_predestroy() call, so the base
					// behavior runs last.
					addProposalWithDescription("void "+ capsuleName +"::_predestroy() {\n"+
							indent + "${1:// YourCodeHere}\n"+
							indent + "SUPER::_predestroy();\n}",
							"Override _predestroy()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("void "+ capsuleName +"::rtgStateEntry() {\n" + indent + "${1:// YourCodeHere}\n}",
							"Override rtgStateEntry()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("void "+ capsuleName +"::logMsg() {\n" + indent + "${1:// YourCodeHere}\n}",
							"Override logMsg()", "from RTActor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);					
				}
			} else {
				// At package level, declarations get type definitions marked
				// [[rt::auto_descriptor]]. The labels with a trailing space keep the
				// field-descriptor variants distinct from the plain struct and class entries.
				if (AllRTCodeSnippets.RT_DECL.equals(codeSnippet.getName())) {
					addProposalWithDescription("enum [[rt::auto_descriptor]] ${1:name} {\n" + indent + "${2:literals}\n};",
							"New Enum", "with type descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("struct [[rt::auto_descriptor]] ${1:name} {\n" + indent + "\n};",
							"New Struct", "with type descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("class [[rt::auto_descriptor]] ${1:name} {\n" + indent + "\n};",
							"New Class", "with type descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("struct [[rt::auto_descriptor]] ${1:name} {\npublic:\n" + indent + "static const RTFieldDescriptor rtg_${1:name}_fields[];\n};",
							"New Struct ", "with type and field descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("class [[rt::auto_descriptor]] ${1:name} {\npublic:\n" + indent + "static const RTFieldDescriptor rtg_${1:name}_fields[];\n};",
							"New Class ", "with type and field descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("typedef ${1:type} [[rt::auto_descriptor]] ${2:name};",
							"New Typedef", "with type descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					addProposalWithDescription("using ${1:name} [[rt::auto_descriptor]] = ${2:type};",
							"New Type Alias", "with type descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);					
				} else if (AllRTCodeSnippets.RT_IMPL.equals(codeSnippet.getName())) {
					// Package-level implementations get descriptor stubs whose type name is
					// placeholder ${1:name}, linking every occurrence, followed by a template for
					// a hand-written descriptor object.
					addTypeDescriptorFunctionProposals(indent, "${1:name}", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
					String docs = "(see https://docs.example/art-lang/cpp-extensions/#manually-implemented)"; 
					// Fills each descriptor slot with nullptr or 0. The move slot is emitted only
					// when the RT_VERSION_NUMBER test passes, and the decode and encode slots only
					// when their switches are set.
					addProposalWithDescription("// Type descriptor for ${1:name} "+ docs +"\n" +
								"const RTObject_class RTType_${1:name} =\n" +
								"{\n" +
								indent+"nullptr /* super */,\n" +
								indent+"nullptr /* super accessor */,\n" +
								indent+"\"${1:name}\" /* name */,\n" +
								indent+"0 /* RTVersionId */,\n" +
								indent+"sizeof(${1:name}) /* size */,\n" +
								indent+"nullptr /* init function */,\n" +
								indent+"nullptr /* copy function */,\n" +
								indent+"nullptr /* init function */,\n" +
								"#if RT_VERSION_NUMBER >= 7105\n" + indent + "nullptr /* move function */,\n" + "#endif\n" +
								"#if OBJECT_DECODE\n" + indent + "nullptr /* decode function */,\n" + "#endif\n" +
								"#if OBJECT_ENCODE\n" + indent + "nullptr /* encode function */,\n" + "#endif\n" +
								indent+"0 /* num fields */,\n" +
								indent+"nullptr /* field descriptor */\n" +
								"};", "New Type Descriptor Object", "for manual type descriptor", "", "SNIPPET", context, proposalCreator, acceptor, codeSnippetFirstPrio);
				}
			}
		} else if ("Effect".equals(ruleName) && context.getCurrentModel() instanceof TriggeredTransition) {
			// A guard is offered only if none exists. The trigger template starts with on when the
			// transition has no triggers, and with a comma otherwise, so it appends to the
			// existing trigger list.
			TriggeredTransition tt = (TriggeredTransition) context.getCurrentModel();
			if (tt.getGuard() == null) {
				acceptor.accept(proposalCreator.createSnippet(
						"when\n`\n" + indent + "${1:// YourCodeHere}\n`",
						"New Transition Guard", context), codeSnippetFirstPrio);
			}
			if (tt.getTrigger().isEmpty()) {
				acceptor.accept(proposalCreator.createSnippet(
						"on ${1:port}.${2:event}",
						"New Transition Trigger", context), codeSnippetFirstPrio);
			} else {
				acceptor.accept(proposalCreator.createSnippet(
						", ${1:port}.${2:event}",
						"New Transition Trigger", context), codeSnippetFirstPrio);
			}
		} else if ("Effect".equals(ruleName) && context.getCurrentModel() instanceof NonTriggeredTransition) {
			// An unguarded non-triggered transition likewise gets a guard template. Its trigger
			// template uses port.event inside a capsule and a trigger operation call elsewhere.
			NonTriggeredTransition tt = (NonTriggeredTransition) context.getCurrentModel();
			if (tt.getGuard() == null) {
				acceptor.accept(proposalCreator.createSnippet(
						"when\n`\n" + indent + "${1:// YourCodeHere}\n`",
						"New Transition Guard", context), codeSnippetFirstPrio);
			}
			if (EcoreUtil2.getContainerOfType(context.getCurrentModel(), Capsule.class) != null) {
				acceptor.accept(proposalCreator.createSnippet(
						"on ${1:port}.${2:event}",
						"New Transition Trigger", context), codeSnippetFirstPrio);
			} else {
				acceptor.accept(proposalCreator.createSnippet(
						"on ${1:triggerop}()",
						"New Transition Trigger", context), codeSnippetFirstPrio);
			}
		} else if ("Transition".equals(ruleName) && context.getPrefix().isEmpty()) {
			// With an empty prefix in a state machine body, offers initial, triggered and
			// non-triggered transitions, states, composite states, choices and junctions. The
			// triggered-transition template uses port.event in a capsule and a trigger operation
			// otherwise. Nested state machines also get internal transitions, entry and exit
			// actions, and entry and exit points.
			acceptor.accept(proposalCreator.createSnippet(
					"initial -> ${1:toState};",
					"New Initial Transition", context), codeSnippetFirstPrio);
			Capsule capsule = EcoreUtil2.getContainerOfType(context.getCurrentModel(), Capsule.class);
			if (capsule != null) {
				acceptor.accept(proposalCreator.createSnippet(
					"${1:fromState} -> ${2:toState} on ${3:port}.${4:event}\n`\n" + indent + "${5:// YourCodeHere}\n`;",
					"New Triggered Transition", context), codeSnippetFirstPrio);
			} else {
				acceptor.accept(proposalCreator.createSnippet(
					"${1:fromState} -> ${2:toState} on ${3:triggerop}()\n`\n" + indent + "${5:// YourCodeHere}\n`;",
					"New Triggered Transition", context), codeSnippetFirstPrio);
			}
			acceptor.accept(proposalCreator.createSnippet(
					"${1:from} -> ${2:to}\n`\n" + indent + "${3:// YourCodeHere}\n`;",
					"New Non-Triggered Transition", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"state ${1:Name};",
					"New State", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"state ${1:Name} {\n};",
					"New Composite State", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"choice ${1:name};",
					"New Choice", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"junction ${1:name};",
					"New Junction", context), codeSnippetFirstPrio);
			if (context.getCurrentModel() instanceof NestedStateMachine) {
				acceptor.accept(proposalCreator.createSnippet(
						"${1:name}: on ${2:trigger}\n`\n" + indent + "${3:// YourCodeHere}\n`;",
						"New Internal Transition", context), codeSnippetFirstPrio);
				acceptor.accept(proposalCreator.createSnippet("entry\n`\n" + indent + "${1:// YourCodeHere}\n`;",
						"New Entry Action", context), codeSnippetFirstPrio);
				acceptor.accept(proposalCreator.createSnippet("exit\n`\n" + indent + "${1:// YourCodeHere}\n`;",
						"New Exit Action", context), codeSnippetFirstPrio);
				acceptor.accept(proposalCreator.createSnippet(
						"entrypoint ${1:name};",
						"New Entry Point", context), codeSnippetFirstPrio);
				acceptor.accept(proposalCreator.createSnippet(
						"exitpoint ${1:name};",
						"New Exit Point", context), codeSnippetFirstPrio);
			}
		} else if ("TriggerOperations".equals(ruleName) && context.getPrefix().isEmpty()) {
			// A class body gets a trigger operation template and the common code snippets. A state
			// machine skeleton is added when the class has none yet.
			acceptor.accept(proposalCreator.createSnippet("trigger ${1:name}();", "New Trigger Operation", context),
					codeSnippetFirstPrio);
			addCommonCodeSnippets(indent, proposalCreator, context, acceptor, codeSnippetSecondPrio);
			if (context.getCurrentModel() instanceof com.hcl.rtistic.art.artlang.Class) {
				com.hcl.rtistic.art.artlang.Class cls = (com.hcl.rtistic.art.artlang.Class) context.getCurrentModel();
				if (cls.getStateMachine() == null) {
					acceptor.accept(proposalCreator.createSnippet(
							"statemachine {\n" + indent + "state ${1:State};\n" + indent + "initial -> ${1:State};\n};",
							"New State Machine", context), codeSnippetFirstPrio);
				}
			}
		} else if ("Properties".equals(ruleName)) {
			// The properties block starts on a new line, except in a state machine, where it is
			// inserted without the leading newline.
			String leadingNewLine = "\n";
			if (context.getCurrentModel() instanceof StateMachine)
				leadingNewLine = "";
			acceptor.accept(proposalCreator.createSnippet(leadingNewLine + "[[rt::properties(\n" + indent + "${1:property}=${2:value}\n)]]\n", "New Properties", context),
					codeSnippetFirstPrio);
		} else if ("Property".equals(ruleName)) {
			List<AllRTProperties.PropertyInfo> properties;
			// If the parent node is a call of the Transition rule, the triggered-transition
			// property set is used; otherwise the set comes from the container of the current
			// model. A null list offers nothing.
			if (node.getParent().getGrammarElement() instanceof RuleCall && ((RuleCall) node.getParent().getGrammarElement()).getRule() == _allRTGrammarAccess.getTransitionRule())
				properties = AllRTProperties.getProperties(ArtlangPackage.eINSTANCE.getTriggeredTransition());
			else
				properties = AllRTProperties.getProperties(context.getCurrentModel().eContainer());
			if (properties != null) {
				for (PropertyInfo prop : properties) {
					// Each property is proposed as name=value with its type info as the editable
					// default, except the color property, which defaults to a quoted red hex
					// value.
					String propDefaultValue = prop.getTypeInfo();
					if (AllRTProperties.COLOR.equals(prop.name)) {
						propDefaultValue = "\"#ff0000\""; // offer red as the default color
					}
					acceptor.accept(
							proposalCreator.createSnippet(prop.name + "=${1:" + propDefaultValue + "}", "Set \""+prop.name+"\"", context),
							codeSnippetFirstPrio);
				}
			}
		} else if ("PROPERTY_VALUE".equals(ruleName) && context.getCurrentModel() instanceof Property) {
			Property prop = (Property) context.getCurrentModel();
			// The property's owner sits two containers above it. Its declared type decides the
			// values: true and false for Boolean, and lower-cased constant names for enums. Other
			// types, or a name with no known info, give nothing.
			PropertyInfo propInfo = AllRTProperties.getProperty(prop.eContainer().eContainer(), prop.getName());
			if (propInfo != null) {
				if (propInfo.type == Boolean.class) {
					acceptor.accept(proposalCreator.createSnippet("true", "true", context), codeSnippetFirstPrio);
					acceptor.accept(proposalCreator.createSnippet("false", "false", context), codeSnippetFirstPrio);
				} else if (propInfo.type.isEnum()) {
					for (Object literal : propInfo.type.getEnumConstants()) {
						String lt = literal.toString().toLowerCase();
						acceptor.accept(proposalCreator.createSnippet(lt, lt, context), codeSnippetFirstPrio);
					}
				}
			}
		} else if ("CodeSnippet".equals(ruleName) && context.getCurrentModel() instanceof Part) {
			// For a part, proposes create and destroy snippets. When the part has a type, the
			// create body returns a new instance of it built from rtg_rts and rtg_ref; otherwise
			// it holds a placeholder line.
			Part part = (Part) context.getCurrentModel();
			String createImpl = "${1:// YourCodeHere}";
			if (part.getType() != null) {
				String capsuleClass = AllRTMiscUtils.getNameFromReference(part, part.getType());
				createImpl = "return new " + capsuleClass + "(rtg_rts, rtg_ref);";
			}
			acceptor.accept(proposalCreator.createSnippet("[[" + AllRTCodeSnippets.RT_CREATE + "]]\n`\n" + indent + createImpl + "\n`",
					"New Create Function", context), codeSnippetFirstPrio);
			acceptor.accept(proposalCreator.createSnippet(
					"[[" + AllRTCodeSnippets.RT_DESTROY + "]]\n`\n" + indent + "${1:// YourCodeHere}\n`",
					"New Destroy Function", context), codeSnippetFirstPrio);
		}

	  // Runs whether or not a branch matched, so grammar-driven proposals are appended after the
	  // custom ones whenever the comment check has passed.
	  super._createProposals(ruleCall, context, acceptor);
   }

   }
