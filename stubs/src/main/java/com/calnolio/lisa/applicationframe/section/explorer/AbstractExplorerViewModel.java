package com.calnolio.lisa.applicationframe.section.explorer;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel}. */
public abstract class AbstractExplorerViewModel {
}
