/*
 * Collects what scanning a source file produced: actions to apply, plus error and warning
 * messages. Scanners fill it through error, warning and addAction. showErrors turns the messages
 * into a dialog whose result says whether to go on, and createCompoundAction bundles the actions.
 */
package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Scannerresult with warnings and errors
 *
 */
public class ScannerResult {
    private final List<IDEAction> actions = new ArrayList<>();
    private final List<Data> errors = new ArrayList<>();
    private final List<Data> warnings = new ArrayList<>();

    /**
     * Builds a new compound on each call, holding the actions in the order added, e.g. the
     * visibility change before those from doAddActions.
     */
    public IDEAction createCompoundAction() {
        CompoundAction compoundAction = new CompoundAction();
        actions.forEach(compoundAction::addAction);
        return compoundAction;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public boolean showErrors(IDEContext context) {
        // Errors take precedence: when any exist, warnings are not shown and false is returned
        // without asking.
        if (!errors.isEmpty()) {
            // TODO add translation
            UITextBlockGlobalBuilder message = UITextBlockGlobalBuilder.create()
                    .append("Beim Synchronisieren der Klassen sind folgende Fehler aufgetreten:\n\n");
            appendLimitedMessages(message, errors);
            message.append("\nDie Fehlerhafte Klasse wird nicht importiert.");
            LNOptionPane.showErrorMessage(context.getIDEPanel(),
                    Text.valueOf("Daten synchronisieren"), message.toUITextBlock());
            return false;
        } else if (!warnings.isEmpty()) {
            UITextBlockGlobalBuilder message = UITextBlockGlobalBuilder.create()
                    .append("Beim Synchronisieren der Klassen sind folgende Warnungen aufgetreten:\n\n");
            appendLimitedMessages(message, warnings);
            message.append("\nSoll der Import der Klasse fortgesetzt werden?");
            // With only warnings, the user's yes or no answer decides whether to continue.
            return LNOptionPane.showYesNoDialog(context.getIDEPanel(),
                    Text.valueOf("Daten synchronisieren"), message.toUITextBlock());
        }
        // With no messages at all, true is returned without a dialog.
        return true;
    }

    public void error(@NotNull Data message) {
        errors.add(message);
    }

    public void error(Exception e) {
        // The exception is stored as its message data, not thrown, so several failures can be
        // collected.
        errors.add(LNException.getMessageDataFrom(e));
    }

    public void warning(@NotNull Data message) {
        warnings.add(message);
    }

    void addAction(IDEAction action) {
        actions.add(action);
    }

    /**
     * Lists at most four messages in full plus a count line for the rest; a fifth message is
     * listed only when it is the last. With seven messages, count reaches 5 after four lines and
     * more remain, so the line reports 7 - 5 + 1 = 3 more.
     */
    private void appendLimitedMessages(UITextBlockGlobalBuilder message, List<Data> data) {
        int limit = 5;
        Iterator<Data> iterator = data.iterator();
        int count = 1;
        while (iterator.hasNext() && count <= limit) {
            Data next = iterator.next();
            if (count >= limit && iterator.hasNext()) {
                message.append(UIText.textDE("... %1 weitere").param("%1", data.size() - count + 1).build());
            } else {
                message.append(next).appendLine();
            }
            count++;
        }
    }
}
