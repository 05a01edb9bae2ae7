/*
 * Base class for visual nodes that show and edit the data of one field node. It holds a
 * NodeReference to an IDEFieldNode, loaded and saved under PROPERTY_FIELD_NODE. The IDE lifecycle
 * hooks keep that reference consistent: it is nulled when the field is killed, rewritten when the
 * field's key changes, and cleared when this node is killed. Validation requires a resolvable,
 * error-free field whose type the subclass accepts through changedFieldIsAllowed. At runtime,
 * subclasses bind their controls to the property that getDataProperty looks up from the field's
 * data key.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.styling.StyleIdentifiers;

import calnolio.api.dashboard.context.ActivatableContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractDataFieldVisualNode<T extends Data> extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> {

  /**
   * This is a shared, unmodifiable row list that subclasses may return from getRowBuilderList. Its
   * style tag row uses the input field element type, and its last row is an optional element style
   * sheet reference.
   */
  protected static final List<RowBuilder> LAYOUT_ROW_BUILDER = VisualNodeUtil.getUnmodifiableList(
      RowKey.TITLE,
      RowKey.CAPTION,
      VisualRowKeys.COMPONENT_VISIBILITY,
      VisualRowKeys.COMPONENT_EDITABILITY,
      createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_INPUT_FIELD),

      new NodeReferenceRowBuilder(
          new NodeReferenceRowBuilder.Builder(
              UIText.DE("ElementStyleSheet:"),
              NodeClassType.ELEMENT_STYLE_SHEET,
              PROPERTY_ELEMENT_STYLE_SHEET,
              NodeReferencePanel.NodeReferencePanelMode.OPTIONAL
          )
      )
  );

  /**
   * This key serves as the property name in the import and export map, in the registered property
   * change operation, and in the undo actions that modify the reference.
   */
  public static final String PROPERTY_FIELD_NODE = "keyFieldNodeVisual";

  /**
   * The reference is created in both constructors and never reassigned. Only its target changes,
   * through the property change operation and the lifecycle hooks.
   */
  private final NodeReference<IDEFieldNode> fieldNodeReference;

  protected AbstractDataFieldVisualNode(final IDEContext ideContext, final NewNodeConfigurationContainer newNodeConfiguration) {
    super(ideContext, newNodeConfiguration, DefaultLayoutConfiguration::new);

    this.fieldNodeReference = new NodeReference<>(this);
  }

  protected AbstractDataFieldVisualNode(final ImportHandler importHandler, final Map<String, Data> properties) {
    super(importHandler, properties, DefaultLayoutConfiguration::new);

    this.fieldNodeReference = new NodeReference<>(this);
    // Only the import path restores a target, read by UUID from the property map. A newly created
    // node starts with an unset reference.
    this.fieldNodeReference.initByUUID(importHandler, properties, PROPERTY_FIELD_NODE, this);
  }

  /**
   * Subclasses call this before their own registrations. It registers an operation that routes
   * edits of PROPERTY_FIELD_NODE to fieldNodeReference, so property changes made through the edit
   * controller land on the reference.
   */
  public static void initEditControllerProperties() {
    AbstractStylableVisualNode.initEditControllerProperties();

    IDENodeEditController.ensurePropertyChangeOperation(
        AbstractNodeReferencePropertyChangeOperation.create(
            PROPERTY_FIELD_NODE,
            (AbstractDataFieldVisualNode<?> node) -> node.fieldNodeReference
        )
    );
  }

  @Override
  public void nodeChanged(final IDEContext ideContext, @NotNull final IDENode changedNode, final PropertyChangeEvent changedProperty) {
    super.nodeChanged(ideContext, changedNode, changedProperty);

    // Only the property name is checked, not which node changed. A change to the data type, value
    // source or constant flag of any node reported here schedules a revalidation of this node.
    if (changedProperty.getPropertyName().equals("keyDataType")
        || changedProperty.getPropertyName().equals("keyValueSource")
        || changedProperty.getPropertyName().equals("keyIsConstant")) {

      ideContext.getNodeManager().scheduleValidation(this);
    }
  }

  @Override
  public void nodeKilled(final IDEContext ideContext, final IDENodeKillContext killContext) {
    super.nodeKilled(ideContext, killContext);

    // When the killed node is the referenced field, the property is set to null inside the current
    // action. Undoing the kill therefore also restores the reference.
    if (this.fieldNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(ideContext, this, AbstractDataFieldVisualNode.PROPERTY_FIELD_NODE, null);
    }
  }

  @Override
  public void nodeKeyChanged(final IDEContext ideContext, final IDENodeKeyChangeContext nodeKeyChange) {
    super.nodeKeyChanged(ideContext, nodeKeyChange);

    // The stored key must follow a rename of the field. The NodeKeyUpdateAction runs right after
    // the current action, and its undo is chained to it.
    if (this.fieldNodeReference.pointsToNode(nodeKeyChange.getOldNodeKey())) {
      ideContext.getActionHandler().executeNowUndoAfterCurrentAction(
          ideContext,
          new NodeKeyUpdateAction(this, AbstractDataFieldVisualNode.PROPERTY_FIELD_NODE, nodeKeyChange)
      );
    }
  }

  @Override
  protected void doKill(IDEContext ideContext) {
    super.doKill(ideContext);

    // This node's own reference is released after the parent's kill logic, using the node resolver
    // from the external access manager.
    this.fieldNodeReference.clear(ideContext.getExternalAccessManager().getNodeResolver());
  }

  @Override
  protected void doValidate(final ValidationResult result, final IDEExternalAccessManager externalAccessManager) {
    super.doValidate(result, externalAccessManager);

    // An unset reference and a reference that fails to resolve both lead to null. Both cases end
    // in the same "choose a field" error.
    final IDEFieldNode configuredFieldNode = this.fieldNodeReference.isSet()
        ? this.fieldNodeReference.getNode(externalAccessManager.getNodeResolver())
        : null;

    if (configuredFieldNode == null) {
      result.error(UIText.DE("Bitte wählen Sie ein Feld!"));
    } else {
      // The field is validated into a separate, initially valid result, so its messages do not
      // appear on this node. Only an ERROR state is turned into one summary error, and other
      // states add nothing.
      final ValidationResult fieldValidationResult = ValidationResult.createValid();
      configuredFieldNode.validate(fieldValidationResult, externalAccessManager);

      if (fieldValidationResult.getValidationState() == IDENodeValidationState.ERROR) {
        result.error(UIText.DE("Bitte korrigieren Sie die Fehler im gewählten Feld!"));
      }

      // The type check runs even when the field has errors, so one validation can add two errors.
      if (!changedFieldIsAllowed(configuredFieldNode, externalAccessManager.getNodeResolver())) {
        result.error(UIText.DE("Der Datentyp des Feldes wird nicht unterstützt!"));
      }
    }
  }

  /**
   * Each subclass decides which field data types its control can display. doValidate uses the
   * answer to flag unsupported fields.
   */
  protected abstract boolean changedFieldIsAllowed(final IDEFieldNode changedFieldNode, final NodeResolver nodeResolver);

  /**
   * Looks up the runtime property in the context's data provider, using the dashboard data key
   * built from the field reference. Subclasses bind their controls to this property.
   */
  final NotNullProperty<T> getDataProperty(final ActivatableContext creationContext) {
    return creationContext.getDataProvider().getProperty(this.fieldNodeReference.createDashboardDataKey());
  }

  /**
   * Returns null when the reference does not resolve. The unchecked cast assumes that the field's
   * user-defined type matches T.
   */
  @Nullable
  final UserDefinedDataType<T> getFieldDataType(final NodeResolver nodeResolver) {
    final IDEFieldNode fieldNode = this.fieldNodeReference.getNode(nodeResolver);

    if (fieldNode != null) {
      //noinspection unchecked
      return (UserDefinedDataType<T>) fieldNode.getUserDefinedDataType(nodeResolver);
    }

    return null;
  }

  /**
   * Passes through the resolver result unchanged, so it can return null in the same cases that
   * getFieldDataType handles.
   */
  final IDEFieldNode getFieldNode(final NodeResolver nodeResolver) {
    return this.fieldNodeReference.getNode(nodeResolver);
  }

  @Override
  protected void fillInAdditionalProperties(final Map<String, Data> propertiesMap) {
    super.fillInAdditionalProperties(propertiesMap);

    // The reference is written under the same key the import constructor reads, so a node saved
    // and imported again points to the same field.
    this.fieldNodeReference.fillPropertiesMap(AbstractDataFieldVisualNode.PROPERTY_FIELD_NODE, propertiesMap);
  }
}
