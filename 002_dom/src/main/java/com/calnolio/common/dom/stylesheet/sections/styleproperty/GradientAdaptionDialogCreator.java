/*
 * Builds an OK/Cancel dialog that edits a GradientAdaption for one gradient resource. It has a
 * direction choice, a start and an end ColorAdaptionPanel for each gradient segment, and a live
 * preview. The constructor creates the panels from the element's segments and loads the current
 * adaption through setData. It then wires every field to rebuild the adaption with getData and
 * pass it to the preview, and builds the layout last. Both static showDialog methods construct,
 * show and return the canceled flag with a result. The resource panel above the adaption fields is
 * backed by a nested model that ignores writes.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigContainer;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientConfig;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.AdaptableStyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.GradientAdaption;
import com.calnolio.common.dom.stylesheet.sections.resources.gradient.GradientConfigPanel;
import com.calnolio.common.dom.stylesheet.sections.resources.gradient.GradientPreviewPanel;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Creates the gradient adaption dialog: above, the gradient resource (read only); below, the
 * direction of the adapted gradient and, for each of its color segments, the adaptions of its
 * start and end color, with a preview of the adapted gradient.
 */
public final class GradientAdaptionDialogCreator extends AbstractComplexDataDialogBuilder<GradientAdaption> {

	/**
	 * Default title: the property variant always uses it, and the resource variant uses it when
	 * its title argument is null.
	 */
	private static final Data TITLE = UIText.DE("Anpassung");

	private final GradientConfigElement element;
	private final ListSelectionField directionField = new ListSelectionField();
	/**
	 * Parallel to endPanels: index i of both lists holds the start and end panel of the element's
	 * i-th segment. Both sizes equal the segment count, and setData, getData and the layout all
	 * index them together.
	 */
	private final List<ColorAdaptionPanel> startPanels = new ArrayList<>();
	private final List<ColorAdaptionPanel> endPanels = new ArrayList<>();
	private final GradientPreviewPanel previewPanel;

	/**
	 * Shows the dialog for the adaption of a gradient property.
	 *
	 * @return the edited adaption and whether the dialog was canceled
	 */
	public static ComplexDataResult<GradientAdaption> showDialog(UIContext uiContext, AdaptableStyleProperty property, @Nullable GradientAdaption currentAdaption) {
		// Both casts throw ClassCastException unless the context is a DOMUIContext and the
		// property's base value is a GradientConfigElement.
		GradientAdaptionDialogCreator dialog = new GradientAdaptionDialogCreator((DOMUIContext) uiContext, (GradientConfigElement) property.getBaseValue(),
		        currentAdaption);
		boolean canceled = dialog.show(uiContext, TITLE);
		// The adaption is read from the fields after the dialog has closed, even when it was
		// canceled, so callers must check the flag.
		return new ComplexDataResult<>(canceled, dialog.getData());
	}

	/**
	 * Shows the dialog for the adaption of the gradient resource.
	 *
	 * @param title the title of the dialog; null for the default
	 * @return this dialog creator (whose {@link #getData()} gives the edited adaption) and whether
	 *         the dialog was canceled
	 */
	public static ComplexDataResult<GradientAdaptionDialogCreator> showDialog(DOMUIContext context, GradientConfigElement element,
	        @Nullable GradientAdaption currentAdaption, @Nullable Data title) {
		GradientAdaptionDialogCreator dialog = new GradientAdaptionDialogCreator(context, element, currentAdaption);
		boolean canceled = dialog.show(context, title == null ? TITLE : title);
		// Returns the creator itself rather than its data, so the caller can still call getData
		// after the dialog closes.
		return new ComplexDataResult<>(canceled, dialog);
	}

	private GradientAdaptionDialogCreator(DOMUIContext context, GradientConfigElement element, @Nullable GradientAdaption currentAdaption) {
		super(context, Mode.WRITE);
		this.element = element;

		DefaultLNComboBoxModel directionModel = new DefaultLNComboBoxModel();
		directionModel.setItemList(LNGradientConfig.GradientDirection.values());
		directionField.setModel(directionModel);
		// With every GradientDirection offered and null refused, getData normally finds a selected
		// direction.
		directionField.setNullAllowed(false);
		// Paired with the deactivate call in show, which runs after the dialog returns.
		directionField.activate();

		for (GradientConfigContainer segment : element.getGradientElements()) {
			// Each panel gets the paint builder of its segment's color and starts empty; setData
			// fills it below.
			startPanels.add(new ColorAdaptionPanel(segment.getStartColor().getPaintBuilder(), ColorAdaption.createEmptyAdaption()));
			endPanels.add(new ColorAdaptionPanel(segment.getEndColor().getPaintBuilder(), ColorAdaption.createEmptyAdaption()));
		}
		// The preview must exist before setData runs. The listeners are added only afterwards, so
		// loading the initial adaption fires no preview updates through them.
		previewPanel = new GradientPreviewPanel(element, currentAdaption);
		setData(currentAdaption);
		// Every change rebuilds the whole adaption from all fields, so the preview always matches
		// what getData would return.
		directionField.addActionListener(e -> previewPanel.setAdaption(getData()));
		for (int i = 0; i < startPanels.size(); i++) {
			startPanels.get(i).addPropertyChangeListener(ColorAdaptionPanel.ADAPTION, e -> previewPanel.setAdaption(getData()));
			endPanels.get(i).addPropertyChangeListener(ColorAdaptionPanel.ADAPTION, e -> previewPanel.setAdaption(getData()));
		}
		// Runs last because it places the panels and the preview created above.
		buildLayout(context);
	}

	private boolean show(UIContext context, Data title) {
		XOKCancelDialog dialog = getBuilder(context, title, Mode.WRITE, true).create();
		dialog.show();
		directionField.deactivate();
		// isCanceled is read only after show has returned and the direction field has been
		// deactivated.
		return dialog.isCanceled();
	}

	/**
	 * Shows the adaption; without one (or one made for a different number of segments) the
	 * gradient's own direction and no color adaptions.
	 */
	@Override
	public void setData(@Nullable GradientAdaption adaption) {
		// An adaption fits only if it has one entry per segment. For example, an adaption for 3
		// segments on a 2-segment gradient is ignored entirely: the direction falls back to the
		// element's own, and every panel gets an empty adaption.
		boolean fits = adaption != null && adaption.getAdaptionList().size() == startPanels.size();
		// A fitting adaption without a direction also shows the element's own direction.
		directionField.getModel().setSelectedItem(fits && adaption.getDirection() != null ? adaption.getDirection() : element.getDirection());
		for (int i = 0; i < startPanels.size(); i++) {
			startPanels.get(i).setData(fits ? adaption.getAdaptionList().get(i).getStartAdaption() : ColorAdaption.createEmptyAdaption());
			endPanels.get(i).setData(fits ? adaption.getAdaptionList().get(i).getEndAdaption() : ColorAdaption.createEmptyAdaption());
		}
	}

	/**
	 * @return the adaption as the dialog shows it
	 */
	@Override
	public GradientAdaption getData() {
		// Builds a new adaption on every call. A null selection falls back to the element's
		// direction, and orEmpty turns null panel data into an empty adaption, so no segment entry
		// is null.
		LNGradientConfig.GradientDirection direction = (LNGradientConfig.GradientDirection) directionField.getModel().getSelectedItem();
		GradientAdaption adaption = new GradientAdaption(direction == null ? element.getDirection() : direction, startPanels.size());
		for (int i = 0; i < startPanels.size(); i++) {
			adaption.setAdaption(GradientAdaption.ColorPosition.START_COLOR, i, orEmpty(startPanels.get(i).getData()));
			adaption.setAdaption(GradientAdaption.ColorPosition.END_COLOR, i, orEmpty(endPanels.get(i).getData()));
		}
		return adaption;
	}

	private static ColorAdaption orEmpty(@Nullable ColorAdaption adaption) {
		return adaption == null ? ColorAdaption.createEmptyAdaption() : adaption;
	}

	private void buildLayout(DOMUIContext context) {
		FormPanel headerPanel = new FormPanel(UIText.textGlobal("%1 '%2'").param("%1", UIText.DE("Ressource:"))
		        .param("%2", Text.safeValueOf(element.getIdentifier())).build(), false);
		headerPanel.add(0, 0, new GradientConfigPanel(context, new GradientModel(context, element), false));
		// Shown for reference only; the resource is not edited here.
		headerPanel.setUsable(false);

		FormPanel adaptionPanel = new FormPanel(UIText.DE("Anpassungen"), true);
		adaptionPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Ausrichtung:")), FormAlignment.LABEL_WEST);
		adaptionPanel.add(1, 0, directionField, FormAlignment.WEST);
		// Row 0 holds the direction, and each segment then takes two rows. With 2 segments, the
		// colors fill rows 1 to 4 and the preview goes to row 5. Captions count segments from 1.
		int row = 1;
		for (int i = 0; i < startPanels.size(); i++) {
			adaptionPanel.add(0, row, LNLabel.createCaption(UIText.textDE("Startfarbe %1:").param("%1", i + 1).build()), FormAlignment.LABEL_WEST);
			adaptionPanel.add(1, row++, startPanels.get(i), FormAlignment.HORIZONTAL_FILL);
			adaptionPanel.add(0, row, LNLabel.createCaption(UIText.textDE("Endfarbe %1:").param("%1", i + 1).build()), FormAlignment.LABEL_WEST);
			adaptionPanel.add(1, row++, endPanels.get(i), FormAlignment.HORIZONTAL_FILL);
		}
		adaptionPanel.add(0, row, LNLabel.createCaption(UIText.DE("Vorschau:")), FormAlignment.LABEL_WEST);
		adaptionPanel.add(1, row, previewPanel, FormAlignment.HORIZONTAL_FILL);

		// Stacks the read-only header above the adaption form in the root panel, and each row may
		// fill.
		VerticalFormFlowLayout formLayout = VerticalFormFlowLayout.createEmbeddedDefault(getRootPanel());
		formLayout.addFillableRow(headerPanel);
		formLayout.addFillableRow(adaptionPanel);
	}

	/**
	 * Read-only model of the gradient resource for the resource panel.
	 */
	private static final class GradientModel extends AbstractPanelModel implements DOMDPSectionModel {

		private final DOMUIContext context;
		private final GradientConfigElement element;

		private GradientModel(DOMUIContext context, GradientConfigElement element) {
			this.context = context;
			this.element = element;
		}

		/**
		 * Edits in the resource panel never change the resource.
		 */
		@Override
		public void set(String key, @Nullable Object value) {
		}

		@Override
		public Object get(String key) {
			// Reads go to the element's edit controller, so the resource panel shows the stored
			// values while set discards every edit.
			return element.getEditController().getValue(context, key);
		}

		@Override
		public GradientConfigElement getCurrentNode() {
			return element;
		}
	}
}
