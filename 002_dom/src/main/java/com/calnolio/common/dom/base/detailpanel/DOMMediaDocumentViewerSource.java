/*
 * Media document source and HTML editor configuration for viewing a document. It holds one
 * MediaDocument, set from outside, and returns fixed answers for everything else. Files are
 * reported as available to load later by hand, yet both asynchronous load methods throw
 * UnsupportedOperationException. No text templates are provided, and editor change callbacks are
 * ignored. Every editor element can be created except text templates, dots and to-dos.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

/**
 * {@link MediaDocumentSource} for viewing media documents.
 * Most of the functionality is unsupported.
 */
public final class DOMMediaDocumentViewerSource extends AbstractMediaDocumentSource implements HTMLEditorConfig {

    /**
     * Stays null until setMediaDocument is called. getMediaDocument returns it unchanged.
     */
    private MediaDocument mediaDocument;

    public void setMediaDocument(MediaDocument mediaDocument) {
        this.mediaDocument = mediaDocument;
    }

    public FileAvailability getMediaDocumentFileAvailability() {
        return FileAvailability.YES_LOAD_LATER_MANUALLY;
    }

    public byte getMediaDocumentIconAvailableType() {
        return 3;
    }

    public Set<HTMLEditorElement> getAvailableElementsToCreate() {
        // Starts from every enum constant and removes exactly three, so any other constant of
        // HTMLEditorElement remains creatable.
        Set<HTMLEditorElement> result = EnumSet.allOf(HTMLEditorElement.class);
        result.remove(HTMLEditorElement.TEXT_TEMPLATE);
        result.remove(HTMLEditorElement.DOT);
        result.remove(HTMLEditorElement.TODO);
        return result;
    }

    public boolean shouldShowButtonsPanel() {
        return true;
    }

    public TextTemplate getTextTemplate(String id) {
        return null;
    }

    public TextTemplate showTextTemplateEditor(UIContext uiContext) {
        return null;
    }

    public void changedByEditor(MediaDocumentSource.EditorCallback editorCallback) {

    }

    public boolean isFatObjectsAllowed() {
        return true;
    }

    public void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File file, FileLoaderObserver fileLoaderObserver) {
        throw new UnsupportedOperationException();
    }

    public void loadAsynchronously(AbstractMediaDocumentImage mediaDocumentImage) {
        throw new UnsupportedOperationException();
    }

    public MediaDocument getMediaDocument() {
        return mediaDocument;
    }
}
