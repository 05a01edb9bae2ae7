/*
 * Provides the configuration tab of a variable view node as a DefaultRowBuilderTab whose only row
 * is a mandatory reference to a VARIABLE node.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;

import java.util.Collections;

import ln.base_data.i18n.UIText;

public class IDEVariableViewNodeConfigurationTab extends DefaultRowBuilderTab {
    /** The tab meta info. */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEVariableViewNodeConfigurationTab::new;

    /**
     * Being static, this row builder is shared by every instance of the tab, and it binds the
     * reference to the section-model key "propertyVariableReference" under the caption
     * "Variable:".
     */
    private static final RowBuilder variableRowBuilder = new NodeReferenceRowBuilder(
            new NodeReferenceRowBuilder.Builder(UIText.DE("Variable:"),
                    NodeClassType.VARIABLE,
                    "propertyVariableReference",
                    NodeReferencePanel.NodeReferencePanelMode.MANDATORY));

    /**
     * Constructor.
     *
     * @param ideContext IDE context.
     * @param sectionModel Model representing the DP section.
     */
    public IDEVariableViewNodeConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // The single-element list gives the tab exactly one row.
        super(ideContext, sectionModel, UIText.DE("Konfiguration"), Collections.singletonList(variableRowBuilder));
    }
}
