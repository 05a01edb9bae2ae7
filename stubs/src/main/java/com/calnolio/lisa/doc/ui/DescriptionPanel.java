package com.calnolio.lisa.doc.ui;

import java.awt.BorderLayout;
import java.io.File;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.AbstractMediaDocumentSource.FileAvailability;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.HTMLEditorConfig;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.ui.DescriptionPanel}.
 * <p>
 * Shows and edits the description ({@link MediaDocument}) held in a key of a {@link PanelModel}; its title (for printing
 * and saving) comes from a supplier.
 */
public class DescriptionPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final EmbeddedHTMLEditor editor;

	public DescriptionPanel(UIContext uiContext, PanelModel model, String key, Supplier<Data> title) {
		super(new BorderLayout());
		editor = new EmbeddedHTMLEditor(uiContext, new ModelDocumentSource(model, key, title), new EditingConfig());
		add(new JScrollPane(editor), BorderLayout.CENTER);
	}

	public EmbeddedHTMLEditor getEditor() {
		return editor;
	}

	/** The description held in the model key. */
	private static final class ModelDocumentSource extends AbstractMediaDocumentSource {

		private final PanelModel model;
		private final String key;
		private final Supplier<Data> title;

		ModelDocumentSource(PanelModel model, String key, Supplier<Data> title) {
			this.model = model;
			this.key = key;
			this.title = title;
			model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> fireDocumentSourceChanged());
		}

		@Override
		public Data getMediaDocumentTitle() {
			return title.get();
		}

		@Override
		public MediaDocument getMediaDocument() {
			Object value = model.get(key);
			return value instanceof MediaDocument ? (MediaDocument) value : new MediaDocument();
		}

		@Override
		public void changedByEditor(EditorCallback editorCallback) {
			model.set(key, editorCallback.getEditedMediaDocument());
		}

		@Override
		public boolean isFatObjectsAllowed() {
			return false;
		}

		@Override
		public void loadAsynchronously(MediaDocumentFile mediaDocumentFile, File targetFile, FileLoaderObserver observer) {
			observer.fileLoadFailed(mediaDocumentFile, new java.io.FileNotFoundException(mediaDocumentFile.getName()));
		}

		@Override
		public void loadAsynchronously(AbstractMediaDocumentImage image) {
			image.setImageData(null);
		}
	}

	/** Text editing without attached files and templates. */
	private static final class EditingConfig implements HTMLEditorConfig {

		@Override
		public FileAvailability getMediaDocumentFileAvailability() {
			return FileAvailability.NO;
		}

		@Override
		public byte getMediaDocumentIconAvailableType() {
			return 0;
		}

		@Override
		public Set<HTMLEditorElement> getAvailableElementsToCreate() {
			return EnumSet.of(HTMLEditorElement.PARAGRAPH, HTMLEditorElement.LIST, HTMLEditorElement.HYPERLINK);
		}

		@Override
		public boolean shouldShowButtonsPanel() {
			return false;
		}

		@Override
		public TextTemplate getTextTemplate(String id) {
			return null;
		}

		@Override
		public TextTemplate showTextTemplateEditor(UIContext uiContext) {
			return null;
		}
	}
}
