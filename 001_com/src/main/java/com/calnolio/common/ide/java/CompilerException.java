/*
 * Checked exception for compiler failures, built either from a user-facing Data message or by
 * wrapping another exception.
 */
package com.calnolio.common.ide.java;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;

import org.jetbrains.annotations.NotNull;

public class CompilerException extends LNCheckedException {

	public CompilerException(@NotNull Data user) {
		super(user);
	}

	public CompilerException(Exception ex) {
		super(ex);
	}

}
