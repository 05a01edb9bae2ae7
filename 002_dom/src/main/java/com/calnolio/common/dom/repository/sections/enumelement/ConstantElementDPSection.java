/*
 * Builds the detail-panel section for a constant element on top of the inherited resource section,
 * and adds a fields tab only when the mode is DPSECTION.
 */
package com.calnolio.common.dom.repository.sections.enumelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.repository.sections.resource.AbstractUriPathResourceDPSection;

public class ConstantElementDPSection extends AbstractUriPathResourceDPSection {

    public ConstantElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
                                    DOMGUIController.Options... options) {
        super(context, model, mode, options);

        if (mode == DOMGUIController.Mode.DPSECTION) {
            // Index 0 puts the fields tab ahead of any tabs the superclass has already added.
            insertTab(0, new ConstantElementFieldsTab(model, context));
        }
    }
}
