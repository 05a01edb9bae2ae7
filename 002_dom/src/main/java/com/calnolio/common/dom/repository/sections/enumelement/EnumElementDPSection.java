/*
 * Builds the detail-panel section for an enum element on top of the resource section. In DPSECTION
 * mode it puts an activation check box, bound to "activatedKey", beside the type label and inserts
 * the configuration tab first. Usage lookups for enum nodes come from the element itself, while
 * other nodes use the inherited lookup.
 */
package com.calnolio.common.dom.repository.sections.enumelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.EnumElement;
import com.calnolio.common.dom.repository.sections.resource.AbstractUriPathResourceDPSection;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collection;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class EnumElementDPSection extends AbstractUriPathResourceDPSection {

    public EnumElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
                                DOMGUIController.Options... options) {
        super(context, model, mode, options);

        if (mode == DOMGUIController.Mode.DPSECTION) {
            PanelCheckBox activated = new PanelCheckBox((Data) UIText.DE("aktiviert"));
            activated.setModelAndKey(model, "activatedKey");
            addComponentNextToTypeLabel(activated, FormAlignment.EAST);

            insertTab(0, new EnumElementConfigTab(model, context));
        }
    }

    @Override public Collection<AbstractDOMNode> getUsages(DOMUIContext context, AbstractDOMNode activeNode) {
        // An EnumElement reports its own usages, so the superclass search is skipped for it.
        if (activeNode instanceof EnumElement) {
           return ((EnumElement) activeNode).getUsages();
        }

        return super.getUsages(context, activeNode);
    }
}
