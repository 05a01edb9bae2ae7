/*
 * Enumerates the places an IDE main class can be deployed to. Each place has a localized label,
 * the license module it needs and the main-class types it accepts. getSupportedDeploymentClasses
 * filters all constants by the exact runtime class of a given main class, and toString renders the
 * label for display.
 */
package com.calnolio.common.ide.apps;

import com.calnolio.common.ide.nodes.mainclasses.AppMainClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.common.ide.nodes.mainclasses.StyleSheetMainClass;
import com.calnolio.lisa.license.LicenseModule;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

public enum AppDeploymentClass {

    /**
     * Each constant passes its label, its required license module and the accepted main-class
     * types as varargs; this first group accepts both app and script main classes.
     */
    WORKSPACE_AREA(UIName.DE("Als eigener Arbeitsbereich"), LicenseModule.LN_BASIS, AppMainClass.class, ScriptMainClass.class),
    DIRECTORY_STRUCTURE(UIName.DE("Als Element einer Verzeichnisstruktur"), LicenseModule.LN_BASIS, AppMainClass.class, ScriptMainClass.class),
    GROUP_STATEMENT_APPLICATION(UIName.DE("Als Element au\u00dferhalb eines Konzernabschlusses"), LicenseModule.FI_CONSOLIDATION_2, AppMainClass.class, ScriptMainClass.class),
    CONSOLIDATION_WIZARD(UIName.DE("Als Element innerhalb eines Konzernabschlusses"), LicenseModule.FI_CONSOLIDATION_2, AppMainClass.class, ScriptMainClass.class),
    ACCOUNTING_AREA(UIName.DE("Als Element im Arbeitsbereich Belege"), LicenseModule.FI_CONSOLIDATION_2, AppMainClass.class, ScriptMainClass.class),
    /**
     * This constant and the next five accept only script main classes.
     */
    ACCOUNTING_AREA_IMPORT_WIZARD(UIName.DE("Als Datenquelle f\u00fcr den Contoso.Analytics OLAP Server"), LicenseModule.LN_BASIS, ScriptMainClass.class),
    ACCOUNTING_AREA_DRILL_DOWN(UIName.DE("F\u00fcr den Drill-down auf Buchungssatzebene"), LicenseModule.LN_BASIS, ScriptMainClass.class),
    DMS_DRILL_DOWN(UIName.DE("F\u00fcr die Anzeige eingescannter Belege"), LicenseModule.LN_BASIS, ScriptMainClass.class),
    FINANCIAL_WAREHOUSE_IMPORT_WIZARD(UIName.DE("Als Datenquelle f\u00fcr das Contoso.Analytics Warehouse"), LicenseModule.LN_BASIS, ScriptMainClass.class),
    REPORTING_UNIT_DATA_SOURCE(UIName.DE("Als Datenquelle f\u00fcr Berichtseinheiten"), LicenseModule.LN_BASIS, ScriptMainClass.class),
    DATA_AREA_DATA_SOURCE(UIName.DE("Als Datenquelle f\u00fcr Datenkreise"), LicenseModule.LN_BASIS, ScriptMainClass.class),
    OUTSIDE_FIN_STATEMENTS(UIName.DE("Als Element au\u00dferhalb eines Einzelabschlusses"), LicenseModule.LN_BASIS, AppMainClass.class, ScriptMainClass.class),
    INSIDE_FIN_STATEMENTS(UIName.DE("Als Element innerhalb eines Einzelabschlusses"), LicenseModule.LN_BASIS, AppMainClass.class, ScriptMainClass.class),
    /**
     * The only constant that accepts style sheet main classes, and the only one needing the
     * FI_BASIS module.
     */
    STYLE_SHEET(UIName.DE("StyleSheet"), LicenseModule.FI_BASIS, StyleSheetMainClass.class),
    ;

    private final UIName name;
    private final LicenseModule requiredLicenseModule;
    private final List<Class<? extends IDEMainClass>> supportedClasses;

    @SafeVarargs
    AppDeploymentClass(UIName name, LicenseModule requiredLicenseModule, Class<? extends IDEMainClass>... classes) {
        this.name = name;
        this.requiredLicenseModule = requiredLicenseModule;
        // Arrays.asList gives a fixed-size list over the varargs array, so no accepted type can be
        // added later.
        this.supportedClasses = Arrays.asList(classes);
    }

    /**
     * Keeps declaration order. For example, a ScriptMainClass instance matches 13 of the 14
     * constants (all but STYLE_SHEET), an AppMainClass instance matches 7, and a type no constant
     * lists yields an empty list.
     */
    public static List<AppDeploymentClass> getSupportedDeploymentClasses(IDEMainClass idemc) {
        return Arrays.asList(AppDeploymentClass.values()).stream()
                     .filter(adc -> adc.supportsClass(idemc))
                     .collect(Collectors.toList());
    }

    public UIName getName() {
        return name;
    }

    public boolean supportsClass(IDEMainClass idemc) {
        // Compares the exact runtime class, so an instance of a subclass of a listed type is not
        // accepted; a null argument throws NullPointerException.
        return supportedClasses.contains(idemc.getClass());
    }

    @Override
    public String toString() {
        // Returns the display form of the localized label rather than the constant name.
        return DisplayDataFormatContextManager.toDisplayString((Data) name);
    }

    public LicenseModule getRequiredLicenseModule() {
        return requiredLicenseModule;
    }

}
