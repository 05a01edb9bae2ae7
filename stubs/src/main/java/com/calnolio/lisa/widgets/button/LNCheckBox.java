package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditorListener;
import com.calnolio.lisa.widgets.table.LNCellInfo;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNCheckBox}: a check box with a localised
 * text. Changes of the selection go to the listeners of its property change facade as {@value #PROPERTY_SELECTED}.
 */
public class LNCheckBox extends JCheckBox implements Usable, LocalizedTextAndToolTipSwingAbstractButton, XComponent, LNCellEditor {

	private static final long serialVersionUID = 1L;

	/** The property fired when the selection changes. */
	private static final String PROPERTY_SELECTED = "property/selected";

	private final PropertyChangeSupport selectionSupport = new PropertyChangeSupport(this);
	private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(selectionSupport);
	private LNCellEditorListener cellEditorListener;
	private boolean valueBeforeEditing;

	public LNCheckBox() {
		this(null, false);
	}

	public LNCheckBox(Data<?> text) {
		this(text, false);
	}

	public LNCheckBox(Data<?> text, boolean selected) {
		super(SwingData.text(text), selected);
		setOpaque(false);
		addItemListener(e -> selectionSupport.firePropertyChange(PROPERTY_SELECTED, e.getStateChange() != ItemEvent.SELECTED,
				e.getStateChange() == ItemEvent.SELECTED));
		addActionListener(e -> {
			if (cellEditorListener != null) {
				cellEditorListener.editingCommitRequested(this);
			}
		});
	}

	public PropertyChangeFacade getPropertyChangeFacade() {
		return propertyChangeFacade;
	}

	@Override
	public AbstractButton asAbstractButton() {
		return this;
	}

	@Override
	public void setText(Data<?> text) {
		setText(SwingData.text(text));
	}

	@Override
	public void setToolTipText(Data<?> toolTip) {
		String tip = SwingData.text(toolTip);
		setToolTipText(tip.isEmpty() ? null : tip);
	}

	/** Selects the box for {@code Boolean.TRUE} or a value reading "true", else clears it. */
	public void setValue(Object value) {
		setSelected(value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString()));
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}

	/** Makes the check box at least as high as the other component, so that both line up in a row. */
	public void setMinimumHeightLike(Component other) {
		int height = other.getPreferredSize().height;
		Dimension min = getMinimumSize();
		setMinimumSize(new Dimension(min.width, Math.max(min.height, height)));
		Dimension pref = getPreferredSize();
		setPreferredSize(new Dimension(pref.width, Math.max(pref.height, height)));
	}

	// as cell editor of a table: the cell value is a Boolean (or Bool), a click commits at once

	private static boolean isTrue(Object content) {
		if (content instanceof Boolean) {
			return (Boolean) content;
		}
		return content instanceof Bool && ((Bool) content).isTrue();
	}

	@Override
	public void setCellEditorListener(LNCellEditorListener listener) {
		this.cellEditorListener = listener;
	}

	@Override
	public void startEditing(LNCellInfo cellInfo) {
		valueBeforeEditing = isTrue(cellInfo.getCellContent());
		setSelected(valueBeforeEditing);
	}

	@Override
	public Object getCellEditorValue() {
		return isSelected();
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
		valueBeforeEditing = isSelected();
	}

	@Override
	public void abortEditing() {
		setSelected(valueBeforeEditing);
	}

	/** A table cell renderer that paints a check box for the cell's Boolean value. */
	public LNCellRenderer getCellRenderer() {
		return new LNCellRenderer(true) {
			private static final long serialVersionUID = 1L;
			private final JCheckBox painter = new JCheckBox();

			@Override
			protected void paintContentAndSelection() {
				painter.setSelected(isTrue(getValue()));
				painter.setOpaque(false);
				painter.setEnabled(LNCheckBox.this.isEnabled());
				painter.setHorizontalAlignment(getCellFormat() == null ? CENTER : getCellFormat().getHorizontalAlignment());
				Graphics2D g = getCellGraphics();
				SwingUtilities.paintComponent(g, painter, this, 0, 0, getWidth(), getHeight());
			}
		};
	}
}
