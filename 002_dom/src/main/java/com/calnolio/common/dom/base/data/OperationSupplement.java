/*
 * Enumerates operation supplements, each holding a display name as Data; toString renders that
 * name through DisplayDataFormatContextManager.toDisplayString.
 */
package com.calnolio.common.dom.base.data;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public enum OperationSupplement {

    MULTIPLE(Text.valueOf("[]")),

    /**
     * URI carries Text.NIL as its name, and MULTIPLE and URI_MULTIPLE share the same name text.
     */
    URI(Text.NIL),

    URI_MULTIPLE(Text.valueOf("[]")),

    CONTENT(UIText.DE("Inhalt")),

    STANDARD(UIText.DE("Standard"));

    private final Data name;

    OperationSupplement(@NotNull Data name) {
        this.name = name;
    }

    @NotNull
    public Data getName() {
        return name;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(name);
    }

}
