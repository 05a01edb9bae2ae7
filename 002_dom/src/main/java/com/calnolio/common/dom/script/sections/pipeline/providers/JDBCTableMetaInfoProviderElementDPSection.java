/*
 * Builds the detail panel for a JDBC table meta-info provider, whose configuration is just a
 * database connection. In detail-panel mode it adds a configuration tab holding a captioned JDBC
 * connection field bound to the model key "connectionElement". An output tab and a debug tab
 * follow it.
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
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCTableMetaInfoProviderElementDPSection extends DefaultDOMDPSection
{
	/**
	 * Configuration tab with a single row: the caption in column 0 and the connection field in
	 * column 1.
	 */
	private class JDBCTableConfigTab extends DOMDPSectionTab
	{
		private ConnectionElementField connectionField;

		private JDBCTableConfigTab(DOMUIContext context, DOMDPSectionModel model)
		{
			// Uses the four-argument JDBCConnectionElementField constructor with null as the last
			// argument, where the column and type sections pass three arguments.
			connectionField = new JDBCConnectionElementField(context, model, "connectionElement", null);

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
			return UIText.DE("Konfiguration");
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
		}
	}

	/**
	 * Construct a new detail panel section to configure and test a JDBC
	 * table meta-info provider.
	 */
	public JDBCTableMetaInfoProviderElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
			DOMGUIController.Options ... options)
	{
		super(context, model, HelpID.create("ScriptDesigner.SQLTableProvider"), mode, options);

		if (mode.isDPSection())
		{
			// All three tabs go in at index 0, each pushing earlier ones right. After debug,
			// output and config are inserted, the order is config (0), output (1), debug (2).
			insertTab(0, new DebugTab(model));

			insertTab(0, new OutputTab(model, context));
			insertTab(0, new JDBCTableConfigTab(context, model));
		}
	}
}
