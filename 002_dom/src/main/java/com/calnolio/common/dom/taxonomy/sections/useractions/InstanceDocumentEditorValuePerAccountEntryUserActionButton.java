/*
 * Icon-only, non-focusable button that carries the boolean given at construction so a handler can
 * read it back.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import com.calnolio.lisa.widgets.LNButton;

import ln.base_data.IconService;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class InstanceDocumentEditorValuePerAccountEntryUserActionButton extends LNButton {

    private static final long serialVersionUID = -1567684386124492953L;

    private final boolean addOrRemove;

    public InstanceDocumentEditorValuePerAccountEntryUserActionButton(@NotNull final Symbol symbol, final boolean add) {
        setIcon(IconService.get().createIcon(symbol));
        setFocusable(false);
        enablePaintHandler(true);
        // Holds the constructor's add argument unchanged, and getAddOrRemove returns it.
        addOrRemove = add;
    }

    public boolean getAddOrRemove() {
        return addOrRemove;
    }
}
