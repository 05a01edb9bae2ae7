/*
 * Models one taxonomy concept node whose behaviour is split between the node and a field container
 * picked from its field type. The edit controller maps each model key to an operation, which hands
 * it either to the container or to one of the node's own setters; setters return the model keys
 * they changed. Changing the field type builds a new container, seeds it from the old one, lets
 * the synchronizer fill defaults and reset inactive values, and then notifies listeners. The node
 * also listens to referenced concepts and formula variables and schedules validation for itself
 * and for concept ancestors when these change or are removed.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.SearchNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.container.CalculatedContainer;
import com.calnolio.common.dom.taxonomy.elements.container.DefaultFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.container.PositionContainer;
import com.calnolio.common.dom.taxonomy.elements.container.ReferenceContainer;
import com.calnolio.common.dom.taxonomy.elements.container.SumContainer;
import com.calnolio.common.dom.taxonomy.elements.dashboardBuilder.ConceptBuilder;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.ConceptElementDPSection;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.ConceptElementPanelModel;
import com.calnolio.common.dom.taxonomy.widgets.WidgetsUtil;
import com.calnolio.common.dom.uniqueidentifier.NamespaceHolder;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field (concept) of a taxonomy. Its {@link FieldType} decides which container holds the field
 * properties: a plain input field, a position or sum adding up other concepts, a reference to another
 * concept or a formula. The properties themselves (data type, period type, debit/credit, drill-down,
 * detail outline ...) live in that container and are kept in step with parent concepts through the
 * {@link ConceptElementSynchronizer}.
 */
public class ConceptElement extends AbstractFieldGroupHolderElement
		implements ValueEntryElement, DataTypeHolder, NamespaceHolder, SearchNode, ValueChangeRestrictionElement,
		TextReference {

	private static final long serialVersionUID = 2270183545634061722L;

	/**
	 * Model keys of properties the node keeps itself, each bound to an operation in the edit
	 * controller; all but MULTI_DIMENSION, which is read-only, are returned by their setters in
	 * the changed-key lists.
	 */
	public static final String FIELD_TYPE = "keyFieldType";
	public static final String USE_REFERENCE_NAME = "keyUseReferenceName";
	public static final String MULTI_DIMENSION = "keyMultiDimension";
	public static final String VALUE_CHANGE_ONLY_VIA_DATA_IMPORT = "keyValueChangeOnlyViaDataImport";
	public static final String VALUE_CHANGE_ONLY_VIA_USER = "keyValueChangeOnlyViaUser";

	/**
	 * Model keys answered by the field container; which of them are used depends on the container.
	 */
	private static final String[] CONTAINER_KEYS = {"keyDataType", "keyDataTypeNoReset", "keySelectionFromEnum",
		"keyDecimals", "keyConsiderFieldOnSend", "keyPeriodType", "keyAggregation", "keyDebitCredit",
		"keyDebitCreditLookAndFeel", "keyDetailDrillDownSelection", "keySubSum", "keyReference",
		"keyReferenceValueNegated", "keyFormula", "keyVariableHolder", "keyHighlightFormulaResult"};

	/**
	 * Picks the container class; both constructors, setFieldType and
	 * NewConceptElementNodeConfiguration set it, and each of them sets container together with it.
	 */
	private FieldType fieldType;
	/**
	 * Holds nearly all field properties, and most getters below delegate to it; it is swapped for
	 * a new object of another class when the field type changes, so it and fieldType must always
	 * be replaced together.
	 */
	private DefaultFieldContainer container;
	/**
	 * Bound to this node once at construction; it fills default values, resets values the new type
	 * does not use, and copies values over from a referenced concept.
	 */
	private final ConceptElementSynchronizer synchronizer = new ConceptElementSynchronizer(this);
	/**
	 * These three flags are stored as XML attributes and default to false both for new nodes and
	 * when the attribute is missing on load.
	 */
	private boolean useReferenceName = false;
	private boolean valueChangeOnlyViaDataImport = false;
	private boolean valueChangeOnlyViaUser = false;

	/**
	 * A new concept is an input field until {@link NewConceptElementNodeConfiguration} gives it its
	 * type.
	 */
	public ConceptElement() {
		super();
		fieldType = FieldType.FIELD;
		// The overload without XML arguments gives the container empty starting values, as used
		// for nodes built in memory.
		container = createContainer(FieldType.FIELD);
	}

	public ConceptElement(DOMImportExportHandler importExportHandler, LNElement element) {
		// The base class reads the common node attributes first; the field type has to be read
		// before the container because it picks the container class.
		super(importExportHandler, element);
		// An unknown or missing field type aborts the import, like in the converters.
		fieldType = FieldType.valueOf(XMLUtil.getString(element, "fieldType", FieldType.FIELD.name()));
		// The container reads its own properties from the same element; this matches what
		// container.fillXMLElement writes in doFillXMLElement.
		container = createContainer(fieldType, importExportHandler, element);
		useReferenceName = XMLUtil.getBoolean(element, "useReferenceName", false);
		valueChangeOnlyViaDataImport = XMLUtil.getBoolean(element, "valueChangeOnlyViaDataImport", false);
		valueChangeOnlyViaUser = XMLUtil.getBoolean(element, "valueChangeOnlyViaUser", false);
	}

	// ------------------------------------------------------------------------------------------------
	// node basics

	@NotNull
	@Override
	public Data getTypeName() {
		// The type name follows the field type, so a position, a sum and a formula each report
		// their own type name.
		return fieldType.getTypeNameData();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		// references and formulas show their cascade icon over the chosen symbol
		return fieldType.getSymbol(super.getSymbol());
	}

	@Override
	protected int getDefaultIconId() {
		// called from the super constructor, before the field type is known
		return Symbol.SQUARE_BLUE_16.getIconID();
	}

	@Override
	protected DOMEditController createEditController() {
		// The returned controller registers an operation for each model key this node answers; see
		// EditController.
		return new EditController(this);
	}

	@Override
	protected AbstractDashboardBuilder createDashboardBuilder() {
		return new ConceptBuilder(this);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed,
			DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// The panel model also gets the parent concept that the synchronizer resolves for this
		// node.
		ConceptElementPanelModel panelModel = new ConceptElementPanelModel(uiContext, model, this, synchronizer.getParentConceptElement());
		// positions and sums only exist inside cubes and folders of cubes
		FieldType[] fieldTypes = FieldType.getFieldTypes(getParentCube() != null);
		return new ConceptElementDPSection(uiContext, panelModel, mode, false, fieldTypes, options);
	}

	@NotNull
	public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
		// For concepts the UI configuration panel hides the text option and shows the component
		// state.
		return new UIConfigurationPanelConfig().showText(false).showComponentState(true);
	}

	@Override
	protected boolean isReference() {
		// fieldType is still null while the super constructor runs, so the null check keeps calls
		// made in that phase from failing.
		return fieldType != null && fieldType.isReference();
	}

	@Override
	public String getHttpStructureIOName() {
		return fieldType.getStructureIOName();
	}

	@Override
	public void fillHTTPOutputMap(Map<String, String> map) {
		// Each property is only put into the map when it has a value, so a property that does not
		// apply leaves its key out; drill-down is always written, as a boolean string.
		super.fillHTTPOutputMap(map);
		DataType dataType = getDataType();
		if (dataType != null) {
			map.put(HttpOutputTaxonomyNode.HTTP_OUTPUT_KEY_DATA_TYP, dataType.getStructureIOName());
		}
		PeriodTypeEnum periodType = getPeriodType();
		if (periodType != null) {
			map.put(HTTP_OUTPUT_KEY_PERIOD_TYP, periodType.name());
		}
		DetailOutlineEnum detailOutline = getDetailOutline();
		if (detailOutline != null) {
			map.put(HTTP_OUTPUT_KEY_DETAIL_OUTLINE, detailOutline.getStructureIOName());
		}
		map.put(HTTP_OUTPUT_KEY_DRILLDOWN, XMLUtil.toString(isDrilldownActivated()));
		// getDebitCredit and getDebitCreditLookAndFeel already return null when the property is
		// not available for this field type and data type.
		DebitCreditEnum debitCredit = getDebitCredit();
		if (debitCredit != null) {
			map.put(HTTP_OUTPUT_KEY_ASSETS_LIABS, debitCredit.name());
		}
		DebitCreditLookAndFeelEnum lookAndFeel = getDebitCreditLookAndFeel();
		if (lookAndFeel != null) {
			map.put(HTTP_OUTPUT_KEY_DISPLAY, lookAndFeel.name());
		}
	}

	// ------------------------------------------------------------------------------------------------
	// field type and container

	public FieldType getFieldType() {
		return fieldType;
	}

	/**
	 * The container holding the field properties; its class follows the field type (see
	 * {@link #createContainer(FieldType)}).
	 */
	public DefaultFieldContainer getContainer() {
		return container;
	}

	public ConceptElementSynchronizer getSynchronizer() {
		return synchronizer;
	}

	/**
	 * Returns the model keys that changed. A null or unchanged type returns an empty list and
	 * changes nothing. The order matters: the new container must exist before it is seeded from
	 * the old one, defaults are filled before inactive values are checked against the resulting
	 * data type, and listeners are notified only once every value is in place.
	 */
	private List<String> setFieldType(DOMUIContext context, FieldType newFieldType) {
		if (newFieldType == null || newFieldType == fieldType) {
			return Collections.emptyList();
		}
		// Both old values are kept: the new container is seeded from oldContainer, and the
		// synchronizer and the symbol check compare the old and the new type.
		final FieldType oldFieldType = fieldType;
		final DefaultFieldContainer oldContainer = container;
		fieldType = newFieldType;
		container = createContainer(newFieldType);

		List<String> changed = new ArrayList<>();
		changed.add(FIELD_TYPE);
		// the new container starts with the values of the old one
		changed.addAll(container.initContainer(context, oldContainer));
		changed.addAll(synchronizer.fillDefaultValues(context, oldFieldType, newFieldType));
		// getDataType() reads from the new container at this point, so inactive values are judged
		// against the data type it ended up with after seeding and defaults.
		changed.addAll(synchronizer.resetInactiveValues(context, newFieldType, getDataType()));
		// symbol and format follow the new type when it belongs to another synchronizing group
		if (!oldFieldType.hasSameSynchronizingGroup(PropertyEnum.SYMBOL, newFieldType)) {
			// Going through the edit controller adds the model keys it reports for symbol and row
			// format to the changed list.
			changed.addAll(getEditController().setValue(context, PropertyEnum.SYMBOL.getModelKey(), newFieldType.getDefaultSymbol()));
			changed.addAll(getEditController().setValue(context, PropertyEnum.FORMAT.getModelKey(), newFieldType.getDefaultRowFormatID()));
		}
		// formulas and references have no field group of their own
		if (newFieldType.isFormula() || newFieldType.isReference()) {
			// Its changed keys go into the same list, so callers see every property the type
			// switch touched.
			changed.addAll(setIsIndividualConfigurable(context, false));
		}
		nodeChanged(context);
		// Runs after nodeChanged so that ancestors are validated against the final state of this
		// concept.
		scheduleValidationForAncestors(context);
		return changed;
	}

	/**
	 * Maps each field type to its container class; FIELD and any type not listed here get the
	 * plain DefaultFieldContainer.
	 */
	private DefaultFieldContainer createContainer(FieldType type) {
		switch (type) {
			case POSITION:
				return new PositionContainer(this);
			case SUM:
				return new SumContainer(this);
			case REFERENCE:
				return new ReferenceContainer(this);
			case FORMULA:
				return new FormulaFieldContainer(this);
			default:
				return new DefaultFieldContainer(this);
		}
	}

	/**
	 * Same mapping as the overload above, but each container reads its stored values from element;
	 * both switches must list the same cases, or a loaded node would get another container class
	 * than a new one.
	 */
	private DefaultFieldContainer createContainer(FieldType type, DOMImportExportHandler handler, LNElement element) {
		switch (type) {
			case POSITION:
				return new PositionContainer(this, handler, element);
			case SUM:
				return new SumContainer(this, handler, element);
			case REFERENCE:
				return new ReferenceContainer(this, handler, element);
			case FORMULA:
				return new FormulaFieldContainer(this, handler, element);
			default:
				return new DefaultFieldContainer(this, handler, element);
		}
	}

	/**
	 * Gives callers outside the class hierarchy access to the inherited nodeChanged.
	 */
	public void fireNodeChanged(DOMExecutionContext context) {
		nodeChanged(context);
	}

	/**
	 * Ancestor concepts check the detail outline and data type of their descendants, so they are
	 * validated again.
	 */
	public void scheduleValidationForAncestors(DOMExecutionContext context) {
		// Without a context nothing can be scheduled, so a null context skips the walk.
		if (context == null) {
			return;
		}
		AbstractDOMNode parent = getParent();
		// Climbs all the way to the root, so every concept ancestor is scheduled and not just the
		// nearest; parents that are not concepts are passed over but the walk goes on through
		// them.
		while (parent != null) {
			if (parent instanceof ConceptElement) {
				context.getNodeValidationManager().scheduleValidation(parent);
			}
			parent = parent.getParent();
		}
	}

	// ------------------------------------------------------------------------------------------------
	// field properties

	@Nullable
	@Override
	public DataType getDataType() {
		// Null when the container holds no data type; callers that need a value can use
		// getDataTypeOrRuntimeException.
		return container.getDataType();
	}

	@NotNull
	public DataType getDataTypeOrRuntimeException() {
		DataType dataType = getDataType();
		if (dataType == null) {
			throw new IllegalStateException("no data type set for concept '" + this + "'");
		}
		return dataType;
	}

	@Override
	public FormulaResultDataType getDataTypeForFormula() {
		DataType dataType = getDataType();
		// A missing data type maps to null, which FormulaValidator.getDataType turns into ERROR
		// for the formula variable that stands for this concept.
		return dataType == null ? null : dataType.getFormulaResultDataType();
	}

	@Override
	public FormattedNumber getDecimalsAsFormattedNumber() {
		return container.getDecimals();
	}

	@Override
	public EnumElement getSelectedEnum() {
		// The value stored under this key is cast to EnumElement, so only an EnumElement or null
		// may be stored there.
		return (EnumElement) container.getValue("keySelectionFromEnum");
	}

	@Override
	public PeriodTypeEnum getPeriodType() {
		// getSelectable is generic, so its result type is inferred from the declared return type
		// of each getter that calls it.
		return container.getSelectable(PropertyEnum.PERIOD_TYPE.getModelKey());
	}

	public AggregationType getAggregationType() {
		return container.getSelectable(PropertyEnum.AGGREGATION.getModelKey());
	}

	@Override
	public DrillDownEnum getDrillDown() {
		return container.getSelectable(PropertyEnum.DRILL_DOWN.getModelKey());
	}

	public boolean isDrilldownActivated() {
		return container.isDrillDownActivated();
	}

	@Nullable
	@Override
	public DebitCreditEnum getDebitCredit() {
		// When the property does not apply to this field type and data type, null is returned even
		// if the container still holds a value for it.
		if (!PropertyEnum.DEBIT_CREDIT.isPropertyAvailable(fieldType, getDataType())) {
			return null;
		}
		return container.getSelectable(PropertyEnum.DEBIT_CREDIT.getModelKey());
	}

	@Nullable
	@Override
	public DebitCreditLookAndFeelEnum getDebitCreditLookAndFeel() {
		if (!PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL.isPropertyAvailable(fieldType, getDataType())) {
			return null;
		}
		return container.getSelectable(PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL.getModelKey());
	}

	/**
	 * Missing values fall back to DEBIT and PLUS_MINUS, so one of the four combinations is always
	 * returned.
	 */
	@NotNull
	@Override
	public DebitCreditConf getDebitCreditConf() {
		DebitCreditEnum debitCredit = getDebitCredit();
		DebitCreditLookAndFeelEnum lookAndFeel = getDebitCreditLookAndFeel();
		// Example: no look-and-feel together with a non-debit side gives LIABS_PLUS_MINUS, while a
		// debit side with a look-and-feel that is not plus/minus gives ASSETS_DEBIT_CREDIT.
		boolean plusMinus = lookAndFeel == null || lookAndFeel.isPlusMinusLookAndFeel();
		if (debitCredit == null || debitCredit.isDebit()) {
			return plusMinus ? DebitCreditConf.ASSETS_PLUS_MINUS : DebitCreditConf.ASSETS_DEBIT_CREDIT;
		}
		return plusMinus ? DebitCreditConf.LIABS_PLUS_MINUS : DebitCreditConf.LIABS_DEBIT_CREDIT;
	}

	@Override
	public boolean hasDebitCreditLookAndFeel() {
		DebitCreditLookAndFeelEnum lookAndFeel = getDebitCreditLookAndFeel();
		// Unlike in getDebitCreditConf, a missing look-and-feel counts as false here rather than
		// falling back to plus/minus.
		return lookAndFeel != null && lookAndFeel.isDebitCreditLookAndFeel();
	}

	/**
	 * NONE counts as no detail outline.
	 */
	@Nullable
	@Override
	public DetailOutlineEnum getDetailOutline() {
		DetailOutlineEnum detailOutline = container.getSelectable(PropertyEnum.DETAIL_OUTLINE.getModelKey());
		// Callers therefore only need a null check and never an isNone check.
		return detailOutline == null || detailOutline.isNone() ? null : detailOutline;
	}

	public Taxonomy.ConsiderFieldOnSend getConsiderFieldOnSend() {
		return (Taxonomy.ConsiderFieldOnSend) container.getValue("keyConsiderFieldOnSend");
	}

	/**
	 * The referenced concept of a reference field, null for every other field type.
	 */
	@Nullable
	public ConceptElement getReference() {
		// The check is on the container class rather than on fieldType; the two agree because they
		// are always replaced together.
		return container instanceof ReferenceContainer ? (ConceptElement) container.getValue("keyReference") : null;
	}

	public boolean isUseReferenceName() {
		return useReferenceName;
	}

	private List<String> setUseReferenceName(DOMUIContext context, Boolean newValue) {
		// A null Boolean coming from the edit controller counts as false; the two setters below do
		// the same.
		boolean value = newValue != null && newValue;
		// Setting the current value again reports no key and fires no change event.
		if (value == useReferenceName) {
			return Collections.emptyList();
		}
		useReferenceName = value;
		List<String> changed = new ArrayList<>();
		changed.add(USE_REFERENCE_NAME);
		// taking over the name of the reference happens right away
		if (useReferenceName && getReference() != null) {
			// getReference() is non-null only for reference fields, so for any other field type
			// the flag is set without copying values.
			changed.addAll(synchronizer.synchronizeReferenceValues(context, getReference()));
		}
		nodeChanged(context);
		return changed;
	}

	@Override
	public boolean isValueChangeOnlyViaDataImport() {
		return valueChangeOnlyViaDataImport;
	}

	@Override
	public boolean isValueChangeOnlyViaAdminUser() {
		return valueChangeOnlyViaUser;
	}

	private List<String> setValueChangeOnlyViaDataImport(DOMUIContext context, Boolean newValue) {
		boolean value = newValue != null && newValue;
		if (value == valueChangeOnlyViaDataImport) {
			return Collections.emptyList();
		}
		valueChangeOnlyViaDataImport = value;
		nodeChanged(context);
		// Only this flag's key is reported; the container is not touched.
		return Collections.singletonList(VALUE_CHANGE_ONLY_VIA_DATA_IMPORT);
	}

	private List<String> setValueChangeOnlyViaUser(DOMUIContext context, Boolean newValue) {
		boolean value = newValue != null && newValue;
		if (value == valueChangeOnlyViaUser) {
			return Collections.emptyList();
		}
		valueChangeOnlyViaUser = value;
		nodeChanged(context);
		return Collections.singletonList(VALUE_CHANGE_ONLY_VIA_USER);
	}

	/**
	 * Switching drill-down off drops the values entered per row dimension element, so the user is
	 * asked first when {@code confirmDataLoss} is set and values exist.
	 */
	public List<String> setDrillDown(DOMUIContext context, String key, Object value, boolean confirmDataLoss) {
		// The dialog only comes up when drill-down is on now and is being set to DEACTIVATED, and
		// only with a context to show it in; if the user declines, an empty list comes back and
		// nothing changes.
		if (confirmDataLoss && context != null && value == DrillDownEnum.DEACTIVATED && isDrilldownActivated()
				&& !WidgetsUtil.confirmDataLossWhenAnyValuesExists(context)) {
			return Collections.emptyList();
		}
		// Every other case, including confirmDataLoss being false, passes straight to the
		// container.
		return container.setValue(context, key, value);
	}

	// ------------------------------------------------------------------------------------------------
	// cube, dimensions and calculation

	/**
	 * The nearest cube above this concept, or null when the concept is not part of a cube.
	 */
	@Nullable
	public CubeElement getParentCube() {
		// The search starts at getFutureParent rather than getParent and then climbs through
		// ordinary parents; the nearest CubeElement found is returned.
		AbstractDOMNode parent = getFutureParent();
		while (parent != null) {
			if (parent instanceof CubeElement) {
				return (CubeElement) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * The dimensions of the parent cube; a concept outside a cube has none.
	 */
	@Override
	public List<DimensionElement> getDimensionList() {
		CubeElement cube = getParentCube();
		return cube == null ? Collections.<DimensionElement>emptyList() : cube.getDimensionList();
	}

	public boolean hasMultiDimensionalDrillDown() {
		// False for every concept outside a cube, because getDimensionList then returns an empty
		// list.
		return !getDimensionList().isEmpty();
	}

	/**
	 * The nodes whose values this concept is calculated from: the children of a position, the
	 * preceding siblings of a sum, the referenced concept or the formula variables. Input fields have
	 * none.
	 */
	public Iterator<AbstractDOMNode> getRelevantNodesForCalculation() {
		if (container instanceof CalculatedContainer) {
			return ((CalculatedContainer) container).getRelevantNodes();
		}
		return IteratorUtil.getEmptyIterator();
	}

	public Iterator<ConceptElement> getRelevantConceptElementsForCalculation() {
		// Wraps the relevant-node iterator; filter maps each node that is not a ConceptElement to
		// null.
		return new IteratorUtil.TypeFilterIterator<ConceptElement, AbstractDOMNode>(getRelevantNodesForCalculation()) {
			@Override
			public ConceptElement filter(AbstractDOMNode node) {
				return node instanceof ConceptElement ? (ConceptElement) node : null;
			}
		};
	}

	// ------------------------------------------------------------------------------------------------
	// text reference

	public boolean isSingleLineTextDataType() {
		// A null data type gives false.
		return getDataType() == DataType.SINGLE_LINE_TEXT;
	}

	public void validateTextReference(List<Data> messages) {
		if (!isSingleLineTextDataType()) {
			// The message asks the user to pick a field with the single-line text data type.
			messages.add(UIText.DE("Bitte wählen Sie ein Feld mit dem Datentyp 'Text (einzeilig)'!"));
		}
	}

	// ------------------------------------------------------------------------------------------------
	// listening, validation and tree changes

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Besides what the base class registers, this node listens to the referenced concept of a
		// reference field and, for formulas, to each variable node and each referenced dimension
		// element; a change to any of them arrives in subjectChanged.
		super.register(subjects);
		ConceptElement reference = getReference();
		if (reference != null) {
			subjects.add(reference);
		}
		if (container instanceof FormulaFieldContainer) {
			Iterator<AbstractDOMNode> it = ((FormulaFieldContainer) container).getRelevantNodes();
			while (it.hasNext()) {
				AbstractDOMNode node = it.next();
				// Null variable nodes and null dimension subjects are left out of the set.
				if (node != null) {
					subjects.add(node);
				}
			}
			for (DOMNodeListener.Subject subject : ((FormulaFieldContainer) container).getFormulaContainer().getReferencedDimensionElements()) {
				if (subject != null) {
					subjects.add(subject);
				}
			}
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		super.subjectChanged(context, subject);
		// referenced concepts and formula variables may have changed their data type
		if (context != null) {
			// Validation is only scheduled here, not run, and it needs a context to be scheduled.
			context.getNodeValidationManager().scheduleValidation(this);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		super.nodeKilled(context, node, parent);
		// Formula fields let the formula container drop the killed node and are validated again;
		// other fields only react when the killed node is the concept they reference.
		if (container instanceof FormulaFieldContainer) {
			((FormulaFieldContainer) container).getFormulaContainer().nodeKilled(node);
			if (context != null) {
				context.getNodeValidationManager().scheduleValidation(this);
			}
		} else if (Util.equals(node, getReference())) {
			// The container setter takes a DOMUIContext, so any other kind of context is passed on
			// as null; nodeChanged below still gets the original context.
			container.setValue(context instanceof DOMUIContext ? (DOMUIContext) context : null, "keyReference", null);
			nodeChanged(context);
		}
	}

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);
		DataType dataType = getDataType();
		// A null data type produces no message here.
		if (dataType != null && !fieldType.isValidDataType(dataType)) {
			messages.add(fieldType.getPossibleCandidatesMessage(dataType));
		}
		// The container then adds the checks for its own field type.
		container.validate(messages);
	}

	@Override
	public void configurePostCreation(DOMExecutionContext context) {
		super.configurePostCreation(context);
		CubeElement parentCube = getParentCube();
		// Write protection is only inherited inside a cube, and only when
		// CubeWriteProtectionSupport counts this concept as configurable.
		if (parentCube != null && CubeWriteProtectionSupport.isConfigurable(this)) {
			parentCube.getWriteProtectionSupport().inheritWriteProtectionFromParent(this);
		}
	}

	@Override
	protected void nodePasted(DOMExecutionContext context, boolean cut, boolean sameDocument, UUID oldElementID) {
		super.nodePasted(context, cut, sameDocument, oldElementID);
		// Write protection is handled first; getParentCube is passed as a supplier so the cube is
		// looked up at the point it is needed.
		CubeWriteProtectionSupport.nodePasted(sameDocument, this, oldElementID, this::getParentCube, cut);
		// formula variables follow the dimensions of the cube the concept now belongs to
		if (container instanceof FormulaFieldContainer && getParentCube() != null) {
			((FormulaFieldContainer) container).updateVariableDelegatesDimensions(getParentCube());
		}
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
		// Before the concept is removed, its write protection entries are dropped from the parent
		// cube; outside a cube there is nothing to drop.
		CubeElement parentCube = getParentCube();
		if (parentCube != null) {
			parentCube.getWriteProtectionSupport().removeWriteProtectionByConceptElement(this);
		}
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// The XML constructor reads this back through FieldType.valueOf, so renaming an enum
		// constant makes stored files fail to load.
		element.setAttribute("fieldType", XMLUtil.toString(fieldType.name()));
		element.setAttribute("useReferenceName", XMLUtil.toString(useReferenceName));
		element.setAttribute("valueChangeOnlyViaDataImport", XMLUtil.toString(valueChangeOnlyViaDataImport));
		element.setAttribute("valueChangeOnlyViaUser", XMLUtil.toString(valueChangeOnlyViaUser));
		// The container writes its own properties into the same element, and the matching
		// createContainer overload reads them back.
		container.fillXMLElement(element);
	}

	// ------------------------------------------------------------------------------------------------
	// new node configuration

	/**
	 * Creates a concept of the given field type. Its properties are taken from the preceding
	 * sibling or the parent concept, or get the defaults of the field type.
	 */
	public static class NewConceptElementNodeConfiguration extends DOMUserActions.NewNodeConfiguration<ConceptElement> {

		/**
		 * Kept for configureNewNode, whose setters need a UI context.
		 */
		private final DOMUIContext uiContext;
		private final FieldType fieldType;

		public NewConceptElementNodeConfiguration(DOMUIContext uiContext, FieldType fieldType) {
			// The name and default symbol of the field type label the entry for creating this kind
			// of concept.
			super(ConceptElement.class, fieldType.getNameData(), fieldType.getDefaultSymbol());
			this.uiContext = uiContext;
			this.fieldType = fieldType;
		}

		@Override
		protected void configureNewNode(ConceptElement node, AbstractDOMNode parent) {
			super.configureNewNode(node, parent);
			// fieldType and container are set directly rather than through setFieldType, so a node
			// still being created gets no change events and no seeding from an old container.
			node.fieldType = fieldType;
			node.container = node.createContainer(fieldType);
			// Icon and row format get the defaults of the field type before the synchronizer runs.
			node.setIconId(uiContext, fieldType.getDefaultSymbol().getIconID());
			node.setRowFormat(uiContext, fieldType.getDefaultRowFormatID());
			// Defaults are filled last, once the container for the final field type exists.
			node.synchronizer.fillDefaultValues(uiContext);
		}
	}

	// ------------------------------------------------------------------------------------------------
	// edit controller

	public static class EditController extends AbstractTaxonomyDashboardComponentElement.AbstractTaxonomyDashboardEditController<ConceptElement> {

		private static final long serialVersionUID = -1948163716425146307L;

		protected EditController(ConceptElement element) {
			super(element);
			// Each model key is bound to one operation; the keys in CONTAINER_KEYS share one
			// ContainerOperation, and the field group keys come from FieldGroupSupport.
			registerEditControllerOperation(FIELD_TYPE, FieldTypeOperation.INSTANCE);
			for (String key : CONTAINER_KEYS) {
				registerEditControllerOperation(key, ContainerOperation.INSTANCE);
			}
			registerEditControllerOperation(PropertyEnum.DRILL_DOWN.getModelKey(), DrillDownOperation.INSTANCE);
			registerEditControllerOperation(USE_REFERENCE_NAME, UseReferenceNameOperation.INSTANCE);
			registerEditControllerOperation(MULTI_DIMENSION, DimensionListOperation.INSTANCE);
			registerEditControllerOperation(VALUE_CHANGE_ONLY_VIA_DATA_IMPORT, DataImportOnlyOperation.INSTANCE);
			registerEditControllerOperation(VALUE_CHANGE_ONLY_VIA_USER, UserOnlyOperation.INSTANCE);
			registerEditControllerOperation(FieldGroupSupport.FIELD_GROUP, FieldGroupOperation.INSTANCE);
			registerEditControllerOperation(FieldGroupSupport.IS_INDIVIDUAL_CONFIGURABLE, IndividualConfigurableOperation.INSTANCE);
		}

		/**
		 * Only positions hold further concepts.
		 */
		@Override
		protected UserActionList getNewNodeUserActionList(ConceptElement node, DOMExplorerDetailSection section) {
			// Only positions offer entries for new child nodes; every other type gets an empty
			// action list.
			if (!node.getFieldType().isPosition()) {
				return new UserActionList();
			}
			// Offers each concept type, then a separator, then a concept separator and a folder.
			return new DOMUserActions.NewNodeUserActionList(section, node,
				new NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.POSITION),
				new NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.FIELD),
				new NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.REFERENCE),
				new NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.FORMULA),
				new NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.SUM),
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				ConceptSeparatorElement.NEW_NODE_CONFIG,
				ConceptFolderElement.newNodeConfiguration);
		}

		@Override
		protected List<Class<? extends AbstractDOMNode>> getClassList() {
			// Keeps the allowed child classes in line with getNewNodeUserActionList, so no child
			// class is allowed for a non-position.
			if (!getNode().getFieldType().isPosition()) {
				return Collections.emptyList();
			}
			return Arrays.asList(ConceptElement.class, ConceptSeparatorElement.class, ConceptFolderElement.class);
		}
	}

	private static class FieldTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConceptElement, FieldType> {

		private static final long serialVersionUID = 6160826349871183712L;
		private static final FieldTypeOperation INSTANCE = new FieldTypeOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, ConceptElement node, FieldType value) {
			// Type changes go through setFieldType, which swaps the container and returns every
			// key that changed.
			return node.setFieldType(context, value);
		}

		@Override
		protected FieldType getValue(DOMUIContext context, ConceptElement node) {
			return node.getFieldType();
		}
	}

	/**
	 * Hands every field property on to the current container of the concept.
	 */
	private static class ContainerOperation implements AbstractDOMEditController.EditControllerOperation<ConceptElement, Object> {

		private static final long serialVersionUID = -5216036927347915440L;
		private static final ContainerOperation INSTANCE = new ContainerOperation();

		@Override
		public boolean isForcedProperty(ConceptElement node, String key) {
			// None of the container keys is a forced property.
			return false;
		}

		@Override
		public List<String> setValue(DOMUIContext context, String key, ConceptElement node, Object value) {
			// getContainer() is read on every call, so after a type change values go to the new
			// container.
			return node.getContainer().setValue(context, key, value);
		}

		@Override
		public Object getValue(DOMUIContext context, String key, ConceptElement node) {
			return node.getContainer().getValue(key);
		}
	}

	private static class DrillDownOperation implements AbstractDOMEditController.EditControllerOperation<ConceptElement, Object> {

		private static final long serialVersionUID = 3390520637409813291L;
		private static final DrillDownOperation INSTANCE = new DrillDownOperation();

		@Override
		public boolean isForcedProperty(ConceptElement node, String key) {
			return false;
		}

		@Override
		public List<String> setValue(DOMUIContext context, String key, ConceptElement node, Object value) {
			// confirmDataLoss is true here, so edits through the controller ask before drill-down
			// is switched off.
			return node.setDrillDown(context, key, value, true);
		}

		@Override
		public Object getValue(DOMUIContext context, String key, ConceptElement node) {
			// Reading goes straight to the container; only writing goes through setDrillDown.
			return node.getContainer().getValue(key);
		}
	}

	private static class UseReferenceNameOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConceptElement, Boolean> {

		private static final long serialVersionUID = -7092384826734619913L;
		private static final UseReferenceNameOperation INSTANCE = new UseReferenceNameOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, ConceptElement node, Boolean value) {
			return node.setUseReferenceName(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, ConceptElement node) {
			return node.isUseReferenceName();
		}
	}

	private static class DimensionListOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<ConceptElement, List<DimensionElement>> {

		private static final long serialVersionUID = 1502817617266512446L;
		private static final DimensionListOperation INSTANCE = new DimensionListOperation();

		@Override
		protected List<DimensionElement> getValue(DOMUIContext context, ConceptElement node) {
			// The key is read-only; the list comes from the parent cube and cannot be set through
			// this operation.
			return node.getDimensionList();
		}
	}

	private static class DataImportOnlyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConceptElement, Boolean> {

		private static final long serialVersionUID = -3183594302127411096L;
		private static final DataImportOnlyOperation INSTANCE = new DataImportOnlyOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, ConceptElement node, Boolean value) {
			return node.setValueChangeOnlyViaDataImport(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, ConceptElement node) {
			return node.isValueChangeOnlyViaDataImport();
		}
	}

	private static class UserOnlyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConceptElement, Boolean> {

		private static final long serialVersionUID = 8853719023167230811L;
		private static final UserOnlyOperation INSTANCE = new UserOnlyOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, ConceptElement node, Boolean value) {
			return node.setValueChangeOnlyViaUser(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, ConceptElement node) {
			// VALUE_CHANGE_ONLY_VIA_USER reads the flag through isValueChangeOnlyViaAdminUser,
			// which returns valueChangeOnlyViaUser.
			return node.isValueChangeOnlyViaAdminUser();
		}
	}

	private static class FieldGroupOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConceptElement, FieldGroupElement> {

		private static final long serialVersionUID = -2471340117862235046L;
		private static final FieldGroupOperation INSTANCE = new FieldGroupOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, ConceptElement node, FieldGroupElement value) {
			// Field group setting and reading go through methods inherited from the superclass.
			return node.setFieldGroup(context, value);
		}

		@Override
		protected FieldGroupElement getValue(DOMUIContext context, ConceptElement node) {
			return node.getFieldGroup();
		}
	}

	private static class IndividualConfigurableOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ConceptElement, Boolean> {

		private static final long serialVersionUID = 4413092880341286657L;
		private static final IndividualConfigurableOperation INSTANCE = new IndividualConfigurableOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, ConceptElement node, Boolean value) {
			// A null Boolean counts as false before it reaches the inherited setter.
			return node.setIsIndividualConfigurable(context, value != null && value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, ConceptElement node) {
			return node.isIndividualConfigurable();
		}
	}
}
