/*
 * Lists the points at which a task can run, relative to an action or to showing and hiding a
 * scene. Each constant holds a caption, the error message used when no task is chosen, and three
 * property keys for the enabled flag, the task reference and the parameter values.
 * TaskDataContainerDelegate reads the reference key, the parameter list key and the error message,
 * and asserts that callers pass the timing it was built with.
 */
package com.calnolio.common.ide.nodes.ui.utils;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public enum TaskTiming {

    BEFORE(UIText.DE("Aufgabe vor der Aktion ausführen"), UIText.DE("Bitte wählen Sie eine Aufgabe, die vor dem Beenden ausgeführt werden soll!"), "keyTaskBefore", "keyTaskBeforeReference", "keyTaskBeforeParameter"),
    AFTER(UIText.DE("Aufgabe nach der Aktion ausführen"), UIText.DE("Bitte wählen Sie eine Aufgabe, die nach dem Beenden ausgeführt werden soll!"), "keyTaskAfter", "keyTaskAfterReference", "keyTaskAfterParameter"),
    INIT_SCENE(UIText.DE("Aufgabe vor dem Einblenden der Szene ausführen"), UIText.DE("Bitte wählen Sie eine Aufgabe, die vor dem Einblenden der Szene ausgeführt werden soll!"), "keyTaskInit", "keyTaskInitReference", "keyTaskInitParameter"),
    CLOSE_SCENE(UIText.DE("Aufgabe nach dem Ausblenden der Szene ausführen"), UIText.DE("Bitte wählen Sie eine Aufgabe, die nach dem Ausblenden der Szene ausgeführt werden soll!"), "keyTaskClose", "keyTaskCloseReference", "keyTaskCloseParameter"),
    /**
     * MAIN has the NIL caption and a null enabled key, so getEnabledPropertyKey returns null for
     * it.
     */
    MAIN(UIText.NIL, UIText.DE("Bitte wählen Sie eine Aufgabe!"), null, "keyExecutedTask", "keyExecutedTaskParameter");

    private final UIText caption;
    private final UIText errorMessage;
    /**
     * Null only for MAIN among the constants.
     */
    private final String enabledPropertyKey;
    private final String referencePropertyKey;
    private final String parameterListPropertyKey;

    /**
     * The caption and error message are marked NotNull, while any of the keys may be null.
     */
    TaskTiming(@NotNull UIText caption, @NotNull UIText errorMessage, String enabledPropertyKey,
               String referencePropertyKey, String parameterListPropertyKey) {
        this.caption = caption;
        this.errorMessage = errorMessage;
        this.enabledPropertyKey = enabledPropertyKey;
        this.referencePropertyKey = referencePropertyKey;
        this.parameterListPropertyKey = parameterListPropertyKey;
    }

    @NotNull
    public UIText getCaption() {
        return caption;
    }

    @NotNull
    public UIText getErrorMessage() {
        return errorMessage;
    }

    public String getEnabledPropertyKey() {
        return enabledPropertyKey;
    }

    /**
     * Key under which the task reference is filled and loaded by NodeReference.
     */
    public String getReferencePropertyKey() {
        return referencePropertyKey;
    }

    /**
     * Key for the stored name-to-value map, and for the property that is changed when the
     * parameter list is rebuilt.
     */
    public String getParameterListPropertyKey() {
        return parameterListPropertyKey;
    }
}
