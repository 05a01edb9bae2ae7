package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * A node in a file pipeline. It holds the connection data through a FileConnectionDataDelegate and
 * listens to changes of other IDE nodes.
 */
public interface FilePipelineNode extends IDENode, FileConnectionData<FileConnectionDataDelegate>, IDENodeListener {
    /**
     * Gets the classes of the allowed connection for this node.
     *
     * @return the allowed connection classes
     */
    NodeClassSet getAllowedConnectionClasses();

    /**
     * Gets the data text of the specified parameter name and connection.
     *
     * @param parameterName  the parameter name
     * @param resolver       the node resolver
     * @param dataProvider   the data provider
     *
     * @return the text value
     */
    String getText(String parameterName, NodeResolver resolver, DataProvider dataProvider);

}
