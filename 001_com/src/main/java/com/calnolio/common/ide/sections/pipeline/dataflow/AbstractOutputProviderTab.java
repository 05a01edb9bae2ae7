/*
 * Base for output-only detail tabs. It builds one user-defined output provider panel from the
 * section model and an optional wizard action, and places it as the tab's only row. It then
 * forwards usability checks, activation and deactivation to that panel. Subclasses supply the tab
 * title and the action; passing null for the action gives a panel without one.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.provider.AbstractIDEWizardUserAction;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractOutputProviderTab extends AbstractIDEDetailPanelTab {

    /**
     * Created once in the constructor and the only content of the tab; shouldSetUsable, activate
     * and deactivate all delegate to it.
     */
    private final IDEUserDefinedOutputProviderPanel providerPanel;

    /**
     * Creates the output tab.
     *
     * @param ideContext the ide context
     * @param dpSectionModel the ide dp section model
     * @param tabName the tab title
     * @param userAction optional action offered by the output panel
     */
    public AbstractOutputProviderTab(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel,
            @NotNull Data tabName, @Nullable AbstractIDEWizardUserAction userAction) {
        super(ideContext, dpSectionModel, tabName);
        providerPanel = new IDEUserDefinedOutputProviderPanel(dpSectionModel, ideContext,
                userAction);
        // Text.NIL leaves the row without a caption, and BOTH_FILL lets the panel take all spare
        // width and height.
        addFillableRow(Text.NIL, providerPanel, FormAlignment.BOTH_FILL);
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean forEditing) {
        // A usable is allowed only if both the base tab and the panel agree; because of
        // short-circuiting, the panel is not asked once the base refuses.
        return super.shouldSetUsable(usable, forEditing)
                && providerPanel.shouldSetUsable(usable, forEditing);
    }

    @Override
    public void activate() {
        // super is not called, so only the panel reacts; a subclass that overrides this with an
        // empty body also stops the panel from being activated.
        providerPanel.activate();
    }

    @Override
    public void deactivate() {
        providerPanel.deactivate();
    }
}
