/*
 * Builds and shows a dialog that searches across IDE nodes. It has a search field, toggle buttons
 * that choose which fields are searched, a result list, and a node-class filter panel on the
 * right. The constructor links the toggles to the handler's search constraints and makes the
 * selected result the handler's current node. It also refills the filter panel each time a search
 * finishes. Between show and close, a listener on the root node rebuilds the search database and
 * reruns the search when the structure changes. The static entry point shows the dialog and
 * returns the selected result together with the canceled flag.
 */
package com.calnolio.common.ide.search.dialog;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.common.ide.search.IDESearchHandler;
import com.calnolio.common.ide.search.IDESearchService;
import com.calnolio.common.ide.search.SearchConstraints;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.ui_x.dialog.XOKCancelDialog;

/**
 * Creates dialog for global search.
 */
public final class GlobalSearchDialogCreator extends IDESearchDialogContent<AbstractNodeSearchResult, Object> {

    /**
     * One shared static title, passed to getBuilder for every dialog instance.
     */
    private static final Data dialogTitle = UIText.DE("Globale Suche");

    /* Buttons */
    private final LinkedHashMap<String, LNToggleButton> toggleButtons = new LinkedHashMap<>();

    /* Panels */
    private final InnerFormPanel resultPanel = new InnerFormPanel();
    /**
     * Right-hand side of the split pane. It is reset to the ALL category and full selection
     * whenever a field toggle changes, and it is refilled with node class types after each
     * finished search.
     */
    private final IDESearchDialogContent.NodeClassFilterPanel<AbstractNodeSearchResult> filterPanel;

    /**
     * Kept in a field so that the same instance added to the root node in registerListeners is the
     * one removed in unregisterListeners.
     */
    private final Consumer<StructureChangeContext> structureChangeListener;

    /**
     * Shows the global search dialog.
     *
     * @param ideContext   - an {@link IDEContext}
     * @param searchHandler - a {@link IDESearchHandler} based on {@link AbstractNodeSearchResult}s
     * @return a ComplexDataResult
     */
    public static ComplexDataResult<AbstractNodeSearchResult> showGlobalSearchDialog(final IDEContext ideContext,
            final IDESearchHandler<AbstractNodeSearchResult> searchHandler) {
        // Passes no preselected result, so setData is skipped and no initial search text is set.
        return showGlobalSearchDialog(ideContext, searchHandler, null);
    }

    public static ComplexDataResult<AbstractNodeSearchResult> showGlobalSearchDialog(final IDEContext ideContext,
            final IDESearchHandler<AbstractNodeSearchResult> searchHandler, final IDESearchResult selectedResult) {
        final GlobalSearchDialogCreator globalSearchDialog = new GlobalSearchDialogCreator(ideContext, searchHandler);

        // Adds a close action that cancels any search still running on the handler, on top of the
        // show and close hooks that the base class getBuilder installs.
        final XOKCancelDialog dialog = globalSearchDialog.getBuilder(ideContext, dialogTitle, Mode.WRITE, false)
                .onClose(() -> globalSearchDialog.getSearchHandler().cancelSearch())
                .okayButtonVisible(true)
                .create();
        // Sets the search text from the given result's label before the dialog is shown.
        if (selectedResult != null) {
            globalSearchDialog.setData(selectedResult);
        }
        dialog.show();

        // The returned value is the result controller's current selection, paired with the
        // dialog's canceled flag, so callers must check the flag before using it.
        return new ComplexDataResult<>(dialog.isCanceled(), globalSearchDialog.getResult());
    }

    private GlobalSearchDialogCreator(final IDEContext ideContext, final IDESearchHandler<AbstractNodeSearchResult> searchHandler) {
        super(ideContext, searchHandler);

        // Each key is also the field name stored in SearchConstraints. The LinkedHashMap keeps
        // insertion order, so the buttons appear as Name, Description, SourceCode, then UUID if
        // present.
        this.toggleButtons.put("Name",
                LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.DOCKINGSTATE_16, UIText.DE("Name")));
        this.toggleButtons.put("Description",
                LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.IMAGE_TIP_16, UIText.DE("Beschreibung")));
        this.toggleButtons.put("SourceCode",
                LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.CODE_JAVA, UIText.DE("Quellcode")));
        final UserMode mode = ideContext.getUserDefinedConfigurationManager().getUserMode();
        // A UUID field and button are offered only in EXPERT or GLOBAL user mode.
        if (mode == UserMode.EXPERT || mode == UserMode.GLOBAL) {
            this.toggleButtons.put("UUID", LNToggleButton.createToolbarToggleButton(Text.NIL, UUID.TYPE.getSymbol(), UIText.DE("UUID")));
        }

        // The constraints start with every key, which matches the buttons all being set selected
        // below.
        searchHandler.getSearchConstraints().setFields(this.toggleButtons.keySet());

        this.filterPanel = new NodeClassFilterPanel<>(searchHandler);
        // Any structure change except a pure re-sort of children clears the result list, rebuilds
        // the search database and reruns the current query, in that order.
        this.structureChangeListener = change -> {
            if (change.getEventType() != StructureChangeContext.StructureChangeEventType.CHILDREN_SORTED) {
                searchHandler.getResultController().reset();
                searchHandler.rebuildDatabase();
                searchHandler.executeSearch();
            }
        };

        // Every toggle starts selected. A click adds or removes its key from the constraints,
        // resets the filter panel and then reruns the search. For example, unselecting SourceCode
        // removes "SourceCode" from the searched fields.
        this.toggleButtons.forEach((ft, btn) -> {
            btn.setSelected(true);
            btn.addActionListener(e -> {
                final SearchConstraints constraints = searchHandler.getSearchConstraints();
                if (btn.isSelected()) {
                    constraints.addField(ft);
                } else {
                    constraints.removeField(ft);
                }
                this.filterPanel.reset();

                searchHandler.executeSearch();
            });
        });

        // Selecting a row in the result list makes its node the handler's current node.
        searchHandler.getResultController().propertyResult().addListener((obs, ovalue, nvalue) -> searchHandler.propCurrentNode().set(nvalue.getNode()));
        searchHandler.getResultController().reset();
        // When a search ends in any state other than PROGRESS, the keys of the
        // "nodeClassTypeFacet" facet are turned into display strings and mapped to NodeClassType
        // by enum name. If no facet map exists, an empty set is passed and the filter panel
        // becomes unusable.
        searchHandler.addConsumerAfterNewSearchFinished((state, searchResultContainer) -> {
            if (state != IDESearchService.SearchState.PROGRESS) {
                final Map<Data, Integer> facetMap = searchResultContainer.getFacetToCountMap("nodeClassTypeFacet");
                final Set<NodeClassType> values = new HashSet<>();
                if (facetMap != null) {
                    facetMap.forEach((nodeName, count) -> values.add(NodeClassType.valueOf(DisplayDataFormatContextManager.toDisplayString(nodeName))));
                }

                this.filterPanel.setValues(values);
            }
        });

        // Runs last because the layout uses the toggle buttons, the filter panel and the handler's
        // components created above.
        buildLayout();
    }

    @Override
    public AbstractNodeSearchResult getResult() {
        // Reads the result controller's current value; this is null when no row is selected.
        return getSearchHandler().getResultController().propertyResult().get();
    }

    @Override
    protected Object getData() {
        final AbstractNodeSearchResult result = getResult();
        // Gives the node behind the selected result, or null when nothing is selected.
        return result == null ? null : result.getNode();
    }

    /**
     * An ObjectProperty that holds a String, or an IDESearchResult passed in by
     * showGlobalSearchDialog, starts an initial search for that String or the result's label. Any
     * other model is ignored here.
     */
    protected void setData(final Object model) {
        if (model instanceof ObjectProperty) {
            final Object objectData = ((ObjectProperty) model).get();
            assert objectData instanceof String;
            getSearchHandler().initialiseSearch(objectData.toString());
        } else if (model instanceof IDESearchResult) {
            getSearchHandler().initialiseSearch(DisplayDataFormatContextManager.toDisplayString(((IDESearchResult) model).getIdentifierLabel()));
        }
    }

    @Override
    protected void registerListeners() {
        // The root node listener must be removed in unregisterListeners with the same field
        // instance, or it would keep triggering rebuilds after the dialog closes.
        super.registerListeners();
        ((AbstractIDENode) getSearchHandler().propRootNode().get()).addStructureChangeListener(this.structureChangeListener);
    }

    @Override
    protected void unregisterListeners() {
        super.unregisterListeners();
        ((AbstractIDENode) getSearchHandler().propRootNode().get()).removeStructureChangeListener(this.structureChangeListener);
    }

    private void buildLayout() {

        final LNLabel hintLabel = LNLabel.createText(getSearchHandler().hintMessage());

        final InnerFormPanel toggleButtonPanel = new InnerFormPanel();
        // Buttons are added in map order, so the UUID button, when present, comes last.
        final HorizontalFormFlowLayout toggleButtonLayout = HorizontalFormFlowLayout.createForToolBarButtons(toggleButtonPanel);
        this.toggleButtons.values().forEach(toggleButtonLayout::addColumn);

        final InnerFormPanel searchScopePanel = new InnerFormPanel();
        final FormLayout searchScopeLayout = FormLayout.createEmbeddedDefault(searchScopePanel);
        searchScopeLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Suchbereich:")));
        searchScopeLayout.add(1, 0, toggleButtonPanel);

        final FormPanel searchFieldPanel = new FormPanel(UIText.DE("Suchbegriff"), true);
        final AbstractButton helpButton = new ShowHelpTopicUserAction(getUIContext(),
                HelpID.create("SearchDialog"), false)
                .createToolbarButton(true);

        // Column 0 stacks the hint, the search field and the search scope row. The help button
        // sits in column 1 beside the search field.
        searchFieldPanel.add(0, 0, hintLabel, FormAlignment.HORIZONTAL_FILL);
        searchFieldPanel.add(0, 1, getSearchHandler().getSearchField(), FormAlignment.HORIZONTAL_FILL);
        searchFieldPanel.add(1, 1, helpButton, FormAlignment.WEST);
        searchFieldPanel.add(0, 2, searchScopePanel, FormAlignment.HORIZONTAL_FILL);
        searchFieldPanel.addColToFillIfSpaceAvailable(0);
        searchFieldPanel.addRowToFillIfSpaceAvailable(2);

        // A small minimum size lets the split divider shrink the result side down to 50 by 50
        // pixels.
        this.resultPanel.setMinimumSize(new Dimension(50, 50));
        final FormLayout resultLayout = FormLayout.createEmbeddedDefault(this.resultPanel);
        resultLayout.add(0, 0, searchFieldPanel, FormAlignment.HORIZONTAL_FILL);
        // The result list takes row 1, which is the row that absorbs extra height.
        resultLayout.add(0, 1, getSearchHandler().getResultController().getComponent(), FormAlignment.BOTH_FILL);
        resultLayout.addRowToFillIfSpaceAvailable(1);
        resultLayout.addColumnToFillIfSpaceAvailable(0);

        final LeftRightSplitPane splitPane = new LeftRightSplitPane();
        splitPane.setOpaque(false);
        splitPane.setLeftComponent(this.resultPanel);
        splitPane.setRightComponent(this.filterPanel);
        // Enforces a preferred size of at least 750 by 500. For example, a split pane that prefers
        // 600 by 700 becomes 750 by 700 before calcPreferredSize adjusts it.
        final int width = Math.max(splitPane.getPreferredSize().width, 750);
        final int height = Math.max(splitPane.getPreferredSize().height, 500);
        splitPane.setPreferredSize(LNSwingUtilities.calcPreferredSize(splitPane, new Dimension(width, height)));
        // The divider starts at the result panel's preferred width, but never below 400 pixels.
        splitPane.setDividerLocation(Math.max(this.resultPanel.getPreferredSize().width, 400));

        final FormLayout layout = FormLayout.createEmbeddedDefault(getRootPanel());
        layout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
        layout.addRowToFillIfSpaceAvailable(0);
        layout.addColumnToFillIfSpaceAvailable(0);
    }
}
