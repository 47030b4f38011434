/*
 * Formats artlang model text in an Xtext editor by attaching whitespace rules to the keywords and
 * feature values of each model object. Formatting starts at a package. The package method
 * overrides the indentation preference with a run of spaces as wide as the saved editor tab size,
 * then hands each packaged element to the document. The document routes each object to the most
 * specific format overload. Each overload sets spacing for its own tokens, then passes contained
 * objects such as properties, ports, parts, state machines, vertices and transitions back to the
 * document. Template headers, and the rules shared by three transition kinds, go through two
 * private helpers that are called directly rather than through the document.
 */
package com.hcl.rtistic.art.formatting;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Template;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggerOperations;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.configuration.CommonEditorSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;

import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.formatting2.AbstractJavaFormatter;
import org.eclipse.xtext.formatting2.FormatterPreferenceKeys;
import org.eclipse.xtext.formatting2.IFormattableDocument;
import org.eclipse.xtext.formatting2.regionaccess.ISemanticRegion;
import org.eclipse.xtext.preferences.ITypedPreferenceValues;
import org.eclipse.xtext.preferences.MapBasedPreferenceValues;

/**
 * Keeps no state of its own beyond the request preferences set in the package method; every other
 * method only records spacing rules on the document it is given.
 */
public class AllRTFormatter  extends AbstractJavaFormatter {
	 // Indentation for this request follows the saved editor tab size
	  protected void format(final com.hcl.rtistic.art.artlang.Package _package,
	      final IFormattableDocument doc) {    
		  
		// Settings are read each time a package is formatted, so a changed tab size applies the
		// next time formatting runs.
		CommonEditorSettings editorSettings = ConfigurationSettingsManager.getSavedEditorSettings();
		  
		// CharBuffer.allocate fills the buffer with NUL characters, so replacing them yields
		// exactly tabSize spaces; a tab size of 4 gives four spaces, and a negative tab size makes
		// allocate throw IllegalArgumentException.
		String indentString =
				 CharBuffer.allocate(editorSettings.tabSize).toString()
				 .replace('\0', ' ');
		 
		ITypedPreferenceValues prefs = this.getPreferences();
		Map<String,String> map = new HashMap<String,String>();
		map.put(FormatterPreferenceKeys.indentation.getId(), indentString);
		// MapBasedPreferenceValues looks a key up in the map first and falls back to the existing
		// preferences, so only the indentation key changes and every other formatter setting keeps
		// its value.
		MapBasedPreferenceValues newPrefs = new MapBasedPreferenceValues(prefs, map);
		// Storing the wrapped values on the request puts the override in place before any element
		// below is formatted, so the indent rules those formatters add use this spacing.
		this.getRequest().setPreferences(newPrefs);
		
		
		
	    // Each packaged element goes to the overload for its runtime type, such as the protocol,
	    // capsule or class formatter.
	    for (final PackagedElement packagedElement : _package.getPackagedElement()) {
	      doc.format(packagedElement);
	    }

	  }
	  
	 /**
	  * Lays out a protocol header on one line with single spaces between the keyword, name, colon
	  * and base, then puts the body on new indented lines inside the braces.
	  */
	 protected void format(final Protocol protocol, final IFormattableDocument doc) {
		    doc.prepend(this.regionFor(protocol).keyword("protocol"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(protocol).keyword("protocol"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(protocol).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(protocol).keyword(":"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(protocol).feature(ArtlangPackage.Literals.PROTOCOL__BASE), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(protocol).keyword("{"), ( it) ->
		      this.newLine(it)
		    );
		    // interior indents only the text between the braces, so the braces themselves stay at
		    // the protocol's own level.
		    doc.interior(this.regionFor(protocol).keyword("{"), this.regionFor(protocol).keyword("}"), ( it) ->
		      this.indent(it)
		    );
		    doc.prepend(this.regionFor(protocol).keyword("}"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.prepend(this.regionFor(protocol).keyword(";"), ( it) ->
		      this.noSpace(it)
		    );
		    // setNewLines(1, 1, 2) requires at least one line break and allows at most two, so one
		    // blank line after a protocol is kept while three existing line breaks shrink to two.
		    doc.append(this.regionFor(protocol).keyword(";"), ( it) ->
		    	it.setNewLines(1, 1, 2)
		    );
		    // Properties are handled before the event groups; the properties overload starts its
		    // opening double bracket on a new line.
		    doc.format(protocol.getProperties());
		    for (final ProtocolEvents protocolEvents : protocol.getProtocolEvents()) {
		      doc.format(protocolEvents);
		    }
		  }
	  /**
	   * An event group keeps one space after its direction and after the comma rule's comma, and
	   * ends its line after the semicolon; the spacing inside each event comes from the Event
	   * overload.
	   */
	  protected void format(final ProtocolEvents protocolEvents, final IFormattableDocument doc) {
		    doc.append(this.regionFor(protocolEvents).feature(ArtlangPackage.Literals.PROTOCOL_EVENTS__DIRECTION), ( it) -> 
		    	this.oneSpace(it)
		    );
		    doc.append(this.regionFor(protocolEvents).keyword(","), ( it) -> 
		    	this.oneSpace(it)
		    );
		    doc.append(this.regionFor(protocolEvents).keyword(";"), ( it) -> 
		    	this.newLine(it)
		    );
		    for (final Event event : protocolEvents.getEvent()) {
		      doc.format(event);
		    }

		  }
		  
		  /**
		   * Keeps an event signature tight: the name, opening parenthesis, data type and closing
		   * parenthesis print with no space between them, while redefine and the base event
		   * reference each get one trailing space.
		   */
		  protected void format(final Event event, final IFormattableDocument doc) {
		    doc.append(this.regionFor(event).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(event).keyword("redefine"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(event).feature(ArtlangPackage.Literals.EVENT__BASE_EVENT), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(event).keyword("("), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(event).feature(ArtlangPackage.Literals.EVENT__DATATYPE), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(event).keyword(")"), ( it) ->
		      this.noSpace(it)
		    );
		  }

		  /**
		   * Places a properties block on its own line: the opening double bracket starts a new
		   * line, the contents after the opening parenthesis start on a new indented line, and the
		   * comma rule breaks the line after a property.
		   */
		  protected void format(final Properties properties, final IFormattableDocument doc) {
		    doc.prepend(this.regionFor(properties).keyword("[["), ( it) ->
		      this.newLine(it)
		    );
		    doc.append(this.regionFor(properties).keyword("[["), ( it) ->
		      this.noSpace(it)
		    );
		    // The double colon is glued to the tokens on both sides.
		    doc.surround(this.regionFor(properties).keyword("::"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(properties).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(properties).keyword("("), ( it) ->
		      this.newLine(it)
		    );
		    doc.interior(this.regionFor(properties).keyword("("), this.regionFor(properties).keyword(")"), ( it) ->
		      this.indent(it)
		    );
		    // The closing parenthesis moves to a new line at the outer level, because interior
		    // indents only the text strictly between the parentheses.
		    doc.prepend(this.regionFor(properties).keyword(")"), ( it) ->
		      this.newLine(it)
		    );
		    doc.append(this.regionFor(properties).keyword(")"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(properties).keyword(","), ( it) ->
		      this.newLine(it)
		    );
		    // A line break after the closing double bracket keeps whatever follows the block off
		    // its line.
		    doc.append(this.regionFor(properties).keyword("]]"), ( it) ->
		      this.newLine(it)
		    );
		    for (final Property property : properties.getProperty()) {
		      doc.format(property);
		    }

		  }

		  /**
		   * Prints a property as name, one space, equals, one space, value, with no space after
		   * the value so a following comma or parenthesis attaches to it.
		   */
		  protected void format(final Property property, final IFormattableDocument doc) {
		    doc.append(this.regionFor(property).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(property).keyword("="), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(property).feature(ArtlangPackage.Literals.PROPERTY__VALUE), ( it) ->
		      this.noSpace(it)
		    );
		  }
		  
		  /**
		   * Formats the template header first, then the capsule header, properties, braces and
		   * semicolons, and finally hands code snippets, port groups, part groups, connectors and
		   * the state machine to the document.
		   */
		  protected void format(final Capsule capsule, final IFormattableDocument doc) {
		    this.formatTemplateDeclaration(capsule, doc);
		    for (final TemplateParameter tp : capsule.getTemplateParameter()) {
		      doc.format(tp);
		    }
		    doc.append(this.regionFor(capsule).keyword("abstract"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(capsule).keyword("capsule"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(capsule).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.format(capsule.getProperties());
		    // allRegionsFor returns every comma of the capsule, whereas regionFor would return
		    // only the first, so no comma here keeps a space before it.
		    for (final ISemanticRegion sr : this.allRegionsFor(capsule).<ISemanticRegion>keywords(",")) {
		      doc.prepend(sr, ( it) ->
		        this.noSpace(it)
		      );
		    }
		    // The base and base code references each get one space before them.
		    doc.prepend(this.regionFor(capsule).feature(ArtlangPackage.Literals.CAPSULE__BASE), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(capsule).feature(ArtlangPackage.Literals.CAPSULE__BASE_CODE), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(capsule).keyword("{"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(capsule).keyword("{"), ( it) ->
		      this.newLine(it)
		    );
		    // Each line strictly between the braces is indented by one unit, which is the space
		    // string built from the tab size in the package formatter.
		    doc.interior(this.regionFor(capsule).keyword("{"), this.regionFor(capsule).keyword("}"), ( it) ->
		      this.indent(it)
		    );
		    doc.prepend(this.regionFor(capsule).keyword("}"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(capsule).keyword("}"), ( it) ->
		      this.noSpace(it)
		    );
		    // Each semicolon of the capsule is pulled against the token before it and ends its
		    // line, so every member declaration sits on its own line.
		    for (final ISemanticRegion sr : this.allRegionsFor(capsule).<ISemanticRegion>keywords(";")) {
		      doc.prepend(sr, (it_1) ->
		        this.noSpace(it_1)
		      );
		      doc.append(sr, (it_1) ->
		        this.newLine(it_1)
		      );
		    }
		    for (final CodeSnippet snippet : capsule.getCodeSnippet()) {
		      doc.format(snippet);
		    }
		    for (final Ports ports : capsule.getPorts()) {
		      doc.format(ports);
		    }
		    for (final Parts parts : capsule.getParts()) {
		      doc.format(parts);
		    }
		    for (final Connector connector : capsule.getConnectors()) {
		      doc.format(connector);
		    }
		    // The statemachine keyword is separated from what follows by one space; the
		    // StateMachine overload adds the line break and indentation inside its braces.
		    doc.append(this.regionFor(capsule).keyword("statemachine"), (it_1) ->
		      this.oneSpace(it_1)
		    );
		    doc.format(capsule.getStateMachine());
		  }
		  /**
		   * Each modifier keyword present gets one trailing space, so several modifiers in a row
		   * stay separated by exactly one space.
		   */
		  protected void format(final PortModifier portModifier, final IFormattableDocument doc) {
		    doc.append(this.regionFor(portModifier).keyword("service"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(portModifier).keyword("behavior"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(portModifier).keyword("notify"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(portModifier).keyword("unwired"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(portModifier).keyword("publish"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(portModifier).keyword("subscribe"), ( it) ->
		      this.oneSpace(it)
		    );
		  }

		  protected void format(final Ports ports, final IFormattableDocument doc) {
		    doc.append(this.regionFor(ports).keyword("port"), ( it) ->
		      this.oneSpace(it)
		    );
		    // The modifier is formatted by a direct call rather than through the document; when
		    // one is present it precedes the port keyword, which then also gets a single space
		    // before it.
		    if (ports.getModifier() != null) {
		      this.format(ports.getModifier(), doc);
		      doc.prepend(this.regionFor(ports).keyword("port"), ( it) ->
		        this.oneSpace(it)
		      );
		    }
		    doc.prepend(this.regionFor(ports).keyword(","), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(ports).keyword(","), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(ports).keyword(";"), ( it) ->
		      this.noSpace(it)
		    );
		    // A line break after the semicolon gives each port group its own line.
		    doc.append(this.regionFor(ports).keyword(";"), ( it) ->
		      this.newLine(it)
		    );
		    for (final Port port : ports.getPort()) {
		      doc.format(port);
		    }

		  }

		  /**
		   * Spacing after the name depends on conjugation: a conjugated port keeps its name
		   * against the next token and puts the single space after the tilde, while a plain port
		   * puts the space right after the name.
		   */
		  protected void format(final Port port, final IFormattableDocument doc) {
		    boolean _isConjugated = port.isConjugated();
		    if (_isConjugated) {
		      doc.append(this.regionFor(port).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		        this.noSpace(it)
		      );
		      doc.append(this.regionFor(port).keyword("~"), ( it) ->
		        this.oneSpace(it)
		      );
		    } else {
		      doc.append(this.regionFor(port).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		        this.oneSpace(it)
		      );
		    }
		    doc.append(this.regionFor(port).keyword("redefine"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(port).keyword("exclude"), ( it) ->
		      this.oneSpace(it)
		    );
		    // Port properties are handed to the document between the modifier keywords and the
		    // colon rule; each call only adds rules, so this order does not change the result.
		    doc.format(port.getProperties());
		    doc.surround(this.regionFor(port).keyword(":"), ( it) ->
		      this.oneSpace(it)
		    );
		    // A multiplicity bracket is set off by one space from what precedes it, while its
		    // contents hug both brackets.
		    doc.prepend(this.regionFor(port).keyword("["), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(port).keyword("["), ( it) ->
		      this.noSpace(it)
		    );
		    doc.prepend(this.regionFor(port).keyword("]"), ( it) ->
		      this.noSpace(it)
		    );
		  }

		  /**
		   * Part groups put one space after the kind and after the part keyword, keep the comma
		   * tight before and spaced after, and end the line at the semicolon.
		   */
		  protected void format(final Parts parts, final IFormattableDocument doc) {
		    doc.append(this.regionFor(parts).feature(ArtlangPackage.Literals.PARTS__KIND), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(parts).keyword("part"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(parts).keyword(","), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(parts).keyword(","), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(parts).keyword(";"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(parts).keyword(";"), ( it) ->
		      this.newLine(it)
		    );
		    for (final Part part : parts.getPart()) {
		      doc.format(part);
		    }

		  }
			
		  /**
		   * Prints a part with one space on each side of the colon and tight multiplicity
		   * brackets; the range dots are glued to both bounds, so a range such as 0..5 stays
		   * without spaces.
		   */
		  protected void format(final Part part, final IFormattableDocument doc) {
		    doc.append(this.regionFor(part).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(part).keyword("redefine"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(part).keyword("exclude"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(part).keyword(":"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.prepend(this.regionFor(part).keyword("["), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(part).keyword("["), ( it) ->
		      this.noSpace(it)
		    );
		    doc.prepend(this.regionFor(part).keyword("]"), ( it) ->
		      this.noSpace(it)
		    );
		    doc.surround(this.regionFor(part).keyword(".."), ( it) ->
		      this.noSpace(it)
		    );
		    doc.append(this.regionFor(part).keyword(":"), ( it) ->
		      this.oneSpace(it)
		    );
		  }

		  /**
		   * Connectors get single spaces after the name, connect and with, which keeps the whole
		   * declaration on one line.
		   */
		  protected void format(final Connector connector, final IFormattableDocument doc) {
		    doc.append(this.regionFor(connector).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(connector).keyword("connect"), ( it) ->
		      this.oneSpace(it)
		    );
		    doc.append(this.regionFor(connector).keyword("with"), ( it) ->
		      this.oneSpace(it)
		    );
		  }
  /**
   * Follows the capsule layout for a class header, but ends with code snippets, trigger operations
   * and the state machine instead of ports, parts and connectors. Its semicolon gets the same
   * one-to-two line break range the protocol uses.
   */
  protected void format(final com.hcl.rtistic.art.artlang.Class cls, final IFormattableDocument doc) {
    this.formatTemplateDeclaration(cls, doc);
    doc.append(this.regionFor(cls).keyword("abstract"), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(cls).keyword("class"), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(cls).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
      this.oneSpace(it)
    );
    doc.format(cls.getProperties());
    for (final ISemanticRegion sr : this.allRegionsFor(cls).<ISemanticRegion>keywords(",")) {
      doc.prepend(sr, (it_1) ->
        this.noSpace(it_1)
      );
    }
    // Both base features are collected in one query, so each occurrence of either one, not only
    // the first, gets one space before it.
    for (final ISemanticRegion sr_1 : this.allRegionsFor(cls).<ISemanticRegion>features(
      ArtlangPackage.Literals.CLASS__BASE, 
      ArtlangPackage.Literals.CLASS__BASE_CODE)) {
      doc.prepend(sr_1, (it_2) ->
        this.oneSpace(it_2)
      );
    }
    doc.prepend(this.regionFor(cls).keyword("{"), (it_2) ->
      this.oneSpace(it_2)
    );
    doc.append(this.regionFor(cls).keyword("{"), (it_2) ->
      this.newLine(it_2)
    );
    // The class body is indented by one unit between its braces, as in the capsule.
    doc.interior(this.regionFor(cls).keyword("{"), this.regionFor(cls).keyword("}"), (it_2) ->
      this.indent(it_2)
    );
    doc.prepend(this.regionFor(cls).keyword("}"), (it_2) ->
      this.noSpace(it_2)
    );
    doc.append(this.regionFor(cls).keyword("}"), (it_2) ->
      this.noSpace(it_2)
    );
    doc.prepend(this.regionFor(cls).keyword(";"), (it_2) ->
      this.noSpace(it_2)
    );
    doc.append(this.regionFor(cls).keyword(";"), (it_2) ->
      it_2.setNewLines(1, 1, 2)
    );
    for (final CodeSnippet snippet : cls.getCodeSnippet()) {
      doc.format(snippet);
    }
    for (final TriggerOperations triggerOps : cls.getTriggerOperations()) {
      doc.format(triggerOps);
    }
    doc.format(cls.getStateMachine());
  }
  /**
   * Trigger operation groups follow the port and part group pattern: one space after trigger, a
   * tight comma followed by a space, and a line break after the semicolon.
   */
  protected void format(final TriggerOperations triggerOps, final IFormattableDocument doc) {
    doc.append(this.regionFor(triggerOps).keyword("trigger"), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(triggerOps).keyword(","), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(triggerOps).keyword(","), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(triggerOps).keyword(";"), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(triggerOps).keyword(";"), (it) ->
      this.newLine(it)
    );
    for (final TriggerOperation triggerOp : triggerOps.getTriggerOperation()) {
      doc.format(triggerOp);
    }
  }

  /**
   * Keeps the operation name against its opening parenthesis and that parenthesis against the
   * first parameter, while the comma rule spaces the parameters apart.
   */
  protected void format(final TriggerOperation triggerOp, final IFormattableDocument doc) {
    doc.append(this.regionFor(triggerOp).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(triggerOp).keyword("("), (it) ->
      this.noSpace(it)
    );
    doc.prepend(this.regionFor(triggerOp).keyword(","), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(triggerOp).keyword(","), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(triggerOp).keyword(")"), (it) ->
      this.noSpace(it)
    );
    // Parameters are not passed to the document; their type is spaced from the following token
    // directly here, through each parameter's own regions.
    for (final TriggerOperationParameter param : triggerOp.getParameter()) {
      doc.append(this.regionFor(param).feature(ArtlangPackage.Literals.TRIGGER_OPERATION_PARAMETER__TYPE), (it) ->
        this.oneSpace(it)
      );
    }
  }
  /**
   * Shared by capsules and classes, which both arrive here as Template. It sets one space before
   * the opening angle bracket, keeps the closing angle bracket tight, and starts the declaration
   * that follows on a new line.
   */
  private void formatTemplateDeclaration(final Template template, final IFormattableDocument doc) {
    doc.prepend(this.regionFor(template).keyword("template"), (it) ->
      this.noSpace(it)
    );
    doc.prepend(this.regionFor(template).keyword("<"), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(template).keyword(">"), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(template).keyword(">"), (it) ->
      this.newLine(it)
    );
    doc.prepend(this.regionFor(template).keyword(","), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(template).keyword(","), (it) ->
      this.oneSpace(it)
    );
    // Each parameter decides its own leading space from its position, as worked out in the
    // TemplateParameter overload.
    for (final TemplateParameter tp : template.getTemplateParameter()) {
      doc.format(tp);
    }
  }

  protected void format(final TemplateParameter tp, final IFormattableDocument doc) {
    // first is true when the parameter has no previous sibling in its containing list, that is,
    // when it directly follows the opening angle bracket.
    final boolean first = (EcoreUtil2.getPreviousSibling(tp) == null);
    doc.append(this.regionFor(tp).keyword("typename"), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(tp).keyword("class"), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(tp).feature(ArtlangPackage.Literals.NON_TYPE_TEMPLATE_PARAMETER__TYPE), (it) ->
      this.oneSpace(it)
    );
    // Later parameters get one space before their keyword, matching the space appended after the
    // comma; the first gets none, so a header reads template <typename T, typename U>.
    if ((!first)) {
      doc.prepend(this.regionFor(tp).keyword("typename"), (it) ->
        this.oneSpace(it)
      );
      doc.prepend(this.regionFor(tp).keyword("class"), (it) ->
        this.oneSpace(it)
      );
    } else {
      doc.prepend(this.regionFor(tp).keyword("typename"), (it) ->
        this.noSpace(it)
      );
      doc.prepend(this.regionFor(tp).keyword("class"), (it) ->
        this.noSpace(it)
      );
    }
    doc.prepend(this.regionFor(tp).feature(ArtlangPackage.Literals.NON_TYPE_TEMPLATE_PARAMETER__TYPE), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(tp).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
      this.oneSpace(it)
    );
    // With a default, the name, equals sign and default are separated by single spaces, as in name
    // = value; without one, the name is glued to the following comma or closing angle bracket.
    if (tp.getDefault() != null) {
      doc.append(this.regionFor(tp).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
        this.oneSpace(it)
      );
      doc.prepend(this.regionFor(tp).keyword("="), (it) ->
        this.oneSpace(it)
      );
      doc.append(this.regionFor(tp).keyword("="), (it) ->
        this.oneSpace(it)
      );
      doc.append(this.regionFor(tp).feature(ArtlangPackage.Literals.TEMPLATE_PARAMETER__DEFAULT), (it) ->
        this.noSpace(it)
      );
    } else {
      doc.append(this.regionFor(tp).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
        this.noSpace(it)
      );
    }
  }
  /**
   * Sets the body layout and keyword spacing once for the whole state machine, then hands each
   * vertex and then each transition to the document.
   */
  protected void format(final StateMachine sm, final IFormattableDocument doc) {
    doc.append(this.regionFor(sm).keyword("{"), (it) ->
      this.newLine(it)
    );
    doc.interior(this.regionFor(sm).keyword("{"), this.regionFor(sm).keyword("}"), (it) ->
      this.indent(it)
    );
    doc.prepend(this.regionFor(sm).keyword("}"), (it) ->
      this.newLine(it)
    );
    doc.append(this.regionFor(sm).keyword("}"), (it) ->
      this.noSpace(it)
    );
    // Each semicolon found for the state machine loses the space before it and ends its line.
    for (final ISemanticRegion sr : this.allRegionsFor(sm).<ISemanticRegion>keywords(";")) {
      doc.prepend(sr, (it) ->
        this.noSpace(it)
      );
      doc.append(sr, (argument) ->
        this.newLine(argument)
      );
    }
    for (final ISemanticRegion sr_1 : this.allRegionsFor(sm).<ISemanticRegion>keywords(",")) {
      doc.prepend(sr_1, (it_1) ->
        this.noSpace(it_1)
      );
      doc.append(sr_1, (it_1) ->
        this.oneSpace(it_1)
      );
    }
    // entry and exit are followed by a line break, so the code that follows them starts on the
    // next line.
    for (final ISemanticRegion sr_2 : this.allRegionsFor(sm).<ISemanticRegion>keywords("entry")) {
      doc.append(sr_2, (it_1) ->
        this.newLine(it_1)
      );
    }
    for (final ISemanticRegion sr_3 : this.allRegionsFor(sm).<ISemanticRegion>keywords("exit")) {
      doc.append(sr_3, (it_1) ->
        this.newLine(it_1)
      );
    }
    // Vertex kind keywords keep exactly one space before the vertex name that follows.
    for (final ISemanticRegion sr_4 : this.allRegionsFor(sm).<ISemanticRegion>keywords("state")) {
      doc.append(sr_4, (it_1) ->
        this.oneSpace(it_1)
      );
    }
    for (final ISemanticRegion sr_5 : this.allRegionsFor(sm).<ISemanticRegion>keywords("junction")) {
      doc.append(sr_5, (it_1) ->
        this.oneSpace(it_1)
      );
    }
    for (final ISemanticRegion sr_6 : this.allRegionsFor(sm).<ISemanticRegion>keywords("choice")) {
      doc.append(sr_6, (it_1) ->
        this.oneSpace(it_1)
      );
    }
    for (final ISemanticRegion sr_7 : this.allRegionsFor(sm).<ISemanticRegion>keywords("entrypoint")) {
      doc.append(sr_7, (it_1) ->
        this.oneSpace(it_1)
      );
    }
    for (final ISemanticRegion sr_8 : this.allRegionsFor(sm).<ISemanticRegion>keywords("exitpoint")) {
      doc.append(sr_8, (it_1) ->
        this.oneSpace(it_1)
      );
    }
    // Vertices are formatted before transitions, the same order in which the two lists are read
    // from the model.
    for (final Vertex vertex : sm.getSubvertex()) {
      doc.format(vertex);
    }
    for (final Transition trans : sm.getTransition()) {
      doc.format(trans);
    }
  }
  
  /**
   * Used for vertices that have no more specific overload; the name is glued to the next token,
   * and any properties are handed to the document afterward.
   */
  protected void format(final Vertex vertex, final IFormattableDocument doc) {
    doc.append(this.regionFor(vertex).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
      this.noSpace(it)
    );
    doc.format(vertex.getProperties());
  }
  
  /**
   * Dispatch picks this overload for states instead of the Vertex one. A state's name therefore
   * gets a trailing space only when a nested state machine follows, and that machine is then
   * formatted recursively by the StateMachine overload.
   */
  protected void format(final State state, final IFormattableDocument doc) {
    doc.append(this.regionFor(state).keyword("redefine"), (it) ->
      this.oneSpace(it)
    );
    doc.format(state.getProperties());
    if (state.getStateMachine() != null) {
      doc.append(this.regionFor(state).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
        this.oneSpace(it)
      );
      doc.format(state.getStateMachine());
    }
  }
  
  /**
   * An excluded state only needs one space after exclude.
   */
  protected void format(final ExcludedState state, final IFormattableDocument doc) {
    doc.append(this.regionFor(state).keyword("exclude"), (it) ->
      this.oneSpace(it)
    );
  }
  
  /**
   * Holds the rules common to initial, triggered and non-triggered transitions, which each call it
   * first and then add their own source, trigger, guard and effect rules.
   */
  private void formatTransitionCommons(final Transition trans, final IFormattableDocument doc) {
    doc.append(this.regionFor(trans).feature(ArtlangPackage.Literals.NAMED_ELEMENT__NAME), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(trans).keyword("redefine"), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(trans).feature(ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(trans).keyword(":"), (it) ->
      this.oneSpace(it)
    );
    doc.surround(this.regionFor(trans).keyword("->"), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(trans).keyword(";"), (it) ->
      this.noSpace(it)
    );
    // The semicolon ends the line, so every transition sits on its own line.
    doc.append(this.regionFor(trans).keyword(";"), (it) ->
      this.newLine(it)
    );
    doc.format(trans.getProperties());
  }
  
  /**
   * An initial transition has no source reference, so after the shared rules only the initial
   * keyword spacing and its effect are added.
   */
  protected void format(final InitialTransition trans, final IFormattableDocument doc) {
    this.formatTransitionCommons(trans, doc);
    doc.append(this.regionFor(trans).keyword("initial"), (it) ->
      this.oneSpace(it)
    );
    doc.format(trans.getEffect());
  }
  
  /**
   * A triggered transition keeps one space after its source and around on and when, and keeps
   * commas between triggers tight.
   */
  protected void format(final TriggeredTransition trans, final IFormattableDocument doc) {
    this.formatTransitionCommons(trans, doc);
    doc.append(this.regionFor(trans).feature(ArtlangPackage.Literals.TRANSITION__SOURCE), (it) ->
      this.oneSpace(it)
    );
    doc.surround(this.regionFor(trans).keyword("on"), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(trans).keyword(","), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(trans).keyword(","), (it) ->
      this.oneSpace(it)
    );
    doc.surround(this.regionFor(trans).keyword("when"), (it) ->
      this.oneSpace(it)
    );
    // Guard code gets a line break both before and after, so it sits on lines of its own.
    doc.prepend(this.regionFor(trans.getGuard()).feature(ArtlangPackage.Literals.GUARD__CODE), (it) ->
      this.newLine(it)
    );
    doc.append(this.regionFor(trans.getGuard()).feature(ArtlangPackage.Literals.GUARD__CODE), (it) ->
      this.newLine(it)
    );
    for (final Trigger trigger : trans.getTrigger()) {
      doc.format(trigger);
    }
    doc.format(trans.getEffect());
  }
  
  /**
   * Formats one trigger with no spaces around the dot and a bracketed index set off by one space
   * but tight inside. The argument list after the trigger operation keeps its parentheses tight,
   * with one space after each comma.
   */
  protected void format(final Trigger trigger, final IFormattableDocument doc) {
    doc.format(trigger.getProperties());
    doc.surround(this.regionFor(trigger).keyword("."), (it) ->
      this.noSpace(it)
    );
    doc.prepend(this.regionFor(trigger).keyword("["), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(trigger).keyword("["), (it) ->
      this.noSpace(it)
    );
    doc.prepend(this.regionFor(trigger).keyword("]"), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(trigger).feature(ArtlangPackage.Literals.TRIGGER__TRIGGER_OPERATION), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(trigger).keyword("("), (it) ->
      this.noSpace(it)
    );
    doc.prepend(this.regionFor(trigger).keyword(","), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(trigger).keyword(","), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(trigger).keyword(")"), (it) ->
      this.noSpace(it)
    );
  }
  
  /**
   * Uses the same source, when and guard rules as the triggered form, but has no trigger list, and
   * then formats its effect.
   */
  protected void format(final NonTriggeredTransition trans, final IFormattableDocument doc) {
    this.formatTransitionCommons(trans, doc);
    doc.append(this.regionFor(trans).feature(ArtlangPackage.Literals.TRANSITION__SOURCE), (it) ->
      this.oneSpace(it)
    );
    doc.surround(this.regionFor(trans).keyword("when"), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(trans.getGuard()).feature(ArtlangPackage.Literals.GUARD__CODE), (it) ->
      this.newLine(it)
    );
    doc.append(this.regionFor(trans.getGuard()).feature(ArtlangPackage.Literals.GUARD__CODE), (it) ->
      this.newLine(it)
    );
    doc.format(trans.getEffect());
  }
  
  /**
   * Excluded transitions skip the shared helper, so they only space exclude and the base
   * transition and tighten the semicolon.
   */
  protected void format(final ExcludedTransition trans, final IFormattableDocument doc) {
    doc.append(this.regionFor(trans).keyword("exclude"), (it) ->
      this.oneSpace(it)
    );
    doc.append(this.regionFor(trans).feature(ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION), (it) ->
      this.oneSpace(it)
    );
    doc.prepend(this.regionFor(trans).keyword(";"), (it) ->
      this.noSpace(it)
    );
  }
  
  /**
   * Effect code always starts on a new line after the token that introduces it.
   */
  protected void format(final Effect effect, final IFormattableDocument doc) {
    doc.prepend(this.regionFor(effect).feature(ArtlangPackage.Literals.EFFECT__CODE), (it) ->
      this.newLine(it)
    );
  }
  
  /**
   * A code snippet opens against the preceding token, and both its code and its closing double
   * bracket end their lines.
   */
  protected void format(final CodeSnippet snippet, final IFormattableDocument doc) {
    doc.prepend(this.regionFor(snippet).keyword("[["), (it) ->
      this.noSpace(it)
    );
    doc.append(this.regionFor(snippet).keyword("]]"), (it) ->
      this.newLine(it)
    );
    doc.append(this.regionFor(snippet).feature(ArtlangPackage.Literals.CODE_SNIPPET__CODE), (it) ->
      this.newLine(it)
    );
  }
}
