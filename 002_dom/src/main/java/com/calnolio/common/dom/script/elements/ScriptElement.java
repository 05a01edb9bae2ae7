package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * Base class for all elements in the script editor's model.
 */
public abstract class ScriptElement extends AbstractDOMNode implements DOMGUIController {

    protected ScriptElement() {
    }

    /**
     * Creates the element by reading initialization data from an LNElement.
     */
    protected ScriptElement(DOMImportExportHandler importHandler, LNElement rootElement) {
        super(importHandler, rootElement);
    }

    // ScriptElement is the manager of an element's GUI

    @Override
    public final DOMGUIController getGUIController() {
        return this;
    }

    @Override
    public Object getDataItem(DOMUIContext context, int visibleColumnIndex) {
        // Column 1 shows a document symbol only when a non-empty description exists, and null
        // otherwise; every other column returns the element itself.
        if (visibleColumnIndex == 1) {
            // display if a description is set
            MediaDocument description = getDescription();
            if (description != null && !description.isEmpty()) {
                return Symbol.DOCUMENT_16;
            }
        } else {
            return this;
        }
        return null;
    }

    // DOM ROOT NODE

    public Script getScript() {
        // Assumes the DOM root of any script element is a Script; a different root type throws
        // ClassCastException.
        return (Script) getDOMRootNode();
    }

    // VERSIONING

    @Override
    protected final DOMVersion doGetLeastAvailableVersion() {
        // The result is never below V1806_0, even when a subclass reports an older version for
        // itself.
        return DOMVersion.highestOf(DOMVersion.V1806_0, getLeastAvailableElementVersion());
    }

    protected abstract DOMVersion getLeastAvailableElementVersion();

    @Override
    protected void doKill(DOMExecutionContext executionContext) {
        // nothing to do
    }
    
    /**
     * Public, final wrapper that lets code outside the class trigger nodeChanged.
     */
    public final void fireNodeChanged(DOMExecutionContext context) {
        nodeChanged(context);
    }
}
