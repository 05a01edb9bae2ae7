/*
 * Turns selected input columns (the base columns) into rows by describing a pipeline step with one
 * key target column, one value target column, a list of base column containers and two flags.
 * getOutputMetaData builds the output format from the input format: non-base columns are kept,
 * base columns are kept only when deleteBaseColumns is false, and valid key and value target
 * columns are appended; the result is cached so register and nodeKilled can reach its data type
 * builders. updateConfig, run after subject changes, node kills, parent moves and the end of an
 * import, drops base containers whose column left the input and reconverts their key values to the
 * key column's type. The edit controller exposes the configuration through operation objects that
 * refresh the cached output, and execution hands the whole element to ColumnToRowDataTransformer.
 */
package com.calnolio.common.dom.script.elements.transformers.columntorowtransformer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.columntorowtransformer.ColumnToRowTransformerElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The 'Column to Row' transformer transforms columns to rows for all data columns whose key
 * value and the column name is given in the lists of key values and base column names.
 */
public class ColumnToRowTransformerElement extends AbstractPipelineTransformerElement {

    /**
     * Both constructors default this to true, but loadFromElement defaults it to false when the
     * attribute is absent; the edit controller exposes it negated as "noDataSetForEmptyColumns".
     */
    private boolean createDataSetsForEmptyColumns;
    /**
     * When true, base columns are left out of the output format; it is stored under the attribute
     * "deleteBaseColumnsFromOuputFormat", spelled as the loader expects.
     */
    private boolean deleteBaseColumns;
    /**
     * Starts as an empty container for Key.keyColumn and is replaced by loadFromElement when the
     * XML holds one with that key; the value container below works the same way.
     */
    private ColumnToRowTargetColumnContainer keyTargetColumnContainer =
            new ColumnToRowTargetColumnContainer(ColumnToRowTargetColumnContainer.Key.keyColumn);
    private ColumnToRowTargetColumnContainer valueTargetColumnContainer =
            new ColumnToRowTargetColumnContainer(ColumnToRowTargetColumnContainer.Key.valueColumn);
    /**
     * Final and handed out directly by getBaseColumnContainers, so edit operations change this
     * list in place.
     */
    private final ArrayList<ColumnToRowBaseColumnContainer> baseColumnContainers =
            new ArrayList<>();

    /**
     * Last computed output format; null until getOutputMetaData runs and again after
     * clearCachedOutputMetaData, in which case register and nodeKilled skip it.
     */
    private ColumnMetaData cachedOutputMetaData = null;

    /**
     * Created lazily by getEditController and reused afterwards.
     */
    private DOMEditController editController;

    /**
     * Creates a 'Column to Row' Transformer Element.
     */
    public ColumnToRowTransformerElement() {
        super(PipelineEntryElement.OutputType.FIXED);
        createDataSetsForEmptyColumns = true;
        deleteBaseColumns = true;
    }

    public ColumnToRowTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        // Defaults are set first so any attribute read by loadFromElement overrides them.
        createDataSetsForEmptyColumns = true;
        deleteBaseColumns = true;
        loadFromElement(handler, element);
    }

    /**
     * This is the output column list for the column to row transformation.
     *
     * @return The OutputColumnList.
     */
    @Override
    public ColumnMetaData getOutputMetaData() {
        // A LinkedHashMap keeps input column order, and a later put under an existing name
        // replaces the value but keeps its first position, so a target column named like an input
        // column takes that input column's slot.
        Map<String, ColumnConfiguration> outputColumnMap = new LinkedHashMap<>();
        ColumnMetaData inputColumnList = getInputMetaData();

        // Without an input format the superclass output is cached and returned unchanged.
        if (inputColumnList == null) {
            cachedOutputMetaData = super.getOutputMetaData();
        } else {
            for (int i = 0; i < inputColumnList.getColumnCount(); i++) {
                String columnName = inputColumnList.getColumnName(i);
                boolean isBaseColumn = false;
                for (ColumnToRowBaseColumnContainer columnContainer : baseColumnContainers) {
                    if (columnContainer.getColumnName().equals(columnName)) {
                        isBaseColumn = true;
                        // Example: input A, B, C with base column B gives A, C plus the target
                        // columns when deleteBaseColumns is true, and A, B, C plus the target
                        // columns when it is false.
                        if (!deleteBaseColumns) {
                            outputColumnMap.put(
                                    columnName, new ColumnConfiguration(
                                            columnName, inputColumnList.getDataTypeBuilder(columnName)
                                    )
                            );
                        }
                        // The first matching container decides; further containers for the same
                        // name are not checked.
                        break;
                    }
                }
                if (!isBaseColumn) {
                    outputColumnMap.put(
                            columnName, new ColumnConfiguration(
                                    columnName, inputColumnList.getDataTypeBuilder(columnName)
                            )
                    );
                }
            }

            // isValid needs both a name and a data type builder, so a half-configured target
            // column is left out of the output instead of being added without a type.
            if (keyTargetColumnContainer.isValid()) {
                outputColumnMap.put(
                        keyTargetColumnContainer.getColumnName(),
                        new ColumnConfiguration(
                                keyTargetColumnContainer.getColumnName(),
                                keyTargetColumnContainer.getDataTypeBuilder()
                        )
                );
            }
            if (valueTargetColumnContainer.isValid()) {
                outputColumnMap.put(
                        valueTargetColumnContainer.getColumnName(),
                        new ColumnConfiguration(
                                valueTargetColumnContainer.getColumnName(),
                                valueTargetColumnContainer.getDataTypeBuilder()
                        )
                );
            }

            ColumnMetaData outputColumnList = new ColumnMetaData();
            for (Map.Entry<String, ColumnConfiguration> entry : outputColumnMap.entrySet()) {
                outputColumnList.addDataColumn(entry.getValue());
            }
            // Cached so later register and nodeKilled calls see the builders of these output
            // columns.
            cachedOutputMetaData = outputColumnList;
        }
        return cachedOutputMetaData;
    }

    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
        // The data transformer gets this element itself and reads its configuration from it.
        return new ColumnToRowDataTransformer(this, processLogger);
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return (Data) UIText.DE("Spalten zu Zeilen transformieren");
    }

    @Override
    public void subjectChanged(DOMExecutionContext ec, DOMNodeListener.Subject subject) {
        super.subjectChanged(ec, subject);
        // After the superclass reacts, updateConfig reconverts base column keys in case the input
        // format or key type changed.
        updateConfig(ec);
    }

    @Override
    public void nodeKilled(
            DOMExecutionContext ec, AbstractDOMNode killedNode, AbstractDOMNode oldParent
    ) {
        super.nodeKilled(ec, killedNode, oldParent);
        // Both containers are asked before the result is combined, so each replaces its own killed
        // builder; a short-circuit here would skip the second.
        boolean keyKilled = keyTargetColumnContainer.nodeKilled(killedNode);
        boolean valueKilled = valueTargetColumnContainer.nodeKilled(killedNode);
        boolean nodeChanged = valueKilled || keyKilled;
        if (cachedOutputMetaData != null) {
            // nodeKilled is called before the || so the cache is always updated, even if a target
            // container already reported a change.
            nodeChanged = cachedOutputMetaData.nodeKilled(killedNode) || nodeChanged;
        }
        // Config is refreshed on every kill, while nodeChanged is only signalled when a builder
        // was actually replaced.
        updateConfig(ec);
        if (nodeChanged) {
            nodeChanged(ec);
        }
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> set) {
        // Registering the target builders and the cached output makes changes in their referenced
        // nodes come back through subjectChanged; a cleared cache registers nothing until
        // recomputed.
        super.register(set);
        keyTargetColumnContainer.register(set);
        valueTargetColumnContainer.register(set);
        if (cachedOutputMetaData != null) {
            cachedOutputMetaData.register(set);
        }
    }

    @Override
    public void validateNode(List<Data> problemList) {
        super.validateNode(problemList);
        // Messages are appended in this order: key target, value target, then base columns.
        validateTargetColumnContainer(keyTargetColumnContainer, problemList);
        validateTargetColumnContainer(valueTargetColumnContainer, problemList);
        validateBaseColumnContainers(problemList);
    }

    @Override
    public DOMEditController getEditController() {
        // Lazy creation keeps one controller per element across calls.
        if (editController == null) {
            editController = new ColumnToRowTransformerEditController(this);
        }
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(
            DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed,
            DOMGUIController.Mode mode, DOMGUIController.Options... options
    ) {
        return new ColumnToRowTransformerElementDPSection(uiContext, model, mode, options);
    }

    /**
     * @return {@link DOMVersion#V8_0}
     */
    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        // Oldest format version in which this element may appear.
        return DOMVersion.V8_0;
    }

    /**
     * Whenever the parent changes from one node to another, the {@link TransformerElement}
     * is updated immediately.
     *
     * @param executionContext Needed for updating the node.
     * @param oldParent        Old parent node.
     * @param newParent        New parent node.
     */
    @Override
    protected void parentChanged(
            DOMExecutionContext executionContext, AbstractDOMNode oldParent,
            AbstractDOMNode newParent
    ) {
        super.parentChanged(executionContext, oldParent, newParent);
        // Only a move between two parents triggers a refresh; attaching to or detaching from a
        // parent (one side null) does not.
        if (oldParent != null && newParent != null) {
            subjectChanged(executionContext, this);
        }
    }

    @Override
    protected Symbol doGetSymbol() {
        // Cascaded symbol built from two predefined symbols for display.
        return Symbol.createCascadingSymbol(new Symbol[]{Symbol.CHAPTER_16, Symbol.SMALL_DOWN});
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        // Attribute names here must match the ones read in loadFromElement.
        element.setAttribute(
                "createDataSetsForEmptyColumns",
                XMLUtil.toString(createDataSetsForEmptyColumns)
        );
        element.setAttribute(
                "deleteBaseColumnsFromOuputFormat",
                XMLUtil.toString(deleteBaseColumns)
        );

        // Key and value containers are written under "targetColumns"; the loader assigns them by
        // their stored key, not by position.
        LNElement targetColumns = new LNElement("targetColumns");
        element.addChild(targetColumns);
        targetColumns.addChild(keyTargetColumnContainer.toXMLElement());
        targetColumns.addChild(valueTargetColumnContainer.toXMLElement());

        LNElement baseColumns = new LNElement("baseColumns");
        element.addChild(baseColumns);
        // Base containers are written in list order, and loadFromElement appends them back in the
        // same order.
        for (ColumnToRowBaseColumnContainer baseColumnContainer : baseColumnContainers) {
            baseColumns.addChild(baseColumnContainer.toXMLElement());
        }
    }

    ColumnToRowTargetColumnContainer getValueTargetColumnContainer() {
        return valueTargetColumnContainer;
    }

    ColumnToRowTargetColumnContainer getKeyTargetColumnContainer() {
        return keyTargetColumnContainer;
    }

    List<ColumnToRowBaseColumnContainer> getBaseColumnContainers() {
        return baseColumnContainers;
    }

    /**
     * A fresh list on each call, but it holds the element's own container objects, so edits to
     * them reach the element.
     */
    List<ColumnToRowTargetColumnContainer> getTargetColumnContainers() {
        List<ColumnToRowTargetColumnContainer> targetColumnContainers = new ArrayList<>();
        targetColumnContainers.add(keyTargetColumnContainer);
        targetColumnContainers.add(valueTargetColumnContainer);
        return targetColumnContainers;
    }

    boolean isCreateDataSetsForEmptyColumns() {
        return createDataSetsForEmptyColumns;
    }

    void setCreateDataSetsForEmptyColumns(
            DOMUIContext uiContext,
            boolean createDataSetsForEmptyColumns
    ) {
        // Only an actual change marks the node changed; the cached output is kept because this
        // flag does not affect the output columns.
        if (this.createDataSetsForEmptyColumns != createDataSetsForEmptyColumns) {
            this.createDataSetsForEmptyColumns = createDataSetsForEmptyColumns;
            nodeChanged(uiContext);
        }
    }

    /**
     * @return If the base columns should be deleted from the output format.
     */
    protected boolean isDeleteBaseColumnsFromOutputFormat() {
        return deleteBaseColumns;
    }

    /**
     * Sets if the base columns should be deleted in the output data row.
     *
     * @param uiContext           The ui context.
     * @param deleteBaseColumns {@code true} if base columns should be deleted in output data
     *                            row, {@code false} otherwise.
     * @return The fields where the value has changed: a {@link List} containing
     * {@code "deleteBaseColumns"} and {@code "outputDataColumnList"}, or an empty list if
     * nothing has changed.
     */
    protected List<String> setDeleteBaseColumnsFromOutputFormat(
            DOMUIContext uiContext,
            boolean deleteBaseColumns
    ) {
        // Unlike the empty-columns flag this changes the output columns, so the cache is cleared
        // and the output updated before the change is signalled; the returned names tell the
        // caller which properties to refresh.
        if (this.deleteBaseColumns != deleteBaseColumns) {
            this.deleteBaseColumns = deleteBaseColumns;
            clearCachedOutputMetaData();
            updateOutput(uiContext);
            nodeChanged(uiContext);
            return Arrays.asList("deleteBaseColumns", "outputDataColumnList");
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext ec) {
        // Without an input format nothing is checked, so base containers are kept untouched until
        // one is available.
        ColumnMetaData inputColumnList = getInputMetaData();
        if (inputColumnList != null) {
            List<String> columnNames = InternalScriptUtil.getColumnNames(inputColumnList);
            // An explicit iterator allows removing containers while walking the list without a
            // ConcurrentModificationException.
            Iterator<ColumnToRowBaseColumnContainer> columnContainerIt = baseColumnContainers.iterator();
            boolean changed = false;
            while (columnContainerIt.hasNext()) {
                ColumnToRowBaseColumnContainer columnContainer = columnContainerIt.next();
                // Example: input columns A and B with a container for C removes C's container and
                // marks the config changed.
                if (!columnNames.contains(columnContainer.getColumnName())) {
                    columnContainerIt.remove();
                    changed = true;
                } else {
                    // convertKeyValue converts the stored key text to the key column's type and
                    // clears the invert flag for non-numeric inputs; it returns true when the key
                    // value or flag changed, and does nothing when no key type is chosen.
                    if (columnContainer.convertKeyValue(
                            inputColumnList.getDataTypeBuilder(columnContainer.getColumnName()),
                            keyTargetColumnContainer.getDataTypeBuilder())
                    ) {
                        changed = true;
                    }
                }
            }
            // All removals and conversions lead to one cache reset and one nodeChanged call.
            if (changed) {
                clearCachedOutputMetaData();
                nodeChanged(ec);
            }
        }
    }

    private void clearCachedOutputMetaData() {
        cachedOutputMetaData = null;
    }

    private void loadFromElement(DOMImportExportHandler handler, LNElement element) {
        // Missing attribute yields false here, unlike the true set by the constructor just before.
        createDataSetsForEmptyColumns = XMLUtil.getBoolean(element, "createDataSetsForEmptyColumns", false);
        deleteBaseColumns = XMLUtil.getBoolean(element, "deleteBaseColumnsFromOuputFormat", true);

        // The "targetColumns" and "baseColumns" children are read without a null check, so both
        // must exist in the element.
        LNElement targetColumns = element.getChild("targetColumns");
        for (LNElement targetColumnElement : (List<LNElement>) (List) targetColumns.getChildren()) {
            ColumnToRowTargetColumnContainer columnContainer = new ColumnToRowTargetColumnContainer(handler, targetColumnElement);
            // Containers are matched by key; a missing key keeps the default empty container and a
            // repeated key lets the last one win.
            if (columnContainer.getTargetColumnKey() == ColumnToRowTargetColumnContainer.Key.keyColumn) {
                keyTargetColumnContainer = columnContainer;
            }
            if (columnContainer.getTargetColumnKey() == ColumnToRowTargetColumnContainer.Key.valueColumn) {
                valueTargetColumnContainer = columnContainer;
            }
        }

        LNElement baseColumns = element.getChild("baseColumns");
        for (LNElement baseColumnElement : (List<LNElement>) (List) baseColumns.getChildren()) {
            baseColumnContainers.add(new ColumnToRowBaseColumnContainer(baseColumnElement));
        }

        // Base containers read from XML hold only key text with no typed key value; deferring
        // updateConfig to the end of the import converts them once the tree is complete.
        handler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
            @Override
            public void importFinished(DOMImportExportHandler.ImportType importType, AbstractDOMRootNode rootNode) {
                updateConfig(handler.getDOMExecutionContext());
            }
        });
    }

    private void validateTargetColumnContainer(
            ColumnToRowTargetColumnContainer targetColumnContainer, List<Data> problemMessages
    ) {
        // isEmptyString checks the name; the displayable key name fills %1, giving separate
        // messages for key and value column.
        if (ScriptUtil.isEmptyString(targetColumnContainer.getColumnName())) {
            problemMessages.add(
                    UIText.textDE("Bitte geben Sie den Spaltenname für die %1 an!")
                            .param("%1", targetColumnContainer.getTargetColumnKey().getDisplayableName())
                            .build()
            );
        }
        if (targetColumnContainer.getDataTypeBuilder() == null) {
            problemMessages.add(
                    UIText.textDE("Bitte wählen Sie den Datentyp für die %1 aus!")
                            .param("%1", targetColumnContainer.getTargetColumnKey().getDisplayableName())
                            .build()
            );
        }
        ColumnMetaData inputColumnList = getInputMetaData();
        // A target name that already exists in the input is reported because getOutputMetaData
        // would merge both under one map entry.
        if (inputColumnList != null && inputColumnList.containsColumnName(targetColumnContainer.getColumnName())) {
            problemMessages.add(
                    UIText.textDE("Der Spaltenname '%1' ist schon im Ausgabeformat vorhanden. Bitte geben Sie einen anderen Namen an!")
                            .param("%1", (Data) Name.valueOf(targetColumnContainer.getColumnName()))
                            .build()
            );
        }
    }

    private void validateBaseColumnContainers(List<Data> problemMessages) {
        for (ColumnToRowBaseColumnContainer columnContainer : baseColumnContainers) {

            // A missing key is only reported once a key type is chosen; continue then skips the
            // duplicate-key check for this container.
            if (keyTargetColumnContainer.getDataTypeBuilder() != null
                    && columnContainer.getKeyValue() == null) {
                problemMessages.add(
                        UIText.textDE("Bitte geben Sie den Schlüssel für die Spalte '%1' an!")
                                .param("%1", (Data) Name.safeValueOf(columnContainer.getColumnName()))
                                .build()
                );
                continue;
            }
            // Equal keys are only a problem when the value column's type is not numeric, since the
            // message states aggregation is allowed only for numeric value columns.
            if (valueTargetColumnContainer.getDataTypeBuilder() != null
                    && !(valueTargetColumnContainer.getDataTypeBuilder().getDataType()
                    .NIL() instanceof NumericData)) {
                // Containers are compared by equals, which this container type does not override,
                // so only other instances count; each clashing pair is reported from both sides,
                // and break keeps it to one message per container.
                for (ColumnToRowBaseColumnContainer otherColumnContainer : baseColumnContainers) {
                    if (!otherColumnContainer.equals(columnContainer)
                            && EqualsAndHashCodeUtil.equals(
                            otherColumnContainer.getKeyValue(),
                            columnContainer.getKeyValue()
                    )) {
                        problemMessages.add(
                                UIText.textDE("Gleiche Schlüssel für die Spalten '%1' und '%2'. Aggregation nur für numerische Wertspalten erlaubt!")
                                        .param("%1", (Data) Name.safeValueOf(otherColumnContainer.getColumnName()))
                                        .param("%2", (Data) Name.safeValueOf(columnContainer.getColumnName()))
                                        .build()
                        );
                        break;
                    }
                }
            }

        }
    }

    /**
     * Base for operations whose getValue hands out live container objects; setting them only
     * refreshes the derived output.
     */
    private static abstract class ColumnToRowResettingOperation<T>
            implements AbstractDOMEditController.EditControllerOperation<ColumnToRowTransformerElement, T> {

        /**
         * The properties will always be forced to the model all time they are pushed/pulled.
         *
         * @param element      The transformer element.
         * @param propertyName Property name.
         * @return {@code true}
         */
        @Override
        public boolean isForcedProperty(ColumnToRowTransformerElement element, String propertyName) {
            // Always true, so these properties are pushed and pulled even when the value looks
            // unchanged.
            return true;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String propertyName, ColumnToRowTransformerElement node, T value) {
            // The passed value is not stored; the containers handed out by getValue are the
            // element's own, so this clears the cache, recomputes the output and signals the
            // change.
            node.clearCachedOutputMetaData();
            node.updateOutput(context);
            node.nodeChanged(context);
            // Returns the edited property plus "outputDataColumnList" so the output format is
            // refreshed as well.
            return Arrays.asList(propertyName, "outputDataColumnList");
        }

    }

    private static class KeyTargetColumnOperation extends ColumnToRowResettingOperation<
            ColumnToRowTargetColumnContainer> {
        @Override
        public ColumnToRowTargetColumnContainer getValue(
                DOMUIContext context, String propertyName, ColumnToRowTransformerElement node
        ) {
            // Hands out the live key target container for editing.
            return node.getKeyTargetColumnContainer();
        }
    }

    private static class TargetColumnsOperation extends ColumnToRowResettingOperation<
            List<ColumnToRowTargetColumnContainer>> {
        @Override
        public List<ColumnToRowTargetColumnContainer> getValue(
                DOMUIContext context, String propertyName, ColumnToRowTransformerElement node
        ) {
            // Key and value containers, in that order.
            return node.getTargetColumnContainers();
        }
    }

    private static class BaseColumnsOperation extends ColumnToRowResettingOperation<
            List<ColumnToRowBaseColumnContainer>
            > {
        @Override
        public List<ColumnToRowBaseColumnContainer> getValue(
                DOMUIContext context, String propertyName, ColumnToRowTransformerElement node
        ) {
            // Returns the element's own list, so additions and removals act on the configuration
            // directly.
            return node.getBaseColumnContainers();
        }
    }

    private static class DeleteBaseColumnsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<
            ColumnToRowTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(
                DOMUIContext context, ColumnToRowTransformerElement node, Boolean value
        ) {
            // Delegates; the returned list is empty when the value was unchanged.
            return node.setDeleteBaseColumnsFromOutputFormat(context, value);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, ColumnToRowTransformerElement node) {
            return node.isDeleteBaseColumnsFromOutputFormat();
        }
    }

    private static class DataSetsForEmptyColumnsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<
            ColumnToRowTransformerElement, Boolean> {

        @Override
        protected List<String> setValue(
                DOMUIContext context, ColumnToRowTransformerElement node, Boolean value
        ) {
            // The UI property means "no data set for empty columns", the negation of the stored
            // flag: a UI value of true stores false. The property name is returned even when
            // nothing changed.
            node.setCreateDataSetsForEmptyColumns(context, !value);
            return Collections.singletonList("noDataSetForEmptyColumns");
        }

        @Override
        protected Boolean getValue(DOMUIContext context, ColumnToRowTransformerElement node) {
            // Negated to match the UI meaning used in setValue.
            return !node.isCreateDataSetsForEmptyColumns();
        }
    }

    /**
     * The property controller for the {@link ColumnToRowTransformerElement}
     */
    public static class ColumnToRowTransformerEditController extends TransformerElement.TransformerElementEditController<ColumnToRowTransformerElement> {

        /**
         * Property names under which the operations are registered; this one must match the name
         * returned by DataSetsForEmptyColumnsOperation.
         */
        public final static String NO_DATA_SET_FOR_EMPTY_COLUMNS = "noDataSetForEmptyColumns";
        public final static String DELETE_BASE_COLUMNS = "deleteBaseColumns";
        public final static String KEY_TARGET_COLUMN = "keyTargetColumn";
        public final static String TARGET_COLUMNS = "targetColumns";
        public final static String BASE_COLUMNS = "baseColumns";

        public ColumnToRowTransformerEditController(ColumnToRowTransformerElement node) {
            super(node);
            // Each property name is bound to the operation that reads and writes it on this
            // element.
            registerEditControllerOperation(KEY_TARGET_COLUMN, new KeyTargetColumnOperation());
            registerEditControllerOperation(TARGET_COLUMNS, new TargetColumnsOperation());
            registerEditControllerOperation(BASE_COLUMNS, new BaseColumnsOperation());
            registerEditControllerOperation(DELETE_BASE_COLUMNS, new DeleteBaseColumnsOperation());
            registerEditControllerOperation(NO_DATA_SET_FOR_EMPTY_COLUMNS, new DataSetsForEmptyColumnsOperation());
        }
    }
}
