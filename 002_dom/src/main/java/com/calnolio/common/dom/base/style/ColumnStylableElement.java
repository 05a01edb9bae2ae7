package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Stylable Element einer Tabellenspalte.
 */
public class ColumnStylableElement implements StylableElement {

    private final List<AbstractStyleClassElement> styleClassElements = new ArrayList<AbstractStyleClassElement>();

    private final Map<AbstractStyleClassElement, StyleClassValueCondition> valueConditionMap
        = new HashMap<AbstractStyleClassElement, StyleClassValueCondition>();

    private final ScriptTableElement scriptTable;
    private final String columnName;

    private final int columnIndex;

    /**
     * Erzeugt ein neues Stylable Element für eine Tabellenspalte.
     *
     * @param scriptTable Tabellenelement, das die Spalte enthält
     * @param columnIndex Index der Spalte in der Tabelle
     * @param columnName Name der Spalte
     */
    public ColumnStylableElement(ScriptTableElement scriptTable, int columnIndex, String columnName) {
        this.columnIndex = columnIndex;
        this.columnName = columnName;
        this.scriptTable = scriptTable;
    }

    /**
     * Fügt eine Stilklasse hinzu.
     *
     * @param element StyleClassElement
     */
    public void addStyleClass(AbstractStyleClassElement element) {
        styleClassElements.add(element);
    }

    /**
     * Ordnet eine Stilklasse einem Value-Condition-Objekt zu.
     *
     * @param element Stilklasse, die hinzugefügt werden soll
     * @param condition Bedingung, unter der die Stilklasse definiert ist
     */
    public void putValueCondition(AbstractStyleClassElement element, StyleClassValueCondition condition) {
        // A later call for the same style class replaces its earlier condition.
        valueConditionMap.put(element, condition);
    }

    /**
     * Liefert den Index der Spalte
     *
     * @return columnIndex
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Löscht alle Stilklassen + Value-Conditions
     */
    public void reset() {
        // Both the list and the condition map are cleared together, so no condition stays behind
        // for a removed class.
        styleClassElements.clear();
        valueConditionMap.clear();
    }

    /**
     * Liefert die ID einer Standard-Stilklasse, die Default-Werte für Tabellenspalten enthält
     *
     * @return ID
     */
    @Override
    @NotNull
    public UUID getDefaultStyleClassID() {
        return DEFAULT_STYLE_TABLE_COLUMN;
    }

    @Override
    public boolean isUseUserDefinedStyleClasses() {
        return scriptTable.isUseUserDefinedStyleClassForColumns();
    }

    /**
     * {@inheritDoc}
     *
     * @return benutzerdefinierte StyleClassElement der Spalte
     */
    @Override
    @NotNull
    public List<AbstractStyleClassElement> getStyleClassElements() {
        // The live list is returned; callers' changes affect this element directly.
        return styleClassElements;
    }

    @Override
    public Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap() {
        return valueConditionMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NotNull
    public Map<PropertyType, StyleProperty> getLocalPropertyValues() {
        // Local values are stored per column name on the table, so two columns with the same name
        // share one map.
        Map<PropertyType, StyleProperty> localPropertyValues = scriptTable.getColumnLocalPropertyValues(columnName);
        // leere Map statt null liefern
        if (null == localPropertyValues) {
            // Changes to this substitute map are not stored on the table; writes only persist when
            // the table returned a map.
            localPropertyValues = new HashMap<PropertyType, StyleProperty>();
        }
        return localPropertyValues;
    }

    @Override
    public List<String> setLocalPropertyValues(DOMUIContext domUiContext, Map<PropertyType, StyleProperty> map) {
        // Local values are changed through the map from getLocalPropertyValues, not by replacing
        // the whole map.
        throw new UnsupportedOperationException("localProperties for columns will set over scriptTable");
    }

    @Override
    public List<String> setStyleClassList(DOMUIContext domUIContext, List<AbstractStyleClassElement> list) {
        throw new UnsupportedOperationException("styleClass will not added as a whole list, "
            + "but as single element via addStyleClass ");
    }

    @Override
    public List<String> setUseUserDefinedStyleClasses(DOMUIContext domUiContext, boolean userDefinedStyleClasses) {
        throw new UnsupportedOperationException("state will set over scriptTable");
    }
}
