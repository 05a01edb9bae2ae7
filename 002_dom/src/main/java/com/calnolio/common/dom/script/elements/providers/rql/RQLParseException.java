/*
 * Checked exception whose message describes RQL query text that could not be parsed.
 */
package com.calnolio.common.dom.script.elements.providers.rql;

class RQLParseException extends Exception
{
    public RQLParseException(final String message)
    {
        super(message);
    }
}
