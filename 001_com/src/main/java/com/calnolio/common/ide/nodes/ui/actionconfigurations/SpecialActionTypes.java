/*
 * Groups the fixed choices used by action configurations: which stage shows a scene, what
 * confirmation is asked and how the scene history changes. StageType carries a display caption and
 * HistoryType a data value from toData; a HistoryType is saved by its constant name, so renaming a
 * constant stops older saved maps from restoring.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public interface SpecialActionTypes
{
    enum StageType
    {
        CURRENT(UIName.DE("Aktuelle Bühne")),
        SPECIFIC(UIName.DE("Bühne festlegen"));

        private final UIName caption;

        private StageType(UIName caption) {
            this.caption = caption;
        }

        public UIName getCaption() {
            return caption;
        }
    }

    enum ConfirmationType
    {
        NONE,
        TEXT,
        TASK,
    }

    enum HistoryType {
        NONE(Text.NIL),
        ADD_SCENE(UIText.DE("Szene hinzufügen")),
        REPLACE_SCENE(UIText.DE("Aktuelle Szene ersetzen"));

        private final Data data;

        private HistoryType(@NotNull Data data) {
            this.data = data;
        }

        @NotNull
        public Data toData() {
            return data;
        }
    }
}
