/*
 * Defines the pipeline node that configures converting an XML text column into rows, and keeps its
 * state in an XMLTextSettings. Output columns and validation both use a copy of the settings
 * resolved without a run context. At run time the live settings are handed to
 * XMLTextDataRowTransformer, which resolves them again with the execution context. The nested
 * operation classes, registered under string keys by EditController, let the UI read and change
 * individual settings. Each setter returns the keys of the properties the UI should refresh.
 */
package com.calnolio.common.dom.script.elements.transformers.text.xml;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.XMLTextTransformerElementDPSection;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.UnicodeData;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * a pipeline transform element, for converting a text column in xml format into rows
 */
public final class XMLTextTransformerElement extends AbstractPipelineTransformerElement {
    private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.TEXTAREA_16, Symbol.SMALL_DOWN);

    public static final DOMUserActions.NewNodeConfiguration<XMLTextTransformerElement> NEW_NODE_CONFIGURATION
            = new DOMUserActions.NewNodeConfiguration<>(XMLTextTransformerElement.class, (Data) UIText.DE("Text im XML-Format"), symbol);

    /**
     * Replaced by readSettings in the import constructor; between super(...) and readSettings it
     * is still null.
     */
    private XMLTextSettings settings;
    private final DOMEditController editController = new EditController(this);

    public XMLTextTransformerElement() {
        super(PipelineEntryElement.OutputType.FIXED);
        settings = new XMLTextSettings();
    }

    public XMLTextTransformerElement(DOMImportExportHandler importExportHandler, LNElement lnElement) {
        super(importExportHandler,lnElement);
        readSettings(lnElement);
    }

    @Override
    public ColumnMetaData getOutputMetaData() {
        // Column configurations come from XmlRowHandler, so attribute names resolved here decide
        // which extra output columns exist.
        return new ColumnMetaData(
                XmlRowHandler.createColumnConfigurations(settings.copyResolved(this, null))
        );
    }

    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader loader) throws ScriptExecutionException {
        // Passes the live settings and this element; the transformer makes its own resolved copy
        // in init.
        return new XMLTextDataRowTransformer(logger, this, settings);
    }

    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        // Skips the settings checks while settings is still null.
        if (settings != null) {
            for (Data error : settings.copyResolved(this, null).collectErrors()) {
                errors.add(error);
            }
        }
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return (Data) UIText.DE("Textspalte konvertieren (XML-Format)");
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel dpSectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new XMLTextTransformerElementDPSection(context, dpSectionModel, mode, options);
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext context) {
        ColumnMetaData meta = getInputMetaData();
        // Clears the input column when it has disappeared from the input metadata; setInputColumn
        // marks the node changed only if the value actually changes.
        if (!meta.containsColumn(settings.getInputColumn())) {
            setInputColumn(context, null);
        } else if (meta.getDataTypeBuilder(settings.getInputColumn()).getDataType().getBaseDataType().getCategory() != ParameterCategory.STRING) {
            setInputColumn(context, null);
        }
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected Symbol doGetSymbol() {
        return symbol;
    }

    @Override
    protected void doFillXMLElement(LNElement lnElement) {
        super.doFillXMLElement(lnElement);

        settings.writeTo(lnElement);
    }

    XMLTextSettings getSettings() {
        return settings;
    }

    List<String> getTextColumnNames() {
        ColumnMetaData meta = getInputMetaData();
        List<String> result = new ArrayList<>(meta.getColumnCount());
        for (int i = 0; i < meta.getColumnCount(); ++i) {
            // A column counts as text when the NIL value of its data type is a UnicodeData; the
            // result keeps the input column order.
            if (meta.getDataTypeBuilder(i).getDataType().NIL() instanceof UnicodeData) {
                result.add(meta.getColumnName(i));
            }
        }
        return result;
    }

    private void readSettings(LNElement lnElement) {
        settings = new XMLTextSettings(lnElement);
    }

    private List<String> setUseAttributes(DOMUIContext context, boolean useAttributes) {
        if (settings.setUseAttributes(useAttributes)) {
            nodeChanged(context);

            // When attribute reading is turned off, the output is updated and the attribute list
            // is emptied, which is why "attributesList" is also among the keys to refresh.
            if (!useAttributes) {
                updateOutput(context);
                settings.getAttributes().clear();
                // These literals must match the EditController key constants, including the
                // spelling "useAtttributes".
                return Arrays.asList("attributesList", "useAtttributes", "outputDataColumnList");
            }
            else {
                return Arrays.asList("useAtttributes", "outputDataColumnList");
            }
        }
        // No change means nothing for the UI to refresh.
        return Collections.emptyList();
    }

    private void setUseHTML(DOMUIContext context, boolean useHTML) {
        if (settings.setUseHTML(useHTML)) {
            nodeChanged(context);
        }
    }

    private void setInputColumn(DOMExecutionContext context, @Nullable String inputColumn) {
        if (settings.setInputColumn(inputColumn)) {
            nodeChanged(context);
        }
    }

    private static class InputColumnOperation extends AbstractDOMEditController.AbstractEditControllerOperation<XMLTextTransformerElement, String> {
        @Override
        protected List<String> setValue(DOMUIContext context, XMLTextTransformerElement target, String value) {
            target.setInputColumn(context, value);
            return Collections.singletonList(EditController.INPUT_COLUMN);
        }

        @Override
        protected String getValue(DOMUIContext context, XMLTextTransformerElement target) {
            return target.getSettings().getInputColumn();
        }
    }

    private static class InputColumnListOperation extends
            AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<XMLTextTransformerElement, List<String>> {
        @Override
        protected List<String> getValue(DOMUIContext context, XMLTextTransformerElement target) {
            return target.getTextColumnNames();
        }
    }

    /**
     * getValue hands out the settings' live list, so edits reach the settings through that list;
     * setValue does not store the value it receives. It only updates the output and marks the node
     * changed.
     */
    private static class AttributesListOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<XMLTextTransformerElement, List<String>> {
        @Override
        protected List<String> setValue(DOMUIContext context, XMLTextTransformerElement target, List<String> value) {
            target.updateOutput(context);
            target.nodeChanged(context);
            return Arrays.asList(EditController.ATTRIBUTES_LIST, "outputDataColumnList");
        }

        @Override
        protected List<String> getValue(DOMUIContext context, XMLTextTransformerElement target) {
            return target.getSettings().getAttributes();
        }
    }

    private static class UseAttributesOperation extends AbstractDOMEditController.AbstractEditControllerOperation<XMLTextTransformerElement, Boolean> {
        @Override
        protected List<String> setValue(DOMUIContext context, XMLTextTransformerElement target, Boolean value) {
            return target.setUseAttributes(context, value);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, XMLTextTransformerElement target) {
            return target.getSettings().getUseAttributes();
        }
    }

    private static class UseHTMLOperation extends AbstractDOMEditController.AbstractEditControllerOperation<XMLTextTransformerElement, Boolean> {
        @Override
        protected List<String> setValue(DOMUIContext context, XMLTextTransformerElement target, Boolean value) {
            target.setUseHTML(context, value);
            return Arrays.asList(EditController.USE_HTML);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, XMLTextTransformerElement target) {
            return target.getSettings().getUseHTML();
        }
    }

    public static class EditController extends TransformerElement.TransformerElementEditController<XMLTextTransformerElement> {
        public static final String INPUT_COLUMN = "inputColumn";
        public static final String INPUT_COLUM_LIST = "inputColumnList";
        public static final String ATTRIBUTES_LIST = "attributesList";
        /**
         * The spelling of this key is repeated as a literal in setUseAttributes, so the two must
         * be changed together.
         */
        public static final String USE_ATTRIBUTES = "useAtttributes";
        public static final String USE_HTML = "useHTML";

        public EditController(XMLTextTransformerElement target) {
            super(target);

            // Each key ties a UI property to the operation that reads it and, where allowed,
            // writes it.
            registerEditControllerOperation(INPUT_COLUMN, new InputColumnOperation());
            registerEditControllerOperation(ATTRIBUTES_LIST, new AttributesListOperation());
            registerEditControllerOperation(USE_ATTRIBUTES, new UseAttributesOperation());
            registerEditControllerOperation(INPUT_COLUM_LIST, new InputColumnListOperation());
            registerEditControllerOperation(USE_HTML, new UseHTMLOperation());
        }
    }
}
