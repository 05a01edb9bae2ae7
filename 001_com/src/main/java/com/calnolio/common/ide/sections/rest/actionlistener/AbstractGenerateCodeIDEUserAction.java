/*
 * Runs a REST code generator for a schema node from an IDE action and reports the outcome in
 * dialogs. execute runs nothing unless the node's whole subtree validates. It then asks for a
 * checkout folder and hands a task to the please-wait mechanism, which writes into that folder's
 * src/prod subfolder. The task calls the subclass's generateCode, passing the schema node as the
 * resource definition root. It turns the returned class count, or a thrown
 * CodeCreationFailedException or IOException, into an information, error or exception dialog.
 * Subclasses implement generateCode and can use createClassWriter to get file writers for the
 * output folder.
 */
package com.calnolio.common.ide.sections.rest.actionlistener;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_log.Logger;

import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.codegenerator.ClassWriter;
import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.FileClassWriter;

import org.jetbrains.annotations.NotNull;

import static ln.base_data.exception.LNException.getMessageDataFrom;
import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.i18n.UIText.iif;
import static ln.base_data.text.Text.safeValueOf;

public abstract class AbstractGenerateCodeIDEUserAction extends AbstractUserAction {

	private final IDEContext context;

	/**
	 * Node checked for validity before generating; it is also the value handed to generateCode as
	 * the resource definition root.
	 */
	private final IMDBSchemaNode schemaNode;

    /**
     * Title shared by the progress dialog and by every result or error message of this action.
     */
    private final Data dialogTitle;

    protected AbstractGenerateCodeIDEUserAction(IDEContext context, final IMDBSchemaNode schemaNode, @NotNull final Data label, @NotNull final Data dialogTitle) {
		super(context, label);
		this.context = context;
        this.schemaNode = schemaNode;
        this.dialogTitle = dialogTitle;
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractButton createToolbarButton() {
		return super.createToolbarButton(getName());
	}

    /**
     * Implementations write classes below outputDirectory and return how many they created; a
     * return of 0 produces the "no classes created" message instead of a count.
     */
    protected abstract int generateCode(ResourceDefinitionRoot rdr, File outputDirectory) throws CodeCreationFailedException, IOException;

    protected void execute(final ActionEvent ae) {

        // Any state other than VALID, anywhere in the subtree, blocks generation and shows only an
        // error.
        if (!this.schemaNode.getSubTreeValidationState().get().equals(IDENodeValidationState.VALID)) {

            LNOptionPane.showErrorMessage(
                    this.getUIContext().getXWindow(), this.dialogTitle, DE("Der REST-Vertrag enthält Fehler"));

        } else {

            // A null result means the chooser was dismissed, in which case nothing happens.
            final File checkoutdir = LisaFileSupport.displayOpenDirectoryChooser(DE("Checkout-Ordner wählen"), this.context.getXWindow());

            if (checkoutdir != null) {

                // Choosing C:\work, for example, makes the output folder C:\work\src\prod.
                final Runnable task = this.createGenerateTask(new File(new File(checkoutdir, "src"), "prod"));

                PleaseWaitFactory.showIfNecessary(this.context, this.dialogTitle, task, null);
            }
        }
	}

    protected final ClassWriter createClassWriter(final File outputdir, final ClassWriter.OverwriteMode overwriteMode) {

        // Every generated file is written with the windows-1252 encoding; the overwrite mode is
        // chosen by the caller, usually the generator's writer factory.
        return new FileClassWriter(outputdir, "windows-1252", overwriteMode);
    }

    //
    // Helper
    //

    private Runnable createGenerateTask(final File outputdir) {

        return () -> {

            try {

                final int classCount = this.runGenerateCode(this.schemaNode, outputdir);

                // getCanonicalPath can throw IOException here; that is caught below just like a
                // failure during generation.
                LNOptionPane.showInformationMessage(
                        this.getOwner(), this.dialogTitle, iif(classCount == 0)

                                .thenDE("Es wurden keine Klassen erstellt.")

                                .otherwise("Es wurden %1 Klassen im Verzeichnis '%2' erstellt.")

                                .param("%1", classCount)
                                .param("%2", safeValueOf(outputdir.getCanonicalPath()))

                                .build()
                );

            } catch (final CodeCreationFailedException e) {

                // Generator failures are logged and shown as a plain error message without the
                // stack trace.
                Logger.fatal(e);

                LNOptionPane.showErrorMessage(
                        this.getUIContext().getXWindow(), this.dialogTitle, getMessageDataFrom(e));

            } catch (final IOException e) {

                // I/O failures get the full exception dialog, including the throwable.
                Logger.fatal(e);
                LNExceptionDialogCreator.newDialog(this.context).withTitle(this.dialogTitle)

                        .withMessage(getMessageDataFrom(e))
                        .withThrowable(e)

                        .show();
            }
        };
    }

    private int runGenerateCode(final ResourceDefinitionRoot rdr, final File outputDirectory) throws CodeCreationFailedException, IOException {

        return this.generateCode(rdr, outputDirectory);
    }
}
