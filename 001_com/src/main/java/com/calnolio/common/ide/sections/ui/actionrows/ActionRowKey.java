/*
 * Lists the action configuration rows. Each constant owns one RowBuilder, which is either passed
 * in directly or obtained from a RowBuilderCreator for the "keySelectedActionType" key. Once all
 * constants exist, a static block hands each builder its own constant, and builders such as
 * ConfirmationRowBuilder use that constant when they bind fields and add rows.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.nodes.tasks.TheaterDialogTaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.SpecialActionTypes;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.sections.rows.RowBuilder;

import java.util.Arrays;

/**
 * Row keys of the action configuration rows, each with its row builder.
 */
public enum ActionRowKey
{
    TASK(new TaskRowBuilder()),
    URL(new URLRowBuilder("keySelectedActionType")),
    FILE(new FileRowBuilder()),
    CONFIRMATION(new ConfirmationRowBuilder()),
    STAGE(new StageRowBuilder(Arrays.asList(SpecialActionTypes.StageType.values()), "keySelectedActionType")),
    TASK_BEFORE(new OptionalTaskRowBuilder(TaskTiming.BEFORE, "keySelectedActionType")),
    TASK_AFER(new OptionalTaskRowBuilder(TaskTiming.AFTER, "keySelectedActionType")),
    STAGE_OR_DIALOG(new StageRowBuilder(Arrays.asList(SpecialActionTypes.StageType.values()), "keySelectedActionType")),
    HISTORY(new HistoryRowBuilder("keySelectedActionType")),
    SCENE(new SceneRowBuilder()),
    TITLE(TheaterDialogTaskNode.TITLE_ROW_CREATOR),
    THEATER(TheaterDialogTaskNode.THEATER_ROW_CREATOR),
    SELECT_SCENE(TheaterDialogTaskNode.SELECT_SCENE_ROW_CREATOR),
    KEYBOARD(TheaterDialogTaskNode.KEYBOARD_ROW_CREATOR),
    MODAL_DIALOG(TheaterDialogTaskNode.MODAL_DIALOG_ROW_CREATOR),
    SHOW_BUTTONS(TheaterDialogTaskNode.BUTTONS_ROW_CREATOR);

    private final RowBuilder rowBuilder;

    ActionRowKey(RowBuilder rowBuilder)
    {
        this.rowBuilder = rowBuilder;
    }

    /**
     * Chosen for constants given a RowBuilderCreator; the creator is asked for a builder tied to
     * the "keySelectedActionType" key.
     */
    ActionRowKey(RowBuilderCreator rowBuilderCreator)
    {
        this.rowBuilder = rowBuilderCreator.create("keySelectedActionType");
    }

    public RowBuilder getRowBuilder()
    {
        return rowBuilder;
    }

    /**
     * Runs after every constant is built, so each builder is told its key, for example
     * CONFIRMATION for the ConfirmationRowBuilder.
     */
    static
    {
        for (ActionRowKey rowKey : ActionRowKey.values())
        {
            rowKey.getRowBuilder().setRowKey(rowKey);
        }

    }
}
