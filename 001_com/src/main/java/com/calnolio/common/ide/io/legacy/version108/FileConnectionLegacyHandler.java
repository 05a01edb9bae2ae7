package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;

/**
 * Fills the new property 'fileConnection' with a NodeReference to another node. The node ID will be set to NIL if the old 'fileConnectionType' contained
 * the legacy connection value.
 */
public class FileConnectionLegacyHandler implements IDENodeLegacyHandler
{
    /**
     * Only these node types carried a 'fileConnectionType' property that can hold the legacy
     * value.
     */
    public static final Set<NodeID> LEGACY_NODE_ID_SET = Collections.unmodifiableSet(
            Stream.of(IDENodeMetaInfo.NODE_ID_BINARY_DATA_PROVIDER, IDENodeMetaInfo.NODE_ID_CSV_FILE_PROVIDER,
                      IDENodeMetaInfo.NODE_ID_CSV_FILE_TRANSFORMER, IDENodeMetaInfo.NODE_ID_TEXT_FILE_PROVIDER,
                      IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE)
                    .collect(Collectors.toSet()));

    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer node, final IDEProjectContainer projectContainer)
    {
        // Check if the node has a file connection type property with the legacy connection value.
        if (LEGACY_NODE_ID_SET.contains(node.getNodeMetaInfoID()))
        {
            final Name fileConnectionType = (Name) node.getValue("fileConnectionType");
            // Any value other than "CALNOLIO" is already valid in the new format and is left
            // unchanged.
            if ((fileConnectionType != null) && "CALNOLIO".equals(fileConnectionType.stringValue()))
            {
                // Replace the legacy value with 'NONE'.
                node.putValue("fileConnectionType", Name.valueOf(FileConnectionType.NONE.name()));

                // Fill old properties for NodeReference with data pointing to NIL
                LegacyUtil.fillNodeReferencePropertiesMap(node, "fileConnection", UUID.NIL, UUID.NIL, null);
            }
        }
    }

    @Override
    public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // versions prior to 1.0.8 do not have the fileConnection property.
        // Therefore nothing needs to be done when downgrading to an older version.
    }
}
