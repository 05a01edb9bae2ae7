/*
 * Builds a single-line text field bound to an input field element's value. Provider notifications
 * show the value's string form, and every "value" property change sends the field's value to
 * setFieldValue. clearField sets the text to a null string. Style operations are registered only
 * while the style-sheet preview is active.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.field.StringField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/** 
 * JComponent builder creating text field for entering input fields
 */
class StringFieldBuilder extends SwingInputFieldBuilder {

    StringFieldBuilder(InputFieldElement element,
                       DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    /**
     * One field per builder instance, created at construction; createInputFieldComponent returns
     * this field and clearField acts on it.
     */
    final StringField stringField = new StringField();

    @Override
    JComponent createInputFieldComponent(DashboardUIContext uiContext) {

        registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object source, final Object value) {
                // Any non-null value is shown through toString, for example Integer 42 becomes
                // "42"; null stays null.
                stringField.setValue(value == null ? null : value.toString());
            }
        });

        stringField.addPropertyChangeListener("value", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setFieldValue(stringField.getValue());
            }
        });

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            // true is passed to the default component style factory here, whereas the password,
            // posting period and file name builders pass false.
            uiContext.getStyleManager().registerStyleOperations(getElement(),
                    stringField,
                    DefaultStyleOperationFactory.getDefaultComponentStyleOperations(true));
        }

        return stringField;
    }

    @Override
    protected void clearField() {
        stringField.setStringValue(null);
    }
}
