package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.lisa.help.HelpID;

/**
 * Filtering leaves the row structure unchanged, which is why the input/output tab shows the input
 * as the output.
 */
public class FilterDataSetTransformerElementDPSection extends AbstractTransformerDPSection
{

  /**
   * Creates a new {@code FilterDataSetTransformerElementDPSection} for the specified detail panel
   * model and GUI controller. If the specified mode is a detail panel section mode, a
   * {@link FilterDataSetConfigTab} is created and added as the first tab.
   */
  public FilterDataSetTransformerElementDPSection(final DOMUIContext context, final DOMDPSectionModel model,
      final DOMGUIController.Mode mode, final DOMGUIController.Options... options)
  {
    super(context, model, HelpID.create("ScriptDesigner.FilterDataTransformer"), mode, options);
    // The configuration tab is only added in detail panel mode and is placed first, ahead of the
    // tabs from the superclass.
    if (mode.isDPSection())
    {
      insertTab(0, new FilterDataSetConfigTab(context, model));
    }
  }


  @Override
  protected DOMDPSectionTab createInputOutputTab(final DOMUIContext context, final DOMDPSectionModel model)
  {
    return new InputEqualsOutputTab(model, context);
  }

}
