/*
 * Application kinds whose constant names are written to, and parsed back from, the header's
 * applicationType attribute.
 */
package com.calnolio.common.dom.base.io;

public enum DOMApplicationType {

        Test,
        LNTaxonomy,
        ScriptDesigner,
        Dashboard,
        LNRepository,
        OperationalReport,
        TaskManagement,
        OLAP,
        StyleSheet
}
