package com.calnolio.common.ide.search;

import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Manages a search options and the results of a search.
 * Namely, it has links to these GUI controllers.
 *
 * @param <T> The type of node of the ResultController
 */
public interface ResultController<T extends IDESearchResult> {

	/**
	 * Reset both, the search field and the selected results, including the property object.
	 */
	void reset();

	/**
	 * Notifies the GUI that there are no results.
	 */
	void noResult();

	/**
	 * Notifies the GUI that the search is in progress.
	 */
	void progress(String msg);

	/**
	 * Notifies the GUI that the search is done.
	 * It propagates the result list to the GUI after which it can, for instance, present the results.
	 *
	 * @param resultContainer A container with the result list.
	 */
	void done(@NotNull ResultContainer<T> resultContainer);

	/**
	 * Returns the search result container object.
	 *
	 * @return The ResultContainer<T>
	 */
	@NotNull
	ResultContainer<T> getResultContainer();

	/**
	 * Returns the propResults of the ResultController<T>'s selectionModel.
	 *
	 * @return The ObservableList<T> with the selected results.
	 */
	@NotNull
	ObservableList<T> propertyResults();

	/**
	 * Returns the propResult of the ResultController<T>'s selectionModel.
	 *
	 * @return The ObjectProperty<T> with the selected result.
	 */
	@NotNull
	ObjectProperty<T> propertyResult();

	/**
	 * Returns the selection model of the ResultController<T>,
	 * which contains the last selection and the last search result.
	 *
	 * @return A AbstractMultipleSelectionModel<T>
	 */
	AbstractMultipleSelectionModel<T> getSelectionModel();

	/**
	 * Returns the Swing component associated to the ResultController<T>.
	 *
	 * @return The JComponent object.
	 */
	JComponent getComponent();

	/**
	 * Applies the result.
	 */
	void applyResult();

	/**
	 * Applies the result.
	 * Overrides {@link #applyResult()}, if existing.
	 */
	void commit();

	/**
	 * The callback is set by the caller; what runs it depends on the implementation.
	 */
	void setCommitCallback(Runnable commitCallback);
}
