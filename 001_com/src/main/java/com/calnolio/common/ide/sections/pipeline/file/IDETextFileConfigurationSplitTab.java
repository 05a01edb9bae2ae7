/*
 * Configuration tab that splits a text or CSV file pipeline into a connection panel and a
 * "Dateiformat" panel. The two static factories choose the source or target connection panel and
 * the format row keys. Each key's builder adds its rows to the format panel, which is added
 * second, at index 1.
 */
package com.calnolio.common.ide.sections.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelSplitTab;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowFormPanel;

import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

/**
 * Two panels with rows to configure connection and file format for a csv/text file pipeline.
 *
 */
public class IDETextFileConfigurationSplitTab extends IDEDetailPanelSplitTab {

	/**
	 * Input tab: source connection, with encoding, first data row and input row delimiter as the
	 * format rows.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO_INPUT = IDETextFileConfigurationSplitTab::createSourceTab;
	/**
	 * Output tab: target connection, with encoding, output row delimiter and output options as the
	 * format rows.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO_OUTPUT = IDETextFileConfigurationSplitTab::createTargetTab;

	public IDETextFileConfigurationSplitTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel,
			ConnectionPanel connectionPanel, List<FilePipelineRowKey> rowKeys) {
		super(UIName.DE("Konfiguration"), true);
		addPanel(connectionPanel);

		IDERowFormPanel formatPanel = new IDERowFormPanel(UIText.DE("Dateiformat"), true);
		for (FilePipelineRowKey pipelineRowKey : rowKeys) {
			pipelineRowKey.getBuilder().create(formatPanel, ideContext, dpSectionModel);
		}
		addPanel(formatPanel);
		// Index 1 is the format panel, because the connection panel was added first at index 0.
		setFilledRow(1);
	}

	private static IDETextFileConfigurationSplitTab createSourceTab(IDEContext ideContext,
			IDEDPSectionModel dpSectionModel) {
		return new IDETextFileConfigurationSplitTab(ideContext, dpSectionModel,
				ConnectionPanel.createSourceConnectionPanel(ideContext, dpSectionModel),
				Arrays.asList(FilePipelineRowKey.FILE_ENCODING, FilePipelineRowKey.FIRST_DATA_ROW,
						FilePipelineRowKey.ROW_DELIMITER_INPUT));
	}

	private static IDETextFileConfigurationSplitTab createTargetTab(IDEContext ideContext,
			IDEDPSectionModel dpSectionModel) {
		return new IDETextFileConfigurationSplitTab(ideContext, dpSectionModel,
				ConnectionPanel.createTargetConnectionPanel(ideContext, dpSectionModel),
				Arrays.asList(FilePipelineRowKey.FILE_ENCODING, FilePipelineRowKey.ROW_DELIMITER_OUTPUT,
						FilePipelineRowKey.OUTPUT_OPTIONS));
	}
}
