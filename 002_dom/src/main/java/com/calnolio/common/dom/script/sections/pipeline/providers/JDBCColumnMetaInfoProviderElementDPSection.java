/*
 * Builds the detail panel for a JDBC column meta-info provider. In detail-panel mode it adds a
 * configuration tab, an output tab and a debug tab. The configuration tab binds a JDBC connection
 * field to the model key "connectionElement" and a string field to the key "tableName".
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCColumnMetaInfoProviderElementDPSection extends DefaultDOMDPSection
{
	/**
	 * Inner tab holding two rows: the connection on row 0 and the table name on row 1, each
	 * preceded by a caption in column 0.
	 */
	private class JDBCColumnConfigTab extends DOMDPSectionTab
	{
		private ConnectionElementField connectionField;
		private PanelStringField tableNameField;

		private JDBCColumnConfigTab(DOMUIContext context, DOMDPSectionModel model)
		{
			connectionField = new JDBCConnectionElementField(context, model, "connectionElement");
			tableNameField = new PanelStringField(model, "tableName");

			buildLayout();
		}

		@NotNull
		@Override
		public Symbol getSymbol()
		{
			return Symbol.NIL;
		}

		@Override
		public Data getTabName()
		{
			return UIName.DE("Konfiguration");
		}

		@Override
		protected Data getTooltip()
		{
			return Text.NIL;
		}

		@Override
		protected void kill()
		{
		}

		private void buildLayout()
		{
			add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")));
			add(1, 0, connectionField);

			// Only the table-name caption is placed with LABEL_WEST; the connection caption on row
			// 0 uses the layout's default placement.
			add(0, 1, LNLabel.createCaption(UIText.DE("Tabellenname:")), FormLayout.LABEL_WEST);
			add(1, 1, tableNameField);
		}
	}

	/**
	 * Construct a new detail panel section to configure and test a JDBC
	 * column meta-info provider.
	 */
	public JDBCColumnMetaInfoProviderElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options ... options)
	{
		super(context, model, HelpID.create("ScriptDesigner.SQLColumnProvider"), mode, options);

		if (mode.isDPSection())
		{
			// Every tab is inserted at index 0, so each insert pushes the earlier ones right.
			// Inserting debug, then output, then config leaves the order config (0), output (1),
			// debug (2).
			insertTab(0, new DebugTab(model));

			insertTab(0, new OutputTab(model, context));
			insertTab(0, new JDBCColumnConfigTab(context, model));
		}
	}
}
