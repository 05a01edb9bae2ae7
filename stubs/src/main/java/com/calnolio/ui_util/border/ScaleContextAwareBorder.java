package com.calnolio.ui_util.border;

/** Stands in for the framework type {@code com.calnolio.ui_util.border.ScaleContextAwareBorder}. */
public interface ScaleContextAwareBorder {
}
