/*
 * Builds a "Beschreibung" tab holding a single description panel bound to the model key
 * "description", with a fallback text built from the current node's name.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

public class IDEDescriptionTab extends AbstractIDEDetailPanelTab {

  public static final TabMetaInfo TAB_META_INFO = IDEDescriptionTab::new;

  public IDEDescriptionTab(IDEContext context, IDEDPSectionModel model) {
    super(context, model, UIText.DE("Beschreibung"));

    // The supplier runs on demand, so it reads whichever node is current at that time.
    DescriptionPanel descriptionPanel = new DescriptionPanel(context, model, "description", () -> buildDescriptionText(model));

    addFillableRow(Text.NIL,descriptionPanel, FormAlignment.BOTH_FILL);
  }

  @Override
  public void activate() {

  }

  @Override
  public void deactivate() {

  }

  private static Data buildDescriptionText(IDEDPSectionModel model) {
    // A node named "Orders" gives the displayed heading, a line separator, then "Orders".
    return TextBlock.safeValueOf(String.format("%s%n%s", DisplayDataFormatContextManager.toDisplayString(UIText.DE("Beschreibung")), model.getCurrentNode().getNodeName()));
  }
}
