/*
 * Builds a form titled "Stil" with a single look-and-feel combo box bound to keyLookAndFeel of the
 * section model, plus an optional style configuration section. The item list follows
 * keyAvailableLookAndFeelTypes through a listener bound in the constructor. deactivate removes
 * that listener and deactivates the style panel and the field. The protected getters expose the
 * inner layout, the next free row, the field and the model, so subclasses can add rows to the same
 * form.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumSet;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class LookAndFeelAndStylePanel extends FormPanel {

    /**
     * Row counter for the inner layout; buildLayout uses row 0 for look and feel, so it is 1
     * afterwards.
     */
    private int nextRowIndex = 0;
    /**
     * Assigned in buildLayout, which the constructor calls, so it is set once construction
     * finishes.
     */
    private FormLayout innerFormLayout;
    private final DOMDPSectionModel dpSectionModel;
    private final ListSelectionField lookAndFeelSelectionField;
    private final PanelComboBoxModel lookAndFeelModel;

    @Nullable
    private DefaultStyleConfigurationPanel styleConfigurationPanel;
    /**
     * Kept as a field so that deactivate can remove the same instance that bindProperty
     * registered.
     */
    private final PropertyChangeListener availableLookAndFeelTypesListener = event -> updateLookAndFeelItems();

    public LookAndFeelAndStylePanel(DOMDPSectionModel sectionModel,
                                    DOMUIContext ctx,
                                    DOMGUIController.Mode mode,
                                    boolean editable) {
        super(UIText.DE("Stil"), false);
        dpSectionModel = sectionModel;

        lookAndFeelModel = new PanelComboBoxModel(sectionModel, "keyLookAndFeel");
        lookAndFeelModel.setModelAndKey(sectionModel, "keyLookAndFeel");
        EnumSet<UIElement.LookAndFeelType> lookAndFeelTypes = (EnumSet<UIElement.LookAndFeelType>)sectionModel.get("keyAvailableLookAndFeelTypes");
        // Expects an EnumSet under this key; its constants become the items in enum declaration
        // order.
        lookAndFeelModel.setItemList(lookAndFeelTypes.toArray());
        lookAndFeelSelectionField = new ListSelectionField(lookAndFeelModel);
        lookAndFeelSelectionField.activate();
        bindProperty(sectionModel, "keyAvailableLookAndFeelTypes", availableLookAndFeelTypesListener);
        synchronizePreferredSize();

        buildLayout(ctx, mode, editable);
    }

    /**
     * Without this call, the listener stays registered on the section model.
     */
    public void deactivate() {
        dpSectionModel.getPropertyChangeFacade().removePropertyChangeListener("keyAvailableLookAndFeelTypes", availableLookAndFeelTypesListener);
        if (styleConfigurationPanel != null) {
            styleConfigurationPanel.deactivate();
        }
        lookAndFeelSelectionField.deactivate();
    }

    /**
     * Returns the first row not taken by this class's own look-and-feel row, so subclasses can
     * append below it.
     */
    protected int getGeneralPanelNextRowIndex() {
        return nextRowIndex;
    }

    protected FormLayout getInnerFormLayout() {
        return innerFormLayout;
    }

    protected ListSelectionField getLookAndFeelSelectionField() {
        return lookAndFeelSelectionField;
    }

    protected DOMDPSectionModel getDpSectionModel() {
        return dpSectionModel;
    }

    private void buildLayout(DOMUIContext ctx,
                             DOMGUIController.Mode mode,
                             boolean editable) {
        InnerFormPanel generalInnerFormPanel = new InnerFormPanel();
        innerFormLayout = FormLayout.createEmbeddedDefault(generalInnerFormPanel);

        // Column 0 of the outer form takes the spare width. The general panel fills its cell at
        // (0,0), with default gaps before it horizontally and vertically.
        addColToFillIfSpaceAvailable(0);
        add(0, 0, generalInnerFormPanel, FormAlignment.BOTH_FILL);
        setHorizontalGapBefore(generalInnerFormPanel, FormGap.DEFAULT_GAP);
        setVerticalGapBefore(generalInnerFormPanel, FormGap.DEFAULT_GAP);

        innerFormLayout.add(0, nextRowIndex, LNLabel.createCaption(UIText.DE("Look and Feel:")));
        innerFormLayout.add(1, nextRowIndex++, lookAndFeelSelectionField);


        // The style section appears only in DP section mode, and then only when the current DOM
        // root is a StyleableDOMRootNode and the STYLE_SHEETS preview feature is active. Otherwise
        // styleConfigurationPanel stays null, which deactivate checks.
        if (mode.isDPSection()) {
            if (ctx.getCurrentDOMSection().getCurrentDOMRoot() instanceof StyleableDOMRootNode
                    && FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
                styleConfigurationPanel = new DefaultStyleConfigurationPanel(innerFormLayout, nextRowIndex, ctx, dpSectionModel, editable);
            }
        }

    }

    private void updateLookAndFeelItems() {
        EnumSet<UIElement.LookAndFeelType> temp = (EnumSet<UIElement.LookAndFeelType>)this.dpSectionModel.get("keyAvailableLookAndFeelTypes");
        this.lookAndFeelModel.setItemList(temp.toArray());
    }

    /**
     * Stores the size measured with the initial item list as the field's preferred size.
     */
    private void synchronizePreferredSize() {
        Dimension dimension = lookAndFeelSelectionField.getPreferredSize();
        lookAndFeelSelectionField.setPreferredSize(dimension);
    }

    /**
     * Fires the listener once with a synthetic event carrying the current value, so the items are
     * refreshed at once, and then subscribes it to that key.
     */
    private static void bindProperty(PanelModel model, String key, PropertyChangeListener listener) {
        listener.propertyChange(new PropertyChangeEvent(model, key, null, model.get(key)));
        model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
    }
}
