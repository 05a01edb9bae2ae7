package com.calnolio.ui_util.border;

import com.calnolio.ui_scaling.api.UIScaleContextAware;

/** Stands in for the framework type {@code com.calnolio.ui_util.border.ScaleContextAwareBorder}: a border whose sizes follow the UI scale it is told. */
public interface ScaleContextAwareBorder extends javax.swing.border.Border, UIScaleContextAware {
}
