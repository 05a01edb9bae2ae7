/*
 * Title panel variant whose individual text is a multi-line area bound to individualKey; it offers
 * element name, individual text or reference, but no option without a title.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.lisa.panelwidgets.PanelStringArea;

import java.util.EnumSet;

import javax.swing.JComponent;

public class IndividualMultiLineTextPanel extends AbstractIndividualTextPanel {

    /**
     * Has no initializer, so the value set during the superclass constructor survives; an
     * initializer of null would clear it once that constructor returns.
     */
    private PanelStringArea textArea;

    public IndividualMultiLineTextPanel(final DOMUIContext ctx,
                                        final DOMDPSectionModel model,
                                        final String propertyName,
                                        final String individualKey,
                                        final String referenceKey) {
        super(ctx, model, propertyName, individualKey, referenceKey);
    }

    @Override
    protected JComponent getIndividualTextComponent(final DOMDPSectionModel model, final String individualKey) {
        // This runs inside the superclass constructor, before this class's constructor body, so
        // the area is created here on the first call and reused on later calls.
        if (textArea == null) {
            textArea = new PanelStringArea(model, individualKey);
        }
        return textArea;
    }

    @Override
    protected void setTextComponentVisible(final boolean visible) {
        // Only reached after the area exists, because the superclass builds its layout before the
        // first visibility update.
        textArea.setVisible(visible);
    }

    @Override
    protected EnumSet<UIElement.TitleType> getAvailableTitleTypes() {
        return EnumSet.of(UIElement.TitleType.ElementName, UIElement.TitleType.Individual, UIElement.TitleType.Reference);
    }

}
