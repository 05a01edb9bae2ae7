/*
 * Contract for nodes that hold a formula container, a dimension list and a data type; getFormula
 * reads the keyFormula value from the container and casts it to String. The default
 * dimension-column setter returns a function. For a ConceptElement argument, that function returns
 * the concept's dimensions that are missing from this holder's list, keyed by UUID; for any other
 * argument the map is empty.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.other.UUID;

public interface FormulaContainerHolder
{
    default String getFormula()
    {
        return (String) getFormulaContainer().getValue("keyFormula");
    }

    FormulaContainer getFormulaContainer();

    void fireNodeChanged(DOMExecutionContext execContext);

    List<DimensionElement> getDimensionList();

    DataType getDataType();
    
    default public Function<DataTypeHolder, Map<UUID, DimensionElementElementInterface>> getDefaultDimensionColumnSetter()
    {
    	return t -> {
    		Map<UUID, DimensionElementElementInterface> elementMap = new HashMap<>();
            // add the concept's dimension elements that are not already in this holder's list
            if (t instanceof ConceptElement)
            {
            	// The holder's list is copied into a HashSet so that each membership test is a
            	// hash lookup. For example, holder [A, B] and concept [A, B, C] give a map with
            	// only C under its UUID.
            	final Set<DimensionElement> formulaElements = new HashSet<DimensionElement>(getDimensionList());
                for (final DimensionElement e : ((ConceptElement) t).getDimensionList())
                {
                	if (!formulaElements.contains(e))
                	{
                		elementMap.put(e.getUUID(), e);
                	}
                }
            }
            return elementMap;
    	};
	}
}
