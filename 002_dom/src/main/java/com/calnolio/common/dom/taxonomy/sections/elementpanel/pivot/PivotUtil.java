package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the pivot view of a cube: the dimension key of a cell and the lock state of its
 * elements.
 */
public final class PivotUtil {

	private PivotUtil() {
	}

	/**
	 * The dimension key of the cell of the column element and the row element, in the order of the
	 * cube's dimensions: the column dimension takes the column element, the row dimension the row
	 * element (the whole dimension without one), every other dimension the element chosen in the
	 * context (null while none is chosen).
	 */
	public static List<UUID> createDimensionList(@Nullable DimensionElementElementInterface columnElement, PivotCubeContext context,
			@Nullable DimensionElementElementInterface rowElement) {
		// The key has one entry per cube dimension, in cube order, and may hold nulls. Example:
		// dimensions [A, B, C], with A the column and B the row, gives [column element, row
		// element, chosen C element or null].
		List<UUID> key = new ArrayList<>();
		DimensionElement columnDimension = context.getColumnDimension();
		DimensionElement rowDimension = context.getRowDimension();
		for (DimensionElement dimension : context.getCubeElement().getDimensionList()) {
			DimensionElementElementInterface element;
			if (dimension.equals(columnDimension)) {
				// Without a column element, the dimension's own UUID stands for the whole
				// dimension.
				element = columnElement != null ? columnElement : dimension;
			} else if (dimension.equals(rowDimension)) {
				element = rowElement != null ? rowElement : dimension;
			} else {
				element = context.getSelection(dimension);
			}
			key.add(element == null ? null : element.getUUID());
		}
		return key;
	}

	/**
	 * Same key as {@link #createDimensionList}.
	 */
	public static List<UUID> createDimensionKey(@Nullable DimensionElementElementInterface columnElement, PivotCubeContext context,
			@Nullable DimensionElementElementInterface rowElement) {
		// Delegates, so both names always give equal keys.
		return createDimensionList(columnElement, context, rowElement);
	}

	/**
	 * Whether the row element is calculated (a folder total, a formula or a whole dimension). Without
	 * a row element the key holds the whole row dimension, if the cube has one.
	 */
	public static boolean isCalculatedElement(PivotCubeContext context, @Nullable DimensionElementElementInterface rowElement) {
		// Without a row element, the key holds the row dimension itself, which counts as
		// calculated when the cube has one.
		return rowElement == null ? context.getRowDimension() != null : rowElement.isCalculated();
	}

	/**
	 * Whether the column element may not be edited in the dialog; without an element (sum column)
	 * nothing is locked.
	 */
	public static boolean isElementLocked(PivotCubeContext context, @Nullable DimensionElementElementInterface columnElement) {
		// Elements that are not DOM nodes are never reported as locked.
		return columnElement instanceof AbstractDOMNode && context.getValueManager()
			.isElementLockedFor((AbstractDOMNode) columnElement, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked();
	}

	/**
	 * Whether values cannot be entered in the column of the element: it is calculated or locked.
	 */
	public static boolean isElementReadOnly(PivotCubeContext context, @Nullable DimensionElementElementInterface columnElement) {
		// A null column (the sum column) is read-only, even though isElementLocked reports it as
		// unlocked.
		return columnElement == null || columnElement.isCalculated() || isElementLocked(context, columnElement);
	}
}
