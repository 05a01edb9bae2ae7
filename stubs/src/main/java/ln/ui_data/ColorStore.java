package ln.ui_data;

/** Stands in for the framework type {@code ln.ui_data.ColorStore}: named colours (the CSS/X11 colour names). */
public enum ColorStore {
	ALICE_BLUE(0xF0F8FF);

	private final int rgb;

	ColorStore(int rgb) {
		this.rgb = rgb;
	}

	/** The colour as 0xRRGGBB, as {@code new java.awt.Color(int)} takes it. */
	public int getRGB() {
		return rgb;
	}
}
