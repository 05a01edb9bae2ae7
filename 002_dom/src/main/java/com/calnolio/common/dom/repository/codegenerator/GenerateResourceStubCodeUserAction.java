/*
 * Menu action that generates resource stub classes from a schema element's REST contract; the base
 * action runs the checks and the folder choice, and generateCode passes the chosen src/prod folder
 * to a ResourceCodeGenerator.
 */
package com.calnolio.common.dom.repository.codegenerator;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;

import java.io.File;
import java.io.IOException;

import ln.base_data.i18n.UIText;

import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.ResourceCodeGenerator;

/**
 * Extends {@link AbstractGenerateCodeUserAction} and generates the code of the resource stubs.
 *
 */
public class GenerateResourceStubCodeUserAction extends AbstractGenerateCodeUserAction
{
    /**
     * Create a new instance
     *
     * @param uiContext     the {@link DOMUIContext}
     * @param schemaElement the {@link IMDBSchemaElement}
     */
    public GenerateResourceStubCodeUserAction(final DOMUIContext uiContext, final IMDBSchemaElement schemaElement)
    {
        // The first text labels the menu item; the second is the title used for the base action's
        // messages and dialogs.
        super(uiContext,
              schemaElement,
              UIText.DE("Stubs erzeugen"),
              UIText.DE("Ressourcen-Stubs erstellen"));
        setTooltip(UIText.DE("Generiert automatisch vorgefertigte Java-Klassen für RQL-Ressourcen und RQL-Services."));
    }

    @Override
    protected int generateCode(final IMDBSchemaElement schemaElement, //
                               final File sourceDirectory) throws CodeCreationFailedException, IOException
    {
        // The generator receives a factory that turns each requested overwrite mode into a
        // windows-1252 file writer on sourceDirectory, plus the content-type extractor; the stub
        // count it returns is what the base action reports.
        return new ResourceCodeGenerator(schemaElement, //
                                         writeMode -> createClassWriter(sourceDirectory, writeMode), //
                                         new ContentTypeResourceExtractor())
                .generateResourceStubs(getUIContext());
    }
}
