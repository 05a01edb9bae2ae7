/*
 * Builds the dashboard widget for a single taxonomy concept and keeps it in step with calculated
 * values. doCreateComponent first validates the concept and the nodes its calculation depends on.
 * With errors it returns a warning panel that links to the concept. Otherwise it registers value
 * listeners, gets a value editor from the InstanceDocumentValueManager stored under
 * "keyValueManager" in the UI context, and places the editor's component in a UsableFormPanel. For
 * formula and reference fields, valueChanged rebuilds that panel whenever the calculated value
 * differs from the last one seen. doCreateComponent must run before valueChanged or kill, since
 * both rely on the state it stores.
 */
package com.calnolio.common.dom.taxonomy.elements.dashboardBuilder;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.AbstractNumberField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Font;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.JComponent;

import jvm.ui_svg.resources.SwingIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;

/**
 * ConceptDashboardElement Builder
 *
 */
public class ConceptBuilder extends AbstractDashboardBuilder<ConceptElement> implements InstanceDocumentValueEntryListener {

	private static final long serialVersionUID = 7830794605641097917L;

	// Cached fields
	private XComponent component;

	/**
	 * Context from the last doCreateComponent call; valueChanged and unregisterListeners read the
	 * value manager from it.
	 */
	private DashboardUIContext uiContext;

	/**
	 * Layout of usablePanel; a new one is created each time the panel content is rebuilt.
	 */
	private FormLayout formLayout;

	/**
	 * Panel handed to the dashboard; it stays the same object across rebuilds, and only its
	 * content and usability change.
	 */
	private UsableFormPanel usablePanel;

	/**
	 * Last calculated value seen per entry ID; valueChanged compares against it to skip rebuilds
	 * when a notification brings no new value.
	 */
	private final Map<UUID, Object> calculationValues = new HashMap<>();

	/**
	 * Forwarding listener that re-fires a change for this concept when a source node changes; it
	 * is reassigned on each registerListeners call.
	 */
	private InstanceDocumentValueEntryListener valueEntryListener;

	/**
	 * Listener registered per source node, kept so unregisterListeners can remove exactly the
	 * instances that were added; computeIfAbsent keeps the first listener stored for a node.
	 */
	private final Map<AbstractDOMNode, InstanceDocumentValueEntryListener> listenersByNode = new HashMap<>();

	/**
	 * Editor created once in doCreateComponent; valueChanged reuses it to fetch the component to
	 * show.
	 */
	private InstanceDocumentValueEditor valueEditor;

	/**
	 * Creates a new ConceptDashboardElement builder instance
	 *
	 * @param conceptDashboardElement Concept dashboard element to build an element for
	 */
	public ConceptBuilder(ConceptElement conceptDashboardElement) {
		super(conceptDashboardElement);
	}

	@Override
	public JComponent doCreateComponent(DashboardUIContext uiContext) {
		// Stored before validation, so later callbacks can reach the value manager even when this
		// call returns the error panel.
		this.uiContext = uiContext;

		InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
		assert keyValueManager != null;

		ConceptElement node = getNode();
		List<Data> validationErrors = new ArrayList<>();
		// Validation covers the concept and the nodes reached through its calculation, so a broken
		// dependency also yields the error panel.
		validateNodes(node, validationErrors);
		if (validationErrors.isEmpty()) {
			// Listeners are added only on the valid path, so a concept with errors receives no
			// value updates.
			registerListeners(keyValueManager, node);

			valueEditor = keyValueManager.read().createValueEditor(InstanceDocumentValueManager.createFieldKey(node));
			component = valueEditor.getComponent();
			// Registering the editor lets the dashboard activate and deactivate it along with its
			// other components.
			uiContext.addActivatableComponent(valueEditor);

			// Editable only for fields that are neither calculated nor references and whose
			// element is not locked for DIALOG_EDITION; this flag becomes the panel's
			// propagateUsable.
			boolean editable = isEditable(node, keyValueManager);

			usablePanel = new UsableFormPanel(editable);
			// The cast assumes a formula field's container is a FormulaFieldContainer;
			// highlighting may replace component, so it runs before the component is added to the
			// layout.
			if (node.getFieldType().isFormula() && ((FormulaFieldContainer) node.getContainer()).isHighlightFormulaEnabled()) {
				applyHighlight(keyValueManager, node);
			}

			formLayout = FormLayout.createEmbeddedDefault(usablePanel);
			// The editor fills cell (0,0), and that column and row take any spare space.
			formLayout.add(0, 0, (JComponent) component, FormAlignment.BOTH_FILL);

			formLayout.addColumnToFillIfSpaceAvailable(0);
			formLayout.addRowToFillIfSpaceAvailable(0);

			return usablePanel;
		} else {
			return createErrorPanel(uiContext, validationErrors);
		}
	}

	@Override
	public void valueChanged(String instanceDocumentID, UUID entryID) {
		// Only formula and reference fields have values derived from other nodes; notifications
		// for other fields are ignored.
		if (getNode().getFieldType().isFormula() || getNode().getFieldType().isReference()) {
			InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
			assert keyValueManager != null;
			Object value = keyValueManager.read().getCalculationValue(InstanceDocumentValueManager.createFieldKey(getNode()));

			Object oldValue = calculationValues.get(entryID);
			// Example: the first notification for an entry always rebuilds, because nothing is
			// stored yet; a later one carrying an equal value leaves the panel untouched. A null
			// value is stored as null, so it triggers a rebuild every time.
			if (oldValue == null || !oldValue.equals(value)) {

				// if value changed, then update & repaint
				usablePanel.removeAll();

				component = valueEditor.getComponent();
				uiContext.addActivatableComponent(valueEditor);

				// create the component and apply highlight feature if necessary
				if (getNode().getFieldType().isFormula() && ((FormulaFieldContainer) getNode().getContainer()).isHighlightFormulaEnabled()) {
					applyHighlight(keyValueManager, getNode());
				}

				formLayout = FormLayout.createEmbeddedDefault(usablePanel);
				formLayout.add(0, 0, (JComponent) component, FormAlignment.BOTH_FILL);

				formLayout.addColumnToFillIfSpaceAvailable(0);
				formLayout.addRowToFillIfSpaceAvailable(0);
				// Usability follows the editor component and is false for anything other than a
				// ListSelectionField or an AbstractNumberField.
				usablePanel.setUsable(isComponentUsable());
				LNSwingUtilities.validateAndRepaint(usablePanel);
				// store new calculation value
				calculationValues.put(entryID, value);
			}
		}
	}

	/**
	 * Breadth-first walk from the concept that calls validateNode on each node, collecting every
	 * error in the given list; only concept and table column nodes are expanded through
	 * getRelevantNodesForCalculation.
	 */
	private void validateNodes(final ConceptElement conceptDashboardElement, List<Data> validationErrors) {
		final Queue<AbstractDOMNode> nodesToValidate = new ArrayDeque<>();
		nodesToValidate.add(conceptDashboardElement);

		final Set<AbstractDOMNode> processedNodes = new HashSet<>();
		final Set<AbstractDOMNode> nodesToProcess = new HashSet<>();

		AbstractDOMNode node;
		while (!nodesToValidate.isEmpty()) {
			node = nodesToValidate.remove();

			if (processedNodes.contains(node)) {
				return;
			}

			node.validateNode(validationErrors);
			processedNodes.add(node);
			if (node instanceof ConceptElement) {
				((ConceptElement) node).getRelevantNodesForCalculation().forEachRemaining(relevantNode -> {
					// Null entries are dropped, and nodesToProcess ensures a node is queued at
					// most once even when several nodes depend on it.
					if (relevantNode != null && nodesToProcess.add(relevantNode)) {
						nodesToValidate.add(relevantNode);
					}
				});
			} else if (node instanceof TableColumnElement) {
				((TableColumnElement) node).getRelevantNodesForCalculation().forEachRemaining(relevantNode -> {
					if (relevantNode != null && nodesToProcess.add(relevantNode)) {
						nodesToValidate.add(relevantNode);
					}
				});
			}
		}
	}

	/**
	 * Warning panel: on the left, a hyperlink with a warning icon and the concept's name that
	 * navigates to the concept's DOM location; on the right, one red label per distinct error.
	 */
	private JComponent createErrorPanel(final DashboardUIContext dashboardContext, List<Data> validationErrors) {

		InnerFormPanel userProblemsPanel = new InnerFormPanel();
		VerticalFormFlowLayout vLayout = VerticalFormFlowLayout.createEmbeddedDefault(userProblemsPanel);
		// Copying the list into a HashSet drops duplicate errors reported by several dependent
		// nodes, but their original order is not kept.
		for (Data validationError : new HashSet<>(validationErrors)) {
			LNLabel problemLabel = new LNLabel(validationError);
			problemLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
			vLayout.addRow(problemLabel);
		}

		LNHyperlink nodeLabel = new LNHyperlink(UIText.textDE("%1:").param("%1", Text.safeValueOf(getNode().toString())).build());

		nodeLabel.addActionListener(e -> dashboardContext.getUIContext().getUiContainer().getNavigationManager()
				.navigateTo(dashboardContext.getUIContext(), new DOMNavigationPoint(getNode().getElementID(), dashboardContext.getUIContext())));
		// The encoded element ID serves as the link's action command.
		nodeLabel.setActionCommand(getNode().getElementID().encode());
		InnerFormPanel formPanel = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(formPanel);
		nodeLabel.setIcon(SwingIcon.Warning_16);
		layout.addColumn(nodeLabel, FormAlignment.NORTHWEST);
		layout.addColumn(userProblemsPanel, FormAlignment.NORTHWEST);
		return formPanel;
	}

	private boolean isEditable(ConceptElement node, InstanceDocumentValueManager keyValueManager) {
		return !node.getFieldType().isCalculated() && !getNode().getFieldType().isReference() && !isLocked(node, keyValueManager);
	}

	private boolean isLocked(@NotNull ConceptElement node, InstanceDocumentValueManager keyValueManager) {
		if (keyValueManager.isElementLockedFor(node, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked()) {
			return true;
		}

		return false;
	}

	/**
	 * Subscribes this builder to the concept itself and, through the forwarding listener, to its
	 * sources: the referenced node for REFERENCE fields and each relevant calculation node for
	 * FORMULA fields. A change in a source fires a value-entry change for this concept's element
	 * ID, passing null and the source's instance document ID.
	 */
	private void registerListeners(InstanceDocumentValueManager keyValueManager, ConceptElement node) {
		keyValueManager.addValueEntryListener(node, this);
		valueEntryListener = (valueInstanceDocumentID, valueEntryID) -> keyValueManager.fireValueEntryChanged(node.getElementID(), null, valueInstanceDocumentID);
		if (node.getFieldType() == FieldType.REFERENCE) {
			InstanceDocumentValueEntryListener cachedListener = listenersByNode.computeIfAbsent(node.getReference(), n -> valueEntryListener);
			keyValueManager.addValueEntryListener(node.getReference(), cachedListener);
		} else if (node.getFieldType() == FieldType.FORMULA) {
			Iterator<AbstractDOMNode> nodeIterator = node.getRelevantNodesForCalculation();
			while (nodeIterator.hasNext()) {
				AbstractDOMNode refNode = nodeIterator.next();
				InstanceDocumentValueEntryListener cachedListener = listenersByNode.computeIfAbsent(refNode, n -> valueEntryListener);
				keyValueManager.addValueEntryListener(refNode, cachedListener);
			}
		}
	}

	/**
	 * Reverses registerListeners: removes this builder from the concept and each cached forwarding
	 * listener from its source node.
	 */
	private void unregisterListeners() {
		InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
		assert keyValueManager != null;
		keyValueManager.removeValueListener(getNode(), this);
		for (Map.Entry<AbstractDOMNode, InstanceDocumentValueEntryListener> entry : listenersByNode.entrySet()) {
			keyValueManager.removeValueListener(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Colours a formula result. The default is red; a true TRUE_FALSE value turns green; a
	 * number-group value whose long value is 0 is replaced by a new green StringField showing ok.
	 * The font is then made bold. Example: a result of 0 shows ok in green, while 5 stays a red
	 * bold number. The result is written back to component, so the component is laid out after
	 * this call.
	 */
	private void applyHighlight(InstanceDocumentValueManager keyValueManager, ConceptElement node) {
		LNFormattedTextField jtf;
		JComponent c = (JComponent) component;
		c.setForeground(LookAndFeel.COLOR_BORDER_RED);

		// The cast assumes the display value of a TRUE_FALSE field is a Bool.
		if (node.getDataType() == DataType.TRUE_FALSE && ((Bool) keyValueManager.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(node))).booleanValue()) {
			c.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);
		} else if (node.getDataType().getGroup() == DataType.DataTypeGroup.NUMBER
				&& keyValueManager.read().getLongValue(InstanceDocumentValueManager.createFieldKey(node)) == 0L) {
			jtf = new StringField();
			jtf.setValue(DisplayDataFormatContextManager.toDisplayString(UIText.DE("ok")));
			jtf.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);

			c = jtf;
		}

		// The two widget types get the look-and-feel bold font; any other component derives a bold
		// version of its current font.
		if (c instanceof LNFormattedTextField) {
			((LNFormattedTextField) c).setFont(LookAndFeel.FONT_STANDARD_BOLD);
		} else if (c instanceof ListSelectionField) {
			((ListSelectionField) c).setFont(LookAndFeel.FONT_STANDARD_BOLD);
		} else {
			c.setFont(c.getFont().deriveFont(Font.BOLD));
		}

		component = (XComponent) c;
	}

	@Override
	public void kill() {
		// Listeners are removed on kill so that no further value notifications reach this
		// discarded builder.
		super.kill();
		unregisterListeners();
	}

	/**
	 * Only ListSelectionField and AbstractNumberField report their own usability; any other
	 * component counts as not usable.
	 */
	private boolean isComponentUsable() {
		if (component instanceof ListSelectionField) {
			return ((ListSelectionField) component).isUsable();
		} else if (component instanceof AbstractNumberField) {
			return ((AbstractNumberField) component).isUsable();
		}
		return false;
	}

	/**
	 * Panel that holds the editor and is its own Usable.Callback. setUsable records the flag and
	 * passes it to LNSwingUtilities.updateUsability with this panel as the callback.
	 * shouldSetUsable answers true only when usable=true is requested and the panel was built with
	 * propagateUsable.
	 */
	private static final class UsableFormPanel extends InnerFormPanel implements Usable, Usable.Callback {

		private static final long serialVersionUID = 5699028672430794095L;

		private final boolean propagateUsable;

		private boolean usable;


		private UsableFormPanel(boolean propagateUsable) {
			this.propagateUsable = propagateUsable;
		}

		@Override
		public void setUsable(boolean usable) {
			this.usable = usable;
			LNSwingUtilities.updateUsability(this, this, usable);
		}

		@Override
		public boolean shouldSetUsable(Usable component, boolean usable) {
			return usable && propagateUsable;
		}

		@Override
		public boolean isUsable() {
			return usable;
		}
	}
}
