/*
 * Edits the configuration of a posting-loading transformer, with all editors bound to the shared
 * IDEDPSectionModel by key. The tab has a checkbox for loading the DMS code, a second checkbox for
 * setting a separate technical DMS code, an input-column selection for that technical code, and a
 * mapping table for posting header properties. Two property listeners form a visibility chain: the
 * first flag shows or hides the second checkbox, and the second flag shows or hides the column
 * selection. These listeners are registered once in the constructor, while activate and deactivate
 * only switch the column field and the mapping model.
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

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class LoadPostingTransformerConfigurationTab extends AbstractEmptyBorderIDEDetailPanelTab
{
	public static final TabMetaInfo TAB_META_INFO = LoadPostingTransformerConfigurationTab::new;

	private final PanelDataField loadDmsCodeField;
	private final PanelDataField loadTechnicalDmsCodeField;
	private final ListSelectionField technicalDmsCodeColumnField;
	private final OutputToInputMappingPanel mappingPanel;
	private final FixedOutputToInputMappingListEditorModel mappingModel;

	public LoadPostingTransformerConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model)
	{
		super(ideContext, model, UIName.DE("Konfiguration"));

		loadDmsCodeField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(loadDmsCodeField, UIText.DE("DMSCode laden (Anzeige gescannter Belege)"));
		// updateDmsCodeVisibility reads this key and casts its value to Bool, so the key must keep
		// holding the Bool that this checkbox writes.
		loadDmsCodeField.setModelAndKey(model, "loadPostingTransformerLoadDMSCode");

		loadTechnicalDmsCodeField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(loadTechnicalDmsCodeField, UIText.DE("Abweichenden TechnicalDMSCode festlegen"));
		loadTechnicalDmsCodeField.setModelAndKey(model, "loadPostingTransformerLoadTechnicalDMSCode");

		technicalDmsCodeColumnField = PipelineUtil.getInputColumnNamesPanelSelectionField(model, "loadPostingTransformerTechnicalDMSCodeColumn");

		// The mapping model and the panel below share
		// loadPostingTransformerPostingHeaderProperties; changing one key without the other would
		// split what they edit.
		mappingModel = new FixedOutputToInputMappingListEditorModel(ideContext, model, "loadPostingTransformerPostingHeaderProperties");
		mappingPanel = new OutputToInputMappingPanel(ideContext, model, mappingModel, "loadPostingTransformerPostingHeaderProperties", false,
				OutputToInputMappingPanel.HeaderOrientation.NONE)
		{
			// Returns Text.NIL in place of the panel's headline, because the Zuordnung form panel
			// supplies the title.
			@Override
			protected Data getHeadline()
			{
				return Text.NIL;
			}
		};

		// Registered in the constructor rather than in activate, so both listeners stay attached
		// for the whole life of the tab. Going by the method name, each also runs once at
		// registration, so the initial visibility matches the stored flags.
		model.registerAndExecutePropertyChangeListener("loadPostingTransformerLoadDMSCode", evt -> updateDmsCodeVisibility());
		model.registerAndExecutePropertyChangeListener("loadPostingTransformerLoadTechnicalDMSCode", evt -> updateTechnicalDmsCodeVisibility());

		buildLayout();
	}

	@Override
	public void activate()
	{
		// Pairs with deactivate: the column field and the mapping model are switched on here and
		// off there, in the same order.
		technicalDmsCodeColumnField.activate();
		mappingModel.activate();
	}

	@Override
	public void deactivate()
	{
		technicalDmsCodeColumnField.deactivate();
		mappingModel.deactivate();
	}

	private void buildLayout()
	{
		final FormPanel configurationFormPanel = new FormPanel(UIText.DE("Konfiguration"), true);
		// In row 0 the DMS code checkbox spans both columns. Row 1 holds the technical checkbox
		// beside the column field, and uiScaleContextChanged aligns their heights.
		configurationFormPanel.add(0, 0, 2, 1, loadDmsCodeField);
		configurationFormPanel.add(0, 1, loadTechnicalDmsCodeField);
		configurationFormPanel.add(1, 1, technicalDmsCodeColumnField);

		final FormPanel mappingFormPanel = new FormPanel(UIText.DE("Zuordnung"), true);
		mappingFormPanel.add(0, 0, mappingPanel, BOTH_FILL);

		final InnerFormPanel contentPanel = new InnerFormPanel();
		final FormLayout formLayout = FormLayout.createEmbeddedDefault(contentPanel);

		formLayout.add(0, 0, configurationFormPanel, HORIZONTAL_FILL);
		formLayout.add(0, 1, mappingFormPanel, BOTH_FILL);

		// Column 0 takes the spare width and row 1, the mapping, takes the spare height; the
		// configuration panel keeps its natural height.
		formLayout.addColumnToFillIfSpaceAvailable(0);
		formLayout.addRowToFillIfSpaceAvailable(1);

		LNScrollPane scrollPane = LNScrollPane.create(contentPanel);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		add(0, 0, scrollPane, BOTH_FILL);
		addColToFillIfSpaceAvailable(0);
		addRowToFillIfSpaceAvailable(0);
	}

	@Override
	public void uiScaleContextChanged(final UIScaleContext uiScaleContext)
	{
		super.uiScaleContextChanged(uiScaleContext);

		// Give the checkbox the same minimum height as the selection field next to it
		loadTechnicalDmsCodeField.setMinimumHeightLike(technicalDmsCodeColumnField);
	}

	/**
	 * Shows the technical checkbox only while the DMS flag is true. The column field is not
	 * touched here, so its visibility follows the technical flag alone.
	 */
	private void updateDmsCodeVisibility()
	{
		final Bool loadDmsCodes = (Bool) getDPSectionModel().getValue("loadPostingTransformerLoadDMSCode");
		loadTechnicalDmsCodeField.setVisible(loadDmsCodes.isTrue());
	}

	/**
	 * Reads only its own key. For example, with the DMS flag off and the technical flag still
	 * true, the technical checkbox is hidden but the column field stays visible.
	 */
	private void updateTechnicalDmsCodeVisibility()
	{
		final Bool loadTechnicalDmsCodes = (Bool) getDPSectionModel().getValue("loadPostingTransformerLoadTechnicalDMSCode");
		technicalDmsCodeColumnField.setVisible(loadTechnicalDmsCodes.isTrue());
	}
}
