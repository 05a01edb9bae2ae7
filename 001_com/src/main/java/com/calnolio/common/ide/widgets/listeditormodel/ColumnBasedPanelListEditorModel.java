/*
 * Column-based list editor model whose rows live in a list property of a PanelModel, read and
 * written by name. Column handling and row creation are passed to the superclass. When the panel
 * model reports a change to that property, the view is notified through the superclass
 * fireModelChanged.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;

import java.util.List;

/**
 * Column based list editor model backed by a list property of a PanelModel.
 * The model refreshes whenever the PanelModel reports a change of that property.
 */
public class ColumnBasedPanelListEditorModel<T> extends AbstractColumnBasedListEditorModel<T> {
    private final PanelModel panelModel;
    private final String listPropertyName;

    public ColumnBasedPanelListEditorModel(int rowIndex, UIContext context, PanelModel panelModel, String listPropertyName,
                                      List<Column<T>> columnList, NewRowObjectCreator<T> newRowObjectCreator, CopyCreator<T> copyCreator) {
        super(rowIndex, context, columnList, newRowObjectCreator, copyCreator);
        this.panelModel = panelModel;
        this.listPropertyName = listPropertyName;

        panelModel.getPropertyChangeFacade().addPropertyChangeListener(listPropertyName, event -> {
            super.fireModelChanged();
        });
    }

    public String getListPropertyName() {
        return listPropertyName;
    }

    public PanelModel getPanelModel() {return panelModel;}

    @SuppressWarnings("unchecked")
    public List<T> getList() {
        // The cast is unchecked, so a wrong element type is not caught here and only fails later
        // where an element is used as T.
        return (List<T>) panelModel.get(listPropertyName);
    }

    /**
     * Replaces the property value. If the panel model reports this change, the listener registered
     * in the constructor refreshes the view.
     */
    protected void setList(List<T> list) {
        panelModel.set(listPropertyName, list);
    }
}
