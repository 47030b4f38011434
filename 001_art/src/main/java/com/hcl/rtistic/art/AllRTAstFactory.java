/*
 * Hooks into element creation during parsing so the model gets implicit elements the source text
 * never declares. After the default assignment of a top state machine, every nested state machine
 * inside a composite state gets a "history*" entry point, and also a "history" entry point when
 * the owner is a Class. After a protocol that is not predefined is added as a packaged element,
 * two event groups are appended to it, one IN and one OUT, each holding rtBound and rtUnbound.
 */
package com.hcl.rtistic.art;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.State;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.conversion.ValueConverterException;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.parser.DefaultEcoreElementFactory;

/**
 * This class enables to customise the creation of Ecore elements
 */
public class AllRTAstFactory extends DefaultEcoreElementFactory {

	@Override
	public void set(EObject current, String feature, Object value, String lexerRule, INode node) throws ValueConverterException {
		super.set(current, feature, value, lexerRule, node);
		
		// lexerRule carries the grammar rule's qualified name here. eAllOfType searches every
		// element contained under current, so nested state machines at any depth are visited.
		if (feature.equals("stateMachine") && lexerRule.equals("com.hcl.rtistic.art.AllRT.TopStateMachine")) {
			List<NestedStateMachine> l = EcoreUtil2.eAllOfType(current, NestedStateMachine.class);
			for (NestedStateMachine nestedSm : l) {
				// The cast expects each nested state machine's direct container to be a State.
				State s = (State)nestedSm.eContainer();
				if (s.isComposite()) {
					EntryPoint entryPoint = (EntryPoint)EcoreUtil.create(ArtlangPackage.Literals.ENTRY_POINT); 
					entryPoint.setName("history*");
					nestedSm.getSubvertex().add(entryPoint);
					// Only Class owners get the extra "history" entry point; any other owner keeps
					// just "history*".
					if (current instanceof com.hcl.rtistic.art.artlang.Class) {
						entryPoint = (EntryPoint)EcoreUtil.create(ArtlangPackage.Literals.ENTRY_POINT); 
						entryPoint.setName("history");
						nestedSm.getSubvertex().add(entryPoint);
					}
				}
			}
			return; 
		}
	}

	@Override
	public void add(EObject current, String feature, Object value, String lexerRule, INode node) throws ValueConverterException {
		super.add(current, feature, value, lexerRule, node);
		
		if (feature.equals("packagedElement") && lexerRule.equals("com.hcl.rtistic.art.AllRT.PackagedElement")) {
			if (value instanceof Protocol) {
				Protocol protocol = (Protocol)value;
			    // Predefined protocols are returned unchanged, with no rtBound or rtUnbound groups
			    // added.
			    if (AllRTModelUtils._Protocol.isPredefined(protocol)) {
			    	return;
			    }
			    
				EList<ProtocolEvents> list = protocol.getProtocolEvents();
				
				ProtocolEvents pe = (ProtocolEvents)EcoreUtil.create(ArtlangPackage.Literals.PROTOCOL_EVENTS);
				pe.setDirection(EventDirection.IN);
				
				Event rtBound = (Event)EcoreUtil.create(ArtlangPackage.Literals.EVENT);
				rtBound.setName("rtBound");
				Event rtUnbound = (Event)EcoreUtil.create(ArtlangPackage.Literals.EVENT);
				rtUnbound.setName("rtUnbound");
				pe.getEvent().add(rtBound);
				pe.getEvent().add(rtUnbound);
				list.add(pe);
				
				pe = (ProtocolEvents)EcoreUtil.create(ArtlangPackage.Literals.PROTOCOL_EVENTS);
				pe.setDirection(EventDirection.OUT);
				
				// Fresh Event objects are needed for the OUT group. An EMF containment holds an
				// object in only one container, so adding the IN events again would move them out
				// of the first group.
				rtBound = (Event)EcoreUtil.create(ArtlangPackage.Literals.EVENT);
				rtBound.setName("rtBound");
				rtUnbound = (Event)EcoreUtil.create(ArtlangPackage.Literals.EVENT);
				rtUnbound.setName("rtUnbound");
				pe.getEvent().add(rtBound);
				pe.getEvent().add(rtUnbound);
				list.add(pe);
			}
		}
	}

}
