package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

/**
 * The abstract implementation for the tasks that allow the
 * deletion of the table/collection/... rows/objects/....
 *
 * @param <T>
 * 		the type of the connection node.
 */
public abstract class AbstractDeleteElementTaskNode<T extends AbstractConnectionNode>
        extends AbstractPlaceHolderSupportingConnectionTaskNode<T> {
    /**
     * The name of the property marker for the elements to delete.
     */
    public static final String PROPERTY_ELEMENTS_TO_DELETE_LIST = "elementsToDeleteList";
    /**
     * The name of the property marker for the suppression of errors.
     */
    public static final String PROPERTY_SUPPRESS_ERRORS = "deleteElementsSuppressErrors";
    /**
     * The list of the elements to delete.
     */
    private List<Text> elementsToDelete = new ArrayList<>();
    /**
     * The suppression of errors.
     */
    private Bool suppressErrors;

    /**
     * Creates a new node with the given context and configuration.
     *
     * @param context
     * 		the node context.
     * @param config
     * 		the configuration.
     */
    protected AbstractDeleteElementTaskNode(IDEContext context,
                                     NewNodeConfigurationContainer config) {
        super(context, config);
        suppressErrors = Bool.FALSE;
    }

    /**
     * Creates a new node using the data of the specified property map.
     *
     * @param importHandler
     * 		the import handler.
     * @param propertyMap
     * 		the property map.
     */
    protected AbstractDeleteElementTaskNode(ImportHandler importHandler,
                                     Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        // The cast yields null if the key is missing, and setSuppressErrors would then throw when
        // it calls equals on that null.
        suppressErrors = (Bool) propertyMap.get(PROPERTY_SUPPRESS_ERRORS);
        Iterator elementsToDeleteIt =
                ((ReadableDataList)propertyMap.get(PROPERTY_ELEMENTS_TO_DELETE_LIST)).iterator();
        while(elementsToDeleteIt.hasNext()) {
            Text text = (Text) elementsToDeleteIt.next();
            elementsToDelete.add(text);
        }
    }

    /**
     * Initializes the edit controller of this task node.
     */
    public static void initEditControllerProperties() {
        // do basic initialization (using the type specific default for this task)
        AbstractPlaceHolderSupportingConnectionTaskNode.initEditControllerProperties();
        // add property change operations added by this implementation
        IDENodeEditController.ensurePropertyChangeOperation(
                new SuppressErrorsOperation(),
                new ElementsToDeleteOperation()
        );
    }

    /**
     * Returns the elements to delete list.
     *
     * @return the elements to delete list.
     */
    public List<Text> getElementsToDeleteList() {
        return elementsToDelete;
    }

    /**
     * Returns the suppression of errors.
     *
     * @return the suppression of errors.
     */
    public Bool getSuppressErrors() {
        return suppressErrors;
    }

    /**
     * Adds the additional data of this node to the specified map.
     *
     * @param map
     * 		the map to add the additional data of this node to.
     */
    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> map) {
        super.fillInFurtherAdditionalProperties(map);
        map.put(PROPERTY_ELEMENTS_TO_DELETE_LIST, ReadableDataList
                .valueOf(IList.ofAll(JdkCollectionBridge
                        .asYdkObjectIterable(elementsToDelete))));
        map.put(PROPERTY_SUPPRESS_ERRORS, suppressErrors);
    }

    /**
     * Executes this abstract delete element task's further validation.
     *
     * @param vr
     * 		the {@code ValidationResult} to add problems to and whose <i>valid</i> state may be
     *        changed.
     * @param externalAccessManager
     * 		the external access manager allowing access to external information
     *        like other IDE nodes.
     */
    @Override
    protected void doFurtherValidation(ValidationResult vr, IDEExternalAccessManager externalAccessManager) {
        super.doFurtherValidation(vr, externalAccessManager);
        // validate the write permissions
        T connectionNode = getConnectionNode(externalAccessManager.getNodeResolver());
        // A missing connection is left to the connection container's own validation, and only a
        // read-only connection is reported here.
        if(connectionNode != null && connectionNode.isReadOnly().isTrue()) {
            vr.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
        }
        // Validate elements to delete
        StringBuilder sb = new StringBuilder();
        for (Text text : getElementsToDeleteList()) {
            // The elements are joined with spaces so that placeholders in all entries are checked
            // in one pass. For example, "a" and "{p}" give "a {p} ".
            sb.append(text.stringValue()).append(" ");
        }
        getPlaceholderSupport().validate(vr, sb.toString(),
                getTaskParameterHandler(externalAccessManager.getNodeResolver()).getInputParameterList());
    }

    /**
     * Sets the new suppression of errors.
     * Only allowed by the property change operation.
     *
     * @param newSuppression
     * 		the new suppression of errors. Must not be {@code null}.
     * @return whether the value has changed.
     */
    private boolean setSuppressErrors(Bool newSuppression) {
        // Assumes that both the current and the new value are non-null, and returns false for an
        // equal value so that no change is reported.
        if(suppressErrors.equals(newSuppression)) {
            return false;
        }
        suppressErrors = newSuppression;
        return true;
    }

    /**
     * The property change operation for the suppression of errors.
     */
    private static class SuppressErrorsOperation
            extends AbstractPropertyChangeOperation<AbstractDeleteElementTaskNode, Bool> {
        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean doSetValue(IDEContext context,
                                     AbstractDeleteElementTaskNode node,
                                     Bool oldValue, Bool newValue) {
            return node.setSuppressErrors(newValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getPropertyName() {
            return PROPERTY_SUPPRESS_ERRORS;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Bool getValue(IDEContext context,
                             AbstractDeleteElementTaskNode node) {
            return node.getSuppressErrors();
        }
    }

    /**
     * The property change operation for the elements to delete.
     */
    private static class ElementsToDeleteOperation
            extends AbstractPropertyChangeOperation<AbstractDeleteElementTaskNode, List<Text>> {
        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean doSetValue(IDEContext context,
                                     AbstractDeleteElementTaskNode node,
                                     List<Text> oldValue, List<Text> newValue) {
            // Comparison uses List.equals, so the same elements in a different order count as a
            // change.
            boolean hasChangedBool = !oldValue.equals(newValue);
            if(hasChangedBool) {
                List<Text> deleteElements = node.getElementsToDeleteList();
                // The list is updated in place rather than replaced, so anyone holding the list
                // returned by getElementsToDeleteList sees the new content.
                deleteElements.clear();
                deleteElements.addAll(newValue);
            }

            return hasChangedBool;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getPropertyName() {
            return PROPERTY_ELEMENTS_TO_DELETE_LIST;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<Text> getValue(IDEContext context,
                                   AbstractDeleteElementTaskNode node) {
            return new ArrayList<>(node.getElementsToDeleteList());
        }
    }
}
