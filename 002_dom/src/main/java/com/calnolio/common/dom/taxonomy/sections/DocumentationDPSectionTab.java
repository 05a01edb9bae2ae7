/*
 * A documentation tab for a detail panel. It delegates the building of a scroll pane of
 * per-language text areas to DocumentationElementCreatorHelper and stretches that pane over the
 * whole tab in both directions. The tab icon comes from the same helper, which shows a tip icon
 * only while some documentation text exists.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DocumentationDPSectionTab extends DOMDPSectionTab {

  private static final long serialVersionUID = -7583708575200345740L;
  private DocumentationElementCreatorHelper creatorHelper;

  public DocumentationDPSectionTab(final DOMDPSectionModel dpSectionModel) {
    creatorHelper = new DocumentationElementCreatorHelper(dpSectionModel);
    final LNScrollPane scrollPane = creatorHelper.initUI();
    getFormLayout().add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
    getFormLayout().addColumnToFillIfSpaceAvailable(0);
    getFormLayout().addRowToFillIfSpaceAvailable(0);
  }

  @Override
  public Data getTabName() {
    return (Data) UIText.DE("Dokumentation");
  }

  @Override
  protected Data getTooltip() {
    return (Data) Text.NIL;
  }

  @Override
  public @NotNull
  Symbol getSymbol() {
    // The helper reads the model on each call, so the icon follows the current "keyDocumentation"
    // map.
    return creatorHelper.getSymbol();
  }

  @Override
  protected void kill() {

  }

}
