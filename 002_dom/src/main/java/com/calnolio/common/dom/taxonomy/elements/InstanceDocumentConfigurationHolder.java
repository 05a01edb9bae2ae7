/*
 * Defines DOM nodes that carry an InstanceDocumentConfiguration and gives them default methods
 * that read and change it, so implementers supply only the configuration and the flag setter.
 * After a paste, the node looks up its nearest ancestor holder and, depending on the
 * parentIsIDHolder argument, runs an InstanceDocumentConfigurationApplier built from its own
 * configuration against that holder either every time or only when its resolved documents fall
 * outside the holder's.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMNode;

import java.util.List;
import java.util.Set;

import ln.base_data.identifier.OID;

/**
 * Bündelt die Funktionalität, die für alle DOMNodes gilt, die mögliche InstanceDocument-Konfigurationen halten können.
 */
public interface InstanceDocumentConfigurationHolder extends DOMNode {

    InstanceDocumentConfiguration getInstanceDocumentConfiguration();

    List<String> setAllInstanceDocuments(DOMUIContext context, boolean allDocuments);

    default boolean isAllInstanceDocuments() {
        return getInstanceDocumentConfiguration().isAllInstanceDocuments();
    }

    default List<OID> getInstanceDocumentsAndFoldersList() {
        return getInstanceDocumentConfiguration().getInstanceDocumentsAndFolders();
    }

    default Set<OID> getInstanceDocuments() {
        return getInstanceDocumentConfiguration().getInstanceDocuments();
    }

    default void updateInstanceDocumentsAndFoldersList(List<OID> oids, Set<OID> instanceDocuments) {
        getInstanceDocumentConfiguration().updateSelection(oids, instanceDocuments);
    }

    /**
     * Passes the UI context as the parameter handler and resolves the documents again from the
     * current selection.
     */
    default void updateInstanceDocumentsListFromClient(DOMUIContext context) {
        getInstanceDocumentConfiguration().recalculateInstanceDocuments(context);
    }

    /**
     * A parent covering all documents accepts any child; otherwise the child needs a non-empty
     * resolved set contained in the parent's. For example, parent {1, 2, 3} accepts child {2, 3}
     * but rejects {4} and an empty set.
     */
    default boolean childHasValidConfiguration(InstanceDocumentConfiguration childInstanceDocumentConfiguration) {
        InstanceDocumentConfiguration instanceDocumentConfiguration = getInstanceDocumentConfiguration();
        if (instanceDocumentConfiguration.isAllInstanceDocuments()) {
            return true;
        }

        if (childInstanceDocumentConfiguration.getInstanceDocuments().isEmpty()) {
            return false;
        }

        return instanceDocumentConfiguration.getInstanceDocuments().containsAll(childInstanceDocumentConfiguration.getInstanceDocuments());
    }

    default void handleInstanceDocumentConfigurationChangesAfterIWasPasted(DOMExecutionContext context,boolean parentIsIDHolder) {

        // In this branch the applier is always run against the nearest ancestor holder; with no
        // such ancestor the node falls back to covering all documents.
        if (parentIsIDHolder == false) {
            DOMNode temp = this.getParent();

            while (temp != null) {
                if (temp instanceof InstanceDocumentConfigurationHolder) {
                    InstanceDocumentConfigurationHolder holder = (InstanceDocumentConfigurationHolder) temp;

                    InstanceDocumentConfigurationApplier applier = new InstanceDocumentConfigurationApplier(context, getInstanceDocumentConfiguration());
                    applier.apply(holder);

                    return;
                }
                temp = temp.getParent();
            }

            getInstanceDocumentConfiguration().setAllInstanceDocuments(true);
        } else {
            // In this branch the applier runs only when the nearest holder does not accept this
            // node's documents; with no holder ancestor nothing changes.
            DOMNode temp = this.getParent();

            while (temp != null) {
                if (temp instanceof InstanceDocumentConfigurationHolder) {
                    InstanceDocumentConfigurationHolder holder = (InstanceDocumentConfigurationHolder) temp;
                    if (!holder.childHasValidConfiguration(this.getInstanceDocumentConfiguration())) {
                        InstanceDocumentConfigurationApplier applier = new InstanceDocumentConfigurationApplier(context, getInstanceDocumentConfiguration());
                        applier.apply(holder);
                    }
                    return;
                }
                temp = temp.getParent();
            }
        }

    }
}
