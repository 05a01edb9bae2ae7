/*
 * Builds a detail-panel row for resource nodes with two parts: a Bool checkbox bound to
 * "propInheritsBaseResourcesKey" and a list editor of RQL interfaces bound to
 * "propBaseResourcesListKey". A property listener on the checkbox key shows the list editor only
 * while the value is true. The nested editor model only accepts an interface when the base model
 * accepts it and a circle-detection predicate allows it. Add, remove and replace edits on the list
 * become IDEActions built by ResourceNodeActionFactory.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNodeActionFactory;
import com.calnolio.common.ide.nodes.rest.util.ResourceNodeCircleDetectionUtil;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.FirstLineInnerFormPanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class BaseInterfacesListRowBuilder<T extends AbstractIDENode & ResourceNode> implements RowBuilder {

	/**
	 * The builder holds no fields, so this one shared instance can build rows for any number of
	 * panels.
	 */
	public static final RowBuilder ROW_BUILDER = new BaseInterfacesListRowBuilder();

	@Override
	public void create(IDERowPanel detailPanel, IDEContext ideContext, final IDEDPSectionModel sectionModel) {
		// initialize inner panel
		FirstLineInnerFormPanel panel = new FirstLineInnerFormPanel(-1);
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);

		// initialize checkbox '$propInheritsBaseResources'
		final PanelDataField prop1 = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		// Binding to the section model key makes checkbox edits land in that property, which fires
		// the listener registered at the end of create.
		prop1.setModelAndKey(sectionModel, "propInheritsBaseResourcesKey");
		// initialize NodeList editor for '$propBaseResourcesList'
		final ListEditor listEditor = new ListEditor(new RqlInterfaceListEditorModel(ideContext, sectionModel, "propBaseResourcesListKey"));

		// add components to panel
		layout.add(0, 0, prop1, FormAlignment.NORTHWEST);
		// The checkbox goes in column 0 and the editor in column 1 of the same row, so the editor
		// sits to the right of the checkbox.
		layout.add(1, 0, listEditor, FormAlignment.WEST);

		// add panel to row with caption
		LNLabel caption = LNLabel.createCaption(UIText.DE("Erweitert:"));
		detailPanel.addRow(caption, new DefaultMainComponent(panel), FormAlignment.WEST);

		// finally: set up listener to hide listEditor when not checked
		// $INTERFACE-COVERAGE-ON
		sectionModel.registerAndExecutePropertyChangeListener("propInheritsBaseResourcesKey", evt -> {
			updateEditorVisibility((Bool)evt.getNewValue(), listEditor);
		});
		// $INTERFACE-COVERAGE-OFF

	}

	/**
	 * Only visibility changes here; the list entries stay in the section model while the editor is
	 * hidden.
	 */
	private void updateEditorVisibility(Bool inherits, ListEditor listEditor) {
		listEditor.setVisible(inherits.booleanValue());
	}

	/**
	 * List editor model for the RQL interfaces a resource extends.
	 * 
	 * @param <T>
	 * @see NodeListEditorModel
	 */
	private static class RqlInterfaceListEditorModel<T extends AbstractIDENode & IDENodeListener> extends
			NodeListEditorModel<T, RQLInterfaceNode, NodeReferenceComplexProperty<RQLInterfaceNode>> {

		/**
		 * Candidates are limited to the REST_INTERFACE node class type and to RQLInterfaceNode
		 * instances, with rows made by the default creator.
		 */
		RqlInterfaceListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String property) {
			super(context, sectionModel, property, UIText.DE("RQL-Interface"), new NodeListEditorModel.DefaultCreator<>(),
					Collections.singletonList(NodeClassType.REST_INTERFACE), NodeClassSet.of(RQLInterfaceNode.class), true, false);
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			// The circle check runs only when the base check passes, because && short-circuits, so
			// the cast of value to IDENode is reached only for values the base model already
			// accepts. The predicate is rebuilt on each call from the section model's current
			// node.
			return super.isMasterColumnValueInsertable(value) && circleDetectionPredicate(getIDEContext(),
					((ResourceNode)getDPSectionModel().getCurrentNode())).test((IDENode)value);
		}

		@Override
		protected IDEAction createAddComplexListRowAction(IDENode node, String property, NodeReferenceComplexProperty objRow,
				int viewRow) {
			// Each list edit is turned into an IDEAction by ResourceNodeActionFactory, not applied
			// directly, and the remove and replace overrides below follow the same pattern.
			return ResourceNodeActionFactory.createAddComplexListRowAction(node, property, objRow, viewRow);
		}

		@Override
		protected IDEAction createRemoveComplexListRowAction(IDENode node, String property, int viewRow) {
			return ResourceNodeActionFactory.createRemoveComplexListRowAction(node, property, viewRow);
		}

		@Override
		protected IDEAction createReplaceComplexListRowAction(IDENode node, String property, int viewRow,
				NodeReferenceComplexProperty<RQLInterfaceNode> currentRow) {
			return ResourceNodeActionFactory.createReplaceComplexListRowAction(node, property, viewRow, currentRow);
		}

		/**
		 * Cycle checking applies only when the edited node is itself an RQLInterfaceNode, using
		 * the context's node resolver. For any other resource node the predicate n -> true accepts
		 * every candidate.
		 */
		private static Predicate<IDENode> circleDetectionPredicate(IDEContext ideContext, ResourceNode<?> parentNode) {
			return (parentNode instanceof RQLInterfaceNode)
					? ResourceNodeCircleDetectionUtil.getResourceCircleDetectionPredicate(
					ideContext.getExternalAccessManager().getNodeResolver(), (RQLInterfaceNode)parentNode) : n -> true;
		}
	}
}
