package ln.ui_visual.control;

/** Stands in for the framework type {@code ln.ui_visual.control.FileChooser}. */
public class FileChooser {

	/** Stands in for the framework type {@code ln.ui_visual.control.FileChooser.FileChooserMode}. */
	public enum FileChooserMode {
		OPEN;
	}
}
