/*
 * Keeps a user-defined data type in the IDE as a base data type, a constraint type and a
 * constraint configuration, and derives the UserDefinedDataType from these on demand. The
 * configuration class is picked from the constraint type and the kind of the base type's NIL
 * value, in one fixed order, both when loading from a property map and in SetConfigurationAction.
 * Edits to the base type or constraint type run as undoable actions that rebuild the configuration
 * from the one held before the edit. Every property change event clears the cached data type, so
 * the next read rebuilds it. Value-list display names are exported and imported for translation.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.AbstractIDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataTypeConstraintConfiguration.ConstraintType;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datatype.UserDefinedIDENodeConfigurationTab;
import com.calnolio.common.ide.translation.DefaultTranslationInformationHolder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.NaturalOrderedData;
import ln.base_data.constraints.DataConstrainable;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.constraints.TextLengthDataConstrainable;
import ln.base_data.constraints.TextLengthDataConstraint;
import ln.base_data.constraints.UnicodeConstrainable;
import ln.base_data.constraints.VarCharDataConstraint;
import ln.base_data.num.Int32;
import ln.base_data.num.MonetaryItem;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * When constraintType is VALUE_LIST the configuration is expected to be a
 * ValueListConstraintConfiguration, because the translation methods cast it without checking.
 */
public class UserDefinedDataIDENode extends AbstractIDENode implements NodeConfigurationHolder<UserDefinedDataTypeConstraintConfiguration>, TranslatableIDENode {

	public static final String PROPERTY_BASE_DATA_TYPE = "baseDataType";

	public static final String PROPERTY_CONSTRAINT_TYPE = "constraintType";

	public static final String PROPERTY_CONSTRAINT_CONFIGURATION_TYPE = "constraintConfigurationType";

	private DataType baseDataType;

	private UserDefinedDataTypeConstraintConfiguration.ConstraintType constraintType;

	private UserDefinedDataTypeConstraintConfiguration configuration;
	/**
	 * Built lazily by getUserDefinedDataType and reset to null in firePropertyChangeEvent; being
	 * transient, it is not part of the serialized node state.
	 */
	private transient AtomicReference<UserDefinedDataType<?>> cachedDataType = new AtomicReference<>();

	/**
	 * A new node starts as a VarChar range constraint with a default Unicode configuration.
	 */
	public UserDefinedDataIDENode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
		super(context, configurationContainer);
		baseDataType = VarChar.TYPE;
		constraintType = UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_RANGE;
		configuration = new UnicodeConstraintConfiguration();
	}

	public UserDefinedDataIDENode(ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(importHandler, propertyMap);
		// The base type is stored as its encoder ID, the value that fillInAdditionalProperties
		// writes.
		Int32 baseDataTypeId = (Int32) propertyMap.get(PROPERTY_BASE_DATA_TYPE);
		baseDataType = DataUtils.getDataType(baseDataTypeId.intValue());
		// The constraint type is read back by enum constant name, which matches what
		// fillInAdditionalProperties stores; the enum's toString returns a display string and
		// could not be parsed here.
		constraintType = UserDefinedDataTypeConstraintConfiguration.ConstraintType.valueOf(propertyMap.get(PROPERTY_CONSTRAINT_TYPE).toString());

		// Branch order matters: a MonetaryItem base is NumericData but is kept out of the numeric
		// branch, so it reaches the min/max branch if it is NaturalOrderedData. If no branch
		// matches, configuration stays null.
		if (constraintType == UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_LIST) {
			configuration = new ValueListConstraintConfiguration(this, propertyMap);
		}
		else if (baseDataType.NIL() instanceof UnicodeConstrainable) {
			configuration = new UnicodeConstraintConfiguration(propertyMap);
		}
		else if (baseDataType.NIL() instanceof TextLengthDataConstrainable) {
			configuration = new TextLengthConstraintConfiguration(propertyMap);
		}
		else if (baseDataType.NIL() instanceof NumericData && !baseDataType.equals(MonetaryItem.TYPE)) {
			configuration = new NumericConstraintConfiguration(this, propertyMap);
		}
		else if (baseDataType.NIL() instanceof NaturalOrderedData) {
			configuration = new MinMaxConstraintConfiguration(this, propertyMap);
		}
	}

	/**
	 * Registers the edit tabs, then the configuration's own property operations, then the
	 * node-level operations for base type, constraint type and configuration type.
	 */
	public static void initEditControllerProperties() {
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_USER_DEFINED_DATA_TYPE, UserDefinedIDENodeConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);

		UserDefinedDataTypeConstraintConfiguration.registerPropertyChangeOperations();

		IDENodeEditController.registerPropertyChangeOperation(new BaseDataTypePropertyChangeOperation(), new ConstraintTypePropertyChangeOperation(),
				new AbstractPropertyChangeOperation<UserDefinedDataIDENode, ConstraintConfigurationType>() {
					// Returning false means a set of the configuration type never takes effect;
					// the operation only reports the current configuration's type.
					@Override
					protected boolean doSetValue(IDEContext context, UserDefinedDataIDENode node, ConstraintConfigurationType oldValue, ConstraintConfigurationType newValue) {
						return false;
					}

					@Override
					public String getPropertyName() {
						return UserDefinedDataIDENode.PROPERTY_CONSTRAINT_CONFIGURATION_TYPE;
					}

					@Override
					public ConstraintConfigurationType getValue(IDEContext context, UserDefinedDataIDENode node) {
						return node.getNodeConfiguration().getConstraintType();
					}
				});
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_USER_DEFINED_DATA_TYPE;
	}

	@NotNull
	@Override
	public NodeClassType getNodeClassType() {
		return NodeClassType.DEFINED_DATA_TYPE_NODE;
	}

	@Override
	public void firePropertyChangeEvent(IDEContext context, String propertyName, Object oldValue, Object newValue) {
		// Clears the cache before notifying, so listeners that call getUserDefinedDataType get a
		// type built from the new state.
		cachedDataType.set(null);
		super.firePropertyChangeEvent(context, propertyName, oldValue, newValue);
	}

	public DataType getBaseDataType() {
		return baseDataType;
	}

	public void setBaseDataType(IDEContext context, DataType baseDataType) {
		if (!Util.equals(baseDataType, this.baseDataType)) {
			this.baseDataType = baseDataType;
			UserDefinedDataTypeConstraintConfiguration.ConstraintType constraintType = this.constraintType;
			// A VALUE_RANGE constraint only makes sense for a constrainable base type. Otherwise
			// the constraint type is switched to VALUE_LIST first, and the local copy is updated
			// so the configuration below is built as a value list.
			if (this.constraintType == UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_RANGE && !(baseDataType.NIL() instanceof DataConstrainable)) {
				context.getActionHandler().executeNowUndoBeforeCurrentAction(context, new PropertyChangeAction(context, this, PROPERTY_CONSTRAINT_TYPE, ConstraintType.VALUE_LIST));
				constraintType = ConstraintType.VALUE_LIST;
			}
			// The action captures the configuration held before this change, which is what its
			// undo puts back, and passes it on so the new configuration can be derived from it.
			context.getActionHandler().executeNowUndoBeforeCurrentAction(context, new SetConfigurationAction(this, baseDataType, constraintType, configuration));
		}
	}

	public UserDefinedDataTypeConstraintConfiguration.ConstraintType getConstraintType() {
		return constraintType;
	}

	public void setConstraintType(IDEContext context, UserDefinedDataTypeConstraintConfiguration.ConstraintType constraintType) {
		if (!Util.equals(constraintType, this.constraintType)) {
			// Runs before the field is updated; the action builds the configuration from the
			// constraint type it was given, not from this.constraintType.
			context.getActionHandler().executeNowUndoBeforeCurrentAction(context, new SetConfigurationAction(this, baseDataType, constraintType, configuration));
			this.constraintType = constraintType;
		}
	}

	@Override
	public UserDefinedDataTypeConstraintConfiguration getNodeConfiguration() {
		return configuration;
	}

	public UserDefinedDataType getUserDefinedDataType() {
		UserDefinedDataType userDefinedDataType = cachedDataType.get();
		if (userDefinedDataType == null) {
			// compareAndSet keeps whichever value was stored first if two threads build at once,
			// and the recursive call then returns the stored value.
			cachedDataType.compareAndSet(null, UserDefinedDataType.valueOf(baseDataType, configuration.createDataConstraint()));
			return getUserDefinedDataType();
		}
		else return userDefinedDataType;
	}

	/**
	 * Copies an existing user-defined type into this node. A constrainable base type must carry
	 * one of the four known constraint kinds, otherwise an IllegalStateException is thrown. For a
	 * type that cannot be constrained, the constraint type is set to a value list, and the
	 * configuration is derived as a value list configuration.
	 */
	public void initByDataType(UserDefinedDataType dataType) {
		baseDataType = dataType.getBaseDataType();
		// These fields are assigned directly, with no undoable action or property change event, so
		// cachedDataType is not cleared here.
		if (baseDataType.NIL() instanceof DataConstrainable) {
			constraintType = ConstraintType.VALUE_RANGE;
			DataConstraint constraints = dataType.getConstraints();
			if (constraints instanceof TextLengthDataConstraint) {
				configuration = new TextLengthConstraintConfiguration(Int32.valueOf(((TextLengthDataConstraint) constraints).getLength()));
			}
			else if (constraints instanceof VarCharDataConstraint) {
				configuration = new UnicodeConstraintConfiguration(Int32.valueOf(((VarCharDataConstraint) constraints).getLength()));
				((UnicodeConstraintConfiguration) configuration).setFillWithSpaces(Bool.valueOf(((VarCharDataConstraint) constraints).shouldFillWithBlanks()));
			}
			else if (constraints instanceof NumericDataConstraint) {
				configuration = new NumericConstraintConfiguration(this, Bool.valueOf(((NumericDataConstraint) constraints).includeMin()), ((NumericDataConstraint) constraints).getMin(),
						Bool.valueOf(((NumericDataConstraint) constraints).includeMax()), ((NumericDataConstraint) constraints).getMax(), Bool.valueOf(((NumericDataConstraint) constraints).isShowAsPercent()));
			}
			else if (constraints instanceof MinMaxDataConstraint) {
				configuration = new MinMaxConstraintConfiguration(this, Bool.valueOf(((MinMaxDataConstraint) constraints).includeMin()), ((MinMaxDataConstraint) constraints).getMin(),
						Bool.valueOf(((MinMaxDataConstraint) constraints).includeMax()), ((MinMaxDataConstraint) constraints).getMax());
			}
			else {
				throw new IllegalStateException("Invalid external data type");
			}
		}
		else {
			constraintType = ConstraintType.VALUE_LIST;
			// The configuration held before this call is passed to get along with the node and
			// base type.
			configuration = ValueListConstraintConfiguration.get(this, baseDataType, configuration);
		}
	}

	@Override
	protected void doKill(IDEContext context) {
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
		propertyMap.put(PROPERTY_BASE_DATA_TYPE, Int32.valueOf(baseDataType.getEncoderID()));
		// name() is stored, not toString(), because toString is the localized display string.
		propertyMap.put(PROPERTY_CONSTRAINT_TYPE, Text.valueOf(constraintType.name()));

		// configuration is null when the import constructor found no matching configuration kind.
		if (configuration != null) {
			configuration.fillPropertyMap(propertyMap);
		}
	}

	@Override
	protected void doValidate(ValidationResult results, IDEExternalAccessManager externalAccessManager) {
		if (configuration != null) {
			configuration.validate(results, externalAccessManager.getNodeResolver());
		}
	}

	private void setConfiguration(UserDefinedDataTypeConstraintConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public void fillTranslationExportObject(NodeResolver nodeResolver, IDETranslationExportObject translationExportObject) {
		// Only a value list with display names switched on has text to translate. Each entry's
		// display name is exported under a key made from this node and the entry's data as a
		// string.
		if (constraintType == UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_LIST && ((ValueListConstraintConfiguration)configuration).getShowDisplayNames().isTrue()) {
			for (ValueListConstraintConfiguration.ValueListEntry entry : ((ValueListConstraintConfiguration)configuration).getDataList()) {
				translationExportObject.addName(createTranslationInfo(entry), TranslationTextType.TEXT, entry.getDisplayName());
			}
		}
	}

	@Override
	public void updateTranslations(IDEContext context, IDETranslationImportObject translationImportObject) {
		if (constraintType == UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_LIST && ((ValueListConstraintConfiguration)configuration).getShowDisplayNames().isTrue()) {
			// Replaces the value list property through translateEntry, which rebuilds each entry.
			translationImportObject.translateList(this, ValueListConstraintConfiguration.PROPERTY_VALUE_LIST, this::translateEntry);
		}
	}

	private ValueListConstraintConfiguration.ValueListEntry translateEntry(IDETranslationImportObject translationImportObject, ValueListConstraintConfiguration.ValueListEntry entry) {
		// Keeps the entry's data and takes the translated name, found under the same key used for
		// export, with the current display name also passed.
		return new ValueListConstraintConfiguration.ValueListEntry(entry.getData(), translationImportObject.getTranslatedName(createTranslationInfo(entry), TranslationTextType.TEXT, entry.getDisplayName()));
	}

	@NotNull
	private DefaultTranslationInformationHolder createTranslationInfo(ValueListConstraintConfiguration.ValueListEntry entry) {
		return new DefaultTranslationInformationHolder(this, entry.getData().toString());
	}

	/**
	 * Undoable action that swaps a node's configuration. It holds the node's dashboard key rather
	 * than the node and looks the node up again on each execute and undo.
	 */
	private static class SetConfigurationAction extends AbstractIDEAction {

		private final DashboardDataKey nodeKey;
		private final DataType dataType;

		private final ConstraintType constraintType;
		/**
		 * The configuration present when the action was created; execute derives the new one from
		 * it and undo restores it.
		 */
		private final UserDefinedDataTypeConstraintConfiguration configuration;

		private SetConfigurationAction(UserDefinedDataIDENode node, DataType dataType, ConstraintType constraintType, UserDefinedDataTypeConstraintConfiguration configuration) {
			super();
			nodeKey = node.createDashboardDataKey();
			this.dataType = dataType;
			this.constraintType = constraintType;
			this.configuration = configuration;
		}

		@Override
		public void execute(IDEContext context) {
			final UserDefinedDataIDENode node = (UserDefinedDataIDENode) findIDENode(context, nodeKey);
			assert node != null;

			UserDefinedDataTypeConstraintConfiguration configuration = null;
			// Same branch order as the import constructor, but each kind's static get receives the
			// previous configuration.
			if (constraintType == UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_LIST) {
				configuration = ValueListConstraintConfiguration.get(node, dataType, this.configuration);
			}
			else if (dataType.NIL() instanceof UnicodeConstrainable) {
				configuration = UnicodeConstraintConfiguration.get(dataType, this.configuration);
			}
			else if (dataType.NIL() instanceof TextLengthDataConstrainable) {
				configuration = TextLengthConstraintConfiguration.get(dataType, this.configuration);
			}
			else if (dataType.NIL() instanceof NumericData && !dataType.equals(MonetaryItem.TYPE)) {
				configuration = NumericConstraintConfiguration.get(node, dataType, this.configuration);
			}
			else if (dataType.NIL() instanceof NaturalOrderedData) {
				configuration = MinMaxConstraintConfiguration.get(node, dataType, this.configuration);
			}

			// If no branch matches, the node keeps its current configuration and no change is
			// fired.
			if (configuration != null) {
				node.setConfiguration(configuration);
				configuration.fireNodeChanged(context, node);
			}
		}

		@Override
		public void undo(IDEContext context) {
			final UserDefinedDataIDENode node = (UserDefinedDataIDENode) findIDENode(context, nodeKey);
			assert node != null;

			// Undo restores only the configuration; the base type and constraint type fields are
			// left as they are.
			node.setConfiguration(this.configuration);
			this.configuration.fireNodeChanged(context, node);
		}
	}

	private static class BaseDataTypePropertyChangeOperation extends AbstractPropertyChangeOperation<UserDefinedDataIDENode, DataType> {

		@Override
		protected boolean doSetValue(IDEContext context, UserDefinedDataIDENode node, DataType oldValue, DataType newValue) {
			// An unchanged value is reported as no change and creates no actions.
			if (Util.equals(oldValue, newValue)) {
				return false;
			}
			node.setBaseDataType(context, newValue);
			return true;
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_BASE_DATA_TYPE;
		}

		@Override
		public DataType getValue(IDEContext context, UserDefinedDataIDENode node) {
			return node.getBaseDataType();
		}
	}
}
