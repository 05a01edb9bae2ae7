package com.calnolio.common.ide.sections.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.FixedWidthTextTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.TextTransformerUtil;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One field of a fixed-width layout: its name, its length in characters, whether it is enabled,
 * and an optional data type. It is persisted as a property map.
 */
public class TextPartRow implements ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<TextPartRow>, DataTypeBuilder.DataTypeOwner {

	public static final String PROPERTY_FIELD_NAME = "propTextPartConfigRowFieldNameKey";
	public static final String PROPERTY_FIELD_LENGTH = "propTextPartConfigRowFieldLengthKey";
	public static final String PROPERTY_ROW_ENABLED = "propTextPartConfigRowEnabledKey";
	public static final String PROPERTY_DATATYPE_BUILDER = "propTextPartConfigRowDataTypeBuilderKey";

	private Name fieldName;
	private Int32 fieldLength;
	private Bool rowEnabled;
	private DataTypeBuilder dataTypeBuilder;

	private final FixedWidthTextTransformerNode node;

	/**
	 * Creates a copy of the {@code other} object that shares its field values.
	 *
	 * @param other the object to copy
	 * @return a new object
	 */
	public static TextPartRow createCopy(TextPartRow other) {
		return new TextPartRow(other);
	}

	/**
	 * Calculates the start number of a row.
	 *
	 * @param otherRows the relevant other rows
	 * @param currentIndex the row index to calculate the start for
	 * @return the start number
	 */
	public static int calculateStartNumber(List<TextPartRow> otherRows, int currentIndex) {
		if (currentIndex == 0) {
			return 1;
		}

		int startNumber = 1;

		for (int i = 0; i < currentIndex; i++) {
			startNumber += otherRows.get(i).getFieldLength().intValue();
		}

		return startNumber;
	}

	/**
	 * Calculates the end number of a row.
	 *
	 * @param otherRows the relevant other rows
	 * @param currentIndex the row index to calculate the end for
	 * @return the end number
	 */
	public static int calculateEndNumber(List<TextPartRow> otherRows, int currentIndex) {
		if (otherRows.isEmpty()) {
			return 0;
		}

		if (currentIndex == 0) {
			return otherRows.get(0).getFieldLength().intValue();
		}

		int endNumber = 0;

		for (int i = 0; i <= currentIndex; i++) {
			endNumber += otherRows.get(i).getFieldLength().intValue();
		}

		return endNumber;
	}

	public TextPartRow(FixedWidthTextTransformerNode parentNode, Name initialFieldName) {
		// A new row defaults to length 1, disabled, and no data type.
		this(parentNode, initialFieldName, Int32.valueOf(1), Bool.FALSE, null);
	}

	public TextPartRow(FixedWidthTextTransformerNode parentNode,
					   Name initialFieldName,
					   Int32 initialFieldLength,
					   Bool initialRowEnabled,
					   DataTypeBuilder initialDataTypeBuilder) {
		this.fieldName = initialFieldName;
		this.fieldLength = initialFieldLength;
		this.rowEnabled = initialRowEnabled;
		this.dataTypeBuilder = initialDataTypeBuilder;
		this.node = parentNode;
	}

	public TextPartRow(FixedWidthTextTransformerNode parentNode,
					   ImportHandler importHandler,
					   ReadableDataMap<Text, Data> propertyValues) {
		// Missing keys leave the fields null. A data type builder is restored only when the stored
		// map contains its type marker.
		Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(propertyValues);
		this.fieldName = (Name) propertyMap.get(PROPERTY_FIELD_NAME);
		this.fieldLength = (Int32) propertyMap.get(PROPERTY_FIELD_LENGTH);
		this.rowEnabled = (Bool) propertyMap.get(PROPERTY_ROW_ENABLED);
		if (propertyMap.get(PROPERTY_DATATYPE_BUILDER + ".dataTypeBuilderType") != null) {
			this.dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importHandler, parentNode, PROPERTY_DATATYPE_BUILDER, propertyMap);
		}
		this.node = parentNode;
	}

	private TextPartRow(TextPartRow other) {
		this(other.node, other.fieldName, other.fieldLength, other.rowEnabled, other.dataTypeBuilder);
	}

	/**
	 * equals dereferences fieldLength, rowEnabled and fieldName without a null check, so it
	 * expects rows to have them set.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TextPartRow that = (TextPartRow) o;

		if (!fieldLength.equals(that.fieldLength)) return false;
		if (!rowEnabled.equals(that.rowEnabled)) return false;
		if (dataTypeBuilder != null ? !dataTypeBuilder.equals(that.dataTypeBuilder) : that.dataTypeBuilder != null)
			return false;
		return fieldName.equals(that.fieldName);
	}

	@Override
	public int hashCode() {
		int result = fieldName != null ? fieldName.hashCode() : 0;
		result = 31 * result + fieldLength.hashCode();
		result = 31 * result + rowEnabled.hashCode();
		result = 31 * result + (dataTypeBuilder != null ? dataTypeBuilder.hashCode() : 0);
		return result;
	}

	/**
	 * Creates a result row whose field name is resolved by {@link TextTransformerUtil#replaceCharacters}.
	 *
	 * @param currentNode the current node
	 * @param nodeResolver the node resolver
	 * @param variableDictionary the variable dictionary
	 * @return the result row
	 */
	public TextPartRow createResultFieldRow(FixedWidthTextTransformerNode currentNode,
											NodeResolver nodeResolver,
											DataProvider variableDictionary) {
		// A null result from the character replacement is mapped to Name.NIL, which validate()
		// reports as a missing field name.
		String resultName = TextTransformerUtil.replaceCharacters(currentNode, fieldName.stringValue(), nodeResolver, variableDictionary);
		Name resultNameAsName = resultName == null ? Name.NIL : Name.valueOf(resultName);

		return new TextPartRow(node, resultNameAsName, fieldLength, rowEnabled, dataTypeBuilder);
	}

	/**
	 * Validates this row and appends possible problems to {@code result}.
	 *
	 * @param result the validation result
	 * @param oneBasedIndex the index of this row, relevant for error messages
	 */
	public void validate(ValidationResult result, int oneBasedIndex) {
		if (fieldName.isNIL()) {
			// Zeile %1: Es ist kein Feldname angegeben!
			result.error(UIText.textDE("Zeile %1: Es ist kein Feldname angegeben!")
					.param("%1", oneBasedIndex).build());
		}

		// A data type is required only for enabled rows; disabled rows may leave it empty.
		if (rowEnabled.isTrue() && dataTypeBuilder == null) {
			// Zeile %1: Es ist kein Datentyp angegeben!
			result.error(UIText.textDE("Zeile %1: Es ist kein Datentyp angegeben!")
					.param("%1", oneBasedIndex).build());
		}
	}

	@Override
	@NotNull
	public ObjectModifier<TextPartRow> nodeKilled(@NotNull IDENodeKillContext event) {
		return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, event);
	}

	@Override
	@NotNull
	public ObjectModifier<TextPartRow> nodeKeyChanged(@NotNull IDENodeKeyChangeContext event) {
		return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, event);
	}

	@Override
	@NotNull
	public ObjectModifier<TextPartRow> nodeChanged(@NotNull IDENode changedNode, PropertyChangeEvent event) {
		return ObjectModifier.noOp();
	}

	@Override
	public void kill(IDEContext context) {
		dataTypeBuilder = null;
	}

	@NotNull
	@Override
	public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
		return TextPartRow::fromPersistentRepresentation;
	}

	@Override
	public ReadableDataMap<Text, Data> getPersistentRepresentation() {
		Map<String, Data> properties = new HashMap<>();

		properties.put(PROPERTY_FIELD_NAME, fieldName);
		properties.put(PROPERTY_FIELD_LENGTH, fieldLength);
		properties.put(PROPERTY_ROW_ENABLED, rowEnabled);
		// Builder properties are stored under keys prefixed with PROPERTY_DATATYPE_BUILDER; the
		// import constructor checks for that prefix.
		if (dataTypeBuilder != null) {
			dataTypeBuilder.fillProperties(PROPERTY_DATATYPE_BUILDER, properties);
		}

		return PropertyMapDataUtil.wrapPropertyMap(properties);
	}

	public Name getFieldName() {
		return fieldName;
	}

	public Int32 getFieldLength() {
		return fieldLength;
	}

	public Bool isRowEnabled() {
		return rowEnabled;
	}

	@Override
	public DataTypeBuilder getDataTypeBuilder() {
		return dataTypeBuilder;
	}

	/**
	 * Each setter returns true only when the value actually changed, so callers can skip change
	 * notifications.
	 */
	boolean setFieldName(Name newName) {
		if (Util.equals(newName, this.fieldName)) {
			return false;
		}

		this.fieldName = newName;
		return true;
	}

	boolean setFieldLength(Int32 newLength) {
		if (Util.equals(newLength, this.fieldLength)) {
			return false;
		}

		this.fieldLength = newLength;
		return true;
	}

	boolean setRowEnabled(Bool newRowEnabled) {
		if (Util.equals(this.rowEnabled, newRowEnabled)) {
			return false;
		}

		this.rowEnabled = newRowEnabled;
		return true;
	}

	/**
	 * Sets the data type to comply with {@code source}. {@code source} will be passed to
	 * {@link DataTypeBuilder#createDataTypeBuilder(IDEContext, IDENode, Object)}.
	 *
	 * <p>
	 * If {@code source} is {@code null}, the contained {@link DataTypeBuilder} will be removed entirely
	 * to finally cause {@link #getDataTypeBuilder()} to return {@code null}.
	 * </p>
	 *
	 * @param source the source object
	 */
	@Override
	public void setDataTypeSource(IDEContext ideContext, @Nullable Object source) {
		// The previous builder is killed before it is replaced, so it can release whatever it
		// holds.
		if (dataTypeBuilder instanceof ComplexProperty) {
			((ComplexProperty) dataTypeBuilder).kill(ideContext);
		}

		this.dataTypeBuilder = source == null ? null : DataTypeBuilder.createDataTypeBuilder(ideContext, node, source);
	}

	private static TextPartRow fromPersistentRepresentation(IDEContext context,
															IDENode node,
															ReadableDataMap<Text, Data> persistentRepresentation) {
		ProjectNode rootNode = (ProjectNode) context.getIDEPanel().propRootNode().get();
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

		// The import handler is closed when reading the row ends, even if construction throws.
		try (PartialImportHandler importHandler = new PartialImportHandler(rootNode, nodeResolver)) {
			return new TextPartRow((FixedWidthTextTransformerNode) node, importHandler, persistentRepresentation);
		}
	}

}
