package calnolio.api.dashboard.fidataaccess;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.Data;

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
