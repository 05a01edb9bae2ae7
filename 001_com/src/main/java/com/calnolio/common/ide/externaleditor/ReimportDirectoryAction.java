/*
 * Reimports a package subtree from disk into the IDE on demand. It builds an IMPORT_TO_IDE event
 * for the directory of the selected node's package, or of the project root when there is none. It
 * hands that event to the synchronisation's event handler, the same handler that processes
 * watch-service events. The action tracks the current selection and the synchronisation property
 * so it is enabled only for file-syncable nodes while a synchronisation is running on Windows.
 */
package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfo;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.SystemUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Action that reimports a selected package and all sub-packages and -classes from disk. <br>
 * This is used in case that the file system and the IDE assets are unsynchronised.
 */
public class ReimportDirectoryAction extends AbstractIDEActionListener {

	public static final String ACTION_KEY = "REFRESH_IDE_PROJECT";

	/**
	 * Creates a new instance.
	 *
	 * @param ideContext the {@link IDEContext} instance
	 */
	public ReimportDirectoryAction(IDEContext ideContext) {
		super(ideContext, ACTION_KEY, Symbol.REFRESH_16);

		// Sets the initial state once here; the two listeners below keep it current when the
		// selection or the synchronisation changes later.
		updateEnabled(ideContext.getIDEPanel().propCurrentNode().get(), ideContext.getEditorSynchronisation());

		ideContext.getIDEPanel().propCurrentNode().addChangeListener((obs, oldNode, newNode) -> {
			updateEnabled(newNode, ideContext.getEditorSynchronisation());
		});

		ideContext.propExternalEditorSynchronisation().addChangeListener((obs, oldSync, newSync) -> {
			updateEnabled(ideContext.getIDEPanel().propCurrentNode().get(), newSync);
		});
	}

	@Override
	@NotNull
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@Override
	@NotNull
	public UIText getShortDescription() {
		return UIText.DE("Aktualisieren der Projektstruktur der IDE");
	}

	@Override
	public UIText getLongDescription() {
		return UIText.DE("Aktualisiert die Projektstruktur und übernimmt alle Änderungen von der Festplatte.");
	}

	@Override
	@NotNull
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@Override
	protected void execute(final ActionEvent event) {
		final ExternalEditorSynchronisation editorSynchronisation = getIDEContext().getEditorSynchronisation();
		IDENode ideNode = getIDEContext().getIDEPanel().propCurrentNode().get();

		if (editorSynchronisation != null) {
			// Without a PackageNode ancestor targetPackage is null, and the root's UUID and
			// directory are used instead.
			final PackageNode targetPackage = ideNode.getAncestorOfClass(PackageNode.class);
			final File targetFile = ExternalEditorSynchronisationUtil.resolveDirectory(
				targetPackage,
				editorSynchronisation.getExternalFileEventHandler().getBaseDirectory().toFile()
			);
			final UUID targetUUID = (targetPackage == null) ?
				getIDEContext().getIDEPanel().propRootNode().get().getUUID() :
				targetPackage.getUUID();
			// The FileMetaInfo is passed in with the known UUID, so the event's lazy getter
			// returns it and does not read the UUID from disk.
			IDEFileSyncEvent imoportSyncEvent = new IDEFileSyncEvent(
				IDEFileSyncEvent.Operation.IMPORT_TO_IDE,
				new FileMetaInfo(targetUUID),
				targetFile
			);
			editorSynchronisation.getExternalFileEventHandler().handleSyncEvent(
				imoportSyncEvent,
				targetFile,
				ExternalEditorSynchronisationUtil.getPathToIDERoot(targetPackage)
			);
		}
	}

	private void updateEnabled(IDENode selection, ExternalEditorSynchronisation synchronisation) {
		// Windows is required here because startSync refuses to run on other systems.
		setEnabled((selection instanceof FileSyncableIDENode) && (synchronisation != null) && SystemUtil.isWindows());
	}

}
