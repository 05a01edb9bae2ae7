package com.calnolio.lisa.widgets.table;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.table.LNTableCellRange}.
 * <p>
 * A rectangle of cells from its first (upper left) to its last (lower right) position.
 */
public class LNTableCellRange {

	private final LNTableCell firstPosition;
	private final LNTableCell lastPosition;

	/**
	 * A range of one cell.
	 */
	public LNTableCellRange(LNTableCell cell) {
		this(cell, cell);
	}

	/**
	 * A range between two corner cells, in any order.
	 */
	public LNTableCellRange(LNTableCell corner1, LNTableCell corner2) {
		this.firstPosition = new LNTableCell(Math.min(corner1.getRow(), corner2.getRow()), Math.min(corner1.getColumn(), corner2.getColumn()));
		this.lastPosition = new LNTableCell(Math.max(corner1.getRow(), corner2.getRow()), Math.max(corner1.getColumn(), corner2.getColumn()));
	}

	public LNTableCell getFirstPosition() {
		return firstPosition;
	}

	public LNTableCell getLastPosition() {
		return lastPosition;
	}

	/**
	 * @return whether the cell lies in this range
	 */
	public boolean contains(LNTableCell cell) {
		return cell != null && cell.getRow() >= firstPosition.getRow() && cell.getRow() <= lastPosition.getRow()
				&& cell.getColumn() >= firstPosition.getColumn() && cell.getColumn() <= lastPosition.getColumn();
	}

	/**
	 * @return whether this range lies directly above the other one, over the same columns, so that both
	 *         form one rectangle
	 */
	public boolean isAboveTo(LNTableCellRange other) {
		return lastPosition.getRow() + 1 == other.firstPosition.getRow() && firstPosition.getColumn() == other.firstPosition.getColumn()
				&& lastPosition.getColumn() == other.lastPosition.getColumn();
	}

	/**
	 * @return the smallest range holding both ranges
	 */
	public static LNTableCellRange unite(LNTableCellRange a, LNTableCellRange b) {
		return new LNTableCellRange(
				new LNTableCell(Math.min(a.firstPosition.getRow(), b.firstPosition.getRow()), Math.min(a.firstPosition.getColumn(), b.firstPosition.getColumn())),
				new LNTableCell(Math.max(a.lastPosition.getRow(), b.lastPosition.getRow()), Math.max(a.lastPosition.getColumn(), b.lastPosition.getColumn())));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LNTableCellRange && ((LNTableCellRange) o).firstPosition.equals(firstPosition)
				&& ((LNTableCellRange) o).lastPosition.equals(lastPosition);
	}

	@Override
	public int hashCode() {
		return firstPosition.hashCode() * 31 + lastPosition.hashCode();
	}
}
