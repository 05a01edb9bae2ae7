/*
 * Pipeline transformer that copies chosen input columns into dashboard input fields and passes
 * each row through unchanged. columnToFieldMap links column names to InputFieldElement nodes. It
 * is filled on XML import through deferred reference setters, written back as InputToFieldMapping
 * children, and edited through a controller operation that exposes the map itself. Mappings are
 * pruned when their field node is killed or their column leaves the input metadata. The mapped
 * fields are registered as subjects so their changes rerun updateConfig, and validation reports a
 * field chosen for more than one column.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.sections.pipeline.transformers.InputFieldTransformerElementDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class InputFieldTransformerElement extends AbstractPipelineTransformerElement {

    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION;

    /**
     * Created before NEW_NODE_CONFIGURATION in the static block because the configuration uses it;
     * doGetSymbol returns the same instance.
     */
    private static final Symbol cascadingSymbol;

    static {
        cascadingSymbol = Symbol.createCascadingSymbol(Symbol.SQUARE_BLUE_16, Symbol.SMALL_IMPORT);

        NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
                InputFieldTransformerElement.class, UIText.DE("Feld"), cascadingSymbol
        );
    }

    private DOMEditController editController;

    /**
     * Keys are input column names, so each column feeds at most one field, while one field can sit
     * under several keys, which validateNode reports.
     */
    private final Map<String, InputFieldElement> columnToFieldMap = new HashMap<>();

    public InputFieldTransformerElement() {
        super();
    }

    public InputFieldTransformerElement(DOMImportExportHandler importHandle, LNElement fromXMLElement) {
        super(importHandle, fromXMLElement);

        // The XML holds only field IDs, so the map is filled later, as the import handler resolves
        // each ID.
        readFieldMappings(importHandle, fromXMLElement);
    }

    @Override
    public DataRowTransformer createDataRowTransformer(final ProcessLogger processLogger, ClassLoader dataRowBinder)
            throws ScriptExecutionException {
        return new DataRowTransformer(processLogger) {
            // Set in init and read in transform, so init must run first.
            private ScriptExecutionContext executionContext;

            @Override
            public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData inputMetaData,
                             DataRowMetaData outputMetaData) throws ScriptExecutionException {
                executionContext = scriptExecutionContext;
            }

            @Override
            public void transform(InputDataRow input, OutputDataRow outputRow) throws ScriptExecutionException {
                // Each value is converted by the field's data type before being stored under the
                // field's element ID in the execution context's data provider.
                for (Map.Entry<String, InputFieldElement> entry : columnToFieldMap.entrySet()) {
                    String columnName = entry.getKey();
                    InputFieldElement field = entry.getValue();

                    Data inputData = input.getData(columnName);

                    executionContext.getDataProvider().setValue(field.getElementID(), field.getDataTypeBuilder().getDataType().accept(inputData));
                }

                // The input row is forwarded as is; the field values are set only in the data
                // provider.
                outputRow.writeDirectly(input);
            }

            // Nothing is buffered, so flush and cleanup have no work.
            @Override
            public void flush(OutputDataRow outputRow) throws ScriptExecutionException {

            }

            @Override
            public void cleanup(Throwable throwable) throws Exception {

            }
        };
    }

    @Override
    public DOMEditController getEditController() {
        // Created on first request and reused afterwards.
        if (editController == null) {
            editController = new InputFieldTransformerEditController(this);
        }
        return editController;
    }

    @Override
    public
    @NotNull
    Data getTypeName() {
        return UIText.DE("Datensatz in Felder einf\u00fcgen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel dpSectionModel, boolean tabbed,
                                           DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new InputFieldTransformerElementDPSection(context, dpSectionModel, mode, HelpID.create("ScriptDesigner.InputFieldTransformer"), options);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);

        // Watching the mapped fields makes a change to any of them reach subjectChanged, which
        // reruns updateConfig.
        subjects.addAll(columnToFieldMap.values());
    }

    @Override
    public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject subject) {
        super.subjectChanged(executionContext, subject);

        updateConfig(executionContext);
    }

    @Override
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(executionContext, killedNode, parent);

        // Mappings to a deleted field are dropped.
        columnToFieldMap.entrySet().removeIf(columnToFieldEntry -> killedNode.equals(columnToFieldEntry.getValue()));
        // The configuration is updated only after pruning, once the map no longer holds the killed
        // field.
        updateConfig(executionContext);
    }

    @Override
    public void validateNode(List<Data> list) {
        super.validateNode(list);
        // Works on a copy of the values; the first repeat adds one message and stops, e.g. {A→f1,
        // B→f1, C→f1} yields a single message.
        Set<InputFieldElement> distinctInputFieldElements = new HashSet<>();
        for (InputFieldElement inputFieldElement : new ArrayList<>(columnToFieldMap.values()
        ))
        {
            if(distinctInputFieldElements.contains(inputFieldElement))
            {
                list.add(UIText.DE("Jedes Feld darf nur einmal gew\u00e4hlt werden!"));
                break;
            }

            distinctInputFieldElements.add(inputFieldElement);
        }

    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext executionContext) {
        final ColumnMetaData inputMetaData = getInputMetaData();

        // Drops mappings whose column is absent from the input metadata, e.g. with input columns
        // {A} the mapping B→f1 is removed.
        columnToFieldMap.entrySet().removeIf(columnFieldEntry -> !inputMetaData.containsColumn(columnFieldEntry.getKey()));
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }

    @Override
    protected Symbol doGetSymbol() {
        return cascadingSymbol;
    }

    @Override
    protected void doFillXMLElement(LNElement inXMLElement) {
        super.doFillXMLElement(inXMLElement);

        // One child element per mapping, holding the column name and the field's element ID;
        // readFieldMappings reads the same attribute names back.
        for (Map.Entry<String, InputFieldElement> entry : columnToFieldMap.entrySet()) {
            LNElement mappingElement = new LNElement("InputToFieldMapping");
            mappingElement.setAttribute("columnName", XMLUtil.toString(entry.getKey()));
            mappingElement.setAttribute("inputFieldElement", XMLUtil.toString(entry.getValue().getElementID()));

            inXMLElement.addChild(mappingElement);
        }
    }

    private void readFieldMappings(DOMImportExportHandler importHandle, LNElement fromXMLElement) {
        for (LNElement mappingElement : (List<LNElement>) (List) fromXMLElement.getChildren("InputToFieldMapping")) {
            UUID fieldElementID = XMLUtil.getUUIDOrNull(mappingElement, "inputFieldElement");
            String columnName = XMLUtil.getStringOrNull(mappingElement, "columnName");

            // The setter adds the map entry once the handler resolves the field ID to a node.
            importHandle.addReferenceSetter(fieldElementID, new ColumnFieldReferenceSetter(columnName));
        }
    }

    /**
     * Returns the live map, so changes made through the edit operation change this node's state
     * directly.
     */
    private Map<String, InputFieldElement> getColumnToFieldMap() {
        return columnToFieldMap;
    }

    public static class InputFieldTransformerEditController extends TransformerElement.TransformerElementEditController<InputFieldTransformerElement> {
        public static final String COLUMN_TO_FIELD_MAPPING = "columnToFieldMapping";

        public InputFieldTransformerEditController(InputFieldTransformerElement node) {
            super(node);

            // Makes the mapping editable through the controller under COLUMN_TO_FIELD_MAPPING.
            registerEditControllerOperation(COLUMN_TO_FIELD_MAPPING, new ColumnToFieldMappingOperation());
        }
    }

    private static class ColumnToFieldMappingOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<InputFieldTransformerElement, Map<String, InputFieldElement>> {
        @Override
        protected List<String> setValue(DOMUIContext domuiContext, InputFieldTransformerElement editableNode, Map<String, InputFieldElement> stringInputFieldElementMap) {
            editableNode.nodeChanged(domuiContext);

            return Arrays.asList(InputFieldTransformerEditController.COLUMN_TO_FIELD_MAPPING);
        }

        @Override
        protected Map<String, InputFieldElement> getValue(DOMUIContext domuiContext, InputFieldTransformerElement editableNode) {
            return editableNode.getColumnToFieldMap();
        }
    }

    /**
     * Non-static so it can write into the enclosing element's map.
     */
    private class ColumnFieldReferenceSetter extends DOMImportExportHandler.DefaultReferenceSetter {
        private final String columnName;

        private ColumnFieldReferenceSetter(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void setReference(DOMNode domNode) {
            // The resolved node must be an InputFieldElement; the cast throws ClassCastException
            // otherwise.
            columnToFieldMap.put(this.columnName, (InputFieldElement) domNode);
        }
    }
}
