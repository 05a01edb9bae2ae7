package ln.ui_visual.theater;

/** Stands in for the framework type {@code ln.ui_visual.theater.Theater}. */
public class Theater {
}
