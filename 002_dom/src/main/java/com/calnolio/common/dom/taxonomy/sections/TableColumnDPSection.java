/*
 * Detail panel section for a table column: it adds a configuration tab in front of the inherited
 * tabs, then adds a column type chooser row and a write protection row to the general panel. The
 * write protection caption and panel are shown only while the section model's "keyColumnType"
 * value equals the input column type. That check runs once at construction and again whenever the
 * panel model fires a "keyColumnType" change. The import check box inside the write protection
 * panel is shown only if the column's parent table has a field group.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.widgets.ColumnTypeChooser;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class TableColumnDPSection	extends	DefaultLNTaxDPSection
									{

	private static final long serialVersionUID	=	-7564727670266415229L;
	
	private final LNLabel				writeProtectionCaption	= LNLabel.createCaption(UIText.DE("Schreibschutz:")); //$NON-NLS-1$
	private TaxonomyWriteProtectionPanel writeProtectionPanel;

	
	/**
	 * @param context
	 * @param panelModel
	 * @param displayedComponents
	 * @param helpID
	 * @param mode
	 * @param options
	 */
	public TableColumnDPSection(DOMUIContext context, TableColumnElementPanelModel panelModel, @Nullable List<DisplayComponents> displayedComponents, HelpID helpID, DOMGUIController.Mode mode, final DOMGUIController.Options... options)
		{
		super(context, panelModel, displayedComponents, helpID, mode, options);
		
		// Index 0 places the configuration tab before any tab the superclass created.
		insertTab(0, new TableColumnConfigurationTab(context, panelModel, mode));
		
		//add extra row for ColumnType chooser
		ColumnTypeChooser columnTypeChooser = new ColumnTypeChooser(panelModel);
		addGeneralPanelRow(LNLabel.createCaption(ColumnType.getTitle()), FormAlignment.LABEL_WEST, columnTypeChooser, FormAlignment.WEST );

		// E-balance mode is on only if the caller passed TAXONOMY_E_BALANCE_MODE among the
		// options; the write protection panel then uses a different text for its administrator
		// check box.
		final boolean eBalanceMode = Arrays.asList(options).contains(DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE);
		writeProtectionPanel = new TaxonomyWriteProtectionPanel(getDPSectionModel(), eBalanceMode);

		// The current node is cast to a table column, so the panel model must hold a
		// TableColumnElement here, and that column must have a parent table.
		TableColumnElement column = ((TableColumnElement)panelModel.getCurrentNode()); 
		if(column.getParentTable().getFieldGroup() != null)
			{
			writeProtectionPanel.setImportCheckBoxVisible(true);
			}
		else
			{
			writeProtectionPanel.setImportCheckBoxVisible(false);
			}
		addGeneralPanelRow(writeProtectionCaption, FormAlignment.LABEL_WEST, writeProtectionPanel, FormAlignment.WEST);

		// The hide mode is set before the first visibility update, so it already applies when the
		// write protection row is first hidden.
		setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);
		final ColumnType currentModelColumnType = (ColumnType) getDPSectionModel().get("keyColumnType");
		updateWriteProtectionVisibility(currentModelColumnType);

		// The listener is registered last, after the panel it toggles exists and its initial
		// visibility has been set.
		panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyColumnType", new KeyColumnTypeListener());
		}
	
	/**
	 * Updates the write protection visibility when the column type changes
	 */
	private class KeyColumnTypeListener	implements PropertyChangeListener
		{
		
		@Override
		public void propertyChange(PropertyChangeEvent evt)
			{
			if(evt.getPropertyName().equals("keyColumnType"))
				{
				final ColumnType modelColumnType = (ColumnType) getDPSectionModel().get("keyColumnType");
				// When the section model holds no column type yet, it takes the value carried by
				// the event.
				if (modelColumnType == null)
					{
					getDPSectionModel().set("keyColumnType", evt.getNewValue());
					}
				updateWriteProtectionVisibility(modelColumnType);
				}
			}
		}
	
	/**
	 * Changes the visibility of the write protection panel depending on the current column type
	 */
	private void updateWriteProtectionVisibility(ColumnType currentModelColumnType)
				{
				// Caption and panel use the same test, so the row is either fully shown or fully
				// hidden.
				writeProtectionCaption.setVisible(Util.equals(currentModelColumnType, ColumnType.INPUT_COLUMN));
				writeProtectionPanel.setVisible(Util.equals(currentModelColumnType, ColumnType.INPUT_COLUMN));
				}
	}
