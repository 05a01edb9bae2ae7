/*
 * Emits a single row holding the current values of a chosen list of field elements, with one
 * column per field named by the field's text form and typed by its value's data type. The list is
 * filled from XML through deferred reference setters keyed by UUID, written back as a child list
 * of UUIDs, and registered as listened subjects. It is trimmed when a field node is removed or
 * when a changed input field shares its text with a listed field of another ID. Subject changes
 * and the edit-controller operation both call updateOutput and nodeChanged so the column layout is
 * rebuilt. At run time init fetches the data provider and start reads each field's value by
 * element ID.
 */
package com.calnolio.common.dom.script.elements.providers;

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
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.InputFieldProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class InputFieldProviderElement extends ProviderElement implements DOMNodeListener {

    private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.SQUARE_BLUE_16, Symbol.SMALL_NEW_16);

    public static final DOMUserActions.NewNodeConfiguration<InputFieldProviderElement> DEFAULT_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
            InputFieldProviderElement.class, UIText.DE("Feld"), symbol);

    /**
     * List order gives the column order in getOutputMetaData. getFieldValues and
     * FieldListOperation.getValue return this same list object, so anything holding it works on
     * this element's own list.
     */
    private final List<FieldValueElement> fieldValues = new ArrayList<>();

    private DOMEditController editController;

    public InputFieldProviderElement() {
        super(PipelineEntryElement.OutputType.FIXED);
    }

    public InputFieldProviderElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
        loadFieldReferences(importExportHandler, element);
    }

    @Override
    public ColumnMetaData getOutputMetaData() {
        // Built fresh on every call. It stays empty unless a root node with a selected language
        // exists, and fields whose text is blank are skipped, e.g. a field whose toString is "  "
        // gets no column.
        ColumnMetaData outputMetaData = new ColumnMetaData();
        if (getDOMRootNode() != null && getDOMRootNode().getSelectedLanguage() != null) {

            for (FieldValueElement fieldValueElement : fieldValues) {
                if (StringUtil.trimToNull(fieldValueElement.toString()) != null) {
                    outputMetaData.addDataColumn(new ColumnConfiguration(fieldValueElement.toString(), StaticDataTypeBuilder
                            .getStaticDataTypeBuilder(fieldValueElement.getValue().getDataType())));
                }
            }
        }
        return outputMetaData;
    }

    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        if (getFieldValues().isEmpty()) {
            errors.add(UIText.DE("Bitte wählen Sie mindestens ein Feld aus!"));
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext executionContext, Subject subject) {
        super.subjectChanged(executionContext, subject);

        // A field is dropped when any listed element has the same text but a different ID, e.g.
        // two fields both named "Amount"; the changed field itself is then removed from the list
        // by equality.
        boolean keep = true;
        if (subject instanceof InputFieldElement) {
            InputFieldElement field = (InputFieldElement) subject;
            for (FieldValueElement element : fieldValues) {
                if (element.toString().equals(field.toString()) && !element.getElementID().equals(field.getElementID())) {
                    keep = false;
                }
            }
            if (keep == false) {
                fieldValues.remove(field);
            }
        }

        // Runs on every subject change, not only on input field changes, so the output layout is
        // refreshed after any listened subject changes.
        updateOutput(executionContext);
        nodeChanged(executionContext);
    }

    @Override
    public void register(Set<Subject> subjects) {
        super.register(subjects);
        // Every listed field becomes a subject, which is how subjectChanged hears about renames
        // and value type changes.
        for (FieldValueElement element : getFieldValues()) {
            subjects.add(element);
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode abstractDOMNode, AbstractDOMNode parent) {
        super.nodeKilled(executionContext, abstractDOMNode, parent);
        // remove returns true only when the killed node was in the list, so nodeChanged fires only
        // for nodes this element actually used.
        if (fieldValues.remove(abstractDOMNode)) {
            nodeChanged(executionContext);
        }
    }

    @Override
    public DataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader scriptClassLoader,
            DOMVariableDataProvider variableDataProvider) throws ScriptExecutionException {
        return new DataRowProvider(processLogger) {

            private DOMVariableDataProvider dataProvider;

            @Override
            public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData dataRowMetaData)
                    throws ScriptExecutionException {
                // Checked again at run time so that an empty field list fails here, before any row
                // is written.
                if (getFieldValues().isEmpty()) {
                    throw new ScriptExecutionException(UIText.DE("Es sind keine Felder festgelegt!"));
                }
                this.dataProvider = scriptExecutionContext.getDataProvider();
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException {
                // Looks each value up by element ID and writes it under the column named by the
                // field's text, which must match a column built in getOutputMetaData; each start
                // call writes exactly one row.
                for (FieldValueElement element : getFieldValues()) {
                    Object o = dataProvider.getValue(element.getElementID());
                    row.set(element.toString(), o);
                }
                row.write();
            }

            @Override
            public void cleanup(Throwable throwable) throws Exception {
                // Drops the provider reference that init obtained, so this DataRowProvider no
                // longer holds it after cleanup.
                this.dataProvider = null;
            }
        };
    }

    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new FieldProviderElementEditController(this);
        }
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Feld einlesen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
        return new InputFieldProviderElementDPSection(context, model, mode, this,
                HelpID.create("ScriptDesigner.InputFieldProvider"), options);
    }

    @Override
    protected Symbol doGetSymbol() {
        return symbol;
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }

    @Override
    protected void doFillXMLElement(LNElement ele) {
        super.doFillXMLElement(ele);
        // The list element is always written, even with no fields, and loadFieldReferences reads
        // it back by the same name, so the two names must stay in step.
        LNElement fieldElementList = new LNElement("fieldElementsListChildElement");
        for (final FieldValueElement element : getFieldValues()) {
            LNElement fieldChildElement = new LNElement("fieldChildElement");
            fieldChildElement.setAttribute("childElementUUID", XMLUtil.toString(element.getElementID()));
            fieldElementList.addChild(fieldChildElement);
        }
        ele.addChild(fieldElementList);
    }

    private List<FieldValueElement> getFieldValues() {
        return fieldValues;
    }

    private void loadFieldReferences(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        // Registers one reference setter per stored UUID; fields are appended to fieldValues as
        // the import handler resolves them.
        for (LNElement element : (List<LNElement>) (List) xmlElement.getChild("fieldElementsListChildElement").getChildren()) {
            importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "childElementUUID"),
                    new DOMImportExportHandler.DefaultReferenceSetter() {

                        @Override
                        public void setReference(DOMNode domNode) {
                            fieldValues.add((FieldValueElement) domNode);
                        }
                    });
        }
    }

    public static final class FieldProviderElementEditController
            extends PipelineEntryElement.PipelineEntryElementEditController<InputFieldProviderElement> {
        /**
         * Property key for the field list; FieldListOperation reports it alongside the two output
         * keys after an edit.
         */
        public static final String FIELD_CONFIG_LIST_KEY = "fieldConfigListKey";

        public FieldProviderElementEditController(InputFieldProviderElement editedNode) {
            super(editedNode);
            registerEditControllerOperation(FIELD_CONFIG_LIST_KEY, new FieldListOperation());
        }
    }

    /**
     * The list passed to setValue is never stored. getValue hands out the element's own list, so
     * setValue only refreshes the output and reports the field list key plus the two output
     * property keys as changed.
     */
    private static class FieldListOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<InputFieldProviderElement, List<FieldValueElement>> {

        @Override
        protected List<String> setValue(DOMUIContext uiContext, InputFieldProviderElement editedNode,
                List<FieldValueElement> fieldConfigurations) {
            editedNode.updateOutput(uiContext);
            editedNode.nodeChanged(uiContext);
            return Arrays.asList(FieldProviderElementEditController.FIELD_CONFIG_LIST_KEY,
                    "outputMetaData",
                    "outputDataColumnList");
        }

        @Override
        protected List<FieldValueElement> getValue(DOMUIContext uiContext, InputFieldProviderElement editedNode) {
            return editedNode.getFieldValues();
        }
    }

}
