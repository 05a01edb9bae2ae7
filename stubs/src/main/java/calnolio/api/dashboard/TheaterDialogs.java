package calnolio.api.dashboard;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.context.DashboardDialogContext;

import ln.ui_visual.VisualUtil;

/** Shows a theater element in a dialog as its dialog context says (helper of the dashboard stand-ins). */
final class TheaterDialogs {
	private TheaterDialogs() {
	}

	/** Fills the dialog with the theater and sets it up; returns the dialog. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static JDialog fill(JDialog dialog, DashboardContext context, DashboardDialogContext dialogContext, DashboardElement<?> theater,
			DashboardElementConfiguration configuration) {
		DashboardComponent component = ((DashboardElement) theater).getDashboardBuilder().createComponent(context, (DashboardElement) theater, configuration);
		JComponent shown = component instanceof SwingDashboardComponent sc ? sc.getComponent() : new JLabel(String.valueOf(theater.getName()));
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(shown, BorderLayout.CENTER);
		DashboardStage stage = component instanceof VisualDashboardTheater vt ? vt.getStage() : component instanceof DashboardStage ds ? ds : null;
		Runnable title = () -> {
			DashboardElement<? extends SceneConfiguration> scene = stage == null ? null : stage.getCurrentScene();
			dialog.setTitle(VisualUtil.text(dialogContext.getTitleFunction().apply(dialogContext.getTextType(), scene)));
		};
		title.run();
		if (stage != null) {
			stage.addSceneListener(s -> title.run());
		}
		dialog.setModalityType(dialogContext.isModalDialog() ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		if (dialogContext.isKeyboardCancel()) {
			bind(dialog, "ESCAPE", "cancel", dialog::dispose);
		}
		if (dialogContext.isKeyboardSave() && stage != null) {
			bind(dialog, "ENTER", "save", () -> {
				if (stage.getStageController().commit()) {
					dialog.dispose();
				}
			});
		}
		if (dialogContext.isShowButton()) {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton close = new JButton("Schließen");
			close.addActionListener(e -> dialog.dispose());
			buttons.add(close);
			dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		}
		context.activate();
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				context.deactivate();
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		return dialog;
	}

	private static void bind(JDialog dialog, String key, String name, Runnable action) {
		dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), name);
		dialog.getRootPane().getActionMap().put(name, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
	}

	static java.awt.Window activeWindow() {
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}
}
