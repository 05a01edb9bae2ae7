/*
 * Builds and shows a search dialog over an IDESearchHandler and turns the chosen search results
 * into caller values. The static entry points create the content, optionally seed the search text
 * from an initial value, and show the dialog. They then collect the cancel flag, the current
 * result mapped by dataMapper, and every listed result mapped the same way. The constructor wires
 * the handler's result controller to commit the enclosing dialog. It lays out the search field,
 * hint, scope options and result list on the left of a split pane, and keeps a node-class filter
 * panel on the right that stays hidden until the toggle button reveals it. SearchOptionsPanel
 * writes scope and visibility choices back into the handler's shared SearchConstraints and reruns
 * the search.
 */
package com.calnolio.common.ide.search.dialog;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.search.IDESearchHandler;
import com.calnolio.common.ide.search.SearchConstraints;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.scene.control.SelectionMode;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

public final class DefaultSearchDialogCreator<S extends IDESearchResult, T> extends IDESearchDialogContent<S, T>
{
    /**
     * Title used by showSearchDialog; callers needing another title use showSearchDialogWithTitle
     * directly.
     */
    private static final Data<UIText> title = UIText.DE("Element suchen");

    static <S extends IDESearchResult, T> ComplexDataResult<T> showSearchDialog(IDEContext context,
                                                                                IDESearchHandler<S> handler,
                                                                                Function<S, T> dataMapper,
                                                                                Function<Object, String> nameMapper,
                                                                                boolean multipleSelection,
                                                                                T initial)
    {
        return showSearchDialogWithTitle(title, context, handler, dataMapper, nameMapper, multipleSelection, initial);
    }

    /**
     * The initial value is applied before the dialog is built, so the search is already seeded
     * when the dialog appears. The OK button is shown only for multiple selection, because in
     * single-selection mode a change to the result list commits the dialog by itself. Results are
     * read right after show() returns, combining the cancel flag with getData and getFurtherData.
     */
    static <S extends IDESearchResult, T> ComplexDataResult<T> showSearchDialogWithTitle(Data<?> title,
                                                                                         IDEContext context,
                                                                                         IDESearchHandler<S> handler,
                                                                                         Function<S, T> dataMapper,
                                                                                         Function<Object, String> nameMapper,
                                                                                         boolean multipleSelection,
                                                                                         T initial)
    {
        var content = new DefaultSearchDialogCreator<S, T>(context, handler, dataMapper, nameMapper, multipleSelection);
        if (initial != null)
            content.setData(initial);
        var builder = content.getBuilder(context, title, Mode.WRITE, true)
                .okayButtonVisible(multipleSelection)
                .minimumSize(600, 600);
        var dialog = builder.create();
        dialog.show();
        return new ComplexDataResult<>(dialog.isCanceled(), content.getData(), content.getFurtherData());
    }

    // constants
    private static final int minPanelSize = 50;
    private static final int minDialogSize = 600;

    // components
    private final LeftRightSplitPane splitPane = new LeftRightSplitPane();
    /**
     * Holds the search input and the result list; its preferred size sets the split pane's size
     * while the options panel is hidden.
     */
    private final InnerFormPanel leftPanel = new InnerFormPanel();
    /**
     * Right-hand split component; it starts hidden and is reset whenever the toggle button is
     * switched off.
     */
    private final NodeClassFilterPanel<S> optionsPanel;

    // functions
    private final Function<S, T> dataMapper;
    private final Function<Object, String> nameMapper;

    private DefaultSearchDialogCreator(IDEContext context,
                                      IDESearchHandler<S> handler,
                                      Function<S, T> dataMapper,
                                      Function<Object, String> nameMapper,
                                      boolean multipleSelection)
    {
        super(context, handler);
        this.dataMapper = dataMapper;
        this.nameMapper = nameMapper;

        var resultController = handler.getResultController();
        // The controller is reset before any callbacks are set, so the dialog starts from its
        // cleared state.
        resultController.reset();
        // Both commit paths look up the enclosing XDialog when the event fires, because the root
        // panel has no dialog ancestor while this constructor runs; the dialog is created only
        // afterwards in showSearchDialogWithTitle.
        resultController.setCommitCallback(() -> LNSwingUtilities.getXDialogAncestor(getRootPanel()).commit());
        if (multipleSelection)
            resultController.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        else
            resultController.propertyResults().addListener((InvalidationListener) o -> LNSwingUtilities.getXDialogAncestor(getRootPanel()).commit());

        optionsPanel = new NodeClassFilterPanel<>(handler);
        // The filter panel starts from the node class types already held in the handler's
        // constraints.
        optionsPanel.setValues(handler.getSearchConstraints().getNodeClassTypes());
        SearchOptionsPanel searchOptionsPanel = new SearchOptionsPanel(context, handler);

        // The after-search consumer is registered after this first executeSearch call. It refits
        // the split pane and packs the dialog only while the options panel is hidden, so a dialog
        // widened for the options keeps its size. The OrNull lookup copes with a root panel that
        // is not inside a dialog.
        handler.executeSearch();
        handler.addConsumerAfterSearch((state, container) -> {
            if (!splitPane.getRightComponent().isVisible())
            {
                splitPane.setPreferredSize(leftPanel.getPreferredSize());
                Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel())).ifPresent(XWindow::pack);
            }
        });

        AbstractButton optionsButton = LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.FINDNEXT_16, UIText.DE("Erweiterter Suchbereich"));
        optionsButton.addActionListener(e -> {
            boolean show = optionsButton.isSelected();
            if (!show)
                optionsPanel.reset();
            setOptionsVisible(show);
        });

        LNLabel textLabel = LNLabel.createText(getSearchHandler().hintMessage());
        // Both minimum dimensions come from minPanelSize (50 pixels).
        leftPanel.setMinimumSize(new Dimension(minPanelSize, minPanelSize));
        FormLayout leftLayout = FormLayout.createEmbeddedDefault(leftPanel);
        FormPanel searchInputPanel = new FormPanel(UIText.DE("Suchbegriff"), true);
        searchInputPanel.add(0, 0, textLabel, FormAlignment.HORIZONTAL_FILL);
        searchInputPanel.add(0, 1, getSearchHandler().getSearchField(), FormAlignment.HORIZONTAL_FILL);
        searchInputPanel.add(1, 1, optionsButton, FormAlignment.WEST);
        searchInputPanel.add(0, 2, searchOptionsPanel, FormAlignment.HORIZONTAL_FILL);
        searchInputPanel.setColToCrunchIfNecessary(0, 10);
        searchInputPanel.setRowToCrunchIfNecessary(1, 10);
        searchInputPanel.addColToFillIfSpaceAvailable(0);
        searchInputPanel.addRowToFillIfSpaceAvailable(2);
        leftLayout.add(0, 0, searchInputPanel, FormAlignment.HORIZONTAL_FILL);
        // The result list fills row 1, and both that row and column 0 take any spare space, so the
        // list grows with the dialog.
        leftLayout.add(0, 1, getSearchHandler().getResultController().getComponent(), FormAlignment.BOTH_FILL);
        leftLayout.addRowToFillIfSpaceAvailable(1);
        leftLayout.addColumnToFillIfSpaceAvailable(0);

        splitPane.setOpaque(false);
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(optionsPanel);
        FormLayout rootLayout = FormLayout.createEmbeddedDefault(getRootPanel());
        rootLayout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
        rootLayout.addRowToFillIfSpaceAvailable(0);
        rootLayout.addColumnToFillIfSpaceAvailable(0);

        // The options panel starts hidden and the split pane is sized to the left panel alone;
        // setOptionsVisible later widens or narrows the dialog to match.
        splitPane.getRightComponent().setVisible(false);
        splitPane.setPreferredSize(leftPanel.getPreferredSize());
    }

    @Override
    public S getResult()
    {
        // Returns the controller's current single result, without mapping.
        return getSearchHandler().getResultController().propertyResult().get();
    }

    /**
     * Maps each entry of the controller's result list through dataMapper, keeping list order;
     * getData covers only the current result.
     */
    protected List<T> getFurtherData()
    {
        return getSearchHandler().getResultController()
                .propertyResults()
                .stream()
                .map(dataMapper)
                .collect(Collectors.toList());
    }

    @Override
    protected T getData()
    {
        // The current result is passed to dataMapper as it is, including when none is set.
        return dataMapper.apply(getSearchHandler().getResultController().propertyResult().get());
    }

    protected void setData(T value)
    {
        // Seeds the search with the name nameMapper gives for the value; a null value starts the
        // search with null instead of calling nameMapper.
        getSearchHandler().initialiseSearch(value != null ? nameMapper.apply(value) : null);
    }

    private void setOptionsVisible(boolean visibility)
    {
        Component component = splitPane.getRightComponent();
        // The divider is set to the left panel's current width before the right side changes,
        // which keeps the search area at its present width.
        splitPane.setDividerLocation(leftPanel.getWidth());
        component.setVisible(visibility);
        XDialog dialog = LNSwingUtilities.getXDialogAncestor(getRootPanel());
        int width = dialog.getWidth();
        int cWidth = component.getPreferredSize().width;
        int dWidth = (int)splitPane.getDivider().getPreferredSize().getWidth();
        // The dialog grows or shrinks by the options panel's preferred width plus the divider's
        // width. Example: a 600-pixel dialog, a 250-pixel panel and a 6-pixel divider give 856
        // when showing, and 600 again when hiding if the preferred widths have not changed in
        // between.
        width = visibility ? width + cWidth + dWidth : width - cWidth - dWidth;
        dialog.setSize(width, dialog.getHeight());
        getRootPanel().revalidate();
    }

    /**
     * Scope and visibility controls bound to the handler's SearchConstraints: the constructor
     * reads the constraints into the controls, and any later change writes all of them back and
     * reruns the search.
     */
    private static class SearchOptionsPanel extends InnerFormPanel
    {
        private final LNRadioButton packageRadio = new LNRadioButton(Visibility.PACKAGE.toData());
        private final LNRadioButton projectRadio = new LNRadioButton(Visibility.PROJECT.toData());
        private final LNRadioButton repositoryRadio = new LNRadioButton(Visibility.REPOSITORY.toData());
        private final LNRadioButton publicRadio = new LNRadioButton(Visibility.PUBLIC.toData());

        private final LNCheckBox showHiddenCheckBox = new LNCheckBox(UIText.DE("Auch versteckte Elemente anzeigen"));
        private final LNCheckBox showAllTypesCheckBox = new LNCheckBox(UIText.DE("Alle zulässigen Typen anzeigen"));

        SearchOptionsPanel(IDEContext context, IDESearchHandler handler)
        {
            SearchConstraints constraints = handler.getSearchConstraints();

            // Initial values are set before initLayout attaches the listeners, so filling the
            // panel neither rewrites the constraints nor starts a search.
            showHiddenCheckBox.setSelected(constraints.isShowNonVisible());
            showAllTypesCheckBox.setSelected(constraints.isShowAllUsable());

            selectVisibility(constraints.getVisibility());
            initLayout(context, handler);
        }

        private void initLayout(IDEContext context, IDESearchHandler handler)
        {
            var layout = FormLayout.createEmbeddedDefault(this);

            layout.add(0, 0, LNLabel.createCaption(UIText.DE("Suchbereich:")));
            layout.add(1, 0, packageRadio);
            layout.add(2, 0, projectRadio);
            layout.add(3, 0, repositoryRadio);
            layout.add(4, 0, publicRadio);

            layout.add(1, 1, 4, 1, showHiddenCheckBox);
            layout.add(1, 2, 3, 1, showAllTypesCheckBox);

            // Grouping makes the four scope buttons mutually exclusive.
            LNSwingUtilities.groupRadioButtons(packageRadio, projectRadio, repositoryRadio, publicRadio);

            // One listener serves all six controls; each change rewrites all three settings, not
            // only the one that changed.
            PropertyChangeListener l = e -> applySearchConstraints(context, handler);
            packageRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", l);
            projectRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", l);
            repositoryRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", l);
            publicRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", l);
            showHiddenCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", l);
            showAllTypesCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", l);
        }

        private void applySearchConstraints(IDEContext context, IDESearchHandler handler)
        {
            SearchConstraints constraints = handler.getSearchConstraints();
            constraints.setShowAllUsable(showAllTypesCheckBox.isSelected());
            constraints.setShowNonVisible(showHiddenCheckBox.isSelected());
            constraints.setVisibility(readVisibility());
            constraints.fillProperties(context.getIdeUserSettings().getSearchSettings());

            // The handler reads the same SearchConstraints object, so this search uses the values
            // written just above.
            handler.executeSearch();
        }

        private void selectVisibility(@NotNull Visibility visibility)
        {
            // Any Visibility constant other than these four is rejected with
            // IllegalArgumentException.
            switch (visibility)
            {
                case PACKAGE -> packageRadio.setSelected(true);
                case PROJECT -> projectRadio.setSelected(true);
                case REPOSITORY -> repositoryRadio.setSelected(true);
                case PUBLIC -> publicRadio.setSelected(true);
                default -> throw new IllegalArgumentException("snh - invalid visibility type: " + visibility.name());
            }
        }

        @NotNull
        private Visibility readVisibility()
        {
            // Checks run repository, project, then public; when none of these is selected the
            // result is PACKAGE, which also covers the case where no radio button is selected.
            if (repositoryRadio.isSelected())
                return Visibility.REPOSITORY;
            else if (projectRadio.isSelected())
                return Visibility.PROJECT;
            else if (publicRadio.isSelected())
                return Visibility.PUBLIC;
            else
                return Visibility.PACKAGE;
        }
    }
}
