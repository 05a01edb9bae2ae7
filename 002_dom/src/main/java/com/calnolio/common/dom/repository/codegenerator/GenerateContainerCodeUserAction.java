package com.calnolio.common.dom.repository.codegenerator;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;

import java.io.File;
import java.io.IOException;

import ln.base_data.i18n.UIText;

import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.ResourceCodeGenerator;

/**
 * Generates the container code. Depending on the passed value a client or a server side container is generated
 *
 */
public class GenerateContainerCodeUserAction extends AbstractGenerateCodeUserAction
{
    // Either a client side or a server side container is generated
    private final boolean isClient;

    /**
     * Create a new instance
     *
     * @param uiContext     the {@link DOMUIContext}
     * @param schemaElement the {@link IMDBSchemaElement}
     * @param isClient      true, if a client container should be generated
     */
    public GenerateContainerCodeUserAction(final DOMUIContext uiContext, final IMDBSchemaElement schemaElement, final boolean isClient)
    {
        // Menu text and title depend on whether a client or server container is built.
        super(uiContext,
              schemaElement,
              isClient ?
                      UIText.DE("Erzeugen (Client)") :
                      UIText.DE("Erzeugen (Server)"),
              isClient ?
                      UIText.DE("Client-Container-Klassen erzeugen") :
                      UIText.DE("Container-Klassen erstellen"));
        this.isClient = isClient;
        // Only the server variant gets a tooltip.
        if (!isClient)
        {
            setTooltip(UIText.DE("Erzeugt Container-Klassen für den Server zum Transport der Daten zwischen Client und Server."));
        }
    }

    /**
     * The writer factory opens a fresh class writer on the chosen source directory for each
     * overwrite mode the generator requests.
     */
    @Override
    protected int generateCode(final IMDBSchemaElement schemaElement,
                               final File sourceDirectory) throws CodeCreationFailedException, IOException
    {
        // The count returned by the generator becomes the number shown in the result message.
        return new ResourceCodeGenerator(schemaElement, //
                                         writeMode -> createClassWriter(sourceDirectory, writeMode), //
                                         new ContentTypeResourceExtractor())
                .generateContainers(getUIContext(), isClient);
    }
}
