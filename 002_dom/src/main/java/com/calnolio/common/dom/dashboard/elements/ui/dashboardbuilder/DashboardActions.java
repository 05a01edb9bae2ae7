package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.LNAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_util.Util;

/**
 * The dashboard actions used by the components which are located within dashboards.
 */
class DashboardActions {

	/**
	 * Action that toggles a boolean value on an {@link InputFieldElement}.
	 */
	static class ToggleBooleanAction extends LNAction {

		private final DashboardUIContext context;
		private final InputFieldElement inputField;

		ToggleBooleanAction(DashboardUIContext context, final InputFieldElement inputField) {
			super((Data) Text.safeValueOf(AbstractDashboardBuilder.getText(inputField, context, AbstractDashboardBuilder.TextType.Text)));
			this.context = context;
			this.inputField = inputField;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			Data value = context.getDataProvider().getValue(inputField.getElementID());

			// Only an exact Boolean.TRUE counts as true, so a null or non-Boolean value toggles to
			// true.
			final boolean bool = DataUtil.getJavaObject(value) == Boolean.TRUE;
			// The new value is converted back to the field's own data type rather than stored as a
			// plain Java boolean.
			context.getDataProvider().setValue(inputField.getElementID(), DataUtil.convertValue(UserDefinedDataType.valueOf(value.getDataType()), !bool));
		}

	}

	/**
	 * Action that selects a value on an input field from a list.
	 */
	static class ValueSelectAction extends AbstractAction {

		private final DashboardUIContext context;
		private final InputFieldElement inputField;
		private final Data value;

		ValueSelectAction(DashboardUIContext context, final InputFieldElement inputField, final Data value) {
			// The action label is the display form of the value, not its raw data.
			super(inputField.getValueSourceConfiguration().toDisplayValue(context.getDataProvider(), value).toString());
			this.context = context;
			this.inputField = inputField;
			this.value = value;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			Data savedValue = context.getDataProvider().getValue(inputField.getElementID());
			//	in case we have selected the already selected value again and the input field is optional
			if (Util.equals(savedValue, this.value) && inputField.isOptionalDeclarationValue()) {
				// we are resetting its value to an empty one
				context.getDataProvider().setValue(inputField.getElementID(), value.getDataType().NIL());
			} else {
				// The selected value is converted to the type of the stored value, so the field's
				// data type never changes through selection.
				context.getDataProvider().setValue(inputField.getElementID(), savedValue.getDataType().convert(value));
			}
		}
	}

	/**
	 * Action that executes a {@link ActionElement}.
	 * Performed when the attached component is clicked, for instance.
	 */
	static class ActionElementAction extends AbstractAction {

		private final DashboardUIContext context;
		private ActionElement actionElement;

		ActionElementAction(DashboardUIContext context, final ActionElement actionElement) {
			super(AbstractDashboardBuilder.getText(actionElement, context, AbstractDashboardBuilder.TextType.Text));
			this.context = context;
			this.actionElement = actionElement;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The real action is looked up on every click, so it reflects the action element's
			// configuration at click time.
			ActionBuilder.getAction(actionElement, context).actionPerformed(e);
		}
	}
}
