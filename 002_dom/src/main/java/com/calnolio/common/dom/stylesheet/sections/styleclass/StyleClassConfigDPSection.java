package com.calnolio.common.dom.stylesheet.sections.styleclass;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.StylePropertyTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * The detailpanel section for the style class editor
 */
public class StyleClassConfigDPSection extends DefaultDOMDPSection {

    private final StylePropertyTab propertyTab;
    private final StyleClassElement styleClass;

    private final PanelCheckBox publicCheckBox = new PanelCheckBox(UIText.DE("Öffentlich"));

    /**
     * Constructs a new StyleClassConfigDPSection
     *
     * @param context The context.
     * @param currentObject The section model for this detailpanelsection.
     * @param controller The mode of this detailpanelsection.
     * @param style The edited style class element.
     * @param options The section options.
     */
    public StyleClassConfigDPSection(DOMUIContext context, DOMDPSectionModel currentObject,
                                     DOMGUIController.Mode controller, StyleClassElement style, DOMGUIController.Options... options) {
        // The section is set up by the superclass before the fields it relies on are assigned; the
        // style class must be stored before buildLayout reads its element ID.
        super(context, currentObject, controller, options);
        this.styleClass = style;
        // The property tab is bound to the same section model as this section, so both edit one
        // object.
        propertyTab = new StylePropertyTab(context, currentObject, true, true);
        // Layout runs last because it needs styleClass and propertyTab to be non-null.
        buildLayout(currentObject);
    }

    private void buildLayout(DOMDPSectionModel model) {
        // The checkbox reads and writes the model entry under the key "public".
        publicCheckBox.setModelAndKey(model, "public");
        // The UUID is shown as a plain label, so it is read-only in this section.
        addGeneralPanelRow(LNLabel.createCaption(UIText.DE("UUID:")), FormAlignment.LABEL_WEST,
                           new LNLabel(Text.safeValueOf(styleClass.getElementID().encode())), FormAlignment.WEST);
        addGeneralPanelRow(publicCheckBox, FormAlignment.WEST);
        // Index 0 puts the property tab in front of any tabs the superclass added.
        insertTab(0, propertyTab);
    }
}
