package com.calnolio.lisa.excel.export;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingConstants;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LNFont;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelVersion;
import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.excel.export.ExcelExporter}.
 * <p>
 * Writes {@link ExcelExportTable}s and {@link ExcelExportTree}s to an Excel workbook with Apache POI, one sheet
 * each: values as numbers, booleans, dates or texts, the cell formats' fonts, colours and alignment, merged cells for
 * spanning cells, column widths and row heights. Excel 2003 workbooks (xls) keep at most 65,536 rows a sheet, later
 * ones (xlsx, written streaming) 1,048,576; further rows are left out.
 */
public class ExcelExporter {
	private static final UIScaleContext UNSCALED = new UIScaleContext(1);
	private static final int MAX_TEXT = 32767;
	private static final int MAX_OUTLINE_LEVEL = 7;

	private final boolean xls;

	private ExcelExporter(boolean xls) {
		this.xls = xls;
	}

	/** @return an exporter writing workbooks of {@code version} (Excel 2003: xls, otherwise xlsx) */
	public static ExcelExporter createExporter(ExcelVersion version) {
		return new ExcelExporter(version == ExcelVersion.EXCEL_2003);
	}

	/**
	 * Writes the objects, one sheet each in the given order, to {@code file} (replacing it).
	 *
	 * @param freezeLabels whether the column label rows and row label columns are frozen (stay in view when
	 *            scrolling)
	 * @param groupTreeRows whether the rows of a tree's children are grouped under their parent (an Excel outline,
	 *            collapsed where the tree is collapsed); without it the children of collapsed nodes are left out
	 * @throws ExcelException if the file can't be written (the IOException is the cause)
	 */
	public void execute(ExcelExportObject[] exportObjects, File file, boolean freezeLabels, boolean groupTreeRows)
			throws ExcelException {
		try (Workbook workbook = createWorkbook(exportObjects, freezeLabels, groupTreeRows)) {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				workbook.write(out);
			}
			if (workbook instanceof SXSSFWorkbook) {
				((SXSSFWorkbook) workbook).dispose();
			}
		}
		catch (IOException e) {
			throw new ExcelException(ln.base_data.text.Text.valueOf(
					"Die Excel-Datei '" + file + "' konnte nicht geschrieben werden: " + e.getMessage()), e);
		}
	}

	/** Writes the one object as the file's only sheet (see {@link #execute(ExcelExportObject[], File, boolean, boolean)}). */
	public void execute(ExcelExportObject exportObject, File file, boolean freezeLabels, boolean groupTreeRows)
			throws ExcelException {
		execute(new ExcelExportObject[] { exportObject }, file, freezeLabels, groupTreeRows);
	}

	/** @return a new workbook with one sheet per object (see {@link #execute}) */
	public Workbook createWorkbook(ExcelExportObject[] exportObjects, boolean freezeLabels, boolean groupTreeRows) {
		Workbook workbook = xls ? new HSSFWorkbook() : new SXSSFWorkbook(500);
		Writer writer = new Writer(workbook);
		Set<String> sheetNames = new HashSet<>();
		for (ExcelExportObject object : exportObjects) {
			if (object == null) {
				continue;
			}
			object.prepareExport();
			Sheet sheet = workbook.createSheet(sheetName(object.getSheetName(), sheetNames));
			if (object instanceof ExcelExportTable) {
				writer.writeTable(sheet, (ExcelExportTable) object, freezeLabels);
			}
			else if (object instanceof ExcelExportTree) {
				writer.writeTree(sheet, (ExcelExportTree) object, freezeLabels, groupTreeRows);
			}
			else {
				throw new IllegalArgumentException("weder Tabelle noch Baum: " + object);
			}
		}
		if (workbook.getNumberOfSheets() == 0) {
			workbook.createSheet("Tabelle1");
		}
		return workbook;
	}

	private static String sheetName(Data name, Set<String> used) {
		String base = name == null || name.isNIL() ? "" : String.valueOf(DataUtil.format(name));
		base = WorkbookUtil.createSafeSheetName(base.isBlank() ? "Tabelle" : base.trim());
		String candidate = base;
		for (int i = 2; !used.add(candidate.toLowerCase()); i++) {
			String suffix = " (" + i + ")";
			candidate = base.substring(0, Math.min(base.length(), 31 - suffix.length())) + suffix;
		}
		return candidate;
	}

	/** Writes the sheets of one workbook; keeps its styles and fonts. */
	private final class Writer {
		private final Workbook workbook;
		private final int maxRows;
		private final Map<StyleKey, CellStyle> styles = new HashMap<>();
		private final Map<List<Object>, Font> fonts = new HashMap<>();

		Writer(Workbook workbook) {
			this.workbook = workbook;
			this.maxRows = (xls ? SpreadsheetVersion.EXCEL97 : SpreadsheetVersion.EXCEL2007).getMaxRows();
		}

		void writeTable(Sheet sheet, ExcelExportTable table, boolean freezeLabels) {
			int labelRows = Math.max(0, table.getColumnLabelRowCount());
			int labelColumns = Math.max(0, table.getRowLabelColumnCount());
			int columns = table.getColumnCount();
			for (int labelRow = 0; labelRow < labelRows; labelRow++) {
				Row row = sheet.createRow(labelRow);
				for (int c = 0; c < labelColumns; c++) {
					row.createCell(c).setCellStyle(style(null, true, 0, null));
				}
				for (int c = 0; c < columns; c++) {
					write(row.createCell(labelColumns + c), table.getColumnLabel(labelRow, c), null, true, 0);
				}
			}
			int rows = Math.min(table.getRowCount(), maxRows - labelRows);
			for (int r = 0; r < rows; r++) {
				Row row = sheet.createRow(labelRows + r);
				int height = table.getRowHeight(r);
				if (height > 0) {
					row.setHeightInPoints(height * 0.75f);
				}
				for (int c = 0; c < labelColumns; c++) {
					write(row.createCell(c), table.getRowLabel(r, c), null, true, 0);
				}
				for (int c = 0; c < columns;) {
					LNCellFormat format = table.getCellFormat(r, c);
					write(row.createCell(labelColumns + c), table.getDataItem(r, c), format, false, 0);
					int span = Math.min(Math.max(1, table.getColumnSpanning(r, c)), columns - c);
					if (span > 1) {
						for (int s = 1; s < span; s++) {
							row.createCell(labelColumns + c + s).setCellStyle(style(format, false, 0, null));
						}
						sheet.addMergedRegion(new CellRangeAddress(labelRows + r, labelRows + r, labelColumns + c,
								labelColumns + c + span - 1));
					}
					c += span;
				}
			}
			for (int c = 0; c < columns; c++) {
				setColumnWidth(sheet, labelColumns + c, table.getColumnWidth(c));
			}
			if (freezeLabels && (labelRows > 0 || labelColumns > 0)) {
				sheet.createFreezePane(labelColumns, labelRows);
			}
		}

		void writeTree(Sheet sheet, ExcelExportTree tree, boolean freezeLabels, boolean groupRows) {
			int labelRows = Math.max(0, tree.getColumnLabelRowCount());
			int columns = tree.getColumnCount();
			for (int labelRow = 0; labelRow < labelRows; labelRow++) {
				Row row = sheet.createRow(labelRow);
				int height = tree.getColumnLabelRowHeight(labelRow, UNSCALED);
				if (height > 0) {
					row.setHeightInPoints(height * 0.75f);
				}
				for (int c = 0; c < columns;) {
					LNCellFormat format = tree.getColumnLabelFormat(labelRow, c);
					write(row.createCell(c), tree.getColumnLabel(labelRow, c), format, true, 0);
					int span = Math.min(Math.max(1, tree.getColumnLabelSpanning(labelRow, c)), columns - c);
					if (span > 1) {
						for (int s = 1; s < span; s++) {
							row.createCell(c + s).setCellStyle(style(format, true, 0, null));
						}
						sheet.addMergedRegion(new CellRangeAddress(labelRow, labelRow, c, c + span - 1));
					}
					c += span;
				}
			}
			sheet.setRowSumsBelow(false);
			int[] next = { labelRows };
			Object root = tree.getRoot();
			if (root != null) {
				if (tree.isRootVisible()) {
					writeNode(sheet, tree, root, 0, false, groupRows, next);
				}
				else {
					writeChildren(sheet, tree, root, 0, false, groupRows, next);
				}
			}
			for (int c = 0; c < columns; c++) {
				setColumnWidth(sheet, c, tree.getColumnWidth(c, UNSCALED));
			}
			if (freezeLabels && labelRows > 0) {
				sheet.createFreezePane(0, labelRows);
			}
		}

		private void writeChildren(Sheet sheet, ExcelExportTree tree, Object parent, int level, boolean hidden,
				boolean groupRows, int[] next) {
			int count = tree.getChildCount(parent);
			for (int i = 0; i < count && next[0] < maxRows; i++) {
				writeNode(sheet, tree, tree.getChild(parent, i), level, hidden, groupRows, next);
			}
		}

		private void writeNode(Sheet sheet, ExcelExportTree tree, Object node, int level, boolean hidden,
				boolean groupRows, int[] next) {
			if (next[0] >= maxRows) {
				return;
			}
			int rowIndex = next[0]++;
			boolean collapsed = tree.getChildCount(node) > 0 && tree.isCollapsed(node);
			Row row = sheet.createRow(rowIndex);
			int height = tree.getRowHeight(node, !collapsed, UNSCALED);
			if (height > 0) {
				row.setHeightInPoints(height * 0.75f);
			}
			if (hidden) {
				row.setZeroHeight(true);
			}
			if (groupRows) {
				// one outline level per tree level below the top (each call raises the row's level by one)
				int outline = Math.min(level, MAX_OUTLINE_LEVEL);
				for (int i = 0; i < outline; i++) {
					sheet.groupRow(rowIndex, rowIndex);
				}
			}
			int columns = tree.getColumnCount();
			for (int c = 0; c < columns;) {
				LNCellFormat format = tree.getCellFormat(node, c);
				write(row.createCell(c), tree.getDataItem(node, c), format, false, c == 0 ? level : 0);
				int span = Math.min(Math.max(1, tree.getColumnSpanning(rowIndex, c)), columns - c);
				if (span > 1) {
					for (int s = 1; s < span; s++) {
						row.createCell(c + s).setCellStyle(style(format, false, 0, null));
					}
					sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, c, c + span - 1));
				}
				c += span;
			}
			if (tree.getChildCount(node) == 0 || collapsed && !groupRows) {
				return;
			}
			writeChildren(sheet, tree, node, level + 1, hidden || collapsed, groupRows, next);
		}

		private void setColumnWidth(Sheet sheet, int column, int pixels) {
			if (pixels > 0) {
				// Excel measures widths in 1/256 of a character of about 7 pixels, plus 5 pixels padding
				sheet.setColumnWidth(column, Math.min(255 * 256, (int) Math.round((pixels + 5) / 7.0 * 256)));
			}
		}

		private void write(Cell cell, Object value, LNCellFormat format, boolean label, int indent) {
			Object shown = value instanceof Data ? javaValue((Data<?>) value) : value;
			String numberFormat = null;
			if (shown == null) {
				cell.setBlank();
			}
			else if (shown instanceof PercentageNumber) {
				PercentageNumber number = (PercentageNumber) shown;
				cell.setCellValue(number.doubleValue());
				numberFormat = decimalFormat(Math.max(0, number.getDecimals() - 2)) + "%";
			}
			else if (shown instanceof FormattedNumber) {
				FormattedNumber number = (FormattedNumber) shown;
				if (number.longValue() == 0 && !number.isShowZero()) {
					cell.setBlank();
				}
				else {
					cell.setCellValue(number.doubleValue());
				}
				numberFormat = decimalFormat(number.getDecimals());
			}
			else if (shown instanceof Number && !label) {
				Number number = (Number) shown;
				cell.setCellValue(number.doubleValue());
				if (number instanceof BigDecimal) {
					numberFormat = decimalFormat(Math.max(0, ((BigDecimal) number).scale()));
				}
				else if (number instanceof Double || number instanceof Float) {
					numberFormat = "General";
				}
				else if (!(number instanceof BigInteger)) {
					numberFormat = "0";
				}
			}
			else if (shown instanceof Boolean && !label) {
				cell.setCellValue((Boolean) shown);
			}
			else if (shown instanceof LocalDate && !label) {
				cell.setCellValue((LocalDate) shown);
				numberFormat = "dd.mm.yyyy";
			}
			else if (shown instanceof LocalDateTime && !label) {
				cell.setCellValue((LocalDateTime) shown);
				numberFormat = "dd.mm.yyyy hh:mm:ss";
			}
			else if (shown instanceof Instant && !label) {
				cell.setCellValue(LocalDateTime.ofInstant((Instant) shown, ZoneId.systemDefault()));
				numberFormat = "dd.mm.yyyy hh:mm:ss";
			}
			else if (shown instanceof java.util.Date && !label) {
				cell.setCellValue((java.util.Date) shown);
				numberFormat = "dd.mm.yyyy hh:mm:ss";
			}
			else {
				String text = text(value, format);
				cell.setCellValue(text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text);
			}
			cell.setCellStyle(style(format, label, indent, numberFormat));
		}

		private Object javaValue(Data<?> data) {
			if (data.isNIL()) {
				return null;
			}
			if (data instanceof ln.base_data.time.point.Date) {
				return ((ln.base_data.time.point.Date) data).toLocalDate();
			}
			if (data instanceof ln.base_data.time.point.DateTime) {
				return ((ln.base_data.time.point.DateTime) data).toLocalDateTime();
			}
			if (data instanceof ln.base_data.time.point.UTC) {
				return ((ln.base_data.time.point.UTC) data).toInstant();
			}
			Object java = DataUtil.getJavaObject(data);
			return java instanceof LocalTime ? java.toString() : java;
		}

		private String text(Object value, LNCellFormat format) {
			LNCellContentFormatter<?> formatter = format == null ? null : format.getCellContentFormatter();
			if (formatter != null) {
				@SuppressWarnings("unchecked")
				LNCellContentFormatter<Object> f = (LNCellContentFormatter<Object>) formatter;
				String text = f.toString(value);
				if (text != null) {
					return text;
				}
			}
			if (value instanceof Data) {
				return String.valueOf(DataUtil.format((Data<?>) value));
			}
			return String.valueOf(value);
		}

		private String decimalFormat(int decimals) {
			return decimals <= 0 ? "#,##0" : "#,##0." + "0".repeat(decimals);
		}

		private CellStyle style(LNCellFormat format, boolean label, int indent, String numberFormat) {
			StyleKey key = new StyleKey(format, label, Math.min(indent, 15), numberFormat);
			CellStyle style = styles.get(key);
			if (style == null) {
				style = workbook.createCellStyle();
				style.setVerticalAlignment(VerticalAlignment.CENTER);
				if (label) {
					style.setBorderBottom(BorderStyle.THIN);
					style.setWrapText(true);
				}
				if (key.alignment >= 0) {
					style.setAlignment(key.alignment == SwingConstants.RIGHT || key.alignment == SwingConstants.TRAILING
							? HorizontalAlignment.RIGHT
							: key.alignment == SwingConstants.CENTER ? HorizontalAlignment.CENTER : HorizontalAlignment.LEFT);
				}
				else if (label) {
					style.setAlignment(HorizontalAlignment.CENTER);
				}
				if (key.indent > 0) {
					style.setIndention((short) key.indent);
				}
				if (numberFormat != null) {
					style.setDataFormat(workbook.createDataFormat().getFormat(numberFormat));
				}
				if (key.background != null) {
					setFillColor(style, key.background);
				}
				else if (label) {
					setFillColor(style, new Color(0xE8, 0xE8, 0xE8));
				}
				style.setFont(font(key.fontName, key.fontSize, key.bold || label && key.fontName == null, key.italic,
						key.strikeThrough, key.foreground));
				styles.put(key, style);
			}
			return style;
		}

		private void setFillColor(CellStyle style, Color color) {
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			if (style instanceof XSSFCellStyle) {
				((XSSFCellStyle) style).setFillForegroundColor(new XSSFColor(color, null));
			}
			else {
				style.setFillForegroundColor(paletteIndex(color));
			}
		}

		private Font font(String name, int size, boolean bold, boolean italic, boolean strikeThrough, Color color) {
			List<Object> key = java.util.Arrays.asList(name, size, bold, italic, strikeThrough, color);
			Font font = fonts.get(key);
			if (font == null) {
				font = workbook.createFont();
				font.setFontName(name == null ? "Arial" : name);
				font.setFontHeightInPoints((short) (size > 0 ? Math.max(6, Math.round(size * 0.75f)) : 10));
				font.setBold(bold);
				font.setItalic(italic);
				font.setStrikeout(strikeThrough);
				if (color != null && !Color.BLACK.equals(color)) {
					if (font instanceof XSSFFont) {
						((XSSFFont) font).setColor(new XSSFColor(color, null));
					}
					else if (font instanceof HSSFFont) {
						font.setColor(paletteIndex(color));
					}
				}
				fonts.put(key, font);
			}
			return font;
		}

		private short paletteIndex(Color color) {
			HSSFPalette palette = ((HSSFWorkbook) workbook).getCustomPalette();
			HSSFColor found = palette.findColor((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());
			if (found == null) {
				found = palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue());
			}
			return found.getIndex();
		}
	}

	/** The attributes of a cell format that make an Excel cell style. */
	private static final class StyleKey {
		final String fontName;
		final int fontSize;
		final boolean bold;
		final boolean italic;
		final boolean strikeThrough;
		final Color foreground;
		final Color background;
		final int alignment;
		final boolean label;
		final int indent;
		final String numberFormat;

		StyleKey(LNCellFormat format, boolean label, int indent, String numberFormat) {
			LNFont font = format == null ? null : format.getLNFont();
			this.fontName = font == null ? null : font.getFamily();
			this.fontSize = font == null ? 0 : font.getSize();
			this.bold = font != null && font.isBold();
			this.italic = font != null && font.isItalic();
			this.strikeThrough = format != null && format.isStrikeThrough();
			this.foreground = format == null ? null : format.getForeground();
			LNCellBackground background = format == null ? null : format.getBackground();
			Color color = background == null ? null : background.getColor(false);
			this.background = Color.WHITE.equals(color) ? null : color;
			this.alignment = format == null ? -1 : format.getHorizontalAlignment();
			this.label = label;
			this.indent = indent;
			this.numberFormat = numberFormat;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof StyleKey)) {
				return false;
			}
			StyleKey other = (StyleKey) obj;
			return Objects.equals(fontName, other.fontName) && fontSize == other.fontSize && bold == other.bold
					&& italic == other.italic && strikeThrough == other.strikeThrough
					&& Objects.equals(foreground, other.foreground) && Objects.equals(background, other.background)
					&& alignment == other.alignment && label == other.label && indent == other.indent
					&& Objects.equals(numberFormat, other.numberFormat);
		}

		@Override
		public int hashCode() {
			return Objects.hash(fontName, fontSize, bold, italic, strikeThrough, foreground, background, alignment, label,
					indent, numberFormat);
		}
	}
}
