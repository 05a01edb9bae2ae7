/*
 * Shows a read-only tree table of the resource nodes that implement the current RQL interface,
 * with a caption above it. The table model wraps a ResourceTreeNode built around the section
 * model's current node and gets its parents, children and child indexes from that wrapper. Each
 * cell value is the tree node object itself, and a NodeFormatModel renders it. A change to
 * "propSubResourcesListKey" rebuilds the root and installs a fresh model, so the tree follows
 * edits to the sub-resource list.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Dimension;

import ln.base_data.i18n.UIText;

public class InheritanceHierarchyRowBuilder implements RowBuilder {

	/**
	 * Every edit and label request throws, so the table can only display the hierarchy.
	 */
	private class InheritanceTreeTableModel extends AbstractLNTreeTableViewModel {
		public InheritanceTreeTableModel(ResourceTreeNode treeNode, IDEContext context) {
			super(treeNode);
		}

		@Override
		protected boolean setDataItem(Object treeNodeUserObject, int columnIndex, Object newValue) {
			throw new UnsupportedOperationException("snh - changing nodes is not allowed");
		}

		@Override
		public Object getParent(Object treeNodeUserObject) {
			// Walking up the tree follows getParentInterface, so a node's parent is the interface
			// it was reached from.
			return ((ResourceTreeNode)treeNodeUserObject).getParentInterface();
		}

		@Override
		public Object getChild(Object treeNodeUserObject, int row) {
			return ((ResourceTreeNode)treeNodeUserObject).getChildren().get(row);
		}

		@Override
		public int getChildCount(Object treeNodeUserObject) {
			// The count comes from getSubResourceNodes, while getChild indexes getChildren(), so
			// both lists are expected to have the same size. Any user object that is not a
			// ResourceTreeNode counts as having no children.
			try {
				if (treeNodeUserObject instanceof ResourceTreeNode) {
					return ((ResourceTreeNode)treeNodeUserObject).getResourceNode().getSubResourceNodes().size();
				}
				return 0;
			} catch (UnsupportedOperationException ex) {
				// passThrough returns the same exception, so it is rethrown unchanged.
				throw passThrough(ex);
			}
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			return ((ResourceTreeNode)parent).getChildIndex(((ResourceTreeNode)child));
		}

		@Override
		public boolean isLeaf(Object treeNodeUserObject) {
			// This uses the same sub-resource list as getChildCount, so a node is a leaf exactly
			// when its count is 0.
			return ((ResourceTreeNode)treeNodeUserObject).getResourceNode().getSubResourceNodes().isEmpty();
		}

		@Override
		public Object getDataItem(Object treeNodeUserObject, int columnIndex) {
			// The single column's value is the tree node itself, which the NodeFormatModel set in
			// create turns into display text.
			return treeNodeUserObject;
		}

		@Override
		public int getColumnCount() {
			return 1;	// no values shown, only the interface/object names => node ui text
		}

		@Override
		public int getColumnLabelRowCount() {
			// With zero label rows, getColumnLabel is not expected to be called, and it throws if
			// it is.
			return 0;	// no label row shown
		}

		@Override
		public Object getColumnLabel(int rowIndex, int colInd) {
			throw new UnsupportedOperationException("snh - label row is not shown");
		}

		/*
		 * Returns the given exception unchanged, so it is rethrown as is.
		 */
		private static UnsupportedOperationException passThrough(UnsupportedOperationException ex) {
			return ex;
		}
	}

	public static final RowBuilder ROW_BUILDER = new InheritanceHierarchyRowBuilder();

	@Override
	public void create(IDERowPanel detailPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {

		// initialize main component
		ResourceTreeNode rootNode = new ResourceTreeNode(ideContext, ((ResourceNode)sectionModel.getCurrentNode()), null);
		// The current node must be a ResourceNode, or the cast above throws ClassCastException.
		final LNTreeTable table = new LNTreeTable(new InheritanceTreeTableModel(rootNode, ideContext));
		final NodeFormatModel fm = new NodeFormatModel();
		table.setFormatModel(fm);
		table.setMinimumSize(new Dimension(10, 10));
		table.setCachingMode((byte) 0);
		// Showing the root makes the current node itself the top row, with its implementers nested
		// beneath it.
		table.setRootVisible(true);

		// initialize inner panel
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);

		// add "label" row on top of table
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Folgende RQL-Interfaces und RQL-Objekte implementieren dieses RQL-Interface:")),
				FormAlignment.HORIZONTAL_FILL);
		// The caption goes in row 0 and the table in row 1, both filling the panel's width.
		layout.add(0, 1, table, FormAlignment.HORIZONTAL_FILL);

		// add components to panel
		detailPanel.addRow(null, new DefaultMainComponent(panel), FormAlignment.HORIZONTAL_FILL);

		// finally: set up listener to update table when subresources is changed
		sectionModel.registerAndExecutePropertyChangeListener("propSubResourcesListKey",
				evt -> {
					// The current node is read again when the event fires, and the whole tree is
					// rebuilt rather than patched, so no stale child lists survive.
					final ResourceTreeNode newRootNode = new ResourceTreeNode(ideContext, ((ResourceNode)sectionModel.getCurrentNode()), null);
					table.setModel(new InheritanceTreeTableModel(newRootNode, ideContext));
				});
	}
}
