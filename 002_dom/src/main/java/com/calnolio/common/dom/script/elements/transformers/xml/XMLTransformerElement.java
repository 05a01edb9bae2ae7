/*
 * Configures a pipeline step that writes incoming data rows to an XML file target, keeping all of
 * its settings in one XMLTransformerContainer. The container is either created empty or read from
 * a persisted XML element, is written back in doFillXMLElement, and is handed to an
 * XMLDataRowTransformer when the pipeline runs. A nested edit controller maps property names to
 * operations that read or change container values. Most setters change the container first and
 * call nodeChanged only when the container reports a real change, returning the changed property
 * name. doUpdateConfig drops input-column mappings that the current input metadata no longer
 * contains.
 */
package com.calnolio.common.dom.script.elements.transformers.xml;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPFileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPHeader;
import com.calnolio.common.dom.script.sections.pipeline.transformers.xml.XMLTransformerElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.LNXMLStreamWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Pipeline transformer whose output columns are fixed to equal its input columns, as passed to the
 * superclass in the no-argument constructor.
 */
public class XMLTransformerElement extends AbstractPipelineTransformerElement {

    /**
     * One icon shared by every instance, combining a file and an import symbol; it is used in
     * NEW_NODE_CONFIGURATION and returned by doGetSymbol.
     */
    private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.FILE_16, Symbol.SMALL_IMPORT);
    /**
     * Describes how a new node of this class is offered for creation, with a German label and the
     * shared symbol.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>
    (  XMLTransformerElement.class
    ,  UIText.DE("XML-Datei")
    , symbol);

    /**
     * Holds every XML-specific setting of this element; it is replaced wholesale by readContainer
     * when loading, so it is not final.
     */
    private XMLTransformerContainer container;

    /**
     * Created lazily on the first getEditController call and then reused for the life of the
     * element.
     */
    private DOMEditController editController;


    /**
     * Creates a fresh element with an empty settings container, used when a node is added rather
     * than loaded.
     */
    public XMLTransformerElement() {
        super(PipelineEntryElement.OutputType.FIXED_EQUALS_INPUT);
        container = new XMLTransformerContainer();
    }

    /**
     * Loading constructor: the superclass reads the common node data from the element, then
     * readContainer builds the XML settings from the same element.
     */
    public XMLTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        readContainer(handler, element);
    }

    /**
     * The transformer receives this element and the element's own container object, so it works
     * from the settings as they stand at creation time.
     */
    @Override
    public DataRowTransformer createDataRowTransformer(final ProcessLogger logger, final ClassLoader classLoader) throws ScriptExecutionException {
        return new XMLDataRowTransformer(logger, this, container);
    }

    @Override
    public DOMEditController getEditController() {
        // Lazy creation; later calls return the same controller, so its registered operations are
        // set up only once.
        if(editController == null) {
            editController = new XMLTransformerElementEditController(this);
        }
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Datensätze in XML-Datei speichern");
    }


    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new XMLTransformerElementDPSection(context, model, mode, HelpID.create("XMLTransformer"), options);
    }

    @Override
    public void validateNode(final List<Data> errorMessages) {
        // Base validation runs first, then the container appends its own messages to the same
        // list, so callers see both sets together.
        super.validateNode(errorMessages);
        container.validate(errorMessages);
    }


    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Adds the selected connection element to the subjects alongside those registered by the
        // superclass; with no connection selected, nothing extra is added.
        super.register(subjects);
        if (container.getConnectionElement() != null) {
            subjects.add(container.getConnectionElement());
        }
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext executionContext) {
        // Metadata may be null, for example before any input is known; in that case no mapping is
        // touched.
        final ColumnMetaData inputMetaData = getInputMetaData();
        final List<FixedOutputToInputMapping> mappings = container.getMappings();
        if (inputMetaData != null) {
            for (FixedOutputToInputMapping mapping : mappings) {
                // Unmapped entries (null or empty input column) are kept as they are.
                if (StringUtil.isEmpty(mapping.getInputColumn())) {
                    continue;
                } else if (!inputMetaData.containsColumnName(mapping.getInputColumn())) {
                    mapping.setInputColumn(null);
                    nodeChanged(executionContext);
                }
            }
        }
    }

    @Override
    protected Symbol doGetSymbol() {
        return symbol;
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }

    ///////////////////////////////////////
    ////////////////Container//////////////
    ///////////////////////////////////////

    private XMLTransformerContainer getContainer() {
        return this.container;
    }

    /**
     * The container returns true only if the stored value actually changed; only then is the node
     * marked changed, and the result tells the calling operation whether to report the property.
     */
    private boolean setUseDefaultEncoding(final DOMUIContext uiContext, boolean value) {
        if(getContainer().setUseDefaultEncoding(value)) {
            nodeChanged(uiContext);
            return true;
        }

        return false;
    }

    /**
     * Same change-then-notify pattern as setUseDefaultEncoding, for the pretty-format flag.
     */
    private boolean setPrettyFormat(final DOMUIContext uiContext, boolean value) {
        if(getContainer().setPrettyFormat(value)) {
            nodeChanged(uiContext);
            return true;
        }

        return false;
    }

    /**
     * Same change-then-notify pattern, for the separator the XML writer puts between rows.
     */
    private boolean setRowSeparator(final DOMUIContext uiContext, LNXMLStreamWriter.RowSeparator rowSeparator) {
        if(getContainer().setRowSeparator(rowSeparator)) {
            nodeChanged(uiContext);
            return true;
        }

        return false;
    }

    /**
     * Stores the value through the container's decode setter; the matching property key is the
     * string "decode".
     */
    private boolean setEncoding(final DOMUIContext uiContext, String value) {
        if(getContainer().setDecode(value)) {
            nodeChanged(uiContext);
            return true;
        }

        return false;
    }

    /**
     * Same change-then-notify pattern, for the user-defined encoding value.
     */
    private boolean setUserdefinedEncoding(final DOMUIContext uiContext, String value) {
        if(getContainer().setUserDefinedEncoding(value)) {
            nodeChanged(uiContext);
            return true;
        }

        return false;
    }

    /**
     * Selects the file-based connection used as the output target; registering it in register
     * depends on this value.
     */
    private boolean setFileTargetType(final DOMUIContext uiContext, FileBasedConnectionElement connectionElement) {
        if(getContainer().setConnectionElement(connectionElement)) {
            nodeChanged(uiContext);
            return true;
        }

        return false;
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        // The superclass writes its attributes first, then the container adds its settings to the
        // same element; readContainer reads them back from such an element.
        super.doFillXMLElement(element);
        container.writeToXML(element);
    }

    private void readContainer(DOMImportExportHandler handler, LNElement element) {
        // Replaces any existing container with one read from the persisted element.
        container = new XMLTransformerContainer(handler, element);
    }


    //////////////////////////////////////////
    ///////////EditController/////////////////
    //////////////////////////////////////////

    public static class XMLTransformerElementEditController extends TransformerElement.TransformerElementEditController<XMLTransformerElement> {
        /**
         * Property names under which the operations below are registered; setValue also returns
         * them to report which properties changed.
         */
        public static final String FILE_TARGET_TYPE = "fileTargetType";
        public static final String IS_PRETTY_FORMAT = "isPrettyFormat";
        public static final String ROW_SEPARATOR = "rowSeparator";
        public static final String USE_DEFAULT_ENCODING = "useDefaultEncoding";
        public static final String ENCODING = "decode";
        public static final String USERDEFINED_ENCODING = "userdefinedEncoding";
        public static final String MAPPING_LIST = "mappingList";
        /**
         * Reads and sets the selected connection element; it is not a forced property.
         */
        private static final AbstractDOMEditController.EditControllerOperation fileTargetTypeOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, FileBasedConnectionElement> () {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return false;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final FileBasedConnectionElement target) {
                // Returns the property name only when the container accepted a different
                // connection; an unchanged value yields an empty list.
                return element.setFileTargetType(uiContext, target) ? Collections.singletonList(FILE_TARGET_TYPE) : Collections.<String>emptyList();
            }

            @Override
            public FileBasedConnectionElement getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().getConnectionElement();
            }
        };

        /**
         * Boolean pretty-format flag, read directly from the container.
         */
        private static final AbstractDOMEditController.EditControllerOperation prettyFormatOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return false;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final Boolean value) {
                // A null Boolean would fail when unboxed into setPrettyFormat's primitive
                // parameter.
                return element.setPrettyFormat(uiContext, value) ? Collections.singletonList(IS_PRETTY_FORMAT) : Collections.<String>emptyList();
            }

            @Override
            public Boolean getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().isPrettyFormat();
            }
        };
        /**
         * Switch between the default encoding and a chosen one, read directly from the container.
         */
        private static final AbstractDOMEditController.EditControllerOperation useDefaultEncodingOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return false;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final Boolean value) {
                // Reports USE_DEFAULT_ENCODING only if the flag actually changed.
                return element.setUseDefaultEncoding(uiContext, value) ? Collections.singletonList(USE_DEFAULT_ENCODING) : Collections.<String>emptyList();
            }

            @Override
            public Boolean getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().isUseDefaultEncoding();
            }
        };
        /**
         * Encoding value held in the container's decode field; unlike the other scalar settings,
         * this one reports itself as forced.
         */
        private static final AbstractDOMEditController.EditControllerOperation encodingOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return true;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final String value) {
                // Reports ENCODING only if the container accepted a different value.
                return element.setEncoding(uiContext, value) ? Collections.singletonList(ENCODING) : Collections.<String>emptyList();
            }

            @Override
            public String getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().getDecode();
            }
        };
        /**
         * Free-text encoding entered by the user, stored separately from the decode value.
         */
        private static final AbstractDOMEditController.EditControllerOperation userdefinedEncodingOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, String>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return false;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final String value) {
                // Reports USERDEFINED_ENCODING only if the stored text changed.
                return element.setUserdefinedEncoding(uiContext, value) ? Collections.singletonList(USERDEFINED_ENCODING) : Collections.<String>emptyList();
            }

            @Override
            public String getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().getUserDefinedEncoding();
            }
        };
        /**
         * Row separator setting, typed by the XML writer's own RowSeparator enum.
         */
        private static final AbstractDOMEditController.EditControllerOperation rowSeparatorOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, LNXMLStreamWriter.RowSeparator>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return false;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final LNXMLStreamWriter.RowSeparator value) {
                // Reports ROW_SEPARATOR only if the container accepted a different separator.
                return element.setRowSeparator(uiContext, value) ? Collections.singletonList(ROW_SEPARATOR) : Collections.<String>emptyList();
            }

            @Override
            public LNXMLStreamWriter.RowSeparator getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().getRowSeparator();
            }
        };

        /**
         * The mapping list is forced and is read from the container as a live list.
         */
        private static final AbstractDOMEditController.EditControllerOperation mappingListOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, List<FixedOutputToInputMapping>>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return true;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final List<FixedOutputToInputMapping> mappings) {
                // The given list is not stored; the node is always marked changed, and the mapping
                // list plus the two output properties are reported, since mappings drive the
                // output columns.
                element.nodeChanged(uiContext);
                return Arrays.asList(MAPPING_LIST, "outputMetaData", "outputDataColumnList");
            }

            @Override
            public List<FixedOutputToInputMapping> getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                return element.getContainer().getMappings();
            }
        };

        /**
         * Header list that applies only when the target container is an HTTP file target.
         */
        private static final AbstractDOMEditController.EditControllerOperation headerListOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, List<HTTPHeader>>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return true;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final List<HTTPHeader> headers) {
                // For any other target type nothing is marked changed and an empty list is
                // returned.
                if(element.getContainer().getTargetContainer() instanceof HTTPFileTargetContainer) {
                    element.nodeChanged(uiContext);
                    return Collections.singletonList("headerList");
                }
                return Collections.emptyList();
            }

            @Override
            public List<HTTPHeader> getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                // Non-HTTP targets, including a null target container, yield an empty header list
                // rather than null.
                final FileTargetContainer container = element.getContainer().getTargetContainer();
                return container instanceof HTTPFileTargetContainer ? ((HTTPFileTargetContainer)container).getHttpHeaderList() :
                Collections.<HTTPHeader>emptyList();
            }
        };

        /**
         * Flag for sending HTTP headers, which also applies only to HTTP file targets.
         */
        private static final AbstractDOMEditController.EditControllerOperation useHeaderOperation = new AbstractDOMEditController.EditControllerOperation<XMLTransformerElement, Boolean>() {
            @Override
            public boolean isForcedProperty(XMLTransformerElement element, String propertyName) {
                return false;
            }

            @Override
            public List<String> setValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element, final Boolean useHeader) {
                final FileTargetContainer container = element.getContainer().getTargetContainer();
                // Both conditions are required: the target must be HTTP and the container must
                // report a real change before the node is marked changed.
                if(container instanceof HTTPFileTargetContainer && ((HTTPFileTargetContainer)container).setHeaderEnabled(useHeader)) {
                    element.nodeChanged(uiContext);
                    return Collections.singletonList("useHeader");
                }
                return Collections.emptyList();
            }

            @Override
            public Boolean getValue(final DOMUIContext uiContext, final String propertyName, final XMLTransformerElement element) {
                final FileTargetContainer container = element.getContainer().getTargetContainer();
                // Evaluates to false for non-HTTP targets, because the instanceof check
                // short-circuits before the cast.
                return container instanceof HTTPFileTargetContainer && ((HTTPFileTargetContainer)container).isHeaderEnabled();
            }
        };

        /**
         * Registers each operation under its property name; the two header keys are plain string
         * literals rather than constants.
         */
        public XMLTransformerElementEditController(XMLTransformerElement node) {
            super(node);
            registerEditControllerOperation("headerList", headerListOperation);
            registerEditControllerOperation("useHeader", useHeaderOperation);
            registerEditControllerOperation(FILE_TARGET_TYPE, fileTargetTypeOperation);
            registerEditControllerOperation(IS_PRETTY_FORMAT, prettyFormatOperation);
            registerEditControllerOperation(USE_DEFAULT_ENCODING, useDefaultEncodingOperation);
            registerEditControllerOperation(ENCODING, encodingOperation);
            registerEditControllerOperation(USERDEFINED_ENCODING, userdefinedEncodingOperation);
            registerEditControllerOperation(ROW_SEPARATOR, rowSeparatorOperation);
            registerEditControllerOperation(MAPPING_LIST, mappingListOperation);
        }
    }
}
