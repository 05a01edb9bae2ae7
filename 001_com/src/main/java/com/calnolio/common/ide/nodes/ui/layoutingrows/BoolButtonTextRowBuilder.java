package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.ComboBoxModel;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.configuration.FieldConfiguration;
import calnolio.api.dashboard.configuration.TextType;

/**
 * Builds the row for setting the button text of a bool field.
 */
public class BoolButtonTextRowBuilder implements RowBuilder {

	/**
	 * Component to represent the bool button text. It contains two sets of drop down list
	 * and optional other components whether the configuration should be displayed for the true or
	 * the false value.
	 */
	private static class BoolButtonTextPanel extends InnerFormPanel implements RowMainComponent {

		/** true label. */
		private final LNLabel trueLabel = LNLabel.createCaption(UIText.DE("Wahr:"));

		/** false label. */
		private final LNLabel falseLabel = LNLabel.createCaption(UIText.DE("Falsch:"));

		/** true text type field. */
		private final ListSelectionField trueTextTypeField = new ListSelectionField();

		/** false text type field. */
		private final ListSelectionField falseTextTypeField = new ListSelectionField();

		/** true individual text field. */
		private final PanelDataField trueIndividualTextField;

		/** false individual text field. */
		private final PanelDataField falseIndividualTextField;

		/** true text node reference field. */
		private final NodeReferencePanel trueReferencePanel;

		/** false text node reference field. */
		private final NodeReferencePanel falseReferencePanel;

		/**
		 * Constructor.
		 *
		 * @param	ideContext
		 *			the IDE context.
		 * @param	model
		 * 			the model.
		 */
		private BoolButtonTextPanel(IDEContext ideContext, IDEDPSectionModel model) {
			// Both individual text fields take UIText values, so the entered button text can be
			// localized.
			trueIndividualTextField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(UIText.TYPE));
			falseIndividualTextField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(UIText.TYPE));

			// The choice lists offer only element name and individual text. The reference panels
			// are shown only for REFERENCE, which these lists never offer themselves.
			trueTextTypeField.setModel(createTextTypeModel(model, "propertyTrueButtonTextType"));
			falseTextTypeField.setModel(createTextTypeModel(model, "propertyFalseButtonTextType"));
			// These property keys must match the model's property names exactly, including their
			// letter case, or the fields bind to nothing.
			trueIndividualTextField.setModelAndKey(model, "propertyTrueButtonIndividualtext");
			falseIndividualTextField.setModelAndKey(model, "propertyFalseButtonIndividualText");
			trueReferencePanel =
			        NodeReferencePanel.createPanel(ideContext, model, "propertyTrueButtonTextReference",
			                NodeClassType.FIELD);
			falseReferencePanel =
			        NodeReferencePanel.createPanel(ideContext, model, "propertyFalseButtontextReference",
			                NodeClassType.FIELD);

			FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
			formLayout.add(0, 0, trueLabel, FormAlignment.LABEL_WEST);
			formLayout.add(1, 0, trueTextTypeField, FormAlignment.NORTHWEST);
			// The individual text field and the reference panel share a cell. updateVisibility
			// shows at most one of them at a time.
			formLayout.add(2, 0, trueIndividualTextField, FormAlignment.WEST);
			formLayout.add(2, 0, trueReferencePanel, FormAlignment.WEST);
			formLayout.add(0, 1, falseLabel, FormAlignment.LABEL_WEST);
			formLayout.add(1, 1, falseTextTypeField, FormAlignment.NORTHWEST);
			formLayout.add(2, 1, falseIndividualTextField, FormAlignment.WEST);
			formLayout.add(2, 1, falseReferencePanel, FormAlignment.WEST);
		}

		@Override
		public Component getComponent() {
			return this;
		}

		/**
		 * Only the combo boxes need activation; the other fields bind through the model directly.
		 */
		@Override
		public void activate() {
			trueTextTypeField.activate();
			falseTextTypeField.activate();
		}

		@Override
		public void deactivate() {
			trueTextTypeField.deactivate();
			falseTextTypeField.deactivate();
		}

		/**
		 * Creates a new text type model.
		 *
		 * @param    panelModel
		 *            the panel model.
		 * @param    key
		 *            the text type key.
		 * @return the text type model.
		 */
		private ComboBoxModel createTextTypeModel(PanelModel panelModel, String key) {
			PanelComboBoxModel textTypeModel = new PanelComboBoxModel(panelModel, key);
			textTypeModel.setItemList(Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL));
			return textTypeModel;
		}

		/**
		 * Updates the visibility of text type and text fields.
		 *
		 * @param    panelModel
		 *            the panel model.
		 */
		private void updateVisibility(PanelModel panelModel) {
			// Labels and the whole false-value row appear only for radio button looks. Other looks
			// show a single button, so only the true text applies, without a label.
			FieldConfiguration.FieldLookAndFeelType fieldLookAndFeelType =
			        ((FieldConfiguration.FieldLookAndFeelType) panelModel.getValue("keyLookAndFeel"));
			boolean isRadioButton =
			        (FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_VERTICAL == fieldLookAndFeelType || FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL == fieldLookAndFeelType);

			TextType trueTextType = (TextType) panelModel.getValue("propertyTrueButtonTextType");
			TextType falseTextType = (TextType) panelModel.getValue("propertyFalseButtonTextType");

			// The true text type choice stays visible for every look, while the false one hides
			// unless the field is a radio button.
			trueLabel.setVisible(isRadioButton);
			trueIndividualTextField.setVisible(TextType.INDIVIDUAL == trueTextType);
			trueReferencePanel.setVisible(TextType.REFERENCE == trueTextType);

			falseLabel.setVisible(isRadioButton);
			falseTextTypeField.setVisible(isRadioButton);
			falseIndividualTextField.setVisible(isRadioButton && TextType.INDIVIDUAL == falseTextType);
			falseReferencePanel.setVisible(isRadioButton && TextType.REFERENCE == falseTextType);
		}
	}

	@Override
	public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel model) {

		LNLabel captionLabel = LNLabel.createCaption(UIText.DE("Text:"));
		BoolButtonTextPanel boolButtonTextPanel = new BoolButtonTextPanel(ideContext, model);
		panel.addRow(captionLabel, boolButtonTextPanel, FormAlignment.WEST);

		// Visibility depends on data type, look and feel, and both text types, so a change in any
		// of them redraws the row.
		model.getPropertyChangeFacade().addPropertyChangeListener("keyFieldDataType",
		        event -> updateVisibility(model, captionLabel, boolButtonTextPanel));
		model.getPropertyChangeFacade().addPropertyChangeListener("keyLookAndFeel",
		        event -> updateVisibility(model, captionLabel, boolButtonTextPanel));
		model.getPropertyChangeFacade().addPropertyChangeListener("propertyTrueButtonTextType",
		        event -> updateVisibility(model, captionLabel, boolButtonTextPanel));
		model.getPropertyChangeFacade().addPropertyChangeListener("propertyFalseButtonTextType",
		        event -> updateVisibility(model, captionLabel, boolButtonTextPanel));

		// Runs once immediately so the initial state is right before any property change fires.
		updateVisibility(model, captionLabel, boolButtonTextPanel);
	}

	/**
	 * Updates the visibility of the text rows.
	 *
	 * @param    panelModel
	 *            the panel model.
	 * @param    caption
	 *            the caption label.
	 * @param    boolButtonTextPanel
	 *            the text panel.
	 */
	private void updateVisibility(PanelModel panelModel, LNLabel caption, BoolButtonTextPanel boolButtonTextPanel) {
		// The whole row shows only for bool fields. The data type is expected to be non-null, or
		// equals throws.
		DataType fieldDataType = (DataType) panelModel.getValue("keyFieldDataType");
		boolean visible = fieldDataType.equals(Bool.TYPE);

		caption.setVisible(visible);
		boolButtonTextPanel.setVisible(visible);
		// Runs even when the row is hidden, so the inner state is already right when it becomes
		// visible.
		boolButtonTextPanel.updateVisibility(panelModel);
	}
}
