/*
 * Single-line title panel for text elements that removes the NoTitle option, leaving element name,
 * individual text and reference.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;

import java.util.EnumSet;

public class IndividualTextPanelForTextElement extends IndividualTextPanel {

    public IndividualTextPanelForTextElement(final DOMUIContext ctx, final DOMDPSectionModel model, final String propertyName, final String individualKey, final String referenceKey) {
        super(ctx, model, propertyName, individualKey, referenceKey);
    }

    /**
     * Only the type list differs from the parent; it is read in the superclass constructor, so it
     * must not use instance state.
     */
    @Override
    protected EnumSet<UIElement.TitleType> getAvailableTitleTypes() {
        return EnumSet.of(UIElement.TitleType.ElementName, UIElement.TitleType.Individual, UIElement.TitleType.Reference);
    }

}
