package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.section.DOMEditController;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all nodes that can exist within the DOM Structure and which are user-interactive.
 */
public abstract class AbstractDOMUINode
    extends AbstractDOMNode
    implements DOMGUIController {

    /** the lazily created dom edit controller */
    private DOMEditController editController;

    protected AbstractDOMUINode() {
        super();
    }

    // CHECKER:OFF - nullness

    /**
     * Constructor: Create a new DOM Element with the specified xmlElement.
     *
     * @param importExportHandler the import export handler
     * @param xmlElement the xml element
     */
    protected AbstractDOMUINode(final DOMImportExportHandler importExportHandler, final LNElement xmlElement) {
        super(importExportHandler, xmlElement);
    }

    // CHECKER:ON - nullness

    @Override
    public final DOMGUIController getGUIController() {
        return this;
    }

    @Override
    public final Object getDataItem(final DOMUIContext domUICtxt, final int colIndex) {
        // Rows of user-interactive nodes show the node itself, whatever the column index.
        return this;
    }

    @Override
    public final DOMEditController getEditController() {
        // Created on first access and cached; this is not synchronized, so concurrent first calls
        // may each create a controller.
        if (this.editController == null) {
            this.editController = this.createEditController();
        }

        return this.editController;
    }

    /**
     * Creates the edit controller. It is called once, on the first call of getEditController().
     *
     * @return the new DOM edit controller for this node
     */
    @NotNull
    protected abstract DOMEditController createEditController();
}
