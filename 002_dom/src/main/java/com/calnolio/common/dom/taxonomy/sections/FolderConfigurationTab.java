/*
 * Tab with two form rows, a symbol chooser and a row-format chooser, each bound to the section
 * model by its own key. The rows sit in the overlaying form layout, which is shown through a
 * scroll pane that fills the tab. Callers can add more components under the two rows through
 * addToLayout. kill deactivates the symbol chooser.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class FolderConfigurationTab extends DOMDPSectionTab {

  private final LNLabel symbolLabel = LNLabel.createCaption((Data) UIText.DE("Symbol:"));
  private final LNLabel formatLabel = LNLabel.createCaption((Data) UIText.DE("Formatierung:"));

  private SymbolChooser symbolChooser;
  private ListSelectionField formatChooser;

  public FolderConfigurationTab(DOMDPSectionModel sectionModel) {
    FormLayout layout = getOverlayingFormLayout();

    // The chooser is bound to keyIconId; its initial selection is taken from the current node's
    // symbol.
    symbolChooser = new SymbolChooser((byte) 3, sectionModel, "keyIconId");
    symbolChooser.setSelectedSymbol(sectionModel.getCurrentNode().getSymbol());

    formatChooser = new RowFormatChooser(sectionModel, "keyFormatId");
    // The popup is sized from preferred sizes, with the controller given the chooser itself.
    formatChooser.setPopupSizeController(new PreferredSizePopupSizeController(formatChooser));

    // Column 0 holds the captions and each chooser spans columns 1 and 2. Only rows 0 and 1 are
    // used, which is what the y + 2 shift in addToLayout relies on.
    layout.add(0, 0, symbolLabel, FormAlignment.LABEL_WEST);
    layout.add(1, 0, 2, 1, symbolChooser);

    layout.add(0, 1, formatLabel, FormAlignment.LABEL_WEST);
    layout.add(1, 1, 2, 1, formatChooser);

    LNScrollPane scrollPane = getScrollPane();

    // The scroll pane fills cell 0,0 of the tab's own layout and takes spare rows and columns, so
    // the form grows with the tab.
    getFormLayout().add(0, 0, scrollPane, FormAlignment.BOTH_FILL);

    getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
    getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
  }

  /**
   * Coordinates are relative to the area under the two chooser rows: addToLayout(0, 1, c, a) puts
   * c at column 0, row 3 of the overlaying layout.
   */
  public void addToLayout(int x, int y, Component component, FormAlignment alignment) {
    // We want to place something below the two form fields (symbol and format), so we need to move the
    // y-coordinate.
    getOverlayingFormLayout().add(x, y + 2, component, alignment);
  }

  @Override
  @NotNull
  public Data getTabName() {
    return (Data) UIText.DE("Konfiguration");
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.NIL;
  }

  @Override
  @NotNull
  protected Data getTooltip() {
    return (Data) Text.NIL;
  }

  /**
   * Only the symbol chooser is deactivated; the format chooser gets no such call.
   */
  @Override
  protected void kill() {
    symbolChooser.deactivate();
  }
}
