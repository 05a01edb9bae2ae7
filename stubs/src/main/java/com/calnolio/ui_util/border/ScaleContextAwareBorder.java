package com.calnolio.ui_util.border;

/** Stands in for the framework type {@code com.calnolio.ui_util.border.ScaleContextAwareBorder}: a border whose sizes follow the component's UI scale. */
public interface ScaleContextAwareBorder extends javax.swing.border.Border {
}
