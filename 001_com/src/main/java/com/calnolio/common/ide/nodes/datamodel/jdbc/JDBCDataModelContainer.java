/*
 * Binds the generic container to relational data models: it fixes the model class and the
 * supported node class set, and judges a referenced model by running that model's own validation.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc;

import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.datamodel.DataModelContainer;
import com.calnolio.common.ide.nodes.datamodel.DataModelHolder;
import com.calnolio.common.ide.nodes.datamodel.IDEDataModelNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class JDBCDataModelContainer extends DataModelContainer<JDBCDataModelNode> {

    /**
     * Both values are built once and shared by every instance.
     */
    private static final Class<JDBCDataModelNode> dataModelClass = JDBCDataModelNode.class;
    private static final NodeClassSet supportedNodeClassSet = NodeClassSet.of(dataModelClass);

    public <O extends AbstractIDENode & DataModelHolder<JDBCDataModelNode>> JDBCDataModelContainer(O node) {
        super(node);
    }

    public <O extends AbstractIDENode & DataModelHolder<JDBCDataModelNode>> JDBCDataModelContainer(O node,
                                                                                                   ImportHandler importHandler, Map<String, Data> properties) {
        super(node, importHandler, properties);
    }

    @Override
    public Class<JDBCDataModelNode> getDataModelClass() {
        return dataModelClass;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClassSet;
    }

    @Override
    protected void validateNode(ValidationResult result, IDEExternalAccessManager accessManager, IDEDataModelNode node) {
        // A set reference that no longer resolves arrives here as null and gets the same error as
        // an invalid model.
        if (node == null) {
            result.error(UIText.DE("Bitte wählen Sie ein gültiges relationales Datenmodell!"));
            return;
        }
        // The model is validated into a fresh result so its own messages stay off the holder; only
        // an ERROR state is turned into one error here, so warnings in the model do not reach the
        // holder.
        ValidationResult nodeResult = ValidationResult.createValid();
        node.validate(nodeResult, accessManager);
        if (nodeResult.getValidationState().equals(IDENodeValidationState.ERROR)) {
            result.error(UIText.DE("Bitte wählen Sie ein gültiges relationales Datenmodell!"));
        }
    }
}
