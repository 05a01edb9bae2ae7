package com.calnolio.common.dom.taxonomy.widgets.datatypepanel;

/**
 * Sequence counter; {@link #next()} increments the value and returns the new one.
 */
class SequenceCounter
{
    
    
    /**
     * The first next() returns value + 1, e.g. create(3).next() gives 4.
     */
    static SequenceCounter create(final int value)
    {
        return new SequenceCounter(value);
    }
    
    
    private int value;
    
    
    private SequenceCounter(final int startValue)
    {
        this.value = startValue;
    }
    
    
    int next()
    {
        value++;
        return value;
    }
    
    
    int current()
    {
        return value;
    }
    
    
}
