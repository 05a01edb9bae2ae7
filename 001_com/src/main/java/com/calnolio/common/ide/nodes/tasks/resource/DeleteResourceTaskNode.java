/*
 * Holds the configuration of a delete-resource task node: how the target resource is chosen (a
 * typed key with placeholders, or a reference to a URIPath field), whether a not-found response is
 * ignored, and where the lock-key header comes from. The import constructor reads these settings
 * from a property map, and fillInFurtherAdditionalProperties writes them back under the same keys,
 * so both must stay in step. Edits go through the registered property-change operations, which
 * also clear the unused alternative when an input mode flips. Kill and key-change callbacks keep
 * both field references pointing at live keys, and validation checks the selected mode.
 */
package com.calnolio.common.ide.nodes.tasks.resource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.interfaces.HeaderLockKeyIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractPlaceHolderSupportingConnectionTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.resource.DeleteResourcesTab;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.io.RQLUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class DeleteResourceTaskNode
    extends AbstractPlaceHolderSupportingConnectionTaskNode<CalnoLioRQLConnectionNode>
    implements HeaderLockKeyIDENode {

  /**
   * These names are both the persisted property keys and the names the change operations report.
   * Changing one makes previously saved values fall back to their defaults on import.
   */
  public static final String PROPERTY_ELEMENT_TO_DELETE = "elementToDelete";
  public static final String PROPERTY_INDIVIDUAL_ELEMENT_KEY = "individualElementKey";
  public static final String PROPERTY_INDIVIDUAL_INPUT = "individualInput";
  public static final String PROPERTY_ERROR_SUPPRESSION = "propErrorSuppression";

  /**
   * Field whose run-time value names the resource. It is consulted only while individualInput is
   * false.
   */
  private final NodeReference<IDEFieldNode> elementToDeleteReference = new NodeReference<>(this);

  /**
   * Literal resource key, possibly containing placeholders. It is NIL until entered and is reset
   * to NIL when individual input is switched off.
   */
  private Text individualElementKey = Text.NIL;
  private Bool individualInput = Bool.FALSE;
  private Bool suppressErrors = Bool.FALSE;

  /**
   * The lock-key settings use string literals as property keys. The same literals must match in
   * import, export, the kill and key-change handlers, and the mode-change handler.
   */
  public final NodeReference<IDEFieldNode> headerLockKeyReference = new NodeReference<>(this);
  public Text headerLockKeyText = Text.NIL;
  public Bool headerLockKeyIsIndividualInput = Bool.FALSE;

  public DeleteResourceTaskNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
    super(context, configurationContainer);
  }

  public DeleteResourceTaskNode(ImportHandler importHandler,
      Map<String, Data> properties) {
    super(importHandler, properties);
    // Missing keys fall back to defaults, so an older map imports as a field-referenced,
    // non-suppressing node with no lock key. Each cast requires the stored value to have the
    // matching Data type.
    suppressErrors = (Bool) properties
        .getOrDefault(PROPERTY_ERROR_SUPPRESSION, Bool.FALSE);
    individualInput = (Bool) properties
        .getOrDefault(PROPERTY_INDIVIDUAL_INPUT, Bool.FALSE);
    individualElementKey = (Text) properties
        .getOrDefault(PROPERTY_INDIVIDUAL_ELEMENT_KEY, Text.NIL);
    elementToDeleteReference.initByUUID(importHandler, properties, PROPERTY_ELEMENT_TO_DELETE,
        this);
    headerLockKeyText = (Text) properties
        .getOrDefault("headerLockKeyText", Text.NIL);
    headerLockKeyIsIndividualInput = (Bool) properties
        .getOrDefault("headerLockKeyIsIndividualInput", Bool.FALSE);
    headerLockKeyReference.initByUUID(importHandler, properties,
        "headerLockKeyReference", this);
  }

  /**
   * Registers the tab layout and change operations for this node type. The base class registration
   * runs first, and the lock-key operations come from the interface.
   */
  public static void initEditControllerProperties() {
    AbstractPlaceHolderSupportingConnectionTaskNode.initEditControllerProperties();
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_DELETE_RESOURCE_NODE,
        DeleteResourcesTab.TAB_META_INFO,
        PlaceholderConfigurationTab.TAB_META_INFO,
        AdvancedTaskConfigurationTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO);
    IDENodeEditController.registerPropertyChangeOperation(
        new IndividualInputPropertyChangeOperation(),
        new IndividualElementKeyPropertyChangeOperation(),
        new ElementToDeletePropertyChangeOperation(),
        new ErrorSuppressionPropertyChangeOperation());
    HeaderLockKeyIDENode.registerPropertyChangeOperation();
  }

  @Override
  @NotNull
  public Task createTask(IDEExecutionContext executionContext, ProcessLogger processLogger,
      ClassLoader classLoader) {
    // The task keeps a reference to this node and reads its settings only when it executes.
    return new DeleteResourceTask(processLogger, this);
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_DELETE_RESOURCE_NODE;
  }

  /**
   * Callers such as isUriPathReference check the resolved field for null before using it.
   */
  public IDEFieldNode getElementToDelete(NodeResolver nodeResolver) {
    return elementToDeleteReference.getNode(nodeResolver);
  }

  public boolean isIndividualInput() {
    return individualInput.isTrue();
  }

  public Text getIndividualElementKey() {
    return individualElementKey;
  }

  public Bool getSuppressErrors() {
    return suppressErrors;
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    super.nodeKilled(context, killContext);

    // When a referenced field is deleted, its reference is cleared by a property change run with
    // the current action. Both references are checked independently.
    if (elementToDeleteReference.pointsToNode(killContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(context, this,
          PROPERTY_ELEMENT_TO_DELETE, null);
    }

    if (headerLockKeyReference.pointsToNode(killContext.getDashboardDataKey())) {
      PropertyChangeAction.executeWithCurrentAction(context, this,
          "headerLockKeyReference", null);
    }
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    super.nodeKeyChanged(context, keyChangeContext);

    // Each reference still pointing at the old key gets a NodeKeyUpdateAction, run now and undone
    // after the current action.
    if (elementToDeleteReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context,
          new NodeKeyUpdateAction(this, PROPERTY_ELEMENT_TO_DELETE, keyChangeContext));
    }

    if (headerLockKeyReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      context.getActionHandler().executeNowUndoAfterCurrentAction(context,
          new NodeKeyUpdateAction(this, "headerLockKeyReference", keyChangeContext));
    }
  }

  /**
   * With individual input off, this returns the referenced field's current value as a string, or
   * an empty string when that value is NIL. Any other flag value returns the typed text. Only an
   * equals match with Bool.FALSE selects the field path.
   */
  @Override
  public String getHeaderLockKey(IDEExecutionContext context) {
    if (Bool.FALSE.equals(headerLockKeyIsIndividualInput)) {
      // The value is fetched once for the NIL check and again for the result. The field must hold
      // a Text value for the cast to succeed.
      if (!context.getDataProvider()
          .getValue(headerLockKeyReference.createDashboardDataKey()).isNIL()) {
        return ((Text) context.getDataProvider()
            .getValue(headerLockKeyReference.createDashboardDataKey())).stringValue();
      } else {
        return "";
      }
    } else {
      return headerLockKeyText.stringValue();
    }
  }

  @Override
  public void headerLockKeyIsIndividualInputChanged(IDEContext context, Bool oldValue,
      Bool newValue) {
    // Switching to typed input clears a set field reference, and switching back resets the typed
    // text to NIL. Each clear is queued as its own action, run now and undone after the current
    // one.
    if (oldValue != newValue) {
      if (newValue.isTrue() && headerLockKeyReference.isSet()) {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, this,
                "headerLockKeyReference", null));
      } else if (newValue.isFalse()) {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, this,
                "headerLockKeyText", Text.NIL));
      }
    }
  }

  @Override
  public NodeReference<IDEFieldNode> getHeaderLockKeyReference() {
    return headerLockKeyReference;
  }

  @Override
  public Text getHeaderLockKeyText() {
    return headerLockKeyText;
  }

  @Override
  public void setHeaderLockKeyText(Text headerLockKeyText) {
    this.headerLockKeyText = headerLockKeyText;
  }

  @Override
  public Bool getHeaderLockKeyIsIndividualInput() {
    return headerLockKeyIsIndividualInput;
  }

  @Override
  public void setHeaderLockKeyIsIndividualInput(Bool headerLockKeyIsIndividualInput) {
    this.headerLockKeyIsIndividualInput = headerLockKeyIsIndividualInput;
  }

  @Override
  protected void fillInFurtherAdditionalProperties(Map<String, Data> properties) {
    super.fillInFurtherAdditionalProperties(properties);

    properties.put(PROPERTY_INDIVIDUAL_INPUT, individualInput);
    properties.put(PROPERTY_INDIVIDUAL_ELEMENT_KEY, individualElementKey);
    properties.put(PROPERTY_ERROR_SUPPRESSION, suppressErrors);
    headerLockKeyReference.fillPropertiesMap("headerLockKeyReference"
        , properties);
    properties.put("headerLockKeyText", headerLockKeyText);
    properties.put("headerLockKeyIsIndividualInput",
        headerLockKeyIsIndividualInput);
    elementToDeleteReference.fillPropertiesMap(PROPERTY_ELEMENT_TO_DELETE, properties);
  }

  @Override
  protected void doFurtherValidation(ValidationResult validationResult,
      IDEExternalAccessManager externalAccessManager) {
    super.doFurtherValidation(validationResult, externalAccessManager);

    // A read-only connection is an error in either input mode. When no connection resolves, this
    // check is skipped.
    AbstractConnectionNode connectionNode = getConnectionNode(
        externalAccessManager.getNodeResolver());
    if (connectionNode != null) {
      if (connectionNode.isReadOnly().isTrue()) {
        validationResult.error(UIText
            .DE("Die Verbindung erlaubt nur Leseoperationen!"));
      }
    }

    // A NIL typed key is an error. Otherwise placeholders are checked against the task's input
    // parameters, and URI syntax is checked only if no error is recorded yet, which includes
    // errors from base validation and the connection check.
    if (isIndividualInput()) {
      if (individualElementKey.isNIL()) {
        validationResult.error(UIText
            .DE("Bitte geben Sie die Ressource oder einen Platzhalter an!"));
      } else {
        getPlaceholderSupport()
            .validate(validationResult, individualElementKey.stringValue(),
                getTaskParameterHandler(externalAccessManager.getNodeResolver())
                    .getInputParameterList());
        if (validationResult.getValidationState() != IDENodeValidationState.ERROR) {
          if (!RQLUtil.validateResourceURI(individualElementKey.stringValue())) {
            validationResult.error(UIText
                .DE("Der Bezeichner der Ressource beinhaltet Syntaxfehler!"));
          }
        }
      }
    } else if (!isUriPathReference(externalAccessManager.getNodeResolver())) {
      // In field mode, a missing or non-URIPath field adds two errors: one asking for a resource
      // and one naming the required field type.
      validationResult.error(UIText
          .DE("Bitte wählen Sie eine Ressource!"));
      validationResult.error(UIText
          .DE("Bitte wählen Sie als Referenz für die Ressource ein Feld vom Typ 'URIPath'!"));
    }
  }

  /**
   * Returns true only if the reference is set, the field resolves, and its user-defined type
   * equals the one built from URIPath.TYPE.
   */
  private boolean isUriPathReference(@NotNull NodeResolver nodeResolver) {
    IDEFieldNode input = getElementToDelete(nodeResolver);
    return elementToDeleteReference.isSet() && input != null
        && input.getDataTypeBuilder().getUserDefinedDataType(nodeResolver)
        .equals((UserDefinedDataType.valueOf((DataType) URIPath.TYPE)));
  }

  /**
   * The base class performs the reference change through the NodeReference returned by
   * getNodeReference.
   */
  private static class ElementToDeletePropertyChangeOperation
      extends AbstractNodeReferencePropertyChangeOperation<DeleteResourceTaskNode, IDEFieldNode> {

    ElementToDeletePropertyChangeOperation() {
      super(PROPERTY_ELEMENT_TO_DELETE);
    }

    @Override
    public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver,
        DeleteResourceTaskNode node) {
      return node.elementToDeleteReference;
    }
  }

  private static class IndividualElementKeyPropertyChangeOperation
      extends
      AbstractPropertyChangeOperation<DeleteResourceTaskNode, Text> {

    @Override
    protected boolean doSetValue(IDEContext ideContext,
        DeleteResourceTaskNode deleteResourceTaskNode, Text oldValue, Text newValue) {
      // A null old value counts as a change. A value equal to the old one leaves the field
      // untouched and reports false.
      boolean changed = oldValue == null || !oldValue.equals(newValue);
      if (changed) {
        deleteResourceTaskNode.individualElementKey = newValue;
      }
      return changed;
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_INDIVIDUAL_ELEMENT_KEY;
    }

    @Override
    public Text getValue(IDEContext ideContext, DeleteResourceTaskNode deleteResourceTaskNode) {
      return deleteResourceTaskNode.individualElementKey;
    }
  }

  private static class IndividualInputPropertyChangeOperation
      extends AbstractPropertyChangeOperation<DeleteResourceTaskNode, Bool> {

    @Override
    protected boolean doSetValue(IDEContext context, DeleteResourceTaskNode node,
        Bool oldValue, Bool newValue) {
      // The flag is stored before the follow-up action is queued. Switching on clears a set field
      // reference, and switching off resets the typed key to NIL. The result uses equals, so
      // re-setting the same value reports no change even though a follow-up may still be queued.
      node.individualInput = newValue;
      if (newValue.isTrue() && node.elementToDeleteReference.isSet()) {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, node, PROPERTY_ELEMENT_TO_DELETE, null));
      } else if (newValue.isFalse()) {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, node, PROPERTY_INDIVIDUAL_ELEMENT_KEY, Text.NIL));
      }
      return !oldValue.equals(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_INDIVIDUAL_INPUT;
    }

    @Override
    public Bool getValue(IDEContext context, DeleteResourceTaskNode node) {
      return node.individualInput;
    }
  }

  private static class ErrorSuppressionPropertyChangeOperation
      extends AbstractPropertyChangeOperation<DeleteResourceTaskNode, Bool> {

    @Override
    protected boolean doSetValue(IDEContext context, DeleteResourceTaskNode node,
        Bool oldValue, Bool newValue) {
      // Only stores the flag. DeleteResourceTask reads it later to decide whether a not-found
      // response aborts the script.
      node.suppressErrors = newValue;
      return !oldValue.equals(newValue);
    }

    @Override
    public String getPropertyName() {
      return PROPERTY_ERROR_SUPPRESSION;
    }

    @Override
    public Bool getValue(IDEContext context, DeleteResourceTaskNode node) {
      return node.suppressErrors;
    }
  }
}
