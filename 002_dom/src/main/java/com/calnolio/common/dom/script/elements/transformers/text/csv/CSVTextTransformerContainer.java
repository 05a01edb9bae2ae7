/*
 * Holds the settings for reading a text column as CSV: input column, first data row, column
 * separator, decimal and thousands markers, date format, and an optional value delimiter and
 * escape character. Values come from the no-arg defaults or from an XML element, and
 * fillXMLElement writes them back under the same attribute names. The same names serve as keys for
 * setValue and getValue. Typed setters report whether, or which, properties changed.
 * createResultContainer builds a run copy whose text settings pass through
 * TextConverterUtil.replaceCharacters. validate and getValidationMessagesWithoutInputColumn
 * collect German messages for missing or conflicting settings. The separator, delimiter and escape
 * getters return a double quote or comma when their flag says so.
 */
package com.calnolio.common.dom.script.elements.transformers.text.csv;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.UnicodeData;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.Date.Format;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public final class CSVTextTransformerContainer {
    /**
     * Name of the text column to parse. It stays null until it is set or loaded, and validate
     * reports it while it is empty.
     */
    private String inputColumn;
    private int firstDataRow;
    /**
     * While true, getColumnSeperator returns a comma and ignores columnSeperator.
     */
    private boolean useDefaultColumnSeperator;
    private String columnSeperator;
    private String decimalSeperator;
    private String thousandsGroupMarker;
    private Format dateFormat;

    /**
     * The use flags decide whether getColumnValueDelimiter and getEscapeCharacter return the
     * stored text or a double quote.
     */
    private boolean useColumnValueDelimiter;
    private String columnValueDelimiter;
    private boolean useEscapeCharacter;
    private String escapeCharacter;

    /**
     * Defaults: first row 1, comma separator, comma decimal, dot thousands marker, double quote as
     * delimiter and escape, and D_M_YYYY dates.
     */
    public CSVTextTransformerContainer() {
        this.firstDataRow = 1;
        this.useDefaultColumnSeperator = true; 
        this.decimalSeperator = ",";
        this.thousandsGroupMarker = ".";

        this.useColumnValueDelimiter = true;
        this.columnSeperator = String.valueOf(',');
        this.columnValueDelimiter = String.valueOf('"');
        this.useEscapeCharacter = true;
        this.escapeCharacter = String.valueOf('"');
        this.dateFormat = Format.D_M_YYYY;
    }

    public CSVTextTransformerContainer(LNElement xmlElement) {
        loadFromElement(xmlElement);
    }

    /**
     * Like the other boolean setters, this one assigns and returns true only when the new value
     * differs by Util.equals; an equal value leaves the field alone and returns false.
     */
    public boolean setInputColumn(String inputColumn) {
        if (!Util.equals(this.inputColumn, inputColumn)) {
            this.inputColumn = inputColumn;
            return true;
        }
        return false;
    }

    public boolean setFirstDataRow(int firstDataRow) {
        if (Util.equals(this.firstDataRow, firstDataRow)) {
            return false;
        }
        this.firstDataRow = firstDataRow;
        return true;
    }

    public boolean setUseDefaultColumnSeperator(boolean useDefaultColumnSeperator) {
        if (!Util.equals(this.useDefaultColumnSeperator, useDefaultColumnSeperator)) {
            this.useDefaultColumnSeperator = useDefaultColumnSeperator;
            return true;
        }
        return false;
    }

    public boolean setColumnSeperator(String columnSeperator) {
        if (!Util.equals(this.columnSeperator, columnSeperator)) {
            this.columnSeperator = columnSeperator;
            return true;
        }
        return false;
    }

    public boolean setDecimalSeperator(String decimalSeperator) {
        if (!Util.equals(this.decimalSeperator, decimalSeperator)) {
            this.decimalSeperator = decimalSeperator;
            return true;
        }
        return false;
    }

    public boolean setThousandsGroupMarker(String thousandsGroupMarker) {
        if (!Util.equals(this.thousandsGroupMarker, thousandsGroupMarker)) {
            this.thousandsGroupMarker = thousandsGroupMarker;
            return true;
        }
        return false;
    }

    /**
     * Compared by reference, which is enough because Format is an enum.
     */
    public boolean setDateFormat(Format dateFormat) {
        if (this.dateFormat != dateFormat) {
            this.dateFormat = dateFormat;
            return true;
        }
        return false;
    }

    /**
     * Changing the flag also empties the delimiter and names both properties, so the caller can
     * refresh both. Passing the current value changes nothing and returns an empty list. After
     * switching on, the empty delimiter makes validation complain until a new one is set.
     */
    public List<String> setUseColumnValueDelimiter(boolean useColumnValueDelimiter) {
        if (this.useColumnValueDelimiter != useColumnValueDelimiter) {
            this.useColumnValueDelimiter = useColumnValueDelimiter;
            setColumnValueDelimiter("");
            return Arrays.asList("useColumnValueDelimiter", "columnValueDelimiter");
        }
        return Collections.emptyList();
    }

    public boolean setColumnValueDelimiter(String columnValueDelimiter) {
        if (!Util.equals(this.columnValueDelimiter, columnValueDelimiter)) {
            this.columnValueDelimiter = columnValueDelimiter;
            return true;
        }
        return false;
    }

    /**
     * Same pattern as setUseColumnValueDelimiter: a change empties the escape character and
     * reports both property names.
     */
    public List<String> setUseEscapeCharacter(boolean useEscapeCharacter) {
        if (this.useEscapeCharacter != useEscapeCharacter) {
            this.useEscapeCharacter = useEscapeCharacter;
            setEscapeCharacter("");
            return Arrays.asList("useEscapeCharacter", "escapeCharacter");
        }
        return Collections.emptyList();
    }

    public boolean setEscapeCharacter(String escapeCharacter) {
        if (!Util.equals(this.escapeCharacter, escapeCharacter)) {
            this.escapeCharacter = escapeCharacter;
            return true;
        }
        return false;
    }

    public String getDecimalSeperator() {
        return decimalSeperator;
    }

    public String getThousandsGroupMarker() {
        return thousandsGroupMarker;
    }

    public Format getDateFormat() {
        return dateFormat;
    }

    public int getFirstDataRow() {
        return firstDataRow;
    }

    public String getInputColumn() {
        return inputColumn;
    }

    /**
     * The separator is stored as the two characters backslash and t, not as a tab. Each use flag
     * is set before its value, because a flag change empties the value; the reverse order would
     * leave it empty.
     */
    public void applyDefaultCalnoLioValues() {
        setUseDefaultColumnSeperator(false);
        setColumnSeperator("\\t");
        setDecimalSeperator(".");
        setThousandsGroupMarker("");
        setUseColumnValueDelimiter(true);
        setColumnValueDelimiter("\"");
        setUseEscapeCharacter(true);
        setEscapeCharacter("\"");
    }
    
    /**
     * Writes every field under the name that loadFromElement reads. dateFormat is stored by enum
     * name and must not be null here.
     */
    public void fillXMLElement(LNElement xmlElement) {
        xmlElement.setAttribute("inputColumn", XMLUtil.toString(inputColumn));
        xmlElement.setAttribute("firstDataRow", XMLUtil.toString(firstDataRow));
        xmlElement.setAttribute("useDefaultColumnSeperator", XMLUtil.toString(useDefaultColumnSeperator));
        xmlElement.setAttribute("columnSeperator", XMLUtil.toString(columnSeperator));
        xmlElement.setAttribute("decimalSeperator", XMLUtil.toString(decimalSeperator));
        xmlElement.setAttribute("thousandsGroupMarker", XMLUtil.toString(thousandsGroupMarker));
        xmlElement.setAttribute("dateFormat", XMLUtil.toString(dateFormat.name()));
        xmlElement.setAttribute("useColumnValueDelimiter", XMLUtil.toString(useColumnValueDelimiter));
        xmlElement.setAttribute("columnValueDelimiter", XMLUtil.toString(columnValueDelimiter));
        xmlElement.setAttribute("useEscapeCharacter", XMLUtil.toString(useEscapeCharacter));
        xmlElement.setAttribute("escapeCharacter", XMLUtil.toString(escapeCharacter));
    }

    /**
     * Sets one field by key. firstDataRow expects a FormattedNumber, the use flags a Boolean,
     * dateFormat a Format and the rest a String; another type makes the cast fail. Returns a
     * one-element list holding the key if the field changed, otherwise an empty list; an unknown
     * key also gives an empty list. Unlike the typed setters, switching a use flag here does not
     * empty its value.
     */
    public List<String> setValue(String key, @Nullable Object value) {
        boolean propertyChanged = true;
        if (key.equals("inputColumn") && !Util.equals(value, inputColumn)) {
            inputColumn = (String) value;
        } else if (key.equals("firstDataRow") && ((FormattedNumber) value).intValue() != firstDataRow) {
            firstDataRow = ((FormattedNumber) value).intValue();
        } else if (key.equals("useDefaultColumnSeperator") && !Util.equals(value, useDefaultColumnSeperator)) {
            useDefaultColumnSeperator = (Boolean) value;
        } else if (key.equals("columnSeperator") && !Util.equals(value, columnSeperator)) {
            columnSeperator = (String) value;
        } else if (key.equals("decimalSeperator") && !Util.equals(value, decimalSeperator)) {
            decimalSeperator = (String) value;
        } else if (key.equals("thousandsGroupMarker") && !Util.equals(value, thousandsGroupMarker)) {
            thousandsGroupMarker = (String) value;
        } else if (key.equals("dateFormat") && !Util.equals(value, dateFormat)) {
            dateFormat = (Format) value;
        } else if (key.equals("useColumnValueDelimiter") && !Util.equals(value, useColumnValueDelimiter)) {
            useColumnValueDelimiter = (Boolean) value;
        } else if (key.equals("columnValueDelimiter") && !Util.equals(value, columnValueDelimiter)) {
            columnValueDelimiter = (String) value;
        } else if (key.equals("useEscapeCharacter") && !Util.equals(value, useEscapeCharacter)) {
            useEscapeCharacter = (Boolean) value;
        } else if (key.equals("escapeCharacter") && !Util.equals(value, escapeCharacter)) {
            escapeCharacter = (String) value;
        } else {
            propertyChanged = false;
        }

        return propertyChanged ? Arrays.asList(key) : Collections.emptyList();

    }

    /**
     * Returns raw fields, not the effective values of the getters. With useDefaultColumnSeperator
     * true, getValue("columnSeperator") may give ";" while getColumnSeperator gives ",". An
     * unknown key gives null.
     */
    public Object getValue(String key) {
        if (key.equals("inputColumn")) {
            return   inputColumn;
        }
        if (key.equals("firstDataRow")) {
            return new FormattedNumber(firstDataRow, 0, false);
        }
        if (key.equals("useDefaultColumnSeperator")) {
            return useDefaultColumnSeperator;
        }
        if (key.equals("columnSeperator")) {
            return   columnSeperator;
        }
        if (key.equals("decimalSeperator")) {
            return   decimalSeperator;
        }
        if (key.equals("thousandsGroupMarker")) {
            return  thousandsGroupMarker;
        }
        if (key.equals("useColumnValueDelimiter")) {
            return useColumnValueDelimiter;
        }
        if (key.equals("columnValueDelimiter")) {
            return   columnValueDelimiter;
        }
        if (key.equals("useEscapeCharacter")) {
            return useEscapeCharacter;
        }
        if (key.equals("escapeCharacter")) {
            return  escapeCharacter;
        }
        if (key.equals("dateFormat")) {
            return dateFormat;
        }
        return null;
    }

    /**
     * Copies this container for a run. The text settings pass through replaceCharacters with the
     * parent and context, while flags, the row number and the date format are copied as they are.
     */
    public CSVTextTransformerContainer createResultContainer(PipelineEntryElement parent, ScriptExecutionContext context) {

        CSVTextTransformerContainer result = new CSVTextTransformerContainer();
        result.setInputColumn(inputColumn);
        result.setFirstDataRow(firstDataRow);
        result.setUseDefaultColumnSeperator(useDefaultColumnSeperator);
        result.setColumnSeperator(TextConverterUtil.replaceCharacters(parent, columnSeperator, context));
        result.setDecimalSeperator(TextConverterUtil.replaceCharacters(parent, decimalSeperator, context));
        result.setThousandsGroupMarker(TextConverterUtil.replaceCharacters(parent, thousandsGroupMarker, context));
        result.setDateFormat(dateFormat);
        // The flag must be set before its value: the result starts with the flag true, so copying
        // false empties the delimiter, and the next line then sets the resolved value.
        result.setUseColumnValueDelimiter(useColumnValueDelimiter);
        result.setColumnValueDelimiter(TextConverterUtil.replaceCharacters(parent, columnValueDelimiter, context));
        result.setUseEscapeCharacter(useEscapeCharacter);
        result.setEscapeCharacter(TextConverterUtil.replaceCharacters(parent, escapeCharacter, context));

        return result;
    }

    public String getColumnSeperator() {
        return useDefaultColumnSeperator ? String.valueOf(',') : columnSeperator;
    }

    public String getColumnValueDelimiter() {
        // When the delimiter is off, this still returns a double quote rather than the stored
        // text.
        return useColumnValueDelimiter ? columnValueDelimiter : String.valueOf('"');
    }

    public boolean getUseEscapeCharacter() {
        return useEscapeCharacter;
    }

    public boolean getUseColumnValueDelimiter() {
        return useColumnValueDelimiter;
    }

    public String getEscapeCharacter() {
        return useEscapeCharacter ? escapeCharacter : String.valueOf('"');
    }

    /**
     * The decimal separator must be non-empty and differ from the thousands marker. Decimal ","
     * with thousands "," produces the mismatch message, while an empty thousands marker passes.
     */
    public List<Data> getValidationMessagesWithoutInputColumn() {
        List<Data> messages = new ArrayList<>();
        if (!useDefaultColumnSeperator && StringUtil.isEmpty(columnSeperator)) {
            messages.add(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Spalten an!"));
        }
        if (StringUtil.isEmpty(decimalSeperator)) {
            messages.add(UIText.DE("Bitte geben Sie das Dezimaltrennzeichen an!"));
        }
        if (!StringUtil.isEmpty(decimalSeperator) && Util.equals(decimalSeperator, thousandsGroupMarker)) {
            messages.add(UIText.DE("Das Dezimal- und das Tausendertrennzeichen d\u00fcrfen nicht \u00fcbereinstimmen!"));
        }
        if (useColumnValueDelimiter && StringUtil.isEmpty(columnValueDelimiter)) {
            messages.add(UIText.DE("Bitte geben Sie den Feldinhaltsbegrenzer an!"));
        }
        if (useEscapeCharacter && StringUtil.isEmpty(escapeCharacter)) {
            messages.add(UIText.DE("Bitte geben Sie das Escape-Zeichen an!"));
        }
        return messages;
    }

    /**
     * Collects the columns whose data type's NIL value is UnicodeData, that is the text columns
     * that can serve as inputColumn.
     */
    List<String> getTextColumnNames(ColumnMetaData metaData) {

        List<String> result = new ArrayList<>(metaData.getColumnCount());
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            Data nil = metaData.getDataTypeBuilder(i).getDataType().NIL();
            if (nil instanceof UnicodeData) {
                result.add(metaData.getColumnName(i));
            }
        }

        return result;
    }

    /**
     * Adds the missing-input-column check to its own separator and decimal checks, then appends
     * getValidationMessagesWithoutInputColumn's messages.
     */
    List<Data> validate() {

        List<Data> messages = new ArrayList<>();
        if (StringUtil.isEmpty(inputColumn)) {
            messages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Textspalte aus!"));
        }
        if (!useDefaultColumnSeperator && StringUtil.isEmpty(columnSeperator)) {
            messages.add(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Spalten an!"));
        }
        if (StringUtil.isEmpty(decimalSeperator)) {
            messages.add(UIText.DE("Bitte geben Sie das Dezimaltrennzeichen an!"));
        }
        if (!StringUtil.isEmpty(decimalSeperator) && Util.equals(decimalSeperator, thousandsGroupMarker)) {
            messages.add(UIText.DE("Das Dezimal- und das Tausendertrennzeichen d\u00fcrfen nicht \u00fcbereinstimmen!"));
        }
        messages.addAll(getValidationMessagesWithoutInputColumn());

        return messages;
    }

    /**
     * Reads every field from attributes and uses defaults when some are absent. An unknown
     * dateFormat name makes Format.valueOf throw IllegalArgumentException.
     */
    private void loadFromElement(LNElement element) {
        inputColumn = XMLUtil.getString(element, "inputColumn");
        firstDataRow = XMLUtil.getInteger(element, "firstDataRow");
        columnSeperator = XMLUtil.getStringOrNull(element, "columnSeperator");
        // When the flag attribute is missing it is derived from the stored separator: "," gives
        // true, while ";" or null gives false.
        useDefaultColumnSeperator = XMLUtil.getBoolean(element, "useDefaultColumnSeperator",
                String.valueOf(',').equals(columnSeperator));
        decimalSeperator = XMLUtil.getString(element, "decimalSeperator");
        thousandsGroupMarker = XMLUtil.getString(element, "thousandsGroupMarker");
        dateFormat = Format.valueOf(XMLUtil.getString(element, "dateFormat"));

        // A missing use flag reads as false, and a missing delimiter or escape character reads as
        // a double quote.
        useColumnValueDelimiter = XMLUtil.getBoolean(element, "useColumnValueDelimiter", false);
        columnValueDelimiter = XMLUtil.getString(element, "columnValueDelimiter",
                String.valueOf('"'));
        useEscapeCharacter = XMLUtil.getBoolean(element, "useEscapeCharacter", false);
        escapeCharacter = XMLUtil.getString(element, "escapeCharacter", String.valueOf('"'));
    }
}
