package ln.base_util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Stands in for the framework type {@code ln.base_util.Switch}: a switch over values of any type, written as
 * {@code when(keys).then(result)} cases with an optional {@code defaultValue}. The first case whose keys contain the value
 * (by {@code equals}) gives the result.
 */
public class Switch {

	private Switch() {
	}

	/** A switch over {@code value}; the first {@code then} fixes the result type. */
	public static <K> Start<K> create(K value) {
		return new Start<>(value);
	}

	/** A reusable table of cases, evaluated with {@link ConstantSwitch#evaluate(Object)}. */
	public static <K, V> ConstantSwitch<K, V> createConstant() {
		return new ConstantSwitch<>();
	}

	/** Stands in for the framework type {@code ln.base_util.Switch.ConstantSwitch}: a table of cases. */
	public static class ConstantSwitch<K, V> {
		private final List<List<K>> keys = new ArrayList<>();
		private final List<V> results = new ArrayList<>();
		private boolean hasDefault;
		private V defaultValue;

		/** Starts a case for the given keys; {@code then} gives its result. */
		@SafeVarargs
		public final Case<ConstantSwitch<K, V>, V> when(K... caseKeys) {
			return result -> {
				keys.add(Arrays.asList(caseKeys));
				results.add(result);
				return this;
			};
		}

		/** The result when no case matches. */
		public ConstantSwitch<K, V> defaultValue(V value) {
			hasDefault = true;
			defaultValue = value;
			return this;
		}

		/** The result of the first case whose keys contain {@code value}, else the default value, else empty. */
		public Optional<V> evaluate(K value) {
			for (int i = 0; i < keys.size(); i++) {
				for (K key : keys.get(i)) {
					if (Objects.equals(key, value)) {
						return Optional.ofNullable(results.get(i));
					}
				}
			}
			return hasDefault ? Optional.ofNullable(defaultValue) : Optional.empty();
		}
	}

	/** The second half of a case: its result. */
	@FunctionalInterface
	public interface Case<S, V> {
		S then(V result);

		/** The result is made by {@code result}; this default makes it at once. */
		default S then(Supplier<? extends V> result) {
			return then(result.get());
		}
	}

	/** A switch over a value before its first case. */
	public static final class Start<K> {
		private final K value;

		Start(K value) {
			this.value = value;
		}

		@SafeVarargs
		public final FirstCase<K> when(K... caseKeys) {
			return new FirstCase<>(value, caseKeys);
		}
	}

	/** The first case of a switch over a value; its {@code then} fixes the result type. */
	public static final class FirstCase<K> {
		private final K value;
		private final K[] caseKeys;

		FirstCase(K value, K[] caseKeys) {
			this.value = value;
			this.caseKeys = caseKeys;
		}

		public <V> ValueSwitch<K, V> then(V result) {
			ValueSwitch<K, V> valueSwitch = new ValueSwitch<>(value);
			return valueSwitch.when(caseKeys).then(result);
		}

		/** The result is made by {@code result} only when this case is the one chosen. */
		public <V> ValueSwitch<K, V> then(Supplier<? extends V> result) {
			ValueSwitch<K, V> valueSwitch = new ValueSwitch<>(value);
			return valueSwitch.when(caseKeys).then(result);
		}
	}

	/** A switch over a value with its cases so far. */
	public static final class ValueSwitch<K, V> {
		private final K value;
		/** Each case's result as a supplier, so results given as suppliers are made only for the chosen case. */
		private final ConstantSwitch<K, Supplier<? extends V>> cases = new ConstantSwitch<>();

		ValueSwitch(K value) {
			this.value = value;
		}

		@SafeVarargs
		public final Case<ValueSwitch<K, V>, V> when(K... caseKeys) {
			return new Case<ValueSwitch<K, V>, V>() {
				@Override
				public ValueSwitch<K, V> then(V result) {
					return then(() -> result);
				}

				@Override
				public ValueSwitch<K, V> then(Supplier<? extends V> result) {
					cases.when(caseKeys).then(result);
					return ValueSwitch.this;
				}
			};
		}

		public ValueSwitch<K, V> defaultValue(V result) {
			return defaultValue(() -> result);
		}

		/** The default result is made by {@code result} only when no case matches. */
		public ValueSwitch<K, V> defaultValue(Supplier<? extends V> result) {
			cases.defaultValue(result);
			return this;
		}

		/** The result of the first matching case, else the default value, else empty. */
		public Optional<V> evaluate() {
			return cases.evaluate(value).map(Supplier::get);
		}
	}
}
