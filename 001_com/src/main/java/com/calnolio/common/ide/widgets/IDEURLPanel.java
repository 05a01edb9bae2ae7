/*
 * Shows a Text URL value, read from one key of an IDEDPSectionModel, as a hyperlink. While the
 * value is NIL, a grey placeholder label takes the same cell instead. An edit link opens an
 * OK/Cancel dialog for changing the value. Clicking the URL opens it as a help topic inside the
 * IDE when the text is a valid help ID, and in the platform browser otherwise. The labels follow
 * the model only after setModelAndKey registers its listener; the constructor does this when both
 * model and key are given.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.help.HelpTopicNavigationPoint;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.uri.URI;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel for rendering an URL value as hyperlink. Allows setting a help topic
 * hyperlink for IDENodes.
 */
public class IDEURLPanel extends InnerFormPanel implements IndividualFirstLineOwner {

	/**
	 * Shares grid cell 0,0 with urlLink; once the model listener has run, exactly one of the two
	 * is visible.
	 */
	private final LNLabel placeholderLabel = new LNLabel(UIText.DE("<Keine URL gewählt>"));
	private final LNHyperlink urlLink = new LNHyperlink();
	private final LNHyperlink editLink = new LNHyperlink(UIText.DE("Bearbeiten"));

	private final IDEContext context;

	private IDEDPSectionModel model;
	private String key;

	public IDEURLPanel(IDEContext context, @Nullable IDEDPSectionModel model, @Nullable String key) {

		this.context = context;
		this.model = model;
		this.key = key;

		placeholderLabel.setForeground(Color.GRAY);

		urlLink.addActionListener(e -> {
			LNSwingUtilities.commitChanges(context.getUiContainer());
			// Reads the fields this.model and this.key, not the constructor arguments, so a later
			// setModelAndKey redirects the link. The stored value must be a Text.
			Text text = (Text) this.model.get(this.key);
			if (!text.isNIL()) {
				try {
					// Help IDs take precedence, so a valid help ID never reaches the browser.
					// Malformed URLs, unsupported browsing and execution failures all end in the
					// same warning.
					if (HelpTopicNavigationPoint.isValidHelpID(text.stringValue())) {
						HelpTopicNavigationPoint topic = HelpTopicNavigationPoint.create(text.stringValue());
						context.navigateTo(topic);
					} else {
						PlatformUtil.getInstance().browseURL(new URL(text.stringValue()));
					}
				} catch (NotSupportedException | FileExecutionException | MalformedURLException exception) {
					LNOptionPane.showWarningMessage(context.getIDEPanel().getXWindowOrNull(),
													UIText.DE("URL öffnen"),
													UIText.DE("Die URL hat ein ungültiges Format!")
					);
				}
			}
		});

		editLink.addActionListener(e -> {
			if (this.model != null && this.key != null) {
				EditUrlDialog.showEditDialog(context, this.model, this.key);
			}
		});

		if (model != null && key != null) {
			setModelAndKey(model, key);
		}

		FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
		formLayout.add(0, 0, placeholderLabel);
		formLayout.add(0, 0, urlLink);
		formLayout.add(1, 0, editLink);

	}

	public void setModelAndKey(@NotNull IDEDPSectionModel model, @NotNull String key) {

		this.model = model;
		this.key = key;

		// The edit link always acts on the current model and key. The property listener also runs immediately, so
		// the labels reflect the current value right away.
		model.registerAndExecutePropertyChangeListener(key, e -> {
			Text newValue = (Text) e.getNewValue();
			// A NIL value shows the placeholder and hides the link. Any other value becomes the
			// link text and hides the placeholder.
			placeholderLabel.setVisible(newValue.isNIL());
			urlLink.setText(newValue);
			urlLink.setVisible(!newValue.isNIL());
		});

	}

	@Override
	public FirstLineSize getFirstLineSize() {
		// Reports the first text line as starting at the top inset, with the height of one line in
		// the panel's font.
		return new FirstLineSize(getInsets().top, getFontMetrics(getFont()).getHeight());
	}

	/**
	 * Dialog for editing an URL.
	 */
	private static class EditUrlDialog {

		private final FormPanel formPanel = new FormPanel(true);
		private final StringField urlField = new StringField();

		private IDEDPSectionModel model;
		private String key;

		/**
		 * Builds a new content panel on each call and passes commit as the dialog's commit action.
		 */
		private static void showEditDialog(@NotNull IDEContext context, IDEDPSectionModel model, String key) {
			EditUrlDialog contentPanel = new EditUrlDialog(model, key);
			DialogBuilder.forOKCancel(context)
							.owner(context.getIDEPanel().getXWindowOrNull())
							.title(UIText.DE("URL bearbeiten"))
							.content(contentPanel.formPanel)
							.onCommit(contentPanel::commit)
							.create()
							.show();
		}

		private EditUrlDialog(IDEDPSectionModel model,
				String key) {

			this.model = model;
			this.key = key;

			urlField.setPreferredWidth(LNFormattedTextField.WIDTH_LARGE_TEXT_FIELD.getPixels());
			// The field starts with the current value; a NIL Text gives whatever its stringValue
			// returns.
			urlField.setStringValue(((Text) model.get(key)).stringValue());

			formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("URL:")), FormAlignment.LABEL_WEST);
			formPanel.add(1, 0, urlField);

		}

		/**
		 * The text is stored before it is checked. A value that is neither a help ID nor a non-NIL
		 * URI is still saved, and the warning appears only after onSuccessfulCommit has run.
		 */
		private void commit(@NotNull Runnable onSuccessfulCommit) {
			Text text = Text.valueOf(urlField.getStringValue());
			model.set(key, text);
			onSuccessfulCommit.run();
			// The text counts as a valid format when it is a valid help ID or when
			// URI.TYPE.convert turns it into a non-NIL URI.
			if (!HelpTopicNavigationPoint.isValidHelpID(text.stringValue()) && ((URI) URI.TYPE.convert(text)).isNIL()) {
				LNOptionPane.showWarningMessage(formPanel.getXWindow(),
												UIText.DE("URL bearbeiten"),
												UIText.DE("Die URL hat ein ungültiges Format!")
				);
			}
		}

	}

}
