/*
 * Builds the short detail text shown beside each outline symbol, picked by an instanceof chain on
 * the model object. Each branch returns a string, or falls through to the inherited default when
 * it has nothing to add. Branch order matters: anything with code snippet contents is handled
 * before Property, State and the pseudo-state kinds are tested.
 */
package com.hcl.rtistic.art.ide.outline;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Template;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggeredTransition;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;

/**
 * Provides details for Document Symbols such as function parameters, data
 * types, initial value (in case of properties), etc.
 */
public class ArtDocumentSymbolDetailsProvider extends DocumentSymbolMapper.DocumentSymbolDetailsProvider {

	public String getDetails(EObject object) {
		// Transitions with triggers show their trigger text.
		if (object instanceof TriggeredTransition)
			return AllRTModelUtils._TriggeredTransition.getTriggerString((TriggeredTransition) object);
		else if (object instanceof Capsule)
			return "capsule";
		else if (object instanceof Protocol)
			return "protocol";
		else if (object instanceof Port) {
			Port port = (Port) object;
			// An upper bound of -1 is treated as no numeric multiplicity, so a code multiplicity
			// is shown instead if there is one; for example, type T with upper 3 gives ": T [3]".
			String str = ": " + AllRTMiscUtils.getNameFromReference(port, port.getType());
			if (port.getUpper() != -1)
				str += " [" + port.getUpper() + "]";
			else if (port.getCodeMultiplicity() != null)
				str += " [`" + port.getCodeMultiplicity() + "`]";
			return str;
		} else if (object instanceof Part) {
			Part part = (Part) object;
			String str = ": " + AllRTMiscUtils.getNameFromReference(part, part.getType());
			// With lower 0 and upper 2 this gives ": T [0..2]"; with only upper 2 it gives ": T
			// [2]".
			if (part.getUpper() != -1 && part.getLower() != -1)
				str += " [" + part.getLower() + ".." + part.getUpper() + "]";
			else if (part.getUpper() != -1 && part.getLower() == -1)
				str += " [" + part.getUpper() + "]";
			else if (part.getCodeMultiplicity() != null)
				str += " [`" + part.getCodeMultiplicity() + "`]";
			return str;
		} else if (object instanceof Event) {
			Event e = (Event) object;
			// An event with no data type still shows empty parentheses.
			if (e.getDatatype() != null)
				return "(" + e.getDatatype() + ")";
			else
				return "( )";
		} else if (object instanceof TriggerOperation) {
			TriggerOperation top = (TriggerOperation) object;
			if (top.getParameter().isEmpty())
				return "( )";
			// Parameter types are joined by commas with no spaces, so int and bool give
			// "(int,bool)".
			boolean separate = false;
			String parameterString = "(";
			for (TriggerOperationParameter p : top.getParameter()) {
				if (separate)
					parameterString += ",";
				parameterString += p.getType();
				separate = true;
			}
			parameterString += ")";
			return parameterString;
		} else if (object instanceof Template) {
			Template template = (Template) object;
			// A template with no parameters leaves this chain and gets the inherited details.
			if (!template.getTemplateParameter().isEmpty()) {
				String templateParams = "<";
				boolean separate = false;
				for (TemplateParameter tp : template.getTemplateParameter()) {
					if (separate)
						templateParams += ",";
					templateParams += tp.getName();
					separate = true;
				}
				templateParams += ">";
				return templateParams;
			}
		} else if (AllRTMiscUtils.getCodeSnippetContents(object)!=null) {
			// The detail is the text up to the first newline that follows a non-whitespace
			// character, trimmed; leading blank lines are skipped.
			String str = AllRTMiscUtils.getCodeSnippetContents(object);
			boolean foundChar = false;
			for (int i=0; i < str.length(); i++) {
				if (!foundChar && !Character.isWhitespace(str.charAt(i)))
					foundChar = true;
				if (foundChar && str.charAt(i)=='\n') {
					// For "\n  foo();\n bar" the first newline after 'f' ends the scan, giving
					// "foo();". A snippet with no such newline ends the loop and falls through to
					// the default.
					return str.substring(0, i).trim();
				}
			}
		}else if (object instanceof Property) {
			Property p = (Property) object;
			// A property without a value falls through to the default details.
			if (p.getValue() != null)
				return "= "+p.getValue();
		} else if (object instanceof State)
			return "state";
		else if (object instanceof EntryPoint)
			return "entrypoint";
		else if (object instanceof ExitPoint)
			return "exitpoint";
		else if (object instanceof Junction)
			return "junction";
		else if (object instanceof Choice)
			return "choice";

		// Also reached by template, snippet and property branches that found nothing to show.
		return super.getDetails(object);
	}
}
