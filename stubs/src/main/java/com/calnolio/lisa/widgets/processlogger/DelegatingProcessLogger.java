package com.calnolio.lisa.widgets.processlogger;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.DelegatingProcessLogger}.
 * <p>
 * Base of the classes (tasks, providers, transformers) that log into the process of the logger they are given.
 */
public abstract class DelegatingProcessLogger extends ProcessLogger {
	private final ProcessLogger delegate;

	protected DelegatingProcessLogger(ProcessLogger delegate) {
		super((ProcessLogElement) null);
		this.delegate = delegate;
	}

	@Override
	public ProcessLogElement getProcessLogElement() {
		return delegate.getProcessLogElement();
	}
}
