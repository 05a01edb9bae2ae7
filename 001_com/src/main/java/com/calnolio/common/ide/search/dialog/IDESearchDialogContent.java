/*
 * Provides the base for IDE search dialog contents. It holds the search handler, registers the
 * handler's listeners when the dialog is shown and removes them when it closes. If a search is in
 * progress at show time, the show action runs under the handler's search lock. The nested
 * NodeClassFilterPanel narrows results by node class type: it lists the types found by the last
 * search along with their child subtypes, and offers a category chooser that limits that list.
 * While the panel has values, it installs a predicate on the handler that lets a result through
 * only if its type or subtype is selected, and each selection change calls
 * executeOnRemainingSearch.
 */
package com.calnolio.common.ide.search.dialog;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassCategory;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.search.IDESearchHandler;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.selectionsearch.selection.DefaultSearchSelectionComponents;
import com.calnolio.lisa.widgets.selectionsearch.selection.DefaultSelectablePanel;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectionController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.Predicates;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * S is the result type the handler produces, and T is the data type of the complex-data builder.
 * Subclasses supply getResult.
 */
public abstract class IDESearchDialogContent<S extends IDESearchResult, T> extends AbstractComplexDataDialogBuilder<T> {

    /**
     * Simple class implementing the filter panel for a global search result.
     */
    static class NodeClassFilterPanel<S extends IDESearchResult> extends FormPanel {

        /**
         * Holds the selectable node class types and subtypes, their sorted display, and the
         * current selection that matchesConstraint checks.
         */
        private final SearchSelectionController<SearchSelectableElement> selectionController;

        /* Models */
        private final DefaultLNComboBoxModel categoryModel = new DefaultLNComboBoxModel();

        /**
         * Stored once so that the exact predicate instance added to the handler in setValues is
         * the one removed there later.
         */
        private final Predicate<S> constraintPredicate = this::matchesConstraint;

        NodeClassFilterPanel(final IDESearchHandler<S> searchHandler) {
            super(UIText.DE("Erweiterter Suchbereich"), true);

            final SelectionField categorySelection = new ListSelectionField();
            // Until the first search delivers types, ALL is the only category on offer.
            this.categoryModel.setItemList(Collections.singletonList(NodeClassCategory.ALL));
            categorySelection.setModel(this.categoryModel);
            categorySelection.activate();

            final LNHyperlink selectAllButton = new LNHyperlink(UIText.DE("Alle selektieren"));
            final LNHyperlink deselectAllButton = new LNHyperlink(UIText.DE("Alle deselektieren"), Text.NIL);
            final InnerFormPanel selectionButtonPanel = new InnerFormPanel();
            final HorizontalFormFlowLayout horizontalFormFlowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(
                    selectionButtonPanel);
            horizontalFormFlowLayout.addColumn(selectAllButton);
            horizontalFormFlowLayout.addColumn(deselectAllButton);

            final InnerFormPanel selectionPanel = new InnerFormPanel();
            final FormLayout selectionLayout = FormLayout.createEmbeddedDefault(selectionPanel);
            selectionLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Kategorie:")));
            selectionLayout.add(1, 0, categorySelection, FormAlignment.WEST);
            // The select/deselect links span both columns under the category row.
            selectionLayout.add(0, 1, 2, 1, selectionButtonPanel, FormAlignment.HORIZONTAL_FILL);

            final DefaultSearchSelectionComponents selectionComponents = new DefaultSearchSelectionComponents(
                    DefaultSelectablePanel::new);

            getFormLayout().add(0, 0, selectionPanel, FormAlignment.WEST);
            getFormLayout().add(0, 1, selectionComponents.getComponent(), FormAlignment.BOTH_FILL);
            getFormLayout().addColumnToFillIfSpaceAvailable(0);
            getFormLayout().addRowToFillIfSpaceAvailable(1);

            // The panel stays disabled until a search yields at least one node class type.
            setUsable(false);

            // Elements are listed in order of their localized display text.
            final Comparator<SearchSelectableElement> comparator = Comparator.comparing(
                    e -> DisplayDataFormatContextManager.toDisplayString(e.getLocalizedText()));
            this.selectionController = new SearchSelectionController<>(selectionComponents, comparator) {

                @Override
                public void setValues(Collection<SearchSelectableElement> values) {
                    // The listener is detached while the list is rebuilt and everything is
                    // reselected, so these bulk changes are not reported through it. It is
                    // reattached at the end.
                    this.currentSelectedValues.removeListener(this.listener);
                    // The predicate is removed first and added back only for non-empty values, so
                    // an empty search result leaves no filter predicate on the handler and the
                    // panel disabled.
                    searchHandler.removeSearchConstraint(constraintPredicate);
                    clear();
                    if (values.isEmpty()) {
                        NodeClassFilterPanel.this.setUsable(false);
                    } else {
                        this.values.addAll(values);
                        NodeClassFilterPanel.this.setUsable(true);
                        searchHandler.addConstraint(constraintPredicate);
                    }
                    // Shows the elements that belong to the ALL category, then selects them all,
                    // which returns the panel to its unfiltered state.
                    update(Predicates.in(NodeClassCategory.ALL.getNodeClassTypes()));
                    selectAll();
                    this.currentSelectedValues.addListener(this.listener);
                }

                @Override
                protected void selectedValuesChanged(List<SearchSelectableElement> selectedValues) {
                    // Any user change to the selection runs executeOnRemainingSearch on the
                    // handler.
                    searchHandler.executeOnRemainingSearch();
                }
            };

            selectAllButton.addActionListener(e -> this.selectionController.selectAll());
            deselectAllButton.addActionListener(e -> this.selectionController.deselectAll());
            categorySelection.addActionListener(e -> applySelectedCategory());
        }

        /**
         * Each step runs only when the state differs from ALL with full selection, so an already
         * reset panel is left untouched.
         */
        public void reset() {
            if (NodeClassCategory.ALL != this.categoryModel.getSelectedItem()) {
                this.categoryModel.setSelectedItem(NodeClassCategory.ALL);
            }

            if (!this.selectionController.isAllSelected()) {
                this.selectionController.selectAll();
            }
        }

        public void setValues(final Collection<NodeClassType> nodeClassTypes) {
            // The TreeSet orders categories by their natural order and always includes ALL. For
            // example, types from two categories give those two categories plus ALL, and an empty
            // input gives just ALL.
            final TreeSet<NodeClassCategory> categories = new TreeSet<>(collectCategories(nodeClassTypes));
            categories.add(NodeClassCategory.ALL);
            this.categoryModel.setItemList(new ArrayList<>(categories));

            final List<SearchSelectableElement> elements = buildSelectableElements(nodeClassTypes);
            this.selectionController.setValues(elements);
        }

        /**
         * groupingBy keys each category once, so the result is the distinct categories of the
         * given types. The grouped lists are not used.
         */
        Collection<NodeClassCategory> collectCategories(Collection<NodeClassType> nodeClassTypes) {

            // separate to NodeClassCategory types
            Map<NodeClassCategory, List<NodeClassType>> categorisedNodeTypes = nodeClassTypes.stream()
                    .collect(Collectors.groupingBy(NodeClassType::getCategory));

            return categorisedNodeTypes.keySet();
        }

        /**
         * A null result never matches. With ALL chosen and everything selected, every result
         * matches. Otherwise a type with children matches if either the type itself or the
         * result's specific subtype is selected, so unselecting the parent still lets a selected
         * subtype through.
         */
        private boolean matchesConstraint(S result) {
            if (result == null) {
                return false;
            }

            if (isAllCategorySelected()) {
                return true;
            }

            final ObservableList<SearchSelectableElement> currentSelectedValues = this.selectionController.getCurrentSelectedValues();
            final NodeClassType nodeClassType = result.getNodeClassType();
            if (nodeClassType.hasChildren()) {
                SearchSelectableElement subType = result.getSearchIdentifiable();
                return currentSelectedValues.contains(nodeClassType) || currentSelectedValues.contains(subType);
            } else {
                return currentSelectedValues.contains(nodeClassType);
            }
        }

        /**
         * Children are added before their parent. For a type with two children, the list is
         * child1, child2, then the type itself.
         */
        private List<SearchSelectableElement> buildSelectableElements(final Collection<NodeClassType> nodeClassTypes) {
            final List<SearchSelectableElement> elements = new ArrayList<>();
            for (final NodeClassType nodeClassType : nodeClassTypes) {
                if (nodeClassType.hasChildren()) {
                    elements.addAll(nodeClassType.getChildren());
                }
                elements.add(nodeClassType);
            }

            return elements;
        }

        /**
         * A divisible category shows the children of its types, and any other category shows the
         * types themselves. Everything visible is then selected, so switching category never
         * leaves hidden elements selected from an earlier choice.
         */
        private void applySelectedCategory() {
            final NodeClassCategory category = (NodeClassCategory) this.categoryModel.getSelectedItem();
            final Collection<? extends SearchSelectableElement> predicateSet;
            if (category.isDivisible()) {
                predicateSet = category
                        .getNodeClassTypes()
                        .stream()
                        .flatMap(nodeClassType -> nodeClassType.getChildren()
                                .stream())
                        .collect(Collectors.toSet());
            } else {
                predicateSet = category.getNodeClassTypes();
            }

            this.selectionController.update(Predicates.in(predicateSet));
            this.selectionController.selectAll();
        }

        private boolean isAllCategorySelected() {
            // Both conditions must hold; a narrower category or any unselected element makes the
            // filter active.
            return NodeClassCategory.ALL == this.categoryModel.getSelectedItem() && this.selectionController.isAllSelected();
        }
    }

    private final IDESearchHandler<S> searchHandler;

    IDESearchDialogContent(final IDEContext ideContext, final IDESearchHandler<S> searchHandler) {
        // The builder is always created in WRITE mode.
        super(ideContext, Mode.WRITE);

        this.searchHandler = searchHandler;
    }

    @Override
    protected OKCancelDialogBuilder getBuilder(@NotNull final UIContext uiContext,
            @NotNull final Data dialogTitle, @NotNull Mode mode, final boolean modal) {
        // The mode argument is ignored and WRITE is passed instead. Listener registration and
        // removal are tied to the dialog's show and close.
        return super.getBuilder(uiContext, dialogTitle, Mode.WRITE, modal)
                .onShow(this::onShow)
                .onClose(this::onClose);
    }

    public abstract S getResult();

    IDESearchHandler<S> getSearchHandler() {
        return this.searchHandler;
    }

    /**
     * Subclasses extend this to add their own listeners, and they must mirror each addition in
     * unregisterListeners.
     */
    protected void registerListeners() {
        this.searchHandler.registerListeners();
    }

    protected void unregisterListeners() {
        this.searchHandler.deregisterListeners();
    }

    /**
     * Listeners are registered before the builder's show runnable executes, so events raised while
     * showing are already handled.
     */
    private void onShow(@NotNull Runnable runnable) {
        registerListeners();
        runWithSearchLock(runnable);
    }

    private void onClose() {
        unregisterListeners();
    }

    /**
     * Run the given runnable with a search lock.
     *
     * @param runnable the runnable to execute
     */
    private void runWithSearchLock(@NotNull final Runnable runnable) {
        // While a search is running, runDelayedReleaseLock is called before acquireLock, and the
        // runnable then runs while holding the lock. On interruption the error is logged fatally
        // and the runnable still runs. releaseLock runs in the finally block on every path.
        if (this.searchHandler.isProgress()) {
            try {
                this.searchHandler.runDelayedReleaseLock();
                this.searchHandler.acquireLock();
                runnable.run();
            } catch (InterruptedException e) {
                Logger.fatal(e);
                runnable.run();
            } finally {
                this.searchHandler.releaseLock();
            }
        } else {
            // With no search in progress, the runnable runs directly without taking the lock.
            runnable.run();
        }
    }
}
