/*
 * Connects a DOM explorer detail section to the application's navigation framework. Navigation
 * points name a node by element ID, the section performs the move, and success is reported to the
 * caller's observer and later, on the event thread, to the navigation manager. Each controller
 * holds a history key that groups its navigation points.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.text.Text;

public class DOMNavigationController extends AbstractNavigationController {
    private final String historyKey;
    private final DOMExplorerDetailSection explorerSection;

    public DOMNavigationController(DOMExplorerDetailSection section, boolean isSingleNodeExplorer) {
        super(section);
        this.explorerSection = section;
        // A single-node explorer uses the shared DEFAULT_HISTORY key, while any other explorer
        // gets a fresh UUID, keeping its history apart from every other controller's.
        this.historyKey = isSingleNodeExplorer ? "DEFAULT_HISTORY" : DataUtils.createUUID().encode();
    }

    public void navigateTo(InternalNavigationPoint navigationPoint, NavigationObserver observer) {
        // The cast assumes a point built for a DOM section, so any other InternalNavigationPoint
        // type fails with ClassCastException.
        if (this.explorerSection.navigateTo((DOMNavigationPoint)navigationPoint)) {
            if (observer != null) {
                observer.navigationSucceeded();
            }

            this.fireNavigationPerformed();
        } else if (observer != null) {
            observer.navigationExceptionOccurred(NavigationException.invalid((Data)Text.valueOf("node not found")));
        }

    }

    public InternalNavigationPoint getCurrentNavigationPoint() {
        return this.getNavigationPoint(this.explorerSection.getSelectedDOMNode());
    }

    @Override
    public DOMNavigationPoint getNavigationPoint(Object selected) {
        // No selection yields null rather than a point.
        return selected == null ? null : new DOMNavigationPoint(((AbstractDOMNode)selected).getElementID(), this.explorerSection.getUIContext());
    }

    public String getHistoryKey() {
        return this.historyKey;
    }

    public void fireNavigationPerformed() {
        // Because this is deferred with invokeLater, the point reported is the selection at the
        // moment the runnable runs, after pending events have been handled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DOMNavigationController.this.explorerSection.getUIContext().getUiContainer().getNavigationManager().navigationPerformed(DOMNavigationController.this.getCurrentNavigationPoint());
            }
        });
    }

    protected DOMExplorerDetailSection getSection() {
        return this.explorerSection;
    }
}
