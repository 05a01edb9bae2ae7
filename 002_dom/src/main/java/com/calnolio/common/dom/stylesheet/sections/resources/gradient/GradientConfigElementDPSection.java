package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;

/**
 * Detail panel section for gradient elements that adds a configuration tab.
 */
public class GradientConfigElementDPSection extends DefaultDOMDPSection {
    /**
     * Erzeugt ein neues Oberflächenelement aus dem übergebenen UI-Kontext,
     * dem beigefügten Detailansicht-Modell und einem beigefügten Modus.
     *
     * @param uiContext          UIContext
     * @param model              DOMDPSectionModel
     * @param mode               DOMGUIController.Mode
     * @param predefinedSections Vordefinierte Details
     */
    public GradientConfigElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode,
                                          DOMGUIController.Options... predefinedSections)
    {
        // The tab is inserted only after the superclass has built its predefined sections.
        super(uiContext, model, null, mode, predefinedSections);
        addConfigTab(uiContext, model, mode);
    }

    private void addConfigTab(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode)
    {
        // The configuration tab appears only in DPSECTION mode and goes in front of the other
        // tabs.
        if (mode.equals(DOMGUIController.Mode.DPSECTION))
            insertTab(0, new GradientConfigTab(uiContext, model));
    }
}
