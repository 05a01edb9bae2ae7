/*
 * Folder variant of the taxonomy section. It passes only SYMBOL_FORMAT, which the parent ignores,
 * so no namespace row is built. It uses the folder help ID and puts a FolderConfigurationTab at
 * tab index 0.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;

import java.util.Arrays;

/**
 * The Class DefaultLNTaxFolderDPSection.
 */
public class DefaultLNTaxFolderDPSection extends DefaultLNTaxDPSection {

  private static final long serialVersionUID = -5151003556772301233L;

  public DefaultLNTaxFolderDPSection(final DOMUIContext uiContext,
      final DOMDPSectionModel dpSectionModel, final DOMGUIController.Mode mode,
      final DOMGUIController.Options... options) {

    super(uiContext, dpSectionModel, Arrays.asList(DisplayComponents.SYMBOL_FORMAT),
        HelpID.create("ReportBookDesigner.Folder"), mode, options);

    // This runs after super returns, so the folder tab is inserted at index 0 once the parent's
    // setup is complete.
    insertTab(0, new FolderConfigurationTab(dpSectionModel));
  }

}
