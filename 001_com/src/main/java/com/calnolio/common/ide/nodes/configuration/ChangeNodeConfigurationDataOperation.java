/*
 * Adapts a property of a NodeConfigurationHolder to the generic property change mechanism by
 * reading and writing a Data value on the holder's NodeConfiguration through functions passed in
 * by the caller, instead of fixed getters and setters. getValue fetches the configuration and
 * applies the read function. doSetValue applies one of two write variants, either the plain one or
 * the one that also receives the IDEContext, and then reports whether the value changed.
 */
package com.calnolio.common.ide.nodes.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;

import ln.base_data.Data;

/**
 * Property change operation for a {@link Data} value held by the {@link NodeConfiguration} of a
 * {@link NodeConfigurationHolder}. The value is read and written through the given functions.
 */
public class ChangeNodeConfigurationDataOperation<T extends NodeConfiguration, V extends Data<?>>
    extends AbstractPropertyChangeOperation<NodeConfigurationHolder<? extends T>, V> {
	private final String propertyName;
	private final DataPropertyReadFunction<T, V> readFunction;
	/**
	 * Exactly one of writeFunction and contextWriteFunction is non-null, depending on which
	 * constructor was used.
	 */
	private final DataPropertyWriteFunction<T, V> writeFunction;
	private final DataPropertyContextWriteFunction<T, V> contextWriteFunction;

	/**
	 * Builds an operation whose writes need the IDEContext, so the plain write function stays
	 * null.
	 */
	public ChangeNodeConfigurationDataOperation(final String propertyName,
	    final DataPropertyReadFunction<T, V> readFunction,
	    final DataPropertyContextWriteFunction<T, V> writeFunction) {
		this.propertyName = propertyName;
		this.readFunction = readFunction;
		this.contextWriteFunction = writeFunction;
		this.writeFunction = null;
	}

	public ChangeNodeConfigurationDataOperation(final String propertyName,
	    final DataPropertyReadFunction<T, V> readFunction,
	    final DataPropertyWriteFunction<T, V> writeFunction) {
		this.propertyName = propertyName;
		this.readFunction = readFunction;
		this.writeFunction = writeFunction;
		this.contextWriteFunction = null;
	}

	@Override
	public String getPropertyName() {
		return this.propertyName;
	}

	@Override
	public V getValue(final IDEContext context,
	      final NodeConfigurationHolder<? extends T> node) {
		return this.readFunction.read(node.getNodeConfiguration());
	}

	@Override
	protected boolean doSetValue(final IDEContext context,
	      final NodeConfigurationHolder<? extends T> node, final V oldValue,
	      final V newValue) {
		// The plain writer is used when present, otherwise the context writer set by the other
		// constructor.
		if (this.writeFunction != null) {
			this.writeFunction.write(node.getNodeConfiguration(), newValue);
		} else {
			this.contextWriteFunction.write(node.getNodeConfiguration(), context, newValue);
		}
		// The write happens even for an equal value, and the result only tells the caller whether
		// old and new differ.
		return !oldValue.equals(newValue);
	}

	@FunctionalInterface
	public interface DataPropertyReadFunction<C extends NodeConfiguration, D extends Data> {
		D read(C nodeConfiguration);
	}

	@FunctionalInterface
	public interface DataPropertyWriteFunction<C extends NodeConfiguration, D extends Data> {
		void write(C nodeConfiguration, D value);
	}

	/**
	 * Write variant for configurations whose update needs the IDEContext.
	 */
	@FunctionalInterface
	public interface DataPropertyContextWriteFunction<C extends NodeConfiguration, D extends Data> {
		void write(C nodeConfiguration, IDEContext context, D value);
	}
}
