/*
 * Wraps a tree editor in a scroll pane whose header toolbar shows the root section's name and the
 * TREE_EDITOR actions in a fixed order. While the pane sits in a component hierarchy, it listens
 * for permanent focus changes. On each change it refreshes those actions if focus is inside the
 * visible pane and disables them otherwise. The toolbar also refreshes its own tracked actions
 * when the tree view's events, selection, edited item, focused item or root change. Toolbar
 * actions are wrapped so each execution reports the tree editor as its event source.
 */
package com.calnolio.common.ide.editor.tree;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.action.SourceIDEActionListener;
import com.calnolio.common.ide.editor.tree.core.TreeEditor;
import com.calnolio.common.ide.editor.tree.core.TreeView;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.toolbar.ToolbarBinding;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.ColorFadingPanel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NotNull;

public class IDETreeEditorScrollPane extends LNScrollPane {
	/**
	 * Held in a field so the same instance can be removed again in ancestorRemoved.
	 */
	private final PropertyChangeListener focusOwnerListener = evt -> updateActionStates();

	@NotNull
	private final IDEContext context;
	@NotNull
	private final TreeEditor<IDETreeItem> treeEditor;

	/**
	 * List order is the toolbar order. Each "__SEPARATOR__" becomes a separator, and IDs with no
	 * registered action are skipped.
	 */
	private static final List<String> toolbarActionIds = new ArrayList<>();
	static {
		toolbarActionIds.add("OpenHeaderDialog");
		toolbarActionIds.add("EditItem");
		toolbarActionIds.add("CancelEdit");
		toolbarActionIds.add("__SEPARATOR__");
		toolbarActionIds.add("InsertBelowElement");
		toolbarActionIds.add("DeleteItems");
        toolbarActionIds.add("__SEPARATOR__");
        toolbarActionIds.add("CollapseAll");
        toolbarActionIds.add("ExpandAll");
		toolbarActionIds.add("__SEPARATOR__");
		toolbarActionIds.add("MoveDown");
		toolbarActionIds.add("MoveUp");
	}

	public IDETreeEditorScrollPane(@NotNull IDEContext context, @NotNull TreeEditor<IDETreeItem> treeEditor) {
        super(treeEditor);
        this.context = context;
		this.treeEditor = treeEditor;

        // Must follow the field assignments, since the inner toolbar reads treeEditor and context
        // while it is built.
        configureView();
        addListeners();
    }

	private void configureView() {
        TreeEditorToolbar toolbar = new TreeEditorToolbar(context);
        setColumnHeaderView(toolbar);
        setBorder(RenderConstants.BORDER_LINE_DEFAULT);
		setViewportBorder(null);
        setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setSpanViewportHorizontal(true);
    }

	private void addListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// A click released on the pane itself, outside the tree, sends focus back into the
				// tree.
				treeEditor.requestFocusInTree();
			}
		});

        addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// Registration is paired with removal in ancestorRemoved, so a pane taken out of
				// the hierarchy no longer receives focus events from the global focus manager.
				FocusManager.getCurrentManager()
						.addPropertyChangeListener("permanentFocusOwner", focusOwnerListener);
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
				FocusManager.getCurrentManager()
						.removePropertyChangeListener("permanentFocusOwner", focusOwnerListener);
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {}
		});
	}

	/**
	 * Enable or disable action listeners registered with <code>AcceleratorCategory.TREE_EDITOR</code> based on whether
	 * the focus owner is a descendant in this scroll pane.
	 */
	private void updateActionStates() {
		Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
		// Maybe there isn't a Focus Owner at the moment.
		if (focusOwner != null) {
			// The else branch disables every TREE_EDITOR action for the context, not only the ones
			// on this toolbar. When there is no focus owner, states stay as they are.
			if (isVisible() && isAncestorOf(focusOwner)) {
				// Set actions enabled and trigger update:
				AbstractIDEActionListener.consumeActions(context, AcceleratorCategory.TREE_EDITOR,
                        actionListener -> actionListener.update(new IDEActionEvent(treeEditor, actionListener)));
			} else { // Disable actions:
				AbstractIDEActionListener.consumeActions(context, AcceleratorCategory.TREE_EDITOR,
                        actionListener -> actionListener.setEnabled(false));
			}
		}
	}

    private class TreeEditorToolbar extends ColorFadingPanel {
		private final PanelLabel label = new PanelLabel();

        private final List<AbstractIDEActionListener> actionListeners = new ArrayList<>();

		/**
		 * The strong reference lives in this field while only the weak wrapper is registered, so
		 * the observed properties do not keep the toolbar alive.
		 */
		private final InvalidationListener invalidationListener = observable -> updateActions();
		private final InvalidationListener rootInvalidationListener;
		private final WeakInvalidationListener weakInvalidationListener = new WeakInvalidationListener(invalidationListener);

		private final ToolBar toolBar = new ToolBar();
		private final ToolBarGroup generalGroup = toolBar.newGroup("General");

        /**
         * Creates the panel and registers listeners to update actions based on the state of
         * the corresponding tree view, and to update the label when the tree view root changes.
         */
        TreeEditorToolbar(@NotNull IDEContext context) {
            super(LookAndFeel.FADING_COLOR_TITLE_COMPONENTS);
            ToolbarBinding.bind(this, toolBar);

            Border insets = BorderFactory.createEmptyBorder(0, 3, 0, 0);
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 0, RenderConstants.BORDER_COLOR_DEFAULT), insets));

            populateToolbar(context);

            TreeView<IDETreeItem> treeView = treeEditor.getTreeView();
            // Unlike the property listeners below, this one is registered directly rather than
            // through a weak wrapper.
            treeView.addEventListener(event -> updateActions());
            treeView.getSelectionModel().getSelectedIndices().addListener(weakInvalidationListener);
            treeView.editedItemProperty().addListener(weakInvalidationListener);
            treeView.getFocusModel().focusedItemProperty().addListener(weakInvalidationListener);
            // Held in a field so the weak wrapper keeps it while this toolbar is alive.
            rootInvalidationListener = observable -> updateSectionModel(treeView.getRoot());
            treeView.rootProperty().addListener(new WeakInvalidationListener(rootInvalidationListener));

            // The listeners only fire on later changes, so the label and action states are set
            // once here.
            updateSectionModel(treeView.getRoot());
            updateActions();
        }

        void updateSectionModel(IDETreeItem newRootItem) {
            if (newRootItem != null) {
                // The label shows the "name" key of the root's section model; a null root clears
                // it.
                label.setModelAndKey(newRootItem.getSectionModel(), "name");
            } else {
                label.setModelAndKey(null, null);
            }
        }

        /**
         * Calls {@link AbstractIDEActionListener#update(IDEActionEvent)} on all of the tracked action listeners.
         */
        void updateActions() {
            // Each listener gets its own event, with the tree editor as source.
            actionListeners.forEach(al -> al.update(new IDEActionEvent(treeEditor, al)));
        }

        /**
         * Adds the label and the tree editor actions to the toolbar and collects the tracked
         * {@link #actionListeners}.
         *
         * @param context the IDE context
         */
        void populateToolbar(IDEContext context) {
            HashMap<String, AbstractIDEActionListener> actionIDToAction = new HashMap<>();
            // Actions are keyed by ID, so a later action with the same ID replaces an earlier one
            // in this map.
            AbstractIDEActionListener.consumeActions(context, AcceleratorCategory.TREE_EDITOR,
                    al -> actionIDToAction.put(al.getActionID(), new SourceIDEActionListener(context, al) {
                		@Override
                        public void execute(ActionEvent e) {
                            // The source is replaced before delegating, so the action runs against
                            // this tree editor whatever component fired it.
                            e.setSource(treeEditor);
                			super.execute(e);
                		}
                	}));

            // Added before the loop, so the label comes ahead of every button and separator.
            generalGroup.add(label);

            IDETreeEditorScrollPane.toolbarActionIds.forEach(id -> {
                if (id.equals("__SEPARATOR__")) {
                    generalGroup.addSeparator(RenderConstants.BORDER_COLOR_TOOLBAR_SEPARATOR);
                } else {
                    AbstractIDEActionListener action = actionIDToAction.get(id);
                    if (action != null) {
                        // Only actions that receive a toolbar component are tracked and refreshed
                        // by updateActions.
                        actionListeners.add(action);
                        Component component = action.createToolbarComponent(context);
                        generalGroup.add(component);
                    }
                }
            });
        }
	}
}
