package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextData;
import ln.base_data.text.VarChar;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * An OutputToInputMapping that can be set to display a fixed column name in the output value.
 *
 * @see FixedOutputToInputMapping#isFixedOutputColumn()
 */
public class FixedOutputToInputMapping extends OutputToInputMapping {

    /**
     * NIL means no display name; getXMLElement then leaves out displayNameData.
     */
    private TextData displayName = Text.NIL;

    private final boolean fixedOutput;

    private final StaticDataTypeBuilder fixedDataTypeBuilder;

    /**
     * A plain mapping: not fixed, with no display name, and VarChar as its data type.
     */
    public FixedOutputToInputMapping(String outputColumn) {
        this(
                outputColumn,
                Text.NIL,
                false,
                StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
    }

    /**
     * Creates a new FixedOutputToInputMapping.
     *
     * @param outputColumn         the output column name
     * @param displayName          the fixed display name (if fixed mapping)
     * @param makeFixedOutputColumn true if the output column should show the fixed display name,
     *                              independent of the mapped source
     * @param dataTypeBuilder      the fixed data type
     */
    public FixedOutputToInputMapping(String outputColumn,
                                     @NotNull final TextData displayName,
                                     final boolean makeFixedOutputColumn,
                                     @NotNull final StaticDataTypeBuilder dataTypeBuilder) {
        super(outputColumn, dataTypeBuilder.getDataType());
        this.displayName = displayName;
        fixedOutput = makeFixedOutputColumn;
        fixedDataTypeBuilder = dataTypeBuilder;
    }

    public FixedOutputToInputMapping(DOMImportExportHandler importer, LNElement element) {
        super(element);
        // The legacy displayName attribute is read first, so a displayNameData attribute, when
        // present, replaces it.
        if (XMLUtil.containsAttribute(element, "displayName")) {
            // migration friendly import!!
            displayName = GermanStringToDataLegacy.getUITextByImport(element, "displayName");
        }
        if (XMLUtil.containsAttribute(element, "displayNameData")) {
            displayName = (TextData)Encodings.decodeFromXML(
                    XMLUtil.getString(element, "displayNameData"));
        }
        fixedOutput = XMLUtil.getBoolean(element, "fixedOutput", false);

        LNElement fixedDataTypeElement = element.getChild("FixedDataType");
        // Imported mappings without a FixedDataType child keep a null builder, so getFixedDataType
        // can return null even though the public constructors never pass null.
        fixedDataTypeBuilder =
                fixedDataTypeElement == null ?
                        null :
                (StaticDataTypeBuilder)DataTypeBuilder.createDataTypeBuilder(
                        importer, fixedDataTypeElement);
    }

    public boolean isFixedOutputColumn() {
        return fixedOutput;
    }

    public DataTypeBuilder getFixedDataType() {
        return fixedDataTypeBuilder;
    }

    @Override
    public String getOutputDisplayName() {
        // A fixed column always shows its fixed display name, whatever source is mapped.
        return isFixedOutputColumn() ?
                DisplayDataFormatContextManager.toDisplayString((Data) displayName) :
                super.getOutputDisplayName();
    }

    @Override
    public LNElement getXMLElement(String xmlName) {
        LNElement element = super.getXMLElement(xmlName);
        if (!displayName.isNIL()) {
            element.setAttribute("displayNameData", Encodings.encodeToXML((Data) displayName));
        }
        element.setAttribute("fixedOutput", XMLUtil.toString(fixedOutput));
        if (fixedDataTypeBuilder != null) {
            element.addChild(fixedDataTypeBuilder.createXMLElement("FixedDataType"));
        }
        return element;
    }

    /**
     * Generates an unambiguous column name from the output column name in the
     * context of the names given. This method will 'register' the new column
     * name into the {@code usedNames}.
     *
     * @param usedNames the names already known
     * @return the unambiguous output column name
     */
    public String getUniqueOutputColumnName(Set<String> usedNames) {
        String candidate = getOutputColumn();
        int counter = 0;
        // Appends increasing suffixes until a name is free. Example: with "A" and "A_1" already
        // used, it returns "A_2". The chosen name is added to usedNames, so repeated calls never
        // hand out the same name twice.
        while (usedNames.contains(candidate)) {
            counter++;
            candidate = getOutputColumn() + "_" + counter;
        }
        usedNames.add(candidate);
        return candidate;
    }
}
