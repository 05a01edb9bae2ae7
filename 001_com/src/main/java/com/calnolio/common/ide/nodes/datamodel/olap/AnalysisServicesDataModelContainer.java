package com.calnolio.common.ide.nodes.datamodel.olap;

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

/**
 * Container holding the reference to an {@link AnalysisServicesDataModelNode Analysis Services data model}.
 */
public class AnalysisServicesDataModelContainer extends DataModelContainer<AnalysisServicesDataModelNode> {

    /**
     * Both sets are static and shared by every container, so every getter call hands back the same
     * instance.
     */
    private static final Class<AnalysisServicesDataModelNode> dataModelNodeClass = AnalysisServicesDataModelNode.class;
    /**
     * Only Analysis Services data model nodes may be chosen as the referenced node of this
     * container.
     */
    private static final NodeClassSet nodeClassSet = NodeClassSet.of(dataModelNodeClass);

    /**
     * Constructs a new container contained by the specified parent.
     * 
     * @param parentNode the parent node to use.
     * @param <O> generic argument, must be instance of both {@link AbstractIDENode} and {@link DataModelHolder} parent type.
     */
    public <O extends AbstractIDENode & DataModelHolder<AnalysisServicesDataModelNode>> AnalysisServicesDataModelContainer(O parentNode) {
        super(parentNode);
    }

    /**
     * Constructs a new container from the specified persistent property map and contained by the specified parent.
     * 
     * @param parentNode the parent node to use.
     * @param importHandler the handler to use for resolving referenced nodes.
     * @param properties the property map to use.
     * @param <O> generic argument, must be instance of both {@link AbstractIDENode} and {@link DataModelHolder} parent type.
     * @see #fillPropertyMap(Map)
     */
    public <O extends AbstractIDENode & DataModelHolder<AnalysisServicesDataModelNode>> AnalysisServicesDataModelContainer(O parentNode,
            ImportHandler importHandler, Map<String, Data> properties) {
        super(parentNode, importHandler, properties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<AnalysisServicesDataModelNode> getDataModelClass() {
        return dataModelNodeClass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return nodeClassSet;
    }

    /**
     * Validates the referenced node and reports an error if its own validation ends in the error state.
     * 
     * @param result the results of the parent validation
     * @param manager the external access manager
     * @param node the referenced node
     */
    @Override
    protected void validateNode(ValidationResult result, IDEExternalAccessManager manager, IDEDataModelNode node) {
        if (node == null) {
            result.error(UIText.DE("Bitte wählen Sie ein gültiges Datenmodell!"));
            return;
        }
        // The node is validated into a fresh result so its own messages stay out of the parent
        // result; only an error state becomes one summarized error here.
        ValidationResult result2 = ValidationResult.createValid();
        node.validate(result2, manager);
        // Warnings and other non-error states of the referenced node are dropped and produce
        // nothing.
        if (result2.getValidationState().equals(IDENodeValidationState.ERROR)) {
            result.error(UIText.DE("Bitte wählen Sie ein gültiges Datenmodell!"));
        }
    }

}
