/*
 * Immutable holder of two values that may be null, with value-based equality, hashing and "<a,b>"
 * text form. The constructor is private, so instances come only from create or from the shared
 * EMPTY pair of two nulls. empty() returns that single instance under any type arguments through
 * an unchecked cast.
 */
package com.calnolio.common.ide.util;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class Pair<A, B> {

	private static final Pair EMPTY = create(null, null);

	@SuppressWarnings("unchecked")
	public static <A, B> Pair<A, B> empty() {
		return EMPTY;
	}

	@NotNull
	public static <A, B> Pair<A, B> create(A a, B b) {
		return new Pair<>(a, b);
	}

	private final A first;
	private final B second;

	private Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof Pair && Util.equals(first, ((Pair) o).first) && Util.equals(second, ((Pair) o).second);
	}

	@Override
	public int hashCode() {
		// A null member counts as 0 and the two hashes are combined as 31*h1+h2, so an all-null
		// pair hashes to 0.
		int result = first != null ? first.hashCode() : 0;
		result = 31 * result + (second != null ? second.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "<" + first + "," + second + ">";
	}
}
