package ln.base_util;

import java.util.Objects;

/** Stands in for the framework type {@code ln.base_util.Tuple}: a pair of values. */
public class Tuple<A, B> {

	private final A element1;
	private final B element2;

	public Tuple(A element1, B element2) {
		this.element1 = element1;
		this.element2 = element2;
	}

	public A getElement1() {
		return element1;
	}

	public B getElement2() {
		return element2;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Tuple && Objects.equals(element1, ((Tuple<?, ?>) obj).element1)
				&& Objects.equals(element2, ((Tuple<?, ?>) obj).element2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(element1, element2);
	}

	@Override
	public String toString() {
		return "(" + element1 + ", " + element2 + ")";
	}
}
