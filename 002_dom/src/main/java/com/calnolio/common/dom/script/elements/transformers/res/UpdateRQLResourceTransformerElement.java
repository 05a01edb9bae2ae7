/*
 * Defines the transformer element that updates an RQL resource. It reports UPDATE as its REST
 * operation and reuses the base class's resource edit controller. Validation adds a message when
 * the selected connection is marked read-only. The inner detail-panel section puts a resource
 * configuration tab first and shows an input-equals-output tab.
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
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.common.dom.script.sections.pipeline.transformers.res.ResourceConfigurationTab;
import com.calnolio.lisa.help.HelpID;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A transformer element that can update a rql resource
 */
public class UpdateRQLResourceTransformerElement extends AbstractResourceTransformerElement {

    /**
     * One symbol is used both for the new-node configuration and for doGetSymbol, so the two
     * always match.
     */
    private static final Symbol cascadingSymbol = Symbol.createCascadingSymbol(Symbol.LN_SERVER, Symbol.SMALL_IMPORT);
    /**
     * Registers how new nodes of this class are created, with a German label and the shared
     * symbol.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
            UpdateRQLResourceTransformerElement.class, UIText.DE("Aktualisieren"), cascadingSymbol);

    /**
     * Null until the first getEditController call, then cached for the element's lifetime.
     */
    private DOMEditController editController;

    public UpdateRQLResourceTransformerElement() {
        super();
    }

    /**
     * Restores the element from its XML form through the import/export handler.
     */
    public UpdateRQLResourceTransformerElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    @Override
    public void validateNode(List<Data> messages) {
        // Base validation runs first; the read-only message is appended after its messages.
        super.validateNode(messages);
        ConnectionElement co = getConnectionElement();
        // The readOnly value is unboxed, so the connection's edit controller must return a Boolean
        // for it. A null connection skips the check.
        if (co != null && (boolean) co.getEditController().getValue(null, "readOnly")) {
            messages.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
        }
    }

    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new AbstractResourceTransformerElement.ResourceTransformerEditController<>(this);
        }

        return editController;
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("RQL-Ressource aktualisieren");
    }


    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel dompdpSectionModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new UpdateRQLResourceTransformerDPSection(domuiContext, dompdpSectionModel, mode, options);
    }

    @Override
    protected Symbol doGetSymbol() {
        return cascadingSymbol;
    }

    @Override
    protected RESTOperation getRestOperation() {
        return RESTOperation.UPDATE;
    }


    public class UpdateRQLResourceTransformerDPSection extends AbstractTransformerDPSection {
        public UpdateRQLResourceTransformerDPSection(DOMUIContext domuiContext, DOMDPSectionModel dompdpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
            super(domuiContext, dompdpSectionModel, HelpID.create("ScriptDesigner.UpdateRQLResource"), mode, options);
            // The configuration tab is only added in detail-panel mode and is inserted at index 0,
            // ahead of the inherited tabs.
            if (mode.isDPSection()) {
                this.insertTab(0, new ResourceConfigurationTab(domuiContext, dompdpSectionModel, false));
            }
        }

        @Override
        protected DOMDPSectionTab createInputOutputTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
            return new InputEqualsOutputTab(sectionModel, uiContext);
        }
    }
}
