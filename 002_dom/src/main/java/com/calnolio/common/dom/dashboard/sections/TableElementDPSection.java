/*
 * Detail-panel section for table elements, built on the default taxonomy section with only the
 * namespace among its display components. To the general panel it adds a field-group chooser row
 * and a "show sum row" checkbox bound to "showSumRow". In DP-section mode it also puts a UI
 * configuration tab first. A columns tab follows at index 1 when the model's row list is not
 * empty. A field-group selection field, limited to the allowed column types and bound to
 * "fieldGroupElement", is activated in the constructor and deactivated in kill.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.style.TableElementLookAndFeelAndStylePanel;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.sections.ColumnsTab;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.widgets.FieldGroupChooser;
import com.calnolio.common.dom.taxonomy.widgets.SelectableListSelectionField;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * <p>DPSection for table elements.</p>
 * Adds field for field group selection.
 *
 */
public class TableElementDPSection extends DefaultLNTaxDPSection
{
    /**
     * Activated in the constructor and deactivated in kill, so its active lifetime matches the
     * section's.
     */
    private SelectableListSelectionField fieldGroupSelectionField;

    public TableElementDPSection(DOMUIContext context, DOMDPSectionModel dpSectionModel, UIConfigurationPanelConfig
        uiConfigurationPanelConfig, HelpID helpID, DOMGUIController.Mode mode, ColumnType[] allowedTypes, DOMGUIController.Options... options)
    {
        // Only DisplayComponents.NAMESPACE is handed to the base section as a display component.
        super(context, dpSectionModel, Arrays.asList(DisplayComponents.NAMESPACE), helpID, mode, options);

        fieldGroupSelectionField = SelectableListSelectionField.createSelectableListSelectionField(allowedTypes,
            dpSectionModel, "fieldGroupElement");
        fieldGroupSelectionField.activate();

        LNLabel fieldgroupLabel = LNLabel.createCaption(UIText.DE("Feldgruppe:"));
        // The chooser receives this section as well as the model and context.
        FieldGroupChooser fieldGroupChooser = new FieldGroupChooser(context, dpSectionModel, this);
        addGeneralPanelRow(fieldgroupLabel, FormAlignment.LABEL_WEST, fieldGroupChooser, FormAlignment.WEST);

        final PanelCheckBox showSumRow = new PanelCheckBox(UIText.DE("Summenzeile anzeigen"));
        showSumRow.setModelAndKey(dpSectionModel, "showSumRow");
        addGeneralPanelRow(showSumRow, FormAlignment.WEST);

        if (mode.isDPSection())
        {
            // Index 0 makes the UI configuration tab the first tab. Its look-and-feel panel is
            // built from the same model, context and mode.
            insertTab(0, new UIConfigurationTab(context, dpSectionModel, uiConfigurationPanelConfig,
                    new TableElementLookAndFeelAndStylePanel(dpSectionModel, context, mode), mode));

            // The value under "rowListKey" must be a non-null List; otherwise the cast or isEmpty
            // throws. With an empty list no columns tab is added.
            if (!((List) dpSectionModel.get("rowListKey")).isEmpty())
            {
                // Index 1 puts the columns tab right after the UI configuration tab inserted just
                // above.
                insertTab(1, new ColumnsTab(context, dpSectionModel));
            }
        }
    }

    @Override
    public void kill()
    {
        super.kill();
        // The base section is killed first, then the field activated in the constructor is
        // deactivated.
        fieldGroupSelectionField.deactivate();
    }
}
