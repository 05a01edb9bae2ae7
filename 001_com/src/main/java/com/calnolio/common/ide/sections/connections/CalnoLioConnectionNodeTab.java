/*
 * Builds the shared configuration tab for CalnoLio connection nodes. Two radio buttons write
 * Bool.TRUE or Bool.FALSE to the section model key lnLocalConnection. A picker for a
 * CalnoLioConnectionConfig field is shown only while that value is FALSE. The constructor creates
 * the widgets and wires the listener but adds no rows to the form; subclasses call initDatabaseUI
 * and then initReadOnlyUI from their own constructors to place the rows in that order. The
 * picker's visibility is recomputed on each change of lnLocalConnection and again whenever the tab
 * is activated.
 */
package com.calnolio.common.ide.sections.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public abstract class CalnoLioConnectionNodeTab extends AbstractIDEDetailPanelTab
{

	/**
	 * Both buttons get their models in the constructor, but they become mutually exclusive only
	 * once initDatabaseUI groups them.
	 */
	private LNRadioButton currentDbButton = new LNRadioButton(UIText.DE("Aktuelle Datenbank"));
	private LNRadioButton connectionInfoDbButton = new LNRadioButton(UIText.DE("Datenbank gemäß Verbindungsinformation"));

	private final NodeReferencePanel connectionConfigPanel;
	private final PanelDataField readOnlyField;

	public CalnoLioConnectionNodeTab(final IDEContext context, final IDEDPSectionModel model)
	{
		super(context, model, UIText.DE("Konfiguration"));

		//
		// UI elements
		//
		this.connectionConfigPanel = NodeReferencePanel.createPanel(context, model, "connectionConfig", NodeClassType.FIELD,
				IDEPredicates.filterDataType(context.getExternalAccessManager().getNodeResolver(), CalnoLioConnectionConfig.TYPE));
		// Created here, but bound to the readOnly key in initDatabaseUI and laid out in
		// initReadOnlyUI, so initDatabaseUI must run first.
		this.readOnlyField = new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
		this.readOnlyField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Verbindung erlaubt nur Leseoperationen")));

		//
		// Action / interaction
		//
		this.currentDbButton.setModel(new PanelRadioButtonModel(model, "lnLocalConnection", Bool.TRUE));
		this.connectionInfoDbButton.setModel(new PanelRadioButtonModel(model, "lnLocalConnection", Bool.FALSE));
		// Keeps the picker in step whenever either radio button changes the key.
		model.getPropertyChangeFacade().addPropertyChangeListener("lnLocalConnection", e -> updateConnectionConfigVisibility());
	}

	@Override
	public void activate()
	{
		// Resyncs the picker's visibility with the current model value each time the tab is shown.
		updateConnectionConfigVisibility();
	}

	@Override
	public void deactivate()
	{
	}

	protected void initDatabaseUI()
	{
		LNSwingUtilities.groupRadioButtons(currentDbButton, connectionInfoDbButton);
		this.readOnlyField.setModelAndKey(getDPSectionModel(), "readOnly");

		final InnerFormPanel connectionDbPanel = new InnerFormPanel();
		final FormLayout layout = FormLayout.createEmbeddedDefault(connectionDbPanel);
		layout.add(0, 0, this.currentDbButton);
		// Row 1 places the second radio button beside the picker, so the picker appears next to
		// the option that enables it.
		layout.add(0, 1, createConnectionDatabasePanel(), FormAlignment.HORIZONTAL_FILL);
		layout.setVerticalGapBefore(1, FormGap.MINOR_GAP);
		layout.addColumnToFillIfSpaceAvailable(0);

		addRowWithLabel(LNLabel.createCaption(UIText.DE("Datenbank:")), connectionDbPanel, FormAlignment.HORIZONTAL_FILL);
	}

	protected void initReadOnlyUI()
	{
		addSpannedRow(this.readOnlyField, FormAlignment.WEST);
		setVerticalGapBefore(this.readOnlyField, FormGap.GAP_BETWEEN_ROWS);
	}

	private InnerFormPanel createConnectionDatabasePanel()
	{
		final InnerFormPanel connectionDbPanel = new InnerFormPanel();
		final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(connectionDbPanel);
		layout.addColumn(this.connectionInfoDbButton);
		layout.addColumn(this.connectionConfigPanel);
		// Gives the button at least the picker's height so both line up in the same row.
		this.connectionInfoDbButton.setMinimumHeightLike(this.connectionConfigPanel);
		return connectionDbPanel;
	}

	private void updateConnectionConfigVisibility()
	{
		// TRUE (current database) hides the picker and FALSE shows it; the value is cast to Bool,
		// so the model must hold a Bool under this key.
		final boolean isRemoteConnection = ((Bool) getDPSectionModel().get("lnLocalConnection")).isFalse();
		this.connectionConfigPanel.setVisible(isRemoteConnection);
	}
}
