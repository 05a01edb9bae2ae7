package calnolio.api.dashboard.builder;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardStage;
import calnolio.api.dashboard.StageController;
import calnolio.api.dashboard.configuration.StageBarConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.SwingStageBarBuilder}: shows a stage bar element: history buttons, the current scene title and edit buttons of the stage it is shown with. */
public class SwingStageBarBuilder implements DashboardBuilder<StageBarConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<StageBarConfiguration> element, StageBarConfiguration configuration) {
		DashboardStage stage = context.getDashboardStageHandler().getMainStage();
		JComponent bar = stage == null ? new JPanel() : createBar(context, stage, true, true, true);
		return SwingComponents.wrap(context, element, bar);
	}

	/** A bar for the stage with the asked-for parts. */
	static JComponent createBar(DashboardContext context, DashboardStage stage, boolean history, boolean title, boolean edit) {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		if (history) {
			JButton back = new JButton("<");
			back.setToolTipText("Zurück");
			back.addActionListener(e -> stage.navigateToPreviousScene(context));
			JButton next = new JButton(">");
			next.setToolTipText("Vor");
			next.addActionListener(e -> stage.navigateToNextScene(context));
			bar.add(back);
			bar.add(next);
			stage.addSceneListener(s -> {
				back.setEnabled(stage.canNavigateBack());
				next.setEnabled(stage.canNavigateNext());
			});
			back.setEnabled(stage.canNavigateBack());
			next.setEnabled(stage.canNavigateNext());
		}
		if (title) {
			JLabel label = new JLabel(stage.getCurrentScene() == null ? "" : String.valueOf(stage.getCurrentScene().getName()));
			stage.addSceneListener(s -> label.setText(s == null ? "" : String.valueOf(s.getName())));
			bar.add(label);
		}
		if (edit) {
			StageController controller = stage.getStageController();
			JButton editButton = new JButton("Bearbeiten");
			JButton commit = new JButton("Speichern");
			JButton abort = new JButton("Abbrechen");
			editButton.addActionListener(e -> controller.enterEditMode());
			commit.addActionListener(e -> controller.commit());
			abort.addActionListener(e -> controller.abort());
			Runnable states = () -> {
				boolean available = controller.hasEditMode();
				editButton.setVisible(available);
				commit.setVisible(available);
				abort.setVisible(available);
				editButton.setEnabled(controller.getState() == StageController.State.VIEW);
				commit.setEnabled(controller.getState() == StageController.State.EDIT_WITH_CHANGES);
				abort.setEnabled(controller.isEditing());
			};
			controller.addStateListener(s -> states.run());
			stage.addSceneListener(s -> states.run());
			states.run();
			bar.add(editButton);
			bar.add(commit);
			bar.add(abort);
		}
		return bar;
	}
}
