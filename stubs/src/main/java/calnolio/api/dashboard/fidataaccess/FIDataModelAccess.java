package calnolio.api.dashboard.fidataaccess;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.calnolio.lisa.datawrapper.data.ScriptTable;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import calnolio.api.dashboard.context.ActivatableContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.ui_node.UINode;
import ln.ui_node._impl.ActivatableUINode;
import ln.ui_node.control.selection.UITreeSelectionBase;
import ln.ui_visual.Visual;
import ln.ui_visual.control.InputField;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FIDataModelAccess}: reads and checks
 * values that identify FI data model elements (by URI path or OID) and offers the controls to choose them.
 * <p>
 * The FI data model server can't be had: this plain stand-in has no FI elements. Values are shown as they are stored,
 * checks accept every value, the lists of elements to choose from are empty, and the model never changes.
 */
public class FIDataModelAccess {
	private final IdentifierFieldDataType identifierFieldDataType;
	private final Map<FICategory, Set<FIDataModelListener>> listeners = new ConcurrentHashMap<>();

	public FIDataModelAccess(IdentifierFieldDataType identifierFieldDataType) {
		this.identifierFieldDataType = identifierFieldDataType;
	}

	public IdentifierFieldDataType getIdentifierFieldDataType() {
		return identifierFieldDataType;
	}

	/** What a control shows for the stored value; without the model's element names, the value itself. */
	public Object toDisplayValue(FICategoryHelper configuration, Data value) {
		return value;
	}

	/** The value to store for an element chosen in a control; the chosen value itself when it is a data value. */
	public Data toData(Object element, FICategory category) {
		return element instanceof Data<?> d ? d : null;
	}

	/** The value as the model accepts it; without the model every value is accepted as it is. */
	public Data validateValue(Object dataProvider, Data value, FICategoryHelper configuration) {
		return value;
	}

	/** The table with the rows the model accepts; without the model every row is accepted. */
	public ScriptTable validateTable(Object dataProvider, ScriptTable table, FICategoryHelper configuration) {
		return table;
	}

	/** The values of the category's elements to choose from; without the model there are none. */
	public List<Data> getDataListForFICategory(Object dataProvider, FICategoryHelper configuration) {
		return List.of();
	}

	/**
	 * The control of an input field with FI values: chooses an element of the configured category or takes its
	 * identifying value typed in, and edits the field's value in the data provider.
	 */
	public Visual createVisualForInputFieldElement(ActivatableContext context, DataProvider dataProvider, DashboardDataKey key,
			FICategoryHelper configuration) {
		DataType<?> type = FIValueChoice.dataTypeOf(configuration, identifierFieldDataType);
		InputField field = new InputField(Identifier.NIL, UserDefinedDataType.valueOf((DataType) type));
		field.propValue().synchronizeWith(dataProvider.getProperty(key));
		return field;
	}

	/** The editor of a table cell with FI values: a tree of the category with its elements to choose from. */
	public ActivatableUINode<UITreeSelectionBase> createSelectionUINodeForCell(UIContext context, DataProvider dataProvider,
			FICategoryHelper configuration) {
		FICategory category = configuration == null ? null : configuration.getFICategory();
		Object root = category == null ? "" : category.getName();
		UITreeSelectionBase node = new UITreeSelectionBase(root,
				parent -> parent == root ? getDataListForFICategory(dataProvider, configuration) : List.of());
		return new ActivatableUINode<>(node, () -> {
		}, () -> {
		});
	}

	/** The field of an input field with FI values on a dashboard: chooses an element of the category or takes the value typed in. */
	public UINode createSelectionFieldForInputFieldElement(ActivatableContext context, DataProvider dataProvider, DashboardDataKey key,
			FICategoryHelper configuration) {
		return new UINode(FIValueChoice.createField(dataProvider, key, FIValueChoice.dataTypeOf(configuration, identifierFieldDataType),
				getDataListForFICategory(dataProvider, configuration)));
	}

	/** The cell editor of a table column with FI values. */
	public LNCellEditor createSelectionFieldForTableColumn(UIContext context, DataProvider dataProvider, DashboardDataKey key,
			FICategoryHelper configuration) {
		return new FIValueChoice.CellEditor(FIValueChoice.dataTypeOf(configuration, identifierFieldDataType),
				getDataListForFICategory(dataProvider, configuration));
	}

	/** The access to a part of the model registered under the key; {@code null} when none is (without the server: never). */
	public SubModelAccessProviderService.FIDataSubModelAccess getSubModelAccess(String key) {
		return SubModelAccessProviderService.get(key);
	}

	public void registerFIDataModelListener(FICategory category, FIDataModelListener listener) {
		listeners.computeIfAbsent(category, c -> new CopyOnWriteArraySet<>()).add(listener);
	}

	public void deregisterFIDataModelListener(FICategory category, FIDataModelListener listener) {
		Set<FIDataModelListener> set = listeners.get(category);
		if (set != null) {
			set.remove(listener);
		}
	}
}
