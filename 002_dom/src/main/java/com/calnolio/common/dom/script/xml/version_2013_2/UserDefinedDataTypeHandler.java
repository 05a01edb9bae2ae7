/*
 * Turns legacy data type XML into data type builders for the new model, creating user-defined data
 * type elements for sized text types. One handler is kept per transformer context under a fixed
 * property key, so every converter using that context adds to and reuses the same set of
 * user-defined types. getAllElements yields all types created so far. createDataTypeBuilderFor
 * decides for each type whether a static builder is enough or a dynamic builder around a
 * user-defined element is needed, and getOrCreateDataType deduplicates those elements by label,
 * blank filling and decimals.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.DynamicDataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.DecimalData;
import com.calnolio.lisa.datawrapper.legacy.ParameterDataType;
import com.calnolio.lisa.datawrapper.legacy.StringData;
import com.calnolio.lisa.datawrapper.legacy.UnknownData;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.DecimalUtil;
import ln.base_data.other.Unknown;
import ln.base_data.text.VarChar;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class UserDefinedDataTypeHandler {

    private static final String HANDLER_PROPERTY_NAME = "UserDefinedParameterHandler";

    /**
     * Maps a key of display label, blank-fill flag and decimal count to the single element created
     * for it.
     */
    private final Map<DataTypeKey, UserDefinedDataTypeElement> elementsByKey = new HashMap<DataTypeKey, UserDefinedDataTypeElement>();

    public static UserDefinedDataTypeHandler getHandler(ScriptXMLTransformerContext ctx) {
        UserDefinedDataTypeHandler handler = (UserDefinedDataTypeHandler) ctx.getProperty(HANDLER_PROPERTY_NAME);
        if (handler == null) {
            handler = new UserDefinedDataTypeHandler();
            ctx.setProperty(HANDLER_PROPERTY_NAME, handler);
        }

        return handler;
    }

    /**
     * The label is the legacy type's German display name plus the length; for example, a CHAR type
     * of length 20 gets its name followed by " (20)". If an element with an equal key already
     * exists, that element is returned. Otherwise the new element gets its base type, length,
     * German label and, for CHAR, blank filling, and is then registered.
     */
    @SuppressWarnings("unchecked")
    public UserDefinedDataTypeElement getOrCreateDataType(DataType oldDataType, int length) {

        UserDefinedDataTypeElement udtElement = new UserDefinedDataTypeElement();
        DOMEditController controller = udtElement.getEditController();

        ParameterDataType dataType = oldDataType.getParameterDataType();
        String displayName = DisplayDataFormatContextManager.toDisplayString((Data) dataType.getNameData(), DefaultDataFormatContext.DE)
                + " (" + length + ")";

        boolean fillWithBlanks = dataType == ParameterDataType.CHAR;
        // Only DECIMAL types contribute a decimal count to the key; all others use 0, so text
        // types differ in the key only by label and blank filling.
        int decimals = dataType == ParameterDataType.DECIMAL ? ((DecimalData.Type) (Object) oldDataType).getDecimals() : 0;

        // identical user defined types are shared
        DataTypeKey key = new DataTypeKey(displayName, fillWithBlanks, decimals);
        UserDefinedDataTypeElement existing = elementsByKey.get(key);
        if (existing != null)
            return existing;

        controller.setValue(null, "baseDataTypeKey", StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType.getDataType()));
        controller.setValue(null, "lengthKey", new FormattedNumber(length, 0, true));

        // An existing "label" locale map is reused and only its "de" entry is set; otherwise a new
        // locale map is added. The result is applied through setAttributeMap with a fresh
        // execution context.
        Map<String, Object> attributeMap = new HashMap<String, Object>(udtElement.getAttributeMap());
        Map<String, String>  localeMap = (Map<String, String>) attributeMap.get("label");
        if (localeMap == null) {
            localeMap = new HashMap<String, String>();
            attributeMap.put("label", localeMap);
        }
        localeMap.put("de", displayName);

        udtElement.setAttributeMap(new DefaultDOMExecutionContext(), attributeMap);

        // Only CHAR sets the blank-fill flag; other types keep the element's default.
        switch(dataType) {
            case CHAR:
                controller.setValue(null, "shouldFillWithBlanksKey", fillWithBlanks);
                break;
            default:
                break;
        }

        // Registered only after it is fully configured, so the next call with an equal key returns
        // this same instance.
        elementsByKey.put(key, udtElement);
        return udtElement;
    }

    public Iterable<UserDefinedDataTypeElement> getAllElements() {
        return elementsByKey.values();
    }

    /**
     * FILE and DIRECTORY text types map to URI types. Other text types of length exactly 1000000
     * get a static builder: VarChar for CHAR, otherwise the parameter type's data type. Any other
     * length gets a dynamic builder around a shared user-defined element. Decimal types map to the
     * decimal type for their decimals, unknown types to Unknown, and everything else to its
     * parameter type's data type.
     */
    public DataTypeBuilder createDataTypeBuilderFor(LNElement dataTypeElement) {
        DataType dataType = DataType.createDataTypeFrom(dataTypeElement);

        DataTypeBuilder builder;
        if (dataType instanceof StringData.Type) {
            StringData.Type textType = (StringData.Type) dataType;

            if (textType.getParameterDataType() == ParameterDataType.FILE) {
                builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(FileURI.TYPE);
            } else if (textType.getParameterDataType() == ParameterDataType.DIRECTORY) {
                builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(DirectoryURI.TYPE);
            } else {
                if (textType.getLength() == 1000000) {
                    ParameterDataType parameterDataType = dataType.getParameterDataType();
                    if (parameterDataType == ParameterDataType.CHAR) {
                        builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
                    } else {
                        builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(parameterDataType.getDataType());
                    }
                } else {
                    // The length here is read from the XML length attribute, not from the parsed
                    // type.
                    UserDefinedDataTypeElement element = getOrCreateDataType(dataType, XMLUtil.getInteger(dataTypeElement, "length"));
                    builder = new DynamicDataTypeBuilder(element);
                }
            }
        } else if ((Object) dataType instanceof DecimalData.Type) {
            builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(DecimalUtil.getDecimalType(((DecimalData.Type) (Object) dataType).getDecimals()));
        } else if ((Object) dataType instanceof UnknownData.Type) {
            builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(Unknown.TYPE);
        } else {
            builder = StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType.getParameterDataType().getDataType());
        }

        return builder;
    }

    /**
     * Value key for the element cache; equals and hashCode use the same three fields, so equal
     * keys always hash alike.
     */
    @SuppressWarnings({"SimplifiableIfStatement"})
    private class DataTypeKey {
        private String label;
        boolean fillsWithBlanks;
        int decimals;

        private DataTypeKey(String label, boolean fillsWithBlanks, int decimals) {
            this.label = label;
            this.fillsWithBlanks = fillsWithBlanks;
            this.decimals = decimals;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DataTypeKey)) return false;

            DataTypeKey that = (DataTypeKey) o;

            if (fillsWithBlanks != that.fillsWithBlanks) return false;
            if (decimals != that.decimals) return false;
            if (label != null ? !label.equals(that.label) : that.label != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = label != null ? label.hashCode() : 0;
            result = 31 * result + (fillsWithBlanks ? 1 : 0);
            result = 31 * result + decimals;
            return result;
        }
    }
}
