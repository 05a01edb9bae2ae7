/*
 * Builds a grid pane visual from this node's child nodes. doCreateVisual creates an empty
 * GridPane, then walks the children with folders skipped. GridContentNode children place their
 * visuals through addToPane, and row and column constraint children apply their settings to the
 * same pane. Styling, tags and layout configuration come from AbstractStylableVisualNode, and this
 * class supplies the node ID, the element type and the editor rows.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.pane.GridPane;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class GridPaneVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> {

	/**
	 * Runs the superclass's property registration first, then registers the layout-configuration
	 * and description tabs for the grid pane node ID.
	 */
	public static void initEditControllerProperties() {
		AbstractStylableVisualNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_GRID_PANE_VISUAL_NODE,
				IDEVisualLayoutConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	/**
	 * Shared by all instances. The tag row and the element type both use ELEMENT_TYPE_GRID_PANE,
	 * and the element style sheet reference is optional.
	 */
	private static final List<RowBuilder> rowBuilders = VisualNodeUtil.getUnmodifiableList(
			RowKey.TITLE,
			RowKey.CAPTION,
			VisualRowKeys.COMPONENT_VISIBILITY,
			VisualRowKeys.COMPONENT_EDITABILITY,
			createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_GRID_PANE),
			new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"),
					NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET,
					NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
	);

	@NotNull
	@Override
	public List<RowBuilder> getRowBuilderList() {
		return rowBuilders;
	}

	/**
	 * Both constructors pass a DefaultLayoutConfiguration factory, a no-argument one for new nodes
	 * and an importer for imported maps.
	 */
	public GridPaneVisualNode(IDEContext ctx, NewNodeConfigurationContainer container) {
		super(ctx, container, DefaultLayoutConfiguration::new);
	}

	public GridPaneVisualNode(ImportHandler importHandler, Map<String, Data> propertiesMap) {
		super(importHandler, propertiesMap,
				(AbstractLayoutableVisualNode.LayoutConfigurationImporter<DefaultLayoutConfiguration>) DefaultLayoutConfiguration::new);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_GRID_PANE_VISUAL_NODE;
	}

	@Override
	@NotNull
	public Identifier getElementTypeIdentifier() {
		return StyleIdentifiers.ELEMENT_TYPE_GRID_PANE;
	}

	/**
	 * The pane's identifier is derived from this node's dashboard data key. Children are handled
	 * in iterator order, so content placement and constraint application happen in the order the
	 * children appear. Children of any other type are ignored.
	 */
	@Override
	@NotNull
	protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
		GridPane gridPane = new GridPane(DashboardDataKey.toIdentifier(createDashboardDataKey()));

		final Iterator<IDENode> it = IDENode.getChildrenIteratorSkipFolder(this);
		while (it.hasNext()) {
			final IDENode child = it.next();
			if (child instanceof GridContentNode) {
				((GridContentNode) child).addToPane(gridPane, dashboardContext, nodeResolver, creationContext);
			} else if (child instanceof RowConstraintsNode) {
				((RowConstraintsNode) child).applyConstraints(gridPane);
			} else if (child instanceof ColumnConstraintsNode) {
				((ColumnConstraintsNode) child).applyColumnConstraints(gridPane);
			}
		}

		// The finished pane is wrapped in an ActivatableVisual, which is what the @NotNull return
		// contract of this method requires.
		return new ActivatableVisual(gridPane);
	}
}
