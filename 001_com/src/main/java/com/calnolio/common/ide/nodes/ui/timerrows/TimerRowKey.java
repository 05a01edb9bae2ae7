/*
 * Ties each timer row key to one row builder that is created once with its constant, so every
 * getRowBuilder call on a key returns the same instance.
 */
package com.calnolio.common.ide.nodes.ui.timerrows;

import com.calnolio.common.ide.sections.rows.RowBuilder;

/**
 * Enumeration for timer row keys.
 */
public enum TimerRowKey {

    TIMER_TASK(new TimerTaskRowBuilder()),
    REPETITION(new TimerRepetitionRowBuilder()),
    TIMING(new TimerTimingRowBuilder());

    private final RowBuilder rowBuilder;

    TimerRowKey(RowBuilder rowBuilder) {
        this.rowBuilder = rowBuilder;
    }

    public RowBuilder getRowBuilder() {
        return rowBuilder;
    }

}
