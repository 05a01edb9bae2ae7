/*
 * Configures a value source that takes its key from the selected row of a table view element,
 * stored as one node reference owned by an IDE node. The reference is either empty or restored
 * from a property map at prefix.keyTableViewNode, the same key doFillProperties writes. Validation
 * follows the reference to the view, then to the view's primary table, and requires exactly one
 * primary-key column there. The persistent form is the object itself, so the creator hands it back
 * unchanged.
 */
package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelectedRowKeyValueSourceConfiguration
        extends AbstractValueSourceConfiguration<SelectedRowKeyValueSourceConfiguration> {
    /**
     * Suffix of the property-map key after the prefix and a dot, and the only property name
     * getProperties lists.
     */
    public static final String PROPERTY_TABLE_VIEW_NODE = "keyTableViewNode";

    private final NodeReference<IDETableViewNode> tableViewReference;
    private final AbstractIDENode owner;

    /**
     * The bound ensures the owner is a listener, which setTableViewNodeReference casts it to.
     */
    public <T extends AbstractIDENode & IDENodeListener> SelectedRowKeyValueSourceConfiguration(T owner) {
        super(ValueSourceType.SelectedRowKey);
        this.owner = owner;
        tableViewReference = new NodeReference<>(owner);
    }

    public SelectedRowKeyValueSourceConfiguration(ImportHandler importHandler, Map<String, Data> propertyMap,
            String prefix, AbstractIDENode owner) {
        super(ValueSourceType.SelectedRowKey);
        this.owner = owner;
        tableViewReference = new NodeReference<>(owner);
        // Throws ClassCastException if owner does not implement IDENodeListener.
        tableViewReference.initByUUID(importHandler, propertyMap, prefix + "." + PROPERTY_TABLE_VIEW_NODE, (IDENodeListener) owner);
    }

    public @Nullable IDETableViewNode getTableViewNode(@NotNull NodeResolver resolver) {
        return tableViewReference.getNode(resolver);
    }

    public DashboardDataKey getTableViewNodeKey() {
        return tableViewReference.createDashboardDataKey();
    }

    /**
     * Returns false when the reference already targets tableViewNode; otherwise returns the result
     * of setNewNode, with the owner registered as listener.
     */
    public boolean setTableViewNodeReference(IDEContext ideContext, IDETableViewNode tableViewNode) {
        if (tableViewReference.pointsToNode(tableViewNode)) {
            return false;
        }

        return tableViewReference.setNewNode(tableViewNode, ideContext.getExternalAccessManager().getNodeResolver(), (IDENodeListener) owner);
    }

    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        if (!tableViewReference.isSet()) {
            validationResult.error(UIText.DE("Bitte wählen eine Tabelle!"));
            return;
        }
        IDETableViewNode tableViewNode = tableViewReference.getNode(nodeResolver);
        // A set reference that no longer resolves gives no error at all, unlike an unset one.
        if (tableViewNode == null) {
            return;
        }
        // The primary table is cast to IDETableNode, so the view must return that type or null.
        IDETableNode tableNode = (IDETableNode) tableViewNode.getPrimaryTable(nodeResolver);
        if (tableNode == null) {
            validationResult.error(UIText.textDE("Das Element '%1' verweist auf keine Tabelle! " +
                    "Bitte wählen Sie ein Element, das auf eine Tabelle verweist!").param("%1", tableViewNode.getName())
                    .build());
            return;
        }
        // The codes come from ScriptTableUtil: -2 for no key column and -1 for several; any other
        // value passes without error.
        int keyColumn = ScriptTableUtil.getPrimaryKeyColumn(tableNode.getValue(nodeResolver));

        // -2: no primary key
        if (keyColumn == -2) {
            validationResult.error(UIText.textDE("Die Tabelle '%1' besitzt keinen Primärschlüssel! " +
                    "Bitte wählen Sie eine Tabelle mit einem Primärschlüssel!").param("%1", tableNode.getName())
                    .build());
        }
        // -1: more than one primary key
        if (keyColumn == -1) {
            validationResult.error(UIText.textDE("Die Tabelle '%1' besitzt mehr als einen Primärschlüssel! " +
                    "Bitte wählen Sie eine Tabelle mit nur einem Primärschlüssel!").param("%1", tableNode.getName())
                    .build());
        }
    }

    @Nullable
    @Override
    public FICategory getFICategory() {
        return null;
    }

    @Override
    public UserDefinedDataType getDataType(DataColumn dataColumn) {
        return null;
    }

    @Override
    public List<String> getProperties() {
        return Collections.singletonList(PROPERTY_TABLE_VIEW_NODE);
    }

    @Override
    public void kill(IDEContext ideContext) {
        tableViewReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public @NotNull ComplexProperty.ObjectCreator<SelectedRowKeyValueSourceConfiguration> getObjectCreator() {
        // Since getPersistentRepresentation returns this, the stored object is the configuration
        // itself and is returned as is; ideContext and nodeToBelongTo are ignored.
        return (ideContext, nodeToBelongTo, persistentRepresentation) -> persistentRepresentation;
    }

    @Override
    public SelectedRowKeyValueSourceConfiguration getPersistentRepresentation() {
        return this;
    }

    @Override
    protected void doFillProperties(String prefix, Map propertyMap) {
        tableViewReference.fillPropertiesMap(prefix + "." + PROPERTY_TABLE_VIEW_NODE, propertyMap);
    }
}
