/*
 * Edits the configuration of a pipeline transformer. The tab has a checkbox bound to the
 * section-model key loadAccountLinesTransformerLoadTechnicalPostingIDs, an input-column selection
 * for the technical posting ID, and an output-to-input mapping table for the account row columns.
 * All three editors read and write the shared IDEDPSectionModel through their keys. While the tab
 * is active, a property listener on the checkbox key shows the column selection only when the flag
 * is true. activate and deactivate attach and detach that listener together with the selection
 * field and the mapping model.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.drilldown;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.sections.AbstractEmptyBorderIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.transformer.FixedOutputToInputMappingListEditorModel;
import com.calnolio.common.ide.sections.pipeline.transformer.dataimport.OutputToInputMappingPanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class LoadAccountLinesTransformerConfigurationTab extends AbstractEmptyBorderIDEDetailPanelTab
{
	/**
	 * This constructor reference serves as the tab's TabMetaInfo, so its functional signature must
	 * match the (IDEContext, IDEDPSectionModel) constructor below.
	 */
	public static final TabMetaInfo TAB_META_INFO = LoadAccountLinesTransformerConfigurationTab::new;

	private final PanelDataField loadTechnicalPostingIdsField;
	private final ListSelectionField technicalPostingIdColumnField;
	private final OutputToInputMappingPanel mappingPanel;
	private final FixedOutputToInputMappingListEditorModel mappingModel;

	/**
	 * Kept in a field so that deactivate removes the very listener instance that activate
	 * registered; a fresh lambda there would not match, and the old listener would stay attached.
	 */
	private PropertyChangeListener changeListener = evt -> updateTechnicalPostingIdVisibility();

	public LoadAccountLinesTransformerConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model)
	{
		super(ideContext, model, UIName.DE("Konfiguration"));

		loadTechnicalPostingIdsField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(loadTechnicalPostingIdsField, UIText.DE("TechnicalPostingID laden (Anzeige des Belegs)"));
		// Binds the checkbox to the section model. updateTechnicalPostingIdVisibility reads this
		// same key and casts it to Bool, so the key must keep holding a Bool.
		loadTechnicalPostingIdsField.setModelAndKey(model, "loadAccountLinesTransformerLoadTechnicalPostingIDs");

		technicalPostingIdColumnField = PipelineUtil.getInputColumnNamesPanelSelectionField(model, "loadAccountLinesTransformerTechnicalPostingID");

		// The mapping model and the panel below get the same key,
		// loadAccountLinesTransformerAccountRowColumns; if only one is changed, they would edit
		// different entries.
		mappingModel = new FixedOutputToInputMappingListEditorModel(ideContext, model, "loadAccountLinesTransformerAccountRowColumns");
		mappingPanel = new OutputToInputMappingPanel(ideContext, model, mappingModel, "loadAccountLinesTransformerAccountRowColumns", false,
				OutputToInputMappingPanel.HeaderOrientation.NONE)
		{
			// Returns Text.NIL in place of the panel's own headline, because the enclosing
			// Zuordnung form panel already carries a title.
			@Override
			protected Data getHeadline()
			{
				return Text.NIL;
			}
		};

		buildLayout();
	}

	@Override
	public void activate()
	{
		technicalPostingIdColumnField.activate();
		mappingModel.activate();

		// Registers the visibility listener each time the tab becomes active. Going by the method
		// name, it also runs once now, so the column field starts in step with the stored flag.
		getDPSectionModel().registerAndExecutePropertyChangeListener("loadAccountLinesTransformerLoadTechnicalPostingIDs", changeListener);
	}

	@Override
	public void deactivate()
	{
		technicalPostingIdColumnField.deactivate();
		mappingModel.deactivate();

		// Removes the listener through the property change facade, using the same field reference.
		// Registration and removal must stay paired so that repeated activation does not stack
		// listeners.
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener("loadAccountLinesTransformerLoadTechnicalPostingIDs", changeListener);
	}

	private void buildLayout()
	{
		final FormPanel configurationFormPanel = new FormPanel(UIText.DE("Konfiguration"), true);
		configurationFormPanel.add(0, 0, loadTechnicalPostingIdsField);
		// The checkbox and the column field share row 0, which is why uiScaleContextChanged aligns
		// their minimum heights.
		configurationFormPanel.add(1, 0, technicalPostingIdColumnField);

		final FormPanel mappingFormPanel = new FormPanel(UIText.DE("Zuordnung"), true);
		// The mapping panel spans two columns and one row and fills in both directions.
		mappingFormPanel.add(0, 1, 2, 1, mappingPanel, BOTH_FILL);

		final InnerFormPanel contentPanel = new InnerFormPanel();
		final FormLayout formLayout = FormLayout.createEmbeddedDefault(contentPanel);

		formLayout.add(0, 0, configurationFormPanel, HORIZONTAL_FILL);
		formLayout.add(0, 1, mappingFormPanel, BOTH_FILL);

		// Column 0 takes the spare width and row 1, the mapping, takes the spare height, so the
		// configuration row keeps its natural height.
		formLayout.addColumnToFillIfSpaceAvailable(0);
		formLayout.addRowToFillIfSpaceAvailable(1);

		LNScrollPane scrollPane = LNScrollPane.create(contentPanel);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		add(0, 0, scrollPane, BOTH_FILL);
		addRowToFillIfSpaceAvailable(0);
		addColToFillIfSpaceAvailable(0);
	}

	@Override
	public void uiScaleContextChanged(final UIScaleContext uiScaleContext)
	{
		super.uiScaleContextChanged(uiScaleContext);

		// Give the checkbox the same minimum height as the selection field next to it
		loadTechnicalPostingIdsField.setMinimumHeightLike(technicalPostingIdColumnField);
	}

	/**
	 * Called by changeListener whenever the flag changes: true shows the column selection, false
	 * hides it. The cast assumes the key holds a Bool, as the checkbox bound to it writes.
	 */
	private void updateTechnicalPostingIdVisibility()
	{
		final Bool loadTechnicalPostingsIds = (Bool) getDPSectionModel().getValue("loadAccountLinesTransformerLoadTechnicalPostingIDs");
		technicalPostingIdColumnField.setVisible(loadTechnicalPostingsIds.isTrue());
	}

}
