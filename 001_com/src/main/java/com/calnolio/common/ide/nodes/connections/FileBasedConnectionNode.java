/*
 * Describes a node that supplies source and target connectors for one type of file connection
 * configuration, each built from a DataProvider and the external access manager, and that names
 * the data type it needs.
 */
package com.calnolio.common.ide.nodes.connections;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.connections.connectors.FileSourceConnector;
import com.calnolio.common.ide.nodes.connections.connectors.FileTargetConnector;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;

import ln.base_data.DataType;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public interface FileBasedConnectionNode<T extends IDEFileConnectionConfiguration> extends IDENode {
	
	/**
	 * Neither connector may be null, and failures surface as ScriptExecutionException.
	 */
	@NotNull
	FileSourceConnector<T> getSourceConnector(DataProvider dataProvider, IDEExternalAccessManager eam) throws ScriptExecutionException;
	
	@NotNull
	FileTargetConnector<T> getTargetConnector(DataProvider dataProvider, IDEExternalAccessManager eam) throws ScriptExecutionException;

	@NotNull
	DataType getNecessaryDataType();
	
}
