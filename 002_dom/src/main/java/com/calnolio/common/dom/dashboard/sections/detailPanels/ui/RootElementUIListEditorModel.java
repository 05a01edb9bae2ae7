/*
 * Shows the before-show and after-hide actions held in the section model as one row with two
 * action columns. getList builds that row again from the "keyBeforeShowAction" and
 * "keyAfterHideAction" entries on every call. setValue writes an edited column straight to the
 * matching key and then fires a model change, so the section model is the only place the actions
 * are kept. Cells get a tree selection editor over the current DOM root, limited by an
 * ActionElementValidator, but only when a panel element was given.
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.sections.ActionElementValidator;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The  {@link AbstractListEditorModel} used to edit the events of the selected {@link LNPanelElement}.
 */
public class RootElementUIListEditorModel extends AbstractListEditorModel<RootElementUIListEditorModel.ActionContainer> {

    private final DOMDPSectionModel sectionModel;
    /**
     * One format shared by every cell; its editor is set once in the constructor.
     */
    private final LNCellFormat cellFormat = new LNCellFormat();
    /**
     * May be null, and when it is null getCellFormat returns no format at all.
     */
    private final LNPanelElement panelElement;

    public RootElementUIListEditorModel(
            @NotNull final DOMDPSectionModel sectionModel,
            @NotNull final AbstractDOMNode currentDOMRoot,
            @Nullable final LNPanelElement panelElement) {
        super(-1);
        this.sectionModel = sectionModel;
        this.panelElement = panelElement;

        final DOMTreeSelectionField domTreeSelectionField = DOMTreeSelectionField.createCellEditor(
            new ActionElementValidator(),
            currentDOMRoot);

        this.cellFormat.setCellEditor(domTreeSelectionField);
    }


    @Nullable
    public LNCellFormat getCellFormat(final int rowIndex, final int columnIndex) {
        // When no panel element was given every cell gets null, and so no tree selection editor
        // comes from this model. Otherwise all cells share cellFormat.
        return (panelElement == null) ? null : cellFormat;
    }

    public int getColumnCount() {
        // Column 0 holds the before-show action and column 1 the after-hide action, in getValue
        // and setValue alike.
        return 2;
    }

    public void insertRow(final int rowIndex, final Object value) {
        throw new UnsupportedOperationException("snh - not implemented yet: insertRow");
    }

    /**
     * getList always holds one row, so rowIndex must be 0 or get throws. Each call rebuilds the
     * row from the section model.
     */
    public Object getValue(final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            return getList().get(rowIndex).getBeforeShowAction();
        } else if (columnIndex == 1) {
            return getList().get(rowIndex).getAfterHideAction();
        } else {
            throw new IllegalArgumentException("snh: illegal Column index: " + columnIndex);
        }
    }

    /**
     * rowIndex is not used, and the column alone picks the section model key. The value is stored
     * as it is, but getList later casts it to TaskableElement, so a value of another type makes
     * later reads throw.
     */
    public void setValue(final int rowIndex, final int columnIndex, final Object value) {
        if (columnIndex == 0) {
            sectionModel.set("keyBeforeShowAction", value);
        } else if (columnIndex == 1) {
            sectionModel.set("keyAfterHideAction", value);
        } else {
            throw new IllegalArgumentException("snh: illegal column index: " + columnIndex);
        }
        fireModelChanged();

    }

    @Nullable
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return null;
    }

    /**
     * The header has two label rows. getColumnLabelCellSpanning gives every label cell of column 0
     * a span of 2 and every other cell a span of 1.
     */
    public int getColumnLabelRowCount() {
        return 2;
    }

    @Override
    public int getColumnLabelCellSpanning(final int rowIndex, final int columnIndex) {
        return (columnIndex == 0) ? 2 : 1;
    }

    @Override
    @NotNull
    public Data getColumnLabel(final int rowIndex, final int columnIndex) {
        // Column 0 has one caption for any header row, while column 1 has its own caption for row
        // 0 and for row 1. Every other combination falls through to Text.NIL.
        if (columnIndex == 0) {
            return UIText.DE("Aufgabe");
        } else if (columnIndex == 1) {
            if (rowIndex == 0) {
                return UIText.DE("Vor dem Einblenden");
            } else if (rowIndex == 1) {
                return UIText.DE("Nach dem Ausblenden");
            }
        }
        return Text.NIL; //should never occur
    }

    @Nullable
    public TaskableElement getBeforeShowAction() {
        return getActionAt(0);
    }

    @Nullable
    public TaskableElement getAfterHideAction() {
        return getActionAt(1);
    }

    /**
     * Reads from the single row built by getList. Index 0 gives the before-show action and any
     * other index gives the after-hide action, so getActionAt(5) returns the same result as
     * getActionAt(1).
     */
    @Nullable
    public TaskableElement getActionAt(final int index) {
        if (getList().isEmpty()) return null;
        
        ActionContainer actionContainer = getList().get(0);

        return (index == 0) ?  actionContainer.getBeforeShowAction() : actionContainer.getAfterHideAction();
    }


    /**
     * List of ActionContainers has only 1 Element from which we can get the Actions.
     */
    protected List<ActionContainer> getList() {
        // A new list and container are made on each call, so changing the returned container does
        // not reach the section model; edits must go through setValue.
        List<ActionContainer> actionContainerList = new ArrayList<>();
        ActionContainer actionContainer = new ActionContainer();
        // Null entries stay null, and a stored value that is not a TaskableElement makes the cast
        // throw.
        actionContainer.setBeforeShowAction((TaskableElement) sectionModel.get("keyBeforeShowAction"));
        actionContainer.setAfterHideAction((TaskableElement) sectionModel.get("keyAfterHideAction"));

        actionContainerList.add(actionContainer);

        return actionContainerList;
    }

    /**
     * Plain holder for the two actions of the single row, and either action may be null.
     */
    public static class ActionContainer {

        private TaskableElement beforeShowAction;
        private TaskableElement afterHideAction;

        /**
         * @return {@link TaskableElement} with before show event
         */
        @Nullable
        public TaskableElement getBeforeShowAction() {
            return beforeShowAction;
        }

        /**
         * @return {@link TaskableElement} with after hide event
         */
        @Nullable
        public TaskableElement getAfterHideAction() {
            return afterHideAction;
        }

        public void setBeforeShowAction(@Nullable TaskableElement beforeShowAction) {
            this.beforeShowAction = beforeShowAction;
        }

        public void setAfterHideAction(@Nullable TaskableElement afterHideAction) {
            this.afterHideAction = afterHideAction;
        }
    }
}
