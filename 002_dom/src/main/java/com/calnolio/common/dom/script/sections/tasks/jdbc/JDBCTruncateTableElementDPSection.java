package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Detail panel section to configure a JDBC Truncate Table element. The labels of the UI are currently hardcoded and
 * thus not ready for internationalization.<br/>
 * When the section is shown as a detail panel section, a configuration tab is inserted as the first tab.
 */
public class JDBCTruncateTableElementDPSection extends DefaultTaskElementDPSection
{
	/**
	 * Constructs a new section model with the specified configuration.
	 *
	 * @param context   The current ui context.
	 * @param model     The associated data model for the represented element.
	 * @param guiMode   The mode of the represented panel.
	 * @param requested Any additional options that should be set.
	 */
	public JDBCTruncateTableElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode guiMode,
			DOMGUIController.Options... requested)
	{
		super(context, model, HelpID.create("ScriptDesigner.JDBCTruncateTable"), guiMode, TaskParameterUsage.INPUT, requested);

		// The configuration tab is added only in detail panel mode and is placed first, before the
		// base class tabs.
		if(guiMode.isDPSection())
		{
			insertTab(0, new TruncateTableConfigurationTab(context, model));
		}
	}

	private static class TruncateTableConfigurationTab extends ConfigurationDPSectionTab
	{
		private final DOMDPSectionModel dpSectionModel;
		private final DOMUIContext context;
		private JDBCConnectionElementField connectionField;

		private ListEditor tableListEditor = new ListEditor();
		private SimplePanelModelListEditorModel<String> tableListModel;
		private final LNHyperlink addTablesLink = new LNHyperlink(UIText.DE("SQL-Tabellen hinzufügen"));

		private TruncateTableConfigurationTab(DOMUIContext context, DOMDPSectionModel model)
		{
			dpSectionModel = model;
			this.context = context;

			connectionField = new JDBCConnectionElementField(context, model, "connection");

			LNCellFormat leftAlignedStringCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			leftAlignedStringCellFormat.setCellEditor(new StringField());
			// The list holds the table names under the "tableNames" key, one editable left-aligned
			// string per row.
			tableListModel = new SimplePanelModelListEditorModel<>(model, "tableNames", UIText.DE("Zu leerende SQL-Tabellen"),
					leftAlignedStringCellFormat, LNTableCellType.STRING_CELL_TYPE);

			tableListEditor.setModel(tableListModel);

			add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")));
			add(1, 0, connectionField);
			add(0, 1, LNLabel.createCaption(UIText.DE("SQL-Tabellen:")), FormLayout.LABEL_WEST);
			add(1, 1, tableListEditor);
			add(1, 2, addTablesLink);

			// The table list row may shrink down to 34 when space runs short.
			setRowToCrunchIfNecessary(tableListEditor, 34);

			// linkListener is an instance field initializer, which runs before the constructor
			// body, so it is already set here.
			addTablesLink.addActionListener(linkListener);
		}

		private ActionListener linkListener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(e.getSource() == addTablesLink)
				{
					// Both a missing connection element and a connection without a value show the
					// same error, so the test frame never opens without a database config.
					if(getJdbcConnection() == null)
					{
						showSourceConnectionError();
						return;
					}

					FieldValueElement sourceConnectionElement = getJdbcConnection().getConnectionElement();
					if(sourceConnectionElement == null)
					{
						showSourceConnectionError();
						return;
					}

					// The stored connection value is expected to wrap a JDBCDatabaseConfig, which
					// the test frame uses to list the tables.
					final JDBCDatabaseConfig sourceConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(sourceConnectionElement.getValue());
					JDBCTestFrame.createAndShowAndRequestTableInformation(context, TruncateTableConfigurationTab.this, sourceConfig, createTableCallback());
				}
			}

			private void showSourceConnectionError()
			{
				LNOptionPane.showErrorMessage(TruncateTableConfigurationTab.this, Text.NIL, UIText.DE("Bitte wählen Sie die Quell-Verbindung!"));
			}
		};

		@Override
		protected void kill()
		{

		}

		private JDBCConnectionElement getJdbcConnection()
		{
			return (JDBCConnectionElement) dpSectionModel.get("connection");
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
				 * add all selected tables to the list of tables to be truncated
				 */
				@Override
				public void addTables(List<TableSchemaContainer> schemas)
				{
					// Each selected table is appended at the end, so it keeps the selection order;
					// duplicates are not filtered.
					for (TableSchemaContainer tableSchemaContainer : schemas)
					{
						int pos = tableListModel.getRowCount();
						tableListModel.insertRow(pos, tableSchemaContainer.getTableName());
					}
					// Moves focus to the last row even when nothing was added.
					tableListEditor.focusLastRow();
				}
			};
		}
	}
}
