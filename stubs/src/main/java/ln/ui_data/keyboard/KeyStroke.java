package ln.ui_data.keyboard;

/** Stands in for the framework type {@code ln.ui_data.keyboard.KeyStroke}: a key with modifiers, backed by a Swing key stroke. */
public final class KeyStroke {
	private final javax.swing.KeyStroke swingKeyStroke;

	private KeyStroke(javax.swing.KeyStroke swingKeyStroke) {
		this.swingKeyStroke = swingKeyStroke;
	}

	/** The key pressed without modifiers. */
	public static KeyStroke valueOf(KeyCode keyCode) {
		return new KeyStroke(javax.swing.KeyStroke.getKeyStroke(keyCode.getAWTKeyCode(), 0));
	}

	public javax.swing.KeyStroke toSwingKeyStroke() {
		return swingKeyStroke;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof KeyStroke k && k.swingKeyStroke.equals(swingKeyStroke);
	}

	@Override
	public int hashCode() {
		return swingKeyStroke.hashCode();
	}

	@Override
	public String toString() {
		return swingKeyStroke.toString();
	}
}
