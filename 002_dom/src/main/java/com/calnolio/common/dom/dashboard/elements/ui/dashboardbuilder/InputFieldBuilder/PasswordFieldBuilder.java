/*
 * Builds a password field bound to an input field element's value. Provider notifications reload
 * its text, and "value" property changes send the field's cell editor value to setFieldValue.
 * Style operations are registered only while the style-sheet preview is active.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.field.LNPasswordField;

import javax.swing.JComponent;

class PasswordFieldBuilder extends SwingInputFieldBuilder {

	PasswordFieldBuilder(InputFieldElement element,
                            DOMVariableDataProvider dataProvider) {
		super(element, dataProvider);
	}

	@Override
	JComponent createInputFieldComponent(final DashboardUIContext uiContext) {
		final LNPasswordField passwordField = new LNPasswordField();
		// The listener ignores its value argument and rereads the element's value from the
		// dashboard context's data provider. After DataUtil converts it to a plain Java object,
		// that value must be a String or null for the cast to succeed.
		registerListenerAndNotify(getElement().getElementID(), (source, value) -> passwordField.setText((String) DataUtil.getJavaObject(uiContext.getDataProvider().getValue(getElement().getElementID()))));
		passwordField.addPropertyChangeListener("value", evt -> setFieldValue((Object) passwordField.getCellEditorValue()));
		
		if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
		    uiContext.getStyleManager().registerStyleOperations(getElement(),
		            passwordField,
	                DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));
		}
		return passwordField;
	}
}
