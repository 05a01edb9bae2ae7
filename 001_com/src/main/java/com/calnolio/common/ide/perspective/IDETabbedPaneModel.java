/*
 * Tabbed-pane model that calls release on each IDEDetailPanel before its tab is removed, whether
 * tabs are removed one by one or all at once.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;

import java.awt.Container;

public class IDETabbedPaneModel
        extends DefaultLNTabbedPaneModel {

        @Override
        public void removeTab(final int tabIndex) {
                this.disposeTabAt(tabIndex);
                super.removeTab(tabIndex);
        }

        @Override
        public void removeAllTabs() {
                // Each tab is released first, while the indices still match, and only then does
                // the superclass clear them.
                for (int i = 0; i < this.getTabCount(); ++i) {
                        this.disposeTabAt(i);
                }
                super.removeAllTabs();
        }

        private void disposeTabAt(final int i) {
                final Container tabAt = this.getTabAt(i);
                if (tabAt instanceof IDEDetailPanel) {
                        ((IDEDetailPanel) tabAt).release();
                }
        }
}
