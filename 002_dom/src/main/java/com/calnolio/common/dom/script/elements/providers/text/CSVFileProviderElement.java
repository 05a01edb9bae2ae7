/*
 * Pipeline provider element that reads a CSV file through two parts. A text-file container says
 * where and how the file is read, and a CSV transformer container says how its text becomes
 * columns. The element validates both parts, saves them as two named XML children and reloads them
 * from the same names. At run time it hands both to a CSVRowProvider. Its nested edit controller
 * routes each UI property id to the container that owns it and passes the remaining ids to the
 * pipeline-entry controller.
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
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.ProviderElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.text.csv.CSVTextTransformerContainer;
import com.calnolio.common.dom.script.sections.pipeline.providers.text.CSVFileProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A <code>ProviderElement</code> that provides data from a CSV-file.
 */
public class CSVFileProviderElement extends ProviderElement
{
    /**
     * Entry for offering this element as a new node, labelled "CSV" and shown with the same
     * cascading symbol that doGetSymbol returns.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(CSVFileProviderElement.class, UIText.DE("CSV"), Symbol.createCascadingSymbol(Symbol.TEXTAREA_16,
                                                                                                                                                                                                             Symbol.SMALL_NEW_16));
    /**
     * Assigned by each constructor, either with defaults or from the saved XML child.
     */
    private TextFileProviderContainer textFileProviderContainer;
    private CSVTextTransformerContainer csvTextTransformerContainer;

    /**
     * Created once per instance by initEditController and returned for every UI read and write.
     */
    private DOMEditController editController;


    /**
     * Starts both containers with default settings.
     */
    public CSVFileProviderElement()
    {
        this.textFileProviderContainer = new TextFileProviderContainer();
        this.csvTextTransformerContainer = new CSVTextTransformerContainer();

        this.initEditController();
    }


    /**
     * Restores the element from saved XML. The containers come from the child elements that
     * doFillXMLElement writes.
     */
    public CSVFileProviderElement(final DOMImportExportHandler importExportHandler, final LNElement element)
    {
        super(importExportHandler, element);

        this.loadContainers(importExportHandler, element);

        this.initEditController();
    }


    /**
     * Adds messages from the output columns and from both containers to the caller's list.
     */
    @Override
    public void validateNode(final List<Data> messages)
    {
        // An output with no columns yields a message; null output metadata is skipped.
        final ColumnMetaData outputMetaData = this.getOutputMetaData();

        if (outputMetaData != null)
        {
            if (outputMetaData.getColumnCount() == 0)
            {
                messages.add(UIText.DE("Bitte f\u00fcgen Sie der Ausgabe mindestens eine Spalte hinzu!"));
            }
        }

        if (this.textFileProviderContainer != null)
        {
            for (final Data message : this.textFileProviderContainer.getValidationMessages())
            {
                messages.add(message);
            }
        }

        if (this.csvTextTransformerContainer != null)
        {
            // The transformer is checked through a result container built without an execution
            // context. Only its messages that do not concern an input column are added.
            for (final Data message : this.csvTextTransformerContainer.createResultContainer(this, null).getValidationMessagesWithoutInputColumn())
            {
                messages.add(message);
            }
        }
    }


    @Override
    public DataRowProvider createDataRowProvider(final ProcessLogger logger, final ClassLoader classLoader, final DOMVariableDataProvider variableDataProvider) throws ScriptExecutionException
    {
        // Each call builds a new row provider over the container instances this element holds. The
        // class loader and variable provider are not used.
        return new CSVRowProvider(logger, this, this.textFileProviderContainer, this.csvTextTransformerContainer);
    }


    @Override
    protected Symbol doGetSymbol()
    {
        return Symbol.createCascadingSymbol(Symbol.TEXTAREA_16, Symbol.SMALL_NEW_16);
    }


    @Override
    public DOMEditController getEditController()
    {
        return this.editController;
    }


    @NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE("CSV-Datei einlesen");
    }


    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext uiContext, final DOMDPSectionModel parentSectionModel,
            final boolean tabbed, final DOMGUIController.Mode mode, final DOMGUIController.Options... options)
    {
        // The tabbed flag is not passed on to the section.
        return new CSVFileProviderElementDPSection(uiContext, parentSectionModel, mode, options);
    }


    public TextFileProviderContainer getTextFileProviderContainer()
    {
        return this.textFileProviderContainer;
    }


    public CSVTextTransformerContainer getCSVTextTransformerContainer()
    {
        return this.csvTextTransformerContainer;
    }


    @Override
    public void register(final Set<DOMNodeListener.Subject> subjects)
    {
        super.register(subjects);

        // The text-file container adds its own subjects to those the element registers.
        this.textFileProviderContainer.register(subjects);
    }


    @Override
    public void nodeKilled(final DOMExecutionContext executionContext, final AbstractDOMNode node, final AbstractDOMNode parent)
    {
        super.nodeKilled(executionContext, node, parent);

        // The element is marked changed only when the text-file container reports that the removed
        // node affected it.
        if (this.textFileProviderContainer.nodeKilled(executionContext, node, parent))
        {
            this.nodeChanged(executionContext);
        }
    }


    @Override
    protected DOMVersion getLeastAvailableElementVersion()
    {
        return DOMVersion.V8_0;
    }


    @Override
    protected void doFillXMLElement(final LNElement result)
    {
        super.doFillXMLElement(result);

        // These child names must match the ones read in loadContainers for saving and loading to
        // round-trip.
        final LNElement textFileProviderXML = new LNElement("textFileProviderContainer");
        this.textFileProviderContainer.fillXMLElement(textFileProviderXML);
        result.addChild(textFileProviderXML);

        final LNElement csvTransformerXML = new LNElement("csvTextTransformerContainer");
        this.csvTextTransformerContainer.fillXMLElement(csvTransformerXML);
        result.addChild(csvTransformerXML);
    }


    private void loadContainers(final DOMImportExportHandler importExportHandler, final LNElement xml)
    {
        final LNElement textFileProviderXML = xml.getChild("textFileProviderContainer");
        this.textFileProviderContainer = new TextFileProviderContainer(importExportHandler, textFileProviderXML);

        final LNElement csvTransformerXML = xml.getChild("csvTextTransformerContainer");
        this.csvTextTransformerContainer = new CSVTextTransformerContainer(csvTransformerXML);

        // Runs after the whole import so that the referenced connection is resolved; CSV settings
        // then take the default CalnoLio values when the file source is an HTTP connection.
        importExportHandler.addImportFinalizer((importExportHandler1, node) ->
        {
            if (this.textFileProviderContainer.getFileSourceType() instanceof CalnoLioHTTPConnectionElement)
            {
                this.csvTextTransformerContainer.applyDefaultCalnoLioValues();
            }
        });
    }


    private void initEditController()
    {
        this.editController = new CSVFileProviderElementEditController(this);
    }

    /**
     * Reads and writes properties by id, routing source-side ids to the text-file container and
     * format-side ids to the CSV transformer container.
     */
    public static class CSVFileProviderElementEditController extends PipelineEntryElement.PipelineEntryElementEditController<CSVFileProviderElement>
    {
        public CSVFileProviderElementEditController(final CSVFileProviderElement model)
        {
            super(model);
        }


        @Override
        protected Object doGetValue(final DOMUIContext uiContext, final CSVFileProviderElement model, final String id)
        {
            // Source-side ids, including "container", are read from the text-file container.
            if (Util.equals(id, "source") || Util.equals(id, "container") || Util.equals(id, "decode") || Util.equals(id, "useDefaultEncoding") || Util.equals(id, "useDefaultRowSeperator") ||
                Util.equals(id, "firstDataRow") || Util.equals(id, "rowSeperator") || Util.equals(id, "sourceDatabaseAction") || Util.equals(id, "cellValueKeyTable") || Util.equals(id, "SourceURLParams") ||
                Util.equals(id, "httpHeaderList") || Util.equals(id, "httpHeaderEnabled") || Util.equals(id, "bodyEnabled") || Util.equals(id, "bodyText"))
            {
                return model.getTextFileProviderContainer().getValue(id);
            }
            if (Util.equals(id, "resultContainer"))
            {
                // "resultContainer" is rebuilt on each read, without an execution context, rather
                // than stored.
                return model.getCSVTextTransformerContainer().createResultContainer(model, null);
            }
            // Format-side ids and "inputColumn" are read from the CSV transformer container.
            if (Util.equals(id, "columnSeperator") || Util.equals(id, "escapeCharacter") || Util.equals(id, "columnValueDelimiter") || Util.equals(id, "decimalSeperator") ||
                Util.equals(id, "thousandsGroupMarker") || Util.equals(id, "dateFormat") || Util.equals(id, "useDefaultColumnSeperator") || Util.equals(id, "useColumnValueDelimiter") ||
                Util.equals(id, "columnValueDelimiter") || Util.equals(id, "useEscapeCharacter") || Util.equals(id, "escapeCharacter") || Util.equals(id, "inputColumn"))
            {
                return model.getCSVTextTransformerContainer().getValue(id);
            }

            // Any id not matched above is read by the pipeline-entry controller.
            return super.doGetValue(uiContext, model, id);
        }


        @Override
        protected List<String> doSetValue(final DOMUIContext uiContext, final CSVFileProviderElement model, final String id, final Object value)
        {
            // Stays null when the id belongs to neither container's list below.
            List<String> ids = null;

            // SOURCE
            if (Util.equals(id, "source") || Util.equals(id, "decode") || Util.equals(id, "useDefaultEncoding") || Util.equals(id, "useDefaultRowSeperator") || Util.equals(id, "firstDataRow") ||
                Util.equals(id, "rowSeperator") || Util.equals(id, "sourceDatabaseAction") || Util.equals(id, "cellValueKeyTable") || Util.equals(id, "SourceURLParams") ||
                Util.equals(id, "httpHeaderList") || Util.equals(id, "httpHeaderEnabled") || Util.equals(id, "bodyEnabled") || Util.equals(id, "bodyText"))
            {
                // The same source ids as in doGetValue except "container", whose writes reach the
                // superclass.
                ids = model.getTextFileProviderContainer().setValue(id, value);
            }
            // TRANSFORMER
            else if (Util.equals(id, "columnSeperator") || Util.equals(id, "decimalSeperator") || Util.equals(id, "thousandsGroupMarker") || Util.equals(id, "dateFormat") ||
                     Util.equals(id, "useDefaultColumnSeperator") || Util.equals(id, "useColumnValueDelimiter") || Util.equals(id, "columnValueDelimiter") || Util.equals(id, "useEscapeCharacter") ||
                     Util.equals(id, "escapeCharacter"))
            {
                // "inputColumn" is not written here, so its writes also reach the superclass.
                ids = model.getCSVTextTransformerContainer().setValue(id, value);
            }

            // A null or empty list sends the call to the superclass. This covers both an id that
            // was not routed and a container that returned no affected ids.
            if (ids == null || ids.isEmpty())
            {
                return super.doSetValue(uiContext, model, id, value);
            }

            // The element is marked changed only after a container has returned affected ids, and
            // those ids are returned to the caller.
            model.nodeChanged(uiContext);

            return ids;
        }


        @Override
        public boolean doIsForcedProperty(final String id)
        {
            // "httpHeaderList" is always forced; the superclass decides for every other id.
            return Util.equals(id, "httpHeaderList") || super.doIsForcedProperty(id);
        }
    }
}
