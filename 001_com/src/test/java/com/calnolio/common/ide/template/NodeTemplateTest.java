/*
 * Covers node templates in two tests. The first selects a package and triggers the template action
 * found through the accelerator manager while a timer presses OK in the dialog. It then saves,
 * starts a second session with the same home directory and pastes the kept template under a new
 * module. The second test works on a TemplateExplorer directly. It marks a folder as copied,
 * transfers it into the same root and counts the templates in each folder.
 */
package com.calnolio.common.ide.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.action.PasteNodeTemplateAction;
import com.calnolio.common.ide.action.useractions.NodeTemplateAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.NodeTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: a node template is made from a selected package through the template action and its dialog, outlives a
 * restart with the user settings, and pasting it under a module of the new session creates the package there. A copied
 * template folder is pasted with its templates, and the folder it was copied from keeps just its own.
 */
class NodeTemplateTest {

	@TempDir
	Path dir;

	@Test
	void templateMadeFromANodeIsKeptAndPastedAsANewNode() throws Exception {
		// Both sessions read the same temporary home directory, which is how the template reaches
		// the second start.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		AbstractIDENode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode pkg = ide.create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");

		SwingUtilities.invokeAndWait(() -> {
			ide.panel.propCurrentNode().set(pkg);
			// Both the current node and the selection are set to the package before the action
			// runs.
			ide.panel.propSelectedNodes().set(List.of(pkg));
			// presses OK in the new-template dialog once it shows
			Timer okPresser = new Timer(100, e -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// In each showing dialog the first button labelled OK is clicked; a dialog
						// without one is left as it is.
						IDETestStart.all(window, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst()
								.ifPresent(AbstractButton::doClick);
					}
				}
			});
			okPresser.start();
			// The listener is fetched by the action key, the same one used by its key stroke
			// configuration.
			ActionListener action = (ActionListener) ide.ctx.getAcceleratorManager()
					.getKeyStrokeConfiguration(NodeTemplateAction.ACTION_KEY).getActionListener();
			action.actionPerformed(new ActionEvent(ide.panel, ActionEvent.ACTION_PERFORMED, NodeTemplateAction.ACTION_KEY));
			okPresser.stop();
		});
		// templates() counts only template elements directly under the root, so this proves
		// exactly one was added there.
		assertEquals(1, templates(ide).size());
		ide.closeAndSave();

		IDETestProject next = IDETestProject.start();
		List<AbstractTemplateTreeElement> kept = templates(next);
		assertEquals(1, kept.size());
		AbstractIDENode target = next.create(next.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul2");
		// The paste runs through the action handler with the template element read back in this
		// session.
		next.ctx.getActionHandler().executeAction(next.ctx, new PasteNodeTemplateAction(next.ctx, target, (NodeTemplateTreeElement) kept.get(0)));
		// Exactly one project child named paket must appear under the new module.
		assertEquals(List.of("paket"), target.getProjectChildren().stream().map(n -> n.getName().stringValue())
				.collect(Collectors.toList()));
		next.closeAndSave();
	}

	@Test
	void copiedFolderIsPastedWithItsTemplates() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		TemplateExplorer explorer = new TemplateExplorer(ide.ctx.getTemplateManager());
		// initialise() is called before getCurrentRoot() is read.
		explorer.initialise();
		TemplateRootTreeElement root = explorer.getCurrentRoot();
		TemplateFolderTreeElement folder = new TemplateFolderTreeElement(Name.valueOf("Ordner"), AbstractTemplateTreeElement.Type.FOLDER);
		root.addChild(folder);
		// The folder holds a single code template before the copy.
		folder.addChild(AbstractTemplateTreeElement.Type.CODE.createNewTemplate());

		explorer.markTemplates(TemplateExplorer.State.COPIED, List.of(folder));
		// Transferring the copied folder into its own root adds a second folder beside the first.
		explorer.transferTemplatesTo(root);

		List<Integer> templatesPerFolder = root.getChildren().stream().filter(TemplateFolderTreeElement.class::isInstance)
				.map(f -> ((TemplateFolderTreeElement) f).getChildren().size()).collect(Collectors.toList());
		// Both folders must hold one template: the copy got its template, and the original did not
		// gain another.
		assertEquals(List.of(1, 1), templatesPerFolder);
		ide.close();
	}

	/**
	 * Only direct children of the template root that are node templates are returned; folders and
	 * their contents are skipped.
	 */
	private static List<AbstractTemplateTreeElement> templates(IDETestProject ide) {
		return ide.ctx.getTemplateManager().getRoot().getChildren().stream()
				.filter(NodeTemplateTreeElement.class::isInstance).collect(Collectors.toList());
	}
}
