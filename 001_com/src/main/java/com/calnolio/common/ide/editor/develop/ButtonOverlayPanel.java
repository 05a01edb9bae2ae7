/*
 * Builds a fading toolbar laid over a text component. The toolbar offers print and save-to-PDF
 * actions, fed from the component's current text, plus find and find-next actions. The constructor
 * wires every button and key accelerator once. A hierarchy listener then adds a mouse listener
 * while the text component is shown and removes it when it is hidden; that listener only calls
 * showButtonPanel, so the toolbar reappears on mouse moves, drags and releases.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.widgets.HierarchyShowListener;
import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentConfig;
import com.calnolio.lisa.doc.editor.actions.CreatePDFDocumentUserAction;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.search.action.FindUserActionFactory;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.panel.FadingButtonPanel;
import com.calnolio.lisa.widgets.util.LNMouseAdapter;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.event.MouseInputListener;
import javax.swing.text.JTextComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ButtonOverlayPanel extends FadingButtonPanel {
    @NotNull
    private final JTextComponent textComponent;
    @Nullable
    private MouseInputListener mouseListener;

    ButtonOverlayPanel(XFrame ownerFrame, @NotNull JTextComponent textComponent) {
        this.textComponent = textComponent;

        // One source instance serves both PDF actions. It holds no text itself and reads the
        // component on demand.
        final SourceTextDocumentSource documentSource = new SourceTextDocumentSource();
        // The factory keeps the find and find-next user actions, so the same instances back both
        // the toolbar buttons and the key accelerators below.
        final FindUserActionFactory actionFactory = new FindUserActionFactory(ownerFrame, textComponent);

        addButton(
                new CreatePDFDocumentUserAction(
                        new CreatePDFDocumentUserAction.UserActionBuilder()
                                .setOwner(ownerFrame)
                                .setActionTitle(UIText.DE("Drucken"))
                                .setPDFDocumentConfig(CreatePDFDocumentConfig.createPrint16())
                                .setSource(documentSource)
                ).createToolbarButton()
        );
        // Only the title and the PDF configuration differ from the print button, so both buttons
        // render the same source text.
        addButton(
                new CreatePDFDocumentUserAction(
                        new CreatePDFDocumentUserAction.UserActionBuilder()
                                .setOwner(ownerFrame)
                                .setActionTitle(UIText.DE("Speichern"))
                                .setPDFDocumentConfig(CreatePDFDocumentConfig.createSave16())
                                .setSource(documentSource)
                ).createToolbarButton()
        );

        addButton(actionFactory.createFindTextToolbarButton());
        addButton(actionFactory.createFindNextTextToolbarButton());

        LNKeyStrokeManager.addKeyAccelerator(textComponent, LNKeyStroke.SEARCH_IN_MEDIA_DOCUMENT, actionFactory.getFindTextUserAction());
        LNKeyStrokeManager.addKeyAccelerator(textComponent, LNKeyStroke.SEARCH_NEXT_IN_MEDIA_DOCUMENT, actionFactory.getFindNextTextUserAction());

        // Tying the listener to show and hide keeps it attached only while the component is
        // displayed. A later show installs a fresh adapter.
        textComponent.addHierarchyListener(
                HierarchyShowListener.when()
                        .show(this::installMouseListener)
                        .hide(this::uninstallMouseListener)
        );
    }

    private void installMouseListener() {
        // The null check stops repeated show events from registering a second adapter, which would
        // double the calls to showButtonPanel.
        if (mouseListener == null) {
            mouseListener = new LNMouseAdapter() {
                @Override
                protected void handleMouseReleased(@NotNull MouseEvent e) {
                    showButtonPanel();
                }

                @Override
                protected void handleMouseDragged(MouseEvent e) {
                    showButtonPanel();
                }

                @Override
                protected void handleMouseMoved(MouseEvent e) {
                    showButtonPanel();
                }
            };
            // The same instance is added as mouse and motion listener, so the matching pair of
            // removals in uninstallMouseListener detaches both.
            textComponent.addMouseListener(mouseListener);
            textComponent.addMouseMotionListener(mouseListener);
        }
    }

    private void uninstallMouseListener() {
        if (mouseListener != null) {
            textComponent.removeMouseListener(mouseListener);
            textComponent.removeMouseMotionListener(mouseListener);
            // Clearing the field lets the next show event install a new adapter.
            mouseListener = null;
        }
    }

    /**
     * Supplies the editor text as a media document for the PDF actions. It has no URL and supports
     * no asynchronous loading.
     */
    private class SourceTextDocumentSource extends AbstractMediaDocumentSource {
        public Data getMediaDocumentTitle() {
            return UIName.DE("Quelltext");
        }

        public @Nullable String getMediaDocumentURL() {
            return null;
        }

        public MediaDocument getMediaDocument() {
            // Converts the full text at call time, so printing or saving after edits picks up
            // those edits.
            return MediaDocument.fromString(textComponent.getText(), true);
        }

        public void changedByEditor(MediaDocumentSource.EditorCallback editorCallback) {
        }

        public boolean isFatObjectsAllowed() {
            return true;
        }

        /**
         * Both loading overloads throw, so this source can only hand out the in-memory text.
         */
        public void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File file, FileLoaderObserver fileLoaderObserver) {
            throw new UnsupportedOperationException("unsupported method called");
        }

        public void loadAsynchronously(AbstractMediaDocumentImage abstractMediaDocumentImage) {
            throw new UnsupportedOperationException("unsupported method called");
        }
    }
}
