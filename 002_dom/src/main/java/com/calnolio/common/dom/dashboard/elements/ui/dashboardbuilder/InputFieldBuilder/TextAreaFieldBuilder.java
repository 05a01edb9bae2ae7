/*
 * Builds a multi-line text area, at least 300 pixels wide, that is bound to an input field
 * element's value. Provider notifications replace the text with the value's string form, or with
 * null. Edits reach setFieldValue only when the area loses focus or commitEditing is called, not
 * on each keystroke. abortEditing restores the text from the data provider and discards
 * uncommitted edits.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.Commitable;
import com.calnolio.lisa.widgets.LNTextArea;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

/** 
 * JComponent builder creating text area for entering long text.
 */
class TextAreaFieldBuilder extends SwingInputFieldBuilder {

    TextAreaFieldBuilder(InputFieldElement element,
                         DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    /**
     * A single area for each builder instance. Its inner class is non-static, so commit and abort
     * can use this builder's setFieldValue, data provider and element.
     */
    final WidthLimitedTextArea textArea = new WidthLimitedTextArea();

    @Override
    JComponent createInputFieldComponent(DashboardUIContext uiContext) {
        textArea.setFakePreferredSize(false, false); // No fix for height
        registerListenerAndNotify(getElement().getElementID(), (source, value) -> {
            String text = value == null ? null : value.toString();
            textArea.setText(text);
        });

        textArea.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Losing focus is the only listener-driven commit; typing alone does not update
                // the provider.
                setFieldValue(textArea.getText());
            }
        });

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            uiContext.getStyleManager().registerStyleOperations(getElement(),
                    textArea,
                    DefaultStyleOperationFactory.getDefaultComponentStyleOperations(true));
        }

        return textArea;
    }

    @Override
    protected void clearField() {
        textArea.setText((String) null);
    }

    private final class WidthLimitedTextArea extends LNTextArea implements Commitable {
        /**
         * Minimum preferred width in pixels, used as the lower bound in getPreferredSize.
         */
        public static final int PREFERRED_WIDTH = 300;

        @Override
        public Dimension getPreferredSize() {
            // Only the width is adjusted. For example, a computed width of 120 becomes 300, a
            // width of 450 stays 450, and the height is left unchanged.
            Dimension preferredSize = super.getPreferredSize();
            // Do not allow to be narrower than the preferred width
            preferredSize.width = Math.max(preferredSize.width, PREFERRED_WIDTH);
            return preferredSize;
        }

        @Override
        public void commitEditing() {
            // Commits through the same path that focusLost uses.
            setFieldValue(this.getText());
        }

        @Override
        public void abortEditing() {
            // The text is reread from the builder's data provider, so unsaved edits are replaced
            // by the stored value, or by null if none is stored.
            Object value = getDataProvider().getValue(getElement().getElementID());
            setText(value == null ? null : value.toString());
        }
    }
}
