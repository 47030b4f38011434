package com.hcl.rtistic.art.glsp.model;

import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.glsp.features.directediting.LayoutChangeCommand;
import com.hcl.rtistic.art.glsp.features.directediting.LayoutChangeCommand.LayoutChangeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;

public class ArtCommandStack extends BasicCommandStack {

    protected static Logger LOGGER = LogManager.getLogger(ArtCommandStack.class);

    /**
     * Called by BasicCommandStack when executing, undoing or redoing throws; the error is only
     * logged.
     */
    protected void handleError(Exception exception) {
        LOGGER.error("Error while executing command", exception);
    }

    private List<Command> getCommandList() {
        return this.commandList;
    }

    /**
     * Updates the element IDs within LayoutChangeCommands of the compound commands on the stack.
     */
    public void updateCompoundCommand(Map<String, String> updatedElementIdMap) {
        List<Command> commandList = getCommandList();

        // Top-level entries that are not CompoundCommands are skipped, and only the direct
        // children of a compound are searched.
        for (Command command : commandList) {
            if (!(command instanceof CompoundCommand)) {
                continue;
            }
            
            updateElementIdInLayoutCommand(command, updatedElementIdMap);
        }
    }

    /**
     * Updates element IDs in LayoutChangeCommand objects within a given command.
     *
     * @param command The command to update.
     * @param updatedElementIdMap Map of old element IDs to new IDs.
     */
    private void updateElementIdInLayoutCommand(Command command, Map<String, String> updatedElementIdMap) {
        // Anything that is not a LayoutChangeCommand is cast to CompoundCommand, so passing any
        // other command type throws ClassCastException.
        if (!(command instanceof LayoutChangeCommand)) {
            List<Command> commandList = ((CompoundCommand) command).getCommandList();
            
            for (Command c : commandList) {
                if (c instanceof LayoutChangeCommand) {
                    applyIdUpdates((LayoutChangeCommand) c, updatedElementIdMap);
                }
            }

            return;
        }

        applyIdUpdates((LayoutChangeCommand) command, updatedElementIdMap);
    }

    /**
     * Updates the element identifier and associated layout elements in the given
     * LayoutChangeCommand.
     *
     * @param c The command to update.
     * @param updatedElementIdMap Map of old element IDs to new IDs.
     */
    private void applyIdUpdates(LayoutChangeCommand c, Map<String, String> updatedElementIdMap) {
        List<LayoutChangeData> dataList = c.getChangeDataList();
       
        for (LayoutChangeData data : dataList) {
            Object oldIdObj = data.getElementIdentifier();

            // Non-string identifiers and IDs absent from the map are left unchanged; the layouts
            // below are rewritten so their element field matches the new identifier.
            if (oldIdObj instanceof String oldId && updatedElementIdMap.containsKey(oldId)) {
                String newId = updatedElementIdMap.get(oldId);
                data.setElementIdentifier(newId);

                // Update 'element' in oldLayouts
                if (data.getOldLayouts() != null) {
                    for (Layout layout : data.getOldLayouts()) {
                        layout.element = newId;
                    }
                }

                // Update 'element' in newLayouts
                if (data.getNewLayouts() != null) {
                    for (Layout layout : data.getNewLayouts()) {
                        layout.element = newId;
                    }
                }
            }
        }
    }

    /**
     * Appends new layouts for an element to the last command on the stack
     */
    public void appendLayoutToLastCommand(String elementId, List<Layout> newLayouts) {
        // Null or empty layouts, or an empty stack, make this a no-op.
        if (newLayouts == null || newLayouts.isEmpty()) {
            return;
        }

        List<Command> commandList = getCommandList();

        if (commandList.isEmpty()) {
            return;
        }

        Command lastCommand = commandList.get(commandList.size() - 1);

        // The appended entry has an empty old-layout list; commands of any other type are left
        // unchanged.
        if (lastCommand instanceof LayoutChangeCommand) {
            ((LayoutChangeCommand) lastCommand).getChangeDataList().add(
                    new LayoutChangeData(elementId, new ArrayList<>(), newLayouts));
        } else if (lastCommand instanceof CompoundCommand) {
            List<Command> innerCommands = ((CompoundCommand) lastCommand).getCommandList();

            // Every LayoutChangeCommand in the compound gets its own data entry, but all of them
            // share the same newLayouts list instance.
            for (Command cmd : innerCommands) {
                if (cmd instanceof LayoutChangeCommand) {
                    ((LayoutChangeCommand) cmd).getChangeDataList().add(
                            new LayoutChangeData(elementId, new ArrayList<>(), newLayouts));
                }
            }
        }
    }
}
