/*
 * Sets up a configuration tab with one row: a list editor of the variables to insert, built from
 * the column-variables list editor model and bound to the section model. An insert-node action row
 * builder is created on that same list editor. The tab can only be created through the
 * TAB_META_INFO constructor reference.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.rowbuilder.InsertNodeActionRowBuilder;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;

import ln.base_data.i18n.UIText;

/**
 * Simple tab to configure InsertVariableProviderNodes. Contains a single
 * list editor containing the variables to insert.
 */
public final class InsertVariableProviderNodeConfigTab extends DefaultRowBuilderTab {

    private InsertVariableProviderNodeConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        // Starts with no row builders, because the insert-node builder needs the list editor,
        // which is created only after the super call.
        super(ideContext, dpSectionModel, UIText.DE("Konfiguration"), Collections.emptyList());

        ListEditor nodeList = NodeListEditorModel.COLUMN_VARIABLES.buildAsListEditor(ideContext, dpSectionModel, "insertVariableNodeList");
        // The builder gets the same list editor that is shown below, so its actions work on the
        // visible list.
        add(new InsertNodeActionRowBuilder(nodeList));
        addRowWithLabel(LNLabel.createCaption(UIText.DE("Variablen:")), nodeList);
    }

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = InsertVariableProviderNodeConfigTab::new;
}
