package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.TreeSelectionField}.
 * <p>
 * A combo box whose popup shows the trees of a {@link TreeSelectionFieldModel} (in
 * {@link LNTreeTable}s); the field shows the object of the selected path. A double click (or Enter, or a
 * click on a leaf) chooses a node, after the model's validator accepted its path.
 */
public class TreeSelectionField extends SelectionField {

	private static final long serialVersionUID = 1L;

	private transient TreeSelectionFieldModel treeSelectionFieldModel;
	private final DefaultComboBoxModel<Object> shownItem = new DefaultComboBoxModel<>();
	private final transient TreeSelectionFieldModel.SelectionListener selectionListener = this::selectionChanged;
	private transient SelectionComboBoxModel lnComboBoxModel;
	private boolean expandAllOnPopupShow;

	public TreeSelectionField() {
		this(new DefaultTreeSelectionFieldModel());
	}

	public TreeSelectionField(TreeSelectionFieldModel model) {
		super.setModel(shownItem);
		setTreeSelectionFieldModel(model);
	}

	@Override
	protected ComboPopup createPopup() {
		return new TreePopup();
	}

	public TreeSelectionFieldModel getTreeSelectionFieldModel() {
		return treeSelectionFieldModel;
	}

	public void setTreeSelectionFieldModel(TreeSelectionFieldModel model) {
		boolean active = isActivated();
		if (treeSelectionFieldModel != null) {
			treeSelectionFieldModel.removeSelectionListener(selectionListener);
			if (active) {
				treeSelectionFieldModel.deactivate();
			}
		}
		this.treeSelectionFieldModel = model;
		model.addSelectionListener(selectionListener);
		if (active) {
			model.activate();
		}
		showSelection();
	}

	/**
	 * @return the field's selection as combo box model: its item is the object of the selected path; a change
	 *         of the selection is told as {@link LNComboBoxModel#SELECTION_CHANGED}
	 */
	public LNComboBoxModel getLNComboBoxModel() {
		if (lnComboBoxModel == null) {
			lnComboBoxModel = new SelectionComboBoxModel();
		}
		return lnComboBoxModel;
	}

	private void selectionChanged(TreeSelectionFieldTreePath oldSelection, TreeSelectionFieldTreePath newSelection) {
		showSelection();
		if (lnComboBoxModel != null && treeSelectionFieldModel != null) {
			lnComboBoxModel.fireSelectionChanged(treeSelectionFieldModel.toObject(oldSelection), treeSelectionFieldModel.toObject(newSelection));
		}
	}

	/**
	 * @param expandAll whether the popup opens with all nodes expanded
	 */
	public void setExpandAllOnPopupShow(boolean expandAll) {
		this.expandAllOnPopupShow = expandAll;
	}

	/** The field shows the selected path (its renderer gets the {@link TreeSelectionFieldTreePath}). */
	private void showSelection() {
		TreeSelectionFieldTreePath path = treeSelectionFieldModel == null ? null : treeSelectionFieldModel.getSelection();
		Object shown = path == null || path.isEmpty() ? null : path;
		if (!Objects.equals(shownItem.getSelectedItem(), shown) || shownItem.getSize() != (shown == null ? 0 : 1)) {
			shownItem.removeAllElements();
			if (shown != null) {
				shownItem.addElement(shown);
				shownItem.setSelectedItem(shown);
			}
		}
		repaint();
	}

	/**
	 * @return the selected {@link TreeSelectionFieldTreePath}, or null
	 */
	@Override
	public Object getSelectedItem() {
		TreeSelectionFieldTreePath path = treeSelectionFieldModel == null ? null : treeSelectionFieldModel.getSelection();
		return path == null || path.isEmpty() ? null : path;
	}

	/**
	 * @return the object of the selected path, or null
	 */
	private Object getSelectedObject() {
		return treeSelectionFieldModel == null ? null : treeSelectionFieldModel.toObject(treeSelectionFieldModel.getSelection());
	}

	/** As a cell editor the field gives the object of the selected path. */
	@Override
	public Object getCellEditorValue() {
		return getSelectedObject();
	}

	/**
	 * Selects the path of the object (none if it is in no tree), or the path if a
	 * {@link TreeSelectionFieldTreePath} is given.
	 */
	@Override
	public void setSelectedItem(Object object) {
		if (treeSelectionFieldModel == null) {
			super.setSelectedItem(object);
			return;
		}
		TreeSelectionFieldTreePath path;
		if (object == null) {
			path = TreeSelectionFieldTreePath.EMPTY;
		} else if (object instanceof TreeSelectionFieldTreePath) {
			path = (TreeSelectionFieldTreePath) object;
		} else {
			path = treeSelectionFieldModel.toTreePath(object);
		}
		treeSelectionFieldModel.setSelection(path);
		showSelection();
		fireActionEvent();
	}

	/**
	 * Chooses the path as the user did: the model checks it first.
	 *
	 * @return whether it became the selection
	 */
	boolean choose(TreeSelectionFieldTreePath path) {
		try {
			treeSelectionFieldModel.checkSelection(path);
		} catch (SelectionException e) {
			showSelectionError(e);
			return false;
		}
		treeSelectionFieldModel.setSelection(path);
		showSelection();
		fireActionEvent();
		return true;
	}

	@Override
	public void activate() {
		if (!isActivated() && treeSelectionFieldModel != null) {
			treeSelectionFieldModel.activate();
		}
		super.activate();
	}

	@Override
	public void deactivate() {
		if (isActivated() && treeSelectionFieldModel != null) {
			treeSelectionFieldModel.deactivate();
		}
		super.deactivate();
	}

	/**
	 * The popup: one tree table per tree of the model, with the trees' titles when there are several.
	 */
	private final class TreePopup extends JPopupMenu implements ComboPopup {
		private static final long serialVersionUID = 1L;

		private final JList<Object> list = new JList<>();
		private final List<LNTreeTable> tables = new ArrayList<>();
		private final MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (isEnabled() && isUsable() && SwingUtilities.isLeftMouseButton(e)) {
					if (isVisible()) {
						hide();
					} else {
						show();
					}
				}
			}
		};
		private final KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isAltDown() || e.getKeyCode() == KeyEvent.VK_F4) {
					show();
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && isVisible()) {
					hide();
					e.consume();
				}
			}
		};

		TreePopup() {
			setLayout(new BorderLayout());
			setFocusable(false);
		}

		@Override
		public void show() {
			TreeSelectionFieldModel model = treeSelectionFieldModel;
			if (model == null) {
				return;
			}
			removeAll();
			tables.clear();
			JPanel content = new JPanel();
			content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
			boolean titles = model.getModelCount() > 1;
			for (int i = 0; i < model.getModelCount(); i++) {
				final int index = i;
				if (titles && model.getTitle(i) != null && !model.getTitle(i).isNIL()) {
					JLabel title = new JLabel(DisplayDataFormatContextManager.toDisplayString((Data<?>) model.getTitle(i)));
					title.setAlignmentX(Component.LEFT_ALIGNMENT);
					content.add(title);
				}
				LNTreeTable table = new LNTreeTable(model.getModel(i), model.getFormatModel(i));
				table.setRootVisible(model.isRootVisible(i));
				table.setRenderOuterCellBorder(false);
				table.setAddCPMenuItems(false);
				table.setAlignmentX(Component.LEFT_ALIGNMENT);
				LNTreeTableExpansionController expansion = model instanceof DefaultTreeSelectionFieldModel
						? ((DefaultTreeSelectionFieldModel) model).getExpansionController(i)
						: null;
				if (expandAllOnPopupShow) {
					table.expandAll();
				} else if (expansion != null) {
					table.expandPathes(expansion);
				}
				TreeSelectionFieldTreePath selection = model.getSelection();
				if (!selection.isEmpty() && selection.getModelIndex() == i) {
					table.getSelectionModel().setSelection(new LNTreeTableSelection(selection.getTreePath(), 0), false, true);
				}
				table.getDelegate().addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						LNTableCell cell = ((com.calnolio.lisa.widgets.table.LNTable) table.getDelegate()).XYToCell(e.getX(), e.getY());
						if (cell == null) {
							return;
						}
						LNTreeTableCell focused = table.getSelectionModel().getSelection().getFocusedCell();
						if (focused != null && (e.getClickCount() == 2 || model.getModel(index).isLeaf(focused.getNode()))) {
							pick(index, focused.getTreePath());
						}
					}
				});
				// the field keeps the focus (a cell edit in a table ends when the focus leaves it)
				table.getDelegate().setFocusable(false);
				tables.add(table);
				content.add(table);
			}
			JScrollPane scroll = new JScrollPane(content);
			scroll.setBorder(null);
			add(scroll, BorderLayout.CENTER);
			if (getPopupBottomComponent() != null) {
				add(getPopupBottomComponent(), BorderLayout.SOUTH);
			}
			Dimension size = getPopupSizeController().sizeFor(TreeSelectionField.this.getWidth(), getUIScaleContext());
			setPreferredSize(size);
			firePopupMenuWillBecomeVisible();
			show(TreeSelectionField.this, 0, TreeSelectionField.this.getHeight());
		}

		/** Closes the popup first, so that the choice commits a cell edit. */
		private void pick(int modelIndex, TreePath path) {
			hide();
			choose(new TreeSelectionFieldTreePath(modelIndex, path));
		}

		@Override
		public void hide() {
			if (isVisible()) {
				Dimension size = getSize();
				UIScaleSize.store(getPopupSizeController(), size, getUIScaleContext());
				setVisible(false);
				firePopupMenuWillBecomeInvisible();
			}
		}

		@Override
		public JList<Object> getList() {
			return list;
		}

		@Override
		public MouseListener getMouseListener() {
			return mouseListener;
		}

		@Override
		public MouseMotionListener getMouseMotionListener() {
			return new MouseMotionAdapter() {
			};
		}

		@Override
		public KeyListener getKeyListener() {
			return keyListener;
		}

		@Override
		public void uninstallingUI() {
			hide();
		}
	}

	/**
	 * Hands the size of a closed popup back to its controller (unscaled).
	 */
	private static final class UIScaleSize {
		private UIScaleSize() {
		}

		static void store(DefaultPopupSizeController controller, Dimension size, com.calnolio.ui_scaling.dto.UIScaleContext scale) {
			if (size.width <= 0 || size.height <= 0) {
				return;
			}
			int hundred = scale == null ? 100 : scale.scaleValue(100);
			int w = hundred <= 0 ? size.width : size.width * 100 / hundred;
			int h = hundred <= 0 ? size.height : size.height * 100 / hundred;
			SelectionField.PopupSize current = controller.getPopupSize(scale);
			if (current == null || !current.getSize(null).equals(new Dimension(w, h))) {
				controller.setPopupSize(new SelectionField.PopupSize(w, h, 0, 0));
			}
		}
	}

	/**
	 * The selection of the field as {@link LNComboBoxModel}.
	 */
	private final class SelectionComboBoxModel extends AbstractListModel<Object> implements LNComboBoxModel {
		private static final long serialVersionUID = 1L;

		private final PropertyChangeSupport support = new PropertyChangeSupport(this);
		private final PropertyChangeFacade facade = new PropertyChangeFacade(support);

		@Override
		public int getSize() {
			return shownItem.getSize();
		}

		@Override
		public Object getElementAt(int index) {
			return treeSelectionFieldModel.toObject((TreeSelectionFieldTreePath) shownItem.getElementAt(index));
		}

		@Override
		public void setSelectedItem(Object item) {
			TreeSelectionField.this.setSelectedItem(item);
		}

		@Override
		public Object getSelectedItem() {
			return getSelectedObject();
		}

		@Override
		public PropertyChangeFacade getPropertyChangeFacade() {
			return facade;
		}

		void fireSelectionChanged(Object oldItem, Object newItem) {
			fireContentsChanged(this, -1, -1);
			support.firePropertyChange(SELECTION_CHANGED, oldItem, newItem);
		}
	}
}
