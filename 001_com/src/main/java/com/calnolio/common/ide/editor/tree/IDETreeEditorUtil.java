package com.calnolio.common.ide.editor.tree;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.useractions.PropertiesDialogCreator;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.tree.core.TreeItem;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeDependency;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.CursorCodeFiller;
import com.calnolio.common.ide.nodes.java.DefaultCursorCodeFiller;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.nodes.java.SimpleIDESourceCodeFiller;
import com.calnolio.common.ide.nodes.java.SourceCodeGenerator;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IDETreeEditorUtil {
    /**
     * Throws an error, so this class is never instantiated and only holds static helpers.
     */
    IDETreeEditorUtil() {
        throw new AssertionError();
    }

    /**
     * Shows a header (properties) dialog for the current node of the given section model.
     * Source code content nodes get a dedicated dialog, all other nodes the default properties dialog.
     *
     * @param context the IDE context used, must be non-null.
     * @param sectionModel the current section model used, must be non-null.
     * @param propertiesToIgnore the property keys passed on to the source code dialog.
     */
    public static void openHeaderDialog(IDEContext context, IDEDPSectionModel sectionModel, Iterable<String> propertiesToIgnore) {
        IDENode currentNode = sectionModel.getCurrentNode();
        if (currentNode == null) {
            return;
        }

        if (currentNode instanceof JavaSourceCodeContentNode) {
            RowBuilderDialog.show(context, sectionModel, currentNode, propertiesToIgnore);
        } else {
            PropertiesDialogCreator.showDialog(context, currentNode);
        }
    }

	/**
	 * Checks if the given {@link TreeItem} stands for a source code property dependency.
	 */
	public static boolean isSourceCodePropertyDependency(@Nullable TreeItem treeItem) {
		// True only for IDETreeItems whose SourceCodeDependency is the CONTENT part with the
		// "body" property; null and other items give false.
		if (treeItem instanceof IDETreeItem) {
			IDETreeItem item = (IDETreeItem) treeItem;
			TreeDependency treeDependency = item.getDependency();
			if (treeDependency instanceof SourceCodeDependency) {
				SourceCodeDependency dependency = (SourceCodeDependency) treeDependency;
				return dependency.getPartType() == JavaPartType.CONTENT
						&& "body".equals(dependency.getSourceProperty());
			}
		}
		return false;
	}

	public static class PropertiesSectionModelBinder {
		private final IDEDPSectionModel model;
		private final Collection<String> keys;
		private final Runnable action;

		private PropertyChangeListener listener;

		PropertiesSectionModelBinder(@NotNull IDEDPSectionModel model, @NotNull Collection<String> keys, @NotNull Runnable action) {
			this.model = model;
			// The keys are copied, so later changes to the caller's collection do not change what
			// deregister removes.
			this.keys = new ArrayList<>(keys);
			this.action = action;
		}

		public void registerAndExecute() {
			// Registers at most once, and only if there are keys; a second call does nothing and
			// does not run the action.
			if (!keys.isEmpty() && listener == null) {
				listener = evt -> action.run();
				keys.forEach(key -> model.getPropertyChangeFacade().addPropertyChangeListener(key, listener));
				action.run();
			}
		}

		public void deregister() {
			if (listener != null) {
				keys.forEach(key -> model.getPropertyChangeFacade().removePropertyChangeListener(key, listener));
				listener = null;
			}
		}
	}

	/**
	 * Generates source code with the current node's SourceCodeGenerator and writes it to the editor.
	 * The given keys select the fragment of the generated code through successive cursors.
	 * The code is regenerated whenever one of the section keys changes.
	 *
	 * @param editor the editor to write the code to.
	 * @param context the IDE context used.
	 * @param sectionModel the section model to use.
	 * @param propertiesToIgnore the cursor keys leading to the code fragment to show.
	 * @param sectionKeys the property keys to listen to.
	 * @return the registered PropertiesSectionModelBinder.
	 */
	public static PropertiesSectionModelBinder bindSourceCodeProperties(@NotNull Editor editor, IDEContext context, IDEDPSectionModel sectionModel,
																		Iterable<String> propertiesToIgnore, Collection<String> sectionKeys) {
		PropertiesSectionModelBinder binder = new PropertiesSectionModelBinder(sectionModel, sectionKeys, () -> {
			String currentText = editor.getText();
			// Cast without a check: the current node must be a SourceCodeGenerator or this throws
			// a ClassCastException.
			SourceCodeGenerator generator = (SourceCodeGenerator) sectionModel.getCurrentNode();
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			CursorCodeFiller filler = new DefaultCursorCodeFiller(new SimpleIDESourceCodeFiller(true));
			generator.fillSourceCode(filler, nodeResolver);

			// Each key moves one cursor deeper. Once a key yields a null cursor, the rest are
			// skipped and the text becomes null.
			for (String key : propertiesToIgnore) {
				if (filler == null) {
					break;
				}

				filler = filler.getNextCursor(key);
			}

			String newText = filler == null ? null : filler.getSourceCode();

			// Avoid unneeded code text resets to avoid flickering.
			if (currentText == null || !currentText.equals(newText)) {
				editor.setText(newText);
				LNSwingUtilities.validateAndRepaint(editor); // Resize text area.
			}
		});

		binder.registerAndExecute();
		return binder;
	}
}
