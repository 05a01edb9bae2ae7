package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taxonomy.container.ConflictContainer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * Confirmation helpers for changes that may discard data already entered in instance documents.
 */
public class WidgetsUtil {

    /**
     * Diese Methode zeigt einen Dialog, in welchem nachgefragt wird, ob man fortfahren will, wenn bereits Eingaben in den Instanzdokumenten vorhanden sind.
     * Wird die Nachfrage mit 'Nein' beantwortet, wird für die weitere Ausführung false zurückgegeben.
     * @return Ergebnis der Nutzerbestätigung
     * @param context der UI-Kontext für den Dialog
     */
    public static boolean confirmDataLoss(final UIContext context) {
        // Returns true only if the user answers yes.
        return LNOptionPane.showYesNoDialog(context.getUiContainer(), UIText.DE("Bitte bestätigen"), UITextBlock.DE("Mindestens eine Berichtseinheit hat bereits mit der Datenerfassung begonnen.\nAchtung: Diese Änderung kann zum Datenverlust führen! Möchten Sie fortfahren?"));
    }

    /**
     * Asks for confirmation only when an instance document already holds values. Otherwise it
     * returns true without showing a dialog.
     */
    public static boolean confirmDataLossWhenAnyValuesExists(@NotNull DOMUIContext context){
        // Expects a ConflictContainer under "taxonomyConflictContainer" in the execution
        // properties. If the entry is absent, the next line throws NullPointerException.
        final ConflictContainer conflictContainer = (ConflictContainer) context.getExecutionPropertiesMap().get("taxonomyConflictContainer");
        if (conflictContainer.anyInstanceDocumentContainsValues())
            return confirmDataLoss(context);
        else
            return true;
    }
}
