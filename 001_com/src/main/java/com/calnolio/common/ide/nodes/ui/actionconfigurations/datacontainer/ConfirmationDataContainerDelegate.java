/*
 * Holds the confirmation state of one action configuration and implements the behaviour that
 * ConfirmationDataContainer forwards to: property map persistence, validation, translation export
 * and import, and cleanup. Instances come from get, which reuses the delegate of an action
 * configuration that already has one. The task reference is its only link to another node.
 * nodeKilled and nodeKeyChanged keep that reference consistent by issuing actions on the owning
 * holder. killDeprecatedData drops all confirmation state when the replacement configuration has
 * no confirmation.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Delegate class implementing the {@link ConfirmationDataContainer} methods.
 *
 */
public class ConfirmationDataContainerDelegate implements ConfirmationDataContainer<ConfirmationDataContainerDelegate>, DataContainerDelegate {

    /**
     * The owning node, used as the target of the actions issued when the referenced task is killed
     * or changes its key.
     */
    private final NodeConfigurationHolder<ConfirmationDataContainer<?>> configurationHolder;
    private final NodeReference<TaskNode> confirmationTaskReference;
    /**
     * Stored and persisted under keyConfirmation. getConfirmationEnabled does not read it; it
     * derives the state from confirmationType.
     */
    private Bool confirmationFlag = Bool.FALSE;
    private SpecialActionTypes.ConfirmationType confirmationType = SpecialActionTypes.ConfirmationType.NONE;
    private UIText confirmationText = UIText.NIL;

    /**
     * Private, so callers go through get. The task reference is created with the owner.
     */
    private <T extends AbstractIDENode & NodeConfigurationHolder> ConfirmationDataContainerDelegate(T owner) {
        configurationHolder = owner;
        confirmationTaskReference = new NodeReference(owner);
    }

    /**
     * Returns the existing delegate when actionConfiguration is a ConfirmationDataContainer.
     * Otherwise it returns a fresh delegate with type NONE, flag false and text NIL. This delegate
     * itself cannot be passed as actionConfiguration, because its getConfirmationContainerDelegate
     * throws.
     */
    public static <T extends AbstractIDENode & NodeConfigurationHolder> ConfirmationDataContainerDelegate get(T owner, IDEActionConfiguration actionConfiguration) {
        if (actionConfiguration instanceof ConfirmationDataContainer) {
            return (ConfirmationDataContainerDelegate) ((ConfirmationDataContainer) actionConfiguration).getConfirmationContainerDelegate();
        }
        return new ConfirmationDataContainerDelegate(owner);
    }

    @Override
    public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener owner, Map<String, Data> propertyMap) {
        confirmationFlag = (Bool) propertyMap.get("keyConfirmation");
        // keyConfirmationType must be present and hold an enum constant name, as written by
        // fillPropertyMap. A missing entry throws NullPointerException and an unknown name throws
        // IllegalArgumentException.
        confirmationType = SpecialActionTypes.ConfirmationType.valueOf(propertyMap.get("keyConfirmationType").toString());
        confirmationText = AbstractIDENode.loadProperty(UIText.TYPE, propertyMap, "keyConfirmationText");
        confirmationTaskReference.initByUUID(importHandler, propertyMap, "keyConfirmationTask", owner);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        propertyMap.put("keyConfirmation", confirmationFlag);
        // The type is stored by its constant name so that initializeFromPropertyMap can parse it
        // back with valueOf.
        propertyMap.put("keyConfirmationType", Text.valueOf(confirmationType.name()));
        propertyMap.put("keyConfirmationText", confirmationText);
        confirmationTaskReference.fillPropertiesMap("keyConfirmationTask", propertyMap);
    }

    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        // Only TEXT and TASK are checked; NONE and any other type always pass. For example, TASK
        // with a set reference whose node no longer resolves still yields the error.
        switch (confirmationType) {
            case TEXT:
                if (!confirmationText.hasAtLeastOneNotNILValue()) {
                    validationResult.error(UIText.DE("Bitte wählen Sie einen Text!"));
                }
                break;
            case TASK:
                if (!confirmationTaskReference.isSet() || confirmationTaskReference.getNode(nodeResolver) == null) {
                    validationResult.error(UIText.DE("Bitte wählen Sie eine Aufgabe!"));
                }
                break;
        }
    }

    @Override
    public ConfirmationDataContainerDelegate getConfirmationContainerDelegate() {
        // The delegate ends the forwarding chain. It overrides every default of
        // ConfirmationDataContainer, so none of them reach this method.
        throw new UnsupportedOperationException("Already inside the delegate.");
    }

    @Override
    public Bool getConfirmationEnabled() {
        return Bool.valueOf(confirmationType != SpecialActionTypes.ConfirmationType.NONE);
    }

    @Override
    public void setConfirmationType(SpecialActionTypes.ConfirmationType confirmationType) {
        this.confirmationType = confirmationType;
    }

    @Override
    public SpecialActionTypes.ConfirmationType getConfirmationType() {
        return confirmationType;
    }

    @Override
    public void setConfirmationText(UIText confirmationText) {
        this.confirmationText = confirmationText;
    }

    @Override
    public UIText getConfirmationText() {
        return confirmationText;
    }

    @Override
    public NodeReference<TaskNode> getConfirmationTaskReference() {
        return confirmationTaskReference;
    }

    @Override
    public void kill(IDEContext userContext) {
        // Passing null as the new configuration always takes the reset branch of
        // killDeprecatedData, since null is not an instance of ConfirmationDataContainer.
        killDeprecatedData(userContext, null);
    }

    /**
     * When the replacement configuration also carries a confirmation, nothing changes and an empty
     * list is returned. Otherwise the task reference is killed, the fields return to their
     * defaults, and the four cleared property keys are returned.
     */
    public List<String> killDeprecatedData(IDEContext context, NodeConfiguration newNodeConfiguration) {
        if (!(newNodeConfiguration instanceof ConfirmationDataContainer)) {
            confirmationTaskReference.kill(context.getExternalAccessManager().getNodeResolver());
            confirmationFlag = Bool.FALSE;
            confirmationType = SpecialActionTypes.ConfirmationType.NONE;
            confirmationText = UIText.NIL;
            return Arrays.asList("keyConfirmationTask", "keyConfirmationText", "keyConfirmation", "keyConfirmationType");
        }

        return Collections.emptyList();
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode ideNode, PropertyChangeEvent propertyChangeEvent) {

    }

    @Override
    public void nodeKilled(IDEContext userContext, IDENodeKillContext killContext) {
        // Only when the killed node is the referenced task is keyConfirmationTask set to null,
        // through a property change on the owning holder.
        if (confirmationTaskReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(userContext, configurationHolder, "keyConfirmationTask", null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext userContext, IDENodeKeyChangeContext keyChangeContext) {
        if (confirmationTaskReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // The change is not made to the reference directly. It is handed to the action handler
            // as a NodeKeyUpdateAction for keyConfirmationTask on the holder.
            userContext.getActionHandler().executeNowUndoAfterCurrentAction(userContext, new NodeKeyUpdateAction(configurationHolder, "keyConfirmationTask", keyChangeContext));
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject exportObject) {
        // Text is exported only for TEXT confirmations, so text kept from an earlier TEXT setting
        // is skipped once the type changes.
        if (isTextConfirmation()) {
            exportObject.addText(node, TranslationTextType.OTHER, getConfirmationText());
        }
    }

    @Override
    public void updateTranslations(TranslatableIDENode node, IDETranslationImportObject importObject) {
        // Imported translations are written back under keyConfirmationText, again only for TEXT
        // confirmations.
        if (isTextConfirmation()) {
            importObject.translateText(node, TranslationTextType.OTHER, getConfirmationText(), "keyConfirmationText");
        }
    }

    private boolean isTextConfirmation() {
        return confirmationType == SpecialActionTypes.ConfirmationType.TEXT;
    }
}
