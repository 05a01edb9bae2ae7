/*
 * Builds the "Konfiguration" tab of the CSV text transformer. It offers a combo box that picks the
 * input text column and a row for the first data row to read. The combo box's choices are refilled
 * from the section model's input column list. That happens only between activate and deactivate,
 * because the listener is registered on activation and removed on deactivation. The column names
 * are mapped to identifiers through the transformer input metadata stored in the same model.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.transformer.TransformerColumnNamePanelComboBoxModel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

public class CSVTextTransformerConfigurationTab extends DefaultRowBuilderTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CSVTextTransformerConfigurationTab::new;

	/**
	 * Only values from 1 up to Integer.MAX_VALUE are accepted, so the first row to read is
	 * one-based and can never be zero or negative.
	 */
	private static final RowBuilder firstDataRowBuilder =
			new PanelDataRowBuilder<>(UIText.DE("Erste einzulesende Zeile:"),
					UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(1), true, Int32.valueOf(Integer.MAX_VALUE), true)),
					"propertyCSVTextFirstDataRow", FormAlignment.WEST);

	private final PanelComboBoxModel columnNameModel;

	/**
	 * Held in a field so that deactivate removes the very instance that activate registered.
	 */
	private final PropertyChangeListener inputColumnListener = this::onInputColumnListChanged;

	public CSVTextTransformerConfigurationTab(IDEContext context, IDEDPSectionModel dpSectionModel) {
		super(context, dpSectionModel, UIText.DE("Konfiguration"), Collections.emptyList());

		columnNameModel = new TransformerColumnNamePanelComboBoxModel(dpSectionModel, "propertyCSVTextInputColumn");
		// A veto listener rejects null selections, so the bound model key never receives null from
		// this combo box.
		columnNameModel.getVetoableChangeFacade().addVetoableChangeListener(evt -> {
			if (evt.getNewValue() == null) {
				throw toVetoException(new PropertyVetoException("No null values allowed", evt));
			}
		});
		ListSelectionField columnNameField = new ListSelectionField(columnNameModel);
		// Only the minimum width is fixed at 100; the minimum height stays whatever the field
		// reports.
		columnNameField.setMinimumSize(new Dimension(100, columnNameField.getMinimumSize().height));
		columnNameField.activate();

		// Textspalte:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Textspalte:")), columnNameField, FormLayout.WEST);
		// Erste einzulesende Zeile
		add(firstDataRowBuilder);
	}

	@Override
	public void activate() {
		super.activate();

		// This registers after super.activate(), and each call must be matched by a deactivate,
		// which removes the same listener.
		getDPSectionModel().registerAndExecutePropertyChangeListener("propertyCSVTextInputColumnList", inputColumnListener);
	}

	@Override
	public void deactivate() {
		super.deactivate();

		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(inputColumnListener);
	}

	/**
	 * Each input name is turned into a column identifier through the current metadata, keeping
	 * list order; two names give two entries in the same sequence. The event's new value must be a
	 * List of Name.
	 */
	private void onInputColumnListChanged(PropertyChangeEvent evt) {
		@SuppressWarnings("unchecked")
		List<Name> inputColumnList = (List<Name>) evt.getNewValue();
		ColumnMetaData inputMetaData = getInputMetaData();
		columnNameModel.setItemList(inputColumnList.stream().map(inputMetaData::getColumnIdentifier).collect(Collectors.toList()));
	}

	private ColumnMetaData getInputMetaData() {
		// The metadata is looked up from the model on each call, so it reflects whatever the model
		// holds when the column list changes.
		return (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
	}

	// returns the given exception unchanged
	private static PropertyVetoException toVetoException(PropertyVetoException ex) {
		return ex;
	}
}
