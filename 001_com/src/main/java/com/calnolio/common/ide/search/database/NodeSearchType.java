/*
 * Each constant decides which node class types it accepts (match) and which search fields a node
 * gets (createFields), using the field names from ElementFullTextDatabase. NONE accepts nothing
 * and gives no fields, and BASIC accepts every type except NodeClassType.NONE and gives identity
 * fields. EXTENDED accepts all types and adds description and code text, while ONLY_DATA_TYPE
 * accepts three data type kinds and uses BASIC's fields. Every field is typed STRING, which
 * ElementFullTextDatabase indexes as tokenized, stored text.
 */
package com.calnolio.common.ide.search.database;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.java.JavaBodyContainingNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.search.SearchField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.imdb.search.LNField;

public enum NodeSearchType
{
    NONE
    {
        @Override
        public boolean match(NodeClassType nodeClassType)
        {
            return false;
        }

        @Override
        public List<LNField> createFields(IDEContext context, AbstractIDENode node, NodeClassType nodeClassType)
        {
            // An empty list makes ElementFullTextDatabase.add index nothing.
            return Collections.emptyList();
        }
    },

    BASIC
    {
        @Override
        public boolean match(NodeClassType nodeClassType)
        {
            return nodeClassType != NodeClassType.NONE;
        }

        @Override
        public List<LNField> createFields(IDEContext context, AbstractIDENode node, NodeClassType nodeClassType)
        {
            // Builds a new mutable list on each call, which lets EXTENDED append its extra fields
            // to it.
            List<LNField> result = new ArrayList<>();
            result.add(new LNField(ElementFullTextDatabase.FIELD_UUID, node.getUUID().encode(), LNField.Type.STRING));
            result.add(new LNField(ElementFullTextDatabase.FIELD_NAME, node.getNodeName().stringValue(), LNField.Type.STRING));
            result.add(new LNField(ElementFullTextDatabase.FIELD_MODULE_UUID, node.createDashboardDataKey().getModuleUUID().encode(),
                LNField.Type.STRING));
            result.add(new LNField(ElementFullTextDatabase.FIELD_TYPE, SearchField.NODE.name(), LNField.Type.STRING));
            // Stores the class type name, so searches can filter on it as an ordinary field.
            result.add(new LNField(ElementFullTextDatabase.NODE_CLASS_TYPE, nodeClassType.name(), LNField.Type.STRING));
            return result;
        }
    },

    EXTENDED
    {
        @Override
        public boolean match(NodeClassType nodeClassType)
        {
            // Unlike BASIC, this also accepts NodeClassType.NONE.
            return true;
        }

        @Override
        public List<LNField> createFields(IDEContext context, AbstractIDENode node, NodeClassType nodeClassType)
        {
            List<LNField> result = BASIC.createFields(context, node, nodeClassType);
            result.add(new LNField(ElementFullTextDatabase.FIELD_DESCRIPTION, node.getDescription().getText(), LNField.Type.STRING));
            // A node can implement several of these interfaces and each adds its own field, so
            // source code, body and statement can appear together.
            if (node instanceof JavaSourceCodeHolder)
            {
                result.add(new LNField(ElementFullTextDatabase.FIELD_SOURCE_CODE,
                    ((JavaSourceCodeHolder) node).getSourceCode(context.getExternalAccessManager().getNodeResolver())
                        .stringValue(), LNField.Type.STRING));
            }
            if (node instanceof JavaBodyContainingNode)
            {
                result.add(new LNField(ElementFullTextDatabase.FIELD_BODY, ((JavaBodyContainingNode) node).getBody()
                    .stringValue(), LNField.Type.STRING));
            }
            if (node instanceof StatementContainingNode)
            {
                result.add(new LNField(ElementFullTextDatabase.FIELD_STATEMENT, 
                    ((StatementContainingNode) node).getStatement().stringValue(), LNField.Type.STRING));
            }
            return result;
        }
    },

    ONLY_DATA_TYPE
    {
        @Override
        public boolean match(NodeClassType nodeClassType)
        {
            // Accepts only these three data type kinds; every other class type, including NONE, is
            // rejected.
            return nodeClassType == NodeClassType.DEFINED_DATA_TYPE_NODE
                || nodeClassType == NodeClassType.STATIC_DATA_TYPE_NODE
                || nodeClassType == NodeClassType.IMPORT_DATA_TYPE_NODE;
        }

        @Override
        public List<LNField> createFields(IDEContext context, AbstractIDENode node, NodeClassType nodeClassType)
        {
            // Data type nodes get exactly the BASIC fields, with no description or code text.
            return BASIC.createFields(context, node, nodeClassType);
        }
    };

    public abstract boolean match(NodeClassType nodeClassType);

    public abstract List<LNField> createFields(IDEContext context, AbstractIDENode node, NodeClassType nodeClassType);
}
