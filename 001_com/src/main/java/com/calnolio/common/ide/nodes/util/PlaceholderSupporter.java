/*
 * Marks an IDE node that owns a PlaceholderSupport and routes its input-parameter changes to it.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public interface PlaceholderSupporter extends IDENode, IDENodeListener, InputParameterChangeListener {

	PlaceholderSupport getPlaceholderSupport();

	@Override
	default void inputParameterListChanged(IDEContext ctx, List<TaskParameter> plist) {
		getPlaceholderSupport().inputParameterListChanged(ctx, plist);
	}

	/**
	 * Called by the placeholder list-change operation after the new list is set; does nothing
	 * unless a node overrides it.
	 */
	default void placeholderConfigurationsChanged(IDEContext ctx, List<PlaceholderConfiguration> newConfigs) {
	}
}
