package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * ElementUsagesDPSectionTab zeigt die Elemente des DOMs an, die ein
 * bestimmtes Element des DOMs verwenden.
 */
public class ElementUsagesDPSectionTab extends DOMDPSectionTab {
	/**
	 * Fallback used when the section is not itself a UsageProvider. It collects the nodes whose
	 * listeners observe the element, each looked up by element ID in the current DOM section.
	 */
	private static final UsageProvider	defaultUsageProvider	= new UsageProvider() {
		@Override
		public Set<AbstractDOMNode> getUsages(DOMUIContext context, AbstractDOMNode element) {
			// A set, so an element registered by several listeners appears only once in the table.
			Set<AbstractDOMNode> nodes = new HashSet<AbstractDOMNode>();

			for (DOMNodeListener nodeListener : context.getDOMListenerManager().getListenerForSubject(element)) {
				nodes.add(context.getCurrentDOMSection().findNode(nodeListener.getElementID()));
			}
			// findNode can yield null for listeners whose element is not in the current section.
			// Nulls are removed here, so the report and its encode() calls never see a null row.
			nodes.remove(null); // Entfernt Elemente, die nicht gefunden
								// wurden.

			return nodes;
		}
	};

	/**
	 * Fuegt dem uebergebenen Abschnitt eine neue ElementUsagesDPSectionTab
	 * hinzu.
	 * 
	 * @param section
	 *            Abschnitt, dem die Tab hinzugefuegt wird. Ist er selbst ein
	 *            {@link UsageProvider}, liefert er die Verwendungen.
	 * @param context
	 *            Anwendungskontext
	 * @param element
	 *            Bearbeitetes Element des DOMs
	 * @param forceTab
	 *            Erzwingt das Anlegen und Hinzufuegen einer neues Tabs. Bei
	 *            false wird die Tab nur erzeugt, wenn das Element mindestens
	 *            eine Verwendung besitzt.
	 * 
	 */
	public static void createAndAddTab(DefaultDOMDPSection section, DOMUIContext context, AbstractDOMNode element,
			boolean forceTab) {
		// A section that implements UsageProvider overrides the listener-based lookup. Otherwise
		// the shared default provider is used.
		UsageProvider usageProvider = defaultUsageProvider;
		if (section instanceof UsageProvider) {
			usageProvider = (UsageProvider)section;
		}

		Collection<AbstractDOMNode> usages = usageProvider.getUsages(context, element);

		// With forceTab true the tab is added even with no usages, and it then shows
		// SimpleTableReport.EMPTY.
		if (forceTab || !usages.isEmpty()) {
			section.addTab(new ElementUsagesDPSectionTab(context, usages));
		}
	}

	/**
	 * Erzeugt eine Tab und liefert sie zurueck. Ist das Element nicht in Nutzung, wird stattdessen null zurueck geliefert.
	 */
	public static ElementUsagesDPSectionTab createDefaultTabOrNull(DOMUIContext context, AbstractDOMNode element) {
		// Always uses the listener-based provider. Unlike createAndAddTab, it never asks the
		// section, and it returns null instead of an empty tab.
		Collection<AbstractDOMNode> usages = defaultUsageProvider.getUsages(context, element);

		if(!usages.isEmpty()) {
			return new ElementUsagesDPSectionTab(context, usages);
		}else {
			return null;
		}
	}

	private ElementUsagesDPSectionTab(final DOMUIContext context, Collection<AbstractDOMNode> usages) {
		SimpleTableReportViewer viewer = new SimpleTableReportViewer();
		viewer.setHyperlinkHandler(new HyperlinkHandler() {
			@Override
			public void handleHyperlink(String id) {
				// The id arrives as the string from getElementID().encode() in createUsageReport.
				// UUID.fromString must therefore accept that encoding for navigation to work.
				context.navigateTo(new DOMNavigationPoint(UUID.fromString(id), context));
			}
		});
		viewer.setSimpleTable(createUsageReport(usages));

		FormLayout mainPanel = FormLayout.createDefault(this);
		mainPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Dieses Element wird von den folgenden Elementen verwendet:")));
		mainPanel.add(0, 1, viewer, FormAlignment.BOTH_FILL);
		// Column 0 and row 1 take the spare space, so the table grows and the caption keeps its
		// height.
		mainPanel.addColumnToFillIfSpaceAvailable(0);
		mainPanel.addRowToFillIfSpaceAvailable(1);
	}

	@Override
	public Data getTabName() {
		return UIText.DE("Verwendungen");
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {}

	private SimpleTableReport createUsageReport(Collection<AbstractDOMNode> usages) {
		// An empty collection returns the shared EMPTY report without building columns or rows.
		if (usages.isEmpty())
			return SimpleTableReport.EMPTY;

		SimpleTableReport str = new SimpleTableReport();

		UIText colHeaderElement = UIText.DE("Element");
		str.addFixedRightColumn(Text.NIL);
		str.addColumn((byte) 1, new Data[] { colHeaderElement }, false);

		for (AbstractDOMNode element : usages) {
			SimpleTableReport.Row row = str.addRow();
			row.addRowIndex();
			// The encoded element ID becomes the hyperlink id that handleHyperlink decodes back
			// into a UUID.
			row.addValue(element, element.getSymbol(), element.getElementID().encode(), true,
					TextBlock.safeValueOf(element.toString()));
		}

		return str;
	}

	public static interface UsageProvider {

		/**
		 * Liefert die Elemente, die das uebergebene Element verwenden.
		 * 
		 * @param context
		 *            Anwendungskontext
		 * @param abstractDOMNode
		 *            Element, dessen Verwendungen gesucht werden
		 * @return verwendende Elemente
		 */
		Collection<AbstractDOMNode> getUsages(DOMUIContext context, AbstractDOMNode abstractDOMNode);
	}
}
