/*
 * Base for resource-definition nodes that stand for one URI path segment. It adds an optional
 * deviating name that replaces the inherited name whenever it is set, and persists that name with
 * the node's other properties. Validation messages from class inspection are supplied from
 * outside, and this node reports them as errors. Resource-tree queries are handed to URIUtil with
 * this node as the argument.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractActivatableResourceNode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;

import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractURIPathSegmentNode extends AbstractActivatableResourceNode
        implements IDEResourceDefinition
{
    /**
     * The same key is used to persist the deviating name in the record and to register it as an
     * editable property, so both uses must keep this string.
     */
    public static final String PROPERTY_DEVIATING_NAME = "propertyDeviatingName";

    /**
     * Name.NIL means there is no override, and getName then falls back to the inherited name.
     */
    private Name deviatingName = Name.NIL;
    /**
     * doValidate reads this list. It is replaced by a copy when new messages arrive and cleared in
     * place only for null input.
     */
    private List<Data> classInspectionValidationMessages = new ArrayList<>();

    protected AbstractURIPathSegmentNode(IDEContext context, NewNodeConfigurationContainer configurationContainer)
    {
        super(context, configurationContainer);
    }

    protected AbstractURIPathSegmentNode(ImportHandler ih, Map<String, Data> record)
    {
        super(ih, record);
        // The name is read back under the same key that fillInAdditionalProperties writes it to.
        deviatingName = loadProperty(Name.TYPE, record, PROPERTY_DEVIATING_NAME);
    }

    public static void initEditControllerProperties()
    {
        // The superclass registration runs first so the inherited editable properties exist before
        // the deviating-name operation is added. The method references let the edit controller
        // read and write the private field.
        AbstractActivatableResourceNode.initEditControllerProperties();
        IDENodeEditController.ensurePropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(PROPERTY_DEVIATING_NAME, AbstractURIPathSegmentNode::getDeviatingName, AbstractURIPathSegmentNode::setDeviatingName));
    }

    @Override
    public RList<? extends ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root)
    {
        return URIUtil.getLinkedURIs(root, this);
    }

    @Override
    public String getResourceDescription()
    {
        // A missing description gives null, not empty text.
        return getDescription() == null ? null : getDescription().getText();
    }

    @Override
    public List<IDEResourceDefinition> getResourceDefinitionChildren()
    {
        return URIUtil.createResourceDefinitionChildrenList(this);
    }

    @Override
    public ResourceDefinitionRoot getResourceDefinitionRoot()
    {
        return URIUtil.getResourceDefinitionRoot(this);
    }

    /**
     * Nothing happens when the new list equals the stored one, so no revalidation is scheduled. A
     * null argument never equals the stored list, so it clears it. Any other list is copied, so
     * later edits to the caller's list do not reach this node. Either change schedules validation
     * so doValidate reports the new messages.
     */
    public void setClassInspectionValidationMessages(List<? extends Data> validationMessages, IDEContext context)
    {
        if (!classInspectionValidationMessages.equals(validationMessages)) {
            if (validationMessages == null) {
                classInspectionValidationMessages.clear();
            } else {
                classInspectionValidationMessages = new ArrayList<>(validationMessages);
            }
            context.getNodeManager().scheduleValidation(this);
        }
    }

    @NotNull
    @Override
    public Name getName()
    {
        // Any non-NIL deviating name wins. For example, an inherited name "orders" with deviating
        // name "order-list" returns "order-list".
        if (deviatingName.isNIL()) {
            return super.getName();
        }
        return deviatingName;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> ffs)
    {
        super.fillInAdditionalProperties(ffs);
        // This runs after the superclass so both inherited and deviating-name entries are written.
        // NIL is written as well, so a load restores "no override".
        ffs.put(PROPERTY_DEVIATING_NAME, deviatingName);
    }

    @Override
    protected void doValidate(ValidationResult vr, IDEExternalAccessManager em)
    {
        // Each stored message becomes one error. This override does not call the superclass
        // validation.
        for (Data message: classInspectionValidationMessages) {
            vr.error(message);
        }
    }

    private Name getDeviatingName()
    {
        return deviatingName;
    }

    private void setDeviatingName(@NotNull Name deviatingName)
    {
        this.deviatingName = deviatingName;
    }
}
