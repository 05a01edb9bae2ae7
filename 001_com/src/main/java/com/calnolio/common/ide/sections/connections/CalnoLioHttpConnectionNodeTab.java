/*
 * Configuration tab for HTTP CalnoLio connections. It adds the shared database rows, then a
 * timeout row in seconds bound to lnConnectionTimeout, then the shared read-only row.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class CalnoLioHttpConnectionNodeTab extends CalnoLioConnectionNodeTab
{
	/**
	 * The constructor reference compiles although the constructor is private, because it is
	 * resolved inside this class; other code creates the tab only through this meta info.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CalnoLioHttpConnectionNodeTab::new;

	private CalnoLioHttpConnectionNodeTab(final IDEContext context, final IDEDPSectionModel model)
	{
		super(context, model);
		initHttpUI();
	}

	private void initHttpUI()
	{
		initDatabaseUI();

		final LNLabel label = new LNLabel(UIText.DE("Timeout:"));
		final PanelDataField timeoutField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Int32.TYPE));
		timeoutField.setModelAndKey(getDPSectionModel(), "lnConnectionTimeout");
		final InnerFormPanel timeoutPanel = InnerFormPanel.createWithHorizontalEmbeddedDefault(timeoutField, LNLabel.createCaption(UIText.DE("s (DE: Sekunden)")));

		addRowWithLabel(label, timeoutPanel, FormAlignment.WEST);
		// The label and the timeout field are hidden and shown together, and are visible only
		// while lnLocalConnection is TRUE, which is the opposite condition from the connection
		// config picker in the base class.
		getDPSectionModel().registerAndExecutePropertyChangeListener("lnLocalConnection", event -> {
			final Bool lnLocalConnection = (Bool) getDPSectionModel().getValue("lnLocalConnection");
			label.setVisible(lnLocalConnection.isTrue());
			timeoutPanel.setVisible(lnLocalConnection.isTrue());
		});

		initReadOnlyUI();
	}
}
