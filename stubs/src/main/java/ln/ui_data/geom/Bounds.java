package ln.ui_data.geom;

import java.util.Objects;

/** Stands in for the framework type {@code ln.ui_data.geom.Bounds}: an immutable rectangle. */
public final class Bounds {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	private Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static Bounds valueOf(int x, int y, int width, int height) {
		return new Bounds(x, y, width, height);
	}

	public static Bounds valueOf(java.awt.Rectangle r) {
		return new Bounds(r.x, r.y, r.width, r.height);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Bounds b && b.x == x && b.y == y && b.width == width && b.height == height;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y, width, height);
	}
}
