/*
 * Builds the editor for an input element whose values come from a script table named by its value
 * source configuration. createValueElementComponent first checks the table reference and the
 * table's primary key column, and returns a caption with a German error text when a check fails.
 * Otherwise the selected look-and-feel type chooses a tree selection drop-down, a radio button
 * panel or a list editor. For the drop-down, selection changes write the chosen row's value to the
 * element, and element value changes or tree model changes call syncSelection. The shared
 * selectionEnabled flag is false while syncSelection runs, so selection changes it causes are not
 * pushed back to the element.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder.ValueElementComponent;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ScriptTableTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ScriptTableTreeViewModel;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.ScriptTableValueSourceListEditorModel;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dashboard builder that creates components for values from a {@code ScriptTable}, which is pointed to by a
 * {@code ValueSourceConfiguration}.
 */
public class ScriptTableValueSourceInputFieldBuilder extends AbstractInputFieldBuilder {
    /**
     * Dashboard UI context
     */
    private DashboardUIContext uiContext;

    /**
     * Set to false only for the duration of syncSelection and restored in its finally block; while
     * it is false, "selectionChanged" events from the drop-down are ignored.
     */
    private boolean selectionEnabled = true;

    /**
     * The stored UI context supplies the radio button panel and the list editor's data provider.
     * The context passed to createValueElementComponent is used for style registration and
     * activation.
     */
    public ScriptTableValueSourceInputFieldBuilder(InputFieldElement element, DashboardUIContext uiContext) {
        super(element, uiContext.getDataProvider());
        this.uiContext = uiContext;
    }

    @Override
    protected AbstractValueElementDashboardBuilder.ValueElementComponent createValueElementComponent(
            DashboardUIContext context) {
        // The cast assumes the configuration can hold a table reference; any other configuration
        // type fails here with a ClassCastException.
        ScriptTableValueSourceConfigurationCapable stvsc = (ScriptTableValueSourceConfigurationCapable) (getElement().getValueSourceConfiguration());
        TableValueElement tableReference = stvsc.getTableReference();
        DOMVariableDataProvider dataProvider = context.getDataProvider();

        try {
            // A missing table reference yields a caption stating that the configuration is
            // invalid, in place of an editor.
            if (tableReference == null ) {
                return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(UIText.DE("Die Konfiguration ist ungültig!")));
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }

        // The returned column index serves only as a status: -2 and -1 are rejected below, and the
        // index is not used further.
        int i = ScriptTableUtil.getPrimaryKeyColumn(dataProvider.getScriptTable(tableReference.getElementID()));

        try {
            // -2: the table has no primary key column
            if (i == -2) {
                return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(
                        UIText.DE("Die Basistabelle muss mindestens einen Primärschlüssel enthalten!")));
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }

        try {
            // -1: the table has more than one primary key column
            if (i == -1) {
                return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(
                        UIText.DE("Die Basistabelle muss genau einen Primärschlüssel enthalten!")));
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }

        try {
            // The script table is fetched again for this check. A table that passed the key-count
            // checks is still rejected when isPrimaryKeyColumnInvalid reports it, with a caption
            // saying the value table gives no unique values for the selection column.
            if (ScriptTableUtil.isPrimaryKeyColumnInvalid(dataProvider.getScriptTable(tableReference.getElementID()))) {
                return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(
                        UIText.DE("Die Wertetabelle liefert keine eindeutigen Werte für die Auswahlspalte!")));
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }

        UIElement.LookAndFeelType type = getLayoutConfiguration().getSelectedLookAndFeelType();

        try {
            // SelectionField and MenuItem both produce the drop-down, the two radio button types
            // share one panel that receives the type, and any other type throws.
            switch (type) {
                case SelectionField: //$FALL-THROUGH$
                case MenuItem: {
                    //dropdownbox
                    return createSelectionFieldComponent(context, stvsc);
                }

                case RadioButtonHorizontal: //$FALL-THROUGH$
                case RadioButtonVertical: {
                    return AbstractValueElementDashboardBuilder.ValueElementComponent.create(
                            new RadioButtonInputFieldPanel(getElement(), uiContext, type));
                }

                case List: {
                    return createListEditorComponent(context);
                }

                default: {
                    throw new RuntimeException(
                            String.format("Unsupported LookAndFeelType %s", getLayoutConfiguration().getSelectedLookAndFeelType()));
                }
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }
    }

    /**
     * With nothing selected, the NIL value of the element's current data type is written, so the
     * stored value keeps its type; this relies on the element having a current value. Otherwise
     * the last node of the selected path is a FolderNode, and its value data is written.
     */
    private void pushSelectionToValue(ScriptTableTreeSelectionField treeSelectionField) {
        TreeSelectionFieldTreePath selectedItem = (TreeSelectionFieldTreePath) treeSelectionField.getSelectedItem();
        Data newData = (selectedItem == null) ? getElement().getValue().getDataType().NIL() : ((ScriptTableTreeViewModel.FolderNode) selectedItem.getTreePath().getLastPathComponent()).getValueData();
        setDataValue(getElement().getElementID(), newData);
    }

    private AbstractValueElementDashboardBuilder.ValueElementComponent createSelectionFieldComponent(final DashboardUIContext context, ScriptTableValueSourceConfigurationCapable stvsc) {
        // The field reads from the builder's data provider and from the same configuration that
        // passed the checks above.
        final ScriptTableTreeSelectionField selectionField = new ScriptTableTreeSelectionField(getDataProvider(), stvsc);
        final LNComboBoxModel cmb = selectionField.getLNComboBoxModel();
        // Selection changes reach the element only while selectionEnabled is true, that is,
        // outside syncSelection.
        cmb.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", event -> {
            try {
                if (selectionEnabled) {
                    pushSelectionToValue(selectionField);
                }
            } catch (RuntimeException e) {
                throw rethrow(e);
            }
        });
        //SyncSelection in Dashboard
        ScriptTableTreeSelectionField.IndividualTreeSelectionFieldModel model = selectionField.getIndividualTreeSelectionFieldModel();
        final TableValueElement table = stvsc.getTableReference();
        try {
            // Synchronization is set up only when a table reference exists. The data provider
            // listener resyncs on every change of the element's value without comparing the old
            // and new values.
            if (table != null) {
                registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
                    public void valuesChanged(@Nullable Object oldValue, @Nullable Object newValue) {
                        syncSelection(table, model, cmb);
                    }
                });
                // The tree model may be null. Then only value changes trigger a resync, and
                // syncSelection skips all tree updates.
                if (model != null) {
                    model.addModelListener(event -> syncSelection(table, model, cmb));
                }
            }
        } catch (RuntimeException e) {
            throw rethrow(e);
        }

        // Dashboard activation and deactivation are forwarded to the field; kill is left empty.
        context.addActivatableComponent(new ActivatableDashboardComponent() {
            @Override
            public void activate() {
                selectionField.activate();
            }

            @Override
            public void deactivate() {
                selectionField.deactivate();
            }

            @Override
            public void kill() {
            }
        });

        // Only the drop-down goes through the shared list-selection wrapper, which registers style
        // operations only under the style sheet preview, and is created to repaint on FI events.
        return AbstractValueElementDashboardBuilder.ValueElementComponent.createWithRepaintOnFIEvent(
                ListSelectionInputFieldBuilder.wrapSelectionFieldAndRegisterStyleOperations(context, getElement(), selectionField));
    }

    private AbstractValueElementDashboardBuilder.ValueElementComponent createListEditorComponent(final DashboardUIContext context) {
        // The model and editor use the data provider of the context stored at construction. The
        // model is also passed to ValueElementComponent.create together with the container.
        ScriptTableValueSourceListEditorModel model = new ScriptTableValueSourceListEditorModel(uiContext.getDataProvider(), getElement());
        TableReferenceChoiceListEditor editor = new TableReferenceChoiceListEditor(uiContext.getDataProvider(), model);
        InnerFormPanel container = new InnerFormPanel();
        FormLayout tableEditorLayout = FormLayout.createEmbeddedDefault(container);
        tableEditorLayout.add(0, 0, editor);
        tableEditorLayout.addColumnToFillIfSpaceAvailable(0);
        tableEditorLayout.addRowToFillIfSpaceAvailable(0);
        // The list editor's container always gets the default container style operations, without
        // the preview feature check that the drop-down wrapper makes.
        context.getStyleManager().registerStyleOperations(getElement(), container, DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
        return AbstractValueElementDashboardBuilder.ValueElementComponent.create(container, model);
    }

    /**
     * Scans the rows in order and compares each row's primary key column with the given key using
     * Util.equals. Returns the first match, or null when no row matches, which includes an empty
     * table.
     */
    private MutableInputDataRow findRowByPrimaryKey(TableValueElement table, Data primaryKey) {
        List<MutableInputDataRow> rowList = (List<MutableInputDataRow>) (List) getDataProvider().getScriptTable(table.getElementID()).getRowList();

        for(MutableInputDataRow row : rowList) {
            try {
                if (Util.equals(row.getData(table.getPrimaryKeyColumn()), primaryKey)) {
                    return row;
                }
            } catch (RuntimeException e) {
                throw rethrow(e);
            }
        }

        return null;
    }

    /**
     * Collects the show-column value of every row, in row order and including duplicates;
     * syncSelection uses the list only for a contains check.
     */
    private List<Data> getShowColumnValues(TableValueElement table) {
        List<Data> result = new ArrayList<>();
        List<MutableInputDataRow> rowList = (List<MutableInputDataRow>) (List) getDataProvider().getScriptTable(table.getElementID()).getRowList();

        for(MutableInputDataRow row : rowList) {
            result.add(row.getData(table.getShowColumn()));
        }

        return result;
    }

    /**
     * Synchronizes the selection of the tree model with the current value of the element.
     */
    private void syncSelection(@NotNull TableValueElement table,
                               @Nullable ScriptTableTreeSelectionField.IndividualTreeSelectionFieldModel treeModel,
                               @NotNull LNComboBoxModel comboBoxModel) {

//      We do not want to react to the selection changing in the element tree
//      when the element tree was changed due to a selection from the combo
//      box (and therefore was already adjusted accordingly). Therefore, disable
//      the selection handling, update the element tree and then enable it again.
        try {
            selectionEnabled = false;

            // The element's current value is treated as a primary key and looked up in the table.
            MutableInputDataRow selectedRow = findRowByPrimaryKey(table, getDataProvider().getValue(getElement().getElementID()));
            if (treeModel != null) {
                if (selectedRow != null) {
                    Data showColumnValue = selectedRow.getData(table.getShowColumn());
                    // Nothing changes when the drop-down already shows the row's display value.
                    // For example, if the value is key 7 and row 7's show column equals the
                    // selected item, no selection is set.
                    if (!Util.equals(comboBoxModel.getSelectedItem(), showColumnValue)) {
                        // The show-column list comes from a separate read of the table. When the
                        // row's show value is not in it, the tree selection is emptied and the
                        // element's value is set to null.
                        if (getShowColumnValues(table).contains(showColumnValue)) {
                            treeModel.setSelection(showColumnValue);
                        } else {
                            treeModel.setSelection(TreeSelectionFieldTreePath.EMPTY);
                            setDataValue(getElement().getElementID(), null);
                        }
                    }
                } else {
                    // When no row matches the current value, for example a key absent from the
                    // table, the tree selection is emptied but the element's value is left
                    // unchanged.
                    treeModel.setSelection(TreeSelectionFieldTreePath.EMPTY);
                }
            }
        } finally {
            // Restoring the flag in finally ensures an exception during synchronization cannot
            // leave drop-down selection changes ignored from then on.
            selectionEnabled=true;
        }
    }

    /**
     * Returns its argument unchanged, so that callers write throw rethrow(e).
     */
    private static RuntimeException rethrow(RuntimeException e) {
        return e;
    }
}
