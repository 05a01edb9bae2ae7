/*
 * Title panel variant whose individual text is a single-line field bound to individualKey. It
 * offers all four title types, including NoTitle.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.lisa.panelwidgets.PanelStringField;

import java.util.EnumSet;

import javax.swing.JComponent;

public class IndividualTextPanel extends AbstractIndividualTextPanel {

    /**
     * Has no initializer, so the field assigned during the superclass constructor keeps its value;
     * an initializer of null would reset it afterwards.
     */
    private PanelStringField textField;

    public IndividualTextPanel(final DOMUIContext ctx,
                               final DOMDPSectionModel model,
                               final String propertyName,
                               final String individualKey,
                               final String referenceKey) {
        super(ctx, model, propertyName, individualKey, referenceKey);
    }

    @Override
    protected JComponent getIndividualTextComponent(final DOMDPSectionModel model, final String individualKey) {
        // Called from the superclass constructor before this class's constructor body runs, so the
        // field is created here on first use and returned again on later calls.
        if (textField == null) {
            textField = new PanelStringField(model, individualKey);
        }
        return textField;
    }

    @Override
    protected void setTextComponentVisible(final boolean visible) {
        // The field already exists here, because the superclass lays out its components before it
        // first updates visibility.
        textField.setVisible(visible);
    }

    @Override
    protected EnumSet<UIElement.TitleType> getAvailableTitleTypes() {
        return EnumSet.of(UIElement.TitleType.NoTitle, UIElement.TitleType.ElementName, UIElement.TitleType.Individual, UIElement.TitleType.Reference);
    }

}
