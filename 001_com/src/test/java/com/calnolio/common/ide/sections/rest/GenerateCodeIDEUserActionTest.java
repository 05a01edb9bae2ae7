package com.calnolio.common.ide.sections.rest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.sections.rest.actionlistener.GenerateContainerCodeIDEUserAction;
import com.calnolio.common.ide.sections.rest.actionlistener.GenerateResourceStubCodeIDEUserAction;
import com.calnolio.common.ide.validation.IDENodeValidationState;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.other.Bool;
import ln.base_data.text.ID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The schema's "Erzeugen (Server)" and "Stubs erzeugen" write the container and the stub of a valid contract's resource
 * into src/prod of the checkout chosen in the folder dialog.
 */
class GenerateCodeIDEUserActionTest {

	@TempDir
	Path dir;

	@Test
	void validContractWritesTheResourcesClassesIntoTheCheckout() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		File checkout = dir.resolve("checkout").toFile();
		Timer dialogs = new Timer(100, e -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).forEach(w -> {
			JFileChooser chooser = IDETestStart.find(w, JFileChooser.class);
			JOptionPane message = IDETestStart.find(w, JOptionPane.class);
			if (chooser != null) {
				checkout.mkdirs();
				chooser.setSelectedFile(checkout);
				chooser.approveSelection();
			} else if (message != null) {
				// the message with the number of classes written
				message.setValue(JOptionPane.OK_OPTION);
			}
		}));
		dialogs.start();
		IMDBSchemaNode[] schemas = new IMDBSchemaNode[1];
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul");
			IMDBSchemaNode schema = ide.create(module, IDENodeMetaInfo.NODE_ID_IMDB_SCHEMA_NODE, "Schema");
			ide.set(schema, IMDBSchemaNode.PROPERTY_IMDB_BUILDER, ID.valueOf("de.test.KundenBuilder"));
			ide.create(schema, IDENodeMetaInfo.NODE_ID_RQL_OBJECT_CLASS_NODE, "Kunde");
			// a resource that offers no operations needs no fields that allow them
			for (IDENode node : (Iterable<IDENode>) () -> IDENode.getTreeIterator(schema)) {
				if (node instanceof AbstractRoleOperationsResourceNode) {
					for (String operation : new String[] {AbstractRoleOperationsResourceNode.PROPERTY_CREATE_CHECKBOX,
							AbstractRoleOperationsResourceNode.PROPERTY_READ_CHECKBOX, AbstractRoleOperationsResourceNode.PROPERTY_UPDATE_CHECKBOX}) {
						ide.set(node, operation, Bool.FALSE);
					}
				}
			}
			schemas[0] = schema;
		});
		long end = System.currentTimeMillis() + 30_000;
		while (schemas[0].getSubTreeValidationState().get() != IDENodeValidationState.VALID && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			new GenerateContainerCodeIDEUserAction(ide.ctx, schemas[0], false).actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, ""));
			new GenerateResourceStubCodeIDEUserAction(ide.ctx, schemas[0]).actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, ""));
		});
		Path sources = checkout.toPath().resolve("src/prod");
		while (!(Files.exists(sources.resolve("_message/KundeContainer.java")) && Files.exists(sources.resolve("Kunde.java"))) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		dialogs.stop();
		ide.close();
		assertTrue(Files.readString(sources.resolve("_message/KundeContainer.java"), java.nio.charset.Charset.forName("windows-1252")).contains("KundeContainer"));
		assertTrue(Files.readString(sources.resolve("Kunde.java"), java.nio.charset.Charset.forName("windows-1252")).contains("class Kunde"));
	}
}
