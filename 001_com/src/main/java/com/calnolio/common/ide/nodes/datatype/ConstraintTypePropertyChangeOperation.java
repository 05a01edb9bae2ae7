/*
 * Property-change operation for a user-defined data node's "constraintType" property: getValue
 * reads the node's current type, and doSetValue writes a new one only when it differs.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataTypeConstraintConfiguration.ConstraintType;

import ln.base_util.Util;

public class ConstraintTypePropertyChangeOperation extends
		AbstractPropertyChangeOperation<UserDefinedDataIDENode, ConstraintType> {

	@Override
	protected boolean doSetValue(IDEContext context, UserDefinedDataIDENode node, ConstraintType oldValue,
			ConstraintType newValue) {
		// An equal value, including both values null, returns false without calling the node,
		// which reports that nothing changed.
		if (Util.equals(oldValue, newValue))
			return false;
		node.setConstraintType(context, newValue);
		return true;
	}

	@Override
	public String getPropertyName() {
		return "constraintType";
	}

	@Override
	public ConstraintType getValue(IDEContext context, UserDefinedDataIDENode node) {
		return node.getConstraintType();
	}
}
