/*
 * Builds a form where the user picks a look-and-feel type and, only when that type is
 * Pivottabelle, a column dimension, with an optional style configuration section below. Both combo
 * boxes read and write the shared DOMDPSectionModel through PanelComboBoxModel under fixed keys.
 * Three property listeners keep the item lists and the visibility of the column controls in step
 * with that model. The constructor creates and activates the fields, runs each update once through
 * bindProperty, then lays everything out; deactivate removes the listeners again and deactivates
 * the fields.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class LookAndFeelAndStyleInnerFormPanel extends InnerFormPanel {

    /**
     * Running row counter for buildLayout; each added row advances it, and its final value of 3 is
     * the first row handed to the style configuration panel.
     */
    private int rowIndex = 0;
    private final DOMDPSectionModel sectionModel;
    private final ListSelectionField lookAndFeelField;
    private final ListSelectionField columnDimensionField;
    private final LNLabel columnLabel = LNLabel.createCaption(UIText.DE("Spalten:"));
    private final MultiLineLabel backgroundHintLabel
        = new MultiLineLabel(UIText.DE("Die restlichen Dimensionen werden automatisch als Hintergrunddimension gesetzt."));
    private final PanelComboBoxModel lookAndFeelModel;
    private final PanelComboBoxModel columnDimensionModel;
    @Nullable
    private DefaultStyleConfigurationPanel styleConfigurationPanel;
    /**
     * The three listeners are kept as fields so that deactivate can remove the very instances
     * bindProperty registered.
     */
    private final PropertyChangeListener lookAndFeelListener = event -> updateVisibility();
    private final PropertyChangeListener availableLookAndFeelTypesListener = event -> updateLookAndFeelItems();
    private final PropertyChangeListener multiDimListener = event -> updateColumnDimensionItems();

    /**
     * Accepts only DimensionElement values; any other value, null included because instanceof is
     * false for null, is rejected with a SelectionException.
     */
    private final SelectionFieldValidator<Object> dimensionValidator = value -> {
        if (!(value instanceof DimensionElement)) {
            throw rethrowSelection(new SelectionException(UIText.DE("Bitte wählen Sie eine Dimension aus!")));
        }
    };

    public LookAndFeelAndStyleInnerFormPanel(DOMUIContext ctx,
                                             DOMDPSectionModel sectionModel,
                                             boolean editable) {
        this.sectionModel = sectionModel;
        lookAndFeelModel = new PanelComboBoxModel(sectionModel, "keyLookAndFeel");
        columnDimensionModel = new PanelComboBoxModel(sectionModel, "keyColumnDimension");

        lookAndFeelModel.setModelAndKey(sectionModel, "keyLookAndFeel");
        // Expects the model to hold an EnumSet of look-and-feel types under this key; its
        // constants become the combo box items in enum declaration order.
        EnumSet<UIElement.LookAndFeelType> lookAndFeelTypes = (EnumSet<UIElement.LookAndFeelType>)sectionModel.get("keyAvailableLookAndFeelTypes");
        lookAndFeelModel.setItemList(lookAndFeelTypes.toArray());
        lookAndFeelField = new ListSelectionField(lookAndFeelModel);
        lookAndFeelField.activate();

        // Fills the column model's item list before the field is built on it.
        updateColumnDimensionItems();
        columnDimensionField = new ListSelectionField(columnDimensionModel, dimensionValidator);
        columnDimensionField.activate();

        // updateVisibility reads both fields, so it can only run once both exist; the
        // keyLookAndFeel binding below calls it again.
        updateVisibility();
        bindProperty(sectionModel, "keyLookAndFeel", lookAndFeelListener);
        bindProperty(sectionModel, "keyAvailableLookAndFeelTypes", availableLookAndFeelTypesListener);
        bindProperty(sectionModel, "keyMultiDim", multiDimListener);
        // Runs after both item lists are filled, so the measured sizes reflect the initial items.
        synchronizePreferredSize();

        buildLayout(ctx, editable);
    }

    /**
     * Releases the model listeners, the fields and the optional style panel; call this when the
     * panel is discarded.
     */
    public final void deactivate() {
        // Each listener is removed under the same key it was bound to in the constructor.
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("keyLookAndFeel", lookAndFeelListener);
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("keyAvailableLookAndFeelTypes", availableLookAndFeelTypesListener);
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("keyMultiDim", multiDimListener);
        // Null when the DOM root and feature preview conditions in buildLayout did not hold.
        if(styleConfigurationPanel!=null){
            styleConfigurationPanel.deactivate();
        }
        lookAndFeelField.deactivate();
        columnDimensionField.deactivate();
    }

    private void buildLayout(DOMUIContext ctx, boolean editable) {
        InnerFormPanel generalInnerFormPanel = new InnerFormPanel();
        FormLayout generalInnerFormLayout = FormLayout.createEmbeddedDefault(generalInnerFormPanel);
        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        // The outer layout holds a single cell in which the general panel fills both directions;
        // every row goes into the inner layout.
        formLayout.add(0, 0, generalInnerFormPanel, FormAlignment.BOTH_FILL);

        formLayout.addColumnToFillIfSpaceAvailable(0);

        generalInnerFormLayout.add(0, rowIndex, LNLabel.createCaption(UIText.DE("Look and Feel:")));
        generalInnerFormLayout.add(1, rowIndex++, lookAndFeelField);

        generalInnerFormLayout.add(0, rowIndex, columnLabel);
        generalInnerFormLayout.add(1, rowIndex++, columnDimensionField);
        // The hint starts in column 1 on its own row and spans 2 columns and 1 row with horizontal
        // fill; rows 0, 1 and 2 are now used, which leaves rowIndex at 3.
        generalInnerFormLayout.add(1, rowIndex++, 2, 1, backgroundHintLabel, FormLayout.HORIZONTAL_FILL);

        // The style section is added only when the current DOM root is a StyleableDOMRootNode and
        // the STYLE_SHEETS preview feature is active. It receives the inner layout and the next
        // free row, so its rows continue the same form.
        if (ctx.getCurrentDOMSection().getCurrentDOMRoot() instanceof StyleableDOMRootNode
                && FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            styleConfigurationPanel
                = new DefaultStyleConfigurationPanel(generalInnerFormLayout, rowIndex, ctx, sectionModel, editable);
        }
    }

    /**
     * A missing keyMultiDim value is treated as an empty list. After the items are replaced, a
     * selection that is no longer among them is cleared; for example, if A was selected and the
     * new list is [B, C], the selection becomes null.
     */
    private void updateColumnDimensionItems() {
        List<DimensionElement> newList
            = sectionModel.get("keyMultiDim") == null
                ? Collections.emptyList()
                : (List<DimensionElement>)sectionModel.get("keyMultiDim");
        columnDimensionModel.setItemList(newList);
        if (!newList.contains(columnDimensionModel.getSelectedItem())) {
            columnDimensionModel.setSelectedItem(null);
        }
    }

    private void updateLookAndFeelItems() {
        EnumSet<UIElement.LookAndFeelType> temp
            = (EnumSet<UIElement.LookAndFeelType>)sectionModel.get("keyAvailableLookAndFeelTypes");
        lookAndFeelModel.setItemList(temp.toArray());
    }

    private void updateVisibility() {
        // Identity comparison is enough for an enum constant; any other selection, including none,
        // hides all three column controls.
        boolean visible
            = lookAndFeelField.getSelectedItem() == UIElement.LookAndFeelType.Pivottabelle;
        columnLabel.setVisible(visible);
        backgroundHintLabel.setVisible(visible);
        columnDimensionField.setVisible(visible);
    }

    /**
     * Both fields receive the whole preferred Dimension of the wider field. For example, widths of
     * 120 and 180 give both fields the 180-wide size; on equal widths the look-and-feel field's
     * size is kept.
     */
    private void synchronizePreferredSize() {
        Dimension dimension = this.lookAndFeelField.getPreferredSize();
        if (this.columnDimensionField.getPreferredSize().getWidth() > dimension.getWidth()) {
            dimension = columnDimensionField.getPreferredSize();
        }
        this.lookAndFeelField.setPreferredSize(dimension);
        this.columnDimensionField.setPreferredSize(dimension);
    }

    /**
     * Calls the listener once, synchronously, with a synthetic event (old value null, new value
     * the current model value) so the UI matches the model at once. It then subscribes the
     * listener for later changes on that key.
     */
    private static void bindProperty(PanelModel model, String key, PropertyChangeListener listener) {
        listener.propertyChange(new PropertyChangeEvent(model, key, null, model.get(key)));
        model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
    }

    private static SelectionException rethrowSelection(SelectionException exception) {
        return exception;
    }
}
