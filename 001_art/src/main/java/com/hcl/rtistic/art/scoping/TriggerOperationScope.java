/*
 * Offers the trigger operations declared locally in a class. When a trigger is given, only
 * operations whose parameter types equal the trigger's, in order, are kept; with a null trigger
 * every local operation is offered.
 */
package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;

public class TriggerOperationScope extends ModelElementScope
{
	public TriggerOperationScope(com.hcl.rtistic.art.artlang.Class cls, Trigger trigger)
	{
		AllRTModelUtils._Class.getLocalTriggerOperations(cls).forEach(triggerOp ->
		{
			if (trigger != null && !parametersMatch(trigger, triggerOp)) return;
			
			addElementDescription(new NamedElementDescription(triggerOp));
		});
	}
	
    private boolean parametersMatch(Trigger trigger, TriggerOperation triggerOp)
    {
		// Comparing counts first keeps the index within the trigger's list. For example, trigger
		// types [int, bool] match only an operation whose parameters are int then bool, compared
		// as exact strings.
		if (trigger.getParameterType().size() != triggerOp.getParameter().size()) return false;
		
		int i = 0;
		
        for(TriggerOperationParameter parameter : triggerOp.getParameter())
        {
        	String triggerParamType =  trigger.getParameterType().get(i++);
        	
        	if (!triggerParamType.equals(parameter.getType())) return false;
        }
        
		return true;
	}
}
