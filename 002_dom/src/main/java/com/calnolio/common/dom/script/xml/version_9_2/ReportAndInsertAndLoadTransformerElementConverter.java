/*
 * Moves fourteen transformer element classnames between a client package prefix in the previous
 * version and a shared prefix in this one. The constructor lists the client name and the shared
 * name of each of seven classes as the names this converter handles. Converting forward, each
 * attribute is copied, and the classname value has its client prefix replaced by the shared one.
 * Converting back does the reverse. All other attributes keep their values.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;

public class ReportAndInsertAndLoadTransformerElementConverter extends AbstractScriptXMLElementConverter {

    /**
     * The shared names are the next-version forms. Each differs from its client counterpart below
     * only in the segment after com.calnolio.summa.
     */
    private static final String SHARED_LOAD_POSTING_LINES_CLASS
            = "com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadPostingLinesTransformerElement";

    private static final String SHARED_LOAD_POSTING_CLASS
            = "com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadPostingTransformerElement";

    private static final String SHARED_LOAD_ACCOUNT_LINES_CLASS
            = "com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement";

    private static final String SHARED_DELETE_VALUES_CLASS
            = "com.calnolio.summa.shared.etl.reportbook.ReportBookDeleteValuesTransformerElement";

    private static final String SHARED_LOAD_VALUES_CLASS
            = "com.calnolio.summa.shared.etl.reportbook.ReportBookLoadValuesTransformerElement";

    private static final String SHARED_INSERT_VALUE_CLASS
            = "com.calnolio.summa.shared.parsers.lnscript.transformer.InsertValueTransformerElement";

    private static final String SHARED_INSERT_ELEMENT_ATTRIBUTE_CLASS
            = "com.calnolio.summa.shared.parsers.lnscript.transformer.InsertElementAttributeTransformerElement";

    /**
     * Previous-version names. After a forward conversion, none of them remains in a classname
     * attribute handled here, because every occurrence of the client prefix is replaced.
     */
    private static final String CLIENT_LOAD_POSTING_LINES_CLASS
            = "com.calnolio.summa.client.parsers.lnscript.drilldown.FI_LoadPostingLinesTransformerElement";

    private static final String CLIENT_LOAD_POSTING_CLASS
            = "com.calnolio.summa.client.parsers.lnscript.drilldown.FI_LoadPostingTransformerElement";

    private static final String CLIENT_LOAD_ACCOUNT_LINES_CLASS
            = "com.calnolio.summa.client.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement";

    private static final String CLIENT_DELETE_VALUES_CLASS
            = "com.calnolio.summa.client.etl.reportbook.ReportBookDeleteValuesTransformerElement";

    private static final String CLIENT_LOAD_VALUES_CLASS
            = "com.calnolio.summa.client.etl.reportbook.ReportBookLoadValuesTransformerElement";

    private static final String CLIENT_INSERT_VALUE_CLASS
            = "com.calnolio.summa.client.parsers.lnscript.transformer.InsertValueTransformerElement";

    private static final String CLIENT_INSERT_ELEMENT_ATTRIBUTE_CLASS
            = "com.calnolio.summa.client.parsers.lnscript.transformer.InsertElementAttributeTransformerElement";

    public ReportAndInsertAndLoadTransformerElementConverter() {
        // Both the shared and the client form of each of the seven classes are passed to the base
        // as handled names, fourteen in all.
        super(
                SHARED_DELETE_VALUES_CLASS, SHARED_LOAD_VALUES_CLASS, CLIENT_DELETE_VALUES_CLASS, CLIENT_LOAD_VALUES_CLASS,
                SHARED_INSERT_VALUE_CLASS, SHARED_INSERT_ELEMENT_ATTRIBUTE_CLASS, CLIENT_INSERT_VALUE_CLASS, CLIENT_INSERT_ELEMENT_ATTRIBUTE_CLASS,
                CLIENT_LOAD_POSTING_LINES_CLASS, CLIENT_LOAD_POSTING_CLASS, CLIENT_LOAD_ACCOUNT_LINES_CLASS,
                SHARED_LOAD_POSTING_LINES_CLASS, SHARED_LOAD_POSTING_CLASS, SHARED_LOAD_ACCOUNT_LINES_CLASS
        );
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement previousElement, LNElement elementToInitialize, ScriptXMLTransformerContext transformerContext) {
        // Attributes are copied one by one rather than with copyAttributes, so the classname value
        // can be rewritten on the way. Every other key is set with its value unchanged.
        for (Map.Entry<String, String> entry: previousElement.getAttributes().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (Util.equals(key, "classname")) {
                // replace swaps every occurrence, e.g.
                // "com.calnolio.summa.client.etl.reportbook.ReportBookLoadValuesTransformerElement"
                // becomes the same name under "com.calnolio.summa.shared". A classname with no
                // client prefix is kept as it is.
                value = value.replace("com.calnolio.summa.client", "com.calnolio.summa.shared");
            }
            elementToInitialize.setAttribute(key, value);
        }
    }

    @Override
    protected void convertAttributesToPreviousVersion(
            XMLElementConverterContext context,
            LNElement element,
            LNElement elementToInitialize,
            ScriptXMLTransformerContext transformerContext
    ) {
        // Mirror of the forward loop: each attribute is copied and only classname is rewritten.
        for (Map.Entry<String, String> entry: element.getAttributes().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (Util.equals(key, "classname")) {
                // For example, the shared InsertValueTransformerElement name becomes
                // com.calnolio.summa.client.parsers.lnscript.transformer.InsertValueTransformerElement.
                // As in the forward step, replace changes every occurrence of the prefix anywhere
                // in the value, and a name without it is set unchanged.
                value = value.replace("com.calnolio.summa.shared", "com.calnolio.summa.client");
            }
            elementToInitialize.setAttribute(key, value);
        }
    }
}
