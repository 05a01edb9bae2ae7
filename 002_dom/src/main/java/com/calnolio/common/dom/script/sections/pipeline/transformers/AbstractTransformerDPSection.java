/*
 * Base for transformer detail-panel sections that, in detail-panel mode only, adds an activation
 * checkbox beside the type label and puts an input/output tab and a debug tab at the front of the
 * tab list. Subclasses swap the input/output tab through createInputOutputTab and add their own
 * tabs ahead of these with insertTab(0, ...).
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.InputOutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;

public abstract class AbstractTransformerDPSection extends DefaultDOMDPSection
{
    private final PanelCheckBox activatedCheckBox= new PanelCheckBox(UIText.DE("aktiviert"));

    protected AbstractTransformerDPSection(final DOMUIContext context, final DOMDPSectionModel dpSectionModel,
            final HelpID id, DOMGUIController.Mode mode, final DOMGUIController.Options... options)
    {
        super(context, dpSectionModel, id, mode, options);

        if (mode.isDPSection())
        {
            activatedCheckBox.setModelAndKey(dpSectionModel, "activated");
            addComponentNextToTypeLabel(activatedCheckBox, FormAlignment.EAST);

            // The cast needs a Boolean under this key; the listener below repeats this read
            // whenever the value changes, so the checkbox stays usable only while the ancestor is
            // activated.
            activatedCheckBox.setUsable((boolean) dpSectionModel.get("isAncestorActivated"));
            dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("isAncestorActivated", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    activatedCheckBox.setUsable((boolean) dpSectionModel.get("isAncestorActivated"));
                }
            });

            // Both tabs go to index 0, so the input/output tab inserted next lands before the
            // debug tab.
            insertTab(0, new DebugTab(dpSectionModel));
            insertTab(0, createInputOutputTab(context, dpSectionModel)); // custom page
        }
    }

    /**
     * Called from this constructor, so an override runs before the subclass's own fields are set
     * and must not use them.
     */
    protected DOMDPSectionTab createInputOutputTab(final DOMUIContext context, final DOMDPSectionModel dpSectionModel)
    {
        return new InputOutputTab(context, dpSectionModel);
    }
}
