/*
 * A pipeline provider element that reads a text file into one VarChar output column named "Text".
 * Its file settings live in a TextFileProviderContainer, which the element creates empty or loads
 * from its own XML element, validates, registers for node listening and writes back into that same
 * XML element. The nested EditController sends property reads and writes to that container first.
 * It falls back to the generic pipeline-entry handling only when the container does not handle the
 * id. At run time, createDataRowProvider hands the container to a TextFileRowProvider.
 */
package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.ProviderElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.text.TextFileProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.VarChar;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A provider element reading a text file into a single text column.
 */
public final class TextFileProviderElement extends ProviderElement {
    /**
     * The text-area symbol cascaded with the small "new" symbol, shared by doGetSymbol and the
     * new-node configuration.
     */
    private final static Symbol symbol = Symbol.createCascadingSymbol(new Symbol[]{
            Symbol.TEXTAREA_16,
            Symbol.SMALL_NEW_16
                                                                     });

    /**
     * Offers this element type for creation under the label "Text".
     */
    public final static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<TextFileProviderElement>(
                    TextFileProviderElement.class, (Data) UIText.DE("Text"), symbol
            );

    //-------------------------------------------------------------------------
    // members
    //-------------------------------------------------------------------------

    private final DOMEditController editController;
    /**
     * Fixed output of one VarChar column named "Text"; the same instance is returned for every
     * element.
     */
    private static final ColumnMetaData outputMetaData =
            new ColumnMetaData(Arrays.asList(
                    new ColumnConfiguration("Text", StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE))));

    /**
     * Set by both constructors; register, nodeKilled and doFillXMLElement use it without a null
     * check.
     */
    private TextFileProviderContainer providerContainer;

    //-------------------------------------------------------------------------
    // XMLImporter
    //-------------------------------------------------------------------------

    public TextFileProviderElement(DOMImportExportHandler ied,
                                   LNElement source) {
        super(ied, source);
        editController = new EditController(this);
        // The container reads its attributes from the same XML element passed to super, matching
        // doFillXMLElement, which writes both into one element.
        loadContainer(ied, source);
    }

    //-------------------------------------------------------------------------
    // public methods
    //-------------------------------------------------------------------------

    public TextFileProviderElement() {
        // FIXED output fits the static output metadata returned by getOutputMetaData.
        super(PipelineEntryElement.OutputType.FIXED);
        editController = new EditController(this);
        providerContainer = new TextFileProviderContainer();
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return (Data) UIText.DE("Textdatei einlesen");
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model,
                                           boolean tabbed, DOMGUIController.Mode editable, DOMGUIController.Options... additionalOptions) {
        return new TextFileProviderElementDPSection(context, model, editable, additionalOptions);
    }

    @Override
    protected Symbol doGetSymbol() {
        return symbol;
    }

    @Override
    public ColumnMetaData getOutputMetaData() {
        return outputMetaData;
    }

    @Override
    public DataRowProvider createDataRowProvider(ProcessLogger logger,
                                                ClassLoader assemblyClassLoader,
                                                DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
        // The row provider receives this element and its current, unresolved container.
        return new TextFileRowProvider(logger, this, getTextFileProviderContainer());
    }

    public static class EditController
            extends PipelineEntryElement.PipelineEntryElementEditController<TextFileProviderElement> {
        public EditController(TextFileProviderElement referredElement) {
            super(referredElement);
        }

        /**
         * "container" is the literal that the container's getValue and setValue check directly.
         * The ids from ENCODING to ROW_SEPERATOR equal the XML attribute names the container uses,
         * while FILE_SOURCE_TYPE is a property id only.
         */
        public static final String TEXT_FILE_PROVIDER_CONTAINER = "container";
        public static final String ENCODING = "decode";
        public static final String USE_DEFAULT_ENCODING = "useDefaultEncoding";
        public static final String FIRST_DATA_ROW = "firstDataRow";
        public static final String USE_DEFAULT_ROW_SEPERATOR = "useDefaultRowSeperator";
        public static final String ROW_SEPERATOR = "rowSeperator";
        public static final String FILE_SOURCE_TYPE = "source";

        @Override
        protected List<String> doSetValue(DOMUIContext context, TextFileProviderElement node, String id, Object value) {
            // A non-empty list means the container changed a property, so the node is marked
            // changed and those ids are returned.
            List<String> result = node.getTextFileProviderContainer().setValue(id, value);
            if (!result.isEmpty()) {
                node.nodeChanged(context);
                return result;
            }
            // An empty list passes the id on to the superclass, which covers ids that neither the
            // container nor its source container handles.
            return super.doSetValue(context, node, id, value);
        }

        @Override
        protected Object doGetValue(DOMUIContext context, TextFileProviderElement node, String propertyToGet) {
            // null means not handled, so a container property whose value is null is also looked
            // up in the superclass. Example: encoding is null after the default encoding is turned
            // off.
            Object result = node.getTextFileProviderContainer().getValue(propertyToGet);
            if (result != null) {
                return result;
            }
            return super.doGetValue(context, node, propertyToGet);
        }

        @Override
        public boolean doIsForcedProperty(String propertyID) {
            // A property is forced if the superclass says so, or if the current source container
            // marks it forced; with no source container, only the superclass decides.
            return super.doIsForcedProperty(propertyID) ||
                   getNode().getTextFileProviderContainer().getFileSourceContainer() != null &&
                   getNode().getTextFileProviderContainer().getFileSourceContainer().isForcedProperty(propertyID);
        }
    }

    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        if (providerContainer != null) {
            // Container messages are appended after the base validation messages.
            errors.addAll(providerContainer.getValidationMessages());
        }
    }

    public TextFileProviderContainer getTextFileProviderContainer() {
        return providerContainer;
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        providerContainer.register(subjects);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killed,
                           AbstractDOMNode parent) {
        super.nodeKilled(context, killed, parent);
        // The node is marked changed only when the container reports a change, for example when
        // the selected connection node was removed.
        if (providerContainer.nodeKilled(context, killed, parent)) {
            nodeChanged(context);
        }
    }

    //-------------------------------------------------------------------------
    // XMLExporter
    //-------------------------------------------------------------------------

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected void doFillXMLElement(final LNElement destination) {
        // Base attributes are written first, then the container's attributes into the same
        // element, where the XML constructor reads them back.
        super.doFillXMLElement(destination);
        providerContainer.fillXMLElement(destination);
    }

    private void loadContainer(DOMImportExportHandler ied,
                               LNElement config) {
        // Replaces any existing container with one built from config.
        providerContainer = new TextFileProviderContainer(ied, config);
    }

}
