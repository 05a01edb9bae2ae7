package com.calnolio.common.ide.search;

import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.nodes.NodeClassType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A SearchContext contains information about a search. What string is searched for as well as about filters that should be applied to the search like the visibility of elements.
 */
public final class SearchContext {

	/**
	 * Logic passed to the search context to decide if nodes that cant be used should also be made available in the results.
	 */
	public enum ShowUsableResult {
		PARAMETER,
		/**
		 * FORCE_FALSE stops the search service from running an empty-string search even when
		 * showAllUsable is set.
		 */
		FORCE_FALSE
	}

	private final Visibility visibility;
	private final boolean showNonVisible;
	private final boolean showAllUsable;
	private final Set<NodeClassType> nodeClassTypes;
	private final ShowUsableResult showUsableResult;
	private final Collection<String> fields;
	private final String searchString;

	public SearchContext(SearchContext context) {
		// Fields are copied into a list. A copy made from a Set-backed context therefore does not
		// equal the original under equals().
		this(context.searchString, context.visibility, context.showNonVisible, context.showAllUsable, context.nodeClassTypes, new ArrayList<>(context.fields), context.showUsableResult);
	}

	public SearchContext(@NotNull String searchString, @NotNull Visibility visibility, boolean showNonVisible, @NotNull List<String> fields) {
		this(searchString, visibility, showNonVisible, false, Collections.emptySet(), fields, SearchContext.ShowUsableResult.PARAMETER);
	}

	/**
	 * Parameter constructor of a search context.
	 *
	 * @param showUsableResult
	 * @param searchString The free text search query.
	 * @param visibility The visibility flag to limit the search.
	 * @param showNonVisible May a user see elements that they are not allowed to use (no read access, but meeting visibility criteria)
	 * @param showAllUsable May a user see elements that they can not use due to class properties?
	 * @param nodeClassTypes Out of which node class types should the result be?
	 * @param fields The fields that should be searched.
	 */
	public SearchContext(@NotNull String searchString, @NotNull Visibility visibility,
						 boolean showNonVisible, boolean showAllUsable,
						 @NotNull Collection<NodeClassType> nodeClassTypes, Collection<String> fields,
						 SearchContext.ShowUsableResult showUsableResult) {
		this.searchString = searchString;
		this.visibility = visibility;
		this.showNonVisible = showNonVisible;
		this.showAllUsable = showAllUsable;
		this.nodeClassTypes = new HashSet<>(nodeClassTypes);
		// Fields are kept as passed, without a copy, unlike nodeClassTypes.
		this.fields = fields;
		this.showUsableResult = showUsableResult;
	}

	public ShowUsableResult getShowUsableResult() {
		return this.showUsableResult;
	}

	public Set<NodeClassType> getNodeClassTypes() {
		return this.nodeClassTypes;
	}

	@NotNull
	public String getSearchString() {
		return this.searchString;
	}

	@NotNull
	public Visibility getVisibility() {
		return this.visibility;
	}

	@NotNull
	public Map<String, List<Data>> getFacets() {
		// A new map is built on each call. It is empty when no node class types are set, and the
		// search worker then returns nothing.
		Map<String, List<Data>> result = new HashMap<>();

		List<Data> facet = this.nodeClassTypes
						.stream()
						.map(NodeClassType::name)
						.map(Text::valueOf)
						.collect(Collectors.toList());
		if (!facet.isEmpty()) {
			result.put("nodeClassTypeFacet", facet);
		}

		return result;
	}

	/**
	 * Only the search string counts here; filters set on the context do not make it non-empty.
	 */
	public boolean isEmpty() {
		return this.searchString.isEmpty();
	}

	public boolean isShowNonVisible() {
		return this.showNonVisible;
	}

	public boolean isShowAllUsable() {
		return this.showAllUsable;
	}

	@NotNull
	public Collection<String> getFields() {
		return this.fields;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SearchContext that = (SearchContext) o;
		// showUsableResult is left out, so two contexts that differ only in it are treated as the
		// same search and a repeat is skipped.
		return showNonVisible == that.showNonVisible &&
				showAllUsable == that.showAllUsable &&
				nodeClassTypes.equals(that.nodeClassTypes) &&
				fields.equals(that.fields) &&
				searchString.equals(that.searchString) &&
				visibility == that.visibility;
	}

	@Override
	public int hashCode() {
		// This matches equals: showAllUsable and showUsableResult are both left out of the hash,
		// and leaving fields out is allowed.
		int result = searchString.hashCode();
		result = 31 * result + visibility.hashCode();
		result = 31 * result + (showNonVisible ? 1 : 0);
		result = 31 * result + nodeClassTypes.hashCode();
		result = 31 * result + fields.hashCode();
		return result;
	}
}
