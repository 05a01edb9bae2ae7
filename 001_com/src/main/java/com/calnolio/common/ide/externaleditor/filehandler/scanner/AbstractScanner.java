package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.sun.source.util.TreeScanner;

/**
 * Scans the tree node of the java code and detect differences to our meta model.
 * Calling {@link TreeScanner#scan(com.sun.source.tree.Tree, Object)} will execute our scanning of the tree.
 */
public abstract class AbstractScanner extends TreeScanner<Void, Void> {

    /**
     * Adds actions to a list of actions represented by {@link ScannerResult}
     */
    public abstract void addActions(IDEContext ideContext, FileSyncableIDENode fileNode, ScannerResult result);
}
