/*
 * Parses an RQL query string in three steps: it splits off the first whitespace-delimited word as
 * the operation name, looks up the parser registered for that operation, and hands it the rest of
 * the query. Only SELECT has a parser, added in the constructor. SelectParser finds the FROM and
 * WHERE keywords outside double-quoted literals and builds an RQLContainer from the column text,
 * the table text and the optional where text. A failure at any step raises QueryParseException.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A standard parser which does not rely on parsing libraries and delegates to a
 * set of smaller, more specific parsers for each RQL operation
 */
class RQLQueryParser implements RQLParser
{
    private interface OperationParser
    {
        RQLContainer parseRQLOperation(final String subQuery) throws QueryParseException;
    }

    private static class SelectParser implements OperationParser
    {
        @Override
        public RQLContainer parseRQLOperation(final String subQuery) throws QueryParseException
        {
            // keywordIndex returns the start of the first whitespace-separated token equal to the
            // keyword, ignoring case, so a FROM inside a quoted literal or glued to other
            // characters is not taken as the keyword.
            final int fromPos = keywordIndex(subQuery, "FROM");

            if (fromPos == -1)
            {
                throw new QueryParseException(String.format("'FROM' not found in %s", subQuery));
            }

            final String columnsStr = subQuery.substring(0, fromPos).trim();

            // The offset 4 skips the keyword itself. For "a, b FROM t WHERE x = 1", fromPos is 5
            // and the columns are "a, b". rest is " t WHERE x = 1", wherePos is 3, the table is
            // "t" and the where clause is "x = 1".
            final String rest = subQuery.substring(fromPos + 4);

            final String tableStr;
            final String whereClause;

            final int wherePos = keywordIndex(rest, "WHERE");

            if (wherePos == -1)
            {
                tableStr = rest.trim();
                whereClause = null;
            }
            else
            {
                tableStr = rest.substring(0, wherePos).trim();
                whereClause = rest.substring(wherePos + 5).trim();
            }

            return new RQLContainer(RQLContainer.RQLOperation.SELECT, columnsStr, tableStr, whereClause);
        }

        private static final String STRING_LITERAL_REGEX = "\"(\\\\.|[^\\\\\r\n\"])*\"";
        private static final String ANY_STRING = "[^\\s]+";

        private int keywordIndex(final String query, final String keyword)
        {
            // The literal alternative is tried first, so a quoted string containing spaces or the
            // keyword is consumed as one token and never compared against the keyword.
            final Matcher literalOrKeywordMatcher = Pattern.compile(STRING_LITERAL_REGEX + '|' + ANY_STRING).matcher(query);

            while (literalOrKeywordMatcher.find())
            {
                if (literalOrKeywordMatcher.group().equalsIgnoreCase(keyword))
                {
                    return literalOrKeywordMatcher.start();
                }
            }

            return -1;
        }
    }

    RQLQueryParser()
    {
        operationParsers.put(RQLContainer.RQLOperation.SELECT, new SelectParser());
    }

    /**
     * Field initializers run before the constructor body, so the map already exists when the
     * constructor registers the SELECT parser.
     */
    private final Map<RQLContainer.RQLOperation, OperationParser> operationParsers = new HashMap<>();

    @Override
    public RQLContainer parseRQLQuery(final String query) throws QueryParseException
    {
        /* (1) split the query into the operation and the sub query */

        final String[] ftSplit = query.split("\\s+", 2);

        // A query without any whitespace splits into one element and is rejected here; the limit
        // of 2 keeps everything after the first gap together as the sub query.
        if (ftSplit.length != 2)
        {
            throw new QueryParseException(String.format("Could not parse %s", query));
        }

        /* (2) we now know the exact RQL-operation that is being called */
        final OperationParser operationParser = operationParsers.get(RQLContainer.RQLOperation.fromName(ftSplit[0]));

        // The lookup gives null when the resolved operation has no parser registered in
        // operationParsers.
        if (operationParser == null)
        {
            throw new QueryParseException(String.format("No parser found for RQL-operation %s", query));
        }

        /* (3) parse the sub query with the appropriate parser */
        return operationParser.parseRQLOperation(ftSplit[1]);
    }
}
