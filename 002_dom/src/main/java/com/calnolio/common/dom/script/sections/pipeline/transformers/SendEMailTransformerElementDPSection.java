/*
 * Assembles the detail-panel section of the email transformer. A help id is passed only in
 * DPSECTION mode, and when the mode is a detail-panel section the SendEMailConfigurationTab is
 * inserted at index 0 so it comes first. The input/output tab is an InputEqualsOutputTab.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.lisa.help.HelpID;

public class SendEMailTransformerElementDPSection extends AbstractTransformerDPSection {
   public SendEMailTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
      // Any other mode passes a null help id to the superclass.
      super(context, sectionModel, mode == DOMGUIController.Mode.DPSECTION ? HelpID.create("ScriptDesigner.SendEMailTask") : null, mode, options);
      if (mode.isDPSection()) {
         this.insertTab(0, new SendEMailConfigurationTab(context, sectionModel));
      }

   }

   @Override
   protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel sectionModel) {
      return new InputEqualsOutputTab(sectionModel, context);
   }
}
