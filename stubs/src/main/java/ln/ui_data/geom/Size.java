package ln.ui_data.geom;

import java.util.Objects;

/** Stands in for the framework type {@code ln.ui_data.geom.Size}: an immutable width and height; {@link #NIL} is no size. */
public final class Size {
	public static final Size NIL = new Size(-1, -1);

	public final int width;
	public final int height;

	private Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static Size valueOf(int width, int height) {
		return new Size(width, height);
	}

	public boolean isNIL() {
		return this == NIL;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Size s && s.width == width && s.height == height && s.isNIL() == isNIL();
	}

	@Override
	public int hashCode() {
		return Objects.hash(width, height);
	}

	@Override
	public String toString() {
		return isNIL() ? "Size[NIL]" : "Size[" + width + "x" + height + "]";
	}
}
