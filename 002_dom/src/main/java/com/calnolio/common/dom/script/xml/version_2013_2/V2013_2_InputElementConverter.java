/*
 * Converts input field elements to the next version by replacing their legacy DataType and Value
 * children with a new-model data type element and an encoded value. The converter keeps state for
 * the element being converted. convertAttributesToNextVersion clears the captured children.
 * convertContentToNextVersion captures them, while other children go through the base conversion.
 * getAdditionalContentForNextVersion then builds the replacements from them, so this call order is
 * needed for each element.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;
import com.calnolio.lisa.datawrapper.legacy.ParameterDataType;

import java.util.ArrayList;
import java.util.List;

import ln.base_encode.Encodings;
import ln.xml.LNElement;

public class V2013_2_InputElementConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {

    static final String INPUT_FIELD_CLASS =
            "com.calnolio.dom.dashboard.elements.ui.InputFieldElement";

    /**
     * Captured legacy children of the element being converted; they are reset for each element, so
     * one instance holds the state of only one element at a time.
     */
    private LNElement dataTypeElement;

    private LNElement valueElement;

    public V2013_2_InputElementConverter() {
        super(INPUT_FIELD_CLASS);
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement legacyElement, ScriptXMLTransformerContext context) {
        if(legacyElement.getName().equals("DataType")) {
            dataTypeElement = legacyElement;
        } else if(legacyElement.getName().equals("Value")) {
            valueElement = legacyElement;
        } else {
            return super.convertContentToNextVersion(legacyElement, context);
        }

        // Captured children return null here instead of a converted element; they are rebuilt in
        // getAdditionalContentForNextVersion.
        return null;
    }

    @Override
    protected List<LNElement> getAdditionalContentForNextVersion(ScriptXMLTransformerContext context) {

        UserDefinedDataTypeHandler handler = UserDefinedDataTypeHandler.getHandler(context);

        List<LNElement> newContent = new ArrayList<LNElement>(2);
        newContent.addAll(super.getAdditionalContentForNextVersion(context));

        DataTypeBuilder builder = handler.createDataTypeBuilderFor(dataTypeElement);
        LNElement dataTypeElement = builder.createXMLElement("DataType");

        DataType oldType = DataType.createDataTypeFrom(this.dataTypeElement);

        // A missing Value child becomes the old type's null value, which is then carried over like
        // any other value.
        Data oldData = (valueElement == null) ? oldType.nullValue() : oldType.fromXMLElement(valueElement);

        LNElement valueElement = new LNElement("Value");
        ParameterDataType parameterDataType = oldType.getParameterDataType();
        // The legacy value becomes new-model data through its parameter type and is stored
        // XML-encoded in the data attribute.
        ln.base_data.Data newData = parameterDataType.loadFromOldData(oldData);
        valueElement.setAttribute("data", Encodings.encodeToXML(newData));

        newContent.add(dataTypeElement);
        newContent.add(valueElement);

        return newContent;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement legacyElement, LNElement xmlElement, ScriptXMLTransformerContext context) {
        valueElement = null;
        dataTypeElement = null;

        copyAttributes(legacyElement, xmlElement);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement xmlElement, LNElement legacyElement, ScriptXMLTransformerContext context) {
        throw new UnsupportedOperationException("we don't do this!!!");
    }
}
