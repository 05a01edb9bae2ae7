package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.calnolio.ui_scaling.api.UIScaleContextAware;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormLayout}: a grid layout for forms. Each
 * component takes a cell (column, row, and optionally a span) and sits there by its {@link FormAlignment}. Columns and
 * rows are as wide and high as their components want; spare space goes to the columns and rows set to fill (by weight),
 * and when space is short the columns and rows set to crunch give up space down to their components' minimum size, then
 * (by their fill weight) those set to fill.
 * Between non-empty columns and rows lies the layout's gap, which may be changed per row or column.
 */
public class FormLayout implements LayoutManager2 {

	public static final FormAlignment WEST = FormAlignment.WEST;
	public static final FormAlignment CENTER = FormAlignment.CENTER;
	public static final FormAlignment NORTH = FormAlignment.NORTH;
	public static final FormAlignment NORTHWEST = FormAlignment.NORTHWEST;
	public static final FormAlignment NORTH_FILL = FormAlignment.NORTH_FILL;
	public static final FormAlignment HORIZONTAL_FILL = FormAlignment.HORIZONTAL_FILL;
	public static final FormAlignment BOTH_FILL = FormAlignment.BOTH_FILL;
	public static final FormAlignment LABEL_WEST = FormAlignment.LABEL_WEST;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormLayout.HideMode}: what hidden components do. */
	public enum HideMode {
		/** Hidden components take no space; rows and columns with only hidden components vanish with their gaps. */
		REMOVE_EMPTY_ROWS,
		/** Hidden components keep their space. */
		REMOVE_NOTHING;
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.layout.FormLayout.ColumnWidthController}: gives
	 * one column of several form layouts the same width (the widest), so that their captions line up.
	 */
	public static class ColumnWidthController {

		private final boolean countHiddenComponents;
		private final Map<FormLayout, Integer> columns = new WeakHashMap<>();

		public ColumnWidthController() {
			this(false);
		}

		/** @param countHiddenComponents whether hidden components count for the common width */
		public ColumnWidthController(boolean countHiddenComponents) {
			this.countHiddenComponents = countHiddenComponents;
		}

		public ColumnWidthController(HideMode hideMode) {
			this(hideMode == HideMode.REMOVE_NOTHING);
		}

		void register(FormLayout layout, int column) {
			columns.put(layout, column);
		}

		int getWidth() {
			int width = 0;
			for (Map.Entry<FormLayout, Integer> entry : new ArrayList<>(columns.entrySet())) {
				width = Math.max(width, entry.getKey().getNaturalColumnWidth(entry.getValue(), countHiddenComponents));
			}
			return width;
		}
	}

	private static final class Cell {
		final int x;
		final int y;
		final int width;
		final int height;
		final FormAlignment alignment;

		Cell(int x, int y, int width, int height, FormAlignment alignment) {
			this.x = x;
			this.y = y;
			this.width = Math.max(1, width);
			this.height = Math.max(1, height);
			this.alignment = alignment == null ? FormAlignment.WEST : alignment;
		}
	}

	private final Container container;
	private final FormGap gap;
	private final boolean outerTop;
	private final boolean outerLeft;
	private final boolean outerBottom;
	private final boolean outerRight;
	private final Map<Component, Cell> cells = new LinkedHashMap<>();
	private final Map<Integer, Double> columnFill = new HashMap<>();
	private final Map<Integer, Double> rowFill = new HashMap<>();
	private final Map<Integer, Integer> columnCrunch = new HashMap<>();
	private final Map<Integer, Integer> rowCrunch = new HashMap<>();
	private final Map<Integer, FormGap> horizontalGapBefore = new HashMap<>();
	private final Map<Integer, FormGap> verticalGapBefore = new HashMap<>();
	private final Map<Integer, ColumnWidthController> columnWidthControllers = new HashMap<>();
	private HideMode hideMode = HideMode.REMOVE_EMPTY_ROWS;
	private Double lastColumnFill;
	private Double lastRowFill;

	/**
	 * Creates a form layout and installs it on the container.
	 *
	 * @param container the container to lay out
	 * @param gap the gap between columns and rows
	 * @param outerGap whether the gap also lies around the whole grid
	 */
	public FormLayout(Container container, FormGap gap, boolean outerGap) {
		this(container, gap, outerGap, outerGap, outerGap, outerGap);
	}

	/**
	 * Creates a form layout with the gap around the grid on the chosen sides and installs it on the container.
	 */
	protected FormLayout(Container container, FormGap gap, boolean outerTop, boolean outerLeft, boolean outerBottom, boolean outerRight) {
		this.container = container;
		this.gap = gap;
		this.outerTop = outerTop;
		this.outerLeft = outerLeft;
		this.outerBottom = outerBottom;
		this.outerRight = outerRight;
		if (container != null) {
			container.setLayout(this);
		}
	}

	public static FormLayout create(Container container, FormGap gap, boolean outerGap) {
		return new FormLayout(container, gap, outerGap);
	}

	/** A layout with the default gap between and around the cells, for a panel of its own. */
	public static FormLayout createDefault(Container container) {
		return new FormLayout(container, FormGap.DEFAULT_GAP, true);
	}

	/** A layout with the default gap between the cells and none around them, for a panel inside another form. */
	public static FormLayout createEmbeddedDefault(Container container) {
		return new FormLayout(container, FormGap.DEFAULT_GAP, false);
	}

	/** A layout without gaps. */
	public static FormLayout createNoGap(Container container) {
		return new FormLayout(container, FormGap.NO_GAP, false);
	}

	public Container getContainer() {
		return container;
	}

	/** Adds the component to the container in the cell at column x, row y, placed west. */
	public void add(int x, int y, Component component) {
		add(x, y, 1, 1, component, FormAlignment.WEST);
	}

	public void add(int x, int y, Component component, FormAlignment alignment) {
		add(x, y, 1, 1, component, alignment);
	}

	/** Adds the component in a cell spanning {@code width} columns and {@code height} rows, placed west. */
	public void add(int x, int y, int width, int height, Component component) {
		add(x, y, width, height, component, FormAlignment.WEST);
	}

	public void add(int x, int y, int width, int height, Component component, FormAlignment alignment) {
		Cell cell = new Cell(x, y, width, height, alignment);
		if (component.getParent() == container) {
			cells.put(component, cell);
			container.invalidate();
		} else {
			container.add(component, cell);
		}
	}

	/** Forgets the cells of all components (after they were removed from the container). */
	public void removeAllComponents() {
		cells.clear();
		container.invalidate();
	}

	public void setHideMode(HideMode hideMode) {
		this.hideMode = hideMode;
		container.invalidate();
	}

	public HideMode getHideMode() {
		return hideMode;
	}

	/** Lets the column take spare width. */
	public void addColumnToFillIfSpaceAvailable(int column) {
		addColumnToFillIfSpaceAvailable(column, 1.0);
	}

	/** Lets the column take spare width, shared with other filling columns by weight. */
	public void addColumnToFillIfSpaceAvailable(int column, double weight) {
		columnFill.put(column, weight);
		container.invalidate();
	}

	/** Lets the column of the component take spare width. */
	public void addColumnToFillIfSpaceAvailable(Component component) {
		addColumnToFillIfSpaceAvailable(cellOf(component).x);
	}

	public void addRowToFillIfSpaceAvailable(int row) {
		addRowToFillIfSpaceAvailable(row, 1.0);
	}

	public void addRowToFillIfSpaceAvailable(int row, double weight) {
		rowFill.put(row, weight);
		container.invalidate();
	}

	public void addRowToFillIfSpaceAvailable(Component component) {
		addRowToFillIfSpaceAvailable(cellOf(component).y);
	}

	/** Lets the last used column take spare width with the given weight (0 takes none). */
	public void setLastColumnToFillIfSpaceAvailable(double weight) {
		lastColumnFill = weight;
		container.invalidate();
	}

	public void setLastRowToFillIfSpaceAvailable(double weight) {
		lastRowFill = weight;
		container.invalidate();
	}

	/** Lets the column give up width down to its components' minimum when space is short; higher weights give up more. */
	public void setColumnToCrunchIfNecessary(int column, int weight) {
		columnCrunch.put(column, weight);
		container.invalidate();
	}

	public void setColumnToCrunchIfNecessary(Component component, int weight) {
		setColumnToCrunchIfNecessary(cellOf(component).x, weight);
	}

	public void setRowToCrunchIfNecessary(int row, int weight) {
		rowCrunch.put(row, weight);
		container.invalidate();
	}

	public void setRowToCrunchIfNecessary(Component component, int weight) {
		setRowToCrunchIfNecessary(cellOf(component).y, weight);
	}

	/** Sets the gap between the row and the one above it. */
	public void setVerticalGapBefore(int row, FormGap gap) {
		verticalGapBefore.put(row, gap);
		container.invalidate();
	}

	public void setVerticalGapBefore(Component component, FormGap gap) {
		setVerticalGapBefore(cellOf(component).y, gap);
	}

	/** Sets the gap between the column and the one left of it. */
	public void setHorizontalGapBefore(int column, FormGap gap) {
		horizontalGapBefore.put(column, gap);
		container.invalidate();
	}

	public void setHorizontalGapBefore(Component component, FormGap gap) {
		setHorizontalGapBefore(cellOf(component).x, gap);
	}

	/** Gives the column the common width of all layouts sharing the controller. */
	public void setColumnWidthController(int column, ColumnWidthController controller) {
		columnWidthControllers.put(column, controller);
		controller.register(this, column);
		container.invalidate();
	}

	/** The gap above the first row. */
	public int getTopOuterGap(UIScaleContext uiScaleContext) {
		return outerTop ? gap.getSize(uiScaleContext) : 0;
	}

	/** The number of rows used (the highest row index plus one). */
	public int getRowCount() {
		int count = 0;
		for (Cell cell : cells.values()) {
			count = Math.max(count, cell.y + cell.height);
		}
		return count;
	}

	/** The number of columns used (the highest column index plus one). */
	public int getColumnCount() {
		int count = 0;
		for (Cell cell : cells.values()) {
			count = Math.max(count, cell.x + cell.width);
		}
		return count;
	}

	/** @return the cell of {@code component} or of the ancestor of it that lies in this layout */
	private Cell cellOf(Component component) {
		for (Component c = component; c != null; c = c.getParent()) {
			Cell cell = cells.get(c);
			if (cell != null) {
				return cell;
			}
		}
		throw new IllegalArgumentException("component is not in this layout: " + component);
	}

	// LayoutManager2

	@Override
	public void addLayoutComponent(Component component, Object constraints) {
		if (constraints instanceof Cell) {
			cells.put(component, (Cell) constraints);
		} else {
			// added without a cell: a new row below all others
			int row = 0;
			for (Cell cell : cells.values()) {
				row = Math.max(row, cell.y + cell.height);
			}
			cells.put(component, new Cell(0, row, 1, 1, constraints instanceof FormAlignment ? (FormAlignment) constraints : FormAlignment.WEST));
		}
	}

	@Override
	public void addLayoutComponent(String name, Component component) {
		addLayoutComponent(component, null);
	}

	@Override
	public void removeLayoutComponent(Component component) {
		cells.remove(component);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
		// sizes are computed on every call
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, false);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, true);
	}

	@Override
	public void layoutContainer(Container parent) {
		UIScaleContext scale = scaleOf(parent);
		Insets insets = outerInsets(parent, scale);
		Map<Component, Dimension> prefs = new HashMap<>();
		Map<Component, Dimension> mins = new HashMap<>();
		Axis columns = axis(true, scale, prefs, mins);
		Axis rows = axis(false, scale, prefs, mins);
		int[] colPos = columns.positions(parent.getWidth() - insets.left - insets.right, insets.left);
		int[] rowPos = rows.positions(parent.getHeight() - insets.top - insets.bottom, insets.top);
		Map<Integer, FirstLineSize> firstLines = firstLines();
		for (Map.Entry<Component, Cell> entry : cells.entrySet()) {
			Component component = entry.getKey();
			Cell cell = entry.getValue();
			if (!component.isVisible()) {
				continue;
			}
			Rectangle bounds = new Rectangle(colPos[cell.x], rowPos[cell.y], columns.span(cell.x, cell.width), rows.span(cell.y, cell.height));
			component.setBounds(cell.alignment.getBounds(bounds, prefs.computeIfAbsent(component, Component::getPreferredSize), firstLines.get(cell.y)));
		}
	}

	private Dimension size(Container parent, boolean minimum) {
		UIScaleContext scale = scaleOf(parent);
		Insets insets = outerInsets(parent, scale);
		Map<Component, Dimension> prefs = new HashMap<>();
		Map<Component, Dimension> mins = minimum ? new HashMap<>() : null;
		Axis columns = axis(true, scale, prefs, mins);
		Axis rows = axis(false, scale, prefs, mins);
		return new Dimension(columns.total(minimum) + insets.left + insets.right, rows.total(minimum) + insets.top + insets.bottom);
	}

	/** The container's insets plus the outer gaps. */
	private Insets outerInsets(Container parent, UIScaleContext scale) {
		Insets insets = parent.getInsets();
		int outer = gap.getSize(scale);
		return new Insets(insets.top + (outerTop ? outer : 0), insets.left + (outerLeft ? outer : 0),
				insets.bottom + (outerBottom ? outer : 0), insets.right + (outerRight ? outer : 0));
	}

	private static UIScaleContext scaleOf(Container parent) {
		if (parent instanceof UIScaleContextAware) {
			UIScaleContext context = ((UIScaleContextAware) parent).getUIScaleContext();
			if (context != null) {
				return context;
			}
		}
		return UIScalingManagerService.getDefaultUIScaleContext();
	}

	/** The first line of each row: that of the first component in it that is not a caption. */
	private Map<Integer, FirstLineSize> firstLines() {
		Map<Integer, FirstLineSize> result = new HashMap<>();
		Map<Integer, Integer> columnOfFirst = new HashMap<>();
		for (Map.Entry<Component, Cell> entry : cells.entrySet()) {
			Cell cell = entry.getValue();
			if (cell.alignment.isCaption() || !entry.getKey().isVisible()) {
				continue;
			}
			Integer column = columnOfFirst.get(cell.y);
			if (column == null || cell.x < column) {
				columnOfFirst.put(cell.y, cell.x);
				result.put(cell.y, LayoutUtil.getFirstLineSize(entry.getKey()));
			}
		}
		return result;
	}

	private boolean counts(Component component, boolean countHidden) {
		return countHidden || hideMode == HideMode.REMOVE_NOTHING || component.isVisible();
	}

	/** The width the column would have by its own components, for a {@link ColumnWidthController}. */
	int getNaturalColumnWidth(int column, boolean countHidden) {
		int width = 0;
		for (Map.Entry<Component, Cell> entry : cells.entrySet()) {
			Cell cell = entry.getValue();
			if (cell.x == column && cell.width == 1 && counts(entry.getKey(), countHidden)) {
				width = Math.max(width, entry.getKey().getPreferredSize().width);
			}
		}
		return width;
	}

	/**
	 * @param prefs the preferred sizes read so far in this computation: each component is asked once, not once per
	 *              direction (asking nested panels again and again takes exponential time)
	 * @param mins the minimum sizes read so far, likewise; {@code null} where only the preferred sizes count
	 */
	private Axis axis(boolean horizontal, UIScaleContext scale, Map<Component, Dimension> prefs, Map<Component, Dimension> mins) {
		int count = 0;
		for (Cell cell : cells.values()) {
			count = Math.max(count, horizontal ? cell.x + cell.width : cell.y + cell.height);
		}
		Axis axis = new Axis(count);
		Map<Integer, Double> fill = horizontal ? columnFill : rowFill;
		Map<Integer, Integer> crunch = horizontal ? columnCrunch : rowCrunch;
		Map<Integer, FormGap> gapBefore = horizontal ? horizontalGapBefore : verticalGapBefore;
		for (int i = 0; i < count; i++) {
			Double weight = fill.get(i);
			axis.fill[i] = weight == null ? 0 : weight;
			axis.crunch[i] = crunch.get(i);
			FormGap before = gapBefore.get(i);
			axis.gapBefore[i] = (before == null ? gap : before).getSize(scale);
		}
		Double lastFill = horizontal ? lastColumnFill : lastRowFill;
		if (lastFill != null && count > 0) {
			axis.fill[count - 1] = lastFill;
		}
		List<Object[]> spanning = new ArrayList<>();
		for (Map.Entry<Component, Cell> entry : cells.entrySet()) {
			Component component = entry.getKey();
			if (!counts(component, false)) {
				continue;
			}
			Cell cell = entry.getValue();
			int start = horizontal ? cell.x : cell.y;
			int span = horizontal ? cell.width : cell.height;
			Dimension pref = prefs.computeIfAbsent(component, Component::getPreferredSize);
			int prefSize = horizontal ? pref.width : pref.height;
			int minSize = prefSize;
			// the minimum counts only where a track may shrink (elsewhere a track keeps its preferred size)
			for (int i = start; i < start + span && mins != null && minSize == prefSize; i++) {
				if (axis.shrinks(i)) {
					Dimension min = mins.computeIfAbsent(component, Component::getMinimumSize);
					minSize = Math.min(prefSize, horizontal ? min.width : min.height);
				}
			}
			for (int i = start; i < start + span; i++) {
				axis.used[i] = true;
			}
			if (span == 1) {
				axis.pref[start] = Math.max(axis.pref[start], prefSize);
				axis.min[start] = Math.max(axis.min[start], minSize);
			} else {
				spanning.add(new Object[] { start, span, prefSize, minSize });
			}
		}
		if (horizontal) {
			for (Map.Entry<Integer, ColumnWidthController> entry : columnWidthControllers.entrySet()) {
				int column = entry.getKey();
				if (column < count && axis.used[column]) {
					int width = entry.getValue().getWidth();
					axis.pref[column] = Math.max(axis.pref[column], width);
					axis.min[column] = Math.max(axis.min[column], width);
				}
			}
		}
		for (int i = 0; i < count; i++) {
			if (!axis.shrinks(i)) {
				axis.min[i] = axis.pref[i];
			}
		}
		for (Object[] s : spanning) {
			axis.widen((Integer) s[0], (Integer) s[1], (Integer) s[2], (Integer) s[3]);
		}
		return axis;
	}

	/** The sizes of the columns or rows of one direction. */
	private static final class Axis {
		final int[] pref;
		final int[] min;
		final double[] fill;
		final Integer[] crunch;
		final int[] gapBefore;
		final boolean[] used;
		int[] sizes;

		Axis(int count) {
			pref = new int[count];
			min = new int[count];
			fill = new double[count];
			crunch = new Integer[count];
			gapBefore = new int[count];
			used = new boolean[count];
		}

		/** Whether track i may get smaller than its preferred size: where it crunches or fills. */
		boolean shrinks(int i) {
			return crunch[i] != null || fill[i] > 0;
		}

		/** The gap before track i: only between two used tracks. */
		int gap(int i) {
			if (!used[i]) {
				return 0;
			}
			for (int j = i - 1; j >= 0; j--) {
				if (used[j]) {
					return gapBefore[i];
				}
			}
			return 0;
		}

		int gapsWithin(int start, int span) {
			int sum = 0;
			for (int i = start + 1; i < start + span; i++) {
				sum += gap(i);
			}
			return sum;
		}

		/** Makes the spanned tracks big enough for a component over several of them. */
		void widen(int start, int span, int prefSize, int minSize) {
			int have = gapsWithin(start, span);
			int haveMin = have;
			for (int i = start; i < start + span; i++) {
				have += pref[i];
				haveMin += min[i];
			}
			int missing = prefSize - have;
			if (missing > 0) {
				grow(pref, start, span, missing);
			}
			int missingMin = minSize - haveMin;
			if (missingMin > 0) {
				grow(min, start, span, missingMin);
			}
		}

		private void grow(int[] target, int start, int span, int amount) {
			double weights = 0;
			for (int i = start; i < start + span; i++) {
				weights += fill[i];
			}
			if (weights <= 0) {
				target[start + span - 1] += amount;
				return;
			}
			int given = 0;
			int lastFilling = start;
			for (int i = start; i < start + span; i++) {
				if (fill[i] > 0) {
					int part = (int) (amount * fill[i] / weights);
					target[i] += part;
					given += part;
					lastFilling = i;
				}
			}
			target[lastFilling] += amount - given;
		}

		int total(boolean minimum) {
			int sum = 0;
			for (int i = 0; i < pref.length; i++) {
				sum += (minimum ? min[i] : pref[i]) + gap(i);
			}
			return sum;
		}

		/** Sizes the tracks for the available space and returns where each starts. */
		int[] positions(int available, int origin) {
			int count = pref.length;
			sizes = pref.clone();
			int extra = available - total(false);
			if (extra > 0) {
				double weights = 0;
				for (double f : fill) {
					weights += f;
				}
				if (weights > 0) {
					int given = 0;
					int last = -1;
					for (int i = 0; i < count; i++) {
						if (fill[i] > 0) {
							int part = (int) (extra * fill[i] / weights);
							sizes[i] += part;
							given += part;
							last = i;
						}
					}
					sizes[last] += extra - given;
				}
			} else if (extra < 0) {
				// the crunchable tracks give up space first, then the filling ones
				double[] crunchWeights = new double[count];
				boolean[] crunchable = new boolean[count];
				boolean[] filling = new boolean[count];
				for (int i = 0; i < count; i++) {
					crunchable[i] = crunch[i] != null;
					crunchWeights[i] = crunchable[i] ? crunch[i] : 0;
					filling[i] = fill[i] > 0;
				}
				shrink(shrink(-extra, crunchable, crunchWeights), filling, fill);
			}
			int[] positions = new int[count + 1];
			int pos = origin;
			for (int i = 0; i < count; i++) {
				pos += gap(i);
				positions[i] = pos;
				pos += sizes[i];
			}
			positions[count] = pos;
			return positions;
		}

		/**
		 * Takes the missing space from the tracks that may give it, by weight, down to their minimum.
		 *
		 * @return the space still missing
		 */
		private int shrink(int missing, boolean[] may, double[] weight) {
			while (missing > 0) {
				double weights = 0;
				int candidates = 0;
				for (int i = 0; i < sizes.length; i++) {
					if (may[i] && sizes[i] > min[i]) {
						weights += Math.max(0, weight[i]);
						candidates++;
					}
				}
				if (candidates == 0) {
					return missing;
				}
				int taken = 0;
				for (int i = 0; i < sizes.length; i++) {
					if (may[i] && sizes[i] > min[i] && (weights <= 0 || weight[i] > 0)) {
						double share = weights > 0 ? Math.max(0, weight[i]) / weights : 1.0 / candidates;
						int part = Math.min(sizes[i] - min[i], Math.max(1, (int) Math.ceil(missing * share)));
						part = Math.min(part, missing - taken);
						sizes[i] -= part;
						taken += part;
						if (taken >= missing) {
							break;
						}
					}
				}
				if (taken == 0) {
					return missing;
				}
				missing -= taken;
			}
			return 0;
		}

		int span(int start, int span) {
			int sum = gapsWithin(start, span);
			for (int i = start; i < start + span && i < sizes.length; i++) {
				sum += sizes[i];
			}
			return sum;
		}
	}
}
