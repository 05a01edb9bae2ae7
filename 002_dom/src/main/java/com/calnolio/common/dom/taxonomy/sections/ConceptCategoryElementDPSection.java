/*
 * Builds the detail-panel section for a concept-category element. When the GUI mode is a DP
 * section and the top panel is not hidden, three tabs are inserted in order: UI configuration,
 * dimensions, and write protection. A field-group chooser row is added to the general panel in
 * every mode. The write-protection tab, when present, can veto enabling or disabling widgets
 * through shouldSetUsable. The nested dimensions tab edits the model's "keyMultiDim" entry through
 * a list editor that asks for confirmation before changes that would lose data.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.CubeLookAndFeelAndStylePanel;
import com.calnolio.common.dom.taxonomy.widgets.FieldGroupChooser;
import com.calnolio.common.dom.taxonomy.widgets.MultiDimensionListEditorModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Section of the detail panel to configure the selected element representing a concept category.
 */
public class ConceptCategoryElementDPSection extends DefaultLNTaxDPSection {

    /**
     * Serialization id; keep it unchanged while the serialized form stays compatible.
     */
    private static final long serialVersionUID = 259711347051275679L;

    /**
     * May be null.
     */
    private CubeElementWriteProtectionDPSectionTab writeProtectionTab;


    public ConceptCategoryElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
            DOMGUIController.Mode guiMode, DOMGUIController.Options... options) {
        super(uiContext, sectionModel, Arrays.asList(DisplayComponents.ID), HelpID.create("ReportBookDesigner.Cube"),
                guiMode, options);

        // The tabs are inserted only when both conditions hold; otherwise writeProtectionTab stays
        // null.
        if (guiMode.isDPSection() && !Arrays.asList(options).contains(DOMGUIController.Options.HIDE_TOP_PANEL)) {
            // The current node must be a CubeElement here, or the cast throws ClassCastException.
            insertTab(0, new UIConfigurationTab(uiContext, sectionModel,
                    ((CubeElement) sectionModel.getCurrentNode()).createUIConfigurationPanelConfig(),
                    new CubeLookAndFeelAndStylePanel(sectionModel, uiContext, guiMode), guiMode));

            insertTab(1, new DimensionsTab(uiContext, sectionModel));

            // The reference is kept so that shouldSetUsable can consult this tab later.
            insertTab(2, writeProtectionTab = new CubeElementWriteProtectionDPSectionTab(uiContext, sectionModel));
        }

        // Added in every mode, including when the tabs above are skipped.
        FieldGroupChooser cubeSelectionField = new FieldGroupChooser(uiContext, sectionModel);
        final LNLabel caption = LNLabel.createCaption((Data) UIText.DE("Feldgruppe:"));
        addGeneralPanelRow(caption, FormAlignment.LABEL_WEST, cubeSelectionField, FormAlignment.WEST);
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean enable) {
        // A widget changes state only when both the superclass and the write-protection tab allow
        // it; with no tab, the superclass decides alone.
        return super.shouldSetUsable(usable, enable) && (writeProtectionTab == null ||
                writeProtectionTab.shouldSetUsable(usable, enable));
    }

    /**
     * Inner tab holding the dimension list editor, shown under the "Konfiguration" tab name.
     */
    private class DimensionsTab extends DOMDPSectionTab {

        private static final long serialVersionUID = -7801027909543303779L;

        private final LNLabel caption;
        private final ListEditor dimensionEditor;

        private DimensionsTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
            caption = LNLabel.createCaption((Data) UIText.DE("Dimensionen:"));
            MultiDimensionListEditorModel multiDimensionListEditorModel = new MultiDimensionListEditorModel(uiContext,
                    sectionModel, "keyMultiDim");
            // Use custom ListEditor that prompts user to confirm when data is lost.
            dimensionEditor = new ConfirmDataLossListEditor(multiDimensionListEditorModel);
            // Runs after both fields are assigned, because layoutContent places them.
            layoutContent();
        }

        @Override
        protected void kill() {
            // intentionally left blank
        }

        @Override
        public Data getTabName() {
            return (Data) UIText.DE("Konfiguration");
        }

        @Override
        public @NotNull Symbol getSymbol() {
            return Symbol.NIL;
        }

        @Override
        protected Data getTooltip() {
            return (Data) Text.NIL;
        }

        private void layoutContent() {
            FormLayout flContainer = getOverlayingFormLayout();

            // The caption is anchored at the top left so it stays beside the first row of a tall
            // editor.
            flContainer.add(0, 0, caption, FormAlignment.NORTHWEST);

            flContainer.add(1, 0, 3, 1, dimensionEditor);

            final LNScrollPane scrollPane = getScrollPane();
            // The scroll pane wraps the overlaying layout, and the fill calls below let it take
            // the tab's spare space.
            getFormLayout().add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
            addColToFillIfSpaceAvailable(scrollPane);
            addRowToFillIfSpaceAvailable(scrollPane);
        }
    }
}
