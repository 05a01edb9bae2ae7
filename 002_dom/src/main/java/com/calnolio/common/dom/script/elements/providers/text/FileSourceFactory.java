/*
 * Non-instantiable holder for DATABASE_ACTION_TYPE, the kinds of read action on a database file
 * source. Each constant overrides toString with a camel-case key, and the abstract declaration
 * makes every constant supply one.
 */
package com.calnolio.common.dom.script.elements.providers.text;

public final class FileSourceFactory
{
    /**
     * Package-private and always throws, so no instance can be made, even inside the package.
     */
    FileSourceFactory()
    {
        throw new RuntimeException("don't touch this");
    }

    public enum DATABASE_ACTION_TYPE
    {
        READ_ELEMENT
        {
            @Override
            public String toString()
            {
                return "readElement";
            }
        },

        READ_FACTS
        {
            @Override
            public String toString()
            {
                return "readFacts";
            }
        },

        READ_COMMENTS
        {
            @Override
            public String toString()
            {
                return "readComments";
            }
        },

        READ_CELL_VALUES
        {
            @Override
            public String toString()
            {
                return "readCellValues";
            }
        };

        @Override
        public abstract String toString();
    }
}
