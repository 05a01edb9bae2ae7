package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.base_util.Util;

/**
 * Ein {@code ListEditorModel}, welches eine Tabelle mit {@link PropertyType}'s darstellt mit dem Ziel deren Werte zu
 * verändern !
 */
public class ColumnLocalPropertyValuesListEditorModel extends AbstractLocalPropertyValueListEditorModel {

    private final DOMDPSectionModel sectionModel;
    private final ColumnStyleConfigurationPanel.ColumnSelectionField panelEditor;

    /**
     * Erzeugt einen neuen {@code ColumnLocalPropertyValuesListEditorModel}.
     *
     * @param domUIContext der benutzte {@link DOMUIContext}
     * @param model das Modell, zu welchem die Elemente gehören, welche in der Tabelle angezeigt werden sollen
     * @param previewPerspective die PreviewPerspective für die Vorschau
     * @param panelEditor das UI-Element, welches die zu betrachtende Spalte auswählt
     */
    public ColumnLocalPropertyValuesListEditorModel(DOMUIContext domUIContext,
                                                    DOMDPSectionModel model,
                                                    PreviewPerspective previewPerspective,
                                                    ColumnStyleConfigurationPanel.ColumnSelectionField panelEditor) {
        // "columns" is the property name whose change events refresh this table.
        super(domUIContext, model, "columns", previewPerspective);
        sectionModel = model;
        this.panelEditor = panelEditor;

        // Added after the name and checkbox columns from the superclass, so the value column is
        // always third.
        addColumn(new ColumnValueColumn());
    }

    @Override
    protected Collection<PropertyType> doCreateRowList() {
        /* only some PropertyType for the columns */
        List<PropertyType> list = new ArrayList<PropertyType>();
        // Only these three properties can be edited per column.
        list.add(PropertyType.BACKGROUND_COLOR);
        list.add(PropertyType.FONT_COLOR);
        list.add(PropertyType.TEXT_ALIGN);
        return list;
    }

    @Override
    protected void deactivate() {
        getPreviewPerspective().removePreviewChangeListener(this);
    }

    @Override
    protected Map<PropertyType, StyleProperty> getLocalChangedValuesMap() {
        // Depends on the selector's current choice, so the rows' flags and values follow the
        // selected column or the all-columns element.
        return getTargetElement().getLocalPropertyValues();
    }

    /**
     * Liefert das zugrunde liegende Objekt
     *
     * @return das zugrunde liegende StylableElement
     */
    private StylableElement getTargetElement() {
        if (panelEditor.isAllColumnsSelected()) {
            return (StylableElement)sectionModel.get("keyAllColumnsConfig");
        } else {
            final String item = (String)panelEditor.getSelectedItem();
            // An unknown selected name yields a null element from the map.
            return getStylableElementMap().get(item);
        }
    }

    /**
     * Liefert die Map der StylableElements nach Spaltennamen
     *
     * @return die Map der StylableElements
     */
    private Map<String, StylableElement> getStylableElementMap() {
        return (Map<String, StylableElement>)sectionModel.get("keyStylableElements");
    }

    /**
     * Die Klasse {@code ColumnValueColumn} kapselt eine {@code AbstractValueColumn}.
     */
    private class ColumnValueColumn extends AbstractValueColumn {

        /**
         * Erzeugt einen neuen {@code ColumnValueColumn}
         */
        private ColumnValueColumn() {
            super();
        }

        @Override
        public Object getValue(int row) {
            final PropertyType property = getPropertyType(row);
            final StylableElement element = getTargetElement();
            final DOMStyleManager styleManager = getPreviewPerspective().getCurrentDOMStyleManager();

            if (null != styleManager) {
                if (panelEditor.isAllColumnsSelected()) {
                    /* look in "all columns"-stylableobjekt */
                    StyleProperty sp = element.getLocalPropertyValues().get(property);
                    if (null == sp) {
                        /* look in non overriden base values */
                        final Map<String, StylableElement> elementMap = getStylableElementMap();
                        boolean isFirst = true;
                        boolean doSame = true;
                        Object sameTraget = null;
                        for (StylableElement element2 : elementMap.values()) {
                            sp = styleManager.getBaseValue(element2, property);
                            if (isFirst) {
                                sameTraget = (null == sp) ? null : sp.getBaseValue();
                                isFirst = false;

                            } else {
                                // A shared value is shown only if every column has a base entry
                                // with an equal value; for example, three columns with base values
                                // A, A, A show A, while A, A, B or a missing entry shows empty.
                                if ((null == sp) || !Util.equals(sameTraget, sp.getBaseValue())) {
                                    doSame = false;
                                    break;
                                }
                            }
                        }

                        // With no columns at all the loop never runs and the result is null.
                        return doSame ? sameTraget : null;

                    } else {
                        /* non base values */
                        return sp.getBaseValue();
                    }

                } else {
                    /* simple table-case */
                    StyleProperty sp2 = styleManager.getBaseValue(element, property);
                    return (null == sp2) ? null : sp2.getBaseValue();
                }
            }

            return null;
        }

        @Override
        public boolean setValue(int row, Object value) {
            final PropertyType key = getPropertyType(row);

            if (panelEditor.isAllColumnsSelected()) {
                /*
                 * Setze für alle Elemente gleichzeitig
                 */
                final Map<String, StylableElement> elementMap = getStylableElementMap();
                for (StylableElement element : elementMap.values()) {
                    StyleProperty sp = element.getLocalPropertyValues().get(getPropertyType(row));
                    if (null == sp) {
                        // Columns without a local entry get one first, so the value below is
                        // always written into a local entry.
                        element.getLocalPropertyValues().put(key, key.createStyleProperty());
                    }
                    sp = element.getLocalPropertyValues().get(key);
                    sp.setValue(value);
                }
                StyleProperty all = ((StylableElement)sectionModel.get("keyAllColumnsConfig")).getLocalPropertyValues().get(key);
                // The all-columns element must already hold an entry for this key, because get
                // followed by setValue does not create one.
                all.setValue(value);
                // The all-columns path always reports a change, even when the values did not
                // differ.
                return true;
            } else {
                /*
                 * Setze für das gegebene Element
                 */
                final Map<PropertyType, StyleProperty> map = getLocalChangedValuesMap();
                final StyleProperty sp = map.get(getPropertyType(row));
                // The selected column needs an existing local entry for this key, which the
                // changed-flag checkbox creates.
                return sp.setValue(value);
            }
        }
    }
}
