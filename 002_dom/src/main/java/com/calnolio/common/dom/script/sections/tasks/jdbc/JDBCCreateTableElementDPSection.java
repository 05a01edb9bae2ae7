package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.common.dom.script.util.DataColumnListEditorModel;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;

/**
 * Detail panel section to configure a JDBC Create Table element. The labels of the UI are currently hardcoded and
 * thus not ready for internationalization.<br/>
 * When the section is shown as a detail panel section, a configuration tab is inserted as the first tab.
 */
public class JDBCCreateTableElementDPSection extends DefaultTaskElementDPSection
{
	private static class CreateTableConfigurationTab extends ConfigurationDPSectionTab
	{
		private final JDBCConnectionElementField connectionField;
		private final PanelStringField tableNameField = new PanelStringField();
		private final PanelCheckBox deleteIfExistsCheckBox = new PanelCheckBox(UIText.DE("SQL-Tabelle löschen, wenn bereits vorhanden"));
		private DataColumnListEditorModel columnListModel;
		private final ListEditor columnListEditor = new ListEditor();
		private final LNRadioButton customFormatButton = new LNRadioButton(UIText.DE("Individuell festlegen"));
		private final LNRadioButton tableDefinitionButton = new LNRadioButton(UIText.DE("Tabellendefinition wählen"));
		private final PanelComboBoxModel globalFormatModel = new PanelComboBoxModel();
		private final InnerFormPanel tableDefinitionPanel = new InnerFormPanel();
		private final ListSelectionField tableDefinitionSelector = new ListSelectionField(globalFormatModel);

		private CreateTableConfigurationTab(DOMUIContext context, DOMDPSectionModel model)
		{
			// Both radio buttons write the same "useGlobalFormat" key, false for the custom format
			// and true for a chosen table definition, so the model holds a single choice.
			customFormatButton.setModel(new PanelRadioButtonModel(model, "useGlobalFormat", Boolean.FALSE));
			tableDefinitionButton.setModel(new PanelRadioButtonModel(model, "useGlobalFormat", Boolean.TRUE));
			// Grouping makes the two buttons mutually exclusive, so exactly one of the two states
			// is shown as selected.
			LNSwingUtilities.groupRadioButtons(new LNRadioButton[] { customFormatButton, tableDefinitionButton });

			connectionField = new JDBCConnectionElementField(context, model, "connection");
			deleteIfExistsCheckBox.setModelAndKey(model, "deleteIfExists");
			tableNameField.setModelAndKey(model, "tableName");
			// Only these four parameter categories can be mapped to table columns in the column
			// editor.
			Iterable<ParameterCategory> supportedMappings = ObjectIterable.of(ParameterCategory.STRING, ParameterCategory.NUMBER,
					ParameterCategory.TIME, ParameterCategory.OTHER);
			columnListModel = new DataColumnListEditorModel(model, "dataColumns", supportedMappings, context);
			columnListEditor.setModel(columnListModel);
			globalFormatModel.setModelAndKey(model, "globalFormat");
			// The selectable definitions are the JDBC table elements of the data model of the
			// script that owns the current section; the cast assumes the current DOM root is a
			// Script.
			globalFormatModel.setItemList(
					InternalScriptUtil.getScriptElements(((Script) context.getCurrentDOMSection().getCurrentDOMRoot()).getDataModelRoot(), JDBCDataModelTableElement.class));
			// The combo box model is activated only after its item list is set, so the stored
			// "globalFormat" value can be matched against the loaded items.
			globalFormatModel.activate();

			add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")), FormLayout.LABEL_WEST);
			add(1, 0, connectionField);
			add(0, 1, LNLabel.createCaption(UIText.DE("SQL-Tabelle:")), FormLayout.LABEL_WEST);
			add(1, 1, tableNameField);
			add(1, 2, deleteIfExistsCheckBox);
			add(0, 3, LNLabel.createCaption(UIText.DE("Tabellendefinition:")), FormLayout.LABEL_WEST);
			add(1, 3, columnListEditor);
			add(1, 4, InnerFormPanel.createWithVerticalRadioButtonsLayout(customFormatButton, tableDefinitionButton));
			FormLayout formLayout = FormLayout.createEmbeddedDefault(tableDefinitionPanel);
			formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Tabellendefinition:")), FormLayout.LABEL_WEST);
			formLayout.add(1, 0, tableDefinitionSelector);
			add(1, 6, tableDefinitionPanel);

			// The column editor row may shrink down to 20 when space runs short.
			setRowToCrunchIfNecessary(columnListEditor, 20);

			// Both buttons need a listener because selecting one deselects the other, and either
			// event must refresh the panel and the editor.
			customFormatButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", event -> updateEditorState());
			tableDefinitionButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", event -> updateEditorState());
			// Applies the initial state once, since the listeners fire only on later changes.
			updateEditorState();
		}

		/**
		 * Nothing of its own to release; every widget is bound to the section model.
		 */
		@Override
		protected void kill()
		{

		}

		@Override
		public void setUsable(boolean newValue)
		{
			super.setUsable(newValue);
			// The base call would make the column editor usable again even when a table definition
			// is chosen, so its state is reapplied from the new value and the radio button afterwards.
			columnListEditor.setUsable(newValue && customFormatButton.isSelected());
		}

		/**
		 * Shows the table definition selector only for a chosen definition and enables the column editor only for a
		 * custom definition.
		 */
		private void updateEditorState()
		{
			tableDefinitionPanel.setVisible(tableDefinitionButton.isSelected());
			columnListEditor.setUsable(customFormatButton.isSelected());
		}
	}

	/**
	 * Constructs a new section model with the specified configuration.
	 *
	 * @param context   The current ui context.
	 * @param model     The associated data model for the represented element.
	 * @param guiMode   The mode of the represented panel.
	 * @param requested Any additional options that should be set.
	 */
	public JDBCCreateTableElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode guiMode,
			DOMGUIController.Options... requested)
	{
		super(context, model, HelpID.create("ScriptDesigner.JDBCCreateTable"), guiMode, TaskParameterUsage.INPUT, requested);

		if(guiMode.isDPSection())
		{
			// The configuration tab exists only in detail panel mode and is placed first, before
			// the tabs added by the base class.
			insertTab(0, new CreateTableConfigurationTab(context, model));
		}
	}
}
