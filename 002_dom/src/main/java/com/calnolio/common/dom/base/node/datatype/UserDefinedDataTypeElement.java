/*
 * Describes a user-defined data type as a repository node: a base type chosen through a
 * StaticDataTypeBuilder, plus either range settings (length, fill-with-blanks, min/max bounds with
 * inclusiveness) or a list of fix values. The configured flag selects between these two modes. It
 * also decides which fields doFillXMLElement writes and readFromXML reads, so the two methods must
 * stay in step. createDataType builds a UserDefinedDataType from the fields and caches it. Every
 * edit-controller operation that reports a change calls clearDataType, which drops that cache and
 * calls nodeChanged. FixValueEntry holds one fix value with an optional display name and writes
 * itself as a child element.
 */
package com.calnolio.common.dom.base.node.datatype;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.base.collection.set.ISetBuilder;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.datatype.UserDefinedDataTypeDPSection;
import com.calnolio.common.dom.repository.elements.resource.DOMClassNameProvider;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.NaturalOrderedData;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.constraints.TextLengthDataConstrainable;
import ln.base_data.constraints.TextLengthDataConstraint;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.constraints.VarCharDataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.base_encode.DecodingException;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;

public class UserDefinedDataTypeElement extends AbstractDOMNode implements DOMGUIController, DOMClassNameProvider {

	/**
	 * The two choices offered for the constraint mode. ConstraintTypeOperation maps RANGE to
	 * configured true and VALUE to configured false.
	 */
	public static enum Constraint {
		VALUE(UIText.DE("Auswahl")), RANGE(UIText.DE("Einschränkung"));

		private final UIText text;

		private Constraint(@NotNull final UIText text) {
			this.text = text;
		}

		@Override
		public String toString() {
			// Goes through the display format manager so that a selection field shows the text
			// formatted for the current display context.
			return DisplayDataFormatContextManager.toDisplayString(text);
		}
	}

	/**
	 * Tells getBoundInclusive and setBoundInclusive which of the two inclusiveness flags to read
	 * or write.
	 */
	private enum BoundKind {
		MIN, MAX
	}

	private static final Data typeName = UIText.DE("[Benutzerdefinierter] Datentyp");
	private static final UIName typeDisplayName = UIName.DE("[Benutzerdefinierter] Datentyp");

	/**
	 * Used by the new-node user action; it shares the display name and the symbol that getTypeName
	 * and getSymbol report.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration(
			UserDefinedDataTypeElement.class, typeDisplayName, Symbol.BULLET_YELLOW_16);

	/**
	 * Created lazily by getEditController, so each element has at most one controller.
	 */
	private UserDefinedDataTypeEditController editController;
	/**
	 * The default base is VarChar, so a new element starts in text mode with length and
	 * fill-with-blanks settings.
	 */
	private StaticDataTypeBuilder baseDataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
	/**
	 * Cache filled by createDataType. Null means it must be rebuilt; clearDataType sets it back to
	 * null after each effective edit.
	 */
	private UserDefinedDataType<? extends Data> dataType;
	/**
	 * True selects range/length mode and false selects fix-value mode. The default true matches
	 * the default readFromXML uses when the attribute is missing.
	 */
	private boolean configured = true;
	/**
	 * NIL means no length was given; createDataType then uses 1000000.
	 */
	private Int32 length = Int32.NIL;
	private boolean fillWithBlanks = false;
	/**
	 * Both bounds start as VarChar NIL to match the default base. setBaseDataTypeBuilder converts
	 * them when the base type changes.
	 */
	private Data minValue = VarChar.NIL;
	private Data maxValue = VarChar.NIL;
	private Bool minInclusive = Bool.FALSE;
	private Bool maxInclusive = Bool.FALSE;
	/**
	 * Fix values in insertion order, used only when configured is false. The list is final and is
	 * edited in place through getFixValues.
	 */
	private final List<FixValueEntry> fixValues = new ArrayList<>();
	/**
	 * Display names reach the ValueListDataConstraint only while this is true.
	 */
	private boolean fixValuesDisplayName = false;

	/**
	 * Compares the base data type builders and all configured edit controller values of both elements.
	 */
	public static boolean isEqualDataType(UserDefinedDataTypeElement element, UserDefinedDataTypeElement other) {
		// The base builders are compared first; if they differ, no edit-controller values are
		// read.
		if (!element.getBaseDataTypeBuilder().equals(other.getBaseDataTypeBuilder())) {
			return false;
		}
		// Each key is read through the edit controller with a null context.
		// BASE_DATATYPE_BUILDER_KEY is left out because the builders were compared above, and
		// FIX_VALUES_LIST_KEY because isEqualFixValues handles the list. Length compares the
		// NaturalFormattedNumber objects that LengthOperation returns, where a null length shows
		// as 0.
		final String[] keys = { UserDefinedDataTypeEditController.HAS_CONFIGURATION,
				UserDefinedDataTypeEditController.LENGTH_KEY,
				UserDefinedDataTypeEditController.MIN_VALUE_KEY,
				UserDefinedDataTypeEditController.MAX_VALUE_KEY,
				UserDefinedDataTypeEditController.CONSTRAINT_MAX_INCLUSIVE,
				UserDefinedDataTypeEditController.CONSTRAINT_MIN_INCLUSIVE,
				UserDefinedDataTypeEditController.SHOULD_FILL_WITH_BLANKS_KEY,
				UserDefinedDataTypeEditController.HAS_FIX_VALUE_DISPLAY_NAME_KEY };
		// The first key whose values differ ends the check with false.
		for (String key : keys) {
			if (!element.getEditController().getValue(null, key)
					.equals(other.getEditController().getValue(null, key))) {
				return false;
			}
		}
		return isEqualFixValues(element.getFixValues(), other.getFixValues());
	}

	/**
	 * Compares position by position, so the same entries in a different order count as different.
	 * Util.equals is used because display names may be null.
	 */
	private static boolean isEqualFixValues(List<FixValueEntry> first, List<FixValueEntry> second) {
		if (first.size() != second.size()) {
			return false;
		}
		for (int i = 0; i < first.size(); i++) {
			if (!Util.equals(first.get(i).getFixValue(), second.get(i).getFixValue())
					|| !Util.equals(first.get(i).getDisplayName(), second.get(i).getDisplayName())) {
				return false;
			}
		}
		return true;
	}

	public UserDefinedDataTypeElement() {
		super();
	}

	/**
	 * Import constructor: the superclass reads the common node data, then readFromXML fills the
	 * type-specific fields from the same element.
	 */
	public UserDefinedDataTypeElement(final DOMImportExportHandler helper, final LNElement element) {
		super(helper, element);
		readFromXML(helper, element);
	}

	@Override
	public DOMGUIController getGUIController() {
		return this;
	}

	@Override
	public Object getDataItem(final DOMUIContext context, final int column) {
		Object result;
		if (column == 1) {
			final MediaDocument description = getDescription();
			if (description == null || description.isEmpty()) {
				result = null;
			} else {
				result = Symbol.DOCUMENT_16;
			}
		} else {
			result = this;
		}
		return result;
	}

	@Override
	public DOMEditController getEditController() {
		// Lazily created on first access and reused afterwards.
		if (editController == null) {
			editController = new UserDefinedDataTypeEditController(this);
		}
		return editController;
	}

	@Override
	public @NotNull Data getTypeName() {
		return typeName;
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.BULLET_YELLOW_16;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed,
			Mode viewMode, Options... options) {
		return new UserDefinedDataTypeDPSection(context, model, viewMode, HelpID.create("UserDefinedDataType"),
				options);
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	public StaticDataTypeBuilder getBaseDataTypeBuilder() {
		return baseDataTypeBuilder;
	}

	/**
	 * Returns the cached type when there is one. Otherwise, base types without constraint support
	 * get a plain type. Range mode picks a constraint by testing the base type's NIL value in
	 * order: VarChar, text-length constrainable, natural ordered. Fix-value mode builds a
	 * value-list constraint from fixValues.
	 */
	public UserDefinedDataType<? extends Data> createDataType() {
		if (dataType == null) {
			final DataType baseDataType = baseDataTypeBuilder.getDataType().getBaseDataType();

			// Example: a NIL or null length gives 1000000, and a length of 20 gives 20.
			int lengthValue = ((length != null && !length.isNIL()) ? length.intValue() : 1000000);

			// Bool and types that are neither Unicode nor natural ordered end here, with no
			// constraint at all.
			if (!hasConstraintSupport()) {
				dataType = UserDefinedDataType.valueOf(baseDataType);
				return dataType;
			}

			if (isConfigured()) {
				// VarChar is tested before the text-length case, so a VarChar base always gets the
				// VarChar constraint carrying the fill-with-blanks flag.
				if (baseDataType.NIL() instanceof VarChar) {
					dataType = UserDefinedDataType.valueOf(baseDataType, new VarCharDataConstraint(lengthValue,
							fillWithBlanks));
				} else if (baseDataType.NIL() instanceof TextLengthDataConstrainable) {
					dataType = UserDefinedDataType.valueOf(baseDataType, new TextLengthDataConstraint(lengthValue));
				} else if (baseDataType.NIL() instanceof NaturalOrderedData
						&& (!minValue.isNIL() || !maxValue.isNIL())) {
					dataType = UserDefinedDataType.valueOf(baseDataType, new MinMaxDataConstraint<NaturalOrderedData>(
							(NaturalOrderedData) minValue, minInclusive.booleanValue(),
							(NaturalOrderedData) maxValue, maxInclusive.booleanValue()));
				} else {
					// Returns the builder's own type without storing it in dataType, so each later
					// call runs these checks again.
					return baseDataTypeBuilder.getDataType();
				}
			} else {
				// if fixValuesDisplayName add UIName
				ISetBuilder<Data> fixValueSetBuilder = ISetBuilder.of();
				// The value set and the name map are filled in one pass. A name is added only when
				// the display-name flag is on and the entry's name is non-null.
				ILinkedMapBuilder<Data, UIName> displayNameMapBuilder = ILinkedMapBuilder.of();

				for (FixValueEntry entry : fixValues) {
					fixValueSetBuilder.inject(entry.getFixValue());
					String displayName = entry.getDisplayName();
					if (fixValuesDisplayName && displayName != null) {
						displayNameMapBuilder.inject(entry.getFixValue(), UIName.GLOBAL(displayName));
					}
				}

				// With the flag off, the names are dropped even if the entries carry them.
				if (fixValuesDisplayName) {
					dataType = UserDefinedDataType.valueOf(baseDataType,
							new ValueListDataConstraint<Data>(fixValueSetBuilder.build(), displayNameMapBuilder.build()));
				} else {
					dataType = UserDefinedDataType.valueOf(baseDataType,
							new ValueListDataConstraint<Data>(fixValueSetBuilder.build()));
				}
			}
		}
		// Either the value cached by an earlier call or the one just built.
		return dataType;
	}

	/**
	 * Configures this element using the properties of the given UserDefinedDataType.
	 */
	public void configureByDataType(UserDefinedDataType<?> userDefinedDataType) {
		// First resets the base builder, length, fill flag and both bounds. It then copies
		// whatever the given constraint holds: length, length plus fill flag, or min and max. Any
		// other constraint leaves those defaults in place. It does not change configured, the fix
		// values or the inclusive flags.
		baseDataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(userDefinedDataType.getBaseDataType());
		fillWithBlanks = false;
		length = Int32.NIL;
		minValue = userDefinedDataType.NIL();
		maxValue = userDefinedDataType.NIL();

		// A min/max constraint leaves length NIL; a length constraint leaves both bounds at the
		// NIL of the given type.
		DataConstraint<?> constraints = userDefinedDataType.getConstraints();
		if (constraints instanceof TextLengthDataConstraint) {
			length = Int32.valueOf(((TextLengthDataConstraint<?>) constraints).getLength());
		} else if (constraints instanceof VarCharDataConstraint) {
			length = Int32.valueOf(((VarCharDataConstraint) constraints).getLength());
			fillWithBlanks = ((VarCharDataConstraint) constraints).shouldFillWithBlanks();
		} else if (constraints instanceof MinMaxDataConstraint<?>) {
			minValue = (Data) ((MinMaxDataConstraint<?>) constraints).getMin();
			maxValue = (Data) ((MinMaxDataConstraint<?>) constraints).getMax();
		}
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
		// nothing to do
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Oldest DOM version reported for this node type.
		return DOMVersion.V2013_2;
	}

	@Override
	protected void doFillXMLElement(final LNElement element) {
		// Mirrors readFromXML: the DataType child, the HAS_CONFIGURATION attribute, then either
		// the range attributes or the ValueEntryChild children plus the display-name flag.
		// fillWithBlanks is written in both modes.
		if (baseDataTypeBuilder != null) {
			element.addChild(baseDataTypeBuilder.createXMLElement("DataType"));
		}
		element.setAttribute(UserDefinedDataTypeEditController.HAS_CONFIGURATION, XMLUtil.toString(configured));
		if (configured) {
			if (length != null) {
				element.setAttribute("length", XMLUtil.toString(length.intValue()));
			}
			// Bounds are stored in encoded form. When reading, readFromXML turns the stored text
			// [NIL] into an empty string before decoding.
			if (minValue != null) {
				element.setAttribute("minValue",
						XMLUtil.toString(minValue.encode()));
				element.setAttribute("minInclusive",
						XMLUtil.toString(minInclusive.encode()));
			}
			if (maxValue != null) {
				element.setAttribute("maxValue",
						XMLUtil.toString(maxValue.encode()));
				element.setAttribute("maxInclusive",
						XMLUtil.toString(maxInclusive.encode()));
			}
		} else {
			// Each entry becomes its own ValueEntryChild child, in list order. readFromXML reads
			// them back in that order, which keeps isEqualFixValues results stable across a save
			// and load.
			if (!fixValues.isEmpty()) {
				for (FixValueEntry valueEntry : fixValues) {
					LNElement fixValueEntryChild = new LNElement("ValueEntryChild");
					valueEntry.fillXMLElement(fixValueEntryChild);
					element.addChild(fixValueEntryChild);
				}
			}
			// Written only in fix-value mode; readFromXML reads it only in that mode and defaults
			// to false.
			element.setAttribute("hasFixValuesDisplayName",
					XMLUtil.toString(fixValuesDisplayName));
		}
		element.setAttribute("fillWithBlanks",
				XMLUtil.toString(fillWithBlanks));
	}

	/**
	 * Resets the cached data type and reports this node as changed.
	 */
	private void clearDataType(final DOMUIContext context) {
		// Every operation that reports a real change calls this, so the next createDataType call
		// rebuilds the type from the current fields.
		dataType = null;
		nodeChanged(context);
	}

	private boolean isConfigured() {
		return configured;
	}

	/**
	 * Example: a VarChar base is Unicode, giving true. Bool gives false even if it counts as
	 * natural ordered. A null builder also gives false.
	 */
	private boolean hasConstraintSupport() {
		if (baseDataTypeBuilder == null) {
			return false;
		}
		final UserDefinedDataType<? extends Data> dataType = baseDataTypeBuilder.getDataType();
		final Data baseNil = dataType.getBaseDataType().NIL();

		// Bool is not supported
		return baseNil instanceof UnicodeData
				|| (baseNil instanceof NaturalOrderedData && !Util.equals(dataType.getBaseDataType(), Bool.TYPE));
	}

	private boolean isFixValuesDisplayName() {
		return fixValuesDisplayName;
	}

	/**
	 * @return {@code true} when {@link #configured} was changed, {@code false} otherwise.
	 */
	private boolean setConfigured(final boolean newValue) {
		// Reports whether the flag actually changed, so callers reset the cache only on a real
		// change.
		if (configured != newValue) {
			configured = newValue;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike setConfigured, this sets the mode from the base type alone: natural ordered or
	 * Unicode selects range mode, anything else selects fix-value mode. It runs on every base-type
	 * change, so changing the base overrides the mode the user picked.
	 */
	private void updateConfigurableFromType(StaticDataTypeBuilder baseDataTypeBuilder) {
		final Data baseNil = baseDataTypeBuilder.getDataType().NIL();
		this.configured = (baseNil instanceof NaturalOrderedData || baseNil instanceof UnicodeData);
	}

	/**
	 * Calls nodeChanged itself and reports whether the flag changed.
	 */
	private boolean setFixValuesDisplayName(boolean newValue, DOMUIContext context) {
		if (fixValuesDisplayName != newValue) {
			this.fixValuesDisplayName = newValue;
			nodeChanged(context);
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void readFromXML(final DOMImportExportHandler helper, final LNElement element) {
		final LNElement dataTypeBuilderElement = element.getChild("DataType");

		try {
			if (dataTypeBuilderElement != null) {
				baseDataTypeBuilder = (StaticDataTypeBuilder) DataTypeBuilder.createDataTypeBuilder(helper,
						dataTypeBuilderElement);
			}

			// Defaults to true, so an element without this attribute loads in range mode.
			configured = XMLUtil.getBoolean(element, UserDefinedDataTypeEditController.HAS_CONFIGURATION, true);

			if (configured) {
				if (element.getValue("length") != null) {
					length = Int32.valueOf(XMLUtil.getInteger(element, "length"));
				}
				if (element.getValue("minValue") != null) {
					String minValueString = XMLUtil.getString(element, "minValue");
					// The text [NIL] is turned into an empty string before it is decoded with the
					// base type.
					minValue = baseDataTypeBuilder.getDataType().getBaseDataType()
							.decode(minValueString.equals("[NIL]") ? "" : minValueString);
					minInclusive = Bool.valueOf(XMLUtil.getBoolean(element, "minInclusive", true));
				}
				if (element.getValue("maxValue") != null) {
					String maxValueString = XMLUtil.getString(element, "maxValue");
					maxValue = baseDataTypeBuilder.getDataType().getBaseDataType()
							.decode(maxValueString.equals("[NIL]") ? "" : maxValueString);
					maxInclusive = Bool.valueOf(XMLUtil.getBoolean(element, "maxInclusive", true));
				}
			} else {
				// Raw cast to iterate the children as LNElement. Each child is decoded with the
				// base builder read above.
				for (LNElement fixValueEntryChild : (List<LNElement>) (List) element.getChildren("ValueEntryChild")) {
					fixValues.add(new FixValueEntry(fixValueEntryChild, baseDataTypeBuilder));
				}
				// Read only in fix-value mode, which matches doFillXMLElement writing it only
				// there.
				fixValuesDisplayName = XMLUtil.getBoolean(element, "hasFixValuesDisplayName", false);
			}
			fillWithBlanks = XMLUtil.getBoolean(element, "fillWithBlanks", false);
		} catch (DecodingException e) {
			throw new IllegalStateException("decoding error: " + e.getMessage());
		}
	}

	private List<FixValueEntry> getFixValues() {
		return fixValues;
	}

	/**
	 * Returns the keys whose values changed so that the UI can refresh them; an empty list means
	 * the builder was equal and nothing was touched. Existing bounds are converted into the new
	 * base type, and null bounds become its NIL. The mode is reset by updateConfigurableFromType.
	 */
	private List<String> setBaseDataTypeBuilder(@NotNull StaticDataTypeBuilder baseDataTypeBuilder) {
		if (!Util.equals(this.baseDataTypeBuilder, baseDataTypeBuilder)) {
			this.baseDataTypeBuilder = baseDataTypeBuilder;
			updateConfigurableFromType(baseDataTypeBuilder);
			final DataType baseDataType = baseDataTypeBuilder.getDataType().getBaseDataType();
			if (minValue == null) {
				minValue = baseDataType.NIL();
			} else {
				minValue = baseDataType.convert(minValue);
			}
			if (maxValue == null) {
				maxValue = baseDataType.NIL();
			} else {
				maxValue = baseDataType.convert(maxValue);
			}
			// HAS_CONFIGURATION is always listed because the mode may have been reset, even when
			// it ends up unchanged.
			return Arrays.asList(UserDefinedDataTypeEditController.BASE_DATATYPE_BUILDER_KEY,
					UserDefinedDataTypeEditController.HAS_CONFIGURATION,
					UserDefinedDataTypeEditController.MIN_VALUE_KEY,
					UserDefinedDataTypeEditController.MAX_VALUE_KEY);
		} else {
			return Collections.emptyList();
		}
	}

	private Int32 getLength() {
		return length;
	}

	/**
	 * Util.equals allows null on either side. Returns true only when the stored value was
	 * replaced; the same holds for setMinValue and setMaxValue.
	 */
	private boolean setLength(Int32 length) {
		if (!Util.equals(this.length, length)) {
			this.length = length;
			return true;
		} else {
			return false;
		}
	}

	private Data getMinValue() {
		return minValue;
	}

	private boolean setMinValue(Data min) {
		if (!Util.equals(this.minValue, min)) {
			minValue = min;
			return true;
		} else {
			return false;
		}
	}

	private Data getMaxValue() {
		return maxValue;
	}

	private boolean setMaxValue(Data max) {
		if (!Util.equals(this.maxValue, max)) {
			maxValue = max;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Switches over the enum; the default branch cannot be reached while BoundKind has only MIN
	 * and MAX.
	 */
	private Bool getBoundInclusive(final BoundKind bound) {
		Bool result;
		switch (bound) {
		case MIN:
			result = minInclusive;
			break;
		case MAX:
			result = maxInclusive;
			break;
		default:
			throw new IllegalStateException("snh: other type not expected");
		}
		return result;
	}

	/**
	 * Returns whether the flag was updated; callers clear the cached type only in that case.
	 */
	private boolean setBoundInclusive(final BoundKind bound, final boolean newValue) {
		boolean result;
		if(bound == BoundKind.MIN) {
			if(!Util.equals(minInclusive, newValue)) {
				minInclusive = Bool.valueOf(newValue);
				result = true;
			} else {
				result = false;
			}
		} else if(bound == BoundKind.MAX) {
			if(!Util.equals(maxInclusive, newValue)) {
				maxInclusive = Bool.valueOf(newValue);
				result = true;
			}  else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	private boolean isFillWithBlanks() {
		return fillWithBlanks;
	}

	private boolean setFillWithBlanks(boolean fillWithBlanks) {
		// Boxes both values for Util.equals; the result is true only when they differ.
		if (!Util.equals(Boolean.valueOf(this.fillWithBlanks), Boolean.valueOf(fillWithBlanks))) {
			this.fillWithBlanks = fillWithBlanks;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Simple class name of the NIL value of the base builder's type; needs a non-null
	 * baseDataTypeBuilder.
	 */
	public String getClassName() {
		return baseDataTypeBuilder.getDataType().NIL().getClass().getSimpleName();
	}

	@Override
	public String getExpandedJavaClassName() {
		// Same lookup as getClassName, but returns the fully qualified class name.
		return baseDataTypeBuilder.getDataType().NIL().getClass().getName();
	}

	/**
	 * Maps each string key to an operation object. Each setValue returns the list of keys that
	 * changed, and an empty list means no change. The key constants are also used by
	 * isEqualDataType, and HAS_CONFIGURATION doubles as the XML attribute name.
	 */
	public static final class UserDefinedDataTypeEditController
	extends AbstractDOMEditController<UserDefinedDataTypeElement> {

		public static final String HAS_CONFIGURATION = "hasConfiguration";
		public static final String BASE_DATATYPE_BUILDER_KEY = "baseDataTypeKey";
		public static final String LENGTH_KEY = "lengthKey";
		public static final String MIN_VALUE_KEY = "minValueKey";
		public static final String MAX_VALUE_KEY = "maxValueKey";
		public static final String SHOULD_FILL_WITH_BLANKS_KEY = "shouldFillWithBlanksKey";
		public static final String HAS_FIX_VALUE_DISPLAY_NAME_KEY = "hasFixValueDisplayNameKey";
		public static final String FIX_VALUES_LIST_KEY = "fixValuesKey";
		public static final String SELECTION_FIELD_KEY = "selectionFieldKey";
		public static final String CONSTRAINT_MIN_INCLUSIVE = "constraintMinInclusive";
		public static final String CONSTRAINT_MAX_INCLUSIVE = "constraintMaxInclusive";

		private UserDefinedDataTypeEditController(final UserDefinedDataTypeElement element) {
			super(element);

			// One operation per key. SELECTION_FIELD_KEY and HAS_CONFIGURATION both drive the
			// configured flag.
			registerEditControllerOperation(FIX_VALUES_LIST_KEY, new FixValuesOperation());
			registerEditControllerOperation(HAS_CONFIGURATION, new HasConfigurationOperation());
			registerEditControllerOperation(HAS_FIX_VALUE_DISPLAY_NAME_KEY, new FixValueDisplayNameOperation());
			registerEditControllerOperation(BASE_DATATYPE_BUILDER_KEY, new BaseDataTypeOperation());
			registerEditControllerOperation(LENGTH_KEY, new LengthOperation());
			registerEditControllerOperation(MIN_VALUE_KEY, new MinValueOperation());
			registerEditControllerOperation(MAX_VALUE_KEY, new MaxValueOperation());
			registerEditControllerOperation(SHOULD_FILL_WITH_BLANKS_KEY, new FillWithBlanksOperation());
			registerEditControllerOperation(SELECTION_FIELD_KEY, new ConstraintTypeOperation());
			registerEditControllerOperation(CONSTRAINT_MIN_INCLUSIVE, new MinInclusiveOperation());
			registerEditControllerOperation(CONSTRAINT_MAX_INCLUSIVE, new MaxInclusiveOperation());
		}

		@Override
		protected UserActionList doGetUserActionList(final UserDefinedDataTypeElement node,
				final DOMExplorerDetailSection section) {
			// Default user actions for a repository element that is not a folder.
			return RepositoryUserActionsUtil.getDefaultNonFolderElementUserActionList(section, node, true);
		}
	}

	/**
	 * One fix value with an optional display name. The setters mutate the entry in place inside
	 * the element's list.
	 */
	static public final class FixValueEntry {

		private Data fixValue;
		private String displayName;

		public FixValueEntry (@NotNull Data fixValue, String displayName) {
			this.fixValue = fixValue;
			this.displayName = displayName;
		}

		/**
		 * Decodes the value with the given base builder; a value that cannot be decoded raises
		 * IllegalStateException.
		 */
		public FixValueEntry (LNElement fixValueEntryElement, StaticDataTypeBuilder baseDataTypeBuilder) {

			readFromXML(fixValueEntryElement, baseDataTypeBuilder);
		}

		@NotNull
		public Data getFixValue() {
			return fixValue;
		}

		public void setFixValue(@NotNull Data fixValue) {
			this.fixValue = fixValue;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void fillXMLElement(final LNElement element) {

			// The value is encoded and then XML-escaped; readFromXML unescapes it before decoding,
			// so the text survives a save and load.
			element.setAttribute("fixValueAsString", StringEscapeUtils.escapeXml(fixValue.encode()));
			element.setAttribute("displayValue", XMLUtil.toString(displayName));
		}

		private void readFromXML(final LNElement element, final StaticDataTypeBuilder baseDataTypeBuilder) {

			String fixValueString = StringEscapeUtils.unescapeXml(XMLUtil.getString(element, "fixValueAsString"));
			try {
				fixValue = baseDataTypeBuilder
						.getDataType().getBaseDataType()
						.decode(fixValueString);
			} catch (DecodingException e) {
				throw new IllegalStateException("could not decode String: " + fixValueString);
			}

			displayName = XMLUtil.getString(element, "displayValue");
		}
	}

	/**
	 * setValue does not store the given list. getValue returns the element's own list, and
	 * setValue only clears the cache and reports the key, so the next createDataType call reads
	 * the current entries.
	 */
	private static class FixValuesOperation

			extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<
			UserDefinedDataTypeElement, List<FixValueEntry>> {

		@Override
		protected List<String> setValue(final DOMUIContext context,
				final UserDefinedDataTypeElement dataNode, final List<FixValueEntry> value) {
			dataNode.clearDataType(context);
			return Collections.singletonList(UserDefinedDataTypeEditController.FIX_VALUES_LIST_KEY);
		}

		@Override
		protected List<FixValueEntry> getValue(final DOMUIContext context,
				final UserDefinedDataTypeElement dataNode) {
			return dataNode.getFixValues();
		}
	}

	private static class HasConfigurationOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<
			UserDefinedDataTypeElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, Boolean value) {
			// The cache is cleared and the key reported only on an actual change; unboxing
			// requires a non-null value.
			if (dataNode.setConfigured(value.booleanValue())) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.HAS_CONFIGURATION);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Boolean getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return dataNode.isConfigured();
		}
	}

	private static class FixValueDisplayNameOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<
					UserDefinedDataTypeElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, Boolean value) {
			// The helper already calls nodeChanged; clearDataType then resets the cache as well.
			final boolean changed = dataNode.setFixValuesDisplayName(value.booleanValue(), context);
			if (changed) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.HAS_FIX_VALUE_DISPLAY_NAME_KEY);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Boolean getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return dataNode.isFixValuesDisplayName();
		}
	}

	private static class ConstraintTypeOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<UserDefinedDataTypeElement, Constraint> {

		@Override
		protected List<String> setValue(final DOMUIContext context, final UserDefinedDataTypeElement dataNode,
				final Constraint value) {
			// Delegates to HasConfigurationOperation: RANGE becomes true and VALUE becomes false.
			return new HasConfigurationOperation().setValue(context, dataNode,
					Boolean.valueOf(value == Constraint.RANGE));
		}

		@Override
		protected Constraint getValue(final DOMUIContext context, final UserDefinedDataTypeElement dataNode) {
			final Boolean hasRange = new HasConfigurationOperation().getValue(context, dataNode);
			// Reverse mapping: configured true shows as RANGE, false as VALUE.
			return hasRange.booleanValue() ? Constraint.RANGE : Constraint.VALUE;
		}
	}

	private static class MinInclusiveOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<
					UserDefinedDataTypeElement, Boolean> {

		@Override
		protected List<String> setValue(final DOMUIContext context,
				final UserDefinedDataTypeElement dataNode,
				final Boolean value) {
			// Only a real change clears the cache and reports CONSTRAINT_MIN_INCLUSIVE.
			final boolean changed = dataNode.setBoundInclusive(BoundKind.MIN, value.booleanValue());
			if (changed) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.CONSTRAINT_MIN_INCLUSIVE);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Boolean getValue(final DOMUIContext context,
				final UserDefinedDataTypeElement dataNode) {
			final Bool inclusive = dataNode.getBoundInclusive(BoundKind.MIN);
			return inclusive.booleanValue();
		}
	}

	private static class MaxInclusiveOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<
					UserDefinedDataTypeElement, Boolean> {

		@Override
		protected List<String> setValue(final DOMUIContext context,
				final UserDefinedDataTypeElement dataNode,
				final Boolean value) {
			// Same as MinInclusiveOperation, for the upper bound.
			final boolean changed = dataNode.setBoundInclusive(BoundKind.MAX, value.booleanValue());
			if (changed) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.CONSTRAINT_MAX_INCLUSIVE);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Boolean getValue(final DOMUIContext context,
				final UserDefinedDataTypeElement dataNode) {
			final Bool inclusive = dataNode.getBoundInclusive(BoundKind.MAX);
			return inclusive.booleanValue();
		}
	}

	private static class BaseDataTypeOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<
			UserDefinedDataTypeElement, StaticDataTypeBuilder> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, StaticDataTypeBuilder value) {
			if (value != null) {
				// Keys come from setBaseDataTypeBuilder; an empty list means the same builder, so
				// the cache stays. A null value changes nothing.
				final List<String> keys = dataNode.setBaseDataTypeBuilder(value);
				if (!keys.isEmpty()) {
					dataNode.clearDataType(context);
				}
				return keys;
			} else {
				return Collections.<String>emptyList();
			}
		}

		@Override
		protected StaticDataTypeBuilder getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return dataNode.getBaseDataTypeBuilder();
		}
	}

	private static class LengthOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<
	UserDefinedDataTypeElement, FormattedNumber> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, FormattedNumber value) {
			// A null number sets length to null; getValue later shows null as 0. Example: entering
			// 50 stores Int32 50, clears the cache and reports LENGTH_KEY.
			if (dataNode.setLength(value != null ? Int32.valueOf(value.intValue()) : null)) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.LENGTH_KEY);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected FormattedNumber getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return new NaturalFormattedNumber(dataNode.getLength() != null ? dataNode.getLength().intValue() : 0, false);
		}
	}

	private static class MinValueOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<
	UserDefinedDataTypeElement, Data> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, Data value) {
			final StaticDataTypeBuilder dataTypeBuilder = dataNode.getBaseDataTypeBuilder();
			// A null value is replaced by the NIL of the builder's type, so clearing the field
			// stores NIL rather than null whenever a builder exists.
			final UserDefinedDataType<?> userDefinedDataType = (dataTypeBuilder == null) ? null : (UserDefinedDataType<?>) dataTypeBuilder.getDataType();
			final Data minValue = (value != null) ? value : ((userDefinedDataType == null) ? null : userDefinedDataType.NIL());
			if (dataNode.setMinValue(minValue)) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.MIN_VALUE_KEY);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Data getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return dataNode.getMinValue();
		}
	}

	private static class MaxValueOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<
	UserDefinedDataTypeElement, Data> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, Data value) {
			final StaticDataTypeBuilder dataTypeBuilder = dataNode.getBaseDataTypeBuilder();
			final UserDefinedDataType<?> userDefinedDataType = (dataTypeBuilder == null) ? null : (UserDefinedDataType<?>) dataTypeBuilder.getDataType();
			// Same NIL substitution as MinValueOperation, for the upper bound.
			final Data maxValue = (value != null) ? value : ((userDefinedDataType == null) ? null : userDefinedDataType.NIL());
			if (dataNode.setMaxValue(maxValue)) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.MAX_VALUE_KEY);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Data getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return dataNode.getMaxValue();
		}
	}

	private static class FillWithBlanksOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<
	UserDefinedDataTypeElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context,
				UserDefinedDataTypeElement dataNode, Boolean value) {
			// Unboxing requires a non-null value; only a real change clears the cache.
			if (dataNode.setFillWithBlanks(value.booleanValue())) {
				dataNode.clearDataType(context);
				return Collections.singletonList(UserDefinedDataTypeEditController.SHOULD_FILL_WITH_BLANKS_KEY);
			} else {
				return Collections.emptyList();
			}
		}

		@Override
		protected Boolean getValue(DOMUIContext context, UserDefinedDataTypeElement dataNode) {
			return dataNode.isFillWithBlanks();
		}
	}
}
