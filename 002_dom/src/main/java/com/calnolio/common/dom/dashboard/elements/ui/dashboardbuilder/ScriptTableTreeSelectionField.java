/*
 * Shows a script table as a folder tree in a drop-down tree selection field. The constructor
 * installs three things: a renderer that draws each folder node with its symbol icon and display
 * text, a default popup size controller, and a model that wraps a ScriptTableTreeViewModel built
 * from the given table configuration and data provider. Callers reach that model through
 * getIndividualTreeSelectionFieldModel and use it to select the node whose shown value equals a
 * given Data.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.IconService;

import org.jetbrains.annotations.Nullable;

public class ScriptTableTreeSelectionField extends TreeSelectionField {
	private static class FolderNodeRenderer extends DefaultListCellRenderer {
		@Override public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			// The superclass call sets colors, border and default text first. Icon and text are
			// then replaced only when the value's last path component is a FolderNode, so any
			// other value keeps the default rendering.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			revalidate();
			final TreeSelectionFieldTreePath treePath = (TreeSelectionFieldTreePath) value;
			// A null value, as for an empty selection, skips the overrides and leaves the default
			// rendering.
			if (treePath != null) {
				final Object component = treePath.getTreePath().getLastPathComponent();
				if (component instanceof ScriptTableTreeViewModel.FolderNode) {
					final ScriptTableTreeViewModel.FolderNode folderNode = (ScriptTableTreeViewModel.FolderNode) component;
					setIcon(IconService.get().createIcon(folderNode.getSymbol()));
					setText(folderNode.toString());
				}
			}
			return this;
		}
	}

	/**
	 * A non-static inner class, so its constructor can reach the enclosing field and turn on
	 * expanding every node when the popup opens.
	 */
	public final class IndividualTreeSelectionFieldModel extends DefaultTreeSelectionFieldModel {
		private final ScriptTableTreeViewModel viewModel;

		private IndividualTreeSelectionFieldModel(final ScriptTableTreeViewModel viewModel) {
			super(viewModel, viewModel, new NodeFormatModel(), null, false);
			this.viewModel = viewModel;
			ScriptTableTreeSelectionField.this.setExpandAllOnPopupShow(true);
		}

		public void setSelection(final Data data) {
			// getFolderNodeForData returns the first node in depth-first order whose shown data
			// equals data. When no node matches, that null is passed on to toTreePath.
			this.setSelection(this.toTreePath(this.viewModel.getFolderNodeForData(data)));
		}
	}

	public ScriptTableTreeSelectionField(final DOMVariableDataProvider dataProvider, final ScriptTableValueSourceConfigurationCapable capable) {
		this.setRenderer(new FolderNodeRenderer());
		this.setPopupSizeController(new DefaultPopupSizeController());
		this.setTreeSelectionFieldModel(new IndividualTreeSelectionFieldModel(new ScriptTableTreeViewModel(capable, dataProvider)));
		this.setExpandAllOnPopupShow(true);
	}

	public @Nullable IndividualTreeSelectionFieldModel getIndividualTreeSelectionFieldModel() {
		final TreeSelectionFieldModel treeSelectionFieldModel = this.getTreeSelectionFieldModel();
		// Returns null when some other model has been set through setTreeSelectionFieldModel after
		// construction.
		if (treeSelectionFieldModel instanceof IndividualTreeSelectionFieldModel) {
			return (IndividualTreeSelectionFieldModel) treeSelectionFieldModel;
		}
		return null;
	}

}
