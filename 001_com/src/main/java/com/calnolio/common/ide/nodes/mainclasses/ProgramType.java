/*
 * Enum of program kinds, each holding a German display name and a flag saying whether the kind is
 * stand-alone. toString shows the display name, and getStandAloneProgramTypes returns the flagged
 * kinds in declaration order.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

public enum ProgramType {

    DASHBOARD(UIName.DE("Dashboard"), true),
    APP(UIName.DE("Anwendung"), true),
    ASSISTANT(UIName.DE("App"), true),
    /**
     * ASSISTANT and PROGRAM have the same display name, so toString renders them identically.
     */
    PROGRAM(UIName.DE("App"), true),
    SCRIPT(UIName.DE("Skript"), true),
    DATA_AREA(UIName.DE("Datenkreis"), false),
    DATA_FILE(UIName.DE("Datenerfassungsmappe"), false),
    STYLE_SHEET(UIName.DE("Stylesheet"), true);

    private UIName name;
    private final boolean standAlone;

    ProgramType(@NotNull UIName name, boolean standAlone) {
        this.name = name;
        this.standAlone = standAlone;
    }

    @NotNull
    public UIName getName() {
        return name;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(name);
    }

    public boolean isStandAloneType() {
        return standAlone;
    }

    /**
     * Builds a new list on each call, so callers may change it. With the current constants it
     * holds every kind except DATA_AREA and DATA_FILE.
     */
    public static List<ProgramType> getStandAloneProgramTypes() {
        List<ProgramType> ret = new ArrayList<>();
        for (ProgramType programType : values()) {
            if (programType.standAlone) ret.add(programType);
        }

        return ret;
    }

}
