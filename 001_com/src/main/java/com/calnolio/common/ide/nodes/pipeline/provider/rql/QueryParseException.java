package com.calnolio.common.ide.nodes.pipeline.provider.rql;

/**
 * An exception which is thrown when an error occurs while parsing an RQL query
 * string
 */
class QueryParseException extends Exception
{
    /**
     * Creates a new {@link QueryParseException} with given message
     * 
     * @param message
     *            the detail message
     */
    public QueryParseException(String message)
    {
        // Thrown by RQLParser implementations when a query cannot be parsed.
        super(message);
    }
}
