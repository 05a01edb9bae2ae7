/*
 * A combo-box field that lists Selectable values, each drawn with the icon for its symbol and its
 * toString text. The selection goes through a PanelComboBoxModel built from the given PanelModel
 * and key. The two static factories differ only in whether an empty item is passed. With an empty
 * item, the field allows null, and typing the delete character puts that item back as the
 * selection. setItemList later swaps the listed items on that same model.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.IconService;

public class SelectableListSelectionField extends ListSelectionField {

  private static final long serialVersionUID = 5020592400577902528L;

  private final PanelComboBoxModel comboBoxModel;

  /**
   * Only Selectable values get an icon and text replaced; any other value, such as null, keeps the
   * default rendering.
   */
  private static final class SelectableCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -5630253532451361726L;

    @Override
    public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

      // The super call sets the selection colours and the focus border first, so the icon and text
      // set below are the only parts that differ from a plain list cell.
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      if (value instanceof Selectable) {
        Selectable selectable = (Selectable) value;
        setIcon(IconService.get().createIcon(selectable.getSymbol()));
        setText(selectable.toString());
      }

      return this;
    }

  }

  /**
   * The empty item is both the reason null is allowed and the value the delete key restores;
   * passing null here behaves like createSelectableListSelectionField.
   */
  public static SelectableListSelectionField createNullableSelectableListSelectionField(
          Selectable[] selectables,
          Selectable emptyItem,
          PanelModel panelModel,
          String key) {
    return new SelectableListSelectionField(selectables, emptyItem, panelModel, key);
  }

  public static SelectableListSelectionField createSelectableListSelectionField(
          Selectable[] selectables,
          PanelModel panelModel,
          String key) {
    return new SelectableListSelectionField(selectables, null, panelModel, key);
  }

  private SelectableListSelectionField(
          Selectable[] selectables,
          final Selectable emptyItem,
          PanelModel panelModel,
          String key) {

    setRenderer(new SelectableCellRenderer());

    comboBoxModel = new PanelComboBoxModel(panelModel, key);
    comboBoxModel.setItemList(selectables);
    setModel(comboBoxModel);

    // Null is allowed exactly when an empty item exists, so the two factories yield nullable and
    // non-nullable fields.
    setNullAllowed(!(emptyItem == null));

    if (emptyItem != null) {

      addKeyListener(new KeyListener() {

        @Override
        public void keyTyped(KeyEvent e) {
          // The selection is first cleared to null and then set to emptyItem, so the final
          // assignment is a change from null even when emptyItem was already selected.
          if (e.getKeyChar() == KeyEvent.VK_DELETE) {
              getOriginalModel().setSelectedItem(null);
              getOriginalModel().setSelectedItem(emptyItem);
          }
        }

        @Override public void keyPressed(KeyEvent e) {}
        @Override public void keyReleased(KeyEvent e) {}

      });
    }

  }

  /**
   * Replaces the items on the model created in the constructor; the renderer, the key binding and
   * any delete-key listener stay as they were.
   */
  public void setItemList(Selectable[] selectables) {
    comboBoxModel.setItemList(selectables);
  }

}
