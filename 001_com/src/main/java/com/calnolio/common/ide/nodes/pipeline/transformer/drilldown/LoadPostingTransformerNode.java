/*
 * Configures a pipeline transformer whose output columns come from an ordered list of header
 * mappings, plus two Bool flags and one Name column for the DMSCode and TechnicalDMSCode outputs.
 * The four values are read from and written to a property map, checked in validation, and pruned
 * in doUpdateConfig when upstream input columns disappear. Edits in the IDE go through the
 * registered property change operations into the private setters. Each setter that changes the
 * column set rebuilds the fixed output metadata through createOutputMetaData and records it with
 * PropertyChangeAction, so the output columns stay in step with the four values.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.drilldown;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.drilldown.LoadPostingTransformerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

/**
 * The output type is FIXED, so downstream columns are whatever createOutputMetaData last produced,
 * not a pass-through of the input.
 */
public class LoadPostingTransformerNode extends AbstractTransformerNode {
	
	/**
	 * Each key is used for three things: the persisted map entry, the property name of its change
	 * operation, and the name in property change events.
	 */
	public static final String PROPERTY_POSTING_HEADER_PROPERTIES = "loadPostingTransformerPostingHeaderProperties";
	public static final String PROPERTY_LOAD_DMS_CODE = "loadPostingTransformerLoadDMSCode";
	public static final String PROPERTY_LOAD_TECHNICAL_DMS_CODE = "loadPostingTransformerLoadTechnicalDMSCode";
	public static final String PROPERTY_TECHNICAL_DMS_CODE_COLUMN = "loadPostingTransformerTechnicalDMSCodeColumn";
	
	
	/**
	 * Both names are passed as reserved names when a non-fixed mapping gets its unique output
	 * column name.
	 */
	public static final Name DMS_CODE_COLUMN = Name.valueOf("DMSCode");
	public static final Name TECHNICAL_DMS_CODE_COLUMN = Name.valueOf("TechnicalDMSCode");
	
	
	/**
	 * Order matters here: output columns follow this order, and the add/remove row actions address
	 * entries by list index.
	 */
	private final List<FixedOutputToInputMapping> postingHeaderProperties = new ArrayList<>();
	private Bool loadDmsCode;
	private Bool loadTechnicalDmsCode;
	private Name technicalDmsCodeColumn;
	
	/**
	 * A fresh node starts with no header mappings, both flags FALSE and no TechnicalDMSCode
	 * column.
	 */
	public LoadPostingTransformerNode(IDEContext ideContext, NewNodeConfigurationContainer nodeConfiguration) {
		super(ideContext, nodeConfiguration, AbstractPipelineEntryNode.OutputType.FIXED);
		
		this.loadDmsCode = Bool.FALSE;
		this.loadTechnicalDmsCode = Bool.FALSE;
		this.technicalDmsCodeColumn = Name.NIL;
		
	}
	
	/**
	 * Expects the map to hold all four keys; readProperties casts and iterates without null
	 * checks, so a missing mapping list would throw NullPointerException.
	 */
	public LoadPostingTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);
		
		readProperties(properties);
		
	}
	
	
	/**
	 * The base registration runs first, then the tabs for this node id in display order, then one
	 * operation per editable property.
	 */
	public static void initEditControllerProperties() {
		AbstractTransformerNode.initEditControllerProperties();
		
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_LOAD_POSTING_TRANSFORMER_NODE,
			LoadPostingTransformerConfigurationTab.TAB_META_INFO,
			InputFixedOutputTab.TAB_META_INFO,
			PipelineDebugTab.TAB_META_INFO,
			IDEDescriptionTab.TAB_META_INFO
		);
		
		IDENodeEditController.registerPropertyChangeOperation(
				new LoadDmsCodeOperation(),
				new LoadTechnicalDmsCodeOperation(),
				new TechnicalDmsCodeColumnOperation(),
				new PostingHeaderPropertiesOperation());
	}
	
	
	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_LOAD_POSTING_TRANSFORMER_NODE;
	}
	
	/**
	 * Each call builds a new row transformer bound to this node, so it reads the node's current
	 * mappings and flags.
	 */
	@Override
	public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader scriptClassLoader) throws ScriptExecutionException {
		return new LoadPostingDataRowTransformer(processLogger, this);
	}
	
	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		// Base checks run first, so their errors come before this node's errors.
		super.doValidate(validationResult, externalAccessManager);
		
		// Check properties of the "Belegkopf"
		for (FixedOutputToInputMapping mapping : postingHeaderProperties) {
			if (mapping.getInputColumn().isNIL()) {
				validationResult.error(UIText.DE("Bitte weisen Sie jeder Eigenschaft des Belegkopfs eine Eingabespalte zu!"));
				// The break limits this to one error however many mappings lack an input; with
				// three mappings, two unassigned, one error is reported.
				break;
			}
		}
		
		// Check the technicalDmsCode column
		if (loadTechnicalDmsCode.isTrue() && technicalDmsCodeColumn.isNIL()) {
			validationResult.error(UIText.DE("Bitte geben Sie eine Spalte f\u00fcr den TechnicalDMSCode an!"));
		}
	}
	
	
	@Override
	protected void doUpdateConfig(IDEContext ideContext) {
		ColumnMetaData inputMetaData = getInputMetaData();
		
		// Check mappings
		for (FixedOutputToInputMapping mapping : postingHeaderProperties) {
			// A mapping that points at a column the input no longer has is cleared to NIL rather
			// than removed, so doValidate then reports it. Example: upstream drops "Amount", so
			// the mapping keeps its output and validation asks for a new input.
			if (!mapping.getInputColumn().isNIL() && !inputMetaData.containsColumn(mapping.getInputColumn())) {
				mapping.setInputColumn(Name.NIL);
			}
		}
		
		// Passing null as the old value means listeners are always notified, even when no mapping
		// changed.
		firePropertyChangeEvent(ideContext, PROPERTY_POSTING_HEADER_PROPERTIES, null, getPostingHeaderProperties());
		
		// Check technicalDmsCode column
		if (loadTechnicalDmsCode.isTrue() && !technicalDmsCodeColumn.isNIL() && !inputMetaData.containsColumn(technicalDmsCodeColumn)) {
			Name oldValue = technicalDmsCodeColumn;
			technicalDmsCodeColumn = Name.NIL;
			
			firePropertyChangeEvent(ideContext, PROPERTY_TECHNICAL_DMS_CODE_COLUMN, oldValue, getTechnicalDmsCodeColumn());
		}
	}
	
	@Override
	protected void reinitializeTransformer(IDEContext ideContext, ImportHandler importHandler, Map<String, Data> properties) {
		// readProperties appends to the list, so it must be cleared first, or every
		// reinitialization would duplicate the mappings.
		this.postingHeaderProperties.clear();
		readProperties(properties);
		
		// The events are deferred to the Swing event thread. They use null and NIL as old values
		// so the UI refreshes from the newly read state.
		LNSwingUtilities.invokeLater(() -> {
			firePropertyChangeEvent(ideContext, PROPERTY_POSTING_HEADER_PROPERTIES, null, getPostingHeaderProperties());
			firePropertyChangeEvent(ideContext, PROPERTY_TECHNICAL_DMS_CODE_COLUMN, Name.NIL, getTechnicalDmsCodeColumn());
		});
	}
	
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		
		// Each mapping is stored as its persistent representation in list order, which is the form
		// readProperties unwraps on import.
		properties.put(PROPERTY_POSTING_HEADER_PROPERTIES, ReadableDataList.valueOf(IList.ofAll(
			JdkCollectionBridge.asYdkObjectIterable(postingHeaderProperties)
				.map(SimpleOutputToInputMapping::getPersistentRepresentation))));
		properties.put(PROPERTY_LOAD_DMS_CODE, loadDmsCode);
		properties.put(PROPERTY_LOAD_TECHNICAL_DMS_CODE, loadTechnicalDmsCode);
		properties.put(PROPERTY_TECHNICAL_DMS_CODE_COLUMN, technicalDmsCodeColumn);
	}
	
	
	/**
	 * Returns the live list, not a copy; PostingHeaderPropertiesOperation reads it through this
	 * getter.
	 */
	List<FixedOutputToInputMapping> getPostingHeaderProperties() {
		return postingHeaderProperties;
	}
	
	Bool getLoadDmsCode() {
		return loadDmsCode;
	}
	
	Bool getLoadTechnicalDmsCode() {
		return loadTechnicalDmsCode;
	}
	
	Name getTechnicalDmsCodeColumn() {
		return technicalDmsCodeColumn;
	}
	
	
	
	private void readProperties(Map<String, Data> properties) {
		// The unchecked cast assumes the stored list holds property maps as written by
		// fillInAdditionalProperties.
		ReadableDataList<ReadableDataMap> postingHeaderPropertiesData =
			(ReadableDataList<ReadableDataMap>) properties.get(PROPERTY_POSTING_HEADER_PROPERTIES);
		for (ReadableDataMap propertyData : postingHeaderPropertiesData) {
			this.postingHeaderProperties.add(new FixedOutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(propertyData)));
		}
		
		this.loadDmsCode = (Bool) properties.get(PROPERTY_LOAD_DMS_CODE);
		this.loadTechnicalDmsCode = (Bool) properties.get(PROPERTY_LOAD_TECHNICAL_DMS_CODE);
		this.technicalDmsCodeColumn = (Name) properties.get(PROPERTY_TECHNICAL_DMS_CODE_COLUMN);
	}
	
	/**
	 * Builds output columns in mapping order and skips any mapping whose input is still NIL.
	 * Example: a fixed DMSCode mapping with input "Nr", a non-fixed mapping on "Amount", and the
	 * TechnicalDMSCode flag on with a column set give three columns in that order: DMSCode, the
	 * unique name for Amount, and TechnicalDMSCode.
	 */
	private ColumnMetaData createOutputMetaData(IDEContext ideContext) {
		NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
		
		Set<Name> reservedColumnNames = new HashSet<>();
		reservedColumnNames.add(DMS_CODE_COLUMN);
		reservedColumnNames.add(TECHNICAL_DMS_CODE_COLUMN);
		
		List<ColumnConfiguration> columnConfigurationList = new ArrayList<>();
		
		ColumnMetaData inputMetaData = getInputMetaData();
		for (FixedOutputToInputMapping postingHeaderProperty : postingHeaderProperties) {
			if (!postingHeaderProperty.getInputColumn().isNIL()) {
				// Fixed mappings bring their own output name and type. The others take the data
				// type of their input column and get an owner, identifier and resolver.
				if (postingHeaderProperty.isFixedOutputColumn().isTrue()) {
					columnConfigurationList.add(ColumnConfiguration.createBuilder()
						.setColumnName(postingHeaderProperty.getOutputColumn())
						.setDataTypeBuilder(postingHeaderProperty.getFixedDataType())
						.build());
				} else {
					DataTypeBuilder dataTypeBuilder = inputMetaData.getDataTypeBuilder(postingHeaderProperty.getInputColumn());
					// The reserved set is passed so this name is chosen with DMSCode and
					// TechnicalDMSCode in view.
					Name outputColumnName = postingHeaderProperty.getUniqueOutputColumnName(reservedColumnNames);
					columnConfigurationList.add(ColumnConfiguration.createBuilder()
						.setOwner(this)
						.setColumnIdentifier((Identifier) Identifier.TYPE.convert(outputColumnName))
						.setColumnName(outputColumnName)
						.setDataTypeBuilder(dataTypeBuilder)
						.setNodeResolver(nodeResolver)
						.build());
				}
			}
		}
		
		// Needs both the flag and a chosen column. The output column is always VarChar, whatever
		// the type of the source column.
		if (loadTechnicalDmsCode.isTrue() && !technicalDmsCodeColumn.isNIL()) {
			columnConfigurationList.add(ColumnConfiguration.createBuilder()
				.setColumnName(TECHNICAL_DMS_CODE_COLUMN)
				.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE))
				.build());
		}
		
		return new ColumnMetaData(columnConfigurationList);
	}
	
	
	private boolean setLoadDmsCode(IDEContext ideContext, Bool loadDmsCode) {
		// An unchanged value returns false, so the operation records no change and triggers no
		// follow-up actions.
		if (this.loadDmsCode.equals(loadDmsCode)) {
			return false;
		}
		
		this.loadDmsCode = loadDmsCode;
		
		if (this.loadDmsCode.isFalse()) {
			// Remove mapping of DMS code
			for (int i = 0; i < postingHeaderProperties.size(); i++) {
				FixedOutputToInputMapping mapping = postingHeaderProperties.get(i);
				// Only a fixed mapping whose output is DMSCode is the one this setter added; user
				// mappings that happen to share that name but are not fixed are left alone.
				if (!mapping.isFixedOutputColumn().isTrue() || !mapping.getOutputColumn().equals(DMS_CODE_COLUMN)) {
					continue;
				}
				
				// Removes the row as its own undoable action; the break matters because list
				// indexes shift after the removal.
				ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new RemoveComplexListRowAction(this, PROPERTY_POSTING_HEADER_PROPERTIES, i));
				break;
			}
			
			// Create output meta data only if technicalDmsCode column is not set (otherwise, resetting the column below updates it)
			if (technicalDmsCodeColumn.isNIL()) {
				ColumnMetaData newOutputMetaData = createOutputMetaData(ideContext);
				PropertyChangeAction.executeWithCurrentAction(ideContext, this, "outputMetaData", newOutputMetaData);
			}
			
			// Disable loading of the technicalDmsCode (which resets its column)
			PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_LOAD_TECHNICAL_DMS_CODE, Bool.FALSE);
		} else {
			// Add mapping of DMS code
			FixedOutputToInputMapping mapping = new FixedOutputToInputMapping(DMS_CODE_COLUMN, UIName.DE("Beleg"), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
			// The new fixed VarChar mapping is appended at index size(), i.e. after all existing
			// rows; its input column starts unset until the user assigns one.
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new AddComplexListRowAction(this, PROPERTY_POSTING_HEADER_PROPERTIES, mapping, postingHeaderProperties.size()));
			
			ColumnMetaData newOutputMetaData = createOutputMetaData(ideContext);
			PropertyChangeAction.executeWithCurrentAction(ideContext, this, "outputMetaData", newOutputMetaData);
		}
		
		return true;
	}
	
	/**
	 * Adapts the generic Bool operation to setLoadDmsCode; the setter's return value tells the
	 * framework whether anything changed.
	 */
	private static class LoadDmsCodeOperation extends AbstractPropertyChangeOperation<LoadPostingTransformerNode, Bool> {
		@Override
		public String getPropertyName() {
			return PROPERTY_LOAD_DMS_CODE;
		}
		
		@Override
		protected boolean doSetValue(IDEContext ideContext, LoadPostingTransformerNode node, Bool oldValue, Bool newValue) {
			return node.setLoadDmsCode(ideContext, newValue);
		}
		
		@Override
		public Bool getValue(IDEContext ideContext, LoadPostingTransformerNode node) {
			return node.getLoadDmsCode();
		}
		
	}
	
	
	private boolean setLoadTechnicalDmsCode(IDEContext ideContext, Bool loadTechnicalDmsCode) {
		if (this.loadTechnicalDmsCode.equals(loadTechnicalDmsCode)) {
			return false;
		}
		
		this.loadTechnicalDmsCode = loadTechnicalDmsCode;
		
		// Enabling only sets the flag; output metadata stays unchanged until a column is chosen,
		// because createOutputMetaData needs both.
		if (this.loadTechnicalDmsCode.isFalse()) {
			// Force the technicalDmsCode column to NIL (which will update the outputMetaData)
			PropertyChangeAction.executeWithCurrentAction(ideContext, this, PROPERTY_TECHNICAL_DMS_CODE_COLUMN, Name.NIL);
		}
		
		return true;
	}
	
	/**
	 * Links the TechnicalDMSCode flag property to setLoadTechnicalDmsCode and its getter.
	 */
	private static class LoadTechnicalDmsCodeOperation extends AbstractPropertyChangeOperation<LoadPostingTransformerNode, Bool> {
		@Override
		public String getPropertyName() {
			return PROPERTY_LOAD_TECHNICAL_DMS_CODE;
		}
		
		@Override
		protected boolean doSetValue(IDEContext ideContext, LoadPostingTransformerNode node, Bool oldValue, Bool newValue) {
			return node.setLoadTechnicalDmsCode(ideContext, newValue);
		}
		
		@Override
		public Bool getValue(IDEContext ideContext, LoadPostingTransformerNode node) {
			return node.getLoadTechnicalDmsCode();
		}
		
	}
	
	
	/**
	 * Any real change rebuilds the output. Example: with the flag on, NIL to "Ref" adds the
	 * TechnicalDMSCode column; "Ref" to NIL removes it.
	 */
	private boolean setTechnicalDmsCodeColumn(IDEContext ideContext, Name technicalDmsCodeColumn) {
		if (this.technicalDmsCodeColumn.equals(technicalDmsCodeColumn)) {
			return false;
		}
		
		this.technicalDmsCodeColumn = technicalDmsCodeColumn;
		
		ColumnMetaData newOutputMetaData = createOutputMetaData(ideContext);
		PropertyChangeAction.executeWithCurrentAction(ideContext, this, "outputMetaData", newOutputMetaData);
		
		return true;
	}
	
	/**
	 * Links the TechnicalDMSCode column property to setTechnicalDmsCodeColumn, which rebuilds the
	 * outputs on each real change.
	 */
	private static class TechnicalDmsCodeColumnOperation extends AbstractPropertyChangeOperation<LoadPostingTransformerNode, Name> {
		@Override
		public String getPropertyName() {
			return PROPERTY_TECHNICAL_DMS_CODE_COLUMN;
		}
		
		@Override
		protected boolean doSetValue(IDEContext ideContext, LoadPostingTransformerNode node, Name oldValue, Name newValue) {
			return node.setTechnicalDmsCodeColumn(ideContext, newValue);
		}
		
		@Override
		public Name getValue(IDEContext ideContext, LoadPostingTransformerNode node) {
			return node.getTechnicalDmsCodeColumn();
		}
		
	}
	
	
	
	/**
	 * Handles list edits to the header mappings by working on the node's live list.
	 */
	private static class PostingHeaderPropertiesOperation extends AbstractListPropertyChangeOperation<LoadPostingTransformerNode, FixedOutputToInputMapping> {
		
		@Override
		protected List<FixedOutputToInputMapping> getList(IDEContext ideContext, LoadPostingTransformerNode node) {
			return node.getPostingHeaderProperties();
		}
		
		@Override
		protected void setList(IDEContext ideContext, LoadPostingTransformerNode node, List<FixedOutputToInputMapping> value) {
			// The base implementation stores the list first, because createOutputMetaData reads
			// the node's list rather than the value argument.
			super.setList(ideContext, node, value);
			
			ColumnMetaData newOutputMetaData = node.createOutputMetaData(ideContext);
			PropertyChangeAction.executeWithCurrentAction(ideContext, node, "outputMetaData", newOutputMetaData);
		}
		
		@Override
		public String getPropertyName() {
			return PROPERTY_POSTING_HEADER_PROPERTIES;
		}
		
	}
	
}
