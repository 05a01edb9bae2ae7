package com.calnolio.common.ide.search;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.search.IDESearchService.SearchState;
import com.calnolio.common.ide.search.database.NodeSearchType;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.common.ide.search.result.CreateNodeSearchResult;
import com.calnolio.common.ide.search.result.DataTypeSearchResult;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.usermode.UserModeChangeListener;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible to execute the search through database to reach
 * search results from different backgrounds, with applied search constrains and
 * search fields. Each type of search needs different Result-Containers which
 * needs a specific controller as well so these derived classes hold a
 * Result-Controller who controls this container.
 *
 * Also the search backend and the constrains which be applied to thus search
 * will be executed through it and given back to the controller, to show results
 * in the right UI elements.
 *
 * @param <S> holding the search result-type the controller is responsible for.
 */
public class IDESearchHandler<S extends IDESearchResult> {

	private final IDESearchService<S> searchService;
	private final IDEContext ideContext;
	private final StringField searchField = new StringField();
	private final SearchConstraints searchConstraints;
	private final ResultController<S> resultController = new SearchResultController<>();

	private final List<BiConsumer<SearchState, ResultContainer<S>>> searchConsumers = new CopyOnWriteArrayList<>();
	private final List<BiConsumer<SearchState, ResultContainer<S>>> searchFinishedConsumers = new CopyOnWriteArrayList<>();
	/**
	 * Starts with zero permits and is fair, so acquireLock blocks until the service or the wait
	 * thread releases, and waiters are served in arrival order.
	 */
	private final Semaphore searchSemaphore = new Semaphore(0, true);
	/**
	 * Releases the semaphore after a 100 ms delay; used to throttle fast repeated next/previous
	 * clicks.
	 */
	private volatile WaitSemaphoreThread waitThread = new WaitSemaphoreThread(searchSemaphore, 100L);

	private UIText hintMessage = UIText.DE("Bitte w\u00e4hlen Sie ein Element!");

	/**
	 * Last state passed to showResult; read by the key listener to handle a result that arrived
	 * before its consumer was added.
	 */
	private SearchState searchState = SearchState.NO_SEARCH;
	/** The current user mode change listener of this search service. */
	@Nullable
	private UserModeChangeListener userModeListener;

	protected IDESearchHandler(@NotNull IDEContext ideContext,
			@NotNull SearchConstraints searchConstrains, IDENode node, NodeSearchType nodeSearchType,
			EnumSet<SearchField> searchFields) {
		this.ideContext = ideContext;
		searchConstraints = searchConstrains;
		searchService = new IDESearchService<>(ideContext, node, nodeSearchType, searchFields, searchSemaphore);
		searchField.addKeyListener(new SearchKeyListener());
	}

	/**
	 * Registers internal listeners of this search handler. Call this method before
	 * starting to search.
	 */
	public void registerListeners() {
		// Guarded so repeated calls register only one listener; deregisterListeners resets the
		// field so a later call adds it again.
		if (userModeListener == null) {
			userModeListener = (oldMode, newMode) -> {
				if (!Util.equals(oldMode, newMode)) {
					// database needs to be rebuilt, since user mode filtered nodes could now be
					// found
					rebuildDatabase();
				}
			};
			ideContext.getUserDefinedConfigurationManager().addUserModeChangeListener(userModeListener);
		}
	}

	/**
	 * Removes all internal registered listeners. Call this method after finishing
	 * the search to ensure not leaking object references. If search is used again,
	 * listeners will be re-added again.
	 */
	public void deregisterListeners() {
		if (userModeListener != null) {
			ideContext.getUserDefinedConfigurationManager().removeUserModeChangeListener(userModeListener);
			userModeListener = null;
		}
	}

	public void setHintMessage(@NotNull UIText hintMessage) {
		this.hintMessage = hintMessage;
	}

	public UIText hintMessage() {
		return hintMessage;
	}

	public ObjectProperty<IDENode> propCurrentNode() {
		return ideContext.getIDEPanel().propCurrentNode();
	}

	public ObservableNotNull<IDERootNode> propRootNode() {
		return ideContext.getIDEPanel().propRootNode();
	}

	public IDEUserSettings getIDEUserSettings() {
		return ideContext.getIdeUserSettings();
	}

	public SearchConstraints getSearchConstraints() {
		return searchConstraints;
	}

	public LNFormattedTextField getSearchField() {
		return searchField;
	}

	public ResultController<S> getResultController() {
		return resultController;
	}

	/**
	 * Will be called from result controllers who will lock the currently running
	 * search thread. Can throw an InterruptedException when thus semaphore will be
	 * interrupted from running thread.
	 */
	public void acquireLock() throws InterruptedException {
		searchSemaphore.acquire();
	}

	/**
	 * Will be called from result controllers who will lock this search handler if
	 * an user clicks very fast on the next (or previous button). Runs the wait
	 * thread which releases the lock of this handler again after its delay.
	 */
	public void runDelayedReleaseLock() {
		// A thread can only be started once, so a new wait thread runs the delay in the
		// background, where releaseLock can still interrupt it.
		waitThread = new WaitSemaphoreThread(searchSemaphore, 100L);
		waitThread.start();
	}

	/**
	 * Will be called after an search thread will be finished, to indicate any other
	 * and waiting thread that now this controller is able to search again. Also
	 * interrupts the wait thread if it is still running.
	 */
	public void releaseLock() {
		searchSemaphore.release();
		// Stops a pending delayed release so a permit is not released a second time.
		if (waitThread.isAlive())
			waitThread.interrupt();
	}

	/**
	 * Add action-handler which is executed after a new search has delivered a
	 * result with a state other than {@link SearchState#PROGRESS}.
	 */
	public void addConsumerAfterNewSearchFinished(BiConsumer<SearchState, ResultContainer<S>> searchConsumer) {
		searchFinishedConsumers.add(searchConsumer);
	}

	/**
	 * Add action-handler for after search was finished, which was executed after
	 * the search service has found a result and from the controller has been given
	 * to UI to change a result - to made some changes regarding that result.
	 */
	public void addConsumerAfterSearch(BiConsumer<SearchState, ResultContainer<S>> searchConsumer) {
		searchConsumers.add(searchConsumer);
	}

	/**
	 * Removes corresponding passed search consumer
	 *
	 * @param consumer which one shall deleted
	 */
	public void removeConsumerAfterSearch(BiConsumer<SearchState, ResultContainer<S>> consumer) {
		searchConsumers.remove(consumer);
	}

	/**
	 * Execute the search service and present the search consumer with the new
	 * results.
	 */
	public void executeSearch() {
		// PARAMETER leaves showing the usable result to the constraints, while initialiseSearch
		// forces it off.
		searchService.executeSearch(
				searchConstraints.createContext(searchField.getText(), SearchContext.ShowUsableResult.PARAMETER),
				this::showResultAfterNewSearch);
	}

	/**
	 * Executes the finished or current running search service for remaining search
	 * results and shows them.
	 */
	public void executeOnRemainingSearch() {
		// Uses showResult, so finish consumers are not fired for remaining results.
		searchService.executeOnRemainingSearch(this::showResult);
	}

	/**
	 * Rebuilds the underlying search database. NB: This can be time expensive!
	 */
	public void rebuildDatabase() {
		searchService.rebuildDatabase();
	}

	public void addConstraint(@NotNull Predicate<S> constraint) {
		searchService.addConstraint(constraint);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void removeSearchConstraint(@NotNull Predicate<S> constraint) {
		searchService.removeConstraint(constraint);
	}

	/**
	 * Cancels the search the search service is running.
	 */
	public void cancelSearch() {
		searchService.cancel();
	}

	/**
	 * @return TRUE if a search thread is still running.
	 */
	public boolean isProgress() {
		return searchService.isProgress();
	}

	/**
	 * To initiate a brand new search but programmatically and not by direct user
	 * interaction.
	 *
	 * @param search the search string to search for.
	 */
	public void initialiseSearch(String search) {
		// The field text is set first so it matches the search string of the results that come
		// back.
		searchField.setText(search);
		searchService.executeSearch(
				searchConstraints.createContext(search, SearchContext.ShowUsableResult.FORCE_FALSE),
				this::showResultAfterNewSearch);
	}

	/**
	 * Forwards the search result to the result controller. It's basically the show
	 * method which will be called by back-end with a specific state after search
	 * the result consumer is called.
	 *
	 * @param state     the current state of the search.
	 * @param searchRes the search result
	 */
	protected void showResult(SearchState state, ResultContainer<S> searchRes) {
		// Every state, including NO_SEARCH, expects a non-null container.
		assert searchRes != null;
		switch (state) {
			case NO_SEARCH:
				resultController.reset();
				break;
			case PENDING:
			case PROGRESS:
				resultController.progress(searchRes.getSearchString());
				break;
			case NO_RESULT:
				resultController.noResult();
				break;
			case DONE:
				resultController.done(searchRes);
				break;
		}
		// Stored before the consumers run, so a consumer reading searchState sees the state it was
		// called with.
		searchState = state;
		searchConsumers.forEach(consumer -> consumer.accept(state, searchRes));
	}

	/**
	 * Forwards the search result to the result controller. Additionally, unless
	 * the search is still in progress, all finish consumers will be fired.
	 *
	 * @param state     the current state of the search.
	 * @param searchRes the search result
	 */
	protected void showResultAfterNewSearch(SearchState state, ResultContainer<S> searchRes) {
		showResult(state, searchRes);
		// Only PROGRESS is excluded; PENDING, NO_RESULT, DONE and NO_SEARCH all fire the finish
		// consumers.
		if (state != SearchState.PROGRESS) {
			searchFinishedConsumers.forEach(consumer -> consumer.accept(state, searchRes));
		}
	}

	/**
	 * Builder class for IDESearchHandlers
	 *
	 * @param <S> derived search-result of base {@link IDESearchResult} handled by
	 *            build IDESearchHandler
	 */
	public static class Builder<S extends IDESearchResult> {

		private final IDEContext ideContext;
		private IDENode owner;
		/**
		 * NONE unless the builder sets another type; owner and searchFields stay null unless set.
		 */
		private NodeSearchType nodeSearchType = NodeSearchType.NONE;
		private EnumSet<SearchField> searchFields;

		private SearchConstraints searchConstraints;
		private NodeClassSet nodeClassSet;
		private Collection<NodeClassType> nodeClassTypes;
		private Predicate<IDENode> nodeConstraint;
		private Predicate<DataType> dataTypeConstraint;
		private UIText hintMessage = UIText.NIL;

		public Builder(@NotNull IDEContext ideContext) {
			this.ideContext = ideContext;
		}

		/**
		 * Sets the search configuration (node class types, node class set (node
		 * constraints), node constraint (node constraints), data type constraint and
		 * hint message) from the given search configuration.
		 *
		 * @param searchConfiguration the search configuration
		 * @return {@code this}
		 */
		public Builder<S> configuration(@NotNull SearchConfiguration searchConfiguration) {
			nodeClassTypes = searchConfiguration.getNodeClassTypes();
			nodeClassSet = searchConfiguration.getNodeClasses();
			nodeConstraint = searchConfiguration.getNodeConstraint();
			dataTypeConstraint = searchConfiguration.getDataTypeConstraint();
			hintMessage = searchConfiguration.getHintMessage();
			return this;
		}

		/**
		 * Sets the owner of the handler.
		 *
		 * @param owner the owner of the handler
		 * @return {@code this}
		 */
		public Builder<S> owner(@Nullable IDENode owner) {
			this.owner = owner;
			return this;
		}

		/**
		 * Sets the search type of the handler.
		 *
		 * @param nodeSearchType the search type of the handler
		 * @return {@code this}
		 */
		public Builder<S> nodeSearchType(NodeSearchType nodeSearchType) {
			this.nodeSearchType = nodeSearchType;
			return this;
		}

		/**
		 * Sets the search fields of the handler.
		 *
		 * @param searchField      the first search field of the handler
		 * @param addSearchFields  the other search fields of the handler
		 * @return {@code this}
		 */
		public Builder<S> searchFields(SearchField searchField,
				SearchField... addSearchFields) {
			searchFields = EnumSet.of(searchField, addSearchFields);
			return this;
		}

		/**
		 * Sets the search fields of the handler.
		 *
		 * @param searchFields the search fields of the handler
		 * @return {@code this}
		 */
		public Builder<S> searchFields(EnumSet<SearchField> searchFields) {
			this.searchFields = searchFields;
			return this;
		}

		/**
		 * Sets the search constraints of the handler.
		 *
		 * @param searchConstraints the search constraints of the handler
		 * @return {@code this}
		 */
		public Builder<S> searchConstraints(SearchConstraints searchConstraints) {
			this.searchConstraints = searchConstraints;
			return this;
		}

		/**
		 * Sets the node class types of the handler.
		 *
		 * @param nodeClassTypes the node class types of the handler
		 * @return {@code this}
		 */
		public Builder<S> nodeClassTypes(Collection<NodeClassType> nodeClassTypes) {
			this.nodeClassTypes = nodeClassTypes;
			return this;
		}

		/**
		 * Sets the node classes of the handler.
		 *
		 * @param nodeClassSet the node classes of the handler
		 * @return {@code this}
		 */
		public Builder<S> nodeClasses(NodeClassSet nodeClassSet) {
			this.nodeClassSet = nodeClassSet;
			return this;
		}

		/**
		 * Sets the node constraint of the handler.
		 *
		 * @param nodeConstraint the node constraint of the handler
		 * @return {@code this}
		 */
		public Builder<S> nodeConstraint(Predicate<IDENode> nodeConstraint) {
			this.nodeConstraint = nodeConstraint;
			return this;
		}

		/**
		 * Sets the data type constraint of the handler.
		 *
		 * @param dataTypeConstraint the data type constraint of the handler
		 * @return {@code this}
		 */
		public Builder<S> dataTypeConstraint(Predicate<DataType> dataTypeConstraint) {
			this.dataTypeConstraint = dataTypeConstraint;
			return this;
		}

		/**
		 * Sets the hint message of the handler.
		 *
		 * @param hintMessage the hint message of the handler
		 * @return {@code this}
		 */
		public Builder<S> hintMessage(UIText hintMessage) {
			this.hintMessage = hintMessage;
			return this;
		}

		public IDESearchHandler<S> build() {
			if (searchConstraints == null) {
				// Without passed constraints a default instance is made, and node class types and
				// the user search settings are applied to it as well.
				searchConstraints = new SearchConstraints();
			}
			searchConstraints.setNodeClassTypes(nodeClassTypes);
			searchConstraints.loadProperties(ideContext.getIdeUserSettings().getSearchSettings());
			IDESearchHandler<S> searchHandler = new IDESearchHandler<>(
					ideContext, searchConstraints, owner, nodeSearchType, searchFields);
			// NIL or null keeps the handler's built-in default hint.
			if (hintMessage != null && !hintMessage.isNIL()) {
				searchHandler.setHintMessage(hintMessage);
			}
			// constraints
			if (nodeClassSet != null) {
				// Node results are checked against the set by node, creation results by the class
				// in their meta info; any other result type passes.
				searchHandler.addConstraint(searchResult -> {
					if (searchResult instanceof AbstractNodeSearchResult) {
						return IDEPredicates
								.inNodeClassSet(nodeClassSet).test(((AbstractNodeSearchResult) searchResult).getNode());
					} else if (searchResult instanceof CreateNodeSearchResult) {
						IDENodeMetaInfo nodeMetaInfo = ((CreateNodeSearchResult) searchResult).getNodeMetaInfo();
						return nodeClassSet.contains(nodeMetaInfo.getNodeClass());
					}
					return true;
				});
			}
			if (nodeConstraint != null) {
				// Only node results are filtered; all other result types pass.
				searchHandler.addConstraint(searchResult -> {
					if (searchResult instanceof AbstractNodeSearchResult) {
						return nodeConstraint.test(((AbstractNodeSearchResult) searchResult).getNode());
					}
					return true;
				});
			}
			if (dataTypeConstraint != null) {
				// Only data type results are filtered; all other result types pass.
				searchHandler.addConstraint(searchResult -> {
					if (searchResult instanceof DataTypeSearchResult) {
						return dataTypeConstraint.test(((DataTypeSearchResult) searchResult).getDataType());
					}
					return true;
				});
			}
			return searchHandler;
		}

	}

	private class SearchKeyListener extends KeyAdapter {

		private final BiConsumer<SearchState, ResultContainer<S>> searchListener = this::onSearchResult;
		private boolean keyPending = false;
		private String searchString;
		private Timer timer = null;

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Enter on release only searches if the press reached this field too, so a release
				// of an Enter pressed elsewhere does not start a search.
				keyPending = true;
			}
		}

		@Override
		public void keyReleased(KeyEvent ke) {
			AbstractMultipleSelectionModel selectionModel = resultController.getSelectionModel();
			// Ctrl+Shift with Up/Down extends the selection; plain Up/Down moves a single
			// selection.
			boolean modifyingSelection = (ke.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK
					&& ke.isShiftDown();
			if (!ke.isConsumed()) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER && keyPending) {
					keyPending = false;
					// Remembered so onSearchResult can tell whether a result belongs to the text
					// entered when Enter was released.
					searchString = searchField.getText();
					executeSearch();
					// Added after the search starts; the direct call below covers a result that
					// arrived before the consumer was registered.
					addConsumerAfterSearch(searchListener);
					// when the result from search occurs immediately
					onSearchResult(searchState, resultController.getResultContainer());

					ke.consume();
				} else if (ke.getKeyCode() == KeyEvent.VK_UP) {
					if (modifyingSelection) {
						selectionModel.selectPrevious();
					} else {
						// At index 0 or with no selection, Up does nothing.
						int previousIndex = selectionModel.getSelectedIndex() - 1;
						if (previousIndex >= 0) {
							selectionModel.clearAndSelect(previousIndex);
						}
					}
					ke.consume();
				} else if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
					if (modifyingSelection) {
						selectionModel.selectNext();
					} else {
						int nextIndex = selectionModel.getSelectedIndex() + 1;
						// Down stops at the last item.
						if (nextIndex < selectionModel.getItemCount()) {
							selectionModel.clearAndSelect(nextIndex);
						}
					}
					ke.consume();
				}
			}
			// do not start search for action keys
			if (!ke.isActionKey() && !modifyingSelection
					&& ke.getKeyCode() != KeyEvent.VK_CONTROL
					&& ke.getKeyCode() != KeyEvent.VK_SHIFT) {
				// Each key release restarts the 400 ms debounce, so typing quickly searches only
				// once after typing pauses.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// A new Timer, and so a new timer thread, is made per keystroke; only the latest
				// one survives.
				timer.schedule(new SearchDelayTask(), 400);
			}
		}

		/**
		 * Executes the search in the Swing event thread (by invokeLater).
		 */
		final class SearchDelayTask extends TimerTask {
			@Override
			public void run() {
				// The timer fires on its own thread, so the search is moved onto the Swing event
				// thread.
				SwingUtilities.invokeLater(() -> {
					executeSearch();
					timer = null;
				});
			}
		}

		private void onSearchResult(SearchState state, ResultContainer<S> searchResult) {
			// Intermediate progress is ignored; all other states may end the listening.
			if (state != SearchState.PROGRESS) {
				// keep listening while the search for the entered text is still running
				if (!isSearchFinished(state, searchResult) && searchService.isProgress())
					return;
				// Removed before the result is applied so it fires only once per Enter.
				removeConsumerAfterSearch(searchListener);
				resultController.applyResult();
				resultController.commit();
			}
		}

		private boolean isSearchFinished(SearchState state, ResultContainer<S> searchResult) {
			// With no remembered search string any finished result counts; otherwise the result's
			// search string must equal the current field text.
			return (state == SearchState.DONE || state == SearchState.NO_RESULT) && (
					searchString == null || searchField.getText().equals(searchResult.getSearchString()));
		}

	}

}
