package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.util.LNFont;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;
import com.calnolio.lisa.widgets.util.SwingData;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionField}.
 * <p>
 * Base of the selection fields (combo boxes): usable or not, active (following their sources) or not,
 * a popup sized by a {@link DefaultPopupSizeController} with an optional component below the choices,
 * and a table cell editor whose value is the selected item; a choice in the popup commits the edit.
 */
public abstract class SelectionField extends JComboBox<Object> implements LNCellEditor, Usable, Activatable, XComponent {

	private static final long serialVersionUID = 1L;

	private transient DefaultPopupSizeController popupSizeController = new DefaultPopupSizeController();
	private JComponent popupBottomComponent;
	private transient LNCellEditorListener cellEditorListener;
	private Object valueBeforeEditing;
	private boolean usable = true;
	private boolean activated;
	private boolean editingStarted;

	protected SelectionField() {
		addActionListener(e -> {
			if (editingStarted && cellEditorListener != null && "comboBoxChanged".equals(e.getActionCommand()) && !isPopupVisible()) {
				cellEditorListener.editingCommitRequested(this);
			}
		});
	}

	/** At least as wide as a small text field, also while it shows no item (the items are in its popup). */
	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (!isPreferredSizeSet()) {
			size.width = Math.max(size.width, LNFormattedTextField.FieldWidth.SMALL_TEXT.getPixels());
		}
		return size;
	}

	@Override
	public void updateUI() {
		setUI(new SelectionFieldUI());
	}

	/**
	 * @return the popup of this field; the default a list of the items
	 */
	protected ComboPopup createPopup() {
		return new SizedPopup(this);
	}

	public void setPopupSizeController(DefaultPopupSizeController controller) {
		this.popupSizeController = controller == null ? new DefaultPopupSizeController() : controller;
	}

	public DefaultPopupSizeController getPopupSizeController() {
		return popupSizeController;
	}

	/**
	 * @param component shown in the popup below the choices, null for none
	 */
	public void setPopupBottomComponent(JComponent component) {
		this.popupBottomComponent = component;
	}

	public JComponent getPopupBottomComponent() {
		return popupBottomComponent;
	}

	/**
	 * @return the scale of the field's sizes
	 */
	public UIScaleContext getUIScaleContext() {
		return UIScalingManagerService.getDefaultUIScaleContext();
	}

	public void setFont(LNFont font) {
		super.setFont(font == null ? null : font.getAWTFont());
	}

	/**
	 * Shows the reason a choice was refused.
	 */
	protected void showSelectionError(SelectionException e) {
		LNOptionPane.showErrorMessage(this, UIText.DE("Auswahl nicht m\u00f6glich"), e.getMessageData());
	}

	public void setToolTipText(Data<?> toolTip) {
		String tip = SwingData.text(toolTip);
		setToolTipText(tip.isEmpty() ? null : tip);
	}

	// ---- Usable, Activatable

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEnabled(usable);
	}

	/**
	 * Same as {@link #setUsable(boolean)}; null counts as not usable.
	 */
	public void setUsable(Boolean usable) {
		setUsable(usable != null && usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	@Override
	public void activate() {
		activated = true;
	}

	@Override
	public void deactivate() {
		activated = false;
	}

	public boolean isActivated() {
		return activated;
	}

	// ---- LNCellEditor

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.cellEditorListener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		editingStarted = false;
		valueBeforeEditing = cellInfo.getCellContent();
		setSelectedItem(valueBeforeEditing);
		editingStarted = true;
	}

	@Override
	public Object getCellEditorValue() {
		return getSelectedItem();
	}

	@Override
	public LNKeyStroke[] getReservedKeys() {
		return new LNKeyStroke[0];
	}

	@Override
	public boolean isStartCellEditingOnCellSelecting(Object value) {
		return false;
	}

	@Override
	public JComponent getEditorComponent(Object value) {
		return this;
	}

	@Override
	public EditOnKeyInput isStartEditingOnKeyInput(char keyChar) {
		return keyChar == ' ' ? EditOnKeyInput.START_EDITING : EditOnKeyInput.NO;
	}

	@Override
	public void commitEditing() {
		editingStarted = false;
		setPopupVisible(false);
	}

	@Override
	public void abortEditing() {
		editingStarted = false;
		setPopupVisible(false);
		setSelectedItem(valueBeforeEditing);
	}

	/**
	 * The look of the selection fields: the default one with the field's own popup.
	 */
	private final class SelectionFieldUI extends BasicComboBoxUI {
		@Override
		protected ComboPopup createPopup() {
			return SelectionField.this.createPopup();
		}
	}

	/**
	 * The list popup, sized by the controller, with the bottom component below the list.
	 */
	static class SizedPopup extends BasicComboPopup {
		private static final long serialVersionUID = 1L;

		private final SelectionField field;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		SizedPopup(SelectionField field) {
			super((JComboBox) field);
			this.field = field;
		}

		@Override
		public void show() {
			if (field.getPopupBottomComponent() != null && field.getPopupBottomComponent().getParent() != this) {
				add(field.getPopupBottomComponent());
			}
			super.show();
		}

		@Override
		protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
			Dimension size = field.getPopupSizeController().sizeFor(pw, field.getUIScaleContext());
			int height = Math.min(ph, size.height);
			if (field.getPopupSizeController().getPopupSize(field.getUIScaleContext()) != null) {
				height = size.height;
			}
			return super.computePopupBounds(px, py, size.width, height);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.combobox.SelectionField.PopupSize}: the
	 * size of a popup (unscaled) and its smallest size.
	 */
	public static class PopupSize {

		private final int width;
		private final int height;
		private final int minWidth;
		private final int minHeight;

		public PopupSize(int width, int height, int minWidth, int minHeight) {
			this.width = width;
			this.height = height;
			this.minWidth = minWidth;
			this.minHeight = minHeight;
		}

		/**
		 * @return the size scaled for the context, at least the smallest size
		 */
		public Dimension getSize(UIScaleContext context) {
			int w = Math.max(width, minWidth);
			int h = Math.max(height, minHeight);
			return context == null ? new Dimension(w, h) : new Dimension(context.scaleValue(w), context.scaleValue(h));
		}
	}
}
