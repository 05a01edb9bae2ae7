package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Die Klasse {@code AbstractLocalPropertyValueListEditorModel} bildet die Logik für einen
 * Listeneditor, welcher die lokal geänderten {@link PropertyType}-Werte eines Elementes
 * tabellarisch anzeigt.
 */
public abstract class AbstractLocalPropertyValueListEditorModel
    extends AbstractColumnBasedPanelModelListEditorModel<PropertyType>
    implements PreviewPerspective.PreviewChangeListener {

    private final PreviewPerspective previewPerspective;
    private final DOMUIContext domUIContext;
    private final String propertyName;
    private final List<SpannedColumn> columns = new ArrayList<SpannedColumn>();
    private List<PropertyType> cachedRows = null;

    /**
     * Erzeugt ein neues {@code AbstractLocalPropertyValueListEditorModel}. Nach dem Erzeugen muss
     * der {@link PreviewPerspective.PreviewChangeListener} an der korrespondierenden
     * {@link PreviewPerspective} registriert werden.
     *
     * @param domUIContext der benutzte {@link DOMUIContext}
     * @param model das {@link DOMDPSectionModel} dieser Tabelle
     * @param propertyName der Name der Property für die Tabelle
     * @param previewPerspective die {@link PreviewPerspective}, auf der die Vorschau aufbaut
     */
    protected AbstractLocalPropertyValueListEditorModel(
        DOMUIContext domUIContext, DOMDPSectionModel model,
        String propertyName, PreviewPerspective previewPerspective) {
        super(model, 0, propertyName, "keyLookAndFeel");

        this.previewPerspective = previewPerspective;
        this.domUIContext = domUIContext;
        this.propertyName = propertyName;

        columns.add(new PropertyNameColumn());
        columns.add(new ChangedFlagColumn());
    }

    /**
     * Diese Methode wird nicht unterstützt.
     */
    public void insertRow(int row, Object value) {
        throw new UnsupportedOperationException("it isn't intended that you insert row");
    }

    /**
     * Liefert kein Format für die Masterspalte einer leeren Zeile.
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Rows are rebuilt lazily, so any property change drops the cached, sorted list before
        // listeners re-read it; without this the table would keep showing stale rows.
        cachedRows = null;
        super.propertyChange(evt);
    }

    @Override
    public void previewChanged() {
        // A preview change is routed through the normal property-change path under this model's
        // property name, so it also clears the row cache and notifies the base class.
        propertyChange(new PropertyChangeEvent(this, propertyName, null, null));
    }

    @Override
    public int getColumnLabelCellSpanning(int column, int row) {
        // Label spanning comes straight from the column, so a checkbox column spanning 2 makes its
        // header cover two cells.
        return getColumnList().get(column).getColumnSpanning();
    }

    /**
     * Liefert die sortierten Zeilen zurück; sie werden bis zur nächsten Änderung zwischengespeichert.
     */
    @Override
    protected final List<PropertyType> getList() {
        try {
            if (cachedRows == null) {
                // The result of doCreateRowList is copied before sorting, so an unmodifiable or
                // shared collection from a subclass is never sorted in place; PropertyType must be
                // Comparable for the sort.
                cachedRows = new ArrayList<PropertyType>(doCreateRowList());
                Collections.sort(cachedRows);
            }
        } catch (UnsupportedOperationException ex) {
            // An UnsupportedOperationException from building or sorting the rows is passed on
            // unchanged to the caller.
            throw unwrapException(ex);
        }

        // The same list instance is returned until the next propertyChange, so callers see one
        // stable row order between changes.
        return cachedRows;
    }

    /**
     * Liefert die Spalten zurück.
     */
    @Override
    protected final List<SpannedColumn> getColumnList() {
        return columns;
    }

    /**
     * Fügt eine Spalte zu dieser Tabelle hinzu.
     *
     * @param column die hinzuzufügende Spalte
     */
    protected final void addColumn(SpannedColumn column) {
        columns.add(column);
    }

    /**
     * Liefert den {@link PropertyType} für eine bestimmte Reihe.
     *
     * @param row die Reihe
     *
     * @return der entsprechende {@link PropertyType}
     */
    protected final PropertyType getPropertyType(int row) {
        // Row indices refer to the sorted cached list, not to the order returned by
        // doCreateRowList.
        return getList().get(row);
    }

    /**
     * Liefert die {@link PreviewPerspective} dieser Tabelle.
     *
     * @return die {@link PreviewPerspective} dieser Tabelle
     */
    protected final PreviewPerspective getPreviewPerspective() {
        return previewPerspective;
    }

    /**
     * Registriert diese Tabelle als {@code PreviewChangeListener} an der {@link PreviewPerspective}.
     */
    final void registerPreviewListener() {
        // Must be called after construction, otherwise previewChanged never fires and the rows
        // stay cached across preview changes.
        previewPerspective.addPreviewChangeListener(this);
    }

    /**
     * Liefert die Map der lokal geänderten Werte des zugrundeliegenden Elementes.<br />
     * Die Rückgabe kann {@code null} sein.
     *
     * @return die {@link Map} der lokal geänderten Werte des zugrundeliegenden Elementes
     */
    protected abstract Map<PropertyType, StyleProperty> getLocalChangedValuesMap();

    /**
     * Hebt die Registrierung des {@code PreviewChangeListener}'s dieser Tabelle an der
     * {@link #getPreviewPerspective() PreviewPerspective} auf.
     */
    protected abstract void deactivate();

    /**
     * Liefert eine {@link Collection} der möglichen Zeilen in dieser Tabelle.
     *
     * @return die {@link Collection} von {@link PropertyType}'s
     *
     * @see #getList()
     */
    protected abstract Collection<PropertyType> doCreateRowList();

    /**
     * Gibt die übergebene Exception unverändert zurück.
     *
     * @param ex die ursprüngliche {@code UnsupportedOperationException}
     *
     * @return dieselbe {@code UnsupportedOperationException}
     */
    private static UnsupportedOperationException unwrapException(UnsupportedOperationException ex) {
        // Returns the argument as is; the caller throws it.
        return ex;
    }

    /**
     * Die Klasse {@code PropertyNameColumn} kapselt eine Spalte mit den {@link PropertyType
     * PropertyType-Namen}.
     */
    private class PropertyNameColumn implements SpannedColumn {

        private final LNTableCellType cellType = new LNTableCellType("Property");

        @Override
        public int getColumnSpanning() {
            return 1;
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            return (Data) UIText.DE("Eigenschaft");
        }

        @Override
        public Object getValue(int row) {
            return getPropertyType(row);
        }

        /**
         * Diese Methode wird nicht unterstützt.
         */
        @Override
        public boolean setValue(int row, Object value) {
            throw new UnsupportedOperationException("setValue not supported");
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean isMasterColumn) {
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return cellType;
        }
    }

    /**
     * Die Klasse {@code ChangedFlagColumn} kapselt eine Spalte mit Werten der
     * {@link AbstractStyleConfigurationPanel.AbstractCheckBoxColumn AbstractCheckBoxColumn}.
     */
    private class ChangedFlagColumn extends AbstractStyleConfigurationPanel.AbstractCheckBoxColumn {

        @Override
        public Object getValue(int row) {
            final PropertyType key = getPropertyType(row);
            final Map<PropertyType, StyleProperty> localChangedValuesMap = getLocalChangedValuesMap();
            // A null map counts as "not changed" for every row, so the checkbox shows false.
            return (null != localChangedValuesMap) && localChangedValuesMap.containsKey(key);
        }

        @Override
        public boolean setValue(int row, Object value) {
            final PropertyType key = getPropertyType(row);
            final Map<PropertyType, StyleProperty> map = getLocalChangedValuesMap();

            // With no map there is nowhere to record the flag, so the edit is refused.
            if (null == map) {
                return false;
            }

            // Anything other than Boolean.TRUE, including null, means "not locally changed".
            final boolean isChanged = (value instanceof Boolean && (Boolean) value);

            if (isChanged) {
                /* soll "lokal geändert" gesetzt werden */
                if (map.containsKey(key)) {
                    /* bereits enthalten, nichts zu tun */
                    return false;

                } else {
                    /* nicht enthalten, hinzufügen mit initialen Werten */
                    StyleProperty prop = key.createStyleProperty();
                    // A new entry starts with the property type's initial style value; returning
                    // true signals that the model changed.
                    map.put(key, prop);
                    return true;
                }

            } else {
                /* soll "lokal nicht geändert" gesetzt werden */
                if (map.containsKey(key)) {
                    /* bereits enthalten, entfernen */
                    map.remove(key);
                    // Removing the entry discards the local value; toggling the flag back on later
                    // creates a fresh initial value, not the old one.
                    return true;

                } else {
                    /* nicht enthalten, nichts zu tun */
                    return false;
                }
            }
        }
    }

    /**
     * Die Klasse {@code AbstractValueColumn} kapselt eine Spalte mit Werten der
     * {@link PropertyType}
     */
    protected abstract class AbstractValueColumn implements SpannedColumn {

        private final LNTableCellType cellType = new LNTableCellType("ValueObject");

        /**
         * Erzeugt eine neue {@code AbstractValueColumn}.
         */
        protected AbstractValueColumn() {
        }

        @Override
        @NotNull
        public Data getColumnLabel() {
            return (Data) UIText.DE("Wert");
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return cellType;
        }

        @Override
        public int getColumnSpanning() {
            return 1;
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean isMasterColumn) {
            final PropertyType key = getPropertyType(row);
            final boolean isChanged;
            // Changed rows use the property type's own cell format; unchanged rows, or a missing
            // map, fall back to the plain left-aligned format.
            if (null == getLocalChangedValuesMap()) {
                isChanged = false;
            } else {
                isChanged = getLocalChangedValuesMap().containsKey(key);
            }

            return isChanged ? key.getCellFormat(domUIContext)
                             : LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }
    }
}
