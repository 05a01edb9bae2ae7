/*
 * Declares the contract for IDE nodes whose caption is either an individual text or taken from a
 * referenced field node. It also holds the property keys and edit operations for those caption
 * settings. registerPropertyChangeOperations binds each of the three keys to the matching getter
 * and setter through DefaultPropertyChangeOperation, so the edit controller can change them on any
 * implementing node. getAdditionalSupportedNodeClasses names field nodes as a further supported
 * node class.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import java.util.function.Function;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.TextType;

/**
 * Interface for nodes that contain localizable names, that is, an individual caption or a reference to a node that
 * contains the name.
 */
public interface LocalizableNameHolderIDENode extends IDENode {

    /**
     * Property keys for the caption type, the individual caption text and the referenced text
     * field; each one names one of the registered change operations.
     */
    String CAPTION_TYPE = "localizableNameKeyCaptionType";
    String INDIVIDUAL_CAPTION = "localizableNameKeyIndividualCaption";
    String CAPTION_TEXT_REFERENCE = "localizableNameKeyCaptionTextReference";


    /**
     * Registers default property change operations required, such as caption type change.
     */
    static void registerPropertyChangeOperations() {
        // The caption type is read without a context but written with one, so a plain Function is
        // paired with a ComplexWriteFunction; the casts select these overloads.
        IDENodeEditController.ensurePropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(
                        CAPTION_TYPE,
                        (Function<LocalizableNameHolderIDENode, TextType>) LocalizableNameHolderIDENode::getTextType,
                        (DefaultPropertyChangeOperation.ComplexWriteFunction<LocalizableNameHolderIDENode, TextType>) LocalizableNameHolderIDENode::setTextType)
        );
        // The individual text setter takes no context, so the lambda ignores the context argument
        // it is given.
        IDENodeEditController.ensurePropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(
                        INDIVIDUAL_CAPTION,
                        (Function<LocalizableNameHolderIDENode, UIText>) LocalizableNameHolderIDENode::getIndividualText,
                        (node, context, value) -> node.setIndividualText(value))
        );

        // Both the getter and the setter of the text reference take the context, so both sides use
        // the Complex function types.
        IDENodeEditController.ensurePropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(
                        CAPTION_TEXT_REFERENCE,
                        (DefaultPropertyChangeOperation.ComplexReadFunction<LocalizableNameHolderIDENode, IDEFieldNode>) LocalizableNameHolderIDENode::getTextReference,
                        (DefaultPropertyChangeOperation.ComplexWriteFunction<LocalizableNameHolderIDENode, IDEFieldNode>) LocalizableNameHolderIDENode::setTextReference)
        );
    }

    /**
     * Additional node classes that the interface supports, here field nodes.
     */
    static NodeClassSet getAdditionalSupportedNodeClasses() {
        return NodeClassSet.of(IDEFieldNode.class);
    }

    TextType getTextType();

    void setTextType(final IDEContext context, final TextType textType);

    IDEFieldNode getTextReference(IDEContext context);

    void setTextReference(IDEContext context, IDEFieldNode textReferenceNode);

    UIText getIndividualText();

    void setIndividualText(final UIText individualText);

    TextConfiguration getCaptionText();

}
