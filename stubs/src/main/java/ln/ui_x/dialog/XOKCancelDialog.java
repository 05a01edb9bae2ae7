package ln.ui_x.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import com.calnolio.lisa.widgets.LNButton;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.ui_x.dialog.XOKCancelDialog}: a dialog with OK and cancel buttons below its content. */
public class XOKCancelDialog extends XDialog {
	private final LNButton okButton = new LNButton();
	private final LNButton cancelButton = new LNButton();
	private final JPanel leftButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final Data titleData;

	protected XOKCancelDialog(JDialog delegate, Data titleData) {
		super(delegate);
		this.titleData = titleData;
		okButton.setText("OK");
		cancelButton.setText("Abbrechen");
		okButton.addActionListener(e -> commit());
		cancelButton.addActionListener(e -> cancel());
		JPanel rightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		rightButtons.add(okButton);
		rightButtons.add(cancelButton);
		JPanel buttonBar = new JPanel(new BorderLayout());
		buttonBar.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		buttonBar.add(leftButtons, BorderLayout.WEST);
		buttonBar.add(rightButtons, BorderLayout.EAST);
		delegate.getContentPane().add(buttonBar, BorderLayout.SOUTH);
	}

	public LNButton getOkButton() {
		return okButton;
	}

	public LNButton getCancelButton() {
		return cancelButton;
	}

	/** The title the dialog was built with. */
	@Override
	public Data getTitleData() {
		return titleData == null ? super.getTitleData() : titleData;
	}

	/** Puts a further button at the left end of the button bar. */
	public void addAdditionalLeftButton(JButton button) {
		leftButtons.add(button);
		leftButtons.revalidate();
	}

	/** The button that Enter presses; {@code null} for none. */
	public void setDefaultButton(JButton button) {
		getDelegate().getRootPane().setDefaultButton(button);
	}

	JPanel getLeftButtonPanel() {
		return leftButtons;
	}
}
