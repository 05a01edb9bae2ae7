/*
 * Builds the database settings rows of a source or target detail panel and places them in
 * consecutive layout rows: an action combo box, a table selector for cell value lookups and a URL
 * parameter text area, all bound to the model. The isForSource flag picks the model property names
 * and which action enum fills the combo box. For a source, the table row is shown only while the
 * source action is READ_CELL_VALUES, and a property change listener keeps it in step. For a
 * target, the table row is always hidden. The caller passes the next free row and gets back the
 * row after the last one used.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.csv;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.text.FileSourceFactory;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetFactory;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import static ln.base_data.i18n.UIText.DE;

/**
 * Adds the rows for the database action, the cell value lookup table and the URL parameters
 * to a form layout.
 */
public final class LNDatabasePanel
{

    /**
     * Adds three rows starting at currentRow and returns currentRow + 3. For example, called with
     * row 4 it fills rows 4, 5 and 6 and returns 7, so the caller can keep adding rows below.
     */
    public static int fill(FormLayout layout, int currentRow, DOMDPSectionModel model, boolean isForSource)
    {
        // Property names differ by direction, so one model can hold separate source and target
        // actions.
        PanelComboBoxModel typeCBM = new PanelComboBoxModel(model, isForSource ? "sourceDatabaseAction" : "targetDatabaseAction");
        typeCBM.setItemList(isForSource ? FileSourceFactory.DATABASE_ACTION_TYPE.values() : FileTargetFactory.DATABASE_ACTION_TYPE.values());

        LNLabel urlParamLabel = LNLabel.createCaption(DE("URL-Parameter:"));
        PanelStringArea urlParam = new PanelStringArea(model, isForSource ? "SourceURLParams" : "TargetURLParams");


        LNLabel actionLabel = LNLabel.createCaption(DE("Aktion:"));
        LNLabel cellValueLabel = LNLabel.createCaption(DE("Wertabfragetabelle:"));
        ListSelectionField actionField = new ListSelectionField(typeCBM);
        actionField.activate();

        // The validator accepts a selection only when its last path component is a
        // ScriptTableElement; choosing a folder or any other entry raises a SelectionException
        // with a message. An empty selection is allowed, which leaves the lookup table unset. The
        // tree is rooted at the variable folders of the Script that owns the current node.
        SelectionField cellValueTable = new DOMTreeSelectionField(model, "cellValueKeyTable", new DOMTreeSelectionField.Validator()
        {
            @Override
            public void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException
            {
                Object entry = selection.getTreePath().getLastPathComponent();

                if (!(entry instanceof ScriptTableElement))
                    throw new SelectionException(DE("Bitte wählen Sie eine Tabelle aus!"));
            }

            @Override
            public boolean isEmptySelectionAllowed()
            {
                return true;
            }
        }, ((Script) model.getCurrentNode().getDOMRootNode()).getVariableRootFolderElements());

        // Visibility is decided from the source action alone, so only the source panel listens for
        // its changes.
        if (isForSource)
            model.getPropertyChangeFacade().addPropertyChangeListener("sourceDatabaseAction", evt -> updateVisibility(model, cellValueLabel, cellValueTable));


        layout.add(0, currentRow, actionLabel, FormAlignment.LABEL_WEST);
        layout.add(1, currentRow++, actionField);


        layout.add(0, currentRow, cellValueLabel, FormAlignment.LABEL_WEST);
        layout.add(1, currentRow++, cellValueTable);

        layout.add(0, currentRow, urlParamLabel, FormAlignment.LABEL_WEST);
        layout.add(1, currentRow++, urlParam, FormAlignment.HORIZONTAL_FILL);

        // Sets the starting state once here, because the listener reacts only to later changes of
        // the action.
        if (isForSource)
            updateVisibility(model, cellValueLabel, cellValueTable);
        else
        {
            cellValueLabel.setVisible(false);
            cellValueTable.setVisible(false);
        }

        return currentRow;
    }

    private static void updateVisibility(DOMDPSectionModel model, LNLabel cellValueLabel, SelectionField cellValueTable)
    {
        // The row is visible only for READ_CELL_VALUES; any other action, or an unset one, hides
        // it.
        boolean visible = (FileSourceFactory.DATABASE_ACTION_TYPE) model.get("sourceDatabaseAction") == FileSourceFactory.DATABASE_ACTION_TYPE.READ_CELL_VALUES;
        cellValueLabel.setVisible(visible);
        cellValueTable.setVisible(visible);
    }

    /**
     * The class is not meant to be instantiated; fill is its only entry point.
     */
    private LNDatabasePanel()
    {

    }
}
