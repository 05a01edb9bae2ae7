/*
 * Checks the action handler's undo and redo history against a live IDE panel. Before each test a
 * panel is started on the Swing thread with user.home pointed at a per-test directory, and
 * afterwards its window is disposed. Each test executes actions through the context's action
 * handler so they are recorded in its history. It then undoes and redoes them and checks the
 * project tree, the rows of a list property or a value read through a section model. The two
 * helpers build the column metadata and a box with two rows that the tests start from.
 */
package com.calnolio.common.ide.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ClearComplexListAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.FillTableTransformerNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.AbstractPaneVisualNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;

import java.awt.Window;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import javax.swing.SwingUtilities;

import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 7 and 11: a node is created under the project as the library does it, through the action handler, and
 * undo and redo take it out and put it back.
 */
class CreateUndoRedoTest {

	/**
	 * JUnit makes a fresh directory for each test, so anything the started IDE resolves from
	 * user.home is kept apart from other tests and from the real home.
	 */
	@TempDir
	Path dir;

	/**
	 * Set by start() and used by every test and helper, so each test works on its own freshly
	 * started panel.
	 */
	private IDEPanel panel;
	/**
	 * The panel's context, whose action handler holds the undo history the tests drive.
	 */
	private IDEContext context;

	@BeforeEach
	void start() throws Exception {
		// Must be set before IDEMain.start so that the IDE started on the next line already sees
		// the per-test home.
		System.setProperty("user.home", dir.toString());
		// invokeAndWait blocks until the start has run on the event thread, so panel is assigned
		// before the next line reads it.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
	}

	@AfterEach
	void close() throws Exception {
		// Disposing the panel's top-level window after each test keeps windows from earlier tests
		// from piling up.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	@Test
	void createdModuleIsUndoneAndRedone() {
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_MODULE_NODE);
		// Parent key, node type and a configuration naming the module "Modul1" are what the
		// handler needs to add the node under the root, as the library's own create path does.
		CreateNodeAction action = new CreateNodeAction.Builder()
				.setParentKey(root.createDashboardDataKey())
				.setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf("Modul1"), meta, root))
				.build();
		context.getActionHandler().executeAction(context, action);
		assertEquals(1, root.getProjectChildren().size());
		AbstractIDENode module = root.getProjectChildren().get(0);
		assertEquals("Modul1", module.getName().stringValue());
		// One executed action leaves the history pointer at index 0, its first entry.
		assertEquals(0, context.getActionHandler().getLastExecutedActionIndex());

		context.getActionHandler().undoLastAction(context);
		assertEquals(0, root.getProjectChildren().size());
		// After undoing the only action the pointer drops to -1, meaning nothing is left to undo.
		assertEquals(-1, context.getActionHandler().getLastExecutedActionIndex());

		context.getActionHandler().redoNextAction(context);
		assertEquals(1, root.getProjectChildren().size());
		// Redo must put back the very same node, shown by its UUID, not create a fresh one with
		// the same name.
		assertEquals(module.getUUID(), root.getProjectChildren().get(0).getUUID());
	}

	@Test
	void clearedListIsRestoredOnceAfterRedo() {
		AbstractPaneVisualNode<?> box = boxWithTwoRows();
		// Clearing removes both rows that boxWithTwoRows added.
		context.getActionHandler().executeAction(context,
				new ClearComplexListAction<>(box, AbstractPaneVisualNode.PROPERTY_CHILDREN_LIST));
		assertEquals(0, rows(box));
		context.getActionHandler().undoLastAction(context);
		context.getActionHandler().redoNextAction(context);
		// Undo, redo, undo again: the final count of 2 (not 0 and not 4) shows that the second
		// undo restores the rows exactly once.
		context.getActionHandler().undoLastAction(context);
		assertEquals(2, rows(box));
	}

	@Test
	void undoneInputChangeRestoresTheTransformersColumns() {
		IDETestProject ide = IDETestProject.of(panel);
		AbstractIDENode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode query = ide.create(module, IDENodeMetaInfo.NODE_ID_SQL_QUERY_PROVIDER_NODE, "Abfrage");
		// The query starts with two output columns, NAME and BETRAG.
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, columns("NAME", "BETRAG"));
		AbstractIDENode fill = ide.create(query, IDENodeMetaInfo.NODE_ID_FILL_TABLE_TRANSFORMER_NODE, "Fuellen");
		// With "all columns" on, the fill transformer takes its column names from the query's
		// output.
		ide.set(fill, FillTableTransformerNode.PROPERTY_FILL_TABLE_TRANSFORMER_ALL_COLUMNS, Bool.TRUE);
		// Adding NEU is the last action in the history, so the undo below reverts only this
		// change.
		ide.set(query, AbstractPipelineEntryNode.PROPERTY_OUTPUT_META_DATA, columns("NAME", "BETRAG", "NEU"));
		context.getActionHandler().undoLastAction(context);
		// After the undo the transformer's columns must follow the query back to NAME and BETRAG
		// and must not keep NEU.
		assertEquals(Set.of(Name.valueOf("NAME"), Name.valueOf("BETRAG")), new DefaultIDEDPSectionModel(context, fill)
				.get(FillTableTransformerNode.PROPERTY_FILL_TABLE_TRANSFORMER_COLUMN_NAMES));
	}

	/**
	 * Each given name becomes a Text-typed column, in the order given.
	 */
	private static ColumnMetaData columns(String... names) {
		return new ColumnMetaData(Arrays.stream(names).map(name -> new ColumnConfiguration(Name.valueOf(name),
				StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))).toArray(ColumnConfiguration[]::new));
	}

	/** A VBox whose children list holds a row for each of its two labels. */
	private AbstractPaneVisualNode<?> boxWithTwoRows() {
		// Builds module, scene and box through the test project, so every node is created the way
		// the IDE creates it.
		IDETestProject ide = IDETestProject.of(panel);
		AbstractIDENode module = ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1");
		AbstractIDENode scene = ide.create(module, IDENodeMetaInfo.NODE_ID_SCENE_VISUAL_NODE, "Szene1");
		AbstractPaneVisualNode<?> box = ide.create(scene, IDENodeMetaInfo.NODE_ID_V_BOX_VISUAL_NODE, "Box1");
		for (String name : new String[] { "Text1", "Text2" }) {
			AbstractIDENode label = ide.create(box, IDENodeMetaInfo.NODE_ID_LABEL_VISUAL_NODE, name);
			// Each label is added as a row through an action, so the rows are part of the undo
			// history. The last argument is the current row count, 0 on the first pass and 1 on
			// the second.
			context.getActionHandler().executeAction(context, new AddComplexListRowAction<>(box,
					AbstractPaneVisualNode.PROPERTY_CHILDREN_LIST, new NodeReferenceComplexProperty<>(box, label,
							context.getExternalAccessManager().getNodeResolver()), rows(box)));
		}
		// Guards the setup: the tests rely on exactly two rows being present before they act.
		assertEquals(2, rows(box));
		return box;
	}

	private int rows(AbstractPaneVisualNode<?> box) {
		// Rows are counted as the box's children resolved through the node resolver, not as raw
		// entries of the list property.
		return box.getSemanticChildren(context.getExternalAccessManager().getNodeResolver()).size();
	}
}
