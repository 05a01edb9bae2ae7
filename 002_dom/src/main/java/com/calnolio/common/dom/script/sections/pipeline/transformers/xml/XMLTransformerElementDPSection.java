package com.calnolio.common.dom.script.sections.pipeline.transformers.xml;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputFixedOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AbstractTransformerDPSection;
import com.calnolio.lisa.help.HelpID;

public class XMLTransformerElementDPSection extends AbstractTransformerDPSection {

  /**
   * Constructor.
   *
   * @param context Context.
   * @param model is the model.
   * @param mode is the GUI mode.
   * @param helpID is the help id.
   * @param options are optional arguments.
   */
  public XMLTransformerElementDPSection(
      DOMUIContext context,
      DOMDPSectionModel model,
      DOMGUIController.Mode mode,
      HelpID helpID,
      final DOMGUIController.Options... options) {
    super(context, model, helpID, mode, options);

    // The configuration tab exists only in section mode and is placed first, ahead of the tabs
    // added by the superclass.
    if (mode.isDPSection()) {
      insertTab(0, new XMLTransformerConfigurationTab(context, model));
    }
  }

  @Override
  protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
    return new InputFixedOutputTab(model, context);
  }
}
