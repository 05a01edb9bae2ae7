package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNCheckBox}: a check box with a localised
 * text. Changes of the selection go to the listeners of its property change facade as {@value #PROPERTY_SELECTED}.
 */
public class LNCheckBox extends JCheckBox implements Usable, LocalizedTextAndToolTipSwingAbstractButton {

	private static final long serialVersionUID = 1L;

	/** The property fired when the selection changes. */
	private static final String PROPERTY_SELECTED = "property/selected";

	private final PropertyChangeSupport selectionSupport = new PropertyChangeSupport(this);
	private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(selectionSupport);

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
}
