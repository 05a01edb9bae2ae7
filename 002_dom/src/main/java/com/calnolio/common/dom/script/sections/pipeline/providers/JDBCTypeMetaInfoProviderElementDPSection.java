/*
 * Builds the detail panel for a JDBC type meta-info provider, configured by a database connection
 * alone. In detail-panel mode it adds a configuration tab with a captioned JDBC connection field
 * bound to the model key "connectionElement", then an output tab and a debug tab.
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
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCTypeMetaInfoProviderElementDPSection extends DefaultDOMDPSection
{
	/**
	 * Configuration tab with one row: the caption in column 0 and the connection field in column
	 * 1. Its tooltip is Text.NIL.
	 */
	private class JDBCTypeConfigTab extends DOMDPSectionTab
	{
		private ConnectionElementField connectionField;

		private JDBCTypeConfigTab(DOMUIContext context, DOMDPSectionModel model)
		{
			connectionField = new JDBCConnectionElementField(context, model, "connectionElement");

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
		}
	}

	/**
	 * Construct a new detail panel section to configure and test a JDBC
	 * type meta-info provider.
	 */
	public JDBCTypeMetaInfoProviderElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options ... options)
	{
		super(context, model, HelpID.create("ScriptDesigner.SQLTypeProvider"), mode, options);

		if (mode.isDPSection())
		{
			// Inserting every tab at index 0 shifts earlier tabs right. Inserting debug, output,
			// config in that order yields config (0), output (1), debug (2).
			insertTab(0, new DebugTab(model));

			insertTab(0, new OutputTab(model, context));
			insertTab(0, new JDBCTypeConfigTab(context, model));
		}
	}
}
