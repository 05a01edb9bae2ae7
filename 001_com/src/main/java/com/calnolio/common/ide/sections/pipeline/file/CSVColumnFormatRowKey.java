package com.calnolio.common.ide.sections.pipeline.file;

import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.CSVColumnOutputOptionsBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.CSVColumnValueDelimiterBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.CSVEscapeCharacterBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.DateFormatBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.DecimalMarkBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.FieldDelimiterBuilder;
import com.calnolio.common.ide.sections.pipeline.file.rowbuilder.ThousandsSeparatorBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.lisa.util.csv.DateFormat;

import ln.source.api.Date;

/**
 * Known keys for row builders. Matches to a {@link RowBuilder} implementation. If a builder is used multiple times
 * for different roles, add a separate key for each role -> see {@link DateFormatBuilder}.
 *
 *
 */
public enum CSVColumnFormatRowKey {
	/**
	 * Each constant owns a single builder instance, which is shared by every panel built from that
	 * key.
	 */
	FIELD_DELIMITER(new FieldDelimiterBuilder()),
	DECIMAL_MARK(new DecimalMarkBuilder()),
	/**
	 * The flag separates the required and optional thousands-separator roles, so each role gets
	 * its own key.
	 */
	THOUSANDS_SEPARATOR(new ThousandsSeparatorBuilder(false)),
	OPTIONAL_THOUSANDS_SEPARATOR(new ThousandsSeparatorBuilder(true)),
	/**
	 * Date format input and output use different format types, so each gets its own key.
	 */
	DATE_FORMAT_INPUT(new DateFormatBuilder<>(Date.Format.class)),
	DATE_FORMAT_OUTPUT(new DateFormatBuilder<>(DateFormat.class)),
	OUTPUT_OPTIONS(new CSVColumnOutputOptionsBuilder()),
	COLUMN_VALUE_DELIMITER(new CSVColumnValueDelimiterBuilder()),
	ESCAPE_CHARACTER(new CSVEscapeCharacterBuilder()),
	;

	private final RowBuilder rowBuilder;

	CSVColumnFormatRowKey(RowBuilder rowBuilder) {
		this.rowBuilder = rowBuilder;
	}

	/**
	 * Row builder for this key.
	 *
	 * @return row builder
	 */
	public RowBuilder getBuilder() {
		return rowBuilder;
	}
}
