/*
 * Stores one table column as a tree node whose settings sit in a container chosen by its
 * ColumnType: SumColumnContainer for sum columns, FormulaColumnContainer for formula columns and
 * DefaultColumnContainer otherwise. Most getters, and every key in CONTAINER_KEYS, are forwarded
 * to that container, so the column itself holds only the type and two restriction flags. Changing
 * the type replaces the container and copies six basic settings across. The nodes a sum or formula
 * column depends on are registered as subjects, and a change to them schedules validation. XML
 * reading and writing mirror each other attribute by attribute.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.AbstractLNTaxNode;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DefaultLNTaxEditController;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.ValueChangeRestrictionElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.sections.TableColumnDPSection;
import com.calnolio.common.dom.taxonomy.sections.TableColumnElementPanelModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of a taxonomy table. Its {@link ColumnType} decides whether values are entered (input
 * column), added up from the preceding columns (sum column) or calculated by a formula; the column
 * settings (data type, period type, debit/credit, enumeration, decimals) live in the column container.
 */
public class TableColumnElement extends AbstractLNTaxNode implements ValueEntryElement, DataTypeHolder, ValueChangeRestrictionElement, DOMNodeListener {

	private static final long serialVersionUID = -3046520739170217265L;

	public static final String COLUMN_TYPE = "keyColumnType";

	/** the keys answered by the column container */
	private static final String[] CONTAINER_KEYS = {"keyDataType", "keyPeriodType", "keyDebitCredit", "keyDebitCreditLookAndFeel",
		"keySelectionFromEnum", "keyDecimals", "keySubSum", "keyFormula", "keyVariableHolder", "keyHighlightFormulaResult"};

	/**
	 * Must always agree with the class of columnContainer; every code path that changes one of the
	 * two sets the other next.
	 */
	private ColumnType columnType;
	private DefaultColumnContainer columnContainer;
	private boolean valueChangeOnlyViaDataImport = false;
	private boolean valueChangeOnlyViaAdminUser = false;
	private final DOMEditController editController = new EditController(this);

	/**
	 * A new column is an input column until its {@link ColumnElementNodeConfiguration} sets the type.
	 */
	public TableColumnElement() {
		super();
		// The no-argument constructor is followed by ColumnElementNodeConfiguration, which
		// replaces both the type and the container.
		columnType = ColumnType.INPUT_COLUMN;
		columnContainer = createContainer(columnType);
	}

	public TableColumnElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
		// A missing attribute falls back to INPUT_COLUMN; a name that is not a ColumnType constant
		// makes valueOf throw IllegalArgumentException, so loading fails.
		columnType = ColumnType.valueOf(XMLUtil.getString(element, "columnType", ColumnType.INPUT_COLUMN.name()));
		// Mirrors createContainer but uses the container constructors that read their settings
		// from the same XML element.
		switch (columnType) {
			case SUM_COLUMN:
				columnContainer = new SumColumnContainer(this, importExportHandler, element);
				break;
			case FORMULA_COLUMN:
				columnContainer = new FormulaColumnContainer(this, importExportHandler, element);
				break;
			default:
				columnContainer = new DefaultColumnContainer(this, importExportHandler, element);
				break;
		}
		valueChangeOnlyViaDataImport = XMLUtil.getBoolean(element, "isValueChangeViaImport", false);
		valueChangeOnlyViaAdminUser = XMLUtil.getBoolean(element, "isValueChangeViaUser", false);
	}

	private DefaultColumnContainer createContainer(ColumnType type) {
		switch (type) {
			case SUM_COLUMN:
				return new SumColumnContainer(this);
			case FORMULA_COLUMN:
				return new FormulaColumnContainer(this);
			// Input columns and any other type besides SUM_COLUMN and FORMULA_COLUMN get a plain
			// DefaultColumnContainer.
			default:
				return new DefaultColumnContainer(this);
		}
	}

	// ------------------------------------------------------------------------------------------------
	// node basics

	@NotNull
	@Override
	public Data getTypeName() {
		return columnType.getNameData();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return columnType.getSymbol();
	}

	@Override
	protected int getDefaultIconId() {
		return Symbol.COLUMN_16.getIconID();
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		return new TableColumnDPSection(uiContext, new TableColumnElementPanelModel(uiContext, model, this),
			Collections.singletonList(DefaultLNTaxDPSection.DisplayComponents.ID), HelpID.create("ReportBookDesigner.Table"), mode, options);
	}

	@Override
	public String getHttpStructureIOName() {
		return columnType.getStructureIOName();
	}

	@Override
	public void fillHTTPOutputMap(Map<String, String> map) {
		super.fillHTTPOutputMap(map);
		DataType dataType = getDataType();
		// Data type and period type are only written to the map when set, so the output map has no
		// entries for missing values.
		if (dataType != null) {
			map.put(HTTP_OUTPUT_KEY_DATA_TYP, dataType.getStructureIOName());
		}
		if (getPeriodType() != null) {
			map.put(HTTP_OUTPUT_KEY_PERIOD_TYP, getPeriodType().name());
		}
	}

	/**
	 * The table the column belongs to, also through column folders.
	 */
	@Nullable
	public TableElement getParentTable() {
		// Starts from the future parent rather than the current one, then walks upward and skips
		// column folders; for a column in a folder in a table, the folder is passed over and the
		// table is returned. It returns null when no ancestor is a table.
		AbstractDOMNode parent = getFutureParent();
		while (parent != null && !(parent instanceof TableElement)) {
			parent = parent.getParent();
		}
		return (TableElement) parent;
	}

	/**
	 * The name of the column in the given language.
	 */
	public String getValueByLanguage(String languageID) {
		AbstractDOMRootNode root = getDOMRootNode();
		// Without a root node the label id "label" is used.
		String label = root != null ? root.getSelectedDOMLabel().getId() : "label";
		return getElementName(languageID, label);
	}

	public void fireNodeChanged(DOMExecutionContext context) {
		nodeChanged(context);
	}

	// ------------------------------------------------------------------------------------------------
	// column type and settings

	public ColumnType getColumnType() {
		return columnType;
	}

	public DefaultColumnContainer getColumnContainer() {
		return columnContainer;
	}

	public boolean isSum() {
		return columnType.isSum();
	}

	public boolean isFormula() {
		return columnType.isFormula();
	}

	/**
	 * Sum and formula columns are calculated; only input columns hold entered values.
	 */
	public boolean isCalculated() {
		return isSum() || isFormula();
	}

	/**
	 * Changing the type keeps the settings the new type can take over.
	 */
	private List<String> setColumnType(DOMUIContext context, ColumnType newType) {
		// Null or an unchanged type returns an empty list and keeps the current container with all
		// its settings.
		if (newType == null || newType == columnType) {
			return Collections.emptyList();
		}
		DefaultColumnContainer oldContainer = columnContainer;
		columnType = newType;
		// The old container is kept in a local only long enough to copy its values into the new
		// one.
		columnContainer = createContainer(newType);
		List<String> changed = new ArrayList<>();
		changed.add(COLUMN_TYPE);
		// Only these six settings are carried over; the sum, formula, variable and highlight
		// settings in CONTAINER_KEYS are not copied, so for example switching from a formula
		// column to an input column drops the formula, and the new container starts with its own
		// defaults for them.
		for (String key : new String[] {"keyDataType", "keyPeriodType", "keyDebitCredit", "keyDebitCreditLookAndFeel", "keySelectionFromEnum", "keyDecimals"}) {
			// The changed list gets COLUMN_TYPE plus whatever keys the new container reports for
			// the copied values.
			changed.addAll(columnContainer.setValue(context, key, oldContainer.getValue(key)));
		}
		nodeChanged(context);
		return changed;
	}

	@Nullable
	@Override
	public DataType getDataType() {
		return columnContainer.getDataType();
	}

	@Override
	public FormulaResultDataType getDataTypeForFormula() {
		DataType dataType = getDataType();
		// Returns null when the column has no data type.
		return dataType == null ? null : dataType.getFormulaResultDataType();
	}

	@Override
	public PeriodTypeEnum getPeriodType() {
		return columnContainer.getPeriodType();
	}

	@Nullable
	@Override
	public DebitCreditEnum getDebitCredit() {
		return columnContainer.getDebitCredit();
	}

	@Nullable
	@Override
	public DebitCreditLookAndFeelEnum getDebitCreditLookAndFeel() {
		return columnContainer.getDebitCreditLookAndFeel();
	}

	@NotNull
	@Override
	public DebitCreditConf getDebitCreditConf() {
		return columnContainer.getDebitCreditConf();
	}

	@Override
	public boolean hasDebitCreditLookAndFeel() {
		return getDebitCreditConf().isDebitCreditLookAndFeel();
	}

	/**
	 * Cells of a table have no detail outline.
	 */
	@Nullable
	@Override
	public DetailOutlineEnum getDetailOutline() {
		return null;
	}

	@Override
	public FormattedNumber getDecimalsAsFormattedNumber() {
		return columnContainer.getDecimals();
	}

	/**
	 * Tables have no dimensions.
	 */
	@Override
	public List<DimensionElement> getDimensionList() {
		return Collections.emptyList();
	}

	@Override
	public EnumElement getSelectedEnum() {
		return columnContainer.getSelectedEnum();
	}

	/**
	 * The enumeration the values of a choice column are taken from.
	 */
	public EnumElement getEnumeration() {
		return columnContainer.getSelectedEnum();
	}

	@Override
	public DrillDownEnum getDrillDown() {
		return DrillDownEnum.DEACTIVATED;
	}

	/**
	 * The columns a sum column adds up or the nodes a formula column refers to.
	 */
	public Iterator<AbstractDOMNode> getRelevantNodesForCalculation() {
		// Only sum and formula containers have dependencies; an input column returns an empty
		// iterator, so it registers no subjects.
		if (columnContainer instanceof SumColumnContainer) {
			return ((SumColumnContainer) columnContainer).getRelevantColumns();
		} else if (columnContainer instanceof FormulaColumnContainer) {
			return ((FormulaColumnContainer) columnContainer).getFormulaContainer().getRelevantNodes();
		}
		return IteratorUtil.getEmptyIterator();
	}

	@Override
	public boolean isValueChangeOnlyViaDataImport() {
		return valueChangeOnlyViaDataImport;
	}

	@Override
	public boolean isValueChangeOnlyViaAdminUser() {
		return valueChangeOnlyViaAdminUser;
	}

	private List<String> setValueChangeOnlyViaDataImport(DOMUIContext context, Boolean value) {
		// Null counts as false; unchanged values return an empty list without firing a change.
		boolean newValue = value != null && value;
		if (newValue == valueChangeOnlyViaDataImport) {
			return Collections.emptyList();
		}
		valueChangeOnlyViaDataImport = newValue;
		nodeChanged(context);
		// The returned key is the edit key registered in the controller, not the XML attribute
		// name "isValueChangeViaImport".
		return Collections.singletonList("keyValueChangeOnlyViaDataImport");
	}

	private List<String> setValueChangeOnlyViaAdminUser(DOMUIContext context, Boolean value) {
		boolean newValue = value != null && value;
		if (newValue == valueChangeOnlyViaAdminUser) {
			return Collections.emptyList();
		}
		valueChangeOnlyViaAdminUser = newValue;
		nodeChanged(context);
		// Edit key and XML attribute differ here as well: "keyValueChangeOnlyViaUser" against
		// "isValueChangeViaUser".
		return Collections.singletonList("keyValueChangeOnlyViaUser");
	}

	// ------------------------------------------------------------------------------------------------
	// listening, validation, XML

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		Iterator<AbstractDOMNode> it = getRelevantNodesForCalculation();
		while (it.hasNext()) {
			AbstractDOMNode node = it.next();
			// Null nodes from the iterator are skipped and never registered.
			if (node != null) {
				subjects.add(node);
			}
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		if (context != null) {
			// Only schedules validation, and only when an execution context is present.
			context.getNodeValidationManager().scheduleValidation(this);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		// Only formula columns react to a removed node by updating their formula and scheduling
		// validation; other column types do nothing here.
		if (columnContainer instanceof FormulaColumnContainer) {
			((FormulaColumnContainer) columnContainer).getFormulaContainer().nodeKilled(node);
			if (context != null) {
				context.getNodeValidationManager().scheduleValidation(this);
			}
		}
	}

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);
		DataType dataType = getDataType();
		// A column without a data type skips the type check; otherwise a type not allowed for the
		// column type adds a message listing the allowed ones.
		if (dataType != null && !columnType.isValidDataType(dataType)) {
			messages.add(columnType.getPossibleCandidatesMessage(dataType));
		}
		// Container-specific checks run after the type check, adding to the same message list.
		columnContainer.validate(messages);
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// These attribute names are the ones read in the XML constructor; the container then
		// writes its own settings into the same element.
		element.setAttribute("columnType", XMLUtil.toString(columnType.name()));
		element.setAttribute("isValueChangeViaImport", XMLUtil.toString(valueChangeOnlyViaDataImport));
		element.setAttribute("isValueChangeViaUser", XMLUtil.toString(valueChangeOnlyViaAdminUser));
		columnContainer.fillXMLElement(element);
	}

	// ------------------------------------------------------------------------------------------------

	/**
	 * Creates a column of the given type.
	 */
	public static class ColumnElementNodeConfiguration extends DOMUserActions.NewNodeConfiguration<TableColumnElement> {

		private final ColumnType columnType;

		public ColumnElementNodeConfiguration(@NotNull Data name, Symbol symbol, ColumnType columnType) {
			super(TableColumnElement.class, name, symbol);
			this.columnType = columnType;
		}

		@Override
		protected void configureNewNode(TableColumnElement node, AbstractDOMNode parent) {
			super.configureNewNode(node, parent);
			node.columnType = columnType;
			node.columnContainer = node.createContainer(columnType);
		}
	}

	private static class EditController extends DefaultLNTaxEditController<TableColumnElement> {

		private static final long serialVersionUID = 5523186093862751790L;

		EditController(TableColumnElement column) {
			super(column);
			registerEditControllerOperation(COLUMN_TYPE, ColumnTypeOperation.INSTANCE);
			// One shared ContainerOperation serves every container key; the key itself tells it
			// which setting to read or write.
			for (String key : CONTAINER_KEYS) {
				registerEditControllerOperation(key, ContainerOperation.INSTANCE);
			}
			registerEditControllerOperation("keyValueChangeOnlyViaDataImport", DataImportOnlyOperation.INSTANCE);
			registerEditControllerOperation("keyValueChangeOnlyViaUser", AdminUserOnlyOperation.INSTANCE);
		}

		@Override
		protected UserActionList doGetUserActionList(TableColumnElement node, DOMExplorerDetailSection section) {
			// Column menu: navigation, cut and copy, delete, and rename, in that order with
			// separators between the groups.
			UserActionList result = new UserActionList();
			result.add(new DOMUserActions.AsRootUserAction(section, node, false));
			result.add(new DOMUserActions.OneFolderUpUserAction(section, false));
			result.addSeparator();
			result.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
			result.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
			result.add(new DOMUserActions.DeleteNodeUserAction(section, node));
			result.addSeparator();
			result.add(new DOMUserActions.RenameUserAction(section, node));
			return result;
		}
	}

	private static class ColumnTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TableColumnElement, ColumnType> {

		private static final long serialVersionUID = -4427338823090316437L;
		private static final ColumnTypeOperation INSTANCE = new ColumnTypeOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, TableColumnElement node, ColumnType value) {
			// All checks, container replacement and copying of settings happen in setColumnType.
			return node.setColumnType(context, value);
		}

		@Override
		protected ColumnType getValue(DOMUIContext context, TableColumnElement node) {
			return node.getColumnType();
		}
	}

	private static class ContainerOperation implements AbstractDOMEditController.EditControllerOperation<TableColumnElement, Object> {

		private static final long serialVersionUID = 1927004425101783104L;
		private static final ContainerOperation INSTANCE = new ContainerOperation();

		@Override
		public boolean isForcedProperty(TableColumnElement node, String key) {
			// No container key is treated as forced, so they follow the normal change handling of
			// the edit controller.
			return false;
		}

		@Override
		public List<String> setValue(DOMUIContext context, String key, TableColumnElement node, Object value) {
			// The container decides which keys it accepts and reports which keys changed.
			return node.getColumnContainer().setValue(context, key, value);
		}

		@Override
		public Object getValue(DOMUIContext context, String key, TableColumnElement node) {
			return node.getColumnContainer().getValue(key);
		}
	}

	private static class DataImportOnlyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TableColumnElement, Boolean> {

		private static final long serialVersionUID = 7002380283451206683L;
		private static final DataImportOnlyOperation INSTANCE = new DataImportOnlyOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, TableColumnElement node, Boolean value) {
			return node.setValueChangeOnlyViaDataImport(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, TableColumnElement node) {
			return node.isValueChangeOnlyViaDataImport();
		}
	}

	private static class AdminUserOnlyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TableColumnElement, Boolean> {

		private static final long serialVersionUID = -7640924766384651339L;
		private static final AdminUserOnlyOperation INSTANCE = new AdminUserOnlyOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, TableColumnElement node, Boolean value) {
			return node.setValueChangeOnlyViaAdminUser(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, TableColumnElement node) {
			return node.isValueChangeOnlyViaAdminUser();
		}
	}
}
