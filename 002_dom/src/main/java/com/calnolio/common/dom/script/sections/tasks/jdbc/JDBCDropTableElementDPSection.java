package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.AbstractDeleteElementConfigurationTab;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section to configure a JDBCDropTableElement. When the section is shown as a detail panel section, a
 * configuration tab is inserted as the first tab.
 */
public class JDBCDropTableElementDPSection extends DefaultTaskElementDPSection
{
	/**
	 * Constructs a new JDBCDropTableElementDPSection with the specified configuration.
	 *
	 * @param context   The current {@link DOMUIContext}.
	 * @param model     The associated data model for the represented element.
	 * @param guiMode   The mode of the represented panel.
	 * @param requested Any additional options that should be set.
	 */
	public JDBCDropTableElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode guiMode,
			DOMGUIController.Options... requested)
	{
		super(context, model, HelpID.create("ScriptDesigner.JDBCDropTable"), guiMode, TaskParameterUsage.INPUT, requested);

		// The configuration tab is added only in detail panel mode and is placed first, before the
		// base class tabs.
		if(guiMode.isDPSection())
			insertTab(0, new DropTableConfigurationTab(context, model));
	}


	/**
	 * Configuration tab listing the SQL tables to be dropped.
	 */
	private static class DropTableConfigurationTab extends AbstractDeleteElementConfigurationTab
	{
		/**
		 * Created lazily because the base constructor may ask for it through
		 * getConnectionElementField before the subclass fields are initialized.
		 */
		private JDBCConnectionElementField connectionField;


		/**
		 * Instantiates a new configuration tab. The panel is configured according to the
		 * {@link AbstractDeleteElementConfigurationTab} description.
		 *
		 * @param context - the current UI context.
		 * @param model   - the section model for the represented data model.
		 */
		private DropTableConfigurationTab(DOMUIContext context, DOMDPSectionModel model)
		{
			super(context, model);
		}

		@Override
		protected void kill()
		{

		}

		@NotNull
		@Override
		protected UIText getListEditorLabel()
		{
			return UIText.DE("SQL-Tabellen:");
		}

		@NotNull
		@Override
		protected UIText getListEditorColumnLabel()
		{
			return UIText.DE("Zu löschende SQL-Tabellen");
		}

		@NotNull
		@Override
		protected UIText getAddElementHyperlinkTitle()
		{
			return UIText.DE("SQL-Tabellen hinzufügen");
		}

		@NotNull
		@Override
		protected UIText getSuppressErrorsCheckBoxTitle()
		{
			return UIText.DE("Fehlermeldung unterdrücken, wenn SQL-Tabelle nicht vorhanden ist");
		}

		@Override
		protected ConnectionElementField getConnectionElementField()
		{
			// Creates the field on first request and returns the same instance afterwards.
			if(connectionField == null)
			{
				connectionField = new JDBCConnectionElementField(getContext(), getDpSectionModel(), "connection");
			}
			return connectionField;
		}

		@Override
		protected void showErrorMessage()
		{
			LNOptionPane.showErrorMessage(this, Text.NIL, UIText.DE("Bitte wählen Sie die Quell-Verbindung!"));
		}

		@Override
		protected void doAddElementAction()
		{
			// If no connection is stored under "connection", getJdbcConnection returns null and
			// this call throws before the error message can be shown.
			FieldValueElement sourceConnectionElement = getJdbcConnection().getConnectionElement();
			if(sourceConnectionElement == null)
				showErrorMessage();
			else
			{
				// The stored connection value is expected to wrap a JDBCDatabaseConfig, which the
				// test frame uses to list the tables.
				final JDBCDatabaseConfig sourceConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(sourceConnectionElement.getValue());
				JDBCTestFrame.createAndShowAndRequestTableInformation(getContext(), this, sourceConfig, createTableCallback());
			}
		}

		/**
		 * @return the current setting of the JDBCConnectionElement
		 */
		private JDBCConnectionElement getJdbcConnection()
		{
			return (JDBCConnectionElement) getDpSectionModel().get("connection");
		}

		/**
		 * create a callback with which the test frame can add the selected tables
		 */
		private TestFrameCallback createTableCallback()
		{
			return new TestFrameCallback()
			{
				/**
				 * @return true to show the hyperlink for adding tables
				 */
				@Override
				public boolean isAddTableHyperlinkVisible()
				{
					return true;
				}

				/**
				 * @return false to allow multi select of tables
				 */
				@Override
				public boolean isSingleSelection()
				{
					return false;
				}

				@Override
				public QueryFrameCallback getJDBCQueryFrameCallback()
				{
					// No query frame is needed here because this frame only picks tables.
					return null;
				}

				/**
				 * add all selected tables to the list of tables to be deleted
				 */
				@Override
				public void addTables(List<TableSchemaContainer> schemas)
				{
					// Each selected table is appended at the end, so it keeps the selection order;
					// names already in the list are added again.
					for(TableSchemaContainer tableSchemaContainer : schemas)
					{
						final SimplePanelModelListEditorModel<String> listEditorModel = getListEditorModel();
						int pos = listEditorModel.getRowCount();
						listEditorModel.insertRow(pos, tableSchemaContainer.getTableName());
					}
					// Moves focus to the last row even when nothing was added.
					getListEditor().focusLastRow();
				}
			};
		}

	}
}
