package com.calnolio.common.ide.template;

import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;

import java.util.List;
import java.util.Set;

import ln.modeling.node.NodeID;

/**
 * A template for node content that can be imported.
 */
public interface IDENodeTemplate {

    /**
     * @return Set with the {@link ln.modeling.node.NodeID}s of the node meta infos of this template
     */
    Set<NodeID> getNodeMetaInfoIDs();

    /**
     * Returns the serialized trees of this template.
     */
    List<IDESerializedTree> getSerializedTrees();

    /**
     * Returns the <code>IDEVersion</code> of this template.
     */
    IDEVersion getVersion();

}
