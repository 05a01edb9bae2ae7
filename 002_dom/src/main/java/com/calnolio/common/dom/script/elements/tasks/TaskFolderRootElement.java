/*
 * Root folder node of the task tree. As a whole it runs as a FolderTask, and it can optionally be
 * set to name one TaskableElement to execute. The executeSpecificTask flag and taskToBeExecuted
 * reference are edited through two edit-controller operations, checked in validateNode, and
 * written to XML as the task's element ID. On import they are restored through a reference setter
 * that the import handler calls once the node is found. As a DOMNodeListener it clears the
 * selection when the referenced node is killed and turns subject changes into nodeChanged
 * notifications.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.sections.tasks.TaskFolderRootElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class TaskFolderRootElement extends AbstractDOMRootFolderNode implements TaskableElement, DOMNodeListener {

    /**
     * Paired with taskToBeExecuted: switching this off clears the reference, and killing the
     * referenced node clears both.
     */
    private boolean executeSpecificTask = false;

    /**
     * Null when no task is chosen, even while the flag is on.
     */
    private TaskableElement taskToBeExecuted;

    private DOMEditController editController;

    private final TaskParameterHandler taskParameterHandler;

    public TaskFolderRootElement() {

        super(UIName.DE("Aufgaben"));

        // Each instance owns its own parameter handler.
        this.taskParameterHandler = new TaskParameterHandler();
    }

    public TaskFolderRootElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);

        this.taskParameterHandler = new TaskParameterHandler();

        // The referenced task is resolved later by the import handler, not during construction.
        bindTaskReference(importExportHandler, xmlElement);
    }

    @Override
    public Task createTask(ScriptExecutionContext scriptExecutionContext, ProcessLogger processLogger)
            throws ScriptExecutionException {
        // The whole folder runs as a FolderTask; the execution context is not used here.
        return new FolderTask(processLogger, this);
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean isExecutable(DOMVariableDataProvider globalVariableDataProvider) {
        return true;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext,
                                           DOMDPSectionModel domdpSectionModel,
                                           boolean tabbed,
                                           DOMGUIController.Mode sectionMode,
                                           DOMGUIController.Options... options) {
        return new TaskFolderRootElementDPSection(domuiContext, domdpSectionModel, sectionMode);
    }

    @Override
    public void validateNode(List<Data> errorMessages) {
        super.validateNode(errorMessages);
        // Checks run only while the node is attached to a root node. Because of the else-if, at
        // most one message is added: either the flag is on with no task chosen, or the chosen task
        // is not activated.
        if (getDOMRootNode() != null) {
            if (isExecuteSpecificTask() && getTaskToBeExecuted() == null) {
                errorMessages.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus!"));
            } else if (getTaskToBeExecuted() != null && !getTaskToBeExecuted().isActivated()) {
                errorMessages.add(UIText.DE("Die ausgewählte Aufgabe ist nicht aktiviert!"));
            }
        }
    }

    public void setExecuteSpecificTask(DOMUIContext domuiContext, boolean executeSpecificTask) {
        // An unchanged value returns early, so no change notification fires.
        if (this.executeSpecificTask == executeSpecificTask) {
            return;
        }
        this.executeSpecificTask = executeSpecificTask;

        // Switching off drops the chosen task, while switching on leaves the reference null until
        // one is picked.
        if (!this.executeSpecificTask) {
            this.taskToBeExecuted = null;
        }

        nodeChanged(domuiContext);
    }

    public void setTaskToBeExecuted(DOMUIContext domuiContext, TaskableElement taskToBeExecuted) {
        // Returns early on an unchanged selection to avoid redundant notifications.
        if (Util.equals(this.taskToBeExecuted, taskToBeExecuted)) {
            return;
        }
        this.taskToBeExecuted = taskToBeExecuted;
        nodeChanged(domuiContext);

        // Only a non-null selection makes the current section rebuild its structure; clearing
        // fires nodeChanged alone. The flag is never changed here.
        if (taskToBeExecuted != null) {
            domuiContext.getCurrentDOMSection().structureChanged(false);
        }
    }

    public boolean isExecuteSpecificTask() {
        return executeSpecificTask;
    }

    public TaskableElement getTaskToBeExecuted() {
        return taskToBeExecuted;
    }


    @Override
    public void nodeKilled(DOMExecutionContext domExecutionContext, AbstractDOMNode nodeToBeKilled,
                           AbstractDOMNode parent) {
        boolean nodeChanged = false;
        boolean localNodeChanged = false;
        // If the removed node was the chosen task, the flag is dropped along with it.
        if (Util.equals(taskToBeExecuted, nodeToBeKilled)) {
            taskToBeExecuted = null;
            executeSpecificTask = false;
            localNodeChanged = true;
        }

        // The compound |= always evaluates its right side, so the parameter handler sees every
        // killed node, and nodeChanged fires once if either part changed.
        nodeChanged |= taskParameterHandler.nodeKilled(nodeToBeKilled);
        nodeChanged |= localNodeChanged;

        if (nodeChanged) {
            nodeChanged(domExecutionContext);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext domExecutionContext, Subject subject) {
        // Any change of a registered subject is reported as a change of this node.
        nodeChanged(domExecutionContext);
    }

    @Override
    public void register(Set<Subject> subjects) {
        // The reference is added as it stands, which is null when no task is chosen.
        subjects.add(taskToBeExecuted);

        taskParameterHandler.register(subjects);
    }

    @Override
    public TaskParameterHandler getTaskParameterHandler() {
        return taskParameterHandler;
    }

    @Override
    public void fireTaskParameterConfigurationChanged(DOMExecutionContext domExecutionContext) {
        nodeChanged(domExecutionContext);
    }

    @Override
    protected DOMEditController createEditController() {
        return new TaskFolderRootEditController(this);
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement) {
        super.doFillXMLElement(lnElement);

        // Only the reference is written, never the flag. On import the flag is derived from
        // whether the reference resolves, so a node saved with the flag on but no task reloads
        // with the flag off.
        if (taskToBeExecuted != null) {
            lnElement.setAttribute("taskToBeExecutedElementID", XMLUtil.toString(taskToBeExecuted.getElementID()));
        }
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
        // Builds the new-node actions from TaskFolderElement and passes AbstractTaskElement and
        // TaskFolderElement as the node classes.
        return defaultDOMRootFolderNodeUserActionList(section,
                                                      this,
                                                      null,
                                                      TaskFolderElement.buildNewNodeActions(section, this),
                                                      new Class[] {AbstractTaskElement.class, TaskFolderElement.class});
    }

    private void bindTaskReference(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        // When no ID is read, no setter is registered and the flag keeps its default of false.
        UUID referencedNodeId = XMLUtil.getUUIDOrNull(xmlElement, "taskToBeExecutedElementID");
        if (referencedNodeId != null) {
            importExportHandler.addReferenceSetter(referencedNodeId,
                                                   new DOMImportExportHandler.ReferenceSetter() {
                                                       @Override
                                                       public void setReference(DOMNode domNode) {
                                                           // The cast assumes the node found under the stored
                                                           // ID is a TaskableElement.
                                                           taskToBeExecuted = (TaskableElement) domNode;
                                                           executeSpecificTask = true;
                                                       }

                                                       @Override
                                                       public void referenceNotFound() {
                                                           // The reference stays null, so the node reloads as a
                                                           // plain folder run.
                                                           executeSpecificTask = false;
                                                       }
                                                   });
        }
    }


    public static class TaskFolderRootEditController
            extends AbstractDOMRootFolderNode.DefaultDOMRootFolderEditController<TaskFolderRootElement> {

        /**
         * These keys both register the operations and serve as the property names that setValue
         * reports as changed.
         */
        public static final String EXECUTE_SPECIFIC_TASK = "executeSpecificTask";

        public static final String TASK_TO_EXECUTE = "taskToExecute";

        private TaskFolderRootEditController(TaskFolderRootElement folderElement) {
            super(folderElement);

            registerEditControllerOperation(EXECUTE_SPECIFIC_TASK, new ExecuteSpecificTaskOperation());
            registerEditControllerOperation(TASK_TO_EXECUTE, new TaskToExecuteOperation());
        }

    }

    private static class ExecuteSpecificTaskOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<TaskFolderRootElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, TaskFolderRootElement domNode, Boolean newValue) {
            domNode.setExecuteSpecificTask(domuiContext, newValue);
            domuiContext.getNodeValidationManager().scheduleValidation(domNode);
            // Both keys are reported because switching the flag off also clears the chosen task.
            return Arrays.asList(TaskFolderRootEditController.EXECUTE_SPECIFIC_TASK,
                    TaskFolderRootEditController.TASK_TO_EXECUTE);
        }

        @Override
        protected Boolean getValue(DOMUIContext domuiContext, TaskFolderRootElement domNode) {
            return domNode.isExecuteSpecificTask();
        }
    }

    private static class TaskToExecuteOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<TaskFolderRootElement, TaskableElement> {

        @Override
        protected List<String> setValue(DOMUIContext domuiContext, TaskFolderRootElement domNode,
                                        TaskableElement newValue) {
            domNode.setTaskToBeExecuted(domuiContext, newValue);
            // Validation is rescheduled after each edit so validateNode's messages follow the new
            // selection.
            domuiContext.getNodeValidationManager().scheduleValidation(domNode);
            // Only the task key is reported, since setTaskToBeExecuted never changes the flag.
            return Collections.singletonList(TaskFolderRootEditController.TASK_TO_EXECUTE);
        }

        @Override
        protected TaskableElement getValue(DOMUIContext domuiContext, TaskFolderRootElement domNode) {
            return domNode.getTaskToBeExecuted();
        }
    }
}
