/*
 * Holds one assignment of a table column to a style class, with an optional value condition and a
 * flag saying whether it applies to all columns. doFillXMLElement writes these fields to an XML
 * element, and the XML constructor reads them back through loadFromXml. On reading, the style
 * class is not stored directly: its ID is handed to the import handler, which fills the field
 * later through a reference setter.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The class {@code ColumnStyleConfigurationContainer} is used to save the assignment of columns
 * to a StyleClassElement in {@link com.calnolio.common.dom.script.elements.properties.ScriptTableElement ScriptTableElement}.
 */
public class ColumnStyleConfigurationContainer {

    private String columnName;

    private AbstractStyleClassElement styleClassElement;

    /**
     * Only counts together with styleClassValueCondition: doFillXMLElement writes the condition
     * only when this is true and the condition is non-null.
     */
    private boolean hasCondition = false;

    private StyleClassValueCondition styleClassValueCondition;

    private boolean concernsAllColumns = false;

    public ColumnStyleConfigurationContainer(String columnName, boolean concernsAllColumns) {
        this.columnName = columnName;
        this.concernsAllColumns = concernsAllColumns;
    }

    /**
     * Builds the container entirely from XML, so styleClassElement stays null until the import
     * handler resolves the reference.
     */
    public ColumnStyleConfigurationContainer(DOMImportExportHandler importExportHandler, LNElement element) {
        loadFromXml(importExportHandler, element);
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public AbstractStyleClassElement getStyleClassElement() {
        return styleClassElement;
    }

    public void setStyleClassElement(AbstractStyleClassElement styleClassElement) {
        this.styleClassElement = styleClassElement;
    }

    public boolean isHasCondition() {
        return hasCondition;
    }

    public void setHasCondition(boolean hasCondition) {
        this.hasCondition = hasCondition;
    }

    public StyleClassValueCondition getStyleClassValueCondition() {
        return styleClassValueCondition;
    }

    public void setStyleClassValueCondition(@Nullable StyleClassValueCondition styleClassValueCondition) {
        this.styleClassValueCondition = styleClassValueCondition;
    }

    public boolean isConcernsAllColumns() {
        return concernsAllColumns;
    }

    public void setConcernsAllColumns(boolean concernsAllColumns) {
        this.concernsAllColumns = concernsAllColumns;
    }

    public LNElement doFillXMLElement(String elementName) {
        LNElement element = new LNElement(elementName);
        element.setAttribute("columnName", XMLUtil.toString(columnName));
        // The style class ID is written only when a style class is set; on import a missing ID
        // leaves the field null.
        if (styleClassElement != null) {
            element.setAttribute("styleClassID", styleClassElement.getElementID().encode());
        }
        // When either part is missing, both the attribute and the child are left out; on reading,
        // hasCondition then defaults to false and no condition is created.
        if (hasCondition && styleClassValueCondition != null) {
            element.setAttribute("hasCondition", XMLUtil.toString(hasCondition));
            element.addChild(styleClassValueCondition.getXMLElement("Condition"));
        }
        // Written only when true, which matches the default of false used by loadFromXml.
        if (concernsAllColumns) {
            element.setAttribute("concernsAllColumns", XMLUtil.toString(concernsAllColumns));
        }
        return element;
    }

    private void loadFromXml(DOMImportExportHandler importExportHandler, LNElement element) {
        columnName = XMLUtil.getString(element, "columnName");
        UUID uuid = XMLUtil.getUUIDOrNull(element, "styleClassID");
        if (uuid != null) {
            // The lookup is deferred: the handler is given the ID and a callback, and the field is
            // assigned only when the handler invokes setReference with the node for that ID.
            importExportHandler.addReferenceSetter(uuid, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override
                public void setReference(AbstractDOMNode referencedNode) {
                    /* set reference */
                    ColumnStyleConfigurationContainer.this.styleClassElement = (StyleClassElement) referencedNode;
                }
            });
        }
        hasCondition = XMLUtil.getBoolean(element, "hasCondition", false);

        // A condition read from XML is always rebuilt as a FormulaStyleClassValueCondition from
        // the "Condition" child, whatever subtype was written.
        if (hasCondition) {
            styleClassValueCondition = new FormulaStyleClassValueCondition(importExportHandler, element.getChild("Condition"));
        }
        concernsAllColumns = XMLUtil.getBoolean(element, "concernsAllColumns", false);
    }

}
