/*
 * Mirrors the IDE's project tree into a directory on disk so that an external editor can work on
 * the same sources. startSync clears the directory and points the base directory at src plus the
 * root node's package prefix. It then generates an editor project, exports every file-syncable
 * node and starts one watch service on the base directory. Disk changes are pulled in by
 * processDiskEvents whenever the window is activated. Changes made inside the IDE are written out
 * with the watch key cancelled around each write. stopSync imports pending events, exports
 * everything once more and tears the watcher down.
 */
package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.externaleditor.filehandler.JavaClassNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.filehandler.PackageNodeSynchronisationHandler;
import com.calnolio.common.ide.externaleditor.fileinfo.FileHeaderFileMetaInfoHandler;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.externaleditor.start.GeneratorContext;
import com.calnolio.common.ide.externaleditor.start.ProjectGeneratorFactory;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.sun.nio.file.ExtendedWatchEventModifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.base_util.SystemUtil;
import ln.base_util.exception.NotSupportedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Synchronises the IDE project structure with external source code editors via the file system.
 */
public class ExternalEditorSynchronisation {

	@NotNull
	private final IDEContext ideContext;

	@NotNull
	private final ExternalFileEventHandler externalFileEventHandler;

	@NotNull
	private final Path projectDirectory;

	/**
	 * Starts equal to the project directory and is redirected once in startSync; every change goes
	 * through setBaseDirectory so the event handler sees the same path.
	 */
	@NotNull
	private Path baseDirectory;

	/**
	 * Null until createProject succeeds and again after stopSync or a failed registration;
	 * processPendingEvents does nothing while it is null.
	 */
	@Nullable
	private WatchService watchService;

	/**
	 * Creates a new {@link ExternalEditorSynchronisation} instance.
	 *
	 * @param ideContext 			the {@link IDEContext} to apply the synchronisation on.
	 * @param projectDirectory 	the base directory of the path to synchronise with, forever unchanged!
	 */
	public ExternalEditorSynchronisation(@NotNull IDEContext ideContext, @NotNull File projectDirectory) {
		this.ideContext = ideContext;
		this.projectDirectory = projectDirectory.toPath();
		// The project file stays in projectDirectory, while baseDirectory is later moved below it
		// to the source root.
		this.baseDirectory = projectDirectory.toPath();
		this.externalFileEventHandler = new ExternalFileEventHandler(ideContext, createMetaInfoHandler());
	}

	/**
	 * Kept as one fixed instance because each evaluation of a method reference makes a new object,
	 * and removing a listener needs the same reference that was added.
	 */
	private final Runnable stopSyncRunnable = this::stopSync;

	private final Runnable processDiskEventsRunnable = this::processDiskEvents;

	public boolean startSync(final ProjectGeneratorFactory.ExternalEditor externalEditor) {
		if (! SystemUtil.isWindows()) {
			LNOptionPane.showErrorMessage(
				ideContext.getXWindow(),
				UIText.DE("Synchronisation Projektstruktur"),
				UIText.DE("Die Synchronisation der Projektstruktur ist für dieses Betriebssystem nicht verfügbar!")
			);

			return false;
		}

		// Each completed step of the runnable adds one to this counter, so the four steps must all
		// finish for it to reach 4; an early return leaves it lower and startSync reports failure.
		final AtomicInteger successStack = new AtomicInteger();
		final Runnable synchronizeRunnable = () -> {
			// Das existierende Verzeichnis bereinigen.
			if (! PackageNodeSynchronisationHandler.clearDirectory(this.baseDirectory, false)) {
				return;
			}
			successStack.incrementAndGet();

			// Die Source-Root zum Basisverzeichnis umleiten.
			setBaseDirectory(
				this.baseDirectory.resolve("src").resolve(this.ideContext.getIDEPanel().propRootNode().get().getPackagePrefixPath())
			);
			successStack.incrementAndGet();

			// Ein Projekt für den externen Editor erzeugen.
			if (! createProject(externalEditor)) {
				return;
			}
			successStack.incrementAndGet();

			// XWindow Listeners registrieren
			registerListeners();
			successStack.incrementAndGet();
		};

		PleaseWaitFactory.showDialog(this.ideContext, UIText.DE("Synchronisiere Projektstruktur"), synchronizeRunnable, null);
		this.ideContext.getIDEPanel().refresh();
		// Reads the counter only after showDialog has returned; it is true only if all four steps
		// had run by then.
		return successStack.get() == 4;
	}

	private void setBaseDirectory(@NotNull Path baseDirectory) {
		this.baseDirectory = baseDirectory;
		this.externalFileEventHandler.setBaseDirectory(baseDirectory);
	}

	/**
	 * Stops the synchronisation: processes the pending disk events, exports all
	 * file syncable nodes to disk and unregisters the window listeners.
	 */
	public void stopSync() {
		// Sicherstellen, dass die PendingEvents abgearbeitet sind
		processDiskEvents();
		final IDERootNode rootNode = this.ideContext.getIDEPanel().propRootNode().get();
		rootNode.setWatchKey(null);

		final Iterator<AbstractIDENode> treeIterator = IDENode.getTreeIterator(rootNode);
		while (treeIterator.hasNext()) {
			final AbstractIDENode ideNode = treeIterator.next();
			// The ProjectNode is skipped here just as in createProject, so only the nodes below it
			// are written.
			if (ideNode instanceof FileSyncableIDENode && ! (ideNode instanceof ProjectNode)) {
				externalFileEventHandler.exportToDisk((FileSyncableIDENode) ideNode);
			}
		}

		this.ideContext.getIDEPanel().refresh();

		try {
			this.ideContext.getXWindow().removeClosingListener(stopSyncRunnable);
			this.ideContext.getXWindow().removeActivatedListener(processDiskEventsRunnable);
			if (watchService != null) {
				watchService.close();
				watchService = null;
			}
		} catch (IOException e) {
			// A failure to close the watch service surfaces as an unchecked exception after the
			// listeners have been removed.
			throw new RuntimeException(e);
		}
	}

	public void processDiskEvents() {
		try {
			processPendingEvents();
		}
		catch (IOException ioException) {
			Logger.fatal(ioException);
		}
		catch (InterruptedException ignored) {}
	}

	public void nodeCreated(FileSyncableIDENode newNode) {
		try {
			// The watch key is dropped during the write so the service does not report the IDE's
			// own file changes back as external edits; finally re-registers it even if the export
			// throws.
			cancelWatchKey();
			externalFileEventHandler.exportToDisk(newNode);
		} finally {
			restoreWatchKey();
		}
	}

	public void nodeMoved(@NotNull AbstractIDENode oldParentNode, FileSyncableIDENode newParentNode) {
		try {
			cancelWatchKey();
			// The old location is given as the nearest file-syncable ancestor of the old parent,
			// which is the directory the node's files came from.
			externalFileEventHandler.nodeMoved(
				newParentNode,
				oldParentNode.getAncestorOfClass(FileSyncableIDENode.class)
			);
		}
		finally {
			restoreWatchKey();
		}
	}

	boolean killNode(FileSyncableIDENode ideNode) {
		try {
			cancelWatchKey();
			return externalFileEventHandler.nodeKilled(ideNode);
		} finally {
			// Muss gleich wieder gesetzt werden, da evtl. das Löschen rückgängig gemacht wird
			// und der zurückgelegte watchKey dann nicht mehr funktioniert.
			restoreWatchKey();
		}
	}

	public boolean nodeRenamed(@NotNull final FileSyncableIDENode node, @NotNull final Identifier newName) {
		try {
			// Den WatchKey zurücknehmen, sonst wird das Löschen und das Anlegen auch automatisch noch bearbeitet und der Name kommt wieder zurück
			cancelWatchKey();
			return getExternalFileEventHandler().nodeRenamed(node, newName);
		} finally {
			// Muss gleich wieder gesetzt verden, da evtl. das Umbenennen rückgängig gemacht wird
			// und der zurückgelegte watchKey dann nicht mehr funktioniert.
			restoreWatchKey();
		}
	}

	public Path getBaseDirectory() {
		// Reads the path from the event handler, which setBaseDirectory keeps in step with the
		// field.
		return this.externalFileEventHandler.getBaseDirectory();
	}

	@NotNull
	protected ExternalFileEventHandler getExternalFileEventHandler() {
		return this.externalFileEventHandler;
	}

	private void registerListeners() {
		ideContext.getXWindow().addClosedListener(stopSyncRunnable);
		ideContext.getXWindow().addActivatedListener(processDiskEventsRunnable);
	}

	private boolean createProject(final ProjectGeneratorFactory.ExternalEditor externalEditor) {
		try {
			final GeneratorContext generatorContext = new GeneratorContext(ideContext, projectDirectory);
			final File projectFile = new ProjectGeneratorFactory().getProjectGenerator(externalEditor).generateProject(generatorContext);
			if (externalEditor != ProjectGeneratorFactory.ExternalEditor.NONE) {
				// Das erzeugte Projekt im externen Editor öffnen.
				LNSwingUtilities.invokeLater(() -> {
					try {
						PlatformUtil.getInstance().execViaShell(projectFile);
					} catch (NotSupportedException | FileExecutionException e1) {
						LNOptionPane.showErrorMessage(
							this.ideContext.getXWindow(),
							UIText.DE("Fehler beim Starten der Anwendung"),
							UIText.DE("Das Project konnte nicht geöffnet werden!")
						);
					}
				});
			}
			// Creates the source-root directory, including any missing parents, before any node is
			// exported into it.
			Files.createDirectories(this.baseDirectory);
		}
		catch (IOException e) {
			Logger.fatal(e);
			return false;
		}

		// Jetzt alle existierenden Nodes exportieren
		final IDERootNode rootNode = ideContext.getIDEPanel().propRootNode().get();
		// Walks the whole tree, keeps only FileSyncableIDENode instances and drops the
		// ProjectNode; the first node that fails to export aborts the start with false.
		final Iterator<FileSyncableIDENode> fileSyncableIDENodeIterator = IteratorUtil.createFilterIterator(
			new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(rootNode), FileSyncableIDENode.class),
			// Das Projekt selbst brauchen wir nicht mehr exportieren.
			ideNode -> ! (ideNode instanceof ProjectNode)
		);
		while (fileSyncableIDENodeIterator.hasNext()) {
			final FileSyncableIDENode ideNode = fileSyncableIDENodeIterator.next();
			if (! externalFileEventHandler.exportToDisk(ideNode)) {
				Logger.fatal(Text.safeValueOf("could not export: " + ideNode));
				return false;
			}
		}

		try {
			// Ab jetzt alle Events von der Source-Root empfangen.
			this.watchService = this.baseDirectory.getFileSystem().newWatchService();
			rootNode.setWatchKey(registerWatchKey()); // Register the directory with the watch service
			if (! PackageNodeSynchronisationHandler.writeUUID(rootNode, baseDirectory.toFile())) {
				throw new IOException("could not export project root: " + rootNode);
			}
			return true;
		} catch (IOException e) {
			this.watchService = null;
			return false;
		}
	}

	private WatchKey registerWatchKey() {
		try {
			// FILE_TREE asks the JDK's watch service to report events for the whole subtree under
			// the base directory, not only its direct entries; an IOException yields a null key,
			// which cancelWatchKey tolerates.
			return this.baseDirectory.register(
				this.watchService,
				new WatchEvent.Kind[]{StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE},
				ExtendedWatchEventModifier.FILE_TREE
			);
		}
		catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Verarbeitet die anstehenden Dateisystem-Events. Lösch-Events werden erst am Ende abgearbeitet.
	 *
	 * @throws InterruptedException Wenn die Verarbeitung unterbrochen wurde
	 * @throws IOException          Wenn die Datei-Synchronisation nicht möglich ist
	 */
	private void processPendingEvents() throws InterruptedException, IOException {
		if (this.watchService == null) {
			return;
		}

		WatchKey watchKey;
		final List<IDEFileSyncEvent> deleteEvents = new ArrayList<>();
		// poll does not block, so this loop drains only the keys already queued and then returns.
		while ((watchKey = this.watchService.poll()) != null) {
			try {
				for (final WatchEvent<?> watchEvent : watchKey.pollEvents()) {
					final Path watchKeyFile = ((Path) watchKey.watchable());
					if (watchEvent.kind().equals(StandardWatchEventKinds.OVERFLOW)) {
						// After an overflow single events were lost, so the whole base directory
						// is reimported with an empty relative path and the rest of this key's
						// events are skipped.
						File targetFile = this.baseDirectory.toFile();
						IDEFileSyncEvent event = new IDEFileSyncEvent(IDEFileSyncEvent.Operation.IMPORT_TO_IDE, targetFile);
						externalFileEventHandler.handleSyncEvent(event, targetFile, Paths.get(""));
						break;
					}

					final Path relPath = (Path) watchEvent.context();
					// Gives the path relative to the base directory; example: a watchable equal to
					// the base directory and a context of a/B.java give a/B.java.
					final Path matchedFile = this.baseDirectory.relativize(watchKeyFile).resolve(relPath);
					final File targetFile = this.baseDirectory.resolve(matchedFile).toFile();
					final IDEFileSyncEvent syncEvent = toSyncEvent(watchEvent.kind(), targetFile);

					// Nur Verzeichnisse, Quelltextdateien und Löschungen werden verarbeitet.
					if (! targetFile.isDirectory() &&
							! JavaClassNodeSynchronisationHandler.isSourceCodeFile(targetFile) && ! watchEvent.kind().equals(StandardWatchEventKinds.ENTRY_DELETE)
					) {
						continue;
					}
					else if (
						watchEvent.kind().equals(StandardWatchEventKinds.ENTRY_CREATE) ||
						watchEvent.kind().equals(StandardWatchEventKinds.ENTRY_MODIFY)
					) {
						externalFileEventHandler.handleSyncEvent(syncEvent, targetFile, matchedFile);
					} else if (watchEvent.kind().equals(StandardWatchEventKinds.ENTRY_DELETE)) {
						// Das Event wird verzögert und erst nach allen anderen Events abgearbeitet.
						deleteEvents.add(syncEvent);
					}
				}
			}
			finally {
				// Resetting re-arms the key; without it the service would stop queuing further
				// events for the directory.
				watchKey.reset();
			}
		}

		// Die verzögerten delete Events abarbeiten
		for (final IDEFileSyncEvent syncEvent : deleteEvents) {
			// Deletes run after all creates and modifications, so a file that was moved shows up
			// at its new place before its old entry is removed.
			final Path newRelativeFile = this.baseDirectory.relativize(syncEvent.getTargetFile().toPath());
			externalFileEventHandler.handleSyncEvent(syncEvent, syncEvent.getTargetFile(), newRelativeFile);
		}
	}

	private IDEFileSyncEvent toSyncEvent(final WatchEvent.Kind<?> watchEventKind, final File targetFile) {
		if (watchEventKind.equals(StandardWatchEventKinds.ENTRY_DELETE)) {
			return new IDEFileSyncEvent(IDEFileSyncEvent.Operation.DELETE, targetFile);
		}

		if (watchEventKind.equals(StandardWatchEventKinds.ENTRY_CREATE)) {
			return new IDEFileSyncEvent(IDEFileSyncEvent.Operation.IMPORT_TO_IDE, targetFile);
		}

		// Every kind other than delete and create, in practice ENTRY_MODIFY, becomes a refresh of
		// the existing node.
		return new IDEFileSyncEvent(IDEFileSyncEvent.Operation.REFRESH, targetFile);
	}

	private void cancelWatchKey() {
		final IDERootNode rootNode = this.ideContext.getIDEPanel().propRootNode().get();
		if (rootNode.getWatchKey() != null) {
			rootNode.getWatchKey().cancel();
			rootNode.setWatchKey(null);
		}
	}

	private void restoreWatchKey() {
		final IDERootNode rootNode = this.ideContext.getIDEPanel().propRootNode().get();
		// Registers the base directory again with a fresh key; with no watch service or a failed
		// registration the root gets null.
		rootNode.setWatchKey(registerWatchKey());
	}

	private FileMetaInfoHandler createMetaInfoHandler() {
		return new FileHeaderFileMetaInfoHandler();
	}

}
