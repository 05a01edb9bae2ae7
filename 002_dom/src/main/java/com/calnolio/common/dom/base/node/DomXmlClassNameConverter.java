package com.calnolio.common.dom.base.node;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;

/**
 * Provides work arounds for less relevant refactorings so that documents conatining xml elements
 * with their classname changed can be imported.
 */
public class DomXmlClassNameConverter {
    
    private static final Map<String, UIName> uiNames = Map.ofEntries(
            Map.entry("com.calnolio.common.dom.script.elements.dashboard.DiagramElement", UIName.DE("Diagramm")),
            Map.entry("com.calnolio.common.dom.script.elements.dashboard.LegendElement", UIName.DE("Legende")));
    private static final Map<String, String> renamedClasses = Map.ofEntries(
            Map.entry("com.calnolio.summa.shared.etl.reportbook.ReportBookDeleteValuesTransformerElement", "com.calnolio.lib.grouprep1_shared.etl.ReportBookDeleteValuesTransformerElement"),
            Map.entry("com.calnolio.summa.shared.etl.reportbook.ReportBookLoadValuesTransformerElement", "com.calnolio.lib.grouprep1_shared.etl.ReportBookLoadValuesTransformerElement"));

    /**
     * Accepts the qualified classname of a document's element.
     * @param qualifiedClassname The classname
     * @return Returns the new classname, the given classname when no rename was applied, or null when the given classname is null.
     * @throws UnsupportedElementException When the node should not exist anymore (or not yet) and when importing should be stopped.
     */    
    public static String convertIfConvertable(final String qualifiedClassname) throws UnsupportedElementException {
        if (qualifiedClassname == null) {
            return null;
        }
        String className = qualifiedClassname;
        String after = className;
        // Applies renames again and again until none matches, so chained renames end at the final
        // name.
        while (after != null) {
            className = after;
            after = resolveRenamedClass(className);
        }
        // Names listed in uiNames are no longer supported; the exception carries their display
        // name.
        UIName uiName = uiNames.getOrDefault(className, UIName.NIL);
        if (!uiName.isNIL()) {
            throw new UnsupportedElementException(uiName);
        }
        return className;
    }   

    /**
     * Tries the longest dotted prefix first, so a renamed outer class also renames its nested
     * names. Returns null when no prefix is renamed.
     */
    private static String resolveRenamedClass(String qualifiedClassname) {
        final List<String> classNameSegments = Arrays.asList(qualifiedClassname.split("\\."));
        int segmentsLeft = classNameSegments.size();
        while (segmentsLeft > 0) {
            String possibleClass = String.join(".", classNameSegments.subList(0, segmentsLeft));
            String newClassName = renamedClasses.get(possibleClass);
            if (newClassName != null) {
                return qualifiedClassname.replace(possibleClass, newClassName);
            }
            segmentsLeft--;
        }
        return null;
    }
}
