/*
 * Generates resource stub classes from a REST contract. A ResourceCodeGenerator is built with the
 * contract, a writer factory bound to the chosen output folder and an IDE resource extractor. The
 * number of stubs it reports is passed back to the base action, which shows it.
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

public class GenerateResourceStubCodeIDEUserAction extends AbstractGenerateCodeIDEUserAction {

	public GenerateResourceStubCodeIDEUserAction(final IDEContext context, final IMDBSchemaNode imdb) {
		super(context, imdb, DE("Stubs erzeugen"), DE("Ressourcen-Stubs erstellen"));
	}

	@Override
    protected int generateCode(ResourceDefinitionRoot rdr, final File outputDirectory) throws CodeCreationFailedException, IOException {
        final ResourceCodeGenerator rcg = new ResourceCodeGenerator(
                rdr, (overwriteMode) -> this.createClassWriter(outputDirectory, overwriteMode), new IDEResourceExtractor());
        // Unlike the container action there is no client/server flag; stubs are always generated
        // the same way.
        return rcg.generateResourceStubs(this.getUIContext());
	}
}
