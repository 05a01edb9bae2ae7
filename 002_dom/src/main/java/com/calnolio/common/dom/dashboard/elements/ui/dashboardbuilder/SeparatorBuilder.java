/*
 * Creates the dashboard component for a separator element. That component is an outer panel
 * holding one inner panel that forms the visible line. The parent component's selected layout type
 * sets the orientation. In Vertical the line fills the width and is as tall as the configured line
 * width; in Horizontal it is as wide as the line width and fills the height. A fixed preferred
 * width or height from the layout configuration replaces the 100-pixel defaults and the outer
 * size. Style operations registered with the context's style manager style the component, and
 * setSeparatorPaintBuilder paints only the inner line.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.SeparatorElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPaintableUtil;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.layout.DefaultFormAlignment;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SeparatorBuilder extends AbstractDashboardBuilder<SeparatorElement> {
	public static class SeparatorComponent extends InnerFormPanel implements IndividualFirstLineOwner {
		private final InnerFormPanel separatorPanel = new InnerFormPanel();

		private SeparatorComponent(final DashboardUIContext context, final UIComponentLayoutConfiguration config, final SeparatorElement element) {
			final UIComponentLayoutConfiguration.LayoutType layoutType = element.getParentComponent().getLayoutConfiguration().getSelectedLayoutType();
			final FormLayout layout = FormLayout.createEmbeddedDefault(this);
			// Cell 0,0 takes any spare space, so the Fill alignment can stretch the line.
			layout.addColumnToFillIfSpaceAvailable(0);
			layout.addRowToFillIfSpaceAvailable(0);
			final int separatorWidth = config.getLineWidth();
			switch (layoutType) {
				// In Tabs the component stays empty, with no inner panel and no preferred size.
				case Tabs:
					break;
				case Vertical: {
					// Example: with line width 2 and no fixed sizes, both the line and the outer
					// panel are 100x2. With a fixed height of 20 the outer panel becomes 100x20
					// and the line is centred vertically.
					final int height = separatorWidth;
					final int width = fixedOrDefaultWidth(config, 100);
					final int panelHeight = fixedOrDefaultHeight(config, height);
					this.separatorPanel.setPreferredSize(new Dimension(width, height));
					this.setPreferredSize(new Dimension(width, panelHeight));
					layout.add(0, 0, this.separatorPanel, new DefaultFormAlignment(DefaultFormAlignment.DefaultHorizontalAlignment.Fill, DefaultFormAlignment.DefaultVerticalAlignment.Center));
					break;
				}
				case Horizontal: {
					// Example: with line width 3, no fixed height and a fixed width of 10, the
					// line is 3x100 and the outer panel is 10x100, with the line centred
					// horizontally.
					final int width = separatorWidth;
					final int height = fixedOrDefaultHeight(config, 100);
					final int panelWidth = fixedOrDefaultWidth(config, width);
					this.separatorPanel.setPreferredSize(new Dimension(width, height));
					this.setPreferredSize(new Dimension(panelWidth, height));
					layout.add(0, 0, this.separatorPanel, new DefaultFormAlignment(DefaultFormAlignment.DefaultHorizontalAlignment.Center, DefaultFormAlignment.DefaultVerticalAlignment.Fill));
					break;
				}
				default:
					// Any layout type other than the three handled ends construction with an
					// exception.
					throw new IllegalStateException("illegal LayoutType: " + layoutType);
			}
			// The default separator operations are copied into a new list before they are
			// registered for this element and component.
			final ArrayList setters = new ArrayList<>(DefaultStyleOperationFactory.getDefaultSeperatorStyleOperations());
			context.getStyleManager().registerStyleOperations(element, this, setters);
		}

		public void setSeparatorPaintBuilder(final PaintBuilder builderToUse) {
			// The painter goes on the inner panel only, so the padding around the line stays
			// unpainted.
			this.separatorPanel.setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(builderToUse));
		}

		public FirstLineSize getFirstLineSize() {
			return new FirstLineSize(0, 0);
		}
	}

	public SeparatorBuilder(final SeparatorElement node) {
		super(node);
	}

	@Override public JComponent doCreateComponent(final DashboardUIContext context) {
		return new SeparatorComponent(context, this.getLayoutConfiguration(), this.getNode());
	}

	/**
	 * Returns the configured fixed preferred height when one is set, otherwise the given default.
	 */
	private static int fixedOrDefaultHeight(final UIComponentLayoutConfiguration config, final int defaultHeight) {
		if (config.isFixedPreferredHeightSet()) {
			return config.getFixedPreferredHeight();
		}
		return defaultHeight;
	}

	/**
	 * Returns the configured fixed preferred width when one is set, otherwise the given default.
	 */
	private static int fixedOrDefaultWidth(final UIComponentLayoutConfiguration config, final int defaultWidth) {
		if (config.isFixedPreferredWidthSet()) {
			return config.getFixedPreferredWidth();
		}
		return defaultWidth;
	}
}
