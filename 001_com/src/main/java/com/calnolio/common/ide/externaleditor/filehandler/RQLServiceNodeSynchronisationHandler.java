/*
 * Syncs RQL service nodes through the container handler by supplying the service source code, its
 * container code and the "propertyServiceSourceCode" name passed to the base handler. Movability
 * is left to the base class.
 */
package com.calnolio.common.ide.externaleditor.filehandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.fileinfo.FileMetaInfoHandler;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;

import ln.base_data.text.VarChar;

public class RQLServiceNodeSynchronisationHandler extends AbstractContainerNodeSynchronisationHandler<RQLServiceNode> {

    public RQLServiceNodeSynchronisationHandler(IDEContext ideContext, FileMetaInfoHandler fileMetaInfoHandler) {
        super(ideContext, fileMetaInfoHandler, "propertyServiceSourceCode");
    }

    @Override
    protected VarChar getSourceCode(RQLServiceNode node) {
        return node.getSourceCode();
    }

    @Override
    protected String getContainerSourceCode(RQLServiceNode node) {
        return node.createContainerCode();
    }
}
