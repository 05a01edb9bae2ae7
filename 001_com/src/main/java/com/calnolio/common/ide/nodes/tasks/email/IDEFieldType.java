package com.calnolio.common.ide.nodes.tasks.email;

import static com.calnolio.common.ide.nodes.tasks.email.EMailProperties.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * Supported types of fields that can be selected in the email task nodes.
 */
public enum IDEFieldType {
    
    /**
     * SENDER is the only field limited to EMailAddress, while the recipient fields also take
     * VarChar and Text. The singleton list cannot be modified.
     */
    SENDER(PROPERTY_SENDER_NODE_REF, Collections.<DataType> singletonList(EMailAddress.TYPE), UIName.DE("Absender")),
    /**
     * RECIPIENT, CC_RECIPIENT and BCC_RECIPIENT share one list instance from EMailProperties, so
     * changing that constant changes all three field types at once.
     */
    RECIPIENT(PROPERTY_RECIPIENT_NODE_REF, VALID_DATATYPES_FOR_RECIPIENT_FIELDS, UIName.DE("Empfänger")),
    CC_RECIPIENT(PROPERTY_CC_RECIPIENT_NODE_REF, VALID_DATATYPES_FOR_RECIPIENT_FIELDS, UIName.DE("CC")),
    BCC_RECIPIENT(PROPERTY_BCC_RECIPIENT_NODE_REF, VALID_DATATYPES_FOR_RECIPIENT_FIELDS, UIName.DE("BCC")),
    /**
     * SUBJECT accepts VarChar and Text but not TextBlock, unlike the HTML and unformatted body
     * fields.
     */
    SUBJECT(PROPERTY_SUBJECT_NODE_REF, Arrays.<DataType> asList(VarChar.TYPE, Text.TYPE), UIName.DE("Betreff")),
    /**
     * HTML_TEXT and UNFORMATTED_TEXT share VALID_DATATYPES_FOR_TEXT_FIELDS, which also admits
     * TextBlock.
     */
    HTML_TEXT(PROPERTY_HTML_TEXT_NODE_REF, VALID_DATATYPES_FOR_TEXT_FIELDS, UIName.DE("HTML-Text")),
    UNFORMATTED_TEXT(PROPERTY_UNFORMATTED_TEXT_NODE_REF, VALID_DATATYPES_FOR_TEXT_FIELDS, UIName.DE("Unformatierter Text"));

    /**
     * This is the key under which the selected field node reference is stored. Each constant uses
     * a distinct key, so two field types never share a stored reference.
     */
    private final String property;
    private final List<DataType> supportedDataTypes;
    private final UIName displayName;

    private IDEFieldType(String property, List<DataType> supportedDataTypes, UIName displayName) {
        this.property = property;
        this.supportedDataTypes = supportedDataTypes;
        this.displayName = displayName;
    }

    /**
     * @return The name of the property associated with this field type.
     */
    public String getProperty() {
        return property;
    }

    /**
     * @return A list of data types supported by this field type.
     */
    public List<DataType> getSupportedDataTypeList() {
        // The stored list is returned as is. The shared Arrays.asList lists allow set() but not
        // add or remove, and any set() would affect every field type that uses the same list.
        return supportedDataTypes;
    }

    /**
     * @return The display name of this field type.
     */
    public UIName getDisplayName() {
        return displayName;
    }

}
