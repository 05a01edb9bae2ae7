/*
 * Builds a text field for posting periods that accepts only digits and '-' and is bound to the
 * element's value in the data provider. Provider values pass through
 * ValueConverter.toPostingPeriodString before display, and each "value" change sends the field's
 * string value to setFieldValue. The style operations are registered without checking the
 * style-sheet preview flag, unlike the other builders in this package.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.widgets.field.RestrictedStringField;
import com.calnolio.lisa.widgets.field.StringField;

import javax.swing.JComponent;

/**
 * JComponent builder creating a restricted text field for entering posting periods
 */
class PostingPeriodFieldBuilder extends SwingInputFieldBuilder {

	// accepts only digits and '-'
	private final StringField restrictedField = new RestrictedStringField("", (c) -> Character.isDigit(c) || c == '-');

	/**
	 * The restricted field is created with the builder, so createInputFieldComponent and
	 * clearField act on the same component instance.
	 */
	PostingPeriodFieldBuilder(InputFieldElement element,
							 DOMVariableDataProvider dataProvider) {
		super(element, dataProvider);
	}

	@Override
	JComponent createInputFieldComponent(final DashboardUIContext uiContext) {

		registerListenerAndNotify(getElement().getElementID(), (source, value) -> restrictedField.setValue(ValueConverter.toPostingPeriodString(value)));

		restrictedField.addPropertyChangeListener("value", evt -> setFieldValue(restrictedField.getStringValue()));

		uiContext.getStyleManager().registerStyleOperations(getElement(),
				restrictedField, DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));

		return restrictedField;
	}

	@Override
	protected void clearField() {
		// Clearing sets a null string value on the same field that createInputFieldComponent
		// returned.
		restrictedField.setStringValue(null);
	}
}
