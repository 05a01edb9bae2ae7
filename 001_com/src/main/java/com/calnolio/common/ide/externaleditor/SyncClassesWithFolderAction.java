/*
 * Synchronises the classes with the source folder on demand. It first takes over the changes
 * waiting on disk, then walks the whole node tree from the root and hands every file syncable node
 * except project nodes to the synchronisation as newly created. Finally it refreshes the IDE
 * panel. The action is enabled only while an external editor synchronisation exists, and a
 * listener on that property keeps this up to date.
 */
package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Action that synchronises the classes with the source folder at once: the changes made on disk are taken over, then
 * every file syncable node is written to disk again.
 */
public class SyncClassesWithFolderAction extends AbstractIDEActionListener {

	public static final String ACTION_KEY = "ACTION_SYNC_CLASSES_WITH_FOLDER";

	public SyncClassesWithFolderAction(IDEContext ideContext) {
		super(ideContext, ACTION_KEY, Symbol.SYNCHRONIZE_16);
		// The listener fires only on later changes, so the initial enabled state has to be set
		// here.
		setEnabled(ideContext.getEditorSynchronisation() != null);
		ideContext.propExternalEditorSynchronisation().addChangeListener((obs, oldSync, newSync) -> setEnabled(newSync != null));
	}

	@Override
	@NotNull
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@Override
	@NotNull
	public UIText getShortDescription() {
		return UIText.DE("Klassen mit Verzeichnis synchronisieren");
	}

	@Override
	public UIText getLongDescription() {
		return UIText.DE("\u00dcbernimmt die \u00c4nderungen im Projektverzeichnis und schreibt alle Klassen erneut in das Verzeichnis.");
	}

	@Override
	@NotNull
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@Override
	protected void execute(final ActionEvent event) {
		ExternalEditorSynchronisation synchronisation = getIDEContext().getEditorSynchronisation();
		if (synchronisation == null) {
			return;
		}
		// first take over what was changed on disk, so the export does not overwrite it
		synchronisation.processDiskEvents();
		IDERootNode rootNode = getIDEContext().getIDEPanel().propRootNode().get();
		// The tree iterator visits every node below the root, so nested packages and their classes
		// are all reached in a single pass.
		Iterator<IDENode> nodes = IDENode.getTreeIterator(rootNode);
		while (nodes.hasNext()) {
			IDENode node = nodes.next();
			// Project nodes are skipped even though they are file syncable; every other syncable
			// node is announced through nodeCreated so its files are written again.
			if (node instanceof FileSyncableIDENode && !(node instanceof ProjectNode)) {
				synchronisation.nodeCreated((FileSyncableIDENode) node);
			}
		}
		// Refreshing after the loop, not per node, updates the tree display once with all the
		// results.
		getIDEContext().getIDEPanel().refresh();
	}
}
