package com.calnolio.lisa.widgets.selectionsearch.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectionController}.
 * <p>
 * Lets the user pick elements that narrow a search, by check boxes: of all {@link #values} those the
 * {@link #update(Predicate) predicate} accepts are shown (sorted), and the checked ones are the
 * {@link #currentSelectedValues}; a change of those goes to {@link #selectedValuesChanged(List)}.
 *
 * @param <E> the type of the elements
 */
public abstract class SearchSelectionController<E extends SearchSelectableElement> {

	/** All elements that can be picked. */
	protected final List<E> values = new ArrayList<>();
	/** The checked elements. */
	protected final ObservableList<E> currentSelectedValues = FXCollections.observableArrayList();
	/** Tells {@link #selectedValuesChanged(List)} about a change of the checked elements. */
	protected final InvalidationListener listener = o -> selectedValuesChanged(new ArrayList<>(currentSelectedValues));

	private final DefaultSearchSelectionComponents components;
	private final Comparator<? super E> comparator;
	private final List<E> shown = new ArrayList<>();
	private final List<DefaultSelectablePanel> panels = new ArrayList<>();

	protected SearchSelectionController(DefaultSearchSelectionComponents components, Comparator<? super E> comparator) {
		this.components = components;
		this.comparator = comparator;
		currentSelectedValues.addListener(listener);
	}

	/**
	 * Offers the elements (all shown, none checked).
	 */
	public void setValues(Collection<E> newValues) {
		clear();
		values.addAll(newValues);
		update(e -> true);
	}

	/**
	 * The checked elements changed.
	 */
	protected abstract void selectedValuesChanged(List<E> selectedValues);

	/**
	 * Forgets all elements.
	 */
	protected void clear() {
		values.clear();
		shown.clear();
		currentSelectedValues.clear();
		panels.clear();
		components.show(shown);
	}

	/**
	 * Shows the elements the predicate accepts; checked elements that are no longer shown are unchecked.
	 */
	@SuppressWarnings("unchecked")
	public void update(Predicate<?> predicate) {
		Predicate<Object> test = (Predicate<Object>) predicate;
		shown.clear();
		for (E value : values) {
			if (test.test(value)) {
				shown.add(value);
			}
		}
		shown.sort(comparator);
		currentSelectedValues.retainAll(shown);
		panels.clear();
		panels.addAll(components.show(shown));
		for (DefaultSelectablePanel panel : panels) {
			E element = (E) panel.getElement();
			panel.getCheckBox().setSelected(currentSelectedValues.contains(element));
			panel.getCheckBox().addActionListener(e -> {
				if (panel.getCheckBox().isSelected()) {
					if (!currentSelectedValues.contains(element)) {
						currentSelectedValues.add(element);
					}
				} else {
					currentSelectedValues.remove(element);
				}
			});
		}
	}

	/**
	 * Checks all shown elements.
	 */
	public void selectAll() {
		List<E> missing = new ArrayList<>();
		for (E e : shown) {
			if (!currentSelectedValues.contains(e)) {
				missing.add(e);
			}
		}
		currentSelectedValues.addAll(missing);
		syncCheckBoxes();
	}

	/**
	 * Unchecks all elements.
	 */
	public void deselectAll() {
		currentSelectedValues.clear();
		syncCheckBoxes();
	}

	/**
	 * @return whether all shown elements are checked
	 */
	public boolean isAllSelected() {
		return currentSelectedValues.containsAll(shown);
	}

	public ObservableList<E> getCurrentSelectedValues() {
		return currentSelectedValues;
	}

	private void syncCheckBoxes() {
		for (DefaultSelectablePanel panel : panels) {
			panel.getCheckBox().setSelected(currentSelectedValues.contains(panel.getElement()));
		}
	}
}
