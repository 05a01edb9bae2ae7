/*
 * Reads a single binary source as a pipeline provider that emits exactly one row: the source URI
 * in column 0 ("Name") and the whole content as a Binary in column 1 ("Content"). The chosen
 * FileBasedConnectionElement, the source type, creates a FileSourceConnector that opens the input
 * stream and reports the URI. A FileSourceContainer holds the settings of that source, and
 * choosing another source type replaces it with an empty container. The output columns follow the
 * URI the connector can report without running: a FileURI or an HTTPURI selects the matching
 * column set, and no URI gives no columns. On save the source type is written as an attribute and
 * the container as a SourceContainer child; on load both are rebuilt once the handler resolves the
 * source type's ID.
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
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.BinaryDataProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIData;
import ln.base_io_old.IOService;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class BinaryDataProviderElement extends ProviderElement {

    /**
     * Offers this element as a new node, with the same cascading symbol that doGetSymbol returns.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(BinaryDataProviderElement.class,
            UIName.DE("Binär"), Symbol.createCascadingSymbol(new Symbol[]{Symbol.BINARY, Symbol.SMALL_NEW_16}));

    /**
     * The column set used when the source reports a FileURI.
     */
    private static final ColumnMetaData textColumns = new ColumnMetaData(new ColumnConfiguration("Name", StaticDataTypeBuilder.getStaticDataTypeBuilder(FileURI.TYPE)),
            new ColumnConfiguration("Content", StaticDataTypeBuilder.getStaticDataTypeBuilder(Binary.TYPE)));

    /**
     * The column set used for any other reported URI, which the assert below expects to be an
     * HTTPURI.
     */
    private static final ColumnMetaData uriColumns = new ColumnMetaData(new ColumnConfiguration("Name", StaticDataTypeBuilder.getStaticDataTypeBuilder(HTTPURI.TYPE)),
            new ColumnConfiguration("Content", StaticDataTypeBuilder.getStaticDataTypeBuilder(Binary.TYPE)));

    /**
     * Used when no source type is set or its URI cannot be resolved.
     */
    private static final ColumnMetaData emptyColumns = new ColumnMetaData();

    /**
     * Created on first use in getEditController and reused after that.
     */
    private DOMEditController editController;
    private FileBasedConnectionElement fileSourceType;
    /**
     * Set together with fileSourceType by applySourceType or by the load reference setter; null
     * while no source type is chosen.
     */
    private FileSourceContainer fileSourceContainer;

    public BinaryDataProviderElement() {
        super(OutputType.FIXED);
    }

    public BinaryDataProviderElement(DOMImportExportHandler importExportHandler, LNElement lnElement) {
        super(importExportHandler, lnElement);
        // The source type and its container are rebuilt later, once the handler resolves the saved
        // ID.
        readSourceTypeReference(importExportHandler, lnElement);
    }

    @Override
    public ColumnMetaData getOutputMetaData() {
        //try to get an URI stored in the file source container without running it
        URIData uri = resolveSourceUri();
        // The assert is only checked when assertions are enabled; without it, every non-null URI
        // that is not a FileURI gets uriColumns.
        assert uri == null || uri instanceof FileURI || uri instanceof HTTPURI : "only file and http for BinaryDataProvider";
        // For example, a file source yields Name typed as FileURI, a web source yields Name typed
        // as HTTPURI, and both types give Content as Binary.
        return uri == null ? emptyColumns : (uri instanceof FileURI ? textColumns : uriColumns);
    }

    @Override
    public DataRowProvider createDataRowProvider(ProcessLogger logger, ClassLoader taskClassloader, DOMVariableDataProvider domVarData) throws ScriptExecutionException {
        // Each call returns a new provider. init must run before start, because start writes the
        // URI and stream that init sets; until then uri holds URI.NIL.
        return new DataRowProvider(logger) {
            private InputStream inputStream;
            private FileSourceConnector fileSourceConnector;
            private URIData uri = URI.NIL;

            @Override
            public void init(ScriptExecutionContext context, DataRowMetaData inputMetaData) throws ScriptExecutionException {
                // The container is optional here, but a source type must be set, since its
                // connector is used directly; validateNode reports a missing source type.
                if (fileSourceContainer != null) {
                    // holt sich alle execution properties zum konfigurieren der source container
                    fileSourceContainer.updateByAndAddToExecutionProperties(context.getScriptEngine().getExecutionPropertiesMap());
                }
                fileSourceConnector = fileSourceType.createFileSourceConnector(BinaryDataProviderElement.this, context);
                // The stream and the URI come from the same connector and container, so the Name
                // column describes the content that is read.
                inputStream = fileSourceConnector.createInputStream(BinaryDataProviderElement.this, context, fileSourceContainer);
                uri = fileSourceConnector.getURI(BinaryDataProviderElement.this, context, fileSourceContainer);
            }

            @Override
            public void start(OutputDataRow row) throws ScriptExecutionException {
                try {
                    // Writes exactly one row. The whole stream is read into memory as one Binary,
                    // and an IOException is wrapped as a ScriptExecutionException.
                    row.set(0, uri);
                    row.set(1, Binary.valueOf(IOService.get().loadAndClose(inputStream)));
                    row.write();
                } catch (IOException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void cleanup(Throwable e) throws Exception {
                // The stream is closed whether or not the run failed; the Throwable argument is
                // not consulted.
                inputStream.close();
            }

        };
    }

    private static ScriptExecutionException asScriptException(ScriptExecutionException e) {
        return e;
    }

    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            // Built lazily, because the controller wraps this node.
            editController = new BinaryDataProviderEditController(this);
        }
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Binärdatei einlesen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel domdpSectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new BinaryDataProviderElementDPSection(context, domdpSectionModel, mode, HelpID.create("ScriptDesigner.BinaryDataProvider"), options);
    }

    @Override
    public void validateNode(List<Data> messages) {
        super.validateNode(messages);
        // A missing source type adds one message; when a container exists, its own messages are
        // added as well.
        if (fileSourceType == null) {
            messages.add(UIText.DE("Bitte wählen Sie eine Quelle aus!"));
        }
        if (fileSourceContainer != null) {
            fileSourceContainer.addValidationMessages(messages);
        }
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Registering the source type as a subject is what routes its deletion to nodeKilled.
        subjects.add(fileSourceType);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(context, killedNode, parent);
        // A deleted source is dropped with its container, so no reference to it is saved.
        if (killedNode == fileSourceType) {
            // A null value takes the clearing branch of applySourceType, which also recomputes the
            // output columns and notifies listeners.
            applySourceType(context, null);
        }
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.createCascadingSymbol(new Symbol[]{Symbol.BINARY, Symbol.SMALL_NEW_16});
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        // Elements of this kind are not available before DOMVersion.V2013_2.
        return DOMVersion.V2013_2;

    }

    @Override
    protected void doFillXMLElement(LNElement parent) {
        super.doFillXMLElement(parent);
        if (fileSourceType != null) {
            // Written only while a source type is set; without the attribute, loading never
            // registers a setter and the element loads with no source.
            parent.setAttribute("sourceTypeElementID", XMLUtil.toString(fileSourceType.getElementID()));
        }
        // Always writes a SourceContainer child, holding the container's settings when a source is
        // chosen.
        LNElement sourceContainer = new LNElement("SourceContainer");
        if (fileSourceContainer != null) {
            fileSourceContainer.fillXMLElement(sourceContainer);
        }
        // The child is added even when it is empty, so the saved form always contains one
        // SourceContainer.
        parent.addChild(sourceContainer);
    }

    private URIData resolveSourceUri() {
        // getOutputMetaData calls this with no execution context; a ScriptExecutionException
        // yields null, which the caller maps to emptyColumns.
        try {
            if (fileSourceType == null) {
                return null;
            }
            return fileSourceType.createFileSourceConnector(this, null).getURI(this, null, fileSourceContainer);
        } catch (ScriptExecutionException e) {
            return null;
        }
    }

    private void readSourceTypeReference(DOMImportExportHandler importExportHandler, final LNElement lnElement) {
        if (XMLUtil.containsAttribute(lnElement, "sourceTypeElementID")) {
            // The container is parsed only inside the setter, because the resolved source type is
            // what knows how to read the SourceContainer child; a saved ID with no matching
            // element makes referenceNotFound throw IllegalStateException and aborts loading.
            importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(lnElement, "sourceTypeElementID"), new DOMImportExportHandler.ReferenceSetter<FileBasedConnectionElement>() {

                @Override
                public void setReference(FileBasedConnectionElement referencedObject) {
                    fileSourceType = referencedObject;
                    fileSourceContainer = fileSourceType.initSourceContainerByXML(importExportHandler, lnElement.getChild("SourceContainer"));
                }

                @Override
                public void referenceNotFound() {
                    throw new IllegalStateException("snh! FileSourceType not found!");
                }
            });
        }
    }

    private FileBasedConnectionElement getSourceType() {
        return fileSourceType;
    }

    private List<String> applySourceType(DOMExecutionContext context, FileBasedConnectionElement value) {
        // A new non-null source type gets a fresh empty container, so the old source's settings
        // are dropped; then the output columns are recomputed, and the keys for the column list
        // and the source type are returned so the UI refreshes both.
        if (fileSourceType != value && value != null) {
            fileSourceType = value;
            fileSourceContainer = fileSourceType.createEmptySourceContainer();
            updateOutput(context);
            nodeChanged(context);
            // The listener manager is told this listener changed, because the subjects that
            // register adds depend on fileSourceType.
            context.getDOMListenerManager().listenerModified(this);
            return Arrays.asList("outputDataColumnList",
                    BinaryDataProviderEditController.FILE_SOURCE_TYPE);
        }
        // With a null value both fields are cleared, and only the output column list is reported
        // as changed.
        fileSourceType = null;
        fileSourceContainer = null;
        updateOutput(context);
        nodeChanged(context);
        context.getDOMListenerManager().listenerModified(this);
        return Collections.singletonList("outputDataColumnList");
    }

    private FileSourceContainer getSourceContainer() {
        return fileSourceContainer;
    }

    /**
     * Routes each settings key either to the source container or to the registered operations,
     * which include FILE_SOURCE_TYPE.
     */
    public static class BinaryDataProviderEditController extends PipelineEntryElement.PipelineEntryElementEditController<BinaryDataProviderElement> {

        public  static final String FILE_SOURCE_TYPE = "fileSourceType";

        /**
         * One shared operation serves every key the container claims; the key is passed to each
         * call.
         */
        private final AbstractDOMEditController.EditControllerOperation fileSourceOperation = new FileSourceOperation();

        private BinaryDataProviderEditController(BinaryDataProviderElement textProviderElement) {
            super(textProviderElement);
            registerEditControllerOperation(FILE_SOURCE_TYPE, new FileSourceTypeOperation());
        }

        @NotNull
        @Override
        protected AbstractDOMEditController.EditControllerOperation getEditControllerOperation(String key) {
            BinaryDataProviderElement node = getNode();
            // Keys the current container claims take precedence over registered operations; with
            // no container, every key goes to the normal lookup.
            if (node.getSourceContainer() != null && node.getSourceContainer().shouldHandleKey(key)) {
                return fileSourceOperation;
            }
            return super.getEditControllerOperation(key);
        }
    }

    private static class FileSourceTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<BinaryDataProviderElement, FileBasedConnectionElement> {

        @Override
        public List<String> setValue(DOMUIContext context, BinaryDataProviderElement node, FileBasedConnectionElement value) {
            return node.applySourceType(context, value);
        }

        @Override
        public FileBasedConnectionElement getValue(DOMUIContext context, BinaryDataProviderElement node) {
            return node.getSourceType();
        }
    }

    private static class FileSourceOperation implements AbstractDOMEditController.EditControllerOperation<BinaryDataProviderElement, Object> {

        @Override
        public boolean isForcedProperty(BinaryDataProviderElement node, String key) {
            // With no container, no key counts as forced.
            return node.getSourceContainer() != null && node.getSourceContainer().isForcedProperty(key);
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, BinaryDataProviderElement node, Object value) {
            // With no container nothing is stored and an empty list comes back; the node is marked
            // changed only when the container reports updated keys.
            List<String> updatedKeys = node.getSourceContainer() == null ? Collections.<String>emptyList() : node.getSourceContainer().setValue(key, value);
            if (!updatedKeys.isEmpty()) {
                node.nodeChanged(context);
            }
            return updatedKeys;
        }

        @Override
        public Object getValue(DOMUIContext context, String key, BinaryDataProviderElement node) {
            // Returns null when no container exists, the same as an unset value.
            return node.getSourceContainer() == null ? null : node.getSourceContainer().getValue(key);
        }
    }
}
