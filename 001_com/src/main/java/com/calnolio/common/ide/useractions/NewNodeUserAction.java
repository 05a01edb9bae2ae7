/*
 * Menu action that creates a child of one node type under a given parent without asking the user.
 * Its label and icon come from the meta info. On execution it derives an identifier from the
 * formatted type name and builds a CreateNodeAction carrying the parent key, meta info,
 * configuration, current focus flag, origin key and orientation, and it always leaves the library
 * perspective open.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.util.InternalIDEUtil;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_data.text.Identifier;

import calnolio.api.dashboard.data.DashboardDataKey;

public class NewNodeUserAction extends IDEActionUserAction {

	private final AbstractIDENode parentNode;
	private final IDENodeMetaInfo nodeMetaInfo;
	/**
	 * Read when the IDE action is built rather than at construction, so changes made in between
	 * take effect.
	 */
	private final R_ObservableBoolean focusNewNode;

	private final DashboardDataKey originNodeKey;
	private final IDENode.Orientation orientation;

	public NewNodeUserAction(IDEContext context, AbstractIDENode parentNode, IDENodeMetaInfo nodeMetaInfo,
			R_ObservableBoolean focusNewNode, DashboardDataKey originNodeKey, IDENode.Orientation orientation) {
		super(context, nodeMetaInfo.getNodeTypeName(), nodeMetaInfo.getDefaultNodeSymbol());

		this.parentNode = parentNode;
		this.nodeMetaInfo = nodeMetaInfo;
		this.focusNewNode = focusNewNode;
		this.originNodeKey = originNodeKey;
		this.orientation = orientation;
	}

	@Override
	protected IDEAction createIDEAction() {
		// Underscores are removed after the Java identifier conversion, e.g. a converted
		// "Data_Source" becomes "DataSource".
		var nodeTypeName = InternalIDEUtil.convertToJavaIdentifier(this.nodeMetaInfo.getFormattedNodeTypeName())
				.replace("_", "");
		// The configuration holds the derived identifier with the meta info and parent.
		var config = new NewNodeConfigurationContainer(Identifier.valueOf(nodeTypeName), this.nodeMetaInfo,
				this.parentNode);
		return new CreateNodeAction.Builder()
				.setParentKey(this.parentNode.createDashboardDataKey())
				.setNodeMetaInfo(this.nodeMetaInfo)
				.setConfigurationContainer(config)
				.setFocusNewNode(this.focusNewNode.isTrue())
				.setCloseLibraryPerspective(false)
				.setOriginNodeKey(this.originNodeKey)
				.setOrientation(this.orientation)
				.build();
	}
}
