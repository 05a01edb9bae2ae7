package ln.ui_visual.theater.stagebar;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;
import ln.ui_visual.theater.Scene;
import ln.ui_visual.theater.Stage;

/** Stands in for the framework type {@code ln.ui_visual.theater.stagebar.StageBar}: a bar beside a stage with history buttons, the title of the current scene and the edit buttons. */
public class StageBar extends Visual {
	private final Stage stage;
	private final StageBarConfiguration configuration;
	private final boolean vertical;
	private final SyncProperty<Runnable> onEditAction = new SyncProperty<>(null);
	private final SyncProperty<Runnable> onCommitAction = new SyncProperty<>(null);
	private final SyncProperty<Runnable> onAbortAction = new SyncProperty<>(null);

	private StageBar(Identifier identifier, Stage stage, StageBarConfiguration configuration, boolean vertical) {
		super(identifier);
		this.stage = stage;
		this.configuration = configuration;
		this.vertical = vertical;
	}

	public static StageBar createHorizontal(Identifier identifier, Stage stage, StageBarConfiguration configuration) {
		return new StageBar(identifier, stage, configuration, false);
	}

	public static StageBar createVertical(Identifier identifier, Stage stage, StageBarConfiguration configuration) {
		return new StageBar(identifier, stage, configuration, true);
	}

	public ObjectProperty<Runnable> propOnEditAction() {
		return onEditAction;
	}

	public ObjectProperty<Runnable> propOnCommitAction() {
		return onCommitAction;
	}

	public ObjectProperty<Runnable> propOnAbortAction() {
		return onAbortAction;
	}

	public StageBarConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected JComponent createComponent() {
		JPanel bar = new JPanel();
		if (vertical) {
			bar.setLayout(new BoxLayout(bar, BoxLayout.Y_AXIS));
		} else {
			bar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
		}
		if (configuration.isHistoryShown()) {
			bar.add(button("<", "Zurück", stage::navigateBack));
			bar.add(button(">", "Vor", stage::navigateNext));
		}
		if (configuration.isTitleShown()) {
			JLabel title = new JLabel();
			Runnable showTitle = () -> {
				Scene scene = stage.propCurrentScene().get();
				title.setText(scene == null ? "" : VisualUtil.text(scene.propLabel().get()));
			};
			showTitle.run();
			stage.addSceneListener(s -> VisualUtil.onEDT(showTitle));
			bar.add(title);
		}
		if (configuration.isEditFunctionsShown()) {
			bar.add(button("Bearbeiten", "Bearbeitungsmodus aktivieren", () -> run(onEditAction)));
			bar.add(button("Speichern", "Änderungen speichern", () -> run(onCommitAction)));
			bar.add(button("Abbrechen", "Änderungen verwerfen", () -> run(onAbortAction)));
		}
		return bar;
	}

	private static void run(SyncProperty<Runnable> action) {
		if (action.get() != null) {
			action.get().run();
		}
	}

	private static JButton button(String text, String tooltip, Runnable action) {
		JButton b = new JButton(text);
		b.setToolTipText(tooltip);
		b.addActionListener(e -> action.run());
		return b;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_STAGE_BAR;
	}
}
