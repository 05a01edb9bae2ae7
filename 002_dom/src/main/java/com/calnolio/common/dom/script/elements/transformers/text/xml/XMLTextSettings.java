/*
 * Holds the configuration of the XML text transform: the input column, whether extra attributes
 * are read, whether the input is HTML, and the attribute names. readFrom and writeTo map these
 * values to and from an LNElement. copyResolved makes a per-use copy whose attribute names are
 * passed through TextConverterUtil. collectErrors reports invalid combinations as German UI
 * messages.
 */
package com.calnolio.common.dom.script.elements.transformers.text.xml;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

final class XMLTextSettings {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private String inputColumn;
    private boolean useAttributes;
    private boolean useHTML;
    private final List<String> attributes = new ArrayList<>();

    public XMLTextSettings() {
    }

    public XMLTextSettings(LNElement xmlElement) {
        readFrom(xmlElement);
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Returns true only when the value actually changes, so callers can call nodeChanged just for
     * real edits; the same pattern is used by the boolean setters below.
     */
    boolean setInputColumn(String inputColumn) {
        if (!Util.equals(this.inputColumn, inputColumn)) {
            this.inputColumn = inputColumn;
            return true;
        }
        else {
            return false;
        }
    }

    String getInputColumn() {
        return inputColumn;
    }

    boolean getUseAttributes() {
        return useAttributes;
    }

    boolean setUseAttributes(boolean useAttributes) {
        if (!Util.equals(Boolean.valueOf(this.useAttributes), Boolean.valueOf(useAttributes))) {
            this.useAttributes = useAttributes;
            return true;
        }
        else {
            return false;
        }
    }

    boolean getUseHTML() {
        return useHTML;
    }

    boolean setUseHTML(boolean useHTML) {
        if (!Util.equals(Boolean.valueOf(this.useHTML), Boolean.valueOf(useHTML))) {
            this.useHTML = useHTML;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the live list, not a copy, so callers that clear or edit it change these settings
     * directly.
     */
    List<String> getAttributes() {
        return attributes;
    }

    /**
     * Replaces the contents of the final list in place, copying the entries of the given list.
     */
    void setAttributes(List<String> attributes) {
        this.attributes.clear();
        this.attributes.addAll(attributes);
    }

    List<Data> collectErrors() {
        List<Data> result = new ArrayList<>();
        // Covers both null and empty names.
        if (StringUtil.isEmpty(inputColumn)) {
            result.add(UIText.DE("Bitte w\u00e4hlen Sie eine Textspalte aus!"));
        }
        if (useAttributes) {
            if (attributes.isEmpty()) {
                result.add(UIText.DE("Es ist kein Attribut angegeben!"));
            }
            else {
                // Adds one error for each listed attribute that XmlRowHandler already reads by
                // default; for example, two such names give two errors.
                for (String attr : attributes) {
                    if (XmlRowHandler.PREDEFINED_COLUMNS.contains(attr)) {
                        result.add(UIText.textDE("Das Attribut '%1' wird bereits automatisch ausgelesen!")
                            .param("%1", (Data) Text.valueOf(attr)).build());
                    }
                }
            }
        }
        return result;
    }

    /**
     * The element passes a null context when it builds output metadata or validates; the
     * transformer passes the run context.
     */
    XMLTextSettings copyResolved(PipelineEntryElement meta, @Nullable ScriptExecutionContext context) {
        XMLTextSettings result = new XMLTextSettings();

        result.setInputColumn(inputColumn);
        result.setUseAttributes(useAttributes);
        result.setUseHTML(useHTML);

        List<String> resolvedAttrs = new ArrayList<>();
        for (String s : attributes) {
            // Only attribute names are resolved; the column name and the two flags are copied
            // unchanged.
            resolvedAttrs.add(TextConverterUtil.replaceCharacters(meta, s, context));
        }

        result.setAttributes(resolvedAttrs);
        return result;
    }

    void writeTo(LNElement lnElement) {
        lnElement.setAttribute("inputColumn", XMLUtil.toString(inputColumn));
        lnElement.setAttribute("useAttributes", XMLUtil.toString(useAttributes));
        lnElement.setAttribute("useHTML", XMLUtil.toString(useHTML));

        // The attributes child is written only when the list is non-empty; readFrom treats a
        // missing child as an empty list.
        if (!attributes.isEmpty()) {
            LNElement attrsEl = new LNElement("attributes");
            lnElement.addChild(attrsEl);
            for (String attr : attributes) {
                LNElement attrEl = new LNElement("entryElement");
                attrEl.setAttribute("attribute", XMLUtil.toString(attr));
                attrsEl.addChild(attrEl);
            }
        }
    }

    private void readFrom(LNElement lnElement) {
        inputColumn = XMLUtil.getString(lnElement, "inputColumn");
        // Both flags default to false when the attribute is absent from the stored element.
        useAttributes = XMLUtil.getBoolean(lnElement, "useAttributes", false);
        useHTML = XMLUtil.getBoolean(lnElement, "useHTML", false);

        LNElement attrsEl;
        if ((attrsEl = lnElement.getChild("attributes")) != null) {
            // Each entryElement child adds its "attribute" value in document order; readFrom
            // appends, so it relies on a freshly created, empty list.
            for (LNElement attrEl : (List<LNElement>) (List) attrsEl.getChildren("entryElement")) {
                String attr = XMLUtil.getString(attrEl, "attribute");
                attributes.add(attr);
            }
        }
    }
}
