/*
 * Builds the detail-panel section for a border configuration and, only in DPSECTION mode, inserts
 * a tab for editing edges and corners ahead of the inherited tabs. The tab reads the
 * LNBorderConfig stored under the model key "config" and gives it to both a selection panel and a
 * settings panel. The settings panel also receives the selection panel, which ties it to the parts
 * the user picks. The tab stacks the two panels and detaches the settings panel's listeners when
 * it is killed.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.border;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class BorderConfigDPSection extends DefaultDOMDPSection {

  public BorderConfigDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode baseDpMode, DOMGUIController.Options... options) {
    super(uiContext, sectionModel, baseDpMode, options);

    if (baseDpMode == DOMGUIController.Mode.DPSECTION) {
      insertTab(0, new BorderPartsTab(sectionModel, uiContext));
    }
  }

  private static final class BorderPartsTab extends DOMDPSectionTab {
    private final BorderPartSettingPanel settingPanel;
    private final BorderPartSelectionPanel selectionPanel;

    public BorderPartsTab(DOMDPSectionModel sectionModel, DOMUIContext uiContext) {
      super(true);

      // The cast throws ClassCastException if the model holds another type under "config".
      final LNBorderConfig config = (LNBorderConfig) sectionModel.get("config");

      selectionPanel = new BorderPartSelectionPanel(UIText.DE("Kanten und Ecken"), config);
      // The selection panel has to be built first because the settings panel takes it as a
      // constructor argument.
      settingPanel = new BorderPartSettingPanel(selectionPanel, UIText.DE("Details"), sectionModel, uiContext, config);

      layoutComponents();
    }

    @Override
    public Data getTabName() {
      return UIText.DE("Kanten und Ecken");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
      return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
      return Text.NIL;
    }

    @Override
    protected void kill() {
      // Detaches the settings panel's listeners when the tab is torn down.
      settingPanel.detachListeners();
    }

    private void layoutComponents() {
      final FormLayout layout = FormLayout.createEmbeddedDefault(this);

      layout.add(0, 0, selectionPanel, FormAlignment.BOTH_FILL);
      layout.add(0, 1, settingPanel, FormAlignment.BOTH_FILL);

      // Column 0 and row 1 take any spare space, so as the tab grows the settings panel in row 1
      // gets the extra height while the selection panel in row 0 does not.
      layout.addColumnToFillIfSpaceAvailable(0);
      layout.addRowToFillIfSpaceAvailable(1);
    }
  }
}
