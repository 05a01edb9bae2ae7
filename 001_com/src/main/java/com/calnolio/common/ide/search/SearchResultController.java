/*
 * Swing panel that shows search results as a vertical list of ResultPanels and keeps a
 * multiple-selection model in step with them. The caller drives it through reset, progress,
 * noResult and done. Each of these first replaces resultContainer and then switches which of the
 * components stacked in cell (0,0) is visible. done builds one panel per result. Mouse presses
 * change the selection model, whose listeners update the panels' selected and marked flags, and
 * then applyResult copies the selection into the observable properties. commit only runs the
 * callback given to setCommitCallback.
 */
package com.calnolio.common.ide.search;

import com.calnolio.common.ide.search.result.CreateNodeSearchResult;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.widgets.AbstractMultipleSelectionModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.selectionsearch.ResultContainer;
import com.calnolio.lisa.widgets.selectionsearch.ResultPanel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.ProgressIndicator;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public final class SearchResultController<S extends IDESearchResult> implements ResultController<S> {

    private final FormPanel formPanel;

    private final LNLabel searchPromptLabel;
    private final LNLabel noResultsLabel;
    private final LNLabel searchStatusLabel;

    private final ProgressIndicator progressIndicator;

    private final InnerFormPanel innerFormPanel;
    private final LNScrollPane scrollPane;

    /**
     * The panel at index i belongs to search result i. The selection listeners and the selection
     * model both rely on this index correspondence.
     */
    private final List<ResultPanel<S>> resultPanels;

    /**
     * Every state method replaces this field, and selectionModel reads its items through it, so
     * the item count always follows the container currently shown.
     */
    private ResultContainer<S> resultContainer;

    /**
     * The model draws its items from the current resultContainer. focus is a no-op and the focus
     * index is always -1, so only selection is tracked.
     */
    private final AbstractMultipleSelectionModel<S> selectionModel = new AbstractMultipleSelectionModel<S>() {

        @Override
        public int getItemCount() {
            return resultContainer.getSearchResults().size();
        }

        @Override
        protected S getModelItem(int index) {
            // An index outside the current results gives null instead of throwing. For example,
            // index 3 with three results gives null.
            return index >= 0 && index < resultContainer.getSearchResults().size()
                    ? resultContainer.getSearchResults().get(index)
                    : null;
        }

        @Override
        protected void focus(int index) {}

        @Override
        protected int getFocusIndex() {
            return -1;
        }
    };

    private ObservableList<S> results = FXCollections.observableArrayList();
    private ObjectProperty<S> resultProperty = new SimpleObjectProperty<>(this, "appliedItem");

    private Runnable commitCallback;

    public SearchResultController() {
        formPanel = new FormPanel(UIText.DE("Suchergebnisse"), true);
        searchPromptLabel = LNLabel.createCaption(UIText.DE("Bitte geben Sie einen Suchbegriff ein!"));
        noResultsLabel = LNLabel.createCaption(UIText.DE("Für den Suchbegriff wurden keine Ergebnisse gefunden!"));
        searchStatusLabel = LNLabel.createCaption(UIText.DE("Es wird nach '' gesucht"));

        progressIndicator = new ProgressIndicator();

        innerFormPanel = new InnerFormPanel();
        scrollPane = LNScrollPane.createForInnerFormPanel(innerFormPanel);
        resultPanels = new ArrayList<>();
        resultContainer = ResultContainer.empty();

        // On any change to the selected indices, the selected flag of every panel is recomputed,
        // so panels that were dropped from the selection are cleared too.
        selectionModel.getSelectedIndices().addListener((InvalidationListener) observable -> {
            ObservableList<Integer> selectedIndices = selectionModel.getSelectedIndices();
            IntStream.range(0, resultPanels.size()).forEachOrdered(i -> resultPanels.get(i).setSelected(selectedIndices.contains(i)));
        });

        // The old panel is unmarked, then the new one is marked and scrolled into view. The range
        // checks skip -1, which means no selection, and any index past the panel count.
        selectionModel.selectedIndexProperty().addListener((ChangeListener<Number>) (value, oldValue, newValue) -> {
            // Until it is reassigned further down, newIndex holds the old index.
            int newIndex = oldValue == null ? -1 : oldValue.intValue();
            if (newIndex >= 0 && newIndex < resultPanels.size()) {
                resultPanels.get(newIndex).setMarked(false);
            }
            newIndex = newValue == null ? -1 : newValue.intValue();
            if (newIndex >= 0 && newIndex < resultPanels.size()) {
                ResultPanel<S> searchResult = resultPanels.get(newIndex);
                searchResult.setMarked(true);
                innerFormPanel.scrollRectToVisible(searchResult.getBounds());
            }
        });

        progressIndicator.doLayout();

        // These four components all occupy cell (0,0). The state methods keep only one of them
        // visible, and the status label sits below in row 1.
        formPanel.add(0, 0, progressIndicator, FormAlignment.BOTH_FILL);
        formPanel.add(0, 0, searchPromptLabel, FormAlignment.CENTER);
        formPanel.add(0, 0, noResultsLabel, FormAlignment.CENTER);
        formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        formPanel.add(0, 1, searchStatusLabel, FormAlignment.CENTER);

        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.setRowToCrunchIfNecessary(0, 50);
        formPanel.addRowToFillIfSpaceAvailable(0);

        scrollPane.setMaximumSize(new Dimension(1000, 400));

        // Starts out in the prompt state, showing only the request to enter a search term.
        reset();
    }

    @Override
    public AbstractMultipleSelectionModel<S> getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void reset() {
        // Each state method clears the container and the selection first, so the model never
        // indexes results that are no longer shown.
        resultContainer = ResultContainer.empty();
        selectionModel.clearSelection();
        searchPromptLabel.setVisible(true);
        noResultsLabel.setVisible(false);
        scrollPane.setVisible(false);
        progressIndicator.setVisible(false);
        searchStatusLabel.setVisible(false);
    }

    @Override
    public void noResult() {
        resultContainer = ResultContainer.empty();
        selectionModel.clearSelection();
        searchPromptLabel.setVisible(false);
        progressIndicator.setVisible(false);
        noResultsLabel.setVisible(true);
        scrollPane.setVisible(false);
        searchStatusLabel.setVisible(false);
    }

    @Override
    public void progress(String nodeSearchString) {
        resultContainer = ResultContainer.empty();
        selectionModel.clearSelection();
        progressIndicator.setVisible(true);
        noResultsLabel.setVisible(false);
        scrollPane.setVisible(false);
        searchPromptLabel.setVisible(false);
        // Caps the label at the panel width minus 20 pixels at its preferred height. A
        // 300-pixel-wide panel allows 280 pixels, so a long search term does not widen the form.
        searchStatusLabel.setMaximumSize(new Dimension(formPanel.getWidth() - 20, searchStatusLabel.getPreferredSize().height));
        // The placeholder %1 is replaced by the search string.
        searchStatusLabel.setText(UIText.textDE("Es wird nach '%1' gesucht").param("%1", Text.valueOf(nodeSearchString)).build());
        searchStatusLabel.setVisible(true);
    }

    @Override
    public void done(@NotNull ResultContainer<S> resultContainer) {
        this.resultContainer = resultContainer;

        innerFormPanel.removeAll();
        resultPanels.clear();

        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createNoGap(innerFormPanel);
        boolean first = true;

        final List<S> source = resultContainer.getSearchResults();
        // Creation results go after all other results and are ordered among themselves by their
        // own compareTo. All other results keep their relative positions in source. For example,
        // source [C1, A, B] orders as A, B, C1.
        this.resultContainer.sortSearchResults((o1, o2) -> {
            boolean first1 = o1 instanceof CreateNodeSearchResult;
            boolean first2 = o2 instanceof CreateNodeSearchResult;
            if (first1 && first2) {
                return ((CreateNodeSearchResult) o1).compareTo((CreateNodeSearchResult) o2);
            }
            if (first1) {
                return 1;
            }
            if (first2) {
                return -1;
            }
            return source.indexOf(o1) - source.indexOf(o2);
        });

        for (final IDESearchResult result : source) {
            // Only the first panel created receives first = true.
            final ResultPanel<S> panel = new ResultPanel<>(first, (S) result);
            panel.setToolTipText(DisplayDataFormatContextManager.toDisplayString(result.getIdentifierLabel()));
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // A Ctrl-press toggles the pressed result in the existing selection, finding
                    // it by its index in source. A plain press replaces the whole selection with
                    // that one result. In both cases applyResult publishes the new selection.
                    if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
                        int idx = source.indexOf(panel.getResult());
                        if (panel.isSelected()) {
                            selectionModel.clearSelection(idx);
                        } else {
                            selectionModel.select(idx);
                        }
                    } else {
                        selectionModel.clearSelection();
                        selectionModel.select((S) panel.getResult());
                    }
                    applyResult();
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                    // While the pointer is over a panel it is drawn as marked. Leaving restores
                    // the panel's real marked state.
                    panel.refreshBackground(panel.isSelected(), true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    panel.refreshBackground(panel.isSelected(), panel.isMarked());
                }
            });
            // Widens the preferred width by the width of the vertical scroll bar, so the content
            // still fits when the bar appears beside it.
            panel.setPreferredSize(new Dimension(
                    panel.getPreferredSize().width + scrollPane.getVerticalScrollBar().getPreferredSize().width,
                    panel.getPreferredSize().height));
            resultPanels.add(panel);
            layout.addRow(panel);
            first = false;
        }

        // Preselects the first result, and the selectedIndex listener then marks and reveals its
        // panel.
        selectionModel.clearAndSelect(0);

        if (first) {
            // if first remains true, nothing was added to resultPanels
            noResult();
        } else {
            showResultList();
        }

        // Children were removed and added, so the form has to be laid out and repainted again.
        LNSwingUtilities.validateAndRepaint(formPanel);
    }

    @NotNull
    @Override
    public ObservableList<S> propertyResults() {
        return results;
    }

    @NotNull
    @Override
    public ObjectProperty<S> propertyResult() {
        return resultProperty;
    }

    @Override
    public JComponent getComponent() {
        return formPanel;
    }

    @Override
    public void applyResult() {
        // resultProperty receives the single selected item, and results is replaced with all
        // selected items in one change. This runs on every mouse press, so listeners see each
        // click.
        resultProperty.set(selectionModel.getSelectedItem());
        results.setAll(selectionModel.getSelectedItems());
    }

    @Override
    public void commit() {
        // Without a callback, commit does nothing.
        if (commitCallback != null) {
            commitCallback.run();
        }
    }

    @Override
    public void setCommitCallback(Runnable commitCallback) {
        this.commitCallback = commitCallback;
    }

    @NotNull
    @Override
    public ResultContainer<S> getResultContainer() {
        return resultContainer;
    }

    /**
     * Shows only the scroll pane with the list, hiding the prompt, the progress indicator, the
     * no-results label and the status label.
     */
    private void showResultList() {
        searchPromptLabel.setVisible(false);
        progressIndicator.setVisible(false);
        noResultsLabel.setVisible(false);
        scrollPane.setVisible(true);
        searchStatusLabel.setVisible(false);
    }

}
