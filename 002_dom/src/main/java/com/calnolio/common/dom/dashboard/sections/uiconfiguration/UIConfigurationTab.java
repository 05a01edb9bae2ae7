/*
 * Detail-panel tab named "Ansicht" that holds one UIConfigurationPanel filling its whole layout.
 * Three constructors delegate to the six-argument one, passing false for whichever of
 * styleSheetMode and disabled they lack. The fifth constructor instead hands a caller-built
 * look-and-feel panel to the configuration panel. kill and updateTextConfigurationVisibility
 * forward to that panel, so its sub-panels are deactivated when the tab is killed.
 */
package com.calnolio.common.dom.dashboard.sections.uiconfiguration;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.style.LookAndFeelAndStylePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class UIConfigurationTab extends DOMDPSectionTab {
    /**
     * Assigned by every constructor, directly or through delegation, and used by kill and the
     * visibility update.
     */
    private UIConfigurationPanel configurationPanel;

    public UIConfigurationTab(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config,
        DOMGUIController.Mode onionMode) {
        this(context, sectionModel, config, false, onionMode, false);
    }

    public UIConfigurationTab(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config,
        boolean styleSheetMode, DOMGUIController.Mode onionMode) {
        this(context, sectionModel, config, styleSheetMode, onionMode, false);
    }

    public UIConfigurationTab(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config,
        DOMGUIController.Mode onionMode, boolean disabled) {
        this(context, sectionModel, config, false, onionMode, disabled);
    }

    public UIConfigurationTab(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config,
        boolean styleSheetMode, DOMGUIController.Mode onionMode, boolean disabled) {
        configurationPanel = new UIConfigurationPanel(context, sectionModel, config, onionMode, disabled, styleSheetMode);
        getFormLayout().add(0, 0, configurationPanel, FormAlignment.BOTH_FILL);

        // The single cell takes all extra width and height of the tab.
        addColToFillIfSpaceAvailable(0);
        addRowToFillIfSpaceAvailable(0);
    }

    public UIConfigurationTab(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config,
                              LookAndFeelAndStylePanel columnStylePanel, DOMGUIController.Mode onionMode) {
        // disabled is fixed to false and style-sheet mode is off, so kill deactivates the supplied
        // panel.
        configurationPanel = new UIConfigurationPanel(context, sectionModel, config, onionMode, false, columnStylePanel);
        getFormLayout().add(0, 0, configurationPanel, FormAlignment.BOTH_FILL);

        addColToFillIfSpaceAvailable(0);
        addRowToFillIfSpaceAvailable(0);
    }

    @Override
    public Data getTabName() {
        return (Data) UIName.DE("Ansicht");
    }

    @Override
    protected Data getTooltip() {
        // The tab has neither a tooltip nor a symbol; both methods return their NIL values.
        return (Data) Text.NIL;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected void kill() {
        configurationPanel.kill();
    }

    public void updateTextConfigurationVisibility(boolean showBasePanel) {
        // showBasePanel is passed on as the visibility of the general panel.
        this.configurationPanel.updateTextConfigurationVisibility(showBasePanel);
    }
}
