/*
 * Builds a boolean input component whose shape depends on the configured look-and-feel type: a
 * check box, a true/false pair of radio buttons, or a toolbar toggle button. For each shape, the
 * element's display title is bound to the button text through ButtonTextUpdater. A provider
 * listener pushes the stored value into the button, and an item listener writes the selection back
 * as a Boolean through setFieldValue. The buttons are then wrapped in a panel laid out
 * horizontally or vertically. When style sheets are active, each button gets a foreground style
 * operation and the panel gets the container defaults.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.ComponentForegroundStyleOperation;
import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Creates a RadioButton or CheckBox field.
 */
class ChoiceInputFieldBuilder extends SwingInputFieldBuilder {

    ChoiceInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext dashboardUIContext) {
        JComponent[] components;
        // Standard, MenuItem and CheckBox all produce a single check box. Both radio types produce
        // the radio pair, and ToolBarToggleButton produces a toggle button. Any other type throws.
        switch (getLayoutConfiguration().getSelectedLookAndFeelType()) {
            case Standard:
            case MenuItem:
            case CheckBox: // Fallthrough
                components = createCheckBoxComponents();
                break;
            case RadioButtonHorizontal:
            case RadioButtonVertical: // Fallthrough
                components = createRadioComponents();
                break;
            case ToolBarToggleButton:
                components = createToggleComponents();
                break;
            default:
                throw new IllegalArgumentException("snh: illegal LookAndFeelType: " + getLayoutConfiguration().getSelectedLookAndFeelType());
        }

        // Only RadioButtonHorizontal gets a horizontal layout. Every other type, including a
        // single check box or toggle button, uses the vertical radio-button layout.
        LNPanel panel = createPanel(getLayoutConfiguration().getSelectedLookAndFeelType(), components);


        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            // Each button gets only the foreground operation. The container defaults are applied
            // to the panel alone.
            List styleOperations = new ArrayList<>();
            styleOperations.add(ComponentForegroundStyleOperation.INSTANCE);

            for (JComponent component : components) {
                dashboardUIContext.getStyleManager().registerStyleOperations(getElement(), component, styleOperations);
            }
            dashboardUIContext.getStyleManager().registerStyleOperations(getElement(), panel,
                    DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
        }

        return panel;
    }

    private JComponent[] createCheckBoxComponents() {
        final LNCheckBox checkBox = new LNCheckBox();

        publishDisplayTitle(new ButtonTextUpdater(checkBox));

        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            public void valuesChanged(Object oldValue, Object newValue) {
                // The raw provider value is handed to the check box as is.
                checkBox.setValue(newValue);
            }
        });
        checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // SELECTED stores true and DESELECTED stores false.
                setFieldValue(itemEvent.getStateChange() == ItemEvent.SELECTED);
            }
        });
        return new JComponent[]{checkBox};
    }

    /**
     * The true button carries the element's display title. The false button's text comes from the
     * separate radio-button text configuration in bindRadioButtonText.
     */
    private JComponent[] createRadioComponents() {
        final LNRadioButton trueRadioButton = new LNRadioButton();

        publishDisplayTitle(new ButtonTextUpdater(trueRadioButton));

        final LNRadioButton falseRadioButton = new LNRadioButton();

        bindRadioButtonText(new ButtonTextUpdater(falseRadioButton));

        // The ButtonGroup makes the two buttons mutually exclusive. Selecting the false button
        // therefore deselects the true one, which fires its item listener with false, so the false
        // button needs no listener of its own.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueRadioButton);
        buttonGroup.add(falseRadioButton);

        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            public void valuesChanged(Object oldValue, Object newValue) {
                // Expects the provider to hold a Boolean. Both buttons are set explicitly so the
                // group always reflects the stored value.
                boolean value = (Boolean) newValue;
                trueRadioButton.setSelected(value);
                falseRadioButton.setSelected(!value);
            }
        });

        trueRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                setFieldValue(itemEvent.getStateChange() == ItemEvent.SELECTED);
            }
        });

        return new JComponent[]{trueRadioButton, falseRadioButton};
    }

    private static LNPanel createPanel(UIElement.LookAndFeelType lookAndFeelType, Component... components) {
        final InnerFormPanel panel;
        if (lookAndFeelType == UIElement.LookAndFeelType.RadioButtonHorizontal) {
            panel = InnerFormPanel.createWithHorizontalRadioButtonsLayout(components);
        } else {
            panel = InnerFormPanel.createWithVerticalRadioButtonsLayout(components);
        }

        return panel;
    }

    /**
     * Chooses the false button's text by the configured text type. NoTitle gives null, ElementName
     * gives the element's toString, and Individual gives the configured text. Reference subscribes
     * the listener to the referenced element, so later changes update the text, and reads its
     * current value as a String. With no reference set, the title stays null. The final call
     * pushes the initial title once, with null as the old value.
     */
    final void bindRadioButtonText(DataProvider.DataProviderListener listener) {
        String title = null;
        switch (getLayoutConfiguration().getSelectedRadioButtonTextType()) {
            case NoTitle:
                title = null;
                break;
            case ElementName:
                title = getElement().toString();
                break;
            case Individual:
                title = getLayoutConfiguration().getRadioButtonIndividualText();
                break;
            case Reference:
                final TextReference reference = getLayoutConfiguration().getRadioButtonTextReference();
                if (reference != null) {
                    getDataProvider().addDataProviderListener(reference.getElementID(), listener);
                    title = (String) DataUtil.getJavaObject(getDataProvider().getValue(reference.getElementID()));
                }
                break;
            default:
                throw new RuntimeException(String.format("Unknown TextType: %s", getLayoutConfiguration().getSelectedRadioButtonTextType()));
        }
        listener.valuesChanged(null, title);
    }

    private JComponent[] createToggleComponents() {
        // Created with NIL text, symbol and tooltip. Its text is filled in by the display-title
        // binding.
        final LNToggleButton toggleButton = LNToggleButton.createToolbarToggleButton(Text.NIL,
                Symbol.NIL, Text.NIL);

        publishDisplayTitle(new ButtonTextUpdater(toggleButton));

        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            public void valuesChanged(Object oldValue, Object newValue) {
                // Skips the update only when old and new values are the same object reference.
                if (oldValue != newValue) {
                    toggleButton.setSelected((Boolean) newValue);
                }
            }
        });

        toggleButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                setFieldValue(itemEvent.getStateChange() == ItemEvent.SELECTED);
            }
        });
        return new JComponent[]{toggleButton};
    }

    /**
     * Turns any provider value into button text via toString. A null value passes null to
     * Text.safeValueOf.
     */
    private static class ButtonTextUpdater implements DataProvider.DataProviderListener {

        private final LocalizedTextAndToolTipSwingAbstractButton button;

        private ButtonTextUpdater(LocalizedTextAndToolTipSwingAbstractButton button) {
            this.button = button;
        }

        public void valuesChanged(Object oldValue, Object newValue) {
            button.setText(Text.safeValueOf(newValue != null ? newValue.toString() : null));
        }
    }
}
