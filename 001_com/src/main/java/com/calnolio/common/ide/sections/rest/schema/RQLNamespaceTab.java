/*
 * Detail-panel tab that fills its area with a NamespaceFormPanel built for the current section
 * model, under the title "Namensraum".
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * A detail panel tab for the namespace assignment for a RQL element.
 */
public class RQLNamespaceTab extends AbstractIDEDetailPanelTab {

    /**
     * The constructor reference matches TabMetaInfo, so the tab framework builds a new tab from a
     * context and model each time it needs one.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RQLNamespaceTab::new;

    public RQLNamespaceTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, UIText.DE("Namensraum"));
        // Added with a NIL label and fill alignment, so the namespace panel takes the tab's whole
        // area.
        addFillableRow(Text.NIL, new NamespaceFormPanel(context, model), FormAlignment.BOTH_FILL);
    }

    @Override
    public void activate() {
        // nothing to activate
    }

    @Override
    public void deactivate() {
        // nothing to deactivate
    }
}
