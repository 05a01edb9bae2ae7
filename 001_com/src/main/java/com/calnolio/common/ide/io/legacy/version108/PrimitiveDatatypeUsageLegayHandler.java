/*
 * Moves the primitive datatype setting of a node into the single key
 * propertyPrimitiveDatatypeUsage. Java task nodes take it from propertyUdePrimitivesInTask, and
 * Java class nodes take it from propertyUsePrimitivesInClass, in both cases only when that source
 * value exists. Every other node type gets Bool.TRUE, but only if the new key is still unset, so
 * an existing value is never overwritten.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import ln.base_data.Data;
import ln.base_data.other.Bool;

/**
 * Handler to change the properties "propertyUdePrimitivesInTask" and "propertyUsePrimitivesInClass"
 * in the new property "propertyPrimitiveDatatypeUsage".
 *
 */
public class PrimitiveDatatypeUsageLegayHandler implements IDENodeLegacyHandler {

	private static final String PROPERTY_TASK_PRIMITIVES_KEY = 
			"propertyUdePrimitivesInTask";

	private static final String PROPERTY_CLASS_PRIMITIVES_KEY = 
			"propertyUsePrimitivesInClass"; 
	
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer) {
		// The node type decides the source, and a task or class node whose old key is missing is
		// left without the new key rather than given the default.
		if (container.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_TASK_NODE)) {
			Data value = container.getValue(PROPERTY_TASK_PRIMITIVES_KEY);
			if (value != null) {
				container.putValue("propertyPrimitiveDatatypeUsage", value);
			}
		} else if (container.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE)) {
			Data value = container.getValue(PROPERTY_CLASS_PRIMITIVES_KEY);
			if (value != null) {
				container.putValue("propertyPrimitiveDatatypeUsage", value);
			}
		} else {
			// generate default value
			if (container.getValue("propertyPrimitiveDatatypeUsage") == null) {
				container.putValue("propertyPrimitiveDatatypeUsage", (Data) Bool.TRUE);
			}
		}
	}
}
