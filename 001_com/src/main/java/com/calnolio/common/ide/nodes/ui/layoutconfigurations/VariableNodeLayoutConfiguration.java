/*
 * Holds the layout settings of a variable view node. By default the caption is the element name
 * and both alignments are FILL. getVariableKey passes the owner's variable key through.
 * createDefaultValue builds a starting value in one of two ways, depending on whether a class
 * loader is supplied.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.ListBasedStruct;
import com.calnolio.common.ide.nodes.ui.elements.IDEVariableViewNode;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Unknown;
import ln.base_log.Logger;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.VariableConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Layout configuration of an IDEVariableViewNode.
 */
public class VariableNodeLayoutConfiguration
        extends DefaultIDENodeLayoutConfiguration<VariableConfiguration.VariableLookAndFeelType, IDEVariableViewNode>
        implements VariableConfiguration {

	/**
	 * Constructor.
	 *
	 * @param    owner
	 *            the owner of the configuration.
	 */
	public VariableNodeLayoutConfiguration(@NotNull IDEVariableViewNode owner) {
		super(owner, VariableLookAndFeelType.STANDARD,
		        TextType.ELEMENT_NAME, VerticalAlignment.FILL, HorizontalAlignment.FILL);
	}

	/**
	 * Constructor (for unmarshalling).
	 *
	 * @param    owner
	 *            the owner of the configuration.
	 * @param    importHandler
	 *            the import handler.
	 * @param    dataMap
	 *            the data map.
	 */
	public VariableNodeLayoutConfiguration(@NotNull IDEVariableViewNode owner,
	        ImportHandler importHandler, Map<String, Data> dataMap) {
		super(owner, importHandler, dataMap, VariableLookAndFeelType.class);
	}

	public DashboardDataKey getVariableKey() {
		return getOwner().getVariableNodeKey();
	}

	/**
	 * With no loader, the value is a ListBasedStruct built from the data structure node that the
	 * variable's type source resolves to, via the project's resolver. With a loader, the class
	 * named by the owner's value class name is loaded, initialized and instantiated through its
	 * no-argument constructor.
	 */
	public Object createDefaultValue(ClassLoader classLoader) {
		if (classLoader == null) {
			NodeResolver nodeResolver = getOwner().getProjectNode().getNodeResolver();
			IDEVariableNode node = getOwner().getVariableNode(nodeResolver);
			assert node != null : "Variable view node with no variable to display!";
			// The cast assumes the type source resolves to an IDEDataStructureNode. Any other node
			// type throws a ClassCastException here.
			return new ListBasedStruct((IDEDataStructureNode) node.getTypeSource().getSource(nodeResolver));
		} else {
			try {
				Class<?> valueClass =
				        Class.forName(getOwner().getValueClassName().stringValue(), true, classLoader);
				return valueClass.newInstance();
			} catch (Exception e) {
				Logger.fatal(e);
			}
			return Unknown.NIL;
		}
	}
}
