/*
 * Lets a node restrict the user actions offered for it; every default permits everything,
 * including a cut validator that accepts any node list.
 */
package com.calnolio.common.ide.useractions;

import com.calnolio.common.ide.IDENode;

import java.util.List;

public interface ActivatableUserActionNode {

	default boolean isShowUserActionList() {
		return true;
	}

	default boolean isDeleteActionEnabled() {
		return true;
	}

	default boolean isCutActionEnabled() {
		return true;
	}

	default boolean isDuplicateElementEnabled() {
		return true;
	}

	default CutValidator getCutValidator() {
		return DEFAULT_CUT_VALIDATOR;
	}

	public static interface CutValidator {
		boolean isCutValid(List<? extends IDENode> nodes);
	}

	/**
	 * Ignores the list and returns true, even for an empty list.
	 */
	static final CutValidator DEFAULT_CUT_VALIDATOR = s -> true;
}
