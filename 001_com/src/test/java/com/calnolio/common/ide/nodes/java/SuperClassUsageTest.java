/*
 * Each test gets a fresh IDE from start and close, and builds Java class nodes with create actions
 * in modules and packages. The first test makes one class extend the other and checks the usage
 * list. It then deletes the super class, checks that the reference is cleared, and after an undo
 * checks that the reference and usage return on a node with the same UUID. The second test puts
 * the two classes in different packages and checks that the generated source extends the super
 * class by its qualified name.
 */
package com.calnolio.common.ide.nodes.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.DeleteNodesAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 13 and 26 (with 9): a Java class that extends another is listed among the other's usages; deleting the super
 * class clears the reference, and undoing the deletion restores both.
 */
class SuperClassUsageTest {

	@TempDir
	Path dir;

	private IDEPanel panel;
	/**
	 * Taken from the panel after start and shared by the helpers and the undo call.
	 */
	private IDEContext context;

	@BeforeEach
	void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		// The panel is created on the event thread; the lambda assigns the field so start can read
		// its context.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
	}

	@AfterEach
	void close() throws Exception {
		// Disposes the window after each test, so the next test starts a new IDE.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void subclassIsAUsageAndLosesItsSuperClassWithTheDeletionUntilUndone() {
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		AbstractIDENode module = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode pkg = create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
		AbstractIDENode folder = create(pkg, IDENodeMetaInfo.NODE_ID_CONTENT_FOLDER_NODE, "quellen");
		AbstractIDENode base = create(folder, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Basis");
		AbstractIDENode account = create(folder, IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Konto");

		// Runs as an action, like the deletion below, so the undo can take back the deletion.
		execute(new PropertyChangeAction(context, account, JavaClassNode.PROPERTY_SUPER_CLASS, base));
		assertSame(base, superClass(account));
		// Set.copyOf drops the order of the usages, so only which nodes use base is compared.
		assertEquals(Set.of(account), Set.copyOf(base.getCurrentUsages()));

		// Deletes base through an action so the undo below can restore it.
		execute(new DeleteNodesAction(new ArrayList<>(List.of(base)), false));
		assertNull(superClass(account));

		context.getActionHandler().undoLastAction(context);
		// After the undo the super class is compared by UUID rather than identity, since the
		// restored node may be a different object from base.
		AbstractIDENode restored = (AbstractIDENode) superClass(account);
		assertEquals(base.getUUID(), restored.getUUID());
		// The restored node must list account as its usage again.
		assertEquals(Set.of(account), Set.copyOf(restored.getCurrentUsages()));
	}

	@Test
	void superClassOfAnotherPackageIsExtendedByItsQualifiedName() {
		// Each class goes into its own package, so the super class lies outside the subclass's
		// package.
		AbstractIDENode module = create((AbstractIDENode) panel.propRootNode().get(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode base = create(create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "basis"),
				IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Basis");
		AbstractIDENode account = create(create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "konten"),
				IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, "Konto");

		execute(new PropertyChangeAction(context, account, JavaClassNode.PROPERTY_SUPER_CLASS, base));
		// The source is generated with the node resolver of the context's external access manager.
		String source = ((JavaClassNode) account).getSourceCode(context.getExternalAccessManager().getNodeResolver()).stringValue();
		// The extends clause must use the super class's qualified class name; on failure the whole
		// source is shown.
		assertTrue(source.contains("extends " + ((JavaClassNode) base).getQualifiedClassName()), source);
	}

	/**
	 * Reads the super class through the change operation for PROPERTY_SUPER_CLASS; it gives null
	 * once the reference is cleared.
	 */
	private Object superClass(AbstractIDENode javaClass) {
		return IDENodeEditController.getPropertyChangeOperation(JavaClassNode.PROPERTY_SUPER_CLASS).getValue(context,
				javaClass);
	}

	/**
	 * Creates a child through a create action, then finds it among the parent's children by name;
	 * orElseThrow fails the test if no child has that name.
	 */
	private AbstractIDENode create(AbstractIDENode parent, NodeID nodeID, String name) {
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
		execute(new CreateNodeAction.Builder().setParentKey(parent.createDashboardDataKey()).setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf(name), meta, parent))
				.build());
		return parent.getChildren().stream().filter(n -> n.getName().stringValue().equals(name)).findFirst().orElseThrow();
	}

	private void execute(IDEAction action) {
		context.getActionHandler().executeAction(context, action);
	}
}
