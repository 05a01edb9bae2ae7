/*
 * Detail-panel tab whose whole content is a CopySettingsPanel built from the context and section
 * model, placed in a form panel that fills the tab. Activation does nothing, symbol and tooltip
 * are NIL, usability requests pass through unchanged, and the title comes from the panel.
 * Visibility starts true and changes only through setTabVisible, which notifies the registered
 * callback on an actual change.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCCopyDatabaseTab implements IDEDetailPanelTab {

    /**
     * Constructor reference, so each use of this meta info creates a fresh tab for the given
     * context and model.
     */
    public static final TabMetaInfo TAB_META_INFO = JDBCCopyDatabaseTab::new;

    /* The tab's content. */
    private FormPanel panel = new FormPanel(UIText.DE("Basis"), true);
    /* The tab's visibility callback */
    private VisibilityCallback visibilityCallback;
    /* Status of the visibility of the tab */
    private boolean tabVisible = true;

    public JDBCCopyDatabaseTab(IDEContext context, IDEDPSectionModel model) {
        // create and install the content panel
        panel.add(0, 0, new CopySettingsPanel(context, model), FormAlignment.BOTH_FILL);
        // Marking column 0 and row 0 as fill targets lets the settings panel grow with the
        // available space.
        panel.addColToFillIfSpaceAvailable(0);
        panel.addRowToFillIfSpaceAvailable(0);
    }

    @Override
    public void activate() {
        // nothing to do
    }

    @Override
    public void deactivate() {
        // nothing to do
    }

    @NotNull
    @Override
    public FormPanel getPanel() {
        return panel;
    }

    @Override
    public Data getTabTitle() {
        return panel.getTitle();
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    public Data getTooltip() {
        return Text.NIL;
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean usability) {
        // keep the requested usability
        return usability;
    }

    @Override
    public boolean isTabVisible() {
        return tabVisible;
    }

    @Override
    public void setVisibilityCallback(VisibilityCallback visibilityCallback) {
        // Replaces any earlier callback; with null, setTabVisible still updates the flag but
        // notifies no one.
        this.visibilityCallback = visibilityCallback;
    }

    /**
     * Sets the visibility of the tab and calls the {@link VisibilityCallback}, when changed.
     * 
     * @param visible visibility
     */
    protected final void setTabVisible(boolean visible) {
        // The guard skips unchanged values, so setTabVisible(true) on a new tab neither changes
        // state nor fires the callback.
        if (tabVisible != visible) {
            tabVisible = visible;

            if (visibilityCallback != null) {
                visibilityCallback.visibilityChanged();
            }

        }
    }

}
