/*
 * Sets the value-change flags of table columns during the 2004 conversion, based on the column's
 * parent element. When the parent names a field group, the column takes the isValueChangeViaUser
 * value of the matching FieldGroupElement in the field group cache. Otherwise
 * isValueChangeViaImport is set to false.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Converts {@code com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement}
 * <p>
 * If the parent of the {@link TableColumn} refers to a field group, the setting
 * {@link FieldGroupElement#isValueChangeViaUser()} is inherited from the field group,
 * otherwise {@link TableColumnElement#isValueChangeViaImport()} is set to false.
 *
 * @see FieldGroupCache
 */
public class TableColumnElementConverter extends AbstractTaxonomyXMLElementConverter {

    private FieldGroupCache fieldGroupCache;

    TableColumnElementConverter() {

        super("com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement currentXML, LNElement nextVersionXML, TaxonomyXMLTransformerContext context) {

        copyAttributes(currentXML, nextVersionXML);

        final String fieldGroupElementId = currentXML.getParent().getAttribute("fieldGroupElement");

        if (fieldGroupElementId != null) {
            final String oldValueChangeViaImport = currentXML.getAttribute("isValueChangeViaUser");
            String newValueChangeViaImport = null;

            fieldGroupCache = (FieldGroupCache) context.getProperty(FieldGroupCache.fieldGroupsKey);

            // Field groups are matched by elementID and the first match wins. With no match, the
            // new value stays null.
            for (LNElement fg : fieldGroupCache.getFieldGroupElements()) {
                if (StringUtils.equals( fg.getAttribute("elementID"), fieldGroupElementId)) {
                    newValueChangeViaImport = fg.getAttribute("isValueChangeViaUser");
                    break;
                }
            }

            // The attribute is written only when the field group's value differs from the
            // column's. For example, column "true" and group "false" becomes "false", while equal
            // values leave the copied attribute as it is.
            if (!StringUtils.equals(newValueChangeViaImport, oldValueChangeViaImport)) {
                nextVersionXML.setAttribute("isValueChangeViaUser", newValueChangeViaImport);
            }
        } else {

            nextVersionXML.setAttribute("isValueChangeViaImport", XMLUtil.toString(false));
        }
    }
}
