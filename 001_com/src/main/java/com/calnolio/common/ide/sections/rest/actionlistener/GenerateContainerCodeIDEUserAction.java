/*
 * Generates container classes from a REST contract, for either client or server use depending on a
 * flag fixed at construction. The flag selects the button label and dialog title. It is also
 * passed to the generator, whose writer factory creates a file writer in the chosen output folder
 * for each overwrite mode it requests.
 */
package com.calnolio.common.ide.sections.rest.actionlistener;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.IDEResourceExtractor;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;

import java.io.File;
import java.io.IOException;

import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.ResourceCodeGenerator;

import static ln.base_data.i18n.UIText.DE;

public class GenerateContainerCodeIDEUserAction extends AbstractGenerateCodeIDEUserAction {

	private final boolean clientMode;

	public GenerateContainerCodeIDEUserAction(final IDEContext context, final IMDBSchemaNode imdb, final boolean clientMode) {
        // Both the action label and the dialog title follow clientMode, so the client and server
        // actions can be told apart in the toolbar.
        super(context, imdb, clientMode ? DE("Erzeugen (Client)") : DE("Erzeugen (Server)"), clientMode ? DE("Client-Container-Klassen erzeugen") : DE("Container-Klassen erstellen"));
		this.clientMode = clientMode;
	}

	@Override
    protected int generateCode(ResourceDefinitionRoot rdr, final File outputDirectory) throws CodeCreationFailedException, IOException {
        // The generator receives a factory rather than one writer; it calls the factory with the
        // overwrite mode it needs, and each writer targets the same output folder.
        final ResourceCodeGenerator rcg = new ResourceCodeGenerator(
                rdr, (overwriteMode) -> this.createClassWriter(outputDirectory, overwriteMode), new IDEResourceExtractor());
        // The container count returned here becomes the number shown in the result dialog.
        return rcg.generateContainers(this.getUIContext(), this.clientMode);
	}
}
