/*
 * An IDE action that opens, in the system's file browser, the folder holding the selected node's
 * files inside the synchronised source folder. Two observed properties decide whether it is
 * enabled: the current node and the external editor synchronisation. A listener on each one calls
 * updateEnabled. execute reads both values again, resolves the node's directory against the
 * synchronisation's base directory and hands it to the platform shell. A failure is shown in an
 * error dialog.
 */
package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;

import org.jetbrains.annotations.NotNull;

/**
 * Action that opens the directory of the selected node in the synchronised source folder in the file explorer of the
 * system.
 */
public class ShowInExplorerAction extends AbstractIDEActionListener {

	public static final String ACTION_KEY = "SHOW_IN_EXPLORER";

	public ShowInExplorerAction(IDEContext ideContext) {
		super(ideContext, ACTION_KEY, Symbol.FOLDER_16);

		// only available while a synchronisation runs and a file syncable node is selected
		updateEnabled(ideContext.getIDEPanel().propCurrentNode().get(), ideContext.getEditorSynchronisation());
		// Each listener supplies the value that changed and reads the other value at the moment it
		// fires, so a change to either one re-evaluates the enabled state with current data.
		ideContext.getIDEPanel().propCurrentNode().addChangeListener((obs, oldNode, newNode) ->
				updateEnabled(newNode, ideContext.getEditorSynchronisation()));
		ideContext.propExternalEditorSynchronisation().addChangeListener((obs, oldSync, newSync) ->
				updateEnabled(ideContext.getIDEPanel().propCurrentNode().get(), newSync));
	}

	@Override
	@NotNull
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@Override
	@NotNull
	public UIText getShortDescription() {
		return UIText.DE("Im Explorer anzeigen");
	}

	@Override
	public UIText getLongDescription() {
		return UIText.DE("Zeigt das Verzeichnis des Elements im synchronisierten Projektverzeichnis im Explorer an.");
	}

	@Override
	@NotNull
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@Override
	protected void execute(final ActionEvent event) {
		ExternalEditorSynchronisation synchronisation = getIDEContext().getEditorSynchronisation();
		IDENode node = getIDEContext().getIDEPanel().propCurrentNode().get();
		// These are the same conditions as in updateEnabled, checked again because execute reads
		// both values afresh; if either fails, the action does nothing.
		if (synchronisation == null || !(node instanceof FileSyncableIDENode)) {
			return;
		}
		// The directory is derived from the node's position and made absolute against the
		// synchronisation's base directory, so it matches where the synchronisation writes the
		// node's files.
		File directory = ExternalEditorSynchronisationUtil.resolveDirectory((FileSyncableIDENode) node,
				synchronisation.getBaseDirectory().toFile());
		try {
			PlatformUtil.getInstance().execViaShell(directory);
		} catch (NotSupportedException | FileExecutionException e) {
			// The dialog uses the action's short description as its title and the message taken
			// from the exception as its text.
			LNOptionPane.showErrorMessage(getIDEContext().getXWindow(), getShortDescription(), LNException.getMessageDataFrom(e));
		}
	}

	private void updateEnabled(IDENode selection, ExternalEditorSynchronisation synchronisation) {
		// A null selection or a null synchronisation disables the action, because instanceof is
		// false for null.
		setEnabled(selection instanceof FileSyncableIDENode && synchronisation != null);
	}
}
