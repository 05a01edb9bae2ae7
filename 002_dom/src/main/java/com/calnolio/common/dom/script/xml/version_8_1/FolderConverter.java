/*
 * Converts folder elements between the LISA layout and the DOM layout of this script format
 * version, in both directions, for one folder family whose three class names and extra attribute
 * names are set per instance. A folder counts as the root when its parent element is the script,
 * and that decides whether it becomes the DOM root class or the plain folder class on the way up.
 * Descriptions go through the context's additional data map: unpacked on the way to the next
 * version, packed on the way back.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.LegacyRowFormat;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Folder converter
 */
class FolderConverter extends AbstractVersionElementConverter {

    private final String lisaClassName;
    private final String domFolderClassName;
    private final String domRootClassName;
    private final String rootFolderName;
    /**
     * Extra attribute names copied unchanged in both directions, on top of activated and
     * publicEditable; the list may be empty.
     */
    private final String[] copiedAttributeNames;

    FolderConverter(String lisaClassName, String domFolderClassName, String domRootClassName, String rootFolderName,
            String... copiedAttributeNames) {
        this.lisaClassName = lisaClassName;
        this.domFolderClassName = domFolderClassName;
        this.domRootClassName = domRootClassName;
        this.rootFolderName = rootFolderName;
        this.copiedAttributeNames = copiedAttributeNames;
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        // All three names are reported, so the same instance receives old-format elements and both
        // DOM folder kinds.
        return Arrays.asList(lisaClassName, domFolderClassName, domRootClassName);
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement sourceElement, LNElement targetElement,
            ScriptXMLTransformerContext context) {
        // Root folders get an empty Attributes child and no rowFormat or keyIconId; other folders
        // get the folder row format, the FOLDER_16 icon ID and an Attributes element built by
        // setAttributesElement.
        if (isRootFolder(sourceElement)) {
            liftClassName(targetElement, domRootClassName);
            targetElement.addChild(new LNElement("Attributes"));
            // rootFolderName is optional; when it is null, no attribute is written.
            if (rootFolderName != null) {
                targetElement.setAttribute("rootFolderName", XMLUtil.toString(rootFolderName));
            }
        } else {
            liftClassName(targetElement, domFolderClassName);
            targetElement.setAttribute("rowFormat", LegacyRowFormat.getRowFormatFolderName());
            targetElement.setAttribute("keyIconId", XMLUtil.toString(Symbol.FOLDER_16.getIconID()));
            setAttributesElement(sourceElement, targetElement);
        }
        copyElementID(sourceElement, targetElement);

        copyAttributes(sourceElement, targetElement, "activated", "publicEditable");
        copyAttributes(sourceElement, targetElement, copiedAttributeNames);

        unpackDescription(sourceElement, targetElement, context.getAdditionalDataMap());
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement sourceElement,
            LNElement targetElement, ScriptXMLTransformerContext context) {
        lowerClassName(targetElement, lisaClassName);
        copyElementID(sourceElement, targetElement);

        copyAttributes(sourceElement, targetElement, "activated", "publicEditable");
        copyAttributes(sourceElement, targetElement, copiedAttributeNames);
        // packDescription receives only the source element and the shared map, not the target
        // element.
        packDescription(sourceElement, context.getAdditionalDataMap());

        // Root folder doesn't have attributes, therefore no name:
        if (!isRootFolder(sourceElement)) {
            setNameAttribute(converterContext, sourceElement, targetElement);
        }
    }

    protected final boolean isRootFolder(LNElement element) {
        boolean isRoot = false;

        // An element that carries javaClassName is in LISA format, so its parent's javaClassName
        // is compared with the LISA script class; otherwise the parent's classname is compared
        // with the DOM script class. Either way, a folder is root only when it sits directly under
        // a script element.
        if (XMLUtil.containsAttribute(element, "javaClassName")) {
            isRoot = "com.calnolio.lisa.script.elements.Script".equals(XMLUtil.getString(
                element.getParent(), "javaClassName"));
        } else {
            isRoot = "com.calnolio.dom.script.elements.Script".equals(XMLUtil.getString(
                element.getParent(), "classname"));
        }
        return isRoot;
    }
}
