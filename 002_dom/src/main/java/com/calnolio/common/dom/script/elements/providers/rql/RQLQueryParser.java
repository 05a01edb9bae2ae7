/*
 * Turns RQL query text into an RQLContainer, or fails with RQLParseException.
 */
package com.calnolio.common.dom.script.elements.providers.rql;

interface RQLQueryParser
{
    RQLContainer parseRQLQuery(final String string) throws RQLParseException;
}
