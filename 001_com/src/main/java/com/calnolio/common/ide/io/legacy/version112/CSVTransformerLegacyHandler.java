/*
 * Migrates the stored properties of a CSV transformer node between the 1.1.2 scheme and the next
 * one by reading and writing named entries of the node's property container. On upgrade, a
 * tabulator separator type becomes a user-defined backslash-t value and a user-defined comma
 * becomes the comma type. Missing escape-character and value-delimiter settings are filled in as
 * enabled, each with a double quote. On downgrade only the separator mapping is reversed.
 * needsConversion reports a node as outdated when either checkbox entry is absent.
 */
package com.calnolio.common.ide.io.legacy.version112;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerConfiguration;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * Legacy handler for the 1.1.2 CSV transformer node.
 *
 */
public class CSVTransformerLegacyHandler implements IDENodeLegacyHandler {

    /**
     * Default written when no escape character is stored; the same double quote also serves as the
     * default value delimiter.
     */
    private String escapeCharacter = String.valueOf('\"');
    private String valueDelimiter = String.valueOf('\"');
    /**
     * Comma used to recognise a user-defined comma on upgrade, and written as the separator value
     * for the comma type in both directions.
     */
    private String columnSeparator = String.valueOf(',');

    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer prop,
            final IDEProjectContainer ideProject) {
        // All values are read before any write, so the checks below see the container as it was on
        // entry, not values put during this call.
        final Bool useValueDelimiter = (Bool) prop.getValue("propertyCSVTextUseColumnValueDelimiter");
        final VarChar valueDelim = (VarChar) prop.getValue("propertyCSVTextColumnValueDelimiter");
        final Bool useEscapeChar = (Bool) prop.getValue("propertyCSVTextUseEscapeCharacter");
        final VarChar escapeChar = (VarChar) prop.getValue("propertyCSVTextEscapeCharacter");
        // tabulator becomes a user defined "\t", a user defined "," becomes the comma type
        final Text separutae = (Text) prop.getValue("propertyCSVTextColumnSeparatorType");
        final VarChar separutaeValue = (VarChar) prop.getValue("propertyCSVTextColumnSeparatorValue");
        if (separutae != null) {
            final CSVTextTransformerConfiguration.ColumnSeparatorType type = CSVTextTransformerConfiguration.ColumnSeparatorType.valueOf(separutae.stringValue());
            // Example: a stored TABULATOR becomes USER_DEFINED with the two-character text
            // backslash-t, not an actual tab character.
            if (type == CSVTextTransformerConfiguration.ColumnSeparatorType.TABULATOR) {
                prop.putValue("propertyCSVTextColumnSeparatorType", Text.valueOf(CSVTextTransformerConfiguration.ColumnSeparatorType.USER_DEFINED.name()));
                prop.putValue("propertyCSVTextColumnSeparatorValue", VarChar.valueOf("\\t"));
            } else {
                // A user-defined separator is promoted only when its value equals ","; any other
                // user value, such as ";", is left untouched.
                if (type == CSVTextTransformerConfiguration.ColumnSeparatorType.USER_DEFINED
                        && VarChar.valueOf(columnSeparator).equals(separutaeValue)) {
                    prop.putValue("propertyCSVTextColumnSeparatorType", Text.valueOf(CSVTextTransformerConfiguration.ColumnSeparatorType.COMMA.name()));
                    prop.putValue("propertyCSVTextColumnSeparatorValue", VarChar.valueOf(columnSeparator));
                }
            }
        }
        // use escape character checkbox migration
        if (escapeChar == null || useEscapeChar == null) {
            // Reached when either entry is missing, so the flag is set to true even if a false
            // flag was stored; an escape character that is present is kept.
            prop.putValue("propertyCSVTextUseEscapeCharacter", Bool.TRUE);
            if (escapeChar == null) {
                prop.putValue("propertyCSVTextEscapeCharacter", VarChar.valueOf(escapeCharacter));
            }
        }
        // add column value delimiter
        if (useValueDelimiter == null || valueDelim == null) {
            // Same rule as for the escape character: for example, a stored delimiter with no flag
            // keeps its value and only gains the enabled flag.
            prop.putValue("propertyCSVTextUseColumnValueDelimiter", Bool.TRUE);
            if (valueDelim == null) {
                prop.putValue("propertyCSVTextColumnValueDelimiter", VarChar.valueOf(valueDelimiter));
            }
        }
    }

    /**
     * Determines if the given node needs to be converted to the version of this handler.
     *
     * @param prop to check
     * @return <code>true</code> if it needs conversion, <code>false</code> otherwise
     */
    public static boolean needsConversion(final IDENodePropertiesContainer prop) {
        // Separator entries are not checked, so a node with both flags present counts as current
        // whatever its separator type.
        final Bool useValueDelimiter = (Bool) prop.getValue("propertyCSVTextUseColumnValueDelimiter");
        final Bool useEscapeChar = (Bool) prop.getValue("propertyCSVTextUseEscapeCharacter");
        return useValueDelimiter == null || useEscapeChar == null;
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer prop,
            final IDEProjectContainer ideProject) {
        // Only the separator is reverted; escape and delimiter entries added on upgrade stay in
        // the container.
        final Text separutae = (Text) prop.getValue("propertyCSVTextColumnSeparatorType");
        final VarChar separutaeValue = (VarChar) prop.getValue("propertyCSVTextColumnSeparatorValue");
        if (separutae != null) {
            final CSVTextTransformerConfiguration.ColumnSeparatorType type = CSVTextTransformerConfiguration.ColumnSeparatorType.valueOf(separutae.stringValue());
            // COMMA has no counterpart in the older scheme, so it is stored as a user-defined
            // comma, the inverse of the upgrade.
            if (type == CSVTextTransformerConfiguration.ColumnSeparatorType.COMMA) {
                prop.putValue("propertyCSVTextColumnSeparatorType", Text.valueOf(CSVTextTransformerConfiguration.ColumnSeparatorType.USER_DEFINED.name()));
                prop.putValue("propertyCSVTextColumnSeparatorValue", VarChar.valueOf(columnSeparator));
            } else {
                if (type == CSVTextTransformerConfiguration.ColumnSeparatorType.USER_DEFINED
                        && VarChar.valueOf("\\t").equals(separutaeValue)) {
                    prop.putValue("propertyCSVTextColumnSeparatorType", Text.valueOf(CSVTextTransformerConfiguration.ColumnSeparatorType.TABULATOR.name()));
                    // The existing backslash-t value is written back unchanged next to the
                    // TABULATOR type.
                    prop.putValue("propertyCSVTextColumnSeparatorValue", VarChar.valueOf(separutaeValue));
                }
            }
        }
    }
}
