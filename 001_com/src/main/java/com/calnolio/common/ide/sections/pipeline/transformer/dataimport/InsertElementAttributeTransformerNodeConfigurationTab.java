/*
 * Detail-panel tab that configures the insert element attribute transformer with one mapping
 * panel. The same property key goes both to the panel, which watches it to refresh its report of
 * unmapped input columns, and to the fixed-row model that edits the list. The two keys must
 * therefore stay equal.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.dataimport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Configuration tab for the insert element attribute transformer.
 *
 */
public class InsertElementAttributeTransformerNodeConfigurationTab extends AbstractIDEDetailPanelTab
{
    /** Meta info of this tab. */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InsertElementAttributeTransformerNodeConfigurationTab::new;
    
    private final OutputToInputMappingPanel mappingPanel;

    public InsertElementAttributeTransformerNodeConfigurationTab (IDEContext ideContext, IDEDPSectionModel dpSectionModel)
    {
        super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));

        mappingPanel = new NoHeaderOutputToInputMappingPanel(ideContext, dpSectionModel, "insertElementAttributeTransformerInputToOutputMappingList",
            new FixedRowsOutputToInputMappingListEditorModel(ideContext, dpSectionModel, "insertElementAttributeTransformerInputToOutputMappingList"));

        // Adds the panel as a fillable row with no label text, so it stretches in both directions.
        addMappingRow();
    }

    /**
     * Left empty: the mapping panel keeps itself current through the property change listener it
     * registers on the section model.
     */
    @Override
    public void activate()
    {
    }

    @Override
    public void deactivate()
    {
    }

    private void addMappingRow ()
    {
        addFillableRow(Text.NIL, mappingPanel, FormAlignment.BOTH_FILL);
    }
}
