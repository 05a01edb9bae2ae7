package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.IDEURLPanel;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;

import ln.base_data.i18n.UIText;

/**
 * A {@link RowBuilder} for a radio button panel where the user can choose between no online help, pointing
 * to an external URL or locating a chapter by using a {@link NodeReferencePanel}. For the latter two options, the
 * respective panel providing url or node input is attached to its radio button.
 */
public class HelpRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        // URL and chapter panels are bound to their own model keys; switching the help type leaves
        // the other input's value in the model.
        IDEURLPanel urlPanel = new IDEURLPanel(globalContext, model, "helpConfigurationHelpLocation");
        // Mandatory mode restricts the chapter reference to description nodes, and the hint names
        // that node type.
        NodeReferencePanel helpChapterReferencePanel = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                NodeClassType.DESCRIPTION)
                .modelAndKey(model, "helpConfigurationHelpNode")
                .hintMessage(UIText.textDE("Bitte wählen Sie ein Element vom Typ '%1'!").param("%1",
                        IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_DESCRIPTION_NODE).getNodeTypeName()).build())
                .build(globalContext);

        // radio button panel to select help type by user
        InnerFormPanel helpTypeRadioPanel = new RadioButtonPanelBuilder<>(model,
                "helpConfigurationHelpType", FormAlignment.WEST)
                .setAdjustRadioButtons(true)
                .addRadioButton(HelpConfiguration.HelpType.NONE.getTitle(), HelpConfiguration.HelpType.NONE)
                .addRadioButton(HelpConfiguration.HelpType.URL.getTitle(), HelpConfiguration.HelpType.URL, urlPanel)
                .addRadioButton(HelpConfiguration.HelpType.CHAPTER.getTitle(), HelpConfiguration.HelpType.CHAPTER, helpChapterReferencePanel, FormGap.NO_GAP)
                .build();
        // The chapter panel is attached with no gap, unlike the URL panel.
        rowPanel.addRow(
                LNLabel.createCaption(UIText.DE("Online-Hilfe einbinden:")),
                new DefaultMainComponent(helpTypeRadioPanel),
                FormAlignment.HORIZONTAL_FILL);
    }

}
