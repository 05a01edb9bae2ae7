package com.calnolio.common.ide.nodes.pipeline.provider.rql;

/**
 * A RQL parser is used to turn a query string into a parsed
 * {@link RQLContainer} instance
 */
interface RQLParser
{
    /**
     * Parses a given rql query string and returns an instance of
     * {@link RQLContainer} on success
     * 
     * @param query
     *            the query to parse
     * @return a instance of {@link RQLContainer} containing all relevant
     *         information extracted from the query string
     * @throws QueryParseException
     *             if the query was invalid
     */
    RQLContainer parseRQLQuery(String query) throws QueryParseException;
}
