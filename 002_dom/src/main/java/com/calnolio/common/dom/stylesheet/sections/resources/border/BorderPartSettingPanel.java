/*
 * Form panel that edits the settings of the border parts selected in a BorderPartSelectionPanel:
 * edge type, corner type, paint and paint adaption. The selection panel notifies it through
 * selectionListener, which hides the rows that do not apply and loads the current values from the
 * LNBorderConfig. Each field's "selectionChanged" listener writes the new value back through a
 * config setter for the current selections. Only when that setter returns true does it store the
 * config under "config" in the PanelModel and repaint the border preview. The paint field offers
 * elements below the resource folder of the current stylesheet DOM root.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.border;

import static com.calnolio.lisa.widgets.layout.FormAlignment.BOTH_FILL;
import static com.calnolio.lisa.widgets.layout.FormAlignment.LABEL_EAST;
import static com.calnolio.lisa.widgets.layout.FormAlignment.LABEL_WEST;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPartConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.border.CornerConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.CornerConfigElement.CornerType;
import com.calnolio.common.dom.stylesheet.elements.resources.border.EdgeConfigElement.EdgeType;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorder;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorBuilder;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.ColorAdaptionDialogCreator;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.GradientAdaptionDialogCreator;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Panel to edit the border part configuration. Includes paint, adaption and
 * edge and corner type.
 * 
 */
public class BorderPartSettingPanel extends FormPanel {

	/**
	 * Shared border configuration; every listener reads and writes it for the set returned by
	 * selectionPanel.getSelections().
	 */
	private final LNBorderConfig config;
	/**
	 * Receives the config under the key "config" after each change that the config reports as
	 * applied.
	 */
	private final PanelModel model;
	private final DOMUIContext context;
	private final String nameText;

	/*
	 * components
	 */
	private final ListSelectionField edgeTypeField = new ListSelectionField(EdgeType.values());
	/**
	 * The validator reads the current selection, so which corner types are accepted depends on
	 * what is selected when the user picks.
	 */
	private final ListSelectionField cornerTypeField = new ListSelectionField(CornerType.values(), new CornerTypeValidator());
	private final DOMTreeSelectionField paintField;
	private final LNLabel nameLabel = LNLabel.createCaption(UIText.DE("Name:"));
	private final LNLabel edgeTypeLabel = LNLabel.createCaption(UIText.DE("Kantenart:"));
	private final LNLabel paintLabel = LNLabel.createCaption(UIText.DE("Farbeinstellung:"));
	private final LNLabel adaptionCaptionLabel = LNLabel.createCaption(UIText.DE("Anpassungen:"));
	private final LNLabel cornerTypeLabel = LNLabel.createCaption(UIText.DE("Eckenart:"));
	/**
	 * Shows the adaption text of the current paint; it reads "-" until updateValues first sets it.
	 */
	private final LNLabel adaptionValueLabel = LNLabel.createCaption(Text.valueOf("-"));
	private final LNLabel edgesAndCornersLabel = LNLabel.createCaption(UIText.DE("Kanten und Ecken:"));
	private final LNHyperlink editLink = new LNHyperlink(UIText.DE("Bearbeiten"));
	private final InnerFormPanel adaptionPanel = new InnerFormPanel();

	/**
	 * Source of the selected border parts and target of repaint requests after each applied
	 * change.
	 */
	private final BorderPartSelectionPanel selectionPanel;

	/**
	 * When true, the layout gets a name row and an embedded BorderEditPanel, and the adaption row
	 * has no edit link.
	 */
	private final boolean showName;

	/**
	 * Delegates with showName false and an empty name, which gives the compact layout without a
	 * name row.
	 */
	public BorderPartSettingPanel(final BorderPartSelectionPanel selectionPanel, @NotNull UIText title, PanelModel model,
			final DOMUIContext context, final LNBorderConfig config) {
		this(selectionPanel, title, model, context, config, false, "");
	}

	public BorderPartSettingPanel(final BorderPartSelectionPanel selectionPanel, @NotNull UIText title, PanelModel model,
			final DOMUIContext context, final LNBorderConfig config, final boolean showName, final String nameText) {
		super(title, true);
		this.selectionPanel = selectionPanel;
		this.model = model;
		this.config = config;
		this.context = context;
		this.nameText = nameText;
		this.showName = showName;

		// Built here rather than as a field initializer because it needs the context;
		// findResourceFolderRoot throws IllegalArgumentException when the current root is not a
		// StyleableDOMRootNode.
		paintField = DOMTreeSelectionField.createCellEditor(findResourceFolderRoot(context), createPaintValidator());
		paintField.getLNComboBoxModel().getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", paintListener);

		edgeTypeField.getLNComboBoxModel().getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", edgeTypeListener);

		cornerTypeField.getLNComboBoxModel().getPropertyChangeFacade()
				.addPropertyChangeListener("selectionChanged", cornerTypeListener);

		edgeTypeField.setRenderer(new EdgeTypeRenderer());

		cornerTypeField.setRenderer(new CornerTypeRenderer());

		// buildLayout also calls selectionListener directly, so the panel is filled even before
		// the selection panel fires.
		selectionPanel.addListener(selectionListener);

		bindEditAction();
		buildLayout();
	}

	/**
	 * Removes the three selection-change listeners so later combo changes no longer write to the
	 * config, then deactivates the edge and corner type fields.
	 */
	void detachListeners() {
		paintField.getLNComboBoxModel().getPropertyChangeFacade().removePropertyChangeListener("selectionChanged", paintListener);
		edgeTypeField.getLNComboBoxModel().getPropertyChangeFacade()
				.removePropertyChangeListener("selectionChanged", edgeTypeListener);
		cornerTypeField.getLNComboBoxModel().getPropertyChangeFacade()
				.removePropertyChangeListener("selectionChanged", cornerTypeListener);

		edgeTypeField.deactivate();
		cornerTypeField.deactivate();
	}

	/*
	 * Layout creation
	 */
	private void buildLayout() {
		// The fields are activated before they are added to the form.
		paintField.activate();
		edgeTypeField.activate();
		cornerTypeField.activate();

		buildAdaptionLayout();

		// With the name row present every row moves down by one, e.g. the edge type row goes from
		// y 0 to y 1.
		if (showName) {
			add(0, 0, nameLabel, LABEL_WEST);
			add(1, 0, new LNLabel(Text.safeValueOf(nameText)), BOTH_FILL);

			add(0, 1, edgeTypeLabel, LABEL_WEST);
			add(1, 1, edgeTypeField, BOTH_FILL);

			add(0, 2, paintLabel, LABEL_WEST);
			add(1, 2, paintField, BOTH_FILL);
			// The adaption panel sits under the paint field in the value column, with no label to
			// its left.
			add(1, 3, adaptionPanel, BOTH_FILL);

			add(0, 4, cornerTypeLabel, LABEL_WEST);
			add(1, 4, cornerTypeField, BOTH_FILL);

			add(0, 5, edgesAndCornersLabel, LABEL_WEST);
			add(1, 5, new BorderEditPanel(config, true), BOTH_FILL);

		} else {
			add(0, 0, edgeTypeLabel, LABEL_WEST);
			add(1, 0, edgeTypeField, BOTH_FILL);
			add(0, 1, paintLabel, LABEL_WEST);
			add(1, 1, paintField, BOTH_FILL);
			add(1, 2, adaptionPanel, BOTH_FILL);

			add(0, 3, cornerTypeLabel, LABEL_WEST);
			add(1, 3, cornerTypeField, BOTH_FILL);
		}

		// Runs the same visibility and value update a selection change would, using
		// BorderPartSelectionPanel.ALL as the selection.
		selectionListener.changed(BorderPartSelectionPanel.ALL);
	}

	private void buildAdaptionLayout() {
		FormLayout formlayout = FormLayout.createDefault(adaptionPanel);
		formlayout.add(0, 0, adaptionCaptionLabel, LABEL_WEST);
		formlayout.add(1, 0, adaptionValueLabel, BOTH_FILL);
		// The edit link is added only in the compact layout, so with showName the adaption can be
		// viewed but not edited here.
		if (!showName) {
			formlayout.add(2, 0, editLink, LABEL_EAST);
		}
	}

	private void bindEditAction() {
		editLink.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// When getPaint yields null for the selection there is nothing to adapt, so the
				// click is ignored.
				PaintConfigElement paint = config.getPaint(selectionPanel.getSelections());
				if (paint == null) {
					return;
				}

				// The dialog works on the adaption currently stored for the selection and paint;
				// cancelling leaves the config untouched.
				ComplexDataResult cdr = config.getPaintAdaption(selectionPanel.getSelections(), paint).showAdaptionDialog(context,
						paint);
				if (cdr.wasDialogCanceled()) {
					return;
				}

				Object result = cdr.getResult();
				PaintAdaption adaption;
				// Any result that is not a GradientAdaptionDialogCreator is cast to
				// ColorAdaptionDialogCreator, so another result type would end in a
				// ClassCastException.
				if (result instanceof GradientAdaptionDialogCreator) {
					GradientAdaptionDialogCreator gcd = (GradientAdaptionDialogCreator) result;
					adaption = gcd.getData();
				} else {
					ColorAdaptionDialogCreator ccd = (ColorAdaptionDialogCreator) result;
					adaption = ccd.getData();
				}

				// The label is refreshed by reading the adaption back from the config rather than
				// from the local value, so it shows what the config stored.
				if (config.setPaintAdaption(selectionPanel.getSelections(), adaption)) {
					adaptionValueLabel.setText(Text.safeValueOf(config.getPaintAdaption(selectionPanel.getSelections(), paint)
							.toString()));
					model.set("config", config);
					selectionPanel.repaintBorderPanel();
				}
			}
		});
	}

	/*
	 * Listeners
	 */
	private final ChangeListener<Set<BorderPart>> selectionListener = new ChangeListener<Set<BorderPart>>() {
		@Override
		public void changed(Set<BorderPart> selections) {
			// Visibility is updated before values, and both read the same selection set passed in
			// by the selection panel.
			updateVisibility(selections);
			updateValues(selections);
		};
	};

	private final PropertyChangeListener paintListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The paint validator accepts only PaintConfigElement leaves, which is what this cast
			// relies on.
			final PaintConfigElement newPaint = (PaintConfigElement) paintField.getSelectedDOMNode();

			// setPaint returning false means nothing changed, so the model, the preview and the
			// labels are left alone.
			if (config.setPaint(selectionPanel.getSelections(), newPaint)) {
				model.set("config", config);
				selectionPanel.repaintBorderPanel();
				adaptionValueLabel.setText(Text.safeValueOf(config.getPaintAdaption(selectionPanel.getSelections(), newPaint)
						.toString()));
				// Recomputed because the adaption row is shown only when the selection has a
				// paint.
				updateVisibility(selectionPanel.getSelections());
			}
		}
	};

	private final PropertyChangeListener edgeTypeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// checkAllCornerState reports further corner changes caused by the new edge type; in
			// that case the config is published a second time.
			if (config.setEdgeType(selectionPanel.getSelections(), (EdgeType) edgeTypeField.getSelectedItem())) {
				model.set("config", config);
				if (config.checkAllCornerState()) {
					model.set("config", config);
				}

				selectionPanel.repaintBorderPanel();
			}
		}
	};

	private final PropertyChangeListener cornerTypeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Follows the same pattern as the other listeners: write for the selection, and
			// publish and repaint only on a reported change.
			if (config.setCornerType(selectionPanel.getSelections(), (CornerType) cornerTypeField.getSelectedItem())) {
				model.set("config", config);
				selectionPanel.repaintBorderPanel();
			}
		}
	};

	/*
	 * Display values
	 */
	private void updateVisibility(Set<BorderPart> selections) {
		// Edge rows show if any of the four edge parts is selected and corner rows if any of the
		// four corner parts is; a mixed selection shows both, and an empty one hides both.
		boolean showEdges = selections.contains(BorderPart.TOP) || selections.contains(BorderPart.LEFT)
				|| selections.contains(BorderPart.RIGHT) || selections.contains(BorderPart.BOTTOM);

		boolean showCorners = selections.contains(BorderPart.TOP_LEFT) || selections.contains(BorderPart.TOP_RIGHT)
				|| selections.contains(BorderPart.BOTTOM_LEFT) || selections.contains(BorderPart.BOTTOM_RIGHT);

		// edge or corner part selected?
		edgeTypeLabel.setVisible(showEdges);
		edgeTypeField.setVisible(showEdges);
		cornerTypeLabel.setVisible(showCorners);
		cornerTypeField.setVisible(showCorners);

		// Checks the same four edge parts as showEdges, so the paint rows appear and disappear
		// together with the edge rows.
		boolean containsEdgePart = containsEdgePart(selections);
		paintLabel.setVisible(containsEdgePart);
		paintField.setVisible(containsEdgePart);
		// The adaption row also needs a paint, e.g. with TOP selected and getPaint returning null
		// it stays hidden.
		adaptionPanel.setVisible(containsEdgePart && (null != config.getPaint(selections)));

	}

	private void updateValues(Set<BorderPart> selections) {
		// Whatever getEdgeType and getCornerType return for the selection becomes the combo
		// selection.
		edgeTypeField.getModel().setSelectedItem(config.getEdgeType(selections));
		cornerTypeField.getModel().setSelectedItem(config.getCornerType(selections));

		PaintConfigElement paint = config.getPaint(selections);
		if (paint == null) {
			// Clears the paint field when getPaint returns null for the selection.
			paintField.getModel().setSelectedItem((TreeSelectionFieldTreePath) null);
		} else {
			// Converts the DOM element into the field's tree path so the combo shows it at its
			// place in the resource tree.
			TreeSelectionFieldTreePath treePath = paintField.getTreeSelectionFieldModel().toTreePath(paint);
			paintField.setSelectedItem(treePath);
		}

		// getPaintAdaption is called even when paint is null, and its toString text fills the
		// label.
		adaptionValueLabel.setText(Text.safeValueOf(config.getPaintAdaption(selections, paint).toString()));
	}

	private boolean containsEdgePart(Set<BorderPart> parts) {
		return (parts.contains(BorderPart.BOTTOM) || parts.contains(BorderPart.TOP) || parts.contains(BorderPart.LEFT) || parts
				.contains(BorderPart.RIGHT));
	}

	/*
	 * Helper
	 */
	private static AbstractDOMNode findResourceFolderRoot(DOMUIContext context) {
		// Root of the DOM section that is currently open in the context.
		AbstractDOMRootNode root = context.getCurrentDOMSection().getCurrentDOMRoot();
		if (root instanceof StyleableDOMRootNode) {
			return ((StyleableDOMRootNode) root).getResourceFolderRootElement();
		}

		// Only styleable roots offer a resource folder; any other root type is rejected with its
		// class name in the message.
		throw new IllegalArgumentException("snh: unknown resource folder dom root " + root.getClass().getName());
	}

	private static DOMTreeSelectionField.Validator createPaintValidator() {
		return new DOMTreeSelectionField.AbstractValidator() {
			@Override
			public void validateSelection(final TreeSelectionFieldTreePath selectedItem) throws SelectionException {
				// Rejects any choice whose last path component is not a PaintConfigElement, e.g. a
				// folder node, with a message asking for a color or gradient.
				TreePath selection = selectedItem.getTreePath();
				Object lastComp = selection.getLastPathComponent();
				if (!(lastComp instanceof PaintConfigElement)) {
					throw new SelectionException(UIText.DE("Bitte wählen Sie eine Farbe oder einen Farbverlauf!"));
				}
			}
		};
	}

	/*
	 * Renderer classes
	 */
	private static class EdgeTypeRenderer extends DefaultListCellRenderer {

		/**
		 * Value of the cell being rendered, kept so paintComponent can draw it; one renderer
		 * instance serves every cell in turn.
		 */
		private EdgeType edgeType;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			edgeType = (EdgeType) value;

			Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// NO_LINE keeps its text label, while every other type clears the text and draws a
			// sample line instead.
			if (!edgeType.equals(EdgeType.NO_LINE)) {
				// keep the size computed with the text, the edge is painted instead of the text
				Dimension d = ret.getPreferredSize();
				setText(null);
				ret.setPreferredSize(d);
			}

			return ret;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The sample line is drawn in black at mid height, e.g. at y 10 in a 20 pixel tall
			// cell.
			int y = getHeight() / 2;
			LNBorder.paintEdge((Graphics2D) g, edgeType, new LNColorBuilder(Color.BLACK), 3, y, getWidth() - 6, y);
		}
	}

	private static class CornerTypeRenderer extends DefaultListCellRenderer {

		/**
		 * Remembered from the last render call so getForeground can grey out STANDARD.
		 */
		private Object value;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			this.value = value;
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}

		@Override
		public Color getForeground() {
			// the standard corner type is shown greyed out
			if (value == CornerType.STANDARD) {
				return Color.GRAY;
			}

			return super.getForeground();
		}
	}

	private class CornerTypeValidator implements SelectionFieldValidator<CornerConfigElement.CornerType> {

		@Override
		public void checkSelection(CornerConfigElement.CornerType selectedItem) throws SelectionException {
			// STANDARD is accepted for any selection.
			if (selectedItem == CornerConfigElement.CornerType.STANDARD) {
				return;
			}

			// a non-standard corner type is only allowed if every selected part
			// is a corner that can be rounded
			for (BorderPart part : selectionPanel.getSelections()) {
				// Each selected part must map to a CornerConfigElement that canBeRounded; a
				// selected edge part fails this check too.
				BorderPartConfig partConfig = config.getPartConfig(part);
				if (partConfig instanceof CornerConfigElement && ((CornerConfigElement) partConfig).canBeRounded()) {
					continue;
				}

				throw new SelectionException(
						UIText.DE("Da die angrenzenden Kanten eine unterschiedliche Kantenart haben, kann nur die Eckenart 'Standard' gewählt werden!"));
			}
		}
	}
}
