/*
 * Lays out a panel that stacks two collapsible bordered sub-panels inside a scroll pane: a general
 * text configuration panel on top and a style panel below. The constructors pick the style panel.
 * In style-sheet mode it is a tabbed panel with a look-and-feel tab and, when the STYLE_SHEETS
 * preview feature is active, a column tab. Otherwise it is a look-and-feel panel built here or
 * passed in by the caller. Every constructor sets both panels before calling buildLayout, which
 * reads their titles. kill deactivates both sub-panels and picks the style panel's type from
 * styleSheetMode, so that flag must match the panel actually stored.
 */
package com.calnolio.common.dom.dashboard.sections.uiconfiguration;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.style.ColumnStyleConfigurationPanel;
import com.calnolio.common.dom.base.style.LookAndFeelAndStyleInnerFormPanel;
import com.calnolio.common.dom.base.style.LookAndFeelAndStylePanel;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedSectionPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class UIConfigurationPanel extends InnerFormPanel {
    /**
     * True only when stylePanel is a StyleTabbedPanel; kill relies on this to choose its cast.
     */
    private final boolean styleSheetMode;
    
    private final UIConfigurationGeneralPanel textPanel;
    private final FormPanel stylePanel;

    public UIConfigurationPanel(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config, DOMGUIController.Mode onionMode, boolean disabled) {
        // Defaults to the non-style-sheet layout.
        this(context, sectionModel, config, onionMode, disabled, false);
    }

    public UIConfigurationPanel(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config, DOMGUIController.Mode onionMode, boolean disabled, boolean styleSheetMode) {
        this.styleSheetMode = styleSheetMode;
        textPanel = new UIConfigurationGeneralPanel(context, sectionModel, config);
        if (styleSheetMode) {
            stylePanel = new StyleTabbedPanel(context, sectionModel);    
        } else {
            // onionMode and disabled reach only this branch; the style-sheet panel ignores them.
            stylePanel = new LookAndFeelAndStylePanel(sectionModel, context, onionMode, disabled);
        }
        buildLayout();
    }
    
    /**
     * The caller's panel is used as is and onionMode and disabled go unused here; since
     * styleSheetMode is false, kill later deactivates the supplied panel too.
     */
    public UIConfigurationPanel(DOMUIContext context, DOMDPSectionModel sectionModel, UIConfigurationPanelConfig config, DOMGUIController.Mode onionMode, boolean disabled, LookAndFeelAndStylePanel columnStylePanel) {
        styleSheetMode = false;
        textPanel = new UIConfigurationGeneralPanel(context, sectionModel, config);
        this.stylePanel = columnStylePanel;
        buildLayout();
    }

    public void updateTextConfigurationVisibility(boolean visible) {
        // Forwards the flag to the general panel only; the style panel is left untouched.
        this.textPanel.updatePanelConfig(visible);
    }


    public void kill() {
        textPanel.deactivate();
        if (!styleSheetMode) {
            ((LookAndFeelAndStylePanel) stylePanel).deactivate();    
        } else {
            ((StyleTabbedPanel)stylePanel).deactivatePanels();
        }
    }

    private void buildLayout() {
        final FormLayout.ColumnWidthController columnWidthController = new FormLayout.ColumnWidthController();

        // The outer panel follows the viewport width, while the inner scroll panel below is set
        // not to, leaving its width to its content within the scroll pane.
        this.setScrollableTracksViewPortWidth(true);
        final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);

        final InnerFormPanel scrollPanel = new InnerFormPanel();
        scrollPanel.setScrollableTracksViewPortWidth(false);
        final FormLayout scrollLayout = FormLayout.createEmbeddedDefault(scrollPanel);
        scrollLayout.setColumnWidthController(0, columnWidthController);
        final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(scrollPanel);

        // Counts the sub-panel rows: after the two additions it is 2, so row - 1 below is 1, the
        // style panel's row.
        int row = 0;

        addSubPanel(scrollLayout, row++, textPanel, FormAlignment.BOTH_FILL);
        addSubPanel(scrollLayout, row++, stylePanel, FormAlignment.BOTH_FILL);

        // Only the scroll pane sits in the outer layout, and it fills the single cell once the
        // fill rules below are added.
        formLayout.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);

        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);

        // In the scroll panel only the single column and the last row take extra space.
        scrollLayout.addColumnToFillIfSpaceAvailable(0);
        scrollLayout.addRowToFillIfSpaceAvailable(row - 1); // the last row holds the style panel
    }

    private void addSubPanel(FormLayout scrollLayout, int i, FormPanel formPanel, final FormAlignment formAlignment) {
        formPanel.setFormPanelType(FormPanel.FormPanelType.BORDER_SUB_FORM_PANEL);
        // The toggle key is built from the encoded panel title, so sub-panels with equal titles
        // get equal keys.
        formPanel.enableToggling("UiConfigurationPanel." + formPanel.getTitle().encode());
        scrollLayout.add(0, i, formPanel, formAlignment);
    }
    
    /**
     * Style panel for style-sheet mode: a titled form holding a tabbed pane whose first tab is the
     * look-and-feel panel.
     */
    private static class StyleTabbedPanel extends FormPanel {
        private final ColumnStyleConfigurationPanel columnStylePanel;
        private final LookAndFeelAndStyleInnerFormPanel lookAndFeelPanel;
        
        public StyleTabbedPanel(DOMUIContext context, DOMDPSectionModel sectionModel) {
            super((Data) UIText.DE("Stil"), true);
            columnStylePanel = new ColumnStyleConfigurationPanel(context, sectionModel);
            lookAndFeelPanel = new LookAndFeelAndStyleInnerFormPanel(context, sectionModel, false);
            
            DefaultLNTabbedPaneModel tabbedModel = new DefaultLNTabbedPaneModel();
            tabbedModel.addTab(lookAndFeelPanel, (Data) UIText.DE("Tabelle (DE:Darstellung)"));
            // The column panel is created even when its tab is left out, and deactivatePanels
            // deactivates it either way.
            if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
                tabbedModel.addTab(columnStylePanel, (Data) UIText.DE("Spalten"));
            }

            LNTabbedPane tabbedPane = LNTabbedSectionPane.createForSection(tabbedModel, 1);
            getFormLayout().add(0, 0, tabbedPane, FormAlignment.BOTH_FILL);
            getFormLayout().addRowToFillIfSpaceAvailable(0);
            getFormLayout().addColumnToFillIfSpaceAvailable(0);
        }
        
        private void deactivatePanels() {
            columnStylePanel.deactivate();
            lookAndFeelPanel.deactivate();
        }    
    }
}
