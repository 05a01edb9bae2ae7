package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.TestJDBCQueryUserAction;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.common.dom.script.util.PanelSQLSyntaxTextArea;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Detail panel section to configure a JDBCExecuteStatementElement. When the section is shown as a detail panel
 * section, a configuration tab is inserted as the first tab.
 */
public class JDBCExecuteStatementElementDPSection extends DefaultTaskElementDPSection
{

	/**
	 * Constructs a new JDBCExecuteStatementElementDPSection with the specified configuration.
	 *
	 * @param context   the current UI context
	 * @param model     the section model for the represented element
	 * @param guiMode   the mode of the section
	 * @param requested the additional options for the constructed section
	 */
	public JDBCExecuteStatementElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode guiMode,
			DOMGUIController.Options... requested)
	{
		super(context, model, HelpID.create("ScriptDesigner.JDBCExecuteStatement"), guiMode, TaskParameterUsage.INPUT, requested);
		// The configuration tab is added only in detail panel mode and is placed first, before the
		// base class tabs.
		if (guiMode.isDPSection())
		{
			insertTab(0, new ExecuteStatementConfigurationTab(context, model));
		}
	}


	private static class ExecuteStatementConfigurationTab extends ConfigurationDPSectionTab
	{
		private final JDBCConnectionElementField connectionField;
		private final PanelSQLSyntaxTextArea sqlArea;

		private ExecuteStatementConfigurationTab(DOMUIContext context, DOMDPSectionModel model)
		{
			connectionField = new JDBCConnectionElementField(context, model, "connection");
			// The text area edits the "statement" key and the conditional additional statements
			// under "additionalStatement"; the %1 placeholder in the hyperlink label is filled
			// with the SQL mode name.
			sqlArea = new PanelSQLSyntaxTextArea(context, model, ProviderMode.SQL, new SqlTestActionProvider(ProviderMode.SQL),
					UIText.textDE("Bedingtes %1-Statement hinzufügen").param("%1", Text.safeValueOf(ProviderMode.SQL.toString())).build(),
					"statement", "additionalStatement");

			add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")));
			add(1, 0, connectionField);
			add(0, 1, LNLabel.createCaption(UIText.DE("SQL-Statement:")), FormLayout.LABEL_WEST);
			add(1, 1, sqlArea, FormLayout.BOTH_FILL);

			// The SQL area takes the remaining height and width, so it grows with the panel.
			addRowToFillIfSpaceAvailable(sqlArea);
			addColToFillIfSpaceAvailable(sqlArea);
		}

		@Override
		protected void kill()
		{
			// Releases the tabs of the SQL area when this tab is disposed.
			sqlArea.destroyTabs();
		}
	}

	/**
	 * Adds a test action to the SQL area that runs the query in the given mode.
	 */
	private static class SqlTestActionProvider implements PanelSQLSyntaxTextArea.AdditionalActionProvider
	{
		private final ProviderMode mode;

		public SqlTestActionProvider(ProviderMode mode)
		{
			this.mode = mode;
		}

		@Override
		public List<AbstractUserAction> getAdditionalActions(DOMUIContext context, PanelSQLSyntaxTextArea textArea)
		{
			// Returns exactly one action, the JDBC query test for this text area.
			return Collections.singletonList(new TestJDBCQueryUserAction(context, textArea, mode));
		}
	}
}
