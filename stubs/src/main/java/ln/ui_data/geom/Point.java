package ln.ui_data.geom;

/** Stands in for the framework type {@code ln.ui_data.geom.Point}. */
public class Point {
}
