/*
 * Builds the detail panel section for enum folders: the shared taxonomy section gets only the
 * symbol-format display component and the folder help topic, and a folder configuration tab is
 * then placed in front.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.lisa.help.HelpID;

import java.util.Arrays;

/**
 * DPSection for {@link EnumFolderElement}.
 */
public class EnumFolderDPSection extends DefaultLNTaxDPSection {

  private static final long serialVersionUID = -7026275680297980467L;

  public EnumFolderDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode) {
    super(uiContext, sectionModel, Arrays.asList(DisplayComponents.SYMBOL_FORMAT),
          HelpID.create("ReportBookDesigner.Folder"), mode);
    // Index 0 puts the configuration tab ahead of any tab the superclass added.
    insertTab(0, new FolderConfigurationTab(sectionModel));
  }

}
