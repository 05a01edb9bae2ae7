/*
 * Defers filling a cache from a stored XML element until first use: subclasses implement
 * fillCache, and their accessors call checkInitialization, which runs it once.
 */
package com.calnolio.common.dom.taxonomy.xml;

import ln.xml.LNElement;

public abstract class AbstractLegacyCache
{
    
    private boolean initialized;
    
    private final LNElement initializationElement;
    
    
    protected AbstractLegacyCache(final LNElement initializationElement)
    {
        this.initializationElement = initializationElement;
    }
    
    
    protected abstract void fillCache(final LNElement initializationElement);
    
    
    protected void checkInitialization()
    {
        if (!initialized) {
            fillCache(initializationElement);
            // The flag is set only after fillCache returns, so a fill that throws is attempted
            // again on the next call.
            initialized = true;
        }
    }
    
}
