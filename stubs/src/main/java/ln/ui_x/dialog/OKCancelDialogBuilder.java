package ln.ui_x.dialog;

import javax.swing.JButton;
import javax.swing.JComponent;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.ui_x.dialog.OKCancelDialogBuilder}: builds an {@link XOKCancelDialog}. */
public class OKCancelDialogBuilder extends DialogBuilder<OKCancelDialogBuilder, XOKCancelDialog> {
	private Data okayButtonText;
	private boolean okayButtonVisible = true;
	private boolean okayButtonUsable = true;
	private boolean okayButtonDefault = true;
	private boolean cancelButtonVisible = true;
	private Data cancelButtonText;
	private JButton defaultButton;
	private JComponent additionalLeftComponent;

	protected OKCancelDialogBuilder(UIContext context) {
		super(context);
	}

	public OKCancelDialogBuilder okayButtonText(Data text) {
		this.okayButtonText = text;
		return this;
	}

	public OKCancelDialogBuilder okayButtonVisible(boolean visible) {
		this.okayButtonVisible = visible;
		return this;
	}

	public OKCancelDialogBuilder okayButtonHidden() {
		this.okayButtonVisible = false;
		return this;
	}

	public OKCancelDialogBuilder okayButtonUsable(boolean usable) {
		this.okayButtonUsable = usable;
		return this;
	}

	/** Enter does not press the OK button. */
	public OKCancelDialogBuilder okayButtonNotDefault() {
		this.okayButtonDefault = false;
		return this;
	}

	public OKCancelDialogBuilder cancelButtonText(Data text) {
		this.cancelButtonText = text;
		return this;
	}

	public OKCancelDialogBuilder cancelButtonHidden() {
		return cancelButtonVisible(false);
	}

	public OKCancelDialogBuilder cancelButtonVisible(boolean visible) {
		this.cancelButtonVisible = visible;
		return this;
	}

	/** The button that Enter presses instead of OK; {@code null} for none. */
	public OKCancelDialogBuilder defaultButton(JButton button) {
		this.defaultButton = button;
		this.okayButtonDefault = false;
		return this;
	}

	/**
	 * A component at the left end of the button bar: a Swing component, or an {@link ln.ui_x.XComponent} that is one
	 * (callers hold it either way).
	 */
	public OKCancelDialogBuilder withAdditionalLeftComponent(Object component) {
		if (!(component instanceof JComponent swing)) {
			throw new IllegalArgumentException("Keine Swing-Komponente: " + component);
		}
		this.additionalLeftComponent = swing;
		return this;
	}

	@Override
	public XOKCancelDialog create() {
		XOKCancelDialog dialog = new XOKCancelDialog(createDelegate(), title);
		if (okayButtonText != null) {
			dialog.getOkButton().setText(okayButtonText.toString());
		}
		dialog.getOkButton().setVisible(okayButtonVisible);
		dialog.getOkButton().setEnabled(okayButtonUsable);
		if (cancelButtonText != null) {
			dialog.getCancelButton().setText(cancelButtonText.toString());
		}
		dialog.getCancelButton().setVisible(cancelButtonVisible);
		if (additionalLeftComponent != null) {
			dialog.getLeftButtonPanel().add(additionalLeftComponent);
		}
		dialog.setDefaultButton(okayButtonDefault ? dialog.getOkButton() : defaultButton);
		return finish(dialog);
	}
}
