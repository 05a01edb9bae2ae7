/*
 * Adapts a list of NodeReferenceComplexProperty rows, stored under a section-model property code,
 * to a single-column list editor. Each row holds a reference from the owner node to one child
 * node. The single column reads and writes that child through the node resolver taken from the IDE
 * context. The model refuses to insert a node that is already referenced and builds copies as new
 * references for the same owner.
 */
package com.calnolio.common.ide.sections.visuals.tabs.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * A generic list editor model that manages references from an owner node to other nodes.
 */
class NodeReferenceListModel<T extends AbstractIDENode & IDENodeListener, C extends AbstractIDENode>
        extends AbstractIDEListEditorModel<NodeReferenceComplexProperty<C>> {
    /**
     * Becomes the owner of every reference row this model creates; the bound on T lets it serve as
     * the node listener those rows need.
     */
    private final T owner;
    private final LNCellFormat cellFormat;

    NodeReferenceListModel(T owner, IDEContext ideContext, IDEDPSectionModel sectionModel, String propertyCode, LNCellFormat cellFormat) {
        // The column gets the same format as getCellFormatForMasterColumnInEmptyRow, so the empty
        // row and the filled rows edit alike.
        super(ideContext, sectionModel, propertyCode, 0, new NodeReferenceColumn<>(ideContext, cellFormat));
        this.owner = owner;
        this.cellFormat = cellFormat;
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return cellFormat;
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object newValue) {
        // newValue must be an AbstractIDENode. The loop scans every existing row; for example,
        // with rows for A and B, inserting B returns false and inserting C returns true.
        AbstractIDENode node = (AbstractIDENode) newValue;
        for (NodeReferenceComplexProperty<C> nodeRef : getList()) {
            if (nodeRef.pointsToNode(node)) {
                return false; // new row may not reference an already referenced node
            }
        }
        return true;
    }

    @Override
    protected NodeReferenceComplexProperty<C> createNewRowObject(int startColumn, Object initValue) {
        // Builds a row for the owner with the picked value as its target, unchecked-cast to C.
        return new NodeReferenceComplexProperty<>(owner, (C) initValue,
                getIDEContext().getExternalAccessManager().getNodeResolver());
    }

    @Override
    protected NodeReferenceComplexProperty<C> createCopy(NodeReferenceComplexProperty<C> toProcess) {
        NodeResolver nodeResolver = getIDEContext().getExternalAccessManager().getNodeResolver();
        // The copy resolves the original's target and wraps it in a new reference for the same
        // owner.
        return new NodeReferenceComplexProperty<>(owner, toProcess.getNode(nodeResolver), nodeResolver);
    }

    /**
     * A column that works with {@link NodeReferenceComplexProperty}.
     */
    private static class NodeReferenceColumn<C extends AbstractIDENode>
            implements Column<NodeReferenceComplexProperty<C>> {
        /**
         * One cell type instance is shared by every column of this kind.
         */
        private static final LNTableCellType cellType = new LNTableCellType("BaseResourceColumn");
        private final IDEContext context;
        private final LNCellFormat cellFormat;

        private NodeReferenceColumn(IDEContext ideContext, LNCellFormat cellFormat) {
            this.context = ideContext;
            this.cellFormat = cellFormat;
        }

        @Override
        public Object getValue(NodeReferenceComplexProperty<C> rowObject, int colNumber) {
            // colNumber is ignored because there is only one column, and the node is resolved
            // fresh on each read.
            return rowObject.getNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public boolean updateRowObject(NodeReferenceComplexProperty<C> rowObject, Object newCellContent, int columnNumber) {
            // The result of setNewNode is passed back as the editor's update result.
            return rowObject.setNewNode((C) newCellContent, context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public LNCellFormat getCellFormat(NodeReferenceComplexProperty<C> rowObject) {
            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType(NodeReferenceComplexProperty<C> rowObject) {
            return cellType;
        }

        @Override
        public Data getColumnLabel(int columnNumber) {
            // The label is "Kinder" for every column number, also when the list holds menu items.
            return UIText.DE("Kinder");
        }
    }
}
