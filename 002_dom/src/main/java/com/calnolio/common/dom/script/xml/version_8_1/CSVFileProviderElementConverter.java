/*
 * Splits the old CSV file provider into two new-format nodes. The element itself becomes a text
 * file provider that reads its input into a single VARCHAR column named Text. An added CSV text
 * transformer then parses that Text column using the old CSV settings and output metadata. The old
 * OutputMetaData therefore moves to the added transformer, and the provider's content conversion
 * returns null for it. Only the forward direction is specialised; the backward direction uses the
 * inherited default.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

class CSVFileProviderElementConverter extends DefaultVersionElementConverter {
    public Iterable<String> getHandledClassNames() {
        return Collections.singleton("com.calnolio.lisa.script.elements.providers.csv.CSVFileProviderElement");
    }

    public List<LNElement> getAdditionalElements(LNElement oldElement, ScriptXMLTransformerContext scriptContext) {
        LNElement element = new LNElement("DOMNode");
        //set name
        LNElement fakeElement = new LNElement("fakeSource)");
        // The throwaway element carries only the name, which is all setAttributesElement reads.
        fakeElement.setAttribute("name", XMLUtil.toString(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Textspalte konvertieren (CSV-Format)"))));
        setAttributesElement(fakeElement,element);
        //set classname
        element.setAttribute("classname",
            XMLUtil.toString("com.calnolio.dom.script.elements.transformers.text.csv.CSVTextTransformerElement"));
        element.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
        copyAttributes(oldElement, element,
            "outputType",
            "useDefaultColumnSeperator",
            "columnSeperator",
            "decimalSeperator",
            "thousandsGroupMarker",
            "dateFormat",
            "columnValueDelimiter",
            "escapeCharacter");
        // Unless a handler is registered for OutputMetaData, getContentHandler falls back to a
        // deep copy here, so the handler is not null.
        ContentHandler ch_tmp = getContentHandler("OutputMetaData");
        LNElement cont_out=oldElement.getChild("OutputMetaData");
        // The old metadata is converted here for the transformer, because
        // convertContentToNextVersion below returns null for it on the provider.
        LNElement cont_in = ch_tmp.convertContentToNextVersion(cont_out);
        element.addChild(cont_in);
        //new attribs
        element.setAttribute("inputColumn", XMLUtil.toString("Text"));
        element.setAttribute("firstDataRow", XMLUtil.toString(1));
        // These boolean settings are renamed with an "is" prefix; the old values are copied
        // without a presence check.
        element.setAttribute("isColumnValuesDelimited", oldElement.getValue("columnValuesDelimited"));
        element.setAttribute("isEscapeCharacterSet", oldElement.getValue("escapeCharacterSet"));

        return Collections.singletonList(element);
    }

    /**
     * Does not call the default conversion, so only the attributes listed here reach the provider;
     * the CSV-specific settings go to the added transformer instead.
     */
    protected void convertAttributesToNextVersion(LNElement old, LNElement neo, ScriptXMLTransformerContext context) {
        neo.setAttribute("classname", XMLUtil.toString("com.calnolio.dom.script.elements.providers.text.TextFileProviderElement"));
        copyElementID(old, neo);
        setAttributesElement(old, neo);
        unpackDescription(old, neo, context.getAdditionalDataMap());
        handleDebugRowCountAttribute(old,neo);
        copyAttributes(old, neo, "activated", "globalColumnFormatID");
        // The encoding is stored either as decode or as encoding; whichever the old element has is
        // copied together with the row settings.
        if (XMLUtil.containsAttribute( old, "decode" )) {
            copyAttributes(old, neo, "decode", "firstDataRow", "useDefaultRowSeperator", "rowSeperator");
        } else {
            copyAttributes(old, neo, "encoding", "firstDataRow", "useDefaultRowSeperator", "rowSeperator");
        }
        if (XMLUtil.containsAttribute( old, "useDefaultEncoding" )) {
            copyAttributes(old, neo, "useDefaultEncoding");
        } else {
            // Without useDefaultEncoding, the flag is derived from the encoding: decode is
            // preferred, and encoding is used when decode is empty. For example, "windows-1252"
            // gives true, while a name outside the list such as "Cp850" gives false.
            String encoding = XMLUtil.getString(old, "decode");
            if (StringUtil.isEmpty(encoding) && XMLUtil.containsAttribute( old, "encoding" )) {
                encoding = XMLUtil.getString(old, "encoding");
            }

            List<String> defaultEncodings = Arrays.asList("UTF-8", "US-ASCII", "ISO-8859-1", "UTF-16BE", "UTF-16LE", "UTF-16", "windows-1252");
            neo.setAttribute("useDefaultEncoding", XMLUtil.toString(defaultEncodings.contains(encoding)));
        }
        // The source type is fixed to FILE_SYSTEM, matching the plain fileName the old element
        // carries.
        neo.setAttribute("fileSourceType", XMLUtil.toString("FILE_SYSTEM"));

        // FileName -> fileSourceContainer
        LNElement fsc = new LNElement("fileSourceContainer");
        // The file name moves from an attribute into a fileSourceContainer child.
        fsc.setAttribute("fileName", old.getValue("fileName"));
        neo.addChild(fsc);

        // OutputMetaData
        LNElement nomd = new LNElement("OutputMetaData");
        LNElement ndcolumn = new LNElement("DataColumn");
        ndcolumn.setAttribute("columnName", XMLUtil.toString("Text"));
        ndcolumn.setAttribute("dataType", XMLUtil.toString("VARCHAR (*)"));
        ndcolumn.setAttribute("isPrimaryKey", XMLUtil.toString(false));
        nomd.addChild(ndcolumn);
        neo.addChild(nomd);
        // outputType is not in the lists copied to the provider, so FIXED here replaces nothing
        // copied earlier.
        neo.setAttribute("outputType", XMLUtil.toString("FIXED"));

    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement old, ScriptXMLTransformerContext context)
    {
        // The old metadata is converted for the added transformer in getAdditionalElements
        // instead, so null is returned for it here.
        if (old.getName().equals("OutputMetaData")) return null;
        return super.convertContentToNextVersion(old, context);
    }
}
