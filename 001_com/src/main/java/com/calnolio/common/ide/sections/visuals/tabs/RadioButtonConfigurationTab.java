/*
 * Builds a configuration tab with two mandatory field-reference rows bound to the section model:
 * "keyFieldNodeVisual" for the field value and "meaningField" for its meaning, the second limited
 * to constant field nodes. One builder, set up with the model and the IDEFieldNode class, is given
 * a key per panel and built twice.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class RadioButtonConfigurationTab extends AbstractIDEDetailPanelTab {

	private RadioButtonConfigurationTab(@NotNull IDEContext context, @NotNull IDEDPSectionModel dpSectionModel) {
		super(context, dpSectionModel, UIText.DE("Konfiguration"), true);

		NodeReferencePanel.Builder nodeReferenceBuilder = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
				.model(dpSectionModel)
				.nodeClasses(IDEFieldNode.class);

		NodeReferencePanel keyFieldPanel = nodeReferenceBuilder
				.key("keyFieldNodeVisual")
				.build(context);
		// The same builder is reused after the first build; the constant-only constraint is set
		// only after keyFieldPanel has been built.
		NodeReferencePanel contentFieldPanel = nodeReferenceBuilder
				.key("meaningField")
				.nodeConstraint((node) -> (node instanceof IDEFieldNode) && ((IDEFieldNode) node).isConstant().booleanValue())
				.build(context);

		addRow(UIText.DE("Feldwert:"), keyFieldPanel, FormAlignment.WEST);
		addRow(UIText.DE("Bedeutung:"), contentFieldPanel, FormAlignment.WEST);
	}

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RadioButtonConfigurationTab::new;
}
