/*
 * Holds a name type, selection by default, that can be read from and written to an XML attribute.
 * The attribute stores the enum constant name, while toString returns the display label.
 */
package com.calnolio.common.dom.script.elements.properties;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class Surname {

    public static final String IS_NAME_FIXED = "keyNameFixed";
    private NameType nameType = NameType.Selection;


    /**
     * Sets Selection again, although the field initialiser already does so.
     */
    public Surname() {
        this.nameType = NameType.Selection;
    }

    public Surname(NameType nameType) {
        this.nameType = nameType;
    }

    public Surname(LNElement e) {
        // Parses the constant name with valueOf, so an unknown value throws
        // IllegalArgumentException.
        this.nameType = NameType.valueOf(XMLUtil.getString(e, "nameType"));
    }

    public void doFillXMLElement(LNElement e) {
        // Writes name() rather than toString(), so UI_Status is stored as "UI_Status", which the
        // XML constructor reads back.
        e.setAttribute("nameType", XMLUtil.toString(nameType.name()));
    }

    public String toString() {
        return nameType.toString();
    }

    public void setNameType(NameType type) {
        this.nameType = type;
    }

    public NameType getNameType() {
        return nameType;
    }

    /**
     * Each constant carries a display label that may differ from its constant name.
     */
    public enum NameType {
        Value("Value"),
        Values("Werte"),
        Selection("Selection"),
        Caption("Beschriftung"),
        Tooltip("Tooltip"),
        Title("Titel"),
        Text("Text"),
        UI_Status("UI-Status");

        private final String name;

        NameType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
