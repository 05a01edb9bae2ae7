package com.calnolio.common.ide.search;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.search.database.ContributorContext;
import com.calnolio.common.ide.search.database.DatabaseContributorService;
import com.calnolio.common.ide.search.database.ElementFullTextDatabase;
import com.calnolio.common.ide.search.database.NodeSearchType;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.search.result.ResultConfiguration;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

import ln.base_data.Data;
import ln.base_log.Logger;
import ln.base_util.Util;
import ln.base_util.queryprocessor.Query;
import ln.base_util.queryprocessor.QueryException;
import ln.imdb.search.FullTextDatabase;
import ln.imdb.search.FullTextSearchResult;
import ln.imdb.search.SearchException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A service to search through a database of elements and their attributes and provide a search worker for searching.
 * Contributors of a node's properties fill the database. During the lifetime of this service, the database can be reseted and filled manually to include new elements and attributes of the node.
 *
 * @param <S> A type of {@link IDESearchResult} the result list should contain.
 */
public class IDESearchService<S extends IDESearchResult> {

	private final IDEContext ideContext;
	private final IDENode node;
	private final DatabaseContributorService contributorService;
	private final ContributorContext contributorContext;
	private final List<Predicate<S>> constraints = new ArrayList<>();
	private final NodeSearchType searchType;
	private final Semaphore semaphore;
	private ElementFullTextDatabase database = new ElementFullTextDatabase();
	private SearchWorker<S> currentWorker;
	private SearchWorker<S> previousWorker;

	/**
	 * States of the {@link IDESearchService}.
	 */
	public enum SearchState {
		PENDING, PROGRESS, NO_SEARCH, NO_RESULT, DONE
	}

	/**
	 * Create a <code>IDESearchService</code> to fill the <code>database</code> with search contexts based on the content of <code>node</code>. The contexts in the db will consist of all <code>fields</code>.
	 *
	 * @param ideContext The context the search should be performed in.
	 * @param node The node of the context tree which should be searched.
	 * @param searchType The type of node search that should be performed.
	 * @param fields The fields to search in.
	 * @param semaphore Semaphore released when a search worker has finished
	 */
	public IDESearchService(IDEContext ideContext, IDENode node, NodeSearchType searchType, EnumSet<SearchField> fields, @Nullable Semaphore semaphore) {
		this.ideContext = ideContext;
		this.node = node;
		this.searchType = searchType;
		this.semaphore = semaphore;

		// NODE must be among the fields whenever a node search type other than NONE is asked for;
		// the check runs before the contributor context is built, so a bad combination fails fast
		// with nothing filled.
		if (searchType != NodeSearchType.NONE && !fields.contains(SearchField.NODE)) {
			throw new IllegalArgumentException(String.format("The type '%s' needs the search field '%s'", searchType, SearchField.NODE.toString()));
		}
		// The root node of the IDE panel is cast to ProjectNode without a check, so the
		// constructor throws ClassCastException if the root holds any other node type.
		this.contributorContext = new ContributorContext(ideContext, (ProjectNode) ideContext.getIDEPanel().propRootNode().get(), node, searchType);

		this.contributorService = new DatabaseContributorService(fields.stream().map(SearchField::getContributor).collect(Collectors.toSet()));

		// The database is filled once here; later changes to the node reach searches only after
		// rebuildDatabase().
		this.contributorService.fill(this.contributorContext, this.database);
	}

	/**
	 * Executes the search asynchronously with the given search context. The consumer will be called in between with all searchstates but the last 2 when search results finally arrive.
	 *
	 * @param searchContext The search context to perform the search with.
	 * @param consumer Where to deliver the search state and further on the search results.
	 */
	public void executeSearch(@NotNull SearchContext searchContext, BiConsumer<SearchState, ResultContainer<S>> consumer) {
		// A search that equals the one still running is ignored. Once a worker completes,
		// currentWorker is cleared, so the same context can then be searched again.
		if (currentWorker != null && Util.equals(currentWorker.getSearchContext(), searchContext)) { //to prevent a search being done twice
			return;
		}

		ResultContainer<S> result = ResultContainer.empty(searchContext.getSearchString());
		// An empty search string still starts a worker when show-all-usable is set, unless
		// FORCE_FALSE overrides it. Otherwise NO_SEARCH is reported at once and no worker runs.
		if (!searchContext.isEmpty() || (searchContext.getShowUsableResult() != SearchContext.ShowUsableResult.FORCE_FALSE && searchContext.isShowAllUsable())) {
			// Only one worker runs at a time: the running one is cancelled first, and its context
			// becomes previousWorker.
			this.cancel();

			// The context and constraints are copied, so later addConstraint calls or changes to
			// the caller's field list do not affect this running search.
			this.currentWorker = new SearchWorker<>(new SearchContext(searchContext), this.ideContext, this.node, this.database, this.searchType, new ArrayList<>(this.constraints), consumer);
			SearchWorker<S> res = this.currentWorker;
			res.addPropertyChangeListener(e -> {
				// Events from a cancelled worker are dropped, so a superseded search never reports
				// progress, clears currentWorker or releases the semaphore.
				if (!(e.getSource() instanceof SearchWorker) || ((SearchWorker<S>) e.getSource()).isCancelled()) { //work of cancelled workers should not be delivered
					return;
				}

				final String propertyName = e.getPropertyName();
				if ("state".equals(propertyName) && e.getNewValue() == SwingWorker.StateValue.DONE) {
					// currentWorker is cleared only if it is still this worker; a newer worker
					// started meanwhile must stay current.
					this.previousWorker = res;
					if (res == this.currentWorker) {
						this.currentWorker = null;
					}
					// The semaphore is released once per worker that finishes without being
					// cancelled.
					if (this.semaphore != null) {
						this.semaphore.release();
					}
				}

				else if ("progress".equals(propertyName)) {
					// Every progress change (1 and 100) reports PROGRESS with an empty container;
					// the real result arrives through done().
					consumer.accept(SearchState.PROGRESS, ResultContainer.empty(searchContext.getSearchString()));
				}
			});

			res.execute();
		} else {
			// Clearing previousWorker makes executeOnRemainingSearch report NO_SEARCH until a new
			// search runs.
			this.cancel();
			this.previousWorker = null;
			consumer.accept(SearchState.NO_SEARCH, result);
		}
	}

	/**
	 * Applies the current constraints to the result of the last search worker and delivers it to the consumer.
	 */
	public void executeOnRemainingSearch(BiConsumer<SearchState, ResultContainer<S>> consumer) {
		if (this.previousWorker == null) {
			consumer.accept(SearchState.NO_SEARCH, ResultContainer.empty());
			return;
		}

		// filterResult returns null when that worker never delivered a result, such as one
		// cancelled before it finished; that case is reported as NO_SEARCH.
		ResultContainer<S> result = this.previousWorker.filterResult(this.constraints);
		if (result == null) {
			consumer.accept(SearchState.NO_SEARCH, ResultContainer.empty());
			return;
		}
		if (result.isEmpty()) {
			consumer.accept(SearchState.NO_RESULT, result);
		} else {
			consumer.accept(SearchState.DONE, result);
		}
	}

	public void addConstraint(Predicate<S> constraint) {
		this.constraints.add(constraint);
	}

	public void removeConstraint(Predicate<S> constraint) {
		this.constraints.remove(constraint);
	}

	/**
	 * Clears the database and fills it again with new search contexts from contributors (e.g. the node that is assotiated with this search service and its properties).
	 */
	public void rebuildDatabase() {
		// The running worker still holds the old database, so it is cancelled before the database
		// is swapped.
		cancel();
		this.database = new ElementFullTextDatabase();
		this.contributorService.fill(this.contributorContext, this.database);
	}

	/**
	 * Cancels the current worker, in case there is one.
	 */
	public void cancel() {
		if (this.currentWorker != null) {
			this.currentWorker.cancel(true);
			this.previousWorker = this.currentWorker;
			this.currentWorker = null;
		}
	}

	/**
	 * Whether the service is still searching or not.
	 *
	 * @return True, if there is a running search worker.
	 */
	public boolean isProgress() {
		// A cancelled worker never counts as in progress, even while its background thread is
		// still running.
		return this.currentWorker == null || this.currentWorker.isCancelled() ? false : !this.currentWorker.isDone();
	}

	public static class SearchWorker<S extends IDESearchResult> extends SwingWorker<ResultContainer<S>, Object> {

		private final SearchContext searchContext;
		private final IDEContext ideContext;
		private final FullTextDatabase database;
		private final NodeSearchType searchType;
		private final BiConsumer<SearchState, ResultContainer<S>> consumer;
		private final List<Predicate<S>> constraints;
		private final IDENode node;

		private ResultContainer<S> result;

		/**
		 * Creates a new search worker.
		 *
		 * @param searchContext The search context to perform the search with.
		 * @param ideContext The IDE context needed for creating search results.
		 * @param node The node that serves as the root context element for this search.
		 * @param database The fulltextdatabase to search in.
		 * @param searchType The type of node search that should be performed.
		 */
		private SearchWorker(@NotNull SearchContext searchContext, @NotNull IDEContext ideContext, IDENode node, @NotNull FullTextDatabase database,
									NodeSearchType searchType, List<Predicate<S>> constraints, BiConsumer<SearchState, ResultContainer<S>> consumer) {
			this.searchContext = searchContext;
			this.ideContext = ideContext;
			this.node = node;
			this.database = database;
			this.searchType = searchType;
			this.constraints = constraints;
			this.consumer = consumer;
		}

		/**
		 * Performs the actual search.
		 *
		 * @return A list of {@link IDESearchResult}s that is wrapped into a {@link ResultContainer}. With the list the container also delivers other meta data.
		 * @throws IOException
		 * @throws SearchException
		 */
		@Override
		protected ResultContainer<S> doInBackground() throws IOException, SearchException {
			String searchString = this.searchContext.getSearchString();

			// With no node class types there are no facets, so nothing is searched and an empty
			// result is returned.
			if (isCancelled() || this.searchContext.getFacets().isEmpty()) {
				return ResultContainer.empty(searchString);
			}

			// Progress goes from 0 to 1, which fires a "progress" event that the service reports
			// as PROGRESS.
			this.setProgress(1);

			String normalizedQuery;
			try {
				// A search string that Query cannot parse gives an empty result, not an error.
				normalizedQuery = Query.create(searchString);
			} catch (QueryException e) {
				return ResultContainer.empty(searchString);
			}

			List<S> combinedSearchResult = new ArrayList<>();
			for (String field : this.searchContext.getFields()) {
				// Results from several fields are appended without removing duplicates, so one
				// element found in two fields appears twice.
				combinedSearchResult.addAll(searchField(normalizedQuery, field));
			}
			Map<String, Map<Data, Integer>> facetToCountMap = collectFacets(normalizedQuery, this.searchContext.getFacets().keySet());
			ResultContainer<S> result = new ResultContainer<>(combinedSearchResult, false, searchString, facetToCountMap);

			this.setProgress(100);

			return result;
		}

		/**
		 * Calls the consumer with the searchResult filtered by the constraints, when the search is done.
		 */
		@Override
		protected void done() {
			try {
				if (!isCancelled()) {
					this.deliverResult(this.get());
				}
			} catch (InterruptedException | ExecutionException e) {
				Logger.fatal(e);
				// A failed search still reaches the consumer, as NO_RESULT.
				deliverResult(null);
			} catch (CancellationException e) {
				this.consumer.accept(SearchState.NO_RESULT, ResultContainer.empty(this.searchContext.getSearchString()));
			}
		}

		/**
		 * Not in use currently.
		 */
		@Override
		protected void process(List<Object> chunks) {
		}

		/**
		 * Returns a result that lies between the actual result and the result after applied constraints.
		 *
		 * @return A result after filtering the original result (<code>this.result</code>) with <code>filterConstaints</code>, or null if there is no result.
		 */
		ResultContainer<S> filterResult(List<Predicate<S>> filterConstaints) {
			if (this.result == null) {
				return null;
			}

			// A copy of the list is filtered, so the stored result stays unfiltered and can be
			// filtered again with other constraints.
			List<S> filteredResult = filterResults(new ArrayList<>(this.result.getSearchResults()), filterConstaints);
			return new ResultContainer<>(filteredResult, this.result.isOverMaxResultSize(), this.result.getSearchString(), this.result.getFacetToCountMap());
		}

		SearchContext getSearchContext() {
			return this.searchContext;
		}

		ResultContainer<S> getResult() {
			return this.result;
		}

		/**
		 * Call the consumer with the search result after applying all constaints.
		 *
		 * @param result The result of a search worker
		 */
		private void deliverResult(@Nullable ResultContainer<S> result) {
			// The unfiltered result is kept so that executeOnRemainingSearch can filter it again
			// later.
			this.result = result;

			if (result == null) {
				this.consumer.accept(SearchState.NO_RESULT, ResultContainer.empty(this.searchContext.getSearchString()));
				return;
			}

			// The worker's own copy of the constraints is used, as they stood when the search
			// started.
			ResultContainer<S> newResult = filterResult(this.constraints);
			if (newResult.isEmpty()) {
				this.consumer.accept(SearchState.NO_RESULT, newResult);
			} else {
				this.consumer.accept(SearchState.DONE, newResult);
			}
		}

		/**
		 * Removes all search results that do not fulfill all constraints given.
		 *
		 * @param unfilteredResults The search result to filter.
		 * @param constraints List of constraints to apply
		 * @return A new list that is a filtered version of a search result that contains only element that match the constraints.
		 */
		private List<S> filterResults(List<S> unfilteredResults, List<Predicate<S>> constraints) {
			if (constraints.isEmpty()) {
				// With no constraints the given list itself is returned, not a copy.
				return unfilteredResults;
			}

			List<S> filteredResults = new ArrayList<>();
			for (S searchResult : unfilteredResults) {
				boolean fitsConstraints = constraints.stream().allMatch(constraint -> constraint.test(searchResult));
				if (fitsConstraints) {
					filteredResults.add(searchResult);
				}
			}
			return filteredResults;
		}

		/**
		 * Generates a map of maps that contains for every given the facet and every 'occurent' element in filed <code>field<code> the element and the number of how often it occurs in the field with that facet
		 * in all search results that match
		 * @param query The query to search.
		 * @param facets The requested facets
		 * @return A map with facet to field-entry-map-entry. On the outword facet-value part it maps the field to number of every 'entry'/ 'occurent' found in it and this many times it is included in a search result.
		 */
		private Map<String, Map<Data, Integer>> collectFacets(String query, Set<String> facets) throws IOException, SearchException {
			Map<String, Map<Data, Integer>> facetToCountMap = new HashMap<>();

			for (String facet : facets) {
				Map<Data, Integer> facetValueToCountMap = new HashMap<>();
				for (String field : this.searchContext.getFields()) {
					((ElementFullTextDatabase)this.database).getFacetValuesBySearch(query, field, facet).forEach((fieldEntry, countSearchResult) -> facetValueToCountMap.merge(fieldEntry, countSearchResult, Integer::sum));
				}
				facetToCountMap.put(facet, facetValueToCountMap);
			}

			return facetToCountMap;
		}

		/**
		 * Searches the query string in the given found and returns the search result, according to the search context and the according search facets.
		 * But no constraints (defined via {@link #constraints}) will be applied.
		 * The search results returned should contain facet information for further filtering.
		 *
		 * @param query The query to search.
		 * @param field The field to search in.
		 * @return A filtered search result of found elements.
		 */
		private List<S> searchField(String query, String field) throws IOException, SearchException {
			List<FullTextSearchResult> searchResult = this.database.search(query, field, this.searchContext.getFacets(), false, 2);
			List<S> result = new ArrayList<S>(searchResult.size());

			ResultConfiguration configuration = new ResultConfiguration(this.ideContext, this.node, this.searchContext, this.database, query, field, this.searchType);

			for (FullTextSearchResult element : searchResult) {
				if (isCancelled()) {
					// Cancellation drops everything found so far in this field.
					return Collections.emptyList();
				}

				IDESearchResult searchAssistantResult = SearchField.createSearchResult(configuration, element);
				if (searchAssistantResult != null) {
					// The unchecked cast does not check anything at run time; a result of the
					// wrong type fails only later, where it is used as S.
					result.add((S) searchAssistantResult); //TODO handle ClassCastException -> Nothing
				}
			}

			return result;
		}

	}

}
