/*
 * Adds column and row dimension pickers to the look-and-feel and style panel, and shows them only
 * while the pivot table look-and-feel is selected. Each picker's combo model is tied to one
 * section-model key (keyColumnDimension or keyRowDimension). Both item lists come from the model's
 * keyMultiDim list and are rebuilt whenever that key changes. Model listeners keep the two choices
 * apart, so choosing a dimension on one side clears it from the other. The constructor needs its
 * order: models and items first, then fields, then visibility and listeners, then widths, then
 * layout; deactivate() also deactivates both fields.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.style.LookAndFeelAndStylePanel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public final class CubeLookAndFeelAndStylePanel extends LookAndFeelAndStylePanel
{
    private static final long serialVersionUID = 6875973048585121842L;

    private final ListSelectionField columnSelectionField;
    private final ListSelectionField rowSelectionField;

    private final LNLabel columnsLabel = LNLabel.createCaption(UIText.DE("Spalten:"));
    private final LNLabel rowsLabel = LNLabel.createCaption(UIText.DE("Zeilen:"));
    /**
     * Sits below the two pickers and is shown and hidden together with them.
     */
    private final MultiLineLabel backgroundHintLabel = new MultiLineLabel(UIText.DE("Die restlichen Dimensionen werden automatisch als Hintergrunddimension gesetzt."));

    /**
     * Each combo model is built on the section model and one key, and reads and writes that key's
     * value.
     */
    private final PanelComboBoxModel columnModel;
    private final PanelComboBoxModel rowModel;

    public CubeLookAndFeelAndStylePanel(DOMDPSectionModel model, DOMUIContext uiContext, DOMGUIController.Mode mode)
    {
        super(model, uiContext, mode, false);

        // initialize models and list selection fields
        columnModel = new PanelComboBoxModel(model, "keyColumnDimension");
        rowModel = new PanelComboBoxModel(model, "keyRowDimension");

        // setup field content
        refreshDimensionItems();

        // Rejects any selection that is not a DimensionElement, with a German prompt. The catch
        // passes the exception through wrapSelectionException, which returns it unchanged, so the
        // same exception is thrown out of the validator.
        SelectionFieldValidator validator = selection -> {
            try
            {
                if (!(selection instanceof DimensionElement))
                {
                    throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie eine Dimension aus!"));
                }
            }
            catch (SelectionException e)
            {
                throw wrapSelectionException(e);
            }
        };

        // setup column list selection field and hook it up
        columnSelectionField = new ListSelectionField(columnModel, validator);
        // Wraps the default renderer so that the null entry shows as "-". Together with
        // setNullAllowed(true), this lets the user clear a choice visibly.
        columnSelectionField.setRenderer(new NullDashRenderer(columnSelectionField.getRenderer()));
        columnSelectionField.setNullAllowed(true);
        // Activation here is undone in deactivate(); both fields follow this pairing.
        columnSelectionField.activate();

        // setup row list selection field and hook it up
        rowSelectionField = new ListSelectionField(rowModel, validator);
        rowSelectionField.setRenderer(new NullDashRenderer(rowSelectionField.getRenderer()));
        rowSelectionField.setNullAllowed(true);
        rowSelectionField.activate();

        // initialize visibility
        updateVisibility();

        // listen to model changes (also to initialize the view to model)
        addModelListener(model, "keyLookAndFeel", listener -> updateVisibility());
        addModelListener(model, "keyMultiDim", listener -> refreshDimensionItems());
        // These two handlers keep the column and row choices from naming the same dimension.
        addModelListener(model, "keyColumnDimension", listener -> onColumnDimensionChanged());
        addModelListener(model, "keyRowDimension", listener -> onRowDimensionChanged());

        // equalize widths of combo boxes
        equalizeWidths();

        // layout fields
        layoutFields(uiContext, mode);
    }

    @Override
    public final void deactivate()
    {
        super.deactivate();

        columnSelectionField.deactivate();
        rowSelectionField.deactivate();
    }

    private void layoutFields(DOMUIContext uiContext, DOMGUIController.Mode mode)
    {
        FormLayout formLayout = getInnerFormLayout();

        // Continues below the rows the base panel has already placed. For example, if the next
        // index is 3, columns go in row 3, rows in row 4 and the hint in row 5.
        int rowIndex = getGeneralPanelNextRowIndex();

        formLayout.add(0, rowIndex, columnsLabel);
        formLayout.add(1, rowIndex++, columnSelectionField);
        formLayout.add(0, rowIndex, rowsLabel);
        formLayout.add(1, rowIndex++, rowSelectionField);

        // The hint starts in the field column and spans two columns, filling horizontally.
        formLayout.add(1, rowIndex++, 2, 1, backgroundHintLabel, FormLayout.HORIZONTAL_FILL);
    }

    private void refreshDimensionItems()
    {
        List items = getMultiDimItems();

        // update column model items
        columnModel.setItemList(items);

        // A selection that is no longer in the new list is set to null, so a removed dimension
        // does not stay selected in the model.
        if (!items.contains(columnModel.getSelectedItem()))
        {
            columnModel.setSelectedItem(null);
        }

        // update row model items
        rowModel.setItemList(items);

        if (!items.contains(rowModel.getSelectedItem()))
        {
            rowModel.setSelectedItem(null);
        }
    }

    private void onColumnDimensionChanged()
    {
        DimensionElement selected = (DimensionElement) getDpSectionModel().get("keyColumnDimension");
        // Uses identity (==), not equals. Example: rows show Region and the user picks Region for
        // columns, so rows are cleared. The null check means that clearing one side never clears
        // the other.
        if (selected != null && rowModel.getSelectedItem() == selected)
        {
            rowModel.setSelectedItem(null);
        }
    }

    private void onRowDimensionChanged()
    {
        DimensionElement selected = (DimensionElement) getDpSectionModel().get("keyRowDimension");
        if (selected != null && columnModel.getSelectedItem() == selected)
        {
            columnModel.setSelectedItem(null);
        }
    }

    private List getMultiDimItems()
    {
        // A missing keyMultiDim gives an empty list, which empties both pickers and, through
        // refreshDimensionItems, clears their selections.
        return getDpSectionModel().get("keyMultiDim") == null ? Collections.emptyList() : (List) getDpSectionModel().get("keyMultiDim");
    }

    private void updateVisibility()
    {
        // Compares against the Pivottabelle enum constant; every other look-and-feel type hides
        // all five components.
        boolean visible = getLookAndFeelSelectionField().getSelectedItem() == UIElement.LookAndFeelType.Pivottabelle;
        columnsLabel.setVisible(visible);
        rowsLabel.setVisible(visible);
        columnSelectionField.setVisible(visible);
        rowSelectionField.setVisible(visible);
        backgroundHintLabel.setVisible(visible);
    }

    /**
     * Takes the whole preferred Dimension of the wider of the look-and-feel field and the column
     * field; the row field is not measured. Example: 120 px versus 150 px gives all three fields
     * the column field's 150 px size.
     */
    private void equalizeWidths()
    {
        ListSelectionField lookAndFeelSelectionField = getLookAndFeelSelectionField();
        Dimension prefSize = lookAndFeelSelectionField.getPreferredSize();
        if (columnSelectionField.getPreferredSize().getWidth() > prefSize.getWidth())
        {
            prefSize = columnSelectionField.getPreferredSize();
        }

        lookAndFeelSelectionField.setPreferredSize(prefSize);
        columnSelectionField.setPreferredSize(prefSize);
        rowSelectionField.setPreferredSize(prefSize);
    }

    private static SelectionException wrapSelectionException(SelectionException e)
    {
        // Returns its argument unchanged.
        return e;
    }

    private static void addModelListener(PanelModel model, String key, PropertyChangeListener listener)
    {
        // Fires a synthetic event first, with a null old value and the current value, so the
        // handler starts the view from the model. It then registers the listener for later changes
        // to that key only.
        listener.propertyChange(new PropertyChangeEvent(model, key, null, model.get(key)));
        model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
    }

    private class NullDashRenderer implements ListCellRenderer
    {
        private final ListCellRenderer delegate;
        private final Text dashText = Text.valueOf("-");

        NullDashRenderer(ListCellRenderer delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object object, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Only null is replaced, by the dash text; every other value reaches the delegate
            // unchanged.
            return delegate.getListCellRendererComponent(list, object == null ? dashText : object, index, isSelected, cellHasFocus);
        }
    }
}
