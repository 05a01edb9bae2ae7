package ln.base_util;

/** Stands in for the framework type {@code ln.base_util.Switch}. */
public class Switch {

	/** Stands in for the framework type {@code ln.base_util.Switch.ConstantSwitch}. */
	public static class ConstantSwitch<T,U> {
	}
}
