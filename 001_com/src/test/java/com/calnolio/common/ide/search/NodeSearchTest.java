/*
 * Starts a fresh IDE for each test with the home directory in a temporary folder. Nodes are
 * created through undoable create actions and searched with an IDESearchService scoped to one
 * node. The search helper runs a query on the event thread and waits on a future that the callback
 * completes when the search reports DONE or NO_RESULT. It returns the sorted names of the hits.
 * The second test issues two searches and then the remaining-search filter within one event-thread
 * task, and records the state that the filter reports.
 */
package com.calnolio.common.ide.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEMain;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.search.database.ElementFullTextDatabase;
import com.calnolio.common.ide.search.database.NodeSearchType;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 14: the full-text search finds nodes of the asked kinds by part of their name, as the node pickers search.
 */
class NodeSearchTest {

	@TempDir
	Path dir;

	private IDEPanel panel;
	private IDEContext context;

	@BeforeEach
	void start() throws Exception {
		// Each test gets its own temporary home directory, so IDE files from one test do not reach
		// the next.
		System.setProperty("user.home", dir.toString());
		// IDEMain.start runs on the event thread, and the field is set inside the task so it is
		// available as soon as invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> panel = IDEMain.start(null));
		context = panel.getIDEContext();
	}

	@AfterEach
	void close() throws Exception {
		// Disposing the window on the event thread ends the IDE started in start before the next
		// test begins.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panel).dispose());
	}

	/** Searched from a node of one module: nodes of another module with module visibility are not offered. */
	@Test
	void findsVisibleNodesOfTheAskedKindsByPartOfTheirName() throws Exception {
		// Buchhaltung holds Kontenplan and Buchungsregeln, and Vertrieb holds Buchungen, so "buch"
		// matches names in both modules.
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		AbstractIDENode accounting = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Buchhaltung");
		AbstractIDENode owner = create(accounting, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Kontenplan");
		create(accounting, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Buchungsregeln");
		AbstractIDENode sales = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Vertrieb");
		create(sales, IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, "Buchungen");

		// The search is made from Kontenplan, so results are judged from inside the Buchhaltung
		// module.
		IDESearchService<AbstractNodeSearchResult> service = new IDESearchService<>(context, owner, NodeSearchType.BASIC,
				EnumSet.of(SearchField.NODE), null);
		Set<NodeClassType> all = Set.of(NodeClassType.MODULE, NodeClassType.PACKAGE);
		// "buch" matches Buchhaltung, Buchungsregeln and Buchungen regardless of case, and
		// Kontenplan does not match. Buchungen is expected to be left out because it belongs to
		// the other module, and the helper sorts names alphabetically.
		assertEquals(List.of("Buchhaltung", "Buchungsregeln"), search(service, "buch", all));
		// With only packages asked for, the module Buchhaltung drops out even though its name
		// matches.
		assertEquals(List.of("Buchungsregeln"), search(service, "buch", Set.of(NodeClassType.PACKAGE)));
		// A text that matches nothing must still finish, by NO_RESULT, with an empty container
		// rather than leaving the future open.
		assertEquals(List.of(), search(service, "Einkauf", all));
	}

	/** The remaining-search filter applied while a newer search has replaced the one before reports no search. */
	@Test
	void filterAfterASupersededSearchReportsNoSearch() throws Exception {
		AbstractIDENode root = (AbstractIDENode) panel.propRootNode().get();
		AbstractIDENode accounting = create(root, IDENodeMetaInfo.NODE_ID_MODULE_NODE, "Buchhaltung");
		IDESearchService<AbstractNodeSearchResult> service = new IDESearchService<>(context, accounting, NodeSearchType.BASIC,
				EnumSet.of(SearchField.NODE), null);
		Set<NodeClassType> all = Set.of(NodeClassType.MODULE, NodeClassType.PACKAGE);
		// A one-element array lets the lambda running on the event thread hand its result back to
		// the test thread.
		IDESearchService.SearchState[] state = new IDESearchService.SearchState[1];
		// All three calls run in one event-thread task, so the second search replaces the first
		// before either can report, and the filter runs while that newer search is in progress.
		SwingUtilities.invokeAndWait(() -> {
			service.executeSearch(context("buch", all), (s, r) -> { });
			service.executeSearch(context("konto", all), (s, r) -> { });
			service.executeOnRemainingSearch((s, r) -> state[0] = s);
		});
		assertEquals(IDESearchService.SearchState.NO_SEARCH, state[0]);
	}

	private static SearchContext context(String text, Set<NodeClassType> kinds) {
		// Only the name field of the full-text database is searched, so matches come from node
		// names alone.
		return new SearchContext(text, Visibility.PUBLIC, false, false, kinds,
				List.of(ElementFullTextDatabase.FIELD_NAME), SearchContext.ShowUsableResult.PARAMETER);
	}

	private static List<String> search(IDESearchService<AbstractNodeSearchResult> service, String text,
			Set<NodeClassType> kinds) throws Exception {
		// The future is completed only for DONE and NO_RESULT, and the callback ignores every
		// other state.
		CompletableFuture<ResultContainer<AbstractNodeSearchResult>> done = new CompletableFuture<>();
		SearchContext searchContext = context(text, kinds);
		SwingUtilities.invokeAndWait(() -> service.executeSearch(searchContext, (state, result) -> {
			if (state == IDESearchService.SearchState.DONE || state == IDESearchService.SearchState.NO_RESULT) {
				done.complete(result);
			}
		}));
		// get waits at most 20 seconds and throws a TimeoutException if neither final state
		// arrives. Sorting makes the comparison independent of the order of the results.
		return done.get(20, TimeUnit.SECONDS).getSearchResults().stream().map(r -> r.getName().stringValue()).sorted()
				.collect(Collectors.toList());
	}

	/**
	 * Nodes are made through the action handler, like user-created ones, rather than being added
	 * to the tree directly.
	 */
	private AbstractIDENode create(AbstractIDENode parent, NodeID nodeID, String name) {
		IDENodeMetaInfo meta = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
		context.getActionHandler().executeAction(context, new CreateNodeAction.Builder()
				.setParentKey(parent.createDashboardDataKey()).setNodeMetaInfo(meta)
				.setConfigurationContainer(new NewNodeConfigurationContainer(Identifier.valueOf(name), meta, parent))
				.build());
		// The last project child is returned on the assumption that the create action appends the
		// new node at the end.
		List<AbstractIDENode> children = parent.getProjectChildren();
		return children.get(children.size() - 1);
	}
}
