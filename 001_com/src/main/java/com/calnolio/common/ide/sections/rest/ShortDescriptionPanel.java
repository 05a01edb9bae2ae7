/*
 * Shows a read-only preview of the model's "description" property inside an embedded HTML editor.
 * The nested DescriptionDocumentSource listens for changes to that property and fires a
 * document-source change, so the editor picks up new content. getMediaDocument builds a
 * one-paragraph document from the first non-empty text content it finds, cut to 65 characters and
 * followed by "...". The panel answers false for every usable it is asked about, and it keeps
 * enough minimum height for one line of text.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.ui_scaling.api.UIScaleContextAware;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import ln.base_util.StringUtil;

public class ShortDescriptionPanel extends InnerFormPanel implements RowMainComponent, Usable.Callback, UIScaleContextAware {

    /**
     * The maximum number of description characters kept before the ellipsis.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 65;

    private final EmbeddedHTMLEditor editor;

    public ShortDescriptionPanel(IDEContext context, IDEDPSectionModel model) {
        this.editor = new EmbeddedHTMLEditor(context, new DescriptionDocumentSource(model, "description"), new ReadOnlyHTMLEditorConfig());
        // The minimum width equals the preferred width. The minimum height is the paragraph's top
        // margin plus one line height of the embedded HTML font; for example, a margin of 4 and a
        // line height of 16 give 20.
        this.editor.setMinimumSize(new Dimension(editor.getPreferredSize().width, editor.getDocumentSource().getParagraphStyle(null, null).getMargin().top
                + LookAndFeel.FONT_STANDARD_HTML_EMBEDDED.getFontMetricsHeight()));
        buildLayout();
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean modelState) {
        // Returns false for every usable, whatever the model state.
        return false;
    }

    @Override
    public Component getComponent() {
        // The panel itself is the row's main component.
        return this;
    }

    private void buildLayout() {
        // The editor fills its cell, and column 0 and row 0 take any spare space, so the preview
        // grows with the row.
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, editor, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }

    private void updateMinimumSize() {
        editor.setMinimumSize(new Dimension(editor.getPreferredSize().width, editor.getDocumentSource().getParagraphStyle(null, null).getMargin().top
                + (int)getUIScaleContext().scaleFontSize(LookAndFeel.FONT_STANDARD_HTML_EMBEDDED.getFontMetricsHeight())));
    }

    /**
     * Adapts one model property, holding a MediaDocument, into the document source that the
     * embedded editor renders.
     */
    private static class DescriptionDocumentSource extends AbstractMediaDocumentSource {

        private final IDEDPSectionModel model;
        private final String propertyKey;

        private DescriptionDocumentSource(IDEDPSectionModel model, String propertyKey) {
            this.model = model;
            this.propertyKey = propertyKey;
            // Each change to the property makes the source fire a change event, which leads the
            // editor to call getMediaDocument again.
            model.getPropertyChangeFacade().addPropertyChangeListener(propertyKey, event -> fireDocumentSourceChanged());
        }

        @Override
        public void changedByEditor(MediaDocumentSource.EditorCallback callback) {
            // nothing to do
        }

        @Override
        public boolean isFatObjectsAllowed() {
            return false;
        }

        @Override
        public void loadAsynchronously(MediaDocumentFile mediaDocumentFile,
                                       File targetFile,
                                       FileLoaderObserver viewer) {
            // Embedded files and images are not supported, and both loading methods throw.
            throw new UnsupportedOperationException("cannot be load asynchronously!");
        }

        @Override
        public void loadAsynchronously(AbstractMediaDocumentImage image) {
            throw new UnsupportedOperationException("cannot be load asynchronously!");
        }

        @Override
        public MediaDocument getMediaDocument() {
            // The property value must be a MediaDocument, or the cast fails.
            for (MediaContent content : ((MediaDocument) model.get(propertyKey)).getContentChildren()) {
                // Non-text content and empty text are skipped, and the loop returns at the first
                // match, so later text never shows.
                if (content instanceof TextContent && !StringUtil.isEmpty(content.getText())) {
                    TextContent textContent = (TextContent) content;
                    final MediaDocument doc = new MediaDocument();
                    final String description = content.getText();
                    // For a 100-character description, this keeps characters 0 to 64 and appends
                    // "...", giving 68 characters. A 10-character text is kept whole, and the
                    // ellipsis is still appended.
                    final String preview = description.substring(0, Math.min(MAX_DESCRIPTION_LENGTH, description.length())) + "...";
                    // The preview keeps the character style of the source text.
                    doc.addBlock(new ParagraphBlock(new TextContent(preview, textContent.getCharacterStyleID())));

                    return doc;
                }
            }
            // With no non-empty text content, the source returns null.
            return null;
        }
    }
}
