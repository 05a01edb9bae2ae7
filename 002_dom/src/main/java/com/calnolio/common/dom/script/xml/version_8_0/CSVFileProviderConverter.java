/*
 * Splits a legacy CSVFileProviderElement during the upgrade. The provider itself keeps its copied
 * attributes, gets a fileSourceContainer and reads the file as one VARCHAR column named Text.
 * getAdditionalElements produces an extra CSVTextTransformerElement that parses that column using
 * CSV settings taken from the provider. convertContentToNextVersion withholds the old
 * OutputMetaData from the provider, while getAdditionalElements calls the base version directly so
 * that metadata lands on the transformer instead.
 */
package com.calnolio.common.dom.script.xml.version_8_0;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class CSVFileProviderConverter
        extends ScriptElementBaseConverter {

    @Override
    public Iterable<String> getHandledClassNames() {
        return Collections.singleton("com.calnolio.lisa.script.elements.providers.csv.CSVFileProviderElement");
    }

    @Override
    public List<LNElement> getAdditionalElements(LNElement csvFileProTrans, ScriptXMLTransformerContext ctx) {
        // The transformer gets a display-formatted name, its own class name and a fresh UUID, so
        // its elementID differs from the provider's.
        LNElement textTransformer = new LNElement("ScriptElement");
        textTransformer.setAttribute("name", XMLUtil.toString(DisplayDataFormatContextManager.toDisplayString((Data) UIText
                .DE("Textspalte konvertieren (CSV-Format)"))));
        textTransformer.setAttribute("javaClassName", XMLUtil.toString("com.calnolio.lisa.script.elements.transformers" +
                ".text.csv.CSVTextTransformerElement"));
        textTransformer.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));

        // copy attributes
        for(Map.Entry<String, String> attribute : (Set<Map.Entry<String, String>>) csvFileProTrans.getAttributes().entrySet()) {
            String key = attribute.getKey();
            // Only these CSV parsing settings go to the transformer. The provider still keeps its
            // own copy, because the base attribute conversion copies every attribute.
            if(Util.equals(key, "outputType") || Util.equals(key, "useDefaultColumnSeperator") ||
                    Util.equals(key, "columnSeperator") || Util.equals(key, "decimalSeperator") ||
                    Util.equals(key, "thousandsGroupMarker") || Util.equals(key, "dateFormat") ||
                    Util.equals(key, "columnValueDelimiter") || Util.equals(key, "escapeCharacter")) {
                textTransformer.setAttribute(key, attribute.getValue());
            }
        }

        // Spalten metadaten
        LNElement newValue = super.convertContentToNextVersion(csvFileProTrans.getChild("OutputMetaData"), ctx);
        // The original OutputMetaData was deep-copied by the base class, skipping this class's
        // override, which would return null for it.
        textTransformer.addChild(newValue);

        // The transformer reads the provider's single Text column, starting at data row 1.
        textTransformer.setAttribute("inputColumn", XMLUtil.toString("Text"));
        textTransformer.setAttribute("firstDataRow", XMLUtil.toString(1));

        // Kleinere versionsunterschiede
        textTransformer.setAttribute("isColumnValuesDelimited", csvFileProTrans.getValue("columnValuesDelimited"));
        // The old attributes columnValuesDelimited and escapeCharacterSet move to names with an is
        // prefix.
        textTransformer.setAttribute("isEscapeCharacterSet", csvFileProTrans.getValue("escapeCharacterSet"));

        return Collections.singletonList(textTransformer);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement element, LNElement converted, ScriptXMLTransformerContext context) {
        // The base call copies all attributes and maps javaClassName, so the steps below overwrite
        // or add to that copy.
        super.convertAttributesToNextVersion(element, converted, context);

        // An existing useDefaultEncoding is kept as copied. Otherwise it is derived from decode,
        // falling back to encoding when decode is empty.
        if(!XMLUtil.containsAttribute(element, "useDefaultEncoding")) {
            String encoding = XMLUtil.getString(element, "decode"); // try decode first
            if(StringUtil.isEmpty(encoding) && XMLUtil.containsAttribute(element, "encoding")) {
                encoding = XMLUtil.getString(element, "encoding"); // set to encoding, if set
            }

            // This is true only for the seven listed names, matched case-sensitively by
            // String.equals. For example, UTF-8 gives true, while utf-8, Cp1250 or null give
            // false.
            converted.setAttribute("useDefaultEncoding", XMLUtil.toString(
                    Arrays.asList("UTF-8", "US-ASCII", "ISO-8859-1", "UTF-16BE", "UTF-16LE", "UTF-16", "windows-1252")
                            .contains(encoding)));
        }

        // The source type is fixed to FILE_SYSTEM for every converted provider.
        converted.setAttribute("fileSourceType", XMLUtil.toString("FILE_SYSTEM"));

        // The file name moves from a provider attribute into a fileSourceContainer child.
        LNElement sourceContainer = new LNElement("fileSourceContainer");
        sourceContainer.setAttribute("fileName", element.getValue("fileName"));
        converted.addChild(sourceContainer);

        // The provider now exposes one non-key column named Text, the same column the transformer
        // names as inputColumn.
        LNElement column = new LNElement("OutputMetaData");
        LNElement dataColumn = new LNElement("DataColumn");
        dataColumn.setAttribute("columnName", XMLUtil.toString("Text"));
        dataColumn.setAttribute("dataType", XMLUtil.toString("VARCHAR (*)")); // quasi ein internal type
        dataColumn.setAttribute("isPrimaryKey", XMLUtil.toString(false));
        column.addChild(dataColumn);
        converted.addChild(column);
        // This overwrites the copied outputType, whose original value went to the transformer.
        converted.setAttribute("outputType", XMLUtil.toString("FIXED"));
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement element, ScriptXMLTransformerContext context) {
        // OutputMetaData is not carried over as provider content; all other children go to the
        // base deep copy.
        if(element.getName().equals("OutputMetaData")) {
            return null;
        }
        else {
            return super.convertContentToNextVersion(element, context);
        }
    }

}
