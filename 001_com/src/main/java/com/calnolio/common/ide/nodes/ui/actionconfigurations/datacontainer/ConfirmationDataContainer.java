/*
 * Declares the confirmation settings an action configuration can carry: an enabled state, a
 * confirmation type, a translatable text and a reference to a task node. Each accessor and both
 * translation hooks forward to the object returned by getConfirmationContainerDelegate, so the
 * state lives in that delegate and an implementing configuration only supplies it.
 * registerPropertyChangeOperations installs the edit operations for these properties with
 * IDENodeEditController.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.ui.actionrows.operations.ConfirmationEnabledOperation;
import com.calnolio.common.ide.sections.ui.actionrows.operations.ConfirmationTextOperation;
import com.calnolio.common.ide.sections.ui.actionrows.operations.ConfirmationTypeOperation;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

/**
 * This interface is a data container for action configurations that have an optional confirmation.
 *
 */
public interface ConfirmationDataContainer<T extends ConfirmationDataContainer&DataContainerDelegate>
    extends NodeConfiguration, IDENodeListener {

    /**
     * Confirmation task references may only point to task nodes; the delegate reports this set as
     * its supported node classes.
     */
    NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TaskNode.class);

    /**
     * Must return the object that holds the confirmation state. The bound on T makes it both a
     * container and a DataContainerDelegate, so it can override the defaults below instead of
     * forwarding again.
     */
    T getConfirmationContainerDelegate();
    
    /**
     * Reports what the delegate computes. In ConfirmationDataContainerDelegate this is derived
     * from the confirmation type: true for any type other than NONE.
     */
    default Bool getConfirmationEnabled() {
        return getConfirmationContainerDelegate().getConfirmationEnabled();
    }
    
    default SpecialActionTypes.ConfirmationType getConfirmationType() {
        return getConfirmationContainerDelegate().getConfirmationType();
    }

    default void setConfirmationType(SpecialActionTypes.ConfirmationType confirmationType) {
        getConfirmationContainerDelegate().setConfirmationType(confirmationType);;
    }
    
    default UIText getConfirmationText() {
        return getConfirmationContainerDelegate().getConfirmationText();
    }

    default void setConfirmationText(UIText confirmationText) {
        getConfirmationContainerDelegate().setConfirmationText(confirmationText);
    }
    
    /**
     * Both translation hooks go to the delegate, which exports or imports the text only when the
     * type is TEXT.
     */
    default void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject exportObject) {
        getConfirmationContainerDelegate().fillTranslationExportObject(node, exportObject);
    }

    default void updateTranslations(TranslatableIDENode node, IDETranslationImportObject importObject) {
        getConfirmationContainerDelegate().updateTranslations(node, importObject);
    }

    default NodeReference<TaskNode> getConfirmationTaskReference() {
        return getConfirmationContainerDelegate().getConfirmationTaskReference();
    }

    /**
     * Registers four operations in one call: enabled state, type, task reference and text. The
     * anonymous operation binds the key keyConfirmationTask to the holder's confirmation task
     * reference. It supplies the configuration itself as the IDENodeListener for that reference.
     */
    static void registerPropertyChangeOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(
            new ConfirmationEnabledOperation(),
            new ConfirmationTypeOperation(),
            new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<ConfirmationDataContainer<?>>, TaskNode>("keyConfirmationTask") {
                @Override
                public NodeReference<TaskNode> getNodeReference(NodeResolver nodeResolver, NodeConfigurationHolder<ConfirmationDataContainer<?>> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration().getConfirmationTaskReference();
                }

                @Override
                protected IDENodeListener getListener(NodeConfigurationHolder<ConfirmationDataContainer<?>> nodeConfigurationHolder) {
                    return nodeConfigurationHolder.getNodeConfiguration();
                }
            },
            new ConfirmationTextOperation()
        );
    }
}
