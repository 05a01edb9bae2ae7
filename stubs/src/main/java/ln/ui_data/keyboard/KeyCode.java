package ln.ui_data.keyboard;

import java.awt.event.KeyEvent;

/** Stands in for the framework type {@code ln.ui_data.keyboard.KeyCode}: a key, with its AWT key code. */
public enum KeyCode {
	F11(KeyEvent.VK_F11);

	private final int awtKeyCode;

	KeyCode(int awtKeyCode) {
		this.awtKeyCode = awtKeyCode;
	}

	public int getAWTKeyCode() {
		return awtKeyCode;
	}
}
