/*
 * Detail-panel tab for the insert value transformer, made up of a dimension-code list editor, two
 * checkbox fields and a fixed-row mapping panel. Each control is bound to its own section-model
 * property key at construction, so values flow to and from the model without code here. The
 * constructor then builds the layout once. The configuration group sits above the mapping group
 * inside a scroll pane that fills the tab.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.dataimport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractEmptyBorderIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import javax.swing.BorderFactory;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * Configuration tab for the insert value transformer.
 *
 */
public class InsertValueTransformerNodeConfigurationTab extends AbstractEmptyBorderIDEDetailPanelTab
{
    /** Meta info of this tab. */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InsertValueTransformerNodeConfigurationTab::new;
    
    private final ListEditor dimensionListEditor = new ListEditor();
    private final OutputToInputMappingPanel mappingPanel;
    private final PanelDataField shouldImportBookingTextsField;
    private final PanelDataField shouldImportTransactionCurrencyField;
    
    public InsertValueTransformerNodeConfigurationTab (IDEContext ideContext, IDEDPSectionModel dpSectionModel)
    {
        super(ideContext, dpSectionModel, UIName.DE("Konfiguration"));

        // Dimension codes are kept under their own key, separate from the mapping list key.
        dimensionListEditor.setModel(new DimensionCodeListEditorModel(ideContext, dpSectionModel, "insertValueTransformerDimensionCodeList"));
        // The mapping key is passed twice: the panel reads it to list unmapped input columns and
        // the model edits it, so both must match.
        mappingPanel = new NoHeaderOutputToInputMappingPanel(ideContext, dpSectionModel, "insertValueTransformerInputToOutputMappingList",
            new FixedRowsOutputToInputMappingListEditorModel(ideContext, dpSectionModel, "insertValueTransformerInputToOutputMappingList"));

        // Bool-typed field drawn as a checkbox whose label comes from the rendering hint;
        // setModelAndKey then binds its value to the section-model property.
        shouldImportBookingTextsField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(shouldImportBookingTextsField, UIText.DE("Buchungstexte importieren"));
        shouldImportBookingTextsField.setModelAndKey(dpSectionModel, "insertValueTransformerShouldImportBookingTexts");

        shouldImportTransactionCurrencyField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(shouldImportTransactionCurrencyField, UIText.DE("Transaktionswährung importieren"));
        shouldImportTransactionCurrencyField.setModelAndKey(dpSectionModel, "insertValueTransformerShouldImportTransactionCurrency");

        // Must run after all fields are created, since buildLayout adds them to the panels.
        buildLayout();
    }

    @Override
    public void activate()
    {
    }

    @Override
    public void deactivate()
    {
    }

    private void buildLayout ()
    {
        FormPanel configurationPanel = new FormPanel(UIText.DE("Konfiguration"), true);
        configurationPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Dimensionen:")), FormPanel.LABEL_WEST);
        configurationPanel.add(1, 0, dimensionListEditor);
        // The checkboxes span both grid columns because they carry their own label text and need
        // no caption cell.
        configurationPanel.add(0, 1, 2, 1, shouldImportBookingTextsField);
        configurationPanel.add(0, 2, 2, 1, shouldImportTransactionCurrencyField);
        
        FormPanel mappingFormPanel = new FormPanel(UIText.DE("Zuordnung"), true);
        mappingFormPanel.add(0, 0, mappingPanel);
                
        InnerFormPanel mainPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(mainPanel);
        layout.add(0, 0, configurationPanel, FormAlignment.BOTH_FILL);
        layout.add(0, 1, mappingFormPanel, FormAlignment.BOTH_FILL);
        // Extra width goes to the configuration group and extra height to the mapping group, which
        // is also the row allowed to be crunched when height runs short.
        layout.addColumnToFillIfSpaceAvailable(configurationPanel);
        layout.addRowToFillIfSpaceAvailable(mappingFormPanel);
        layout.setRowToCrunchIfNecessary(mappingFormPanel, 50);
        
        // The scroll pane keeps the whole form reachable when the tab is smaller than its content,
        // and its viewport border is replaced with an empty one.
        LNScrollPane scrollPane = LNScrollPane.create(mainPanel);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        // Row and column 0 hold only the scroll pane, so it takes all the free space in the tab.
        addRowToFillIfSpaceAvailable(0);
        addColToFillIfSpaceAvailable(0);
    }
}
