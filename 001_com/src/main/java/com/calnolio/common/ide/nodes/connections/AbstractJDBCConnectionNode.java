/*
 * Connection node base that adds nothing except requiring a connection configuration.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.ImportHandler;

import java.util.Map;

import ln.base_data.Data;

public abstract class AbstractJDBCConnectionNode<T extends Data> extends AbstractConnectionNode<T> {

	protected AbstractJDBCConnectionNode(IDEContext context, NewNodeConfigurationContainer newNodeConfiguration) {
		super(context, newNodeConfiguration);
	}

	protected AbstractJDBCConnectionNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
	}

	/**
	 * Returning false makes ConnectionNode.doValidate report an error whenever no connection field
	 * node is referenced.
	 */
	@Override
	protected boolean noConnectionConfigAllowed() {
		return false;
	}

}
