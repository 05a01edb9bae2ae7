/*
 * Base user action that generates Java code from a schema element's REST contract into a directory
 * the user picks. execute runs its checks in order: the REST root folder of the current DOM root
 * must be structurally valid, the section must have no unsaved changes, and the user must choose a
 * checkout folder. The code is then generated below that folder's src/prod directory in a task run
 * through the please-wait factory. Subclasses supply generateCode and build their writers with
 * createClassWriter; the class count they return is reported to the user, and failures are logged
 * and shown in dialogs.
 */
package com.calnolio.common.dom.repository.codegenerator;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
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
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import calnolio.plaf.jre.service.res.codegenerator.ClassWriter;
import calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException;
import calnolio.plaf.jre.service.res.codegenerator.FileClassWriter;

import org.jetbrains.annotations.NotNull;

/**
 * Generates code for the schema element's REST contract. The source code location is chosen by the user
 *
 */
public abstract class AbstractGenerateCodeUserAction extends AbstractUserAction
{
    private final DOMUIContext uiContext;
    private final IMDBSchemaElement schemaElement;
    /**
     * Title of every message and dialog this action shows, including the please-wait dialog.
     */
    private final Data title;

    /**
     * The constructor is package-private, so only subclasses in this package can extend the
     * action.
     */
    AbstractGenerateCodeUserAction(final DOMUIContext uiContext, final IMDBSchemaElement schemaElement,
                                   final @NotNull Data menuItemText, final @NotNull Data title)
    {
        super(uiContext, menuItemText, Symbol.NIL);
        this.uiContext = uiContext;
        this.schemaElement = schemaElement;
        this.title = title;
    }

    @Override
    public AbstractButton createToolbarButton()
    {
        return super.createToolbarButton(getName());
    }

    protected void execute(final ActionEvent actionEvent)
    {
        // Check if the contract is valid:
        final RepositoryRESTRootFolder contractRoot = uiContext.getCurrentDOMSection().getCurrentDOMRoot()
                .getChildByClassType(RepositoryRESTRootFolder.class);
        // Generation is refused when the contract has structural errors, so no code is written
        // from a broken contract.
        if (!DefaultDOMNodeValidationManager.isStructureValid(contractRoot))
        {
            LNOptionPane.showErrorMessage(getUIContext().getXWindow(),
                                          title,
                                          UIText.DE("Der REST-Vertrag enthält Fehler"));
            return;
        }

        // If the contract was modified:
        if (uiContext.getCurrentDOMSection().hasChanged())
        {
            LNOptionPane.showErrorMessage(getUIContext().getXWindow(),
                                          title,
                                          UIText.DE("Bitte speichern Sie Ihre Änderungen!"));
            return;
        }

        // Let the user choose where to generate the code
        final File checkoutDirectory = LisaFileSupport.displayOpenDirectoryChooser(UIText.DE("Checkout-Ordner wählen"),
                                                                                   uiContext.getUiContainer().getXWindow());
        if (null == checkoutDirectory)
        {
            // Aborted by the user
            return;
        }

        // Run the generation, showing a please-wait dialog if necessary
        final File sourceDirectory = new File(new File(checkoutDirectory, "src"), "prod");

        final Runnable generationTask = createGenerationTask(sourceDirectory);
        // The task is handed to the please-wait factory with the action's title rather than run
        // directly here.
        PleaseWaitFactory.showIfNecessary(uiContext, title, generationTask, null);
    }

    /**
     * Generates the code
     * @param schemaElement   the {@link IMDBSchemaElement}
     * @param sourceDirectory the source directory
     * @return the number of classes created
     * @throws CodeCreationFailedException if the code creation failed
     * @throws java.io.IOException         if the code creation failed
     */
    protected abstract int generateCode(IMDBSchemaElement schemaElement,
                                        File sourceDirectory) throws CodeCreationFailedException, IOException;

    /**
     * Creates a new ClassWriter for the specified location. Classes are written as windows-1252.
     *
     * @param sourceLocation The location where classes should be written to.
     * @param mode           {@link ClassWriter.OverwriteMode}
     * @return the {@link ClassWriter}
     */
    protected final ClassWriter createClassWriter(final File sourceLocation, final ClassWriter.OverwriteMode mode)
    {
        // Every writer writes to sourceLocation with windows-1252 encoding; only the overwrite
        // mode varies between calls.
        return new FileClassWriter(sourceLocation, "windows-1252", mode);
    }

    private Runnable createGenerationTask(final File sourceDirectory)
    {
        return () -> {
            try
            {
                // getCanonicalPath below can also throw IOException, so even after a successful
                // generation the result message may be replaced by the exception dialog.
                final int numberCreatedFiles = runGeneration(schemaElement, sourceDirectory);

                // A count of 0 shows the no-classes message; otherwise the text gets the count for
                // %1 and the canonical source path for %2, e.g. 3 classes in /work/app/src/prod.
                LNOptionPane.showInformationMessage(getOwner(), title,
                                                    UIText.iif(numberCreatedFiles == 0)
                                                            .thenDE("Es wurden keine Klassen erstellt.") //
                                                            .otherwise("Es wurden %1 Klassen im Verzeichnis '%2' erstellt.") //
                                                            .param("%1", numberCreatedFiles) //
                                                            .param("%2", Text.safeValueOf(sourceDirectory.getCanonicalPath())) //
                                                            .build());
            }
            catch (final CodeCreationFailedException e)
            {
                // Generation failures are logged as fatal and shown as a plain error message built
                // from the exception.
                Logger.fatal(e);
                LNOptionPane.showErrorMessage(getUIContext().getXWindow(),
                                              title,
                                              LNException.getMessageDataFrom(e));
            }
            catch (final IOException e)
            {
                // I/O failures get the full exception dialog, which also carries the throwable.
                Logger.fatal(e);
                LNExceptionDialogCreator.newDialog(uiContext).withTitle(title).withMessage(LNException.getMessageDataFrom(e))
                        .withThrowable(e).show();
            }
        };
    }

    private int runGeneration(final IMDBSchemaElement schemaElement,
                              final File sourceDirectory) throws CodeCreationFailedException, IOException
    {
        // Thin wrapper: the result is the subclass's class count, passed straight through.
        return generateCode(schemaElement, sourceDirectory);
    }
}
