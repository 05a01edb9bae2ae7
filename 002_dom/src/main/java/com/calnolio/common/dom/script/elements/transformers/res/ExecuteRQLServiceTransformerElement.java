/*
 * Pipeline transformer that executes a service on the RQL server. It sets the REST operation to
 * EXECUTE and otherwise relies on the resource transformer base for the URI, column selection,
 * validation and persistence. Unlike the create element, it declares no output metadata of its own
 * and has no read-only check on the connection. Its detail panel uses a user-defined output panel
 * instead of the plain one.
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
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanelTransformerUserDefined;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.common.dom.script.sections.pipeline.transformers.res.ResourceConfigurationTab;
import com.calnolio.lisa.help.HelpID;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ExecuteRQLServiceTransformerElement extends AbstractResourceTransformerElement
{
    /**
     * Icon shared by doGetSymbol and the new-node configuration, built from the server symbol and
     * the small import symbol.
     */
    private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.LN_SERVER, Symbol.SMALL_IMPORT);
    /**
     * Registers this class for the new-node action with the label "Ausführen" (Execute) and the
     * shared icon.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
        new DOMUserActions.NewNodeConfiguration<ExecuteRQLServiceTransformerElement>(ExecuteRQLServiceTransformerElement.class, UIText.DE("Ausf\u00fchren"), symbol);

    /**
     * Created lazily on the first getEditController call and reused afterwards.
     */
    private DOMEditController editController;

    /**
     * Relies on the base no-argument constructor, so no output type is set here, unlike the create
     * element's FIXED.
     */
    public ExecuteRQLServiceTransformerElement()
    {
    }

    public ExecuteRQLServiceTransformerElement(DOMImportExportHandler handler, LNElement rootElement)
    {
        super(handler, rootElement);
    }

    @Override
    public DOMEditController getEditController()
    {
        if (editController == null)
        {
            editController = new ResourceTransformerEditController<ExecuteRQLServiceTransformerElement>(this);
        }
        return editController;
    }

    @NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE("RQL-Service ausf\u00fchren");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context,
                                           DOMDPSectionModel model,
                                           boolean tabbed,
                                           DOMGUIController.Mode mode,
                                           DOMGUIController.Options... options)
    {
        // The tabbed flag is not passed on to the section.
        return new ExecuteRQLServiceTransformerDPSection(context, model, mode, options);
    }

    @Override
    protected Symbol doGetSymbol()
    {
        return symbol;
    }

    @Override
    protected RESTOperation getRestOperation()
    {
        return RESTOperation.EXECUTE;
    }

    // DP SECTION

    public class ExecuteRQLServiceTransformerDPSection extends AbstractTransformerDPSection
    {
        public ExecuteRQLServiceTransformerDPSection(DOMUIContext context,
                                                     DOMDPSectionModel model,
                                                     DOMGUIController.Mode mode,
                                                     DOMGUIController.Options... options)
        {
            super(context, model, HelpID.create("ScriptDesigner.ExecuteRQLService"), mode, options);

            if (mode.isDPSection())
            {
                // Adds the configuration tab first, only in detail-panel mode, passing true where
                // the create element passes false.
                insertTab(0, new ResourceConfigurationTab(context, model, true));
            }
        }

        @Override
        protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model)
        {
            return new ExecuteRQLInputOutputTab(context, model);
        }
    }

    private class ExecuteRQLInputOutputTab extends InputOutputTab
    {
        private ExecuteRQLInputOutputTab(DOMUIContext context, DOMDPSectionModel model)
        {
            super(context, model);
        }

        @Override
        public Component createOutputPanel(DOMUIContext context, DOMDPSectionModel model)
        {
            // The user-defined output panel receives null as its second argument.
            return new OutputPanelTransformerUserDefined(model, null, context);
        }
    }
}
