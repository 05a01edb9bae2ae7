/*
 * Checks two things through a test IDE. The first is which node kinds are offered as children,
 * read from the node meta infos for a parent at its project's language level. The second is that a
 * variable access created in a Java class keeps its reference and setter choice across a save and
 * a restart. That test builds the access with a reference configuration and a create action,
 * changes one property through a section model, saves, reopens, and finds the single access and
 * variable by walking the whole tree.
 */
package com.calnolio.common.ide.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDETestProject;
import com.calnolio.common.ide.IDETestStart;
import com.calnolio.common.ide.ReferenceNewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.java.JavaVariableReferenceMethodNode;
import com.calnolio.common.ide.nodes.service.DefaultIDENodeMetaInfoService;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.common.ide.sections.DefaultIDEDPSectionModel;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import ln.base_data.other.Bool;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the library offers under a node follows the rules of the code: variables and data structures go into
 * packages, transformers only below providers and branches; a variable access is created in a Java class, shown
 * in its code tree and kept through a restart.
 */
class NewNodeRulesTest {

	@TempDir
	Path dir;

	@Test
	void offeredKindsFollowTheRules() throws Exception {
		// Keeps the IDE's user files inside the temporary folder.
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		// A failed assertion inside the lambda is rethrown by invokeAndWait wrapped in an
		// InvocationTargetException, so the test still fails.
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode pkg = ide.create(ide.create(ide.root(), IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Modul1"),
					IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			assertTrue(offered(pkg).containsAll(Set.of(IDENodeMetaInfo.NODE_ID_VARIABLE_NODE, IDENodeMetaInfo.NODE_ID_DATA_STRUCTURE_NODE)));
			AbstractIDENode provider = ide.create(pkg, IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER, "Kunden");
			// The sort transformer is offered below a provider. Nothing is offered below the sort
			// node itself, and a branch node under the provider offers it again.
			NodeID sort = DefaultIDENodeMetaInfoService.NODE_ID_SORT_DATA_ROWS_TRANSFORMER_NODE;
			assertTrue(offered(provider).contains(sort));
			// An empty set: the sorted node accepts no children at all.
			assertEquals(Set.of(), offered(ide.create(provider, sort, "sortiert")));
			assertTrue(offered(ide.create(provider, DefaultIDENodeMetaInfoService.NODE_ID_TRANSFORMER_BRANCH_NODE, "Zweig")).contains(sort));
		});
		ide.close();
	}

	@Test
	void variableAccessIsShownInItsClassAndKept() throws Exception {
		// The project lives in the temporary folder, so the reopen below finds it there.
		IDETestProject ide = IDETestProject.of(IDETestStart.start(dir, "Modul1"));
		SwingUtilities.invokeAndWait(() -> {
			AbstractIDENode pkg = ide.create((AbstractIDENode) IDETestStart.node(ide.panel, "Modul1"), IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "paket");
			AbstractIDENode variable = ide.create(pkg, IDENodeMetaInfo.NODE_ID_VARIABLE_NODE, "zaehler");
			AbstractIDENode javaClass = ide.create(pkg, DefaultIDENodeMetaInfoService.NODE_ID_JAVA_CLASS_NODE, "Rechner");
			IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_VARIABLE_REFERENCE_METHOD_NODE);
			// The reference builder is tied to propertyFieldReference, the property the reopened
			// section model reads back.
			ReferenceNewNodeConfigurationContainer.Builder<?> config = ReferenceNewNodeConfigurationContainer.createReferenceBuilder(meta, "propertyFieldReference");
			config.setReferencedNode(variable);
			// The future parent is the Java class, the same node whose key is the parent key of
			// the create action.
			config.setFutureParent(javaClass);
			CreateNodeAction create = new CreateNodeAction.Builder().setParentKey(javaClass.createDashboardDataKey())
					.setNodeMetaInfo(meta).setConfigurationContainer(config.build()).build();
			// Runs through the action handler like a user action; the created node is then taken
			// from the action.
			ide.ctx.getActionHandler().executeAction(ide.ctx, create);
			// The access is made the current node before its section model is used, as is done
			// again after the restart.
			ide.panel.propCurrentNode().set(create.getCreatedNode(ide.ctx));
			// Sets propertyIsCreateSetter to false, which must still be false after the restart.
			new DefaultIDEDPSectionModel(ide.ctx, create.getCreatedNode(ide.ctx)).set("propertyIsCreateSetter", Bool.FALSE);
		});
		// Saves and closes, so the reopen below reads the nodes created above.
		ide.closeAndSave();

		IDETestProject reopened = IDETestProject.of(IDETestStart.reopen(dir));
		SwingUtilities.invokeAndWait(() -> {
			JavaVariableReferenceMethodNode access = only(reopened, JavaVariableReferenceMethodNode.class);
			reopened.panel.propCurrentNode().set(access);
			DefaultIDEDPSectionModel model = new DefaultIDEDPSectionModel(reopened.ctx, access);
			// The reference must resolve to the variable node loaded in the new session.
			assertEquals(only(reopened, IDEVariableNode.class), model.get("propertyFieldReference"));
			assertFalse(((Bool) model.get("propertyIsCreateSetter")).booleanValue());
		});
		reopened.close();
	}

	/**
	 * Walks the whole tree from the root and returns the single node of the given kind. reduce
	 * throws as soon as a second match turns up, and orElseThrow throws when there is none.
	 */
	private static <T> T only(IDETestProject ide, Class<T> kind) {
		return IteratorUtil.<IDENode>buildList(IDENode.getTreeIterator(ide.root())).stream().filter(kind::isInstance).map(kind::cast)
				.reduce((a, b) -> {
					throw new AssertionError("more than one " + kind);
				}).orElseThrow();
	}

	/**
	 * Collects the ids of the kinds offered under parent at its project's language level, as a set
	 * so order and duplicates don't matter.
	 */
	private static Set<NodeID> offered(AbstractIDENode parent) {
		return IDENodeMetaInfo.getNewNodeMetaInfos(parent, parent.getProjectNode().getLanguageLevel()).stream()
				.map(IDENodeMetaInfo::getNodeID).collect(Collectors.toSet());
	}
}
