package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNRadioButton}: a radio button with a localised
 * text. Changes of the selection go to the listeners of its property change facade as {@value #PROPERTY_SELECTED}.
 */
public class LNRadioButton extends JRadioButton implements Usable, LocalizedTextAndToolTipSwingAbstractButton, XComponent {

	private static final long serialVersionUID = 1L;

	/** The property fired when the selection changes. */
	private static final String PROPERTY_SELECTED = "property/selected";

	private final PropertyChangeSupport selectionSupport = new PropertyChangeSupport(this);
	private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(selectionSupport);

	public LNRadioButton() {
		this(null, false);
	}

	public LNRadioButton(Data<?> text) {
		this(text, false);
	}

	/** A radio button working on the given model (for example one bound to a panel model property). */
	public LNRadioButton(Data<?> text, javax.swing.ButtonModel model) {
		this(text, false);
		setModel(model);
	}

	public LNRadioButton(Data<?> text, boolean selected) {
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

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}

	/** Makes the radio button at least as high as the other component, so that both line up in a row. */
	public void setMinimumHeightLike(Component other) {
		int height = other.getPreferredSize().height;
		Dimension min = getMinimumSize();
		setMinimumSize(new Dimension(min.width, Math.max(min.height, height)));
		Dimension pref = getPreferredSize();
		setPreferredSize(new Dimension(pref.width, Math.max(pref.height, height)));
	}
}
