package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.num.Int32;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a revision of a model in the repository. {@link #EMPTY} stands for "no revision" (NIL number).
 */
public final class RevisionID implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No revision: its number is NIL.
	 */
	public static final RevisionID EMPTY = new RevisionID(Int32.NIL);

	private final Int32 revisionNumber;

	public RevisionID(@NotNull Int32 revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	/**
	 * @return the number of the revision, NIL for {@link #EMPTY}.
	 */
	@NotNull
	public Int32 getRevisionNumber() {
		return revisionNumber;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash code go by the revision number only.
		return this == o || (o instanceof RevisionID && revisionNumber.equals(((RevisionID) o).revisionNumber));
	}

	@Override
	public int hashCode() {
		return revisionNumber.hashCode();
	}

	@Override
	public String toString() {
		// A NIL number prints as "-", any other as its decimal value, e.g. 42 gives "42".
		return revisionNumber.isNIL() ? "-" : String.valueOf(revisionNumber.intValue());
	}
}
