/*
 * Starts a fresh IDE before each test and disposes its window afterwards, then builds a module,
 * package, folder and user data type through create actions. Every change goes through the action
 * handler, so it can be undone. After the base type is set to Int32, the node configuration is a
 * min/max range. A minimum of 15 set after a maximum of 10 ends with both at 10, and one undo must
 * remove the minimum and its correction while the maximum stays.
 */
package com.calnolio.common.ide.nodes.datatype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 17: a user data type on a number gets a value range; a minimum set above the maximum is pulled back to the
 * maximum within the same undoable step.
 */
class UserDataTypeRangeTest {

	@TempDir
	Path dir;

	private IDEPanel panel;
	/**
	 * Taken from the panel once it is started and used by create, execute and the undo.
	 */
	private IDEContext context;

	@BeforeEach
	void start() throws Exception {
		System.setProperty("user.home", dir.toString());
		// The panel is created on the event thread; the lambda assigns the field so the rest of
		// start can use it.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
	}

	@AfterEach
	void close() throws Exception {
		// Disposes the panel's window after each test, so each test begins with a new IDE.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void minimumAboveMaximumIsPulledBackUntilUndone() {
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		AbstractIDENode module = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode pkg = create(module, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
		AbstractIDENode folder = create(pkg, IDENodeMetaInfo.NODE_ID_CONTENT_FOLDER_NODE, "typen");
		UserDefinedDataIDENode type = (UserDefinedDataIDENode) create(folder,
				IDENodeMetaInfo.NODE_ID_USER_DEFINED_DATA_TYPE, "Anzahl");

		// After Int32 is set as the base type, the node configuration is expected to be a min/max
		// range, as the next line checks.
		execute(new PropertyChangeAction(context, type, UserDefinedDataIDENode.PROPERTY_BASE_DATA_TYPE, Int32.TYPE));
		assertTrue(type.getNodeConfiguration() instanceof MinMaxConstraintConfiguration);
		execute(new PropertyChangeAction(context, type, UserDefinedDataTypeConstraintConfiguration.PROPERTY_MAX,
				Int32.valueOf(10)));
		// Worked case: the maximum is 10 and the minimum is set to 15. Since 15 is above 10, the
		// minimum is pulled back, giving a minimum of 10 and a maximum of 10.
		execute(new PropertyChangeAction(context, type, UserDefinedDataTypeConstraintConfiguration.PROPERTY_MIN,
				Int32.valueOf(15)));
		MinMaxConstraintConfiguration range = (MinMaxConstraintConfiguration) type.getNodeConfiguration();
		assertEquals(Int32.valueOf(10), range.getMin());
		assertEquals(Int32.valueOf(10), range.getMax());

		// One undo covers the minimum change together with its correction: the minimum returns to
		// NIL while the maximum stays 10.
		context.getActionHandler().undoLastAction(context);
		range = (MinMaxConstraintConfiguration) type.getNodeConfiguration();
		assertTrue(range.getMin().isNIL(), "undo takes back the minimum and its correction");
		assertEquals(Int32.valueOf(10), range.getMax());
	}

	/**
	 * Creates a child with a create action whose configuration holds the name, meta info and
	 * parent, then finds the child among the parent's children by name. orElseThrow fails the test
	 * if no child has that name; with duplicate names the first match is returned.
	 */
	private AbstractIDENode create(AbstractIDENode parent, NodeID nodeID, String name) {
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
		execute(new CreateNodeAction.Builder().setParentKey(parent.createDashboardDataKey()).setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf(name), meta, parent))
				.build());
		return parent.getChildren().stream().filter(n -> n.getName().stringValue().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * Runs an action through the context's action handler, which is what lets undoLastAction take
	 * it back.
	 */
	private void execute(IDEAction action) {
		context.getActionHandler().executeAction(context, action);
	}
}
