/*
 * Extends the generic look-and-feel and style panel with a "column fixation" row for table
 * elements. The constructor requires the section model's current node to be a TableElement. It
 * fills a selection field with a leading null entry followed by that table's children, binds it to
 * "keyColumnFixation" on the section model, and appends it as the next row of the inherited form
 * layout. The nested renderer shows each child node with its icon and its label in the taxonomy's
 * selected language, and shows "-" for the null entry.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;

public class TableElementLookAndFeelAndStylePanel extends LookAndFeelAndStylePanel {

    private static final long serialVersionUID = 6855953058555125845L;
    private final ListSelectionField columnFixationField;
    private final LNLabel columnFixationLabel;
    /**
     * Must be assigned before addColumnFixationRow runs, because populateColumnFixationField
     * builds its combo model from this field.
     */
    private DOMDPSectionModel sectionModel;

    /**
     * Creates the style settings panel for table elements.
     */
    public TableElementLookAndFeelAndStylePanel(final DOMDPSectionModel sectionModel, final DOMUIContext uiContext,
            final DOMGUIController.Mode mode) {
        super(sectionModel, uiContext, mode, false);
        this.columnFixationField = new ListSelectionField();
        this.columnFixationLabel = LNLabel.createCaption(UIText.DE("Spaltenfixierung: "));
        this.sectionModel = sectionModel;
        //Fügt das Auswahlfeld für die Spaltenfixierung hinzu.
        this.addColumnFixationRow((TableElement) sectionModel.getCurrentNode());
    }

    private void addColumnFixationRow(final TableElement tableElement) {
        this.populateColumnFixationField(tableElement);
        final FormLayout innerLayout = this.getInnerFormLayout();
        // The row index comes from the superclass, so the label in column 0 and the field in
        // column 1 land directly below the existing general rows.
        int nextRowIndex = this.getGeneralPanelNextRowIndex();
        innerLayout.add(0, nextRowIndex, this.columnFixationLabel);
        innerLayout.add(1, nextRowIndex++, this.columnFixationField);
    }

    private void populateColumnFixationField(final TableElement tableElement) {
        final List itemList = new ArrayList<>();
        // leading null entry for "no column fixation"
        itemList.add(null);
        itemList.addAll(tableElement.getChildren());
        // The combo model is bound to "keyColumnFixation", so choosing an item, including the null
        // entry, is read and written through the section model.
        final PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(this.sectionModel, "keyColumnFixation");
        comboBoxModel.setItemList(itemList);
        this.columnFixationField.setModel(comboBoxModel);
        this.columnFixationField.activate();
        this.columnFixationField.setRenderer(new ElementNameCellRenderer());
    }

    private static final class ElementNameCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {
            // The super call supplies the selection colours and default text, which the branches
            // below then override.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof AbstractDOMNode) {
                AbstractDOMNode abstractDOMNode = (AbstractDOMNode) value;
                // The root node is cast to Taxonomy to get the selected language, and the name is
                // requested with that language's ID and "label".
                String elementName = abstractDOMNode
                        .getElementName(((Taxonomy) abstractDOMNode.getDOMRootNode()).getSelectedLanguage().getID(), "label");
                label.setIcon(IconService.get().createIcon(abstractDOMNode.getSymbol()));
                label.setText(elementName);
            } else {
                //Sonst muss es ein null item sein
                label.setText("-");
            }
            return label;
        }
    }
}
