package com.calnolio.lisa.border;

/** Stands in for the framework type {@code com.calnolio.lisa.border.LNShapedBorder}: a border with its own outline (rounded or partial edges). */
public interface LNShapedBorder extends javax.swing.border.Border {
}
