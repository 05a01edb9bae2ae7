package com.calnolio.common.ide.search;

import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.nodes.NodeClassType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Multi purpose class for accumulating insformation about search options and applying those options to search. Options such as:
 * What visibility should be searched in, what fields (of an element) should be expected, what state variable should be updated etc.
 * With the latter, a starting state of the search can be loaded and after a search or canseling it the state is safed.
 * The constraints also has a generator for search contexts.
 */
public class SearchConstraints {

	/**
	 * Defaults used when loadProperties is not overridden: PUBLIC visibility, hidden elements
	 * shown, show-all-usable off.
	 */
	protected Visibility visibility = Visibility.PUBLIC;
	protected boolean showNonVisible = true;
	protected boolean showAllUsable = false;
	protected Set<NodeClassType> nodeClassTypes = new HashSet<>();
	/**
	 * The set itself is handed to every context created. SearchContext keeps it without copying,
	 * so later field changes would show up in contexts made earlier; the copy constructor used by
	 * the search service guards against this.
	 */
	protected final Set<String> fields = new HashSet<>();

	public SearchConstraints() {}

	public void setNodeClassTypes(Collection<NodeClassType> types) {
		this.nodeClassTypes.clear();
		this.nodeClassTypes.addAll(types);
	}

	/**
	 * Does nothing here; subclasses read their options from the state map.
	 */
	public void loadProperties(@NotNull Map<String, Object> stateVariable) {}

	public void fillProperties(@NotNull Map<String, Object> stateVariable) {}

	/**
	 * Getters
	 */

	public Visibility getVisibility() {
		return this.visibility;
	}

	public boolean isShowNonVisible() {
		return this.showNonVisible;
	}

	public boolean isShowAllUsable() {
		return this.showAllUsable;
	}

	public Set<NodeClassType> getNodeClassTypes() {
		// The live set is returned, so callers can change these constraints through it.
		return this.nodeClassTypes;
	}

	/**
	 * Setters
	 */

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	public void setShowNonVisible(boolean showNonVisible) {
		this.showNonVisible = showNonVisible;
	}

	public void setShowAllUsable(boolean showAllUsable) {
		this.showAllUsable = showAllUsable;
	}

	public void setFields(@NotNull Collection<String> fields) {
		this.fields.clear();
		this.fields.addAll(fields);
	}

	public void addField(String field) {
		this.fields.add(field);
	}

	public void removeField(String field) {
		this.fields.remove(field);
	}

	/**
	 * Generates a search context from the search string and the current constraints, a.k.a. options
	 *
	 * @param searchString The search string of the search context.
	 * @return A new search context with the data given and set in this constraints.
	 */
	public SearchContext createContext(String searchString, SearchContext.ShowUsableResult showUsableResult) {
		// nodeClassTypes is copied by SearchContext, but the fields set is not.
		return new SearchContext(
				searchString,
				this.visibility,
				this.showNonVisible,
				this.showAllUsable,
				this.nodeClassTypes,
				this.fields,
				showUsableResult);
	}

	/**
	 * Constraints for a node search that search the name field by default and
	 * keep their options in a property map.
	 */
	public static class NodeConstraints extends SearchConstraints {

		private static final String VISIBILITY_KEY = "propertySearchVisibility";
		private static final String HIDDEN_ELEMENTS_KEY = "propertySearchHiddenElements";
		private static final String SHOW_ALL_USABLE_KEY = "propertyShowAllUsableElements";

		public NodeConstraints() {
			super();
			// Node searches always include the "Name" field.
			this.addField("Name");
		}

		@Override
		public void loadProperties(@NotNull Map<String, Object> stateVariable) {
			// The stored values must be Boolean and a Visibility name. Any other type throws
			// ClassCastException, and an unknown name throws IllegalArgumentException.
			this.showNonVisible = (Boolean) stateVariable.getOrDefault(HIDDEN_ELEMENTS_KEY, Boolean.TRUE);
			// Defaults here differ from the base class: show-all-usable is on and visibility is
			// PACKAGE.
			this.showAllUsable = (Boolean) stateVariable.getOrDefault(SHOW_ALL_USABLE_KEY, Boolean.TRUE);
			this.visibility = Visibility.valueOf((String) stateVariable.getOrDefault(VISIBILITY_KEY, Visibility.PACKAGE.name()));
		}

		@Override
		public void fillProperties(@NotNull Map<String, Object> stateVariable) {
			// Visibility is stored by its name so that loadProperties can read it back with
			// valueOf.
			stateVariable.put(VISIBILITY_KEY, this.visibility.name());
			stateVariable.put(HIDDEN_ELEMENTS_KEY, this.showNonVisible);
			stateVariable.put(SHOW_ALL_USABLE_KEY, this.showAllUsable);
		}
	}

}
