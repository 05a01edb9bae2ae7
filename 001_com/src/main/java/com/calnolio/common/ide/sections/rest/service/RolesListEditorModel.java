/*
 * Edits the service's list of role references in the section model under the key
 * "propRoleElementsList". There is a single column that shows and sets the referenced role node,
 * resolved through the context's node resolver on each access. New rows and copies are both built
 * as NodeReferenceComplexProperty objects owned by the service given at construction.
 */
package com.calnolio.common.ide.sections.rest.service;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.nodes.rest.RoleIDENode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * List editor model for the list entries for the roles node property in the RQLServiceNode.
 */
public class RolesListEditorModel extends AbstractIDEListEditorModel<NodeReferenceComplexProperty<RoleIDENode>> {

    /**
     * Owner of every role reference this model creates or copies.
     */
    private final RQLServiceNode service;

    protected RolesListEditorModel(RQLServiceNode service, IDEContext context, IDEDPSectionModel model) {
        // The role column gets the section's current node, which is handed on to its cell editor.
        super(context, model, "propRoleElementsList", 0, new RoleColumn(context, model.getCurrentNode()));
        this.service = service;
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        // The empty row at the end uses the same format as filled rows, so a new role can be
        // picked with the same editor.
        return RoleColumn.cellFormat;
    }

    @Override
    protected NodeReferenceComplexProperty<RoleIDENode> createNewRowObject(int row, Object value) {
        // The value typed into the empty row is cast to RoleIDENode, so anything else throws a
        // ClassCastException.
        return new NodeReferenceComplexProperty<>(this.service, (RoleIDENode) value, this.getIDEContext().getExternalAccessManager().getNodeResolver());
    }

    @Override
    protected NodeReferenceComplexProperty<RoleIDENode> createCopy(NodeReferenceComplexProperty<RoleIDENode> entry) {
        NodeResolver nodeResolver = this.getIDEContext().getExternalAccessManager().getNodeResolver();
        // The copy resolves the entry's role node first and then builds a fresh reference to it,
        // owned by this model's service.
        return new NodeReferenceComplexProperty<>(this.service, entry.getNode(nodeResolver), nodeResolver);
    }

    /**
     * Column for the role node.
     */
    private static class RoleColumn implements Column<NodeReferenceComplexProperty<RoleIDENode>> {

        /**
         * The cell format.
         */
        private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        /**
         * One cell type is shared by every row of the column.
         */
        private static final LNTableCellType cellType = new LNTableCellType("Role");

        private final IDEContext context;

        /**
         * The format is static, so every RoleColumn built shares it, and the editor set here by
         * the last column built is the one that all of them use.
         */
        private RoleColumn(IDEContext context, IDENode currentNode) {
            this.context = context;
            // The editor only offers nodes of the RQL role class type.
            cellFormat.setCellEditor(new IDENodeReferenceCellEditor(context, Arrays.asList(NodeClassType.RQL_ROLE), currentNode));
        }

        @Override
        public Object getValue(NodeReferenceComplexProperty<RoleIDENode> row, int colIndex) {
            // The node is resolved again on every read, so the cell shows the current referenced
            // node.
            return row.getNode(this.context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public boolean updateRowObject(NodeReferenceComplexProperty<RoleIDENode> row, Object value, int colIndex) {
            // The result of setNewNode is passed on as this column's update result.
            return row.setNewNode((RoleIDENode) value, this.context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        public LNCellFormat getCellFormat(NodeReferenceComplexProperty<RoleIDENode> column) {
            return cellFormat;
        }

        @Override
        public LNTableCellType getCellType(NodeReferenceComplexProperty<RoleIDENode> column) {
            return cellType;
        }

        @Override
        public Data getColumnLabel(int colIndex) {
            return (Data) UIText.DE("Rolle");
        }
    }
}
