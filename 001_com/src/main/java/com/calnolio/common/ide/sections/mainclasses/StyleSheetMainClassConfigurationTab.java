/*
 * Configuration tab for a style sheet main class. It adds only four shared main-class rows (name,
 * identifier, id and license type) and registers no listener, so no deployment or task rows are
 * added here.
 */
package com.calnolio.common.ide.sections.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.mainclasses.rowbuilder.MainClassRowKey;

import java.util.Collections;

import ln.base_data.i18n.UIText;

public class StyleSheetMainClassConfigurationTab extends DefaultRowBuilderTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = StyleSheetMainClassConfigurationTab::new;

  private StyleSheetMainClassConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"), Collections.emptyList());

    add(MainClassRowKey.PROGRAM_NAME);
    add(MainClassRowKey.PROGRAM_IDENTIFIER);
    add(MainClassRowKey.PROGRAM_ID);
    add(MainClassRowKey.LICENSE_TYPE);
  }
}
