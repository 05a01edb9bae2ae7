/*
 * Parses RQL text in two stages. parseRQLQuery splits off the first whitespace-delimited word,
 * maps it to an RQLOperation ignoring case, and hands the rest to the parser registered for that
 * operation in the map filled by the constructor. SELECT is the only operation with a parser. That
 * parser cuts the rest at the first standalone FROM and then at the first standalone WHERE.
 * Keywords inside double-quoted tokens or glued to other characters are not matched, so quoted
 * names that contain these words stay intact.
 */
package com.calnolio.common.dom.script.elements.providers.rql;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RQLQueryParserImpl implements RQLQueryParser
{
    private interface RQLOperationParser
    {
        RQLContainer parseRQLOperation(final String operationRemainder) throws RQLParseException;
    }

    private static class SelectOperationParser implements RQLOperationParser
    {
        @Override
        public RQLContainer parseRQLOperation(final String operationRemainder) throws RQLParseException
        {
            // Offset in the remainder where the FROM token starts, or -1 when no token equals FROM
            // ignoring case.
            final int fromIndex = indexOfKeyword(operationRemainder, "FROM");

            try
            {
                // A SELECT without FROM is rejected, with the remainder in the message.
                if (fromIndex == -1)
                {
                    throw new RQLParseException(String.format("'FROM' not found in %s", operationRemainder));
                }
            }
            catch (final RQLParseException e)
            {
                throw passThrough(e);
            }

            // For "a, b FROM t WHERE x = 1", fromIndex is 5, so columns is "a, b" and
            // sourceAndCondition is " t WHERE x = 1". The +4 skips the keyword's length.
            final String columns = operationRemainder.substring(0, fromIndex).trim();
            final String sourceAndCondition = operationRemainder.substring(fromIndex + 4);

            // Searched only after FROM, so a WHERE among the columns is never taken as the
            // condition.
            final int whereIndex = indexOfKeyword(sourceAndCondition, "WHERE");

            final String source;
            final String condition;

            if (whereIndex == -1)
            {
                source = sourceAndCondition.trim();
                condition = null;
            }
            else
            {
                // In " t WHERE x = 1", whereIndex is 3, so source is "t" and condition is "x = 1".
                // The +5 skips the length of WHERE.
                source = sourceAndCondition.substring(0, whereIndex).trim();
                condition = sourceAndCondition.substring(whereIndex + 5).trim();
            }

            return new RQLContainer(RQLContainer.RQLOperation.SELECT, columns, source, condition);
        }


        /**
         * Splits the text into tokens and returns the start offset of the first token equal to the
         * keyword ignoring case, or -1. A token is either a double-quoted string with backslash
         * escapes and no line break, or a run of non-whitespace. A quoted "FROM", kept with its
         * quotes, or a run such as "x,FROM" never equals the keyword.
         */
        private int indexOfKeyword(final String string, final String keyword)
        {
            // The pattern is compiled again on each call. A quoted alternative is tried first at
            // each position, so spaces inside quotes do not split a token.
            final Matcher matcher = Pattern.compile("\"(\\\\.|[^\\\\\r\n\"])*\"|[^\\s]+").matcher(string);

            while (matcher.find())
            {
                if (matcher.group().equalsIgnoreCase(keyword))
                {
                    return matcher.start();
                }
            }

            return -1;
        }


        /**
         * Returns the given exception unchanged so that it can be rethrown.
         *
         * @param e a {@link RQLParseException}
         * @return a {@link RQLParseException}
         */
        private static RQLParseException passThrough(final RQLParseException e)
        {
            return e;
        }
    }


    /**
     * Field initialisers run before this body, so the map already exists when SELECT is
     * registered.
     */
    RQLQueryParserImpl()
    {
        this.parsers.put(RQLContainer.RQLOperation.SELECT, new SelectOperationParser());
    }


    private final Map<RQLContainer.RQLOperation, RQLOperationParser> parsers = new HashMap<>();


    @Override
    public RQLContainer parseRQLQuery(final String query) throws RQLParseException
    {
        // With limit 2, only the first run of whitespace splits. "SELECT a FROM t" gives "SELECT"
        // and "a FROM t". Leading whitespace yields an empty first part, which no operation
        // matches.
        final String parts[] = query.split("\\s+", 2);

        try
        {
            // A query of a single word, such as "SELECT", has no remainder and is rejected.
            if (parts.length != 2)
            {
                throw new RQLParseException(String.format("Could not parse %s", query));
            }
        }
        catch (final RQLParseException e)
        {
            throw passThrough(e);
        }

        // An unknown word gives a null operation. HashMap.get(null) then returns null, so the same
        // no-parser error follows.
        final RQLContainer.RQLOperation operation = RQLContainer.RQLOperation.fromName(parts[0]);
        final RQLOperationParser parser = this.parsers.get(operation);

        try
        {
            if (parser == null)
            {
                throw new RQLParseException(String.format("No parser found for RQL-operation %s", query));
            }
        }
        catch (final RQLParseException e)
        {
            throw passThrough(e);
        }

        return parser.parseRQLOperation(parts[1]);
    }


    /**
     * Returns the given exception unchanged so that it can be rethrown.
     *
     * @param e a {@link RQLParseException}
     * @return a {@link RQLParseException}
     */
    private static RQLParseException passThrough(final RQLParseException e)
    {
        return e;
    }
}
