/*
 * Configures a file action with two field references and three delegates. One reference must point
 * to a field whose type is based on Binary, the other to a field based on FileURI. The delegates
 * are a confirmation delegate and optional BEFORE and AFTER task delegates. The references are
 * stored under "keyFile" and "keyFileName" in the property map, alongside the entries the
 * delegates write. When a referenced field is killed or re-keyed, the configuration issues a
 * property change or key-update action on its own action node. All other lifecycle calls go to the
 * delegates in the order confirmation, BEFORE, AFTER.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.FileDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainer;
import com.calnolio.common.ide.nodes.ui.utils.OptionalTaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.uri.FileURI;

import org.jetbrains.annotations.NotNull;

/**
 * Action configuration for file actions.
 */
public class FileActionConfiguration implements IDEActionConfiguration, FileDataContainer, ConfirmationDataContainer<ConfirmationDataContainerDelegate>,
                                                OptionalTaskDataContainer<OptionalTaskDataContainerDelegate>{

    /**
     * The union of file, task and confirmation node classes, matching the three kinds of data held
     * here.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(FileDataContainer.SUPPORTED_NODE_CLASSES, TaskDataContainer.SUPPORTED_NODE_CLASSES, ConfirmationDataContainer.SUPPORTED_NODE_CLASSES);

    public static final ActionConfigurationBuilder BUILDER = FileActionConfiguration::new;

    public static final ActionConfigurationRestorer RESTORER = FileActionConfiguration::new;

    public static final ActionConfigurationTranslator TRANSLATOR = FileActionConfiguration::new;

    /**
     * Kept as the owner of both references and as the target of the property-change and key-update
     * actions issued in nodeKilled and nodeKeyChanged.
     */
    private final IDEActionNode actionNode;
    /**
     * Field that holds the file content; validate requires its user-defined type to have Binary as
     * base type.
     */
    private final NodeReference<IDEFieldNode> fileReference;
    /**
     * Field that holds the file name; validate requires a FileURI base type.
     */
    private final NodeReference<IDEFieldNode> fileNameReference;

    private final ConfirmationDataContainerDelegate confirmationDelegate;


    private final OptionalTaskDataContainerDelegate beforeDelegate;
    private final OptionalTaskDataContainerDelegate afterDelegate;


    /**
     * Both references start empty and owned by the action node; unlike the delegates, they are not
     * taken over from oldConfig.
     */
    private FileActionConfiguration(ActionNode actionNode, IDEActionConfiguration oldConfig) {
        this.actionNode = (IDEActionNode) actionNode;
        this.fileReference = new NodeReference<>(this.actionNode);
        this.fileNameReference = new NodeReference<>(this.actionNode);
        this.confirmationDelegate = ConfirmationDataContainerDelegate.get(this.actionNode, oldConfig);
        this.beforeDelegate = OptionalTaskDataContainerDelegate.get(this.actionNode, TaskTiming.BEFORE, oldConfig);
        this.afterDelegate = OptionalTaskDataContainerDelegate.get(this.actionNode, TaskTiming.AFTER, oldConfig);
    }

    private FileActionConfiguration(ActionNode actionNode) {
        this(actionNode, null);
    }

    /**
     * Each reference is resolved by UUID from its property key, using the same keys that
     * fillPropertyMap writes and killDeprecatedData reports.
     */
    private FileActionConfiguration(ActionNode actionNode, ImportHandler preinitializedImportHandler, Map<String, Data> propMap) {
        this(actionNode);
        fileReference.initByUUID(preinitializedImportHandler, propMap, "keyFile", this);
        fileNameReference.initByUUID(preinitializedImportHandler, propMap, "keyFileName", this);
        confirmationDelegate.initializeFromPropertyMap(preinitializedImportHandler, this, propMap);
        beforeDelegate.initializeFromPropertyMap(preinitializedImportHandler, this, propMap);
        afterDelegate.initializeFromPropertyMap(preinitializedImportHandler, this, propMap);
    }

    @Override
    public Collection<TaskTiming> getSupportedTaskTimings() {
        return BEFORE_AFTER;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propMap) {
        // These keys must match the ones read in the restoring constructor, otherwise a saved
        // reference would not be restored.
        fileReference.fillPropertiesMap("keyFile", propMap);
        fileNameReference.fillPropertiesMap("keyFileName", propMap);
        confirmationDelegate.fillPropertyMap(propMap);
        beforeDelegate.fillPropertyMap(propMap);
        afterDelegate.fillPropertyMap(propMap);
    }

    @Override
    public void validate(ValidationResult results, NodeResolver nodeResolver) {
        // A failed check adds one error for each reference. With both fields missing, two errors
        // are added before the delegates validate.
        if (!checkFieldType(nodeResolver, fileReference, Binary.TYPE)) {
            results.error(f -> UIText.textDE("Bitte wählen Sie ein Feld mit dem Datentyp '%1'!")
                    .param("%1", f.formatToName(Binary.TYPE)).build());
        }

        if (!checkFieldType(nodeResolver, fileNameReference, FileURI.TYPE)) {
            results.error(f -> UIText.textDE("Bitte wählen Sie ein Feld mit dem Datentyp '%1'!")
                    .param("%1", f.formatToName(FileURI.TYPE)).build());
        }

        confirmationDelegate.validate(results, nodeResolver);
        beforeDelegate.validate(results, nodeResolver);
        afterDelegate.validate(results, nodeResolver);
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Kept as a lambda over the static helper, as in the other action configurations.
        return (context, node, propMap) -> createConfiguration(context, node, propMap);
    }

    /**
     * The import handler is closed when the constructor returns, so references must be resolved
     * during construction.
     */
    private static FileActionConfiguration createConfiguration(IDEContext context, IDENode node, Map<String, Data> propMap) {
        ProjectNode projectNode = (ProjectNode) context.getIDEPanel().propRootNode().get();
        try (PartialImportHandler importHandler = new PartialImportHandler(projectNode, context.getExternalAccessManager().getNodeResolver())) {
            return new FileActionConfiguration((IDEActionNode) node, importHandler, propMap);
        }
    }

    @Override
    public NodeReference<IDEFieldNode> getFileReference() {
        return fileReference;
    }

    @Override
    public NodeReference<IDEFieldNode> getFileNameReference() {
        return fileNameReference;
    }

    @Override
    public ConfirmationDataContainerDelegate getConfirmationContainerDelegate() {
        return confirmationDelegate;
    }

    @Override
    public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming taskTiming) {
        switch (taskTiming) {
            case BEFORE: return beforeDelegate;
            case AFTER: return afterDelegate;
            default: throw new IllegalStateException("snh: Unknown task timing " + taskTiming);
        }
    }

    /**
     * The references are always killed and both keys always reported, whether or not they were
     * set. With no delegate keys, the result is ["keyFile", "keyFileName"], followed by
     * confirmation, BEFORE and AFTER keys when there are any.
     */
    @NotNull
    @Override
    public List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration oldConfig) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        List<String> results = new ArrayList<>();
        fileReference.kill(nodeResolver);
        fileNameReference.kill(nodeResolver);
        results.add("keyFile");
        results.add("keyFileName");
        results.addAll(confirmationDelegate.killDeprecatedData(context, oldConfig));
        results.addAll(beforeDelegate.killDeprecatedData(context, oldConfig));
        results.addAll(afterDelegate.killDeprecatedData(context, oldConfig));
        return results;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // If the killed node is the referenced file-name field, keyFileName is set to null on the
        // action node within the current action. The same check then runs for keyFile.
        if (fileNameReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, actionNode, "keyFileName", null);
        }
        if (fileReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, actionNode, "keyFile", null);
        }
        confirmationDelegate.nodeKilled(context, killContext);
        beforeDelegate.nodeKilled(context, killContext);
        afterDelegate.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // A NodeKeyUpdateAction is run through the action handler for each reference that still
        // holds the old key, so the stored key follows the re-keyed field.
        if (fileNameReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(actionNode, "keyFileName", keyChangeContext));
        }
        if (fileReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(actionNode, "keyFile", keyChangeContext));
        }
        confirmationDelegate.nodeKeyChanged(context, keyChangeContext);
        beforeDelegate.nodeKeyChanged(context, keyChangeContext);
        afterDelegate.nodeKeyChanged(context, keyChangeContext);
    }

    /**
     * The references are not re-checked on a general node change; only the delegates react. A
     * changed field type shows up at the next validate.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent pce) {
        confirmationDelegate.nodeChanged(context, changedNode, pce);
        beforeDelegate.nodeChanged(context, changedNode, pce);
        afterDelegate.nodeChanged(context, changedNode, pce);
    }

    /**
     * The node is resolved before isSet is checked. The result is false when the reference is
     * unset, unresolved, has no user-defined type, or has a different base type. For example, a
     * field whose type is based on Binary passes for fileReference and fails for
     * fileNameReference.
     */
    private boolean checkFieldType(NodeResolver nodeResolver, NodeReference<IDEFieldNode> fieldRef, @NotNull DataType<?> expectedType) {
        IDEFieldNode fieldNode = fieldRef.getNode(nodeResolver);
        if (!fieldRef.isSet() || fieldNode == null) {
            return false;
        }
        UserDefinedDataType udt = fieldNode.getUserDefinedDataType(nodeResolver);
        return (udt != null) && expectedType.equals(udt.getBaseDataType());
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    /**
     * Only the confirmation delegate carries translatable text here; the references and task
     * delegates are left out of export and import.
     */
    @Override
    public void fillTranslationExportObject(TranslatableIDENode actionNode, IDETranslationExportObject export) {
        ConfirmationDataContainer.super.fillTranslationExportObject(actionNode, export);
    }

    @Override
    public void updateTranslations(TranslatableIDENode actionNode, IDETranslationImportObject translations) {
        ConfirmationDataContainer.super.updateTranslations(actionNode, translations);
    }

}
