package com.calnolio.lisa.widgets;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.SwingXComponent}: a Swing component that is an {@link ln.ui_x.XComponent} (knows its window). */
public interface SwingXComponent extends ln.ui_x.XComponent {
}
