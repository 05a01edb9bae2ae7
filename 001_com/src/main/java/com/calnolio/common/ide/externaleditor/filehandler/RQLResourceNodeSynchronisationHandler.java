/*
 * Syncs role-operations resource nodes through the container handler. It supplies the node's RQL
 * source, its container code and the "propRQLSourceCode" name, which the base handler receives
 * with them. RQL object nodes are reported as not movable.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;

import ln.base_data.text.VarChar;

public class RQLResourceNodeSynchronisationHandler extends AbstractContainerNodeSynchronisationHandler<AbstractRoleOperationsResourceNode> {

    public RQLResourceNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
        super(ideContext, fileMetaInfoHandler, "propRQLSourceCode");
    }

    @Override
    protected VarChar getSourceCode(AbstractRoleOperationsResourceNode node) {
        return node.getRQLSourceCode();
    }

    @Override
    protected String getContainerSourceCode(AbstractRoleOperationsResourceNode node) {
        return node.createContainerCode();
    }

    @Override
    protected boolean isMovable(FileSyncableIDENode node) {
        // RQLObjectNode instances cannot be moved; every other resource node can be.
        return !(node instanceof RQLObjectNode);
    }
}
