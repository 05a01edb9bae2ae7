/*
 * Builds the style section of a node's detail form: an editor of local style property values and
 * an editor of user-defined style classes with optional per-class value conditions. The two
 * editors read and write the section model under string keys. A checkbox bound to
 * "keyUseUserDefinedStyleClasses" shows or hides the style class editor. The local value editor
 * works only when the current section offers a preview perspective, whose style manager supplies
 * the row list and the displayed values. The constructor lays out and activates everything;
 * deactivate unhooks the listener and tidies the model.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

public final class DefaultStyleConfigurationPanel extends AbstractStyleConfigurationPanel {
    private final DOMDPSectionModel section;

    private final LNLabel styleClassCaption = LNLabel.createCaption((Data) UIText.DE("Stilklassen:"));
    private final PanelCheckBox useUserClassesCheckBox = new PanelCheckBox((Data) UIText.DE("Benutzerdefinierte Stilklassen verwenden"));

    /**
     * Chosen once in the constructor: a real local value model when a preview perspective exists,
     * otherwise an empty wrapper.
     */
    private final ListEditorModelWrapper localValuesWrapper;
    private final ListEditor localValuesEditor;
    private final ListEditor styleClassEditor;
    /**
     * Kept in a field so deactivate can remove the same listener instance.
     */
    private final PropertyChangeListener useUserClassesListener = evt -> updateVisibility();

    public DefaultStyleConfigurationPanel(FormLayout layout, int row, final DOMUIContext context,
                                          DOMDPSectionModel section, boolean enableFormulaEditing) {
        super();
        this.section = section;

        // Without this perspective there is no style manager to derive rows from, so the empty
        // wrapper is used.
        PreviewPerspective perspective = (PreviewPerspective)
                context.getCurrentDOMSection().getAdditionalPerspective("key_PreviewPerspective");
        if (perspective != null) {
            this.localValuesWrapper = new LocalPropertyValuesListEditorModelWrapper(
                    new LocalPropertyValueEditorModel(context, section, perspective));
        } else {
            this.localValuesWrapper = new EmptyListEditorModelWrapper();
        }
        this.localValuesEditor = new ListEditor(localValuesWrapper.getListEditorModel());

        this.styleClassEditor = new ListEditor(
                new StyleClassListEditorModel(context, section, "keyStyleClassList", enableFormulaEditing));

        // Rows come from the style manager's operations, not from the user, so adding, removing
        // and moving are disabled.
        localValuesEditor.setAddAndRemoveAvailable(false);
        localValuesEditor.setMoveAvailable(false);

        // The checkbox writes the flag into the section, and the listener keeps the style class
        // rows' visibility in step with it.
        useUserClassesCheckBox.setModelAndKey(section, "keyUseUserDefinedStyleClasses");
        section.getPropertyChangeFacade().addPropertyChangeListener(
                "keyUseUserDefinedStyleClasses", useUserClassesListener);

        layoutFields(layout, row);
        // Sets the initial visibility, since the listener fires only on later changes.
        updateVisibility();

        localValuesWrapper.activate();
    }

    /**
     * Must be called for each constructed panel so the listener does not outlive the panel.
     */
    public void deactivate() {
        section.getPropertyChangeFacade().removePropertyChangeListener("keyUseUserDefinedStyleClasses", useUserClassesListener);
        localValuesWrapper.deactivate();

        boolean userClassesUsed = (Boolean) section.get("keyUseUserDefinedStyleClasses");
        List<?> styleClassList = (List<?>) section.get("keyStyleClassList");

        // if "use user defined classes" has been activated but no classes defined, deactivate the checkbox
        if (userClassesUsed && styleClassList.isEmpty()) {
            section.set("keyUseUserDefinedStyleClasses", false);
        }
    }

    /**
     * Uses three rows: for row = 3 the style editor sits in row 3, the checkbox spans both columns
     * in row 4, and the style class caption and editor share row 5.
     */
    private void layoutFields(FormLayout layout, int row) {
        layout.add(0, row, LNLabel.createCaption((Data) UIText.DE("Stil:")), FormAlignment.LABEL_WEST);
        layout.add(1, row++, localValuesEditor, FormAlignment.BOTH_FILL);
        layout.add(0, row++, 2, 1, useUserClassesCheckBox, FormAlignment.WEST);
        layout.add(0, row, styleClassCaption, FormAlignment.LABEL_WEST);
        layout.add(1, row, styleClassEditor, FormAlignment.BOTH_FILL);
        // Hiding the style class caption and editor collapses their row instead of leaving a gap.
        layout.setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);
    }

    private void updateVisibility() {
        boolean userClassesUsed = (Boolean) section.get("keyUseUserDefinedStyleClasses");

        styleClassCaption.setVisible(userClassesUsed);
        styleClassEditor.setVisible(userClassesUsed);
    }

    private static class LocalPropertyValueEditorModel extends AbstractLocalPropertyValueListEditorModel {
        private final DOMDPSectionModel section;

        private LocalPropertyValueEditorModel(DOMUIContext context, DOMDPSectionModel section,
                                              PreviewPerspective perspective) {
            super(context, section, "keyLocalPropertyValues", perspective);
            this.section = section;

            addColumn(new ValueColumn());
        }

        @Override
        protected Collection<PropertyType> doCreateRowList() {
            Set<PropertyType> propertyTypes = new LinkedHashSet<PropertyType>();
            DOMStyleManager styleManager = getPreviewPerspective().getCurrentDOMStyleManager();

            if(styleManager != null) {
                for(StyleOperation operation : styleManager.getStyleOperations((StylableElement)section.getCurrentNode())) {
                    propertyTypes.add(operation.getPropertyType());
                }
            }

            return propertyTypes;
        }

        @Override
        protected Map<PropertyType, StyleProperty> getLocalChangedValuesMap() {
            return (Map<PropertyType, StyleProperty>) section.get("keyLocalPropertyValues");
        }

        /**
         * Removes entries whose value is no longer valid and fires a model change only when
         * something was removed.
         */
        @Override
        protected void deactivate() {
            getPreviewPerspective().removePreviewChangeListener(this);

            boolean changed = false;
            Iterator<Map.Entry<PropertyType, StyleProperty>> iterator = getLocalChangedValuesMap().entrySet().iterator();
            while(iterator.hasNext()) {
                StyleProperty value = iterator.next().getValue();

                if(!value.isValid()) {
                    changed = true;
                    iterator.remove();
                }
            }

            if(changed) {
                fireModelChanged();
            }
        }

        private class ValueColumn extends AbstractValueColumn {
            public Object getValue(int row) {
                // Shows the value the style manager resolves (local, class or default), so an
                // unchanged row shows its inherited value.
                StyleProperty styleProperty = resolveStyleProperty(row);
                return styleProperty == null ? null : styleProperty.getBaseValue();
            }

            public boolean setValue(int row, Object value) {
                PropertyType propertyType = getPropertyType(row);
                // Writes into the node's own local map and expects an entry for this property type
                // to be present already.
                Map<PropertyType, StyleProperty> map = ((StylableElement)section.getCurrentNode()).getLocalPropertyValues();
                return map.get(propertyType).setValue(value);
            }

            private StyleProperty resolveStyleProperty(int row) {
                PropertyType propertyType = getPropertyType(row);
                DOMStyleManager style = getPreviewPerspective().getCurrentDOMStyleManager();
                return style == null ? null : style.getBaseValue((StylableElement) section.getCurrentNode(), propertyType);
            }
        }
    }

    private static class StyleClassListEditorModel extends AbstractColumnBasedPanelModelListEditorModel<AbstractStyleClassElement> {
        private final List<SpannedColumn> columns = new ArrayList<SpannedColumn>();
        private final PanelModel model;

        private StyleClassListEditorModel(DOMUIContext context, PanelModel model, String key, boolean conditionalEditing) {
            // Column 0 is the master column holding the style class; the condition map is stored
            // under "keyStyleClassValueConditions".
            super(model, 0, key, "keyStyleClassValueConditions");
            this.model = model;

            columns.add(new StyleClassColumn(context));

            // Without formula editing only the style class column exists and conditions cannot be
            // edited.
            if (conditionalEditing) {
                columns.add(new CheckBoxColumn());
                columns.add(new ConditionColumn(context));
            }
        }

        @Override
        protected List<SpannedColumn> getColumnList() {
            return columns;
        }

        /**
         * Rejects a class already in the list, so each style class appears once.
         */
        public boolean isMasterColumnValueInsertable(Object value) {
            AbstractStyleClassElement styleClassElement = (AbstractStyleClassElement) value;
            return !getList().contains(styleClassElement);
        }

        public void insertRow(int row, Object value) {
            getList().add(row, (AbstractStyleClassElement) value);
            fireModelChanged();
        }

        /**
         * Row -1 asks for the format of the empty insertion row.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return getColumnList().get(getMasterColumnIndex()).getCellFormat(-1, true);
        }

        @Override
        public int getColumnLabelCellSpanning(int column, int row) {
            return getColumnList().get(column).getColumnSpanning();
        }

        /**
         * A class present as a key is conditional. A key mapped to null means the condition is
         * enabled but not yet set, and DefaultDOMStyleManager then skips that class.
         */
        private Map<AbstractStyleClassElement, StyleClassValueCondition> getConditionMap() {
            return (Map<AbstractStyleClassElement, StyleClassValueCondition>) model.get("keyStyleClassValueConditions");
        }

        private class StyleClassColumn extends AbstractStyleClassColumn {
            private StyleClassColumn(DOMUIContext context) {
                super(context);
            }

            public Object getValue(int row) {
                return getList().get(row);
            }

            public boolean setValue(int row, Object value) {
                getList().set(row, (AbstractStyleClassElement) value);
                return true;
            }
        }

        private class CheckBoxColumn extends AbstractCheckBoxColumn {
            public Object getValue(int row) {
                return getConditionMap().containsKey(getList().get(row));
            }

            public boolean setValue(int row, Object value) {
                // Returns false when the state is unchanged, so no edit is reported.
                if (Util.equals(getValue(row), value)) {
                    return false;
                }

                // Any non-Boolean value counts as unchecked and removes the condition.
                boolean activate = value instanceof Boolean ? (Boolean) value : false;
                AbstractStyleClassElement styleClassElement = getList().get(row);

                if (activate) {
                    // Null marks the class as conditional until a condition is entered in the
                    // condition column.
                    getConditionMap().put(styleClassElement, null);
                } else {
                    getConditionMap().remove(styleClassElement);
                }

                return true;
            }
        }

        private class ConditionColumn extends AbstractConditionColumn {
            private ConditionColumn(UIContext context) {
                super(context);
            }

            public Object getValue(int row) {
                return getConditionMap().get(getList().get(row));
            }

            public boolean setValue(int row, Object value) {
                getConditionMap().put(getList().get(row), (StyleClassValueCondition) value);
                return true;
            }

            /**
             * Conditions can only be edited while the row's checkbox is set, i.e. the class is a
             * key in the map.
             */
            protected boolean isEditable(int row) {
                return getConditionMap().containsKey(getList().get(row));
            }

            protected LNCellEditor createConditionalCellEditor(UIContext context, int row) {
                return new FormulaStyleCellEditor(context);
            }
        }
    }
}
