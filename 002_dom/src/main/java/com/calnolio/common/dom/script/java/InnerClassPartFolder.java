package com.calnolio.common.dom.script.java;

import java.util.List;

/**
 * {@link PartFolder} containing only {@link InnerClassPart}s.
 */
public class InnerClassPartFolder extends PartFolder<InnerClassPart> {

	/**
	 * Creates a new instance as child of the given {@link JavaCode}.
	 */
	public InnerClassPartFolder(final JavaCode pJavaCode) {
		// The folder accepts only InnerClassPart instances, matching its generic type.
		super(pJavaCode, InnerClassPart.class);
	}

	/**
	 * Updates this {@link InnerClassPartFolder} to contain the given
	 * partList. If this folder already contains the exact same part-list
	 * in the exact same order, this method will be a no-op.
	 *
	 * @param pPartList The parts this folder should contain.
	 */
	public void setPartList(final List<InnerClassPart> pPartList) {
		final List<InnerClassPart> existingList = getParts();
		// List equality compares element by element in order, so a reordered list with the same
		// parts still causes an exchange.
		if (existingList.equals(pPartList)) {
			// exact same state, skip
			return;
		}
		// update the folder by exchanging all parts
		existingList.clear();
		existingList.addAll(pPartList);
	}
}
