package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;

import ln.base_util.StringUtil;
import ln.source.api.Date;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Util methods for text transformers.
 */
public final class TextTransformerUtil {

    /**
     * Replaces the following characters with the special characters in the passed text:
     * <ul><li>\t: tab</li>
     * <li>\r: carriage return</li>
     * <li>\n: line break</li>
     * <li>\\\\: backslash</li>
     * </ul>
     *
     * @param text The text
     * @return The text with replaced characters (might be a new string)
     */
    public static String replaceSpecialCharacters(final String text) {
        // Null passes through unchanged so callers can forward optional settings without checking
        // them first.
        if (text == null) {
            return null;
        }
        // Each two-character escape becomes the single character it names, e.g. the five
        // characters a \ t b c become a, TAB, b, c. The double backslash is collapsed last, so the
        // backslash it produces is never read again as the start of another escape.
        return text
            .replace("\\n", "\n")
            .replace("\\r", "\r")
            .replace("\\t", "\t")
            .replace("\\\\", "\\");
    }

    /**
     * Replaces the placeholders in string by replacing the placeholder with the corresponding string value of the matching
     * node output data value and replacing the special characters with the actual ones.
     * (\t <-- tab. \r <-- carriage return. \n <-- line break. \\ <-- backslash)
     *
     * @param placeholderSupporter The calling placeholder supporter
     * @param string The string in which to replace the placeholders
     * @param nodeResolver The node resolver to use for replacing the placeholders
     * @param dataProvider The data provider for database access in placeholders
     * @return A new string with all placeholders and special characters replaced
     */
    public static String replaceCharacters(
        final PlaceholderSupporter placeholderSupporter,
        final String string,
        final NodeResolver nodeResolver,
        final @NotNull DataProvider dataProvider
    ) {
        if (string == null) {
            return null;
        }
        return replaceSpecialCharacters(placeholderSupporter.getPlaceholderSupport().replace(string, nodeResolver, dataProvider));
    }

    /**
     * Parses the passed string to a double. The passed string might contain thousands group markers and decimal separator
     * defined by the passed parameters.
     *
     * @param string The string to parse
     * @param decimalSeparator The decimal separator
     * @param thousandsGroupMarker The marker for thousands groups
     * @return The double value
     * @throws NumberFormatException When the string could not be converted to a number
     */
    public static double convertNumber(final String string, final String decimalSeparator, final String thousandsGroupMarker)
        throws NumberFormatException
    {
        // Null or empty input counts as zero rather than as a format error.
        if (StringUtil.isEmpty(string)) {
            return 0;
        }
        // Spaces and tabs are dropped anywhere in the text, so "1 234" reads the same as "1234".
        String input = string.replace(" ", "").replace("\t", "");
        // Group markers are removed before the sign and decimal handling. Example with marker "."
        // and separator ",": "-1.234,5" becomes "-1234,5", then "1234.5", then -1234.5.
        input = input.replace(thousandsGroupMarker, "");
        double sign = 1;
        // A sign may lead or trail, as in "-5" or "5-". A number signed at both ends, such as
        // "-5-" or "+5-", is rejected.
        if (input.startsWith("-")) {
            if (input.endsWith("-") || input.endsWith("+")) {
                throw new NumberFormatException("invalid sign");
            }
            sign = -1;
            input = input.substring(1);
        } else if (input.endsWith("-")) {
            if (input.startsWith("+")) {
                throw new NumberFormatException("invalid sign");
            }
            sign = -1;
            input = input.substring(0, input.length() - 1);
        } else if (input.startsWith("+")) {
            if (input.endsWith("+")) {
                throw new NumberFormatException("invalid sign");
            }
            sign = 1;
            input = input.substring(1);
        } else if (input.endsWith("+")) {
            sign = 1;
            input = input.substring(0, input.length() - 1);
        }
        // The decimal separator is mapped to "." only after the group markers are gone, because
        // Double.parseDouble accepts only "." as its decimal point.
        input = input.replace(decimalSeparator, ".");
        // Any other leftover character, e.g. a second decimal separator, makes parseDouble throw
        // NumberFormatException.
        return Double.parseDouble(input) * sign;
    }

    /**
     * Parses the passed string to a double (see convertNumber). Returns 0 on error instead of throwing an exception.
     *
     * @param string The string to parse
     * @param decimalSeparator The decimal separator
     * @param thousandsGroupMarker The marker for thousands groups
     * @return The double value or 0 on number format error.
     */
    public static double convertNumberIgnoreException(final String string, final String decimalSeparator, final String thousandsGroupMarker) {
        try {
            return convertNumber(string, decimalSeparator, thousandsGroupMarker);
        } catch (final NumberFormatException ignored) {
            // An unparsable value turns into 0, so bad input cannot be told apart from a real
            // zero.
            return 0;
        }
    }

    /**
     * Returns a date object, parsed from the string in columnData by the dateFormat
     *
     * @param dateFormat The date format to use during parsing
     * @param columnData The string that contains the date's value
     * @return a date object
     * @throws ScriptExecutionException when an error occurs when parsing
     */
    public static Date convertDateEntry(final Date.Format dateFormat, final String columnData)
        throws ScriptExecutionException
    {
        return dateFormat.parseString(columnData);
    }

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private TextTransformerUtil() { throw new IllegalStateException("snh"); }

}
