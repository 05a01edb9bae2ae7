/*
 * Converts the CSV settings of three script element kinds between this format version and the
 * previous one, and tells the kinds apart by the element's classname attribute. Each direction
 * first carries all attributes and children across. It then reads the source names, fills gaps
 * from older names or computed defaults, and writes the result under the target names. The column
 * separator default changes meaning between versions: a non-default comma becomes the default, and
 * an old default becomes the escaped tab text \t. The provider keeps these settings on a
 * csvTextTransformerContainer child, while the two transformers keep them on the element itself.
 */
package com.calnolio.common.dom.script.xml.version_1801;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Handles elements whose classname matches one of the three constants passed to the superclass
 * constructor, and both overridden methods branch on that same classname.
 */
public class CSVConverter extends AbstractScriptXMLElementConverter  {

    /**
     * Fully qualified class names, compared against each element's classname attribute and also
     * handed to the base converter in the constructor.
     */
    private static String csvProviderElement = "com.calnolio.common.dom.script.elements.providers.text.CSVFileProviderElement";
    private static String csvTextTransformerElement = "com.calnolio.common.dom.script.elements.transformers.text.csv.CSVTextTransformerElement";
    private static String csvTransformerElement = "com.calnolio.common.dom.script.elements.transformers.csv.CSVTransformerElement";

    public CSVConverter() {
        super(csvProviderElement, csvTextTransformerElement, csvTransformerElement);
    }

    /**
     * Upgrades one element: the new node receives the old node's content, then one branch rewrites
     * the CSV attributes for its element kind; any other classname keeps only the copied content.
     */
    @Override
    protected void convertAttributesToNextVersion(LNElement previousVersionNode, LNElement nextVersionNode, ScriptXMLTransformerContext scriptXMLTransformerContext) {
        // Copying comes first so that the setAttribute calls below write on top of the
        // carried-over values instead of being replaced by them.
        copyAttributes(previousVersionNode, nextVersionNode);
        previousVersionNode.getChildren().forEach(nextVersionNode::addContent);
        String className = XMLUtil.getString(previousVersionNode, "classname");
        // Single-character strings compared against stored separator, delimiter and escape values;
        // singleQuotationMark and backslash both hold the double quote character.
        String comma = String.valueOf(',');
        String singleQuotationMark = String.valueOf('"');
        String backslash = String.valueOf('"');
        if (csvProviderElement.equals(className)) {
            // The provider stores its CSV options on this child element, so they are read and
            // rewritten there rather than on the element itself.
            LNElement container = previousVersionNode.getChild("csvTextTransformerContainer");
            String columnSeparator = XMLUtil.getString(container, "columnSeperator");
            String useDefaultColumnSeparator = XMLUtil.getString(container, "useDefaultColumnSeperator");
            String columnValueDelimiter = XMLUtil.getString(container,"columnValueDelimiter", XMLUtil.getString(container,"columnValueDelimiter"));
            String escapeCharacter = XMLUtil.getString(container,"escapeCharacter", XMLUtil.getString(container,"escapeCharacter"));
            // Falls back to the older name isColumnValuesDelimited and then to "true"; the escape
            // flag below does the same with isEscapeCharacterSet.
            String useColumnValueDelimiter = XMLUtil.getString(container,"useColumnValueDelimiter", XMLUtil.getString(container,"isColumnValuesDelimited", "true"));
            String useEscapeCharacter = XMLUtil.getString(container,"useEscapeCharacter", XMLUtil.getString(container,"isEscapeCharacterSet", "true"));
            // Worked cases: useDefault "false" with separator "," becomes separator "," with
            // useDefault "true"; useDefault "true" becomes the escaped tab text with useDefault
            // "false"; any other pair keeps its copied values.
            if ("false".equals(useDefaultColumnSeparator) && comma.equals(columnSeparator)) {
                container.setAttribute("columnSeperator", comma);
                container.setAttribute("useDefaultColumnSeperator", "true");
            } else if ("true".equals(useDefaultColumnSeparator)) {
                container.setAttribute("columnSeperator", "\\t");
                container.setAttribute("useDefaultColumnSeperator", "false");
            }
            // Written under the new names even when unchanged, so values found only under older
            // attribute names reach the new node.
            container.setAttribute("useColumnValueDelimiter", useColumnValueDelimiter);
            container.setAttribute("columnValueDelimiter", columnValueDelimiter);
            container.setAttribute("useEscapeCharacter", useEscapeCharacter);
            container.setAttribute("escapeCharacter", escapeCharacter);

        } else if (csvTextTransformerElement.equals(className)) {

            // The text transformer keeps its options on the element itself, and its delimiter and
            // escape values may sit under older names: fieldQuoteDelimiter, or escapeChar and
            // escapeSequence.
            String columnSeparator = XMLUtil.getString(previousVersionNode, "columnSeperator");
            String useDefaultColumnSeparator = XMLUtil.getString(previousVersionNode, "useDefaultColumnSeperator");
            String columnValueDelimiter = XMLUtil.getString(previousVersionNode, "columnValueDelimiter",
                    XMLUtil.getString(previousVersionNode, "columnValueDelimiter",
                            XMLUtil.getString(previousVersionNode, "fieldQuoteDelimiter")));
            String escapeCharacter = XMLUtil.getString(previousVersionNode, "escapeCharacter",
                    XMLUtil.getString(previousVersionNode, "escapeChar",
                            XMLUtil.getString(previousVersionNode, "escapeSequence")));
            // With neither flag name present, the flag comes from the delimiter: null gives
            // "false", "," gives "false", and an empty string or any other value gives "true"; for
            // example "'" yields "true".
            String useColumnValueDelimiter = XMLUtil.getString(previousVersionNode, "useColumnValueDelimiter",
                    XMLUtil.getString(previousVersionNode, "isColumnValuesDelimited",
                            columnValueDelimiter != null && (columnValueDelimiter.length() <= 0 || !comma.equals(columnValueDelimiter)) ? "true" : "false"));
            // Same derivation against the double quote: an escape of "\\" yields "true", while a
            // double quote or null yields "false".
            String useEscapeCharacter = XMLUtil.getString(previousVersionNode, "useEscapeCharacter",
                    XMLUtil.getString(previousVersionNode, "isEscapeCharacterSet",
                            escapeCharacter != null && (escapeCharacter.length() <= 0 || !singleQuotationMark.equals(escapeCharacter)) ? "true" : "false"));
            // Same separator mapping as the provider branch, applied to the element's own
            // attributes.
            if ("false".equals(useDefaultColumnSeparator) && comma.equals(columnSeparator)) {
                nextVersionNode.setAttribute("columnSeperator", comma);
                nextVersionNode.setAttribute("useDefaultColumnSeperator", "true");
            } else if ("true".equals(useDefaultColumnSeparator)) {
                nextVersionNode.setAttribute("columnSeperator", "\\t");
                nextVersionNode.setAttribute("useDefaultColumnSeperator", "false");
            }
            nextVersionNode.setAttribute("useColumnValueDelimiter", useColumnValueDelimiter);
            nextVersionNode.setAttribute("columnValueDelimiter", columnValueDelimiter);
            nextVersionNode.setAttribute("useEscapeCharacter", useEscapeCharacter);
            nextVersionNode.setAttribute("escapeCharacter", escapeCharacter);
        } else if (csvTransformerElement.equals(className)) {
            // This element keeps a user separator under userDefinedColumnSeparator, so the
            // separator mapping below reads and writes that name instead of columnSeperator.
            String columnSeparator = XMLUtil.getString(previousVersionNode, "userDefinedColumnSeparator");
            String useDefaultColumnSeparator = XMLUtil.getString(previousVersionNode, "useDefaultColumnSeperator");
            String columnValueDelimiter = XMLUtil.getString( previousVersionNode, "columnValueDelimiter",
                    XMLUtil.getString(previousVersionNode, "columnValueDelimiter"));
            // An empty delimiter is replaced by the double quote character held in backslash, so
            // an empty stored value upgrades to a double quote, while a missing value stays null.
            if (columnValueDelimiter != null && columnValueDelimiter.isEmpty()) {
                columnValueDelimiter = backslash;
            }

            String escapeCharacter = XMLUtil.getString(previousVersionNode, "escapeCharacter",
                    XMLUtil.getString( previousVersionNode, "escapeCharacter"));
            // Likewise an empty escape character becomes a double quote.
            if (escapeCharacter != null && escapeCharacter.isEmpty()) {
                escapeCharacter =  singleQuotationMark;
            }
            // Older files may use columnValuesDelimited; with neither name present the flag
            // becomes "true", and the escape flag, which has no older name, also defaults to
            // "true".
            String useColumnValueDelimiter = XMLUtil.getString(previousVersionNode, "useColumnValueDelimiter",
                    XMLUtil.getString(previousVersionNode, "columnValuesDelimited", "true"));
            String useEscapeCharacter = XMLUtil.getString(previousVersionNode, "useEscapeCharacter", "true");
            // When absent, this is "true" only if delimiting is not switched off and the delimiter
            // is non-null and not a double quote; example: flag "true" with "'" gives "true",
            // while an empty delimiter, already turned into a double quote, gives "false".
            String customColumnValueDelimiter = XMLUtil.getString(previousVersionNode, "customColumnValueDelimiter",
                    !"false".equals(useColumnValueDelimiter) && columnValueDelimiter != null && (columnValueDelimiter.length() <= 0 || !backslash.equals(columnValueDelimiter)) ? "true" : "false");
            // Derived the same way from the escape character but without checking its use flag:
            // "\\" gives "true", and a double quote or null gives "false".
            String customEscapeCharacter = XMLUtil.getString(previousVersionNode, "customEscapeCharacter",
                    escapeCharacter != null && (escapeCharacter.length() <= 0 || !singleQuotationMark.equals(escapeCharacter)) ? "true" : "false");

            if ("false".equals(useDefaultColumnSeparator) && comma.equals(columnSeparator)) {
                nextVersionNode.setAttribute("userDefinedColumnSeparator", comma);
                nextVersionNode.setAttribute("useDefaultColumnSeperator", "true");
            } else if ("true".equals(useDefaultColumnSeparator)) {
                nextVersionNode.setAttribute("userDefinedColumnSeparator", "\\t");
                nextVersionNode.setAttribute("useDefaultColumnSeperator", "false");
            }
            nextVersionNode.setAttribute("useColumnValueDelimiter", useColumnValueDelimiter);
            nextVersionNode.setAttribute("useEscapeCharacter", useEscapeCharacter);
            nextVersionNode.setAttribute("customColumnValueDelimiter", customColumnValueDelimiter);
            nextVersionNode.setAttribute("customEscapeCharacter", customEscapeCharacter);
            nextVersionNode.setAttribute("columnValueDelimiter", columnValueDelimiter);
            nextVersionNode.setAttribute("escapeCharacter", escapeCharacter);
        }
    }

    /**
     * Downgrades one element: copies the new node's content onto the old node, then writes the CSV
     * options under the names the previous format reads; missing use flags default to "false"
     * here, unlike the "true" defaults of the upgrade.
     */
    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext xmlElementConverterContext, LNElement nextVersionNode, LNElement previousVersionNode, ScriptXMLTransformerContext scriptXMLTransformerContext) {
        copyAttributes(nextVersionNode, previousVersionNode);
        nextVersionNode.getChildren().forEach(previousVersionNode::addContent);
        String className = XMLUtil.getString(nextVersionNode, "classname");
        if (csvProviderElement.equals(className)) {
            LNElement container = nextVersionNode.getChild("csvTextTransformerContainer");
            String columnSeparator = XMLUtil.getString(container, "columnSeperator");
            String useDefaultColumnSeparator = XMLUtil.getString(container, "useDefaultColumnSeperator");
            String useColumnValueDelimiter = XMLUtil.getString(container, "useColumnValueDelimiter", "false");
            String columnValueDelimiter = XMLUtil.getString(container, "columnValueDelimiter");
            String useEscapeCharacter = XMLUtil.getString(container, "useEscapeCharacter", "false");
            String escapeCharacter = XMLUtil.getString(container, "escapeCharacter");
            container.setAttribute("useColumnValueDelimiter", useColumnValueDelimiter);
            container.setAttribute("columnValueDelimiter", columnValueDelimiter);
            // In the previous format the provider's escape settings are named useEscapeChar and
            // escapeChar.
            container.setAttribute("useEscapeChar", useEscapeCharacter);
            container.setAttribute("escapeChar", escapeCharacter);
            // Reverse separator mapping: a real tab character only marks the separator as the
            // default and leaves columnSeperator as copied; otherwise useDefault "true" is written
            // out as separator "," with useDefault "false", undoing the upgrade's comma case.
            if ("\t".equals(columnSeparator)) {
                container.setAttribute("useDefaultColumnSeperator", "true");
            } else if ("true".equals(useDefaultColumnSeparator)) {
                container.setAttribute("columnSeperator", ",");
                container.setAttribute("useDefaultColumnSeperator", "false");
            }

        } else if (csvTextTransformerElement.equals(className)) {
            String columnSeparator = XMLUtil.getString(nextVersionNode, "columnSeperator");
            String useDefaultColumnSeparator = XMLUtil.getString(nextVersionNode, "useDefaultColumnSeperator");
            String useColumnValueDelimiter = XMLUtil.getString(nextVersionNode, "useColumnValueDelimiter", "false");
            String columnValueDelimiter = XMLUtil.getString(nextVersionNode, "columnValueDelimiter");
            String useEscapeCharacter = XMLUtil.getString(nextVersionNode, "useEscapeCharacter", "false");
            String escapeCharacter = XMLUtil.getString(nextVersionNode, "escapeCharacter");
            // The text transformer's old format stores the delimiter under "fieldQuoteDelimiter" and
            // the escape settings under "isEscapeSequence" and "escapeSequence".
            previousVersionNode.setAttribute("isFieldQuoteDelimiter", useColumnValueDelimiter);
            previousVersionNode.setAttribute("fieldQuoteDelimiter", columnValueDelimiter);
            previousVersionNode.setAttribute("isEscapeSequence", useEscapeCharacter);
            previousVersionNode.setAttribute("escapeSequence", escapeCharacter);

            // Same reverse separator mapping as the provider branch.
            if ("\t".equals(columnSeparator)) {
                previousVersionNode.setAttribute("useDefaultColumnSeperator", "true");
            } else if ("true".equals(useDefaultColumnSeparator)) {
                previousVersionNode.setAttribute("columnSeperator", ",");
                previousVersionNode.setAttribute("useDefaultColumnSeperator", "false");
            }

        } else if (csvTransformerElement.equals(className)) {
            String columnSeparator = XMLUtil.getString(nextVersionNode, "userDefinedColumnSeparator");
            String useDefaultColumnSeparator = XMLUtil.getString(nextVersionNode, "useDefaultColumnSeperator");
            String useColumnValueDelimiter = XMLUtil.getString(nextVersionNode, "useColumnValueDelimiter", "false");
            String columnValueDelimiter = XMLUtil.getString(nextVersionNode, "columnValueDelimiter");
            String useEscapeCharacter = XMLUtil.getString(nextVersionNode, "useEscapeCharacter", "false");
            String escapeCharacter = XMLUtil.getString(nextVersionNode, "escapeCharacter");
            // The previous format names these flags useColumnValuesDelimiter and useEscapeChar,
            // while the delimiter and escape values keep their names.
            previousVersionNode.setAttribute("useColumnValuesDelimiter", useColumnValueDelimiter);
            previousVersionNode.setAttribute("columnValueDelimiter", columnValueDelimiter);
            previousVersionNode.setAttribute("useEscapeChar", useEscapeCharacter);
            previousVersionNode.setAttribute("escapeCharacter", escapeCharacter);
            // Same reverse separator mapping, applied to userDefinedColumnSeparator.
            if ("\t".equals(columnSeparator)) {
                previousVersionNode.setAttribute("useDefaultColumnSeperator", "true");
            } else if ("true".equals(useDefaultColumnSeparator)) {
                previousVersionNode.setAttribute("userDefinedColumnSeparator", ",");
                previousVersionNode.setAttribute("useDefaultColumnSeperator", "false");
            }
        }
    }
}
