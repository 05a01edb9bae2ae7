/*
 * Base class for script tasks. It adds conditional execution, activation, error handling and
 * input-parameter lookup on top of ScriptElement. A task can be gated by a boolean field element,
 * and isExecutable compares that field's current value with executeOnTrue. Effective activation
 * combines the task's own flag with the nearest activatable ancestor; it decides the symbol, the
 * row format and whether validation runs. Input parameters live in a TaskParameterHandler, which
 * this class includes in validation, listener registration, XML persistence and placeholder
 * replacement. Moving, renaming or killing a task clears the script's task cache through
 * taskElementChanged.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.ActivatableElementEditControllerOperation;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTaskElement extends ScriptElement implements ConditionalExecutableElement,
                                                                           TaskableElement,
                                                                           ActivatableElement,
                                                                           DOMNodeListener
{
    /**
     * Field whose Bool value gates execution; null makes isExecutable return true. It is cleared
     * when the field is killed or when its parameter type stops being Bool.
     */
    private FieldValueElement booleanElement;

    /**
     * The value the gate field must hold for the task to run; it defaults to true and is reset to
     * true when conditional execution is switched off.
     */
    private boolean executeOnTrue = true;

    /**
     * The task's own flag only; isActivated also requires the nearest activatable ancestor to be
     * activated.
     */
    private boolean activated = true;

    private ErrorHandling errorHandling = ErrorHandling.RAISE_ERROR;

    /**
     * Can be true while booleanElement is still null; validateNode reports that state. It is not
     * written to XML and is restored only when a gate reference resolves on import.
     */
    private boolean hasConditionalExecution = false;

    /**
     * Not final because initFromXMLElement replaces it with a handler read from XML.
     */
    private TaskParameterHandler taskParameterHandler;

    protected AbstractTaskElement()
    {
        taskParameterHandler = new TaskParameterHandler();
    }

    protected AbstractTaskElement(DOMImportExportHandler ieHandler, LNElement element)
    {
        super(ieHandler, element);
        // The gate reference is not resolved here; the import handler sets it later, after all
        // nodes exist.
        initFromXMLElement(ieHandler, element);
    }

    @Override
    public void validateNode(List<Data> datas)
    {
        // Conditional execution is switched on, but no variable has been chosen yet.
        if (hasConditionalExecution && (booleanElement == null))
        {
            datas.add(UIText.DE("Bitte wählen Sie eine Variable für die bedingte Ausführung!"));
        }
        taskParameterHandler.validate(datas);
    }

    @Override
    public FieldValueElement getBooleanElementForConditionalExecution()
    {
        return booleanElement;
    }

    @Override
    public void setBooleanElementForConditionalExecution(DOMExecutionContext context, @Nullable FieldValueElement booleanElement)
    {
        // Returning early on an equal value avoids a nodeChanged notification when nothing
        // changed.
        if (Util.equals(this.booleanElement, booleanElement))
        {
            return;
        }
        this.booleanElement = booleanElement;
        nodeChanged(context);
    }

    @Override
    public void setExecuteOnTrue(DOMExecutionContext context, boolean executeOnTrue)
    {
        if (this.executeOnTrue == executeOnTrue)
        {
            return;
        }
        this.executeOnTrue = executeOnTrue;
        nodeChanged(context);
    }

    @Override
    public void setActivated(DOMUIContext uiContext, boolean activated)
    {
        if (this.activated == activated)
        {
            return;
        }
        this.activated = activated;
        nodeChanged(uiContext);

        // Descendants' effective activation depends on this flag, so the structure is refreshed
        // and every node from the tree iterator built on this task is reported as changed.
        uiContext.getCurrentDOMSection().structureChanged(true);
        Iterator<AbstractDOMNode> iter = IteratorUtil.getTreeIterator(new IteratorTree(this));
        while (iter.hasNext())
        {
            AbstractDOMNode n = iter.next();
            uiContext.getDOMListenerManager().subjectChanged(uiContext, n);
        }
    }

    @Override
    public boolean isExecuteOnTrue()
    {
        return executeOnTrue;
    }

    @Override
    public boolean isExecutable(DOMVariableDataProvider scriptDataProvider)
    {
        if (getBooleanElementForConditionalExecution() == null)
        {
            return true;
        }
        // Assumes the data provider holds a Bool under the gate field's element id. Example: the
        // field holds false and executeOnTrue is false, so false == false and the task is
        // executable.
        Bool b = (Bool) scriptDataProvider.getValue(getBooleanElementForConditionalExecution().getElementID());
        return b.booleanValue() == executeOnTrue;
    }

    @Override
    public boolean isActivated()
    {
        // Both the own flag and the nearest activatable ancestor must be on.
        return activated && isAncestorActivated();
    }

    @Override
    public boolean validationPossible()
    {
        // Deactivated tasks, or tasks under a deactivated ancestor, are excluded from validation.
        return super.validationPossible() && isActivated();
    }

    /**
     * @return whether the nearest activatable ancestor is activated; true if there is none
     */
    public final boolean isAncestorActivated()
    {
        if (getParent() == null)
        {
            return true;
        }
        AbstractDOMNode parent = this;
        // Walks up the parents and asks only the first ActivatableElement found. Whether that node
        // looks further up depends on its own isActivated.
        while ((parent = parent.getParent()) != null)
        {
            if (parent instanceof ActivatableElement)
            {
                return ((ActivatableElement) parent).isActivated();
            }
        }
        return true;
    }

    public final ErrorHandling getErrorHandling()
    {
        return errorHandling;
    }

    public final void setErrorHandling(DOMUIContext context, ErrorHandling errorHandling)
    {
        if (this.errorHandling == errorHandling)
        {
            return;
        }
        this.errorHandling = errorHandling;
        nodeChanged(context);
    }

    @Override
    public Object getDataItem(DOMUIContext uiContext, int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                // Column 0 shows the name with the condition suffix from
                // enhanceWithExecutionParameter; the superclass handles every other column.
                return enhanceWithExecutionParameter(super.toString());
            default:
                return super.getDataItem(uiContext, columnIndex);
        }
    }

    @Override
    @NotNull
    public final Symbol getSymbol()
    {
        // An active task shows its own symbol, overlaid with DEFAULT_16 when it is the script's
        // task to be executed. A deactivated task shows the disabled form of its symbol.
        if (isActivated())
        {
            Symbol symbol = doGetSymbol();
            if (Util.equals(getScript().getTaskRoot().getTaskToBeExecuted(), this))
            {
                symbol = Symbol.createCascadingSymbol(new Symbol[] { symbol, Symbol.DEFAULT_16 });
            }
            return symbol;
        }
        else
        {
            return Symbol.createDisabledSymbol(doGetSymbol());
        }
    }

    @Override
    public int getRowFormatID()
    {
        // Blue bold marks the task to be executed, plain blue marks other active tasks, and gray
        // marks deactivated tasks.
        return (isActivated()) ?
                ((Util.equals(getScript().getTaskRoot().getTaskToBeExecuted(), this)) ?
                        Resources.FORMAT_CONTENT_BLUE_BOLD :
                        Resources.FORMAT_CONTENT_BLUE) :
                Resources.FORMAT_CONTENT_GRAY;
    }

    protected abstract Symbol doGetSymbol();

    @Override
    public boolean isHasConditionalExecution()
    {
        return hasConditionalExecution;
    }

    @Override
    public List<String> setHasConditionalExecution(DOMExecutionContext context, boolean b)
    {
        // Returns the names of the properties that changed, for the edit controller; the list is
        // empty when the flag is unchanged. Switching off resets the gate field to null and
        // executeOnTrue to true. Each setter fires its own nodeChanged only if its value changed,
        // but both names are added anyway.
        List<String> changedProperties = new ArrayList<>();
        if (hasConditionalExecution != b)
        {
            hasConditionalExecution = b;
            // reset execution features
            if (!b)
            {
                setBooleanElementForConditionalExecution(context, null);
                setExecuteOnTrue(context, true);
                changedProperties.add("booleanElementForExecution");
                changedProperties.add("executeOnTrue");
            }
            changedProperties.add("hasConditionalExecution");
            nodeChanged(context);
        }
        return changedProperties;
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent)
    {
        // Compares by identity. Losing the gate field goes through the setter, so nodeChanged
        // fires; the parameter handler then drops its own references to the killed node.
        if (node == booleanElement)
        {
            setBooleanElementForConditionalExecution(context, null);
        }
        taskParameterHandler.nodeKilled(node);
    }

    @Override
    public void register(Set<Subject> subjectsToObserve)
    {
        // Observes the gate field only while one is set, so that its type changes reach
        // subjectChanged.
        if (booleanElement != null)
        {
            subjectsToObserve.add(booleanElement);
        }
        taskParameterHandler.register(subjectsToObserve);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, Subject subject)
    {
        if (Util.equals(subject, booleanElement))
        {
            // If the gate field's parameter type is no longer the one for Bool, the reference is
            // dropped directly, without nodeChanged. Validation is still scheduled afterwards, so
            // the missing-variable message can appear.
            if (((InputFieldElement) subject).getParameterDataType() != ParameterDataType.getParameterDataTypeFor(Bool.TYPE))
            {
                booleanElement = null;
            }
        }
        context.getNodeValidationManager().scheduleValidation(this);
    }

    /**
     * Returns the value of the parameter with the given name
     *
     * @param scriptExecutionContext
     *            The script execution context
     * @param parameterName
     *            The name of the parameter
     * @return The value of the parameter or the parameter's default value
     * @throws ScriptExecutionException
     */
    public Data getParameterValue(ScriptExecutionContext scriptExecutionContext, String parameterName)
            throws ScriptExecutionException
    {
        // Finds the input parameter by exact name. If the current execution level has a value for
        // that name, it is read using the parameter's data type; otherwise the parameter's default
        // is returned. Example: parameter "count" with default 5 and no value at this level
        // returns 5. A name that is not an input parameter throws.
        ExecutionLevel currentExecutionLevel = scriptExecutionContext.getCurrentExecutionLevel();

        for (TaskParameter taskParameter : taskParameterHandler.getInputParameter())
        {
            if(Util.equals(taskParameter.getName(), parameterName))
            {
                if(currentExecutionLevel.hasValue(parameterName))
                {
                        return currentExecutionLevel.getParameter(parameterName,
                                taskParameter.getDataTypeBuilder().getDataType());
                }
                else
                {
                    return taskParameter.getDefaultValue();
                }
            }
        }
        throw new ScriptExecutionException(UIText.textDE(
                "Der Parameter '%1' ist nicht Teil der Eingabe der Aufgabe '%2'!")
                        .param("%1", Name.safeValueOf(parameterName))
                        .param("%2", Text
                                .safeValueOf(toString()))
                                        .build());
    }

    /**
     * Returns the given string where all placeholders have been replaced, using the default values of the
     * input parameters.
     *
     * @param str The string containing placeholders
     * @return The string with replaced placeholders
     */
    public String replace(String str)
    {
        List<TaskParameter> inputParameter = taskParameterHandler.getInputParameter();
        // Starts from the script's placeholder map, or from an empty map when the task is not in a
        // script. Parameter defaults are then put on top, so a parameter name overrides a script
        // placeholder with the same key.
        Map<String, String> placeholderToValueMap = (getScript() == null) ? new HashMap<String, String>()
                : getScript().createPlaceholderToValueMap();
        for (TaskParameter taskParameter : inputParameter)
        {
            // Parameters without a data type builder are skipped. So are those whose default
            // converts to a null Java object, which leaves that placeholder unchanged by this map.
            if (taskParameter.getDataTypeBuilder() != null)
            {
                String parameterName = taskParameter.getName();
                Object jObject = DataUtil.getJavaObject(taskParameter.getDefaultValue());
                if (jObject != null)
                {
                    placeholderToValueMap.put(parameterName, jObject.toString());
                }
            }
        }
        return InternalScriptUtil.replace(str, placeholderToValueMap);
    }

    /**
     * Returns the given string where all placeholders have been replaced via their value.
     *
     * @param str The string containing placeholders (either directly or indirectly).
     * @param context The execution context
     * @return The string with replaced placeholders
     */
    public String replace(String str, @NotNull ScriptExecutionContext context)
    {
        ExecutionLevel currentExecutionLevel = context.getCurrentExecutionLevel();
        // Without an execution level there are no runtime values, so only the defaults are used.
        if(currentExecutionLevel == null)
        {
            return replace(str);
        }
        Map<String, String> placeholderToValueMap = (getScript() == null) ? new HashMap<String, String>()
                : getScript().createPlaceholderToValueMap();
        List<TaskParameter> inputParameter = taskParameterHandler.getInputParameter();
        for (TaskParameter taskParameter : inputParameter)
        {
            if (taskParameter.getDataTypeBuilder() != null)
            {
                try
                {
                    String parameterName = taskParameter.getName();
                    // Looks the parameter up by name again through getParameterValue, so the
                    // runtime value takes precedence over the default. A failed lookup only leaves
                    // this name out of the map.
                    Data value = getParameterValue(context, taskParameter.getName());
                    Object jObject = DataUtil.getJavaObject(value);
                    if (jObject != null)
                    {
                        placeholderToValueMap.put(parameterName, jObject.toString());
                    }
                }
                catch (ScriptExecutionException e)
                {
                    // cannot resolve the parameter; we just continue
                }
            }
        }
        return InternalScriptUtil.replace(str, placeholderToValueMap);
    }

    @Override
    public TaskParameterHandler getTaskParameterHandler()
    {
        return taskParameterHandler;
    }

    @Override
    public void fireTaskParameterConfigurationChanged(DOMExecutionContext context)
    {
        nodeChanged(context);
    }

    protected void taskElementChanged()
    {
        // Clears the script's cached task list; does nothing when the task is not attached to a
        // script.
        if (getScript() != null)
        {
            getScript().clearTasks();
        }
    }

    @Override
    protected final DOMVersion getLeastAvailableElementVersion()
    {
        // When the parameter handler is active, the result is raised to at least the V2013_2
        // element version. A subclass version above that is kept, and any lower one is replaced by
        // it.
        DOMVersion version = doGetLeastAvailableElementVersion();
        if (!taskParameterHandler.isActive())
        {
            return version;
        }
        else
        {
            return (version.compareTo(DOMVersion.V2013_2) > 0) ? version : DOMVersion.V2013_2;
        }
    }

    protected abstract DOMVersion doGetLeastAvailableElementVersion();

    @Override
    protected void doKill(DOMExecutionContext context)
    {
        // The task cache is cleared before the superclass kill runs.
        taskElementChanged();
        super.doKill(context);
    }

    protected String enhanceWithExecutionParameter(String displayName)
    {
        // Example: a task named "Send" gated on field "flag" with executeOnTrue false is displayed
        // as "Send [flag=false]".
        FieldValueElement booleanElement = getBooleanElementForConditionalExecution();
        if (booleanElement != null)
        {
            return displayName + " [" + booleanElement.toString() + "=" + executeOnTrue + "]";
        }
        return displayName;
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement)
    {
        // The gate field is stored by element id and error handling by enum name. The handler
        // child is written only when the handler is active; on reading, a missing child yields a
        // fresh empty handler.
        if (booleanElement != null)
        {
            lnElement.setAttribute("booleanElementIDForConditionalExecution",
                    XMLUtil.toString(booleanElement.getElementID()));
        }
        lnElement.setAttribute("executeOnTrue", XMLUtil.toString(executeOnTrue));
        lnElement.setAttribute("activated", XMLUtil.toString(activated));
        if (errorHandling != null)
        {
            lnElement.setAttribute("errorHandling", XMLUtil.toString(errorHandling.name()));
        }
        if (taskParameterHandler.isActive())
        {
            lnElement.addChild(taskParameterHandler.getLNElement("TaskParameterHandler"));
        }
    }

    private void initFromXMLElement(DOMImportExportHandler ieHandler, LNElement lnElement)
    {
        // The reference setter runs once the import handler resolves the id. It also switches
        // conditional execution on, since that flag is not stored itself.
        UUID uuid = XMLUtil.getUUIDOrNull(lnElement, "booleanElementIDForConditionalExecution");
        if (uuid != null)
        {
            ieHandler.addReferenceSetter(uuid, new DOMImportExportHandler.DefaultReferenceSetter()
            {
                @Override
                public void setReference(DOMNode o)
                {
                    booleanElement = (FieldValueElement) o;
                    hasConditionalExecution = true;
                }
            });
        }
        executeOnTrue = XMLUtil.getBoolean(lnElement, "executeOnTrue", true);
        activated = XMLUtil.getBoolean(lnElement, "activated", true);
        // Missing attributes fall back to the defaults.
        String e = XMLUtil.getString(lnElement, "errorHandling", ErrorHandling.RAISE_ERROR.name());
        if (e != null)
        {
            // A stored SUPPRESS_ERROR is read as LOG_DEBUG before Enum.valueOf; a name matching no
            // constant makes valueOf throw IllegalArgumentException.
            errorHandling = ErrorHandling.valueOf(e.replace("SUPPRESS_ERROR", ErrorHandling.LOG_DEBUG.name()));
        }
        LNElement child = lnElement.getChild("TaskParameterHandler");
        taskParameterHandler = (child == null) ? new TaskParameterHandler()
                : new TaskParameterHandler(ieHandler, child);
    }

    @Override
    protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent,
            AbstractDOMNode newParent)
    {
        super.parentChanged(context, oldParent, newParent);
        // A task moved to another parent invalidates the script's task cache.
        taskElementChanged();
    }

    /**
     * Returns the given exception unchanged.
     */
    private static ScriptExecutionException passThroughException(ScriptExecutionException e)
    {
        return e;
    }

    /**
     * Edit controller shared by task types. It registers property operations for error handling
     * and ancestor activation, plus those supplied by the parameter handler, activation and
     * conditional-execution helpers.
     */
    public static abstract class AbstractTaskElementEditController<T extends AbstractTaskElement>
            extends AbstractDOMLeafEditController<T>
    {

        /**
         * Property key for a read-only view of isAncestorActivated.
         */
        public static final String IS_ANCESTOR_ACTIVATED = "isAncestorActivated";

        /**
         * Property key for the task's ErrorHandling; ErrorHandlingOperation also returns it as the
         * changed-property name.
         */
        public static final String ERROR_HANDLING = "errorHandling";

        protected AbstractTaskElementEditController(T n)
        {
            super(n);
            registerEditControllerOperation(ERROR_HANDLING, new ErrorHandlingOperation());
            registerEditControllerOperation(IS_ANCESTOR_ACTIVATED, new AncestorActivatedOperation());
            TaskParameterHandler.registerEditControllerOperations(n, this);
            ActivatableElementEditControllerOperation.registerEditControllerOperation(n, this);
            ConditionalExecutableElementEditControllerOperations.registerEditControllerOperation(n, this);
        }

        @Override
        protected List<String> setElementName(DOMUIContext uiStateContext, String value)
        {
            // Renaming a task also clears the script's task cache.
            List<String> changed = super.setElementName(uiStateContext, value);
            getNode().taskElementChanged();
            return changed;
        }

        @Override
        protected UserActionList doGetUserActionList(T node, DOMExplorerDetailSection section)
        {
            UserActionList listOfUserActions = new UserActionList();
            listOfUserActions.addAll(super.doGetUserActionList(node, section));
            listOfUserActions.addSeparator();
            final ScriptDesignerUserActions.ActivateUserAction activateUserAction =
                    new ScriptDesignerUserActions.ActivateUserAction(section, node);
            // The activate action is disabled under a deactivated ancestor, because the task's
            // effective state stays inactive there whatever its own flag is.
            activateUserAction.setEnabled(node.isAncestorActivated());
            listOfUserActions.add(activateUserAction);
            return listOfUserActions;
        }
    }

    /**
     * Connects the ERROR_HANDLING key to the getter and setter. The key is reported as changed
     * even when the value was equal and the setter did nothing.
     */
    private static class ErrorHandlingOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractTaskElement, ErrorHandling>
    {
        @Override
        protected List<String> setValue(DOMUIContext uiStateContext, AbstractTaskElement context, ErrorHandling value)
        {
            context.setErrorHandling(uiStateContext, value);
            return Collections.singletonList(AbstractTaskElementEditController.ERROR_HANDLING);
        }

        @Override
        protected ErrorHandling getValue(DOMUIContext uiStateContext, AbstractTaskElement context)
        {
            return context.getErrorHandling();
        }
    }

    /**
     * Read-only property: setValue ignores the value and reports nothing changed.
     */
    private static class AncestorActivatedOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractTaskElement, Boolean>
    {
        @Override
        protected List<String> setValue(DOMUIContext uiStateContext, AbstractTaskElement context, Boolean value)
        {
            return Collections.emptyList();
        }

        @Override
        protected Boolean getValue(DOMUIContext uiStateContext, AbstractTaskElement context)
        {
            return context.isAncestorActivated();
        }
    };
}
