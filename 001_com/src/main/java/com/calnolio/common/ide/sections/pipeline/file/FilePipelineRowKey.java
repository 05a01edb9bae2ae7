package com.calnolio.common.ide.sections.pipeline.file;

import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.CSVFileOutputOptionsBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.ConnectionRowBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.FileEncodingBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.FirstLineOfDataBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.HTTPBodyRowBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.HTTPRowBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.LNConnectionBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.RowDelimiterBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.ShowFileBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;

import ln.base_data.i18n.UIText;

/**
 * Known keys for row builders. Matches to a {@link RowBuilder} implementation. If a builder is used multiple times
 * for different roles, add a separate key for each role -> see {@link RowDelimiterBuilder}.
 *
 *
 */
public enum FilePipelineRowKey {
	/**
	 * The second argument says whether the row stays visible whatever connection type is chosen.
	 */
	SOURCE(new ConnectionRowBuilder(UIText.DE("Quelle:")), true),
	TARGET(new ConnectionRowBuilder(UIText.DE("Ziel:")), true),
	SHOW_FILE(new ShowFileBuilder(), true),
	/**
	 * The flag tells the read and write roles of the same builder apart.
	 */
	LN_READ(new LNConnectionBuilder(false), false),
	LN_WRITE(new LNConnectionBuilder(true), false),
	HTTP(new HTTPRowBuilder(), false),
	HTTP_BODY(new HTTPBodyRowBuilder(), false),
	FILE_ENCODING(new FileEncodingBuilder(), true),
	FIRST_DATA_ROW(new FirstLineOfDataBuilder(), true),
	ROW_DELIMITER_INPUT(new RowDelimiterBuilder(false), true),
	ROW_DELIMITER_OUTPUT(new RowDelimiterBuilder(true), true),
	OUTPUT_OPTIONS(new CSVFileOutputOptionsBuilder(), true),
	;

	private final RowBuilder rowBuilder;
	private final boolean displayAlways;

	static {
		// Each builder learns its own key after all constants exist, since a constructor argument
		// could not refer to the constant being built. A builder must therefore not be shared by
		// two keys, or the last key would win.
		for (FilePipelineRowKey row : FilePipelineRowKey.values()) {
			row.getBuilder().setRowKey(row);
		}
	}

	FilePipelineRowKey(RowBuilder rowBuilder, boolean displayAlways) {
		this.rowBuilder = rowBuilder;
		this.displayAlways = displayAlways;
	}

	/**
	 * Row builder for this key.
	 *
	 * @return row builder
	 */
	public RowBuilder getBuilder() {
		return rowBuilder;
	}

	/**
	 * Whether this row should be displayed all the time and not depending on selected connection type
	 *
	 * @return {@code true} if this row should be displayed all the time
	 */
	public boolean alwaysDisplay() {
		return displayAlways;
	}

}
