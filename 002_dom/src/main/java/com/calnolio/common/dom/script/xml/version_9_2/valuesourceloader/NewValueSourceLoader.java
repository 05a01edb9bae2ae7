/*
 * Reads value-source settings from the newer nested layout, where they sit in a
 * ValueSourceConfiguration child that in turn holds a ScriptTableContainerElement. Both children
 * are looked up once at construction. The value source then comes from the configuration element,
 * and the table UUID and column names come from the container.
 */
package com.calnolio.common.dom.script.xml.version_9_2.valuesourceloader;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class NewValueSourceLoader extends ValueSourceLoader {

    private static final String CONFIG_ELEMENT_TAG = "ValueSourceConfiguration";
    private static final String CONTAINER_ELEMENT_TAG = "ScriptTableContainerElement";

    private static final String TABLE_ELEMENT_ATTR = "scriptTableElement";
    private static final String SHOW_COLUMN_ATTR = "showColumn";
    private static final String VALUE_COLUMN_ATTR = "valueColumn";

    private final LNElement configElement;
    private final LNElement containerElement;

    /**
     * ValueSourceLoader.getValueSourceLoaderFor chooses this class when the wrapper carries no
     * valueSource attribute of its own.
     */
    public NewValueSourceLoader(LNElement elementWrapper) {
        super(elementWrapper);
        configElement = elementWrapper.getChild(CONFIG_ELEMENT_TAG);
        containerElement = configElement.getChild(CONTAINER_ELEMENT_TAG);
    }

    @Override
    public String getValueSource(){
        return XMLUtil.getString(configElement, VALUE_SOURCE_ATTR);
    }

    @Override
    public UUID getBasisTableUUID() {
        return XMLUtil.getUUIDOrNull(containerElement, TABLE_ELEMENT_ATTR);
    }

    @Override
    public String getShowColumn() {
        // Show and value column default to null when the container lacks the attribute, while
        // getValueSource passes no default.
        return XMLUtil.getString(containerElement, SHOW_COLUMN_ATTR, null);
    }

    @Override
    public String getValueColumn() {
        return XMLUtil.getString(containerElement, VALUE_COLUMN_ATTR, null);
    }
}
