/*
 * Creates a user-defined data type node inside a given package for a UserDefinedDataType. The
 * node's name is the data type formatted with the current data format context and then converted
 * into a Java identifier. After the default finalization, the node is initialised from the same
 * data type.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.util.InternalIDEUtil;

import ln.base_data.DataUtils;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_locale.BaseLocaleManager;

class UserDefinedDataTypeNodeCreator extends CreateNodeAction.DefaultNodeCreator
{
	/**
	 * Kept until finalizeCreation, where it is handed to the created node.
	 */
	private final UserDefinedDataType dataType;

	UserDefinedDataTypeNodeCreator(UserDefinedDataType dataType, PackageNode packageNode)
	{
		super(
			IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_USER_DEFINED_DATA_TYPE),
			NewNodeConfigurationContainer.createBuilder(IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_USER_DEFINED_DATA_TYPE))
				.setName(Identifier.valueOf(getTranslatedName(dataType))).setFutureParent(packageNode)
				.setUUID(DataUtils.createUUID()).build()
		);
		this.dataType = dataType;
	}

	/**
	 * It must be static because the constructor calls it inside its super call, before any field
	 * is set.
	 */
	public static String getTranslatedName(UserDefinedDataType dataType)
	{
		return InternalIDEUtil.convertToJavaIdentifier(dataType.format(BaseLocaleManager.getDataFormatContext()).stringValue());
	}

	@Override
	public void finalizeCreation(IDEContext ideContext, AbstractIDENode abstractIDENode)
	{
		// The superclass step runs first, then the node, cast to UserDefinedDataIDENode, is filled
		// from the stored data type.
		super.finalizeCreation(ideContext, abstractIDENode);
		((UserDefinedDataIDENode)abstractIDENode).initByDataType(dataType);
	}
}
