package com.calnolio.common.ide.nodes.tasks.email;

import java.util.Arrays;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;

/**
 * This class contains some properties that are used by the different
 * components.
 */
public final class EMailProperties {

    /**
     * Constants-only holder; the constructor is private so the class cannot be instantiated from
     * outside.
     */
    private EMailProperties() {
        // Throwing here also stops reflective instantiation, so no instance of this holder ever
        // exists.
        throw new AssertionError();
    }

    /**
     * Property for storing the referenced field node for the email sender.
     */
    public static final String PROPERTY_SENDER_NODE_REF = "keyTaskSenderReferenceProperty";

    /**
     * Property for storing the referenced field node for a message recipient
     * address.
     */
    public static final String PROPERTY_RECIPIENT_NODE_REF = "keyTaskRecipientReferenceProperty";

    /**
     * Property for storing the referenced field node for a message CC address.
     */
    public static final String PROPERTY_CC_RECIPIENT_NODE_REF = "keyTaskCCRecipientReferenceProperty";

    /**
     * Property for storing the referenced field node for a message BCC
     * address.
     */
    public static final String PROPERTY_BCC_RECIPIENT_NODE_REF = "keyTaskBCCRecipientReferenceProperty";

    /**
     * Property for storing the referenced field node for the email subject.
     */
    public static final String PROPERTY_SUBJECT_NODE_REF = "keyTaskSubjectReferenceProperty";

    /**
     * Property for storing the referenced field node for the HTML text part of
     * the message.
     */
    public static final String PROPERTY_HTML_TEXT_NODE_REF = "keyTaskHTMLTextReferenceProperty";

    /**
     * Property for storing the referenced field node for the unformatted text
     * part of the message.
     */
    public static final String PROPERTY_UNFORMATTED_TEXT_NODE_REF = "keyTaskUnformattedTextReferenceProperty";

    /**
     * Property to indicate whether a list of attachments is specified.
     */
    public static final String PROPERTY_ATTACHMENT_LIST_FLAG = "keyTaskAttachmentListFlagProperty";

    /**
     * Property for the list of attachments.
     */
    public static final String PROPERTY_ATTACHMENT_LIST = "keyTaskAttachmentListProperty";

    /**
     * List of data types that can be used to specify message recipients.
     */
    public static final List<DataType> VALID_DATATYPES_FOR_RECIPIENT_FIELDS = 
        Arrays.asList(VarChar.TYPE, EMailAddress.TYPE, Text.TYPE);

    /**
     * List of data types that can be used to specify textual parts of the
     * email.
     */
    public static final List<DataType> VALID_DATATYPES_FOR_TEXT_FIELDS = 
        Arrays.asList(VarChar.TYPE, Text.TYPE, TextBlock.TYPE);

}
