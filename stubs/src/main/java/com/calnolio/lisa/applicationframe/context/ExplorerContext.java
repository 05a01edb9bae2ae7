package com.calnolio.lisa.applicationframe.context;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.context.ExplorerContext}. */
public interface ExplorerContext {
}
