/*
 * Pairs a chip's UUID with its Name in a serializable value object; both fields are final, marked
 * not-null, and returned unchanged by the getters.
 */
package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class ChipContainer implements Serializable {

	@NotNull
	private final UUID chipID;
	@NotNull
	private final Name chipName;

	public ChipContainer(@NotNull UUID chipID, @NotNull Name chipName) {
		this.chipID = chipID;
		this.chipName = chipName;
	}

	public UUID getChipID() {
		return this.chipID;
	}

	public Name getChipName() {
		return this.chipName;
	}

}
