package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

/**
 * Pivot dimension model holding references to selected elements of each
 * dimension of the pivot panel.
 * <p>
 * For each dimension exactly one child is referenced by a name. There are two
 * special names for the row and colum dimension (see
 * {@link #COLUMN_DIMENSION_KEY} and {@link #ROW_DIMENSION_KEY}.
 * 
 */
final class PivotDimensionModel extends AbstractPanelModel implements CubeDimensionElementElementProvider {

    static final String COLUMN_DIMENSION_KEY = "columnDimension";
    static final String ROW_DIMENSION_KEY = "rowDimension";

    /**
     * The reserved row and column keys share this map with dimension identifiers, so a dimension
     * must not be named like them.
     */
    private final Map<String, DimensionElementElementInterface> selections = new HashMap<String, DimensionElementElementInterface>(); 

    public void init(List<DimensionElement> dimensions) {
        // Registers every dimension with a null selection, so contains() is true for all cube
        // dimensions.
        for (DimensionElement d : dimensions) {
            set(d.getIdentifier(), null);
        }
    }

    @Override
    public final void set(String key, Object value) {
        // Only dimension element elements or null may be stored; other values would fail the cast
        // below.
        assert value == null || value instanceof DimensionElementElementInterface;
        // Setting an existing key to an equal value fires no change event; a new key always fires,
        // even with null.
        if (Util.equals(get(key), value) && selections.containsKey(key)) {
            return;
        }
        selections.put(key, (DimensionElementElementInterface)value);
        firePropertyChange(key);
    }

    @Override
    public final Object get(String key) {
        return selections.get(key);
    }

    public boolean contains(String key) {
        return selections.containsKey(key);
    }

	@Override
	public DimensionElementElementInterface getDimensionElementElement(String dimensionName) {
		return selections.get(dimensionName);
	}
}
