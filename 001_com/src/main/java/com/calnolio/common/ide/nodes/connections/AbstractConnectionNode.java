/*
 * Adds a read-only flag to connection nodes. The flag starts as false for new nodes, is read from
 * the imported property map with false as the default, and is written back under the same key when
 * properties are filled. It chooses the small overlay on the node's symbol, and a registered
 * property change operation makes it editable.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.util.PropertyData;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractConnectionNode<T extends Data> extends ConnectionNode<T> {
	public static final String PROPERTY_READ_ONLY = "readOnly";
	
	private Bool readOnly = Bool.FALSE;
	
	protected AbstractConnectionNode(final IDEContext context,
	      final NewNodeConfigurationContainer newNodeConfiguration) {
		super(context, newNodeConfiguration);
	}

	protected AbstractConnectionNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
		// A property map without this key loads as not read-only because of the Bool.FALSE
		// default.
		this.readOnly = (Bool) PropertyData.getOrDefault((DataType) Bool.TYPE, propertyMap, PROPERTY_READ_ONLY, (Data) Bool.FALSE);
	}
	
	/**
	 * Calls the ConnectionNode registration first, so both the connection field operation and the
	 * read-only operation are ensured.
	 */
	public static void initEditControllerProperties() {
		ConnectionNode.initEditControllerProperties();
		IDENodeEditController.ensurePropertyChangeOperation(new ReadOnlyChangeOperation());
	}

	public Bool isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(Bool readOnly) {
		if(readOnly.booleanValue() == this.readOnly.booleanValue()) {
			return;
		}
		this.readOnly = readOnly;
	}

	@Override
	@NotNull
	public final Symbol getSymbol() {
		// Read-only nodes get a lock overlay on the base symbol and all others get a plug overlay.
		if (this.isReadOnly().isTrue()) {
			return Symbol.createCascadingSymbol(super.getSymbol(), Symbol.SMALL_LOCK_16);
		} else {
			return Symbol.createCascadingSymbol(super.getSymbol(), Symbol.SMALL_PLUG);
		}
	}
	
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
		super.fillInAdditionalProperties(propertyMap);
		// Written after the entries from super, under the same key that the import constructor
		// reads.
		propertyMap.put(PROPERTY_READ_ONLY, readOnly);
	}
	
	static class ReadOnlyChangeOperation extends AbstractPropertyChangeOperation<AbstractConnectionNode, Bool> {
		@Override
		public String getPropertyName() {
			return PROPERTY_READ_ONLY;
		}

		@Override
		public Bool getValue(IDEContext context, AbstractConnectionNode node) {
			return node.isReadOnly();
		}

		@Override
		protected boolean doSetValue(IDEContext context, AbstractConnectionNode node, Bool oldValue, Bool newValue) {
			node.setReadOnly(newValue);
			// Reports a change only when the flags differ, and setReadOnly also ignores a value
			// equal to the current one.
			return !oldValue.equals(newValue);
		}
		
	}

}
