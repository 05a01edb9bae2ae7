/*
 * Base class for script value elements. It holds a value source configuration plus four flags
 * (load and save, load and save per user, drop values, optional declaration value), writes them to
 * XML and reads them back, and follows node-killed and subject-changed events so the element stays
 * in step with what it refers to. For circle detection it reports at most one descendant, the node
 * its source points to. The package-private setters are called through the nested edit
 * controller's registered operations. Each returns the configuration keys the detail section must
 * refresh, and recomputes type and value before calling nodeChanged.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.circle.CircleDetection;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for value node elements
 *
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractValueElement<T> extends ScriptElement implements ValueElement<T>, ValueSourceCapable, CircleNode,
        DOMNodeListener {

    /**
     * Label passed as the %1 parameter of every debug line written by logFieldValueElement.
     */
    public static final Data VARIABLE = (Data) UIText.DE("Variable");

    public static final String PERCENT = "%";
    public static final String CLOSING_BRACKET = "]";
    public static final String NEWLINE = "\n";

    /**
     * These defaults apply only to the no-argument constructor; loadConfiguration falls back to
     * false for this flag and for dropValues when the attribute is absent.
     */
    private boolean loadAndSaveValues = true;
    /**
     * Read from and written to XML only while loadAndSaveValues is true, so otherwise it keeps
     * false after a load.
     */
    private boolean loadAndSaveValuesPerUser = false;
    private boolean dropValues = true;
    private boolean optionalDeclarationValue = true;

    /**
     * Replaced whole by setValueSource and swapped for a moment by
     * checkVariableReferenceForCircle; its concrete type decides which casts in getDescendants and
     * the setters hold.
     */
    private ValueSourceConfiguration valueSourceConfiguration;


    /**
     * A new element starts with an Input source and the field defaults for all flags.
     */
    protected AbstractValueElement() {
        this.valueSourceConfiguration = ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Input);
    }

    /**
     * The XML path runs the superclass first, then loadConfiguration overwrites the configuration
     * and every flag.
     */
    protected AbstractValueElement(DOMImportExportHandler importexporthandler, LNElement element) {
        super(importexporthandler, element);
        loadConfiguration(importexporthandler, element);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
        // The configuration returns true only when the killed node touched it; only then is this
        // element marked changed.
        if (valueSourceConfiguration.nodeKilled(node)) {
            nodeChanged(context);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, Subject subject) {
        // Type and value are recomputed before nodeChanged, so listeners see the updated state.
        if (valueSourceConfiguration.subjectChanged(subject)) {
            updateDataTypeAndValue(context);
            nodeChanged(context);
        }
    }

    @Override
    public void register(Set<Subject> subjects) {
        // The configuration adds the subjects it depends on, which later arrive here through
        // subjectChanged.
        valueSourceConfiguration.register(subjects);
    }

    /**
     * Temporarily makes subjectRefNode this element's reference source, so getDescendants returns
     * it, then runs CircleDetection from this element and restores the earlier configuration. A
     * detected path means choosing that reference would close a loop; otherwise the result is an
     * empty immutable list.
     */
    @Override
    public List<CircleNode> checkVariableReferenceForCircle(ValueElement subjectRefNode) {
        // Create a reference connection configuration to test set as reference node
        ValueSourceConfiguration previousSourceConfig = valueSourceConfiguration;
        valueSourceConfiguration = ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Reference);
        ((ReferenceValueSourceConfiguration) valueSourceConfiguration).setReferenceElement(subjectRefNode);

        // Run circle detection
        CircleDetection detection = new CircleDetection(this);
        // The detection walks getDescendants from this element, which now leads to subjectRefNode
        // first.
        boolean hasCircle = detection.detect();

        //revert to original value source configuration
        valueSourceConfiguration = previousSourceConfig;

        return hasCircle ? detection.getCirclePath() : Collections.emptyList();
    }

    /**
     * Each element has at most one descendant: the reference element for Reference, the category
     * container's ref node for FI_DataModel, or the table reference for ScriptTable. Any other
     * source, or a null reference, gives an empty iterator.
     */
    public Iterator<? extends CircleNode> getDescendants() {
        DashboardReferenceElement referenceNode = null;
        if (valueSourceConfiguration.getValueSource() == ValueSource.Reference) {
            referenceNode = ((ReferenceValueSourceConfiguration) valueSourceConfiguration).getReferenceElement();
        } else if (valueSourceConfiguration.getValueSource() == ValueSource.FI_DataModel) {
            // Throws NullPointerException if an FI configuration has no category container.
            referenceNode = Objects.requireNonNull(((FIValueSourceConfiguration) valueSourceConfiguration).getFiCategoryContainer()).getRefNode();
        } else if (valueSourceConfiguration.getValueSource() == ValueSource.ScriptTable) {
            referenceNode = ((ScriptTableValueSourceConfiguration) valueSourceConfiguration).getTableReference();
        }
        if (referenceNode != null) {
            return IteratorUtil.getSingleIterator(referenceNode);
        } else {
            return IteratorUtil.getEmptyIterator();
        }
    }

    /**
     * @return the valueSourceConfiguration
     */
    @Override
    public @NotNull ValueSourceConfiguration getValueSourceConfiguration() {
        return valueSourceConfiguration;
    }

    /**
     * @return the loadAndSaveValuesPerUser
     */
    public boolean isLoadAndSaveValuesPerUser() {
        return loadAndSaveValuesPerUser;
    }

    /**
     * @return the loadAndSaveValues
     */
    public boolean isLoadAndSaveValues() {
        return loadAndSaveValues;
    }

    /**
     * @return the optional value declaration
     */
    public boolean isOptionalDeclarationValue() {
        return optionalDeclarationValue;
    }

    @Override
    public abstract DefaultUIComponentLayoutConfiguration getLayoutConfiguration();


    @Override
    public void validateNode(List<Data> brokenElements) {
        // The configuration's problems are appended after those found by the base element.
        super.validateNode(brokenElements);
        valueSourceConfiguration.validate(brokenElements);
    }

    @Override
    protected void doFillXMLElement(LNElement toBeFilledElem) {
        // Attribute names must match those read in loadConfiguration; the XML name is the singular
        // "dropValue".
        toBeFilledElem.setAttribute("dropValue", XMLUtil.toString(dropValues));
        toBeFilledElem.setAttribute("loadAndSaveValues", XMLUtil.toString(loadAndSaveValues));
        toBeFilledElem.setAttribute("optionalDeclarationValue", XMLUtil.toString(optionalDeclarationValue));

        // The per-user flag is written only under this condition, matching the guarded read in
        // loadConfiguration.
        if (loadAndSaveValues) {
            toBeFilledElem.setAttribute("loadAndSaveValuesPerUser", XMLUtil.toString(loadAndSaveValuesPerUser));
        }
        // The child name must equal the one loadConfiguration asks for with getChild.
        toBeFilledElem.addChild(valueSourceConfiguration.getXMLElement("ValueSourceConfiguration"));
    }

    protected abstract DOMEditController createEditController();

    protected abstract Class getValueClass();

    protected String getTypeDescription() {
        // For an int[] value class this gives "intArray"; for String it gives "String".
        return getValueClass().isArray() ? getValueClass().getComponentType().getSimpleName() + "Array" : getValueClass().getSimpleName();
    }

    /**
     * Logs this element's name (wrapped as %name% when asked) with its current value from the data
     * provider, looked up by element ID. A value with line breaks is logged as a row count, with
     * the full text attached as debug details; a single-line value is logged inline.
     */
    protected void logFieldValueElement(ProcessLogger logger, DOMVariableDataProvider dataProvider, boolean usePercentageSign) throws UserAbortedException {
        String formatted = formatForLog(usePercentageSign);

        // The cast to Object selects String.valueOf(Object), so a null displayable value becomes
        // the text "null".
        String value = String.valueOf((Object) DataUtil.toDisplayableObject(dataProvider.getValue(getElementID())));
        // Counts line breaks; for "a\nb\nc" the loop finds 2, and the message reports 3 rows.
        int index = value.indexOf(NEWLINE);
        int newlineCount = 0;
        while (index > -1) {
            newlineCount++;
            index = value.indexOf(NEWLINE, index + 1);
        }
        if (newlineCount > 0) {
            // For a string variable x with three lines and the percent sign on, this builds "%x% =
            // '3 rows' [String]".
            String messageKey = formatted + " = '" + (newlineCount + 1) + " rows" + "'" + " [" + getValueClass().getSimpleName() + "]";
            logger.logDebugWithDebugDetails((Data) UITextBlock.textDE("%1: %2") //
                    .param("%1", VARIABLE)//
                    .param("%2", (Data) Text.safeValueOf(messageKey)) //
                    .build(), (Data) TextBlock.safeValueOf(value));
        } else {
            // For a single-line value "hi" it builds "x = 'hi' [String]".
            String messageKey = formatted + " = '" + value + "'" + " [" + getValueClass().getSimpleName() + "]";
            logger.logDebug((Data) UIText.textDE("%1: %2") //
                    .param("%1", VARIABLE)//
                    .param("%2", (Data) Text.safeValueOf(messageKey)) //
                    .build());
        }
    }

    /**
     * Subclasses recompute type and value from the current source and return any further
     * configuration keys that need a refresh.
     */
    protected abstract List<String> updateDataTypeAndValue(DOMExecutionContext context);

    protected boolean isDropValues() {
        return dropValues;
    }

    /**
     * Sets a new reference node and updates the data type and value
     *
     * @return The configuration keys that must be updated in the detail section
     */
    List<String> setVariableReference(DOMUIContext uiContext, DashboardReferenceElement referenceNode) {
        // The reference node is cast to Variable for FI_DataModel and to TableValueElement for
        // ScriptTable, so a node of another type fails with ClassCastException. Type and value are
        // recomputed and the node is marked changed only when some key came back.
        List<String> configKeys = new ArrayList<>();
        if (valueSourceConfiguration.getValueSource() == ValueSource.FI_DataModel) {
            configKeys.addAll(Objects.requireNonNull(((FIValueSourceConfiguration) valueSourceConfiguration).getFiCategoryContainer()).setRefNode((Variable) referenceNode));
        } else if (valueSourceConfiguration.getValueSource() == ValueSource.ScriptTable) {
            configKeys.addAll(((ScriptTableValueSourceConfiguration) valueSourceConfiguration).setTableReference((TableValueElement) referenceNode));
        }
        // Tested by type, not by the source enum, so it applies to any configuration of this type,
        // separately from the branches above.
        if (valueSourceConfiguration instanceof ReferenceValueSourceConfiguration) {
            configKeys.addAll(((ReferenceValueSourceConfiguration) valueSourceConfiguration).setReferenceElement(referenceNode));
        }
        if (!configKeys.isEmpty()) {
            configKeys.addAll(updateDataTypeAndValue(uiContext));
            nodeChanged(uiContext);
        }
        return configKeys;
    }

    /**
     * Sets whether the value should be loaded and saved
     *
     * @return If changed list with one entry "loadAndSaveValues", otherwise empty list
     */
    List<String> setLoadAndSaveValues(DOMUIContext uiContext, boolean loadAndSaveValues) {
        // Setting the value it already has does nothing and returns an empty list without calling
        // nodeChanged; the three setters below follow the same rule.
        if (this.loadAndSaveValues != loadAndSaveValues) {
            this.loadAndSaveValues = loadAndSaveValues;
            nodeChanged(uiContext);
            return Collections.singletonList(AbstractValueElementEditController.LOAD_AND_SAVE_VALUES);
        }
        return Collections.emptyList();
    }

    /**
     * Sets whether the value should be loaded and saved per user
     *
     * @return If changed list with one entry "loadAndSaveValuesPerUser", otherwise empty list
     */
    List<String> setLoadAndSaveValuesPerUser(DOMUIContext uiContext, boolean loadAndSaveValuesPerUser) {
        if (this.loadAndSaveValuesPerUser != loadAndSaveValuesPerUser) {
            this.loadAndSaveValuesPerUser = loadAndSaveValuesPerUser;
            nodeChanged(uiContext);
            return Collections.singletonList(AbstractValueElementEditController.LOAD_AND_SAVE_VALUES_PER_USER);
        }
        return Collections.emptyList();
    }

    /**
     * Sets whether the value is dropped
     *
     * @return If changed list with one entry "keyDropValues", otherwise empty list
     */
    List<String> setDropValues(DOMUIContext uiContext, boolean dropValues) {
        if (this.dropValues != dropValues) {
            this.dropValues = dropValues;
            nodeChanged(uiContext);
            return Collections.singletonList(AbstractValueElementEditController.DROP_VALUES);
        }
        return Collections.emptyList();
    }

    /**
     * Sets whether the variable value should be relevant or not during the declaration.<br>
     */
    List<String> setOptionalValueDeclaration(DOMUIContext uiContext, boolean optionalDeclarationValue) {
        if (this.optionalDeclarationValue != optionalDeclarationValue) {
            this.optionalDeclarationValue = optionalDeclarationValue;
            nodeChanged(uiContext);
            return Collections.singletonList(AbstractValueElementEditController.OPTIONAL_VALUE_DECLARATION);
        }
        return Collections.emptyList();
    }

    /**
     * Has no effect unless the source is FI_DataModel; uiContext may be null and is passed on as
     * is.
     */
    List<String> setFiCategory(final @Nullable DOMUIContext uiContext, FICategory category) {
        List<String> configKeys = new ArrayList<>();
        if (valueSourceConfiguration.getValueSource() == ValueSource.FI_DataModel) {
            configKeys.addAll(Objects.requireNonNull(((FIValueSourceConfiguration) valueSourceConfiguration).getFiCategoryContainer()).setFiCategory(category));
        }
        if (!configKeys.isEmpty()) {
            configKeys.addAll(updateDataTypeAndValue(uiContext));
            nodeChanged(uiContext);
        }
        return configKeys;
    }

    /**
     * Like setFiCategory, this only acts for an FI_DataModel source, and recomputes type and value
     * only when the container reports changed keys.
     */
    List<String> setFiCategoryElements(final DOMUIContext uiContext, List<FICategoryElement> categoryElements) {
        List<String> configKeys = new ArrayList<>();
        if (valueSourceConfiguration.getValueSource() == ValueSource.FI_DataModel) {
            configKeys.addAll(Objects.requireNonNull(((FIValueSourceConfiguration) valueSourceConfiguration).getFiCategoryContainer()).setFICategoryElements(categoryElements));
        }
        if (!configKeys.isEmpty()) {
            configKeys.addAll(updateDataTypeAndValue(uiContext));
            nodeChanged(uiContext);
        }
        return configKeys;
    }

    /**
     * Sets the value source <b>without adding variable references</b> to the handler
     *
     * @return If changed list with all the changed config keys, otherwise empty list
     */
    List<String> setValueSource(final @Nullable DOMUIContext uiContext, ValueSource valueSource) {
        // A new configuration drops all previous reference and FI settings. Besides the four
        // source keys and the look-and-feel key, a Systemvariable source forces the layout state
        // to Usable, and loadAndSaveValues is reset by the source. loadAndSaveValuesPerUser is
        // left as it was.
        List<String> configKeys = new ArrayList<>();
        // Choosing the source that is already set returns an empty list and changes nothing.
        if (!valueSourceConfiguration.getValueSource().equals(valueSource)) {
            valueSourceConfiguration = ValueSourceConfiguration.create(valueSource);
            configKeys.add(AbstractValueElementEditController.VALUE_SOURCE);
            configKeys.add(AbstractValueElementEditController.VARIABLE_REFERENCE);
            configKeys.add(AbstractValueElementEditController.FI_CATEGORY);
            configKeys.add(AbstractValueElementEditController.FI_CATEGORY_ELEMENTS);
        }
        if (!configKeys.isEmpty()) {
            configKeys.add("keyAvailableLookAndFeelTypes");
            if (valueSource == ValueSource.Systemvariable) {
                configKeys.addAll(getLayoutConfiguration().setComponentStateType(UIComponentLayoutConfiguration.ComponentStateType.Usable));
            }
            // Switching to Reference sets loadAndSaveValues to false; switching to Input or any
            // other source sets it to true.
            if (valueSource != ValueSource.Reference) {
                loadAndSaveValues = true;
            } else {
                loadAndSaveValues = false;
            }
            // This key is reported whenever the source changes, even if the flag kept its value.
            configKeys.add(AbstractValueElementEditController.LOAD_AND_SAVE_VALUES);
            configKeys.addAll(updateDataTypeAndValue(uiContext));
            nodeChanged(uiContext);
        }
        return configKeys;
    }


    /**
     * Any missing attribute falls back to false, except optionalDeclarationValue, which falls back
     * to true.
     */
    private void loadConfiguration(DOMImportExportHandler importexporthandler, LNElement element) {
        valueSourceConfiguration = ValueSourceConfiguration.create(importexporthandler, element.getChild("ValueSourceConfiguration"));
        dropValues = XMLUtil.getBoolean(element, "dropValue", false);
        loadAndSaveValues = XMLUtil.getBoolean(element, "loadAndSaveValues", false);
        optionalDeclarationValue = XMLUtil.getBoolean(element, "optionalDeclarationValue", true);
        // While loadAndSaveValues is false, the per-user flag keeps its field value.
        if (loadAndSaveValues) {
            loadAndSaveValuesPerUser = XMLUtil.getBoolean(element, "loadAndSaveValuesPerUser", false);
        }
    }

    private String formatForLog(boolean usePercentageSign) {
        // For an element whose toString is "total", the result is "%total%" with the percent sign
        // on, and "total" without it.
        String messageKey = toString();
        if (usePercentageSign) {
            messageKey = PERCENT + messageKey + PERCENT;
        }
        return messageKey;
    }

    /**
     * Edit controller for {@link AbstractValueElement}s
     *
     * @param <K> A subclass of {@link AbstractValueElement}
     */
    public static abstract class AbstractValueElementEditController<K extends AbstractValueElement<?>> extends AbstractDOMLeafEditController<K> {

        /**
         * These strings are both registration keys and the values returned by the setters, so the
         * two uses must stay equal; "keyAvailableLookAndFeelTypes" is written out directly in
         * setValueSource.
         */
        public static final String LOAD_AND_SAVE_VALUES = "loadAndSaveValues"; //$NON-NLS-1$
        public static final String LOAD_AND_SAVE_VALUES_PER_USER = "loadAndSaveValuesPerUser"; //$NON-NLS-1$
        public static final String DROP_VALUES = "keyDropValues"; //$NON-NLS-1$
        public static final String OPTIONAL_VALUE_DECLARATION = "optionalValueDeclaration"; //$NON-NLS-1$
        public static final String VALUE_SOURCE = "keyValueSource"; //$NON-NLS-1$
        public static final String VARIABLE_REFERENCE = "keyVariableReference"; //$NON-NLS-1$
        public static final String FI_CATEGORY = "keyFICategory"; //$NON-NLS-1$
        public static final String FI_CATEGORY_ELEMENTS = "keyFICategoryElements"; //$NON-NLS-1$
        /**
         * The RQL keys are registered here, but no setter of the outer class returns them.
         */
        public static final String RQL_IS_GENERIC_TYPE = "keyIsGenericType"; //$NON-NLS-1$
        public static final String RQL_GENERIC_COLUMN_CONFIGURATION = "keyGenericColumnConfiguration"; //$NON-NLS-1$
        public static final String RQL_STATEMENT = "keyResource"; //$NON-NLS-1$
        public static final String RQL_CONNECTION_ELEMENT = "keyConnectionElement"; //$NON-NLS-1$
        public static final String RQL_VALIDATION_LIST  = "keyValidationList";

        @SuppressWarnings("unchecked")
        protected AbstractValueElementEditController(final K element) {
            super(element);
            registerEditControllerOperation(LOAD_AND_SAVE_VALUES, ValueElementEditControllerOperations.loadAndSaveValuesOperation);
            registerEditControllerOperation(LOAD_AND_SAVE_VALUES_PER_USER, ValueElementEditControllerOperations.loadAndSaveValuesPerUserOperation);
            registerEditControllerOperation(DROP_VALUES, ValueElementEditControllerOperations.dropValuesOperation);
            registerEditControllerOperation(OPTIONAL_VALUE_DECLARATION, ValueElementEditControllerOperations.optionalDeclarationOperation);
            registerEditControllerOperation(VALUE_SOURCE, ValueElementEditControllerOperations.valueSourceOperation);
            registerEditControllerOperation(VARIABLE_REFERENCE, ValueElementEditControllerOperations.referenceOperation);
            registerEditControllerOperation(FI_CATEGORY, ValueElementEditControllerOperations.fiCategoryOperation);
            registerEditControllerOperation(FI_CATEGORY_ELEMENTS, ValueElementEditControllerOperations.fiCategoryElementsOperation);
            registerEditControllerOperation(RQL_STATEMENT, ValueElementEditControllerOperations.rqlStatementOperation);
            registerEditControllerOperation(RQL_IS_GENERIC_TYPE, ValueElementEditControllerOperations.genericTypeOperation);
            registerEditControllerOperation(RQL_GENERIC_COLUMN_CONFIGURATION, ValueElementEditControllerOperations.genericColumnConfigurationOperation);
            registerEditControllerOperation(RQL_CONNECTION_ELEMENT, ValueElementEditControllerOperations.connectionElementOperation);
            registerEditControllerOperation(RQL_VALIDATION_LIST, ValueElementEditControllerOperations.validationListOperation);
        }

        @Override
        protected UserActionList doGetUserActionList(K input, final DOMExplorerDetailSection section) {
            UserActionList newList = new UserActionList();
            newList.add(new DOMUserActions.AsRootUserAction(section, getNode(), false));
            newList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
            newList.addSeparator();

            // New nodes are limited to an input field or a script table, then a separator and a
            // folder.
            newList.addChildren(new DOMUserActions.NewNodeUserActionList(section, getNode(), InputFieldElement.NEW_NODE_CONFIG, ScriptTableElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR, ScriptFolderElement.NEW_NODE_CONFIG));
            newList.addSeparator();
            newList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, getNode(), true));
            newList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, getNode(), false));
            // Paste accepts only input field, script table and folder elements.
            newList.add(new DOMUserActions.PasteUserAction(section, getNode(), InputFieldElement.class, ScriptTableElement.class, ScriptFolderElement.class));
            newList.add(new DOMUserActions.SortChildrenUserAction(section, getNode()));
            newList.add(new DOMUserActions.DeleteNodeUserAction(section, getNode()));
            newList.addSeparator();

            newList.add(new DOMUserActions.RenameUserAction(section, input));
            return newList;
        }
    }

}
