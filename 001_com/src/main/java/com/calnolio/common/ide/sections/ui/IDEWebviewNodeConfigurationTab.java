/*
 * Builds a configuration tab whose only row is a reference picker for field nodes, stored in the
 * section model under "keyWebviewNodeFieldReferenceNode". The constructor is private, so the tab
 * is created through TAB_META_INFO, and it does no work when activated or deactivated.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.elements.IDEWebviewNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.function.Predicate;

import ln.base_data.i18n.UIText;

public class IDEWebviewNodeConfigurationTab extends AbstractIDEDetailPanelTab
{
    private IDEWebviewNodeConfigurationTab(IDEContext context, IDEDPSectionModel model)
    {
        super(context, model, UIText.DE("Konfiguration"), true);

        // Casts each candidate to IDEFieldNode and accepts it only when its base data type is
        // listed in IDEWebviewNode.ALLOWED_DATA_TYPES; a node of another class would fail the
        // cast.
        Predicate<IDENode> fieldFilter = node -> IDEWebviewNode.ALLOWED_DATA_TYPES
                .contains(((IDEFieldNode) node).getDataTypeBuilder().getBaseDataType());

        addRow(UIText.DE("Feld:"), NodeReferencePanel.createPanel(context, model,
                "keyWebviewNodeFieldReferenceNode", NodeClassType.FIELD, fieldFilter),
                FormAlignment.WEST);
    }

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEWebviewNodeConfigurationTab::new;

    @Override
    public void activate()
    {
        // nothing to do
    }

    @Override
    public void deactivate()
    {
        // nothing to do
    }

}
