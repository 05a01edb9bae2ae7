package ln.ui_visual.pane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ln.base_data.num.Float64;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.ui_data.HorizontalAlignment;
import ln.ui_data.VerticalAlignment;
import ln.ui_layout.ColumnConstraints;
import ln.ui_layout.RowConstraints;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.Visual;

/** Stands in for the framework type {@code ln.ui_visual.pane.GridPane}: places visuals in the cells of a grid (a Swing grid bag layout); columns and rows have constraints, cells their own alignment, growth and fill. */
public class GridPane extends Visual {
	/** Constraints by column or row index. */
	public final class ConstraintsList<T> {
		private final List<T> items = new ArrayList<>();

		/** Sets the constraints at the index, making the list long enough. */
		public void force(int index, T constraints) {
			while (items.size() <= index) {
				items.add(null);
			}
			items.set(index, constraints);
			layoutAll();
		}

		public T get(int index) {
			return index < items.size() ? items.get(index) : null;
		}
	}

	private static final class Cell {
		int row, column, rowSpan, columnSpan;
		HorizontalAlignment hAlign;
		VerticalAlignment vAlign;
		Boolean hGrow, vGrow, fillWidth, fillHeight;
	}

	private final JPanel panel = new JPanel(new GridBagLayout());
	private final Map<Visual, Cell> cells = new IdentityHashMap<>();
	private final ConstraintsList<ColumnConstraints> columnConstraints = new ConstraintsList<>();
	private final ConstraintsList<RowConstraints> rowConstraints = new ConstraintsList<>();

	public GridPane(Identifier identifier) {
		super(identifier);
	}

	public ConstraintsList<ColumnConstraints> propColumnConstraints() {
		return columnConstraints;
	}

	public ConstraintsList<RowConstraints> propRowConstraints() {
		return rowConstraints;
	}

	public void add(int row, int column, int rowSpan, int columnSpan, Visual visual) {
		adopt(visual);
		Cell cell = new Cell();
		cell.row = row;
		cell.column = column;
		cell.rowSpan = Math.max(1, rowSpan);
		cell.columnSpan = Math.max(1, columnSpan);
		cells.put(visual, cell);
		panel.add(visual.getComponent());
		layoutAll();
	}

	public void setHAlign(Visual visual, HorizontalAlignment alignment) {
		cell(visual).hAlign = alignment;
		layoutAll();
	}

	public void setVAlign(Visual visual, VerticalAlignment alignment) {
		cell(visual).vAlign = alignment;
		layoutAll();
	}

	public void setHGrow(Visual visual, boolean grow) {
		cell(visual).hGrow = grow;
		layoutAll();
	}

	public void setVGrow(Visual visual, boolean grow) {
		cell(visual).vGrow = grow;
		layoutAll();
	}

	public void setFillWidth(Visual visual, boolean fill) {
		cell(visual).fillWidth = fill;
		layoutAll();
	}

	public void setFillHeight(Visual visual, boolean fill) {
		cell(visual).fillHeight = fill;
		layoutAll();
	}

	private Cell cell(Visual visual) {
		Cell cell = cells.get(visual);
		if (cell == null) {
			throw new IllegalArgumentException("visual is not in the grid: " + visual);
		}
		return cell;
	}

	private static Boolean bool(Bool b) {
		return b == null || b.isNIL() ? null : b.booleanValue();
	}

	private static double number(Float64 f) {
		return f == null || f.isNIL() ? -1 : f.doubleValue();
	}

	/** Lays the cells out again from cell and column/row settings (cell settings first). */
	private void layoutAll() {
		GridBagLayout layout = (GridBagLayout) panel.getLayout();
		for (Map.Entry<Visual, Cell> e : cells.entrySet()) {
			Cell cell = e.getValue();
			ColumnConstraints cc = columnConstraints.get(cell.column);
			RowConstraints rc = rowConstraints.get(cell.row);
			Boolean hGrow = cell.hGrow != null ? cell.hGrow : cc == null ? null : bool(cc.propHGrow().get());
			Boolean vGrow = cell.vGrow != null ? cell.vGrow : rc == null ? null : bool(rc.propVGrow().get());
			Boolean fillW = cell.fillWidth != null ? cell.fillWidth : cc == null ? null : bool(cc.propFillWidth().get());
			Boolean fillH = cell.fillHeight;
			HorizontalAlignment ha = cell.hAlign != null ? cell.hAlign : cc == null ? null : cc.propHAlign().get();
			VerticalAlignment va = cell.vAlign != null ? cell.vAlign : rc == null ? null : rc.propVAlign().get();
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = cell.column;
			c.gridy = cell.row;
			c.gridwidth = cell.columnSpan;
			c.gridheight = cell.rowSpan;
			c.weightx = Boolean.TRUE.equals(hGrow) ? 1 : cc != null && number(cc.propPercentWidth().get()) > 0 ? number(cc.propPercentWidth().get()) / 100 : 0;
			c.weighty = Boolean.TRUE.equals(vGrow) ? 1 : rc != null && number(rc.propPercentHeight().get()) > 0 ? number(rc.propPercentHeight().get()) / 100 : 0;
			boolean fw = Boolean.TRUE.equals(fillW);
			boolean fh = Boolean.TRUE.equals(fillH);
			c.fill = fw && fh ? GridBagConstraints.BOTH : fw ? GridBagConstraints.HORIZONTAL : fh ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
			c.anchor = anchor(ha, va);
			c.insets = new Insets(2, 2, 2, 2);
			JComponent comp = e.getKey().getComponent();
			if (cc != null && number(cc.propPrefWidth().get()) > 0) {
				comp.setPreferredSize(new java.awt.Dimension((int) number(cc.propPrefWidth().get()), comp.getPreferredSize().height));
			}
			if (rc != null && number(rc.propPrefHeight().get()) > 0) {
				comp.setPreferredSize(new java.awt.Dimension(comp.getPreferredSize().width, (int) number(rc.propPrefHeight().get())));
			}
			layout.setConstraints(comp, c);
		}
		panel.revalidate();
	}

	private static int anchor(HorizontalAlignment ha, VerticalAlignment va) {
		int h = ha == null ? 0 : ha.ordinal() - 1;
		int v = va == null ? 0 : va.ordinal() - 1;
		int[][] anchors = {
			{GridBagConstraints.NORTHWEST, GridBagConstraints.NORTH, GridBagConstraints.NORTHEAST},
			{GridBagConstraints.WEST, GridBagConstraints.CENTER, GridBagConstraints.EAST},
			{GridBagConstraints.SOUTHWEST, GridBagConstraints.SOUTH, GridBagConstraints.SOUTHEAST}};
		return anchors[v + 1][h + 1];
	}

	@Override
	protected JComponent createComponent() {
		return panel;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_GRID_PANE;
	}
}
