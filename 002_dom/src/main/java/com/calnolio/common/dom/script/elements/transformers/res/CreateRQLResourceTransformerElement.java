/*
 * Pipeline transformer that creates a resource on the RQL server. It fixes the REST operation to
 * CREATE and declares a fixed output of a single URIPath column. On top of the base checks,
 * validation rejects connections whose edit controller reports them as read-only. The detail panel
 * puts the resource configuration tab first and uses a plain output panel for the fixed output.
 */
package com.calnolio.common.dom.script.elements.transformers.res;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanel;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.common.dom.script.sections.pipeline.transformers.res.ResourceConfigurationTab;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.help.HelpID;

import java.awt.Component;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.uri.URIPath;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class CreateRQLResourceTransformerElement extends AbstractResourceTransformerElement
{
    /**
     * Icon shared by doGetSymbol and the new-node configuration, built from the server symbol and
     * the small "new" symbol.
     */
    private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.LN_SERVER, Symbol.SMALL_NEW_16);
    /**
     * Registers this class for the new-node action with the label "Erzeugen" (Create) and the
     * shared icon.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
        new DOMUserActions.NewNodeConfiguration<CreateRQLResourceTransformerElement>(CreateRQLResourceTransformerElement.class, UIText.DE("Erzeugen"), symbol);
    /**
     * The output is always one column named URIPath of the URIPath user-defined type. It is built
     * once and shared by every instance.
     */
    private static final ColumnMetaData outputMetaData = new ColumnMetaData(new ColumnConfiguration(new DataColumn("URIPath",
                                                                                                                   UserDefinedDataType.valueOf(URIPath.TYPE),
                                                                                                                   true)));

    /**
     * Created lazily on the first getEditController call and reused afterwards.
     */
    private DOMEditController editController;

    public CreateRQLResourceTransformerElement()
    {
        // New nodes use the FIXED output type, which goes with the constant metadata returned by
        // getOutputMetaData.
        super(PipelineEntryElement.OutputType.FIXED);
    }

    public CreateRQLResourceTransformerElement(DOMImportExportHandler handler, LNElement rootElement)
    {
        // Imported nodes go through the base import, and no output type is passed here.
        super(handler, rootElement);
    }

    @Override
    public void validateNode(List<Data> errorList)
    {
        super.validateNode(errorList);

        // A node without a connection skips the read-only check.
        ConnectionElement connectionElement = getConnectionElement();
        if (connectionElement != null)
        {
            DOMEditController connectionEditController = connectionElement.getEditController();
            // Reads the connection's readOnly property with a null UI context. A true value adds
            // the error that the connection only allows read operations.
            if ((Boolean) connectionEditController.getValue(null, "readOnly"))
            {
                errorList.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
            }
        }
    }

    @Override
    public DOMEditController getEditController()
    {
        if (editController == null)
        {
            editController = new ResourceTransformerEditController<CreateRQLResourceTransformerElement>(this);
        }
        return editController;
    }

    @NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE("RQL-Ressource erzeugen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context,
                                           DOMDPSectionModel model,
                                           boolean tabbed,
                                           DOMGUIController.Mode mode,
                                           DOMGUIController.Options... options)
    {
        // The tabbed flag is not passed on to the section.
        return new CreateRQLResourceDPSection(context, model, mode, options);
    }

    @Override
    protected RESTOperation getRestOperation()
    {
        return RESTOperation.CREATE;
    }

    @Override
    protected Symbol doGetSymbol()
    {
        return symbol;
    }

    @Override
    public ColumnMetaData getOutputMetaData()
    {
        // Returns the shared constant regardless of the input columns.
        return outputMetaData;
    }

    // DP SECTION

    private class CreateRQLResourceDPSection extends AbstractTransformerDPSection
    {
        public CreateRQLResourceDPSection(DOMUIContext context,
                                          DOMDPSectionModel model,
                                          DOMGUIController.Mode mode,
                                          DOMGUIController.Options... options)
        {
            super(context, model, HelpID.create("ScriptDesigner.CreateRQLResource"), mode, options);

            // The configuration tab is added only in detail-panel mode, at index 0 so it precedes
            // the other tabs. It is given false, where the execute element passes true.
            if (mode.isDPSection())
            {
                insertTab(0, new ResourceConfigurationTab(context, model, false));
            }
        }

        @Override
        protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model)
        {
            // Replaces the default input/output tab with one whose output panel is the plain
            // OutputPanel.
            return new CreateRQLInputOutputTab(context, model);
        }
    }

    private class CreateRQLInputOutputTab extends InputOutputTab
    {
        private CreateRQLInputOutputTab(DOMUIContext context, DOMDPSectionModel model)
        {
            super(context, model);
        }

        @Override
        public Component createOutputPanel(DOMUIContext context, DOMDPSectionModel model)
        {
            return new OutputPanel(model, context);
        }
    }
}
