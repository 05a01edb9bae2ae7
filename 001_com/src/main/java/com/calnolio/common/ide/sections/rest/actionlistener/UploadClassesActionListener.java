/*
 * Imports compiled classes from a checkout into a schema node. After a checkout folder is chosen,
 * the class directory is found under out/production by the package of the node's builder class.
 * The upload runs through the please-wait mechanism, and its result is passed back through a
 * one-element array because the lambda cannot assign a local variable. A success message with the
 * class count appears only when that slot was filled. The node's classes are then inspected
 * whether or not the upload succeeded.
 */
package com.calnolio.common.ide.sections.rest.actionlistener;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.JavaClassImportInfoContainer;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import ln.base_data.exception.LNException;
import ln.base_data.exception.LNIOException;
import ln.ui_x.XWindow;

import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.i18n.UIText.iif;

public class UploadClassesActionListener implements ActionListener {
	
	private IDEContext context;
	private LNPanel panel;
	private final IMDBSchemaNode schemaNode;
	
	public UploadClassesActionListener(IDEContext context, LNPanel panel, IMDBSchemaNode schemaNode) {
		this.context = context;
		this.panel = panel;
		this.schemaNode = schemaNode;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		final XWindow owner = this.panel.getXWindow();

		final File checkoutDirectory = LisaFileSupport.displayOpenDirectoryChooser(DE("Checkout-Ordner"), owner);
	
		if (checkoutDirectory != null) {

			// The user name is read before the task starts and is captured by the lambda.
			final String userName = this.getCurrentUserName();

			// A single-slot array lets the lambda store its result; the slot stays null if the
			// upload throws.
			final JavaClassImportInfoContainer[] classInfoContainer = new JavaClassImportInfoContainer[1];

			Runnable importRunnable = () -> {
				try {

					// findClassDirectory runs inside the task, so its "not found" or "not fully
					// qualified" IOException is shown by the catch below, not thrown to the
					// caller.
					classInfoContainer[0] = this.schemaNode.uploadClassFile(this.context, findClassDirectory(checkoutDirectory), userName);
				} catch (IOException e) {
					LNOptionPane.showErrorMessage(this.panel, DE("Importieren"), LNException.getMessageDataFrom(e));
				}
			};

			// The result slot is read right after this call returns.
			PleaseWaitFactory.showIfNecessary(this.context, DE("Klassen werden importiert..."), importRunnable, null);

			// only show information if everything was imported successful
			if (classInfoContainer[0] != null) {

				final long classCount = classInfoContainer[0].getClassCount().longValue();

				// Only a count of exactly 1 uses the singular text; 0 and larger counts both use
				// the plural form.
				LNOptionPane.showInformationMessage(this.panel, DE("Importieren"), iif(classCount==1)
						.thenDE("Eine Klasse wurde erfolgreich importiert.")
						.otherwise("%1 Klassen wurden erfolgreich importiert.")
						.param("%1", classCount)
						.build());
			} 
			// Runs even when the upload failed, so the panel always reflects the node's current
			// classes.
			this.schemaNode.inspectClasses(context, panel, false);
		}
	}

	/**
	 * For the builder class com.example.rest.MyBuilder and a module folder out/production/app,
	 * this tries out/production/app/com/example/rest. The first module folder containing that path
	 * is returned.
	 */
	private File findClassDirectory(File checkoutDirectory) throws IOException {

		final File outPath = new File(checkoutDirectory, "out");

		final File productionDir = new File(outPath, "production");

		// listFiles returns null when out/production is missing or is not a directory; that case
		// falls through to the "not found" exception.
		final File[] dirs = productionDir.listFiles();

		final String className = this.schemaNode.getImdbBuilderClassName().encode();

		final int contextNamePosition = className.lastIndexOf('.');  // index of last '.' separating package and simple class name
		File projectClassDirectory;

		if (contextNamePosition != -1) {
			// cut the classname to get the package name for the class
			final String contextName = className.substring(0, contextNamePosition);

			if (dirs != null) {
                // Which match wins when several module folders contain the package depends on the
                // order listFiles returns them in, and that order is not specified.
                for (final File dir : dirs) {

                    projectClassDirectory = new File(
                            dir.getAbsolutePath() + File.separator + contextName.replace('.', File.separatorChar));

					if (projectClassDirectory.exists()) {
						return projectClassDirectory;
					}
				}
			}

			throw new LNIOException(DE("Das Klassenverzeichnis wurde nicht gefunden!"));

		} else {
			// A builder class name with no dot has no package, so there is no folder to search
			// for.
			throw new LNIOException(DE("Bitte geben Sie den vollqualifizierten Klassennamen an!"));
		}
	}

	private String getCurrentUserName() {

		String userName = this.context.getSystemVariableInformation().getUserName().stringValue();

		// Falls back to "UNKNOWN" so the upload always receives a non-null user name.
		if (userName == null) {
			userName = "UNKNOWN";
		}

		return userName;
	}
}
