package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.DataScenePassValue;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ScenePassContainer;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ScenePassValue;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ScenePassValuesValidator;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.ScriptTableScenePassValue;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Model of the ListEditor displaying all changeable scene values
 */
final class ScenePassListEditorModel extends AbstractPanelModelListEditorModel<ScenePassValue> {

	private final DOMDPSectionModel sectionModel;
	private final ScenePassContainer scenePassContainer;
	private final AbstractDOMNode[] nodes;
	private final DOMUIContext context;
	/**
	 * This format and its Input/Reference editor are static, so every model instance shares them.
	 */
	private static final LNCellFormat valueSourceFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	static {
		final ListSelectionField valueSourceEditor = new ListSelectionField(new Object[]{
				ValueSourceCapable.ValueSource.Input,
				ValueSourceCapable.ValueSource.Reference
		});
		valueSourceFormat.setCellEditor(valueSourceEditor);
	}

	/**
	 * Basic cellformat, this can be the cellformat for the complete valuescolumn, or if the source of the
	 * invoked variableField is a element the cellformat can be modified to the representing
	 * format.
	 */
	private final LNCellFormat targetFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat referenceFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	/**
	 * Static and shared: getInputCellFormat replaces its cell editor on every call. The format
	 * therefore shows the editor of whichever row asked last.
	 */
	private static final LNCellFormat scriptTableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	/**
	 * Cache of value formats, one per DataType for this instance. The first
	 * isLastColumn flag seen for a type decides the cached format.
	 */
	private final Map<DataType, LNCellFormat> dataTypeFormats = new HashMap<>();

	/**
	 * Returns a new {@link ScenePassListEditorModel} instance
	 * @param sectionModel	gives the source of the DetailPanel
	 * @param context		gives the ActionMask context
	 * @param node			gives the nodes from the Action
	 * @param element		gives the element from the Action
	 */
	@SuppressWarnings("OptionalGetWithoutIsPresent")
	ScenePassListEditorModel(final DOMDPSectionModel sectionModel, final DOMUIContext context, final AbstractDOMNode[] node, final SceneElement element) {
		super(sectionModel, 0, 4, LNTableCellType.STRING_CELL_TYPE, "keyScenePassContainer");
		this.sectionModel = sectionModel;
		this.context = context;
		// The nodes are copied defensively, and a null array stays null. They are used as the
		// selection roots for Reference values.
		this.nodes = node == null ? null : Arrays.copyOf(node, node.length);
		scenePassContainer = sectionModel.get("keyScenePassContainer");
		// Without an element, targetFormat keeps the default editor, so column 0 gets no variable
		// selection editor.
		if (element != null) {
			// editor for variablefield
			targetFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(
					AbstractValueElementValidator.createForVariable(sectionModel, UIText.DE("Bitte wählen Sie ein Feld oder eine Tabelle!")),
					element));
		}
	}

	/**
	 * Returns the ValuesList
	 */
	@Override
	protected List<ScenePassValue> getList() {
		return scenePassContainer.getValuesList();
	}

	/**
	 * Overridden method from Model, called by the ListEditor to delete selected rows
	 * based on given parameter
	 *
	 * @param rows the number of the rows from where the ScenePassValues are deleted
	 */
	@Override
	public void removeRows(final List<Integer> rows) {
		scenePassContainer.remove(rows);
		fireModelChanged();
	}

	/**
	 * Called to get information about the maximum of columns in the List
	 *
	 * @return the number of columns in the List
	 */
	public int getColumnCount() {
		return 4;
	}

	/**
	 * Called for inserting Row at given index and creating a new
	 * given valueElements
	 *
	 * @param index        	the number of the rows, where a new ScenePassValuesrow is created
	 * @param valueElement 	is the target element where the user wants to change to
	 */
	@SuppressWarnings("SuspiciousMethodCalls")
	public void insertRow(final int index, final Object valueElement) {
		final ScenePassValue scenePassValue = ScenePassValue.createScenePassValue((AbstractValueElement<?>) valueElement);
		scenePassContainer.insertElement(index, scenePassValue);
		fireModelChanged();
	}

	/**
	 * This method get the information from the component where it has been called and the row of
	 * check from the listeditor. Based on 2 values this method setting the information for the
	 * component
	 *
	 * @param row    the value from the table listeditor model/this is the value for the id of the arraylist
	 * @param column the value from the table listeditor model
	 * @return the value from the component
	 */
	@SuppressWarnings({"OptionalGetWithoutIsPresent", "ConstantConditions"})
	public Object getValue(final int row, final int column) {
		// Columns: 0 = target variable, 1 = data type name, 2 = value source, 3 = value.
		final ScenePassValue scenePassValue = getList().get(row);
		if (column == 0) {
			return scenePassValue.getTargetDOMElement();
		} else if (column == 1) {
			final Object dataObject = scenePassValue.getTargetDOMElement().getValue();
			if(dataObject == null)
				return null;
			// Values that are not Data are treated as script tables. For Data with no matching
			// ParameterDataType, the data type cell shows Text.NIL.
			final ParameterDataType outType = dataObject instanceof Data
					? ParameterDataType.getParameterDataTypeFor(((Data) dataObject).getDataType())
					: ParameterDataType.SCRIPT_TABLE_PARAMETER_DATA_TYPE;
			if(outType == null) {
				return Text.NIL;
			}
			return outType.getDisplayName();
		} else if (column == 2) {
			return getList().get(row).getValueSource();
		} else {
			return getList().get(row).toDisplayObject();
		}
	}

	/**
	 * Used if a row from the tableeditorpanel are changed
	 * in a tablecolumn,based on the id from and the id to, the information from the Arraylist
	 * moved/changed
	 *
	 * @param fromIndex the id from the original indedx of the row
	 * @param toIndex   the id from the sourceIndex of the row
	 */
	public void moveRow(final int fromIndex, final int toIndex) {
		scenePassContainer.moveElements(fromIndex, toIndex);
		fireModelChanged();
	}

	/**
	 * This method get the information from the component (user) where it has been called and the row of
	 * check from the listeditor. Based on 2 values this method takes information and storing it for
	 * the Activity
	 *
	 * @param row         the value from the table listeditor model; this is the value for the id of the arraylist
	 * @param column      the value from the table listeditor model
	 * @param changeValue user changed value stored in the arraylist from scenepassvalues
	 */
	@SuppressWarnings({"SuspiciousMethodCalls", "OptionalGetWithoutIsPresent"})
	public void setValue(final int row, final int column, final Object changeValue) {
		final ScenePassValue scenePassValue = scenePassContainer.getValuesList().get(row);
		if (column == 0) {
			// Choosing a new target replaces the whole row, which drops the old source and value.
			scenePassContainer.setScenePassValue(row, ScenePassValue.createScenePassValue((AbstractValueElement<?>) changeValue));
		} else if (column == 2) {
			final ValueSourceCapable.ValueSource valueSource = (ValueSourceCapable.ValueSource) changeValue;
			// handover the informations if user changed the ValueSource in the dropdownmenu
			scenePassContainer.setScenePassValue(row, ScenePassValue.createScenePassValue(scenePassValue.getTargetDOMElement(), valueSource));
		} else if (column == 3) {
			scenePassContainer.setScenePassValue(row, ScenePassValue.createScenePassValue(scenePassValue.getTargetDOMElement(), scenePassValue.getValueSource(), changeValue));
		} else {
			// Column 1, the data type, is derived and cannot be edited.
			throw new IllegalArgumentException("snh: setValue is only allowed for columnIndex 0 and 2 and 3!");
		}
		fireModelChanged();
	}

	/**
	 * Called for actual columns in the List to set the format
	 * between options (target, valuesource, value) for the Actual column. For any other
	 * column it returns null.
	 *
	 * @param row    the int, set by the listeditor from listeditormodel
	 * @param column the int, set by the listeditor from listeditormodel/this is for the actual tablecolumn
	 * @return Null or the basic cellformat
	 */
	@SuppressWarnings("SuspiciousMethodCalls")
	public LNCellFormat getCellFormat(final int row, final int column) {
		if (column == 0) {
			return targetFormat;
		}
		if (column == 2) {
			return valueSourceFormat;
		} else if (column == 3) {
			// Column 3 counts as the master column only if the superclass reports it as such. That
			// decides which format the value cell gets.
			final boolean isMasterColumn = getMasterColumnIndex() == column;
			return getRowCellFormat(row, isMasterColumn);
		}
		return null;
	}

	/**
	 * Returns the Cellformat from the masterColumn for a row which not includes data
	 *
	 * @return default CellFormat (targetFormat)
	 */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return targetFormat;
	}

	/**
	 * Used for setting the count of the columnRows
	 *
	 * @return the Number of Rows for the columnlabels
	 */
	public int getColumnLabelRowCount() {
		return 1;
	}

	/**
	 * Overridden method from model, used for setting the labels for target value valuesource
	 *
	 * @param columnIndex    the number for the index inside the columns
	 * @param valueRowIndex  the number for the index inside the rows
	 * @return               The textcomponent based on the answer conditions
	 */
	@Override
	@NotNull
	public Data getColumnLabel(final int columnIndex, final int valueRowIndex) {
		if (columnIndex == 0) {
			return UIText.DE("Variable");
		}
		if (columnIndex == 1) {
			return UIText.DE("Datentyp");
		}
		if (columnIndex == 2) {
			return UIText.DE("Werteherkunft");
		} else if (columnIndex == 3) {
			return UIText.DE("Wert");
		} else {
			return Text.NIL;
		}
	}

	/**
	 * Overridden method from Model, based on the given column and row, the compound relationship
	 * between the cells is set; every label cell spans only itself
	 *
	 * @param column column is the given columnid inside the listeditor
	 * @param row    row is the given rowid inside the listeditor
	 * @return the cellspanning
	 */
	@Override
	public int getColumnLabelCellSpanning(final int column, final int row) {
		return 1;
	}

	/**
	 * Resolve the Format of the Value by the valuesource or by the stored information inside
	 * the tablecolumns.
	 *
	 * @param onScenePassValuePosition the number for the info stored in the list
	 * @param lastColumn               boolean for the information, if this is the master column or not
	 * @return                         returns the cellformat, if the value is an reference,
	 *                                 on an ScenePassValue element or an input of the selected actionparameter
	 */
	private LNCellFormat getRowCellFormat(final int onScenePassValuePosition, final boolean lastColumn) {
		final ScenePassValue scenePassValue = scenePassContainer.getValuesList().get(onScenePassValuePosition);
		LNCellFormat result = null;
		final ValueSourceCapable.ValueSource valueSource = scenePassValue.getValueSource();
		if (valueSource == ValueSourceCapable.ValueSource.Input) {
			result = getInputCellFormat(scenePassValue, lastColumn);
		} else if (valueSource == ValueSourceCapable.ValueSource.Reference) {
			// A Reference gets a new validator for each request, bound to this row position. Any
			// other value source gives a null format.
			result = getReferenceCellFormat(onScenePassValuePosition);
		}
		return result;
	}

	/**
	 * This will be from the ListeditorComponent, which include the components to change the
	 * column values and responsible for the changes.
	 *
	 * @param onScenePassValuePosition the number for the info stored in the list
	 * @return                         returns the cellformat, if the value is an reference,
	 *                                 on an ScenePassValue element
	 */
	private LNCellFormat getReferenceCellFormat(final int onScenePassValuePosition) {
		// The cell editor on the shared referenceFormat is replaced on every call, so the format
		// fits the row last asked for.
		referenceFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(
				new ScenePassValuesValidator(sectionModel, onScenePassValuePosition),
				nodes));
		return referenceFormat;
	}

	/**
	 * This will be from the ListeditorComponent, which include the components to change the
	 * column values and responsible for the changes.
	 *
	 * @param isLastColumn             boolean for the information, if this is the master column or not
	 * @param scenePassValue           component for the scenePassValueList
	 * @return                         returns the cellformat, if the value is an reference,
	 *                                 on an ScenePassValue element or an input of the selected actionparameter
	 */
	@SuppressWarnings({"SuspiciousMethodCalls", "OptionalGetWithoutIsPresent"})
	private LNCellFormat getInputCellFormat(final ScenePassValue scenePassValue, final boolean isLastColumn) {
		if (scenePassValue instanceof ScriptTableScenePassValue) {
			final ScriptTableElement scriptTableElement = (ScriptTableElement) scenePassValue.getTargetDOMElement();
			scriptTableFormat.setCellEditor(new ScriptTableCellEditor(context, scriptTableElement));
			return scriptTableFormat;
		}
		// Every value that is not a script table is assumed to be a DataScenePassValue holding
		// Data.
		final Data data = ((DataScenePassValue) scenePassValue).getTargetDOMElement().getValue();
		if (data == null) {
			return null;
		}
		final DataType dataType = data.getDataType();
		if (dataTypeFormats.containsKey(dataType)) {
			return dataTypeFormats.get(dataType);
		}
		LNCellFormat valueDataCellFormat = null;
		valueDataCellFormat = DataTypeCellFormatFactory.getCellFormatForDataType(context, UserDefinedDataType.valueOf(dataType), isLastColumn).cloneFormat();
		dataTypeFormats.put(dataType, valueDataCellFormat);
		return valueDataCellFormat;
	}

}
