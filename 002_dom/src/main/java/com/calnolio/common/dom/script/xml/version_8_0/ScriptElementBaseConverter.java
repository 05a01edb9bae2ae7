/*
 * Base converter for 8.0 script elements. Attributes are copied verbatim with javaClassName
 * rewritten, and child content is deep-copied through a DeepCopyContentHandler in both directions.
 * Class names are first looked up in a fixed map of renamed classes; names not found go through a
 * chain of substring replacements. Subclasses override single steps and rely on the element name
 * being ScriptElement in both versions.
 */
package com.calnolio.common.dom.script.xml.version_8_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

class ScriptElementBaseConverter
        extends AbstractScriptXMLElementConverter {
    /**
     * Maps old class names to new ones, and for data model table and folder also new names back to
     * old, so one lookup serves both directions.
     */
    private final Map<String, String> elementClassMap;
    private final ContentHandler deepCopyHandler;

    ScriptElementBaseConverter() {
        // No element name is passed here; the names come from getOldElementName and
        // getNewElementName.
        super((String) null);
        deepCopyHandler = new DeepCopyContentHandler();
        elementClassMap = new HashMap<String, String>();

        elementClassMap.put("com.calnolio.lisa.script.elements.columnformat.GlobalColumnFormatElement",
                "com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelTableElement");
        elementClassMap.put("com.calnolio.lisa.script.elements.tasks.olap.OLAPCreateDatabaseElement",
                "com.calnolio.lisa.script.elements.tasks.analysisservices.AnalysisServicesCreateDatabaseElement");
        elementClassMap.put("com.calnolio.lisa.script.elements.tasks.olap.OLAPCreateDataModelElement",
                "com.calnolio.lisa.script.elements.tasks.analysisservices.AnalysisServicesCreateDataModelElement");
        elementClassMap.put("com.calnolio.lisa.script.elements.tasks.olap.OLAPDeleteDatabaseElement",
                "com.calnolio.lisa.script.elements.tasks.analysisservices.AnalysisServicesDeleteDatabaseElement");

        // CSV providers become text file providers, and CSVFileProviderConverter adds the matching
        // CSV text transformer.
        elementClassMap.put("com.calnolio.lisa.script.elements.providers.csv.CSVFileProviderElement",
                "com.calnolio.lisa.script.elements.providers.text.TextFileProviderElement");

        // invert modelle
        elementClassMap.put("com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelTableElement",
                "com.calnolio.lisa.script.elements.columnformat.GlobalColumnFormatElement");
        // A class mapped both ways flips on each call. JDBCDataModelTableElement becomes
        // GlobalColumnFormatElement, and GlobalColumnFormatElement becomes
        // JDBCDataModelTableElement.
        elementClassMap.put("com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelFolderElement",
                "com.calnolio.lisa.script.elements.columnformat.GlobalColumnFormatFolderElement");
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        // Instances of this base class serve only as the default converter; subclasses override
        // this method to list the classes they handle.
        throw new UnsupportedOperationException("do not use in converterMap");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement element, LNElement converted, ScriptXMLTransformerContext context) {
        // Every attribute is copied, then javaClassName is overwritten with the mapped value.
        copyAttributesWithClassName(element, converted);
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement element, ScriptXMLTransformerContext context) {
        // Children are deep-copied without per-element class mapping.
        return deepCopyHandler.convertContentToNextVersion(element);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext elementConvertContext, LNElement source,
                                                      LNElement result, ScriptXMLTransformerContext transformationContext) {
        copyAttributesWithClassName(source, result);
    }

    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext elementConvertContext, LNElement source,
                                                        ScriptXMLTransformerContext transformationContext) {
        return deepCopyHandler.convertContentToPreviousVersion(source);
    }

    @Override
    protected final String getOldElementName() {
        // The old and new element names are equal, so only javaClassName changes between versions.
        return "ScriptElement";
    }

    @Override
    protected final String getNewElementName() {
        return "ScriptElement";
    }

    private String mapJavaClassName(LNElement element) {
        String className = XMLUtil.getString(element, "javaClassName");
        try {
            // A map hit is returned directly and skips the replacement chain below.
            if (elementClassMap.containsKey(className)) {
                return elementClassMap.get(className);
            }
        }
        catch (UnsupportedOperationException e) {
            // An UnsupportedOperationException from the lookup is thrown again unchanged.
            throw rethrowUnsupported(e);
        }

        // viele Klassen wurden umbenannt

        // CloseConnectionsTaskElement nach CloseConnectionTaskElement
        className = StringUtil.replace(className, "CloseConnectionsTaskElement", "CloseConnectionTaskElement");
        // Alle Long nach Int
        className = StringUtil.replace(className, "LongElement", "IntElement");
        // Alle FillDataRowListTransformerElement nach FillScriptTableTransformerElement
        className = StringUtil.replace(className, "FillDataRowListTransformerElement", "FillScriptTableTransformerElement");
        // Alle DataRowList<DataRow> ohne Provider und Transformer nach ScriptTable
        className = StringUtil.replace(className, "DataRowListElement", "ScriptTableElement");
        // Alle DataRowList<DataRow> nur Provider nach ScriptTableProviderElement
        className = StringUtil.replace(className, "DataRowListProviderElement", "ScriptTableProviderElement");

        // The replacements apply in order to the full name, and a name with none of the substrings
        // comes back unchanged. For example, ...CloseConnectionsTaskElement becomes
        // ...CloseConnectionTaskElement, and DataRowListProviderElement is not hit by the
        // DataRowListElement replacement, since it lacks that substring.
        return className;
    }

    private void copyAttributesWithClassName(LNElement element, LNElement converted) {
        // All source attributes are copied first, so the javaClassName set afterwards replaces the
        // copied one.
        for (Iterator<Map.Entry<String, String>> iterator = element.getAttributes().entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> attribute = iterator.next();
            converted.setAttribute(attribute.getKey(), attribute.getValue());
        }
        converted.setAttribute("javaClassName", XMLUtil.toString(mapJavaClassName(element)));
    }

    /**
     * Returns the same exception so the caller can use it in a throw statement.
     */
    private static UnsupportedOperationException rethrowUnsupported(UnsupportedOperationException e) {
        return e;
    }
}
