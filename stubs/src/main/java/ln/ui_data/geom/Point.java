package ln.ui_data.geom;

import java.util.Objects;

/** Stands in for the framework type {@code ln.ui_data.geom.Point}: an immutable screen position. */
public final class Point {
	public final int x;
	public final int y;

	private Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public static Point valueOf(int x, int y) {
		return new Point(x, y);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Point p && p.x == x && p.y == y;
	}

	@Override
	public int hashCode() {
		return Objects.hash(x, y);
	}

	@Override
	public String toString() {
		return "Point[" + x + "," + y + "]";
	}
}
