/*
 * Pipeline node for the fixed-width text transformer. It owns one
 * FixedWidthTextTransformerContainer and hands persistence, reinitialization, validation,
 * placeholder text and observer callbacks to it, in each case after calling the superclass. When
 * the input configuration changes, doUpdateConfig resets the selected input column if it is
 * missing or typed as a non-string, then announces the input column list. Output columns are built
 * from the container's placeholder-resolved rows and set as the "outputMetaData" property.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractPlaceholderSupportingTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.text.FixedWidthTextTransformerConfigurationTab;
import com.calnolio.common.ide.sections.pipeline.transformer.text.TextPartRow;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class FixedWidthTextTransformerNode extends AbstractPlaceholderSupportingTransformerNode {
  
  /**
   * Set in both constructors after the superclass and never replaced, so the change operations
   * that fetch it through the getter always reach the same instance.
   */
  @NotNull
  private final FixedWidthTextTransformerContainer container;
  
  public FixedWidthTextTransformerNode(IDEContext context,
      NewNodeConfigurationContainer configurationContainer) {
    
    // The FIXED output type matches output columns that come from the configured rows through
    // updateOutputMetaData.
    super(context, configurationContainer, AbstractPipelineEntryNode.OutputType.FIXED);
    
    container = new FixedWidthTextTransformerContainer(this);
  }
  
  public FixedWidthTextTransformerNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
    super(importHandler, propertyMap);

    // The superclass reads its own entries from the same map, and the container reads the
    // fixed-width keys.
    container = new FixedWidthTextTransformerContainer(this, importHandler, propertyMap);
  }
  
/////////////////////////////////////////////////////////////////////////////////service
  @Override
  public IDEDataRowTransformer createDataRowTransformer(ProcessLogger logger,
      ClassLoader classLoader) throws ScriptExecutionException {

    // The runtime transformer gets the live container, not a placeholder-resolved copy.
    return new FixedWidthTextTransformer(logger, this, container);
  }
  
  
  public static void initEditControllerProperties() {
    // Base-class properties are registered first, then the tabs for this node type in display
    // order.
    AbstractPlaceholderSupportingTransformerNode.initEditControllerProperties();
    
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE,
        FixedWidthTextTransformerConfigurationTab.TAB_META_INFO, PlaceholderConfigurationTab.TAB_META_INFO,
        InputFixedOutputTab.TAB_META_INFO, PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
  }
  
  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_FIXED_WIDTH_TEXT_TRANSFORMER_NODE;
  }
  
/////////////////////////////////////////////////////////////////////getter / setter
  @NotNull
  public FixedWidthTextTransformerContainer getFixedWidthTextTransformerContainer() {
    return container;
  }
  
  
///////////////////////////////////////////////////////////////////override observer
  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode changedNode,
      PropertyChangeEvent changeEvent) {
    
    // The superclass handles the change first, then the container updates its rows.
    super.nodeChanged(context, changedNode, changeEvent);
    container.nodeChanged(context, changedNode, changeEvent);
  }
  
  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    super.nodeKilled(context, killContext);
    container.nodeKilled(context, killContext);
  }
  
  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changeContext) {
    super.nodeKeyChanged(context, changeContext);
    container.nodeKeyChanged(context, changeContext);
  }
  
  
//////////////////////////////////////////////////////////////////override abstract
  @Override
  protected void doUpdateConfig(IDEContext context) {
    
    final ColumnMetaData inputMetaData = getInputMetaData();
    
    // set the input column to NIL if it does not exist or does not contain text
    // this does not call updateOutputMetaData as the output columns do only depend on the splittable input columns
    // and not on the selected one
    if (!inputMetaData.containsColumn(container.getInputColumn())) {
      // The reset is a PropertyChangeAction on the input column key, so it goes through
      // InputColumnChangeOperation just like an edit made in the tab.
      context.getActionHandler().executeNowUndoAfterCurrentAction(context,
          new PropertyChangeAction(context, this, FixedWidthTextTransformerContainer.PROPERTY_INPUT_COLUMN, Name.NIL));
    }
    else {
      final UserDefinedDataType oldUserDefinedDataType = inputMetaData.getDataTypeBuilder(container.getInputColumn())
          .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
      // A column whose user-defined type is NIL is kept; only a known type whose base category is
      // not STRING is reset.
      if (oldUserDefinedDataType != UserDefinedDataType.NIL
          && oldUserDefinedDataType.getBaseDataType().getCategory() != ParameterCategory.STRING) {
        context.getActionHandler().executeNowUndoAfterCurrentAction(context,
            new PropertyChangeAction(context, this, FixedWidthTextTransformerContainer.PROPERTY_INPUT_COLUMN, Name.NIL));
      }
    }
    
    // Fired with a null old value so listeners of the input column list property re-read the
    // column names.
    firePropertyChangeEvent(context, FixedWidthTextTransformerContainer.PROPERTY_INPUT_COLUM_LIST, null, inputMetaData);
  }
  
  @Override
  protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler,
      Map<String, Data> configurationPropertyMap) {
    
    container.reinitialize(context, importHandler, configurationPropertyMap);
  }
  
  @Override
  protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
    super.doValidate(result, externalAccessManager);
    
    // Container errors, including row errors, come after the base-class errors.
    container.validate(result, externalAccessManager.getNodeResolver());
  }
  
  @Override
  protected void fillInAdditionalProperties(Map<String, Data> outPersistentRepresentation) {
    super.fillInAdditionalProperties(outPersistentRepresentation);
    
    container.fillPropertyMap(outPersistentRepresentation);
  }
  
  @Override
  protected String getPlaceholderContainingString() {
    return container.getPlaceholderContainingString();
  }
  
  
///////////////////////////////////////////////////////////////////////// /service
  List<Name> listInputColumnNames(IDEContext context) {
    final ColumnMetaData inputMetaData = getInputMetaData();
    final List<Name> result = new ArrayList<>(inputMetaData.getColumnCount());
    // Keeps only columns whose base type is VarChar or Text, in column order; e.g. columns typed
    // Text, Integer, VarChar give the first and third names.
    for (int column = 0; column < inputMetaData.getColumnCount(); ++column) {
      final DataType columnDataType = inputMetaData.getDataTypeBuilder(column).getUserDefinedDataType(
          context.getExternalAccessManager().getNodeResolver()).getBaseDataType();
      final boolean isChar = VarChar.TYPE.equals(columnDataType) || Text.TYPE.equals(columnDataType);
      if (isChar) {
        result.add(inputMetaData.getColumnName(column));
      }
    }
    
    return result;
  }
  
  final void updateOutputMetaData(IDEContext context) {
    // Published under the property name "outputMetaData" as part of the action currently running.
    PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData",
        new ColumnMetaData(buildOutputColumns(context)));
  }
  
  
//////////////////////////////////////////////////////////////////////////////intern
  private List<ColumnConfiguration> buildOutputColumns(IDEContext context) {
    final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
    final IDEDashboardDataProvider dataProvider = IDEDashboardDataProvider.createForIDEActions(context);
    // Works on the resolved copy, so column names and types reflect the replaced placeholder
    // values rather than the raw settings.
    final FixedWidthTextTransformerContainer resolvedContainer = container.resolveContainer(
        this, dataProvider, nodeResolver);
    
    final List<ColumnConfiguration> result = new ArrayList<>();
    // Shared across the loop, so each call to createUniqueIdentifier sees the identifiers issued
    // for earlier rows.
    final List<String> identifiers = new ArrayList<>();
    for (TextPartRow row : resolvedContainer.getTextPartRows()) {
      // Disabled rows and rows without a data type builder produce no column, so there can be
      // fewer output columns than rows.
      if (!row.isRowEnabled().isTrue() || row.getDataTypeBuilder() == null) {
        continue;
      }
      
      final Name columnName = row.getFieldName();
      result.add(ColumnConfiguration.createBuilder()
          .setOwner(this)
          .setColumnIdentifier(InternalIDEUtil.createUniqueIdentifier(columnName, identifiers))
          .setColumnName(columnName)
          .setDataTypeBuilder(row.getDataTypeBuilder())
          .setNodeResolver(nodeResolver)
          .build());
    }
    
    return result;
  }
}
