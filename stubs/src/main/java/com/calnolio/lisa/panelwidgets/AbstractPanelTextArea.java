package com.calnolio.lisa.panelwidgets;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

import com.calnolio.lisa.widgets.Usable;

import ln.ui_node.Activatable;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.AbstractPanelTextArea}.
 * <p>
 * A text area bound to a key of a {@link PanelModel}; the text is taken when the area loses the focus. Subclasses
 * convert between the text and the key's value. Activated, it shows the key's value again.
 */
public abstract class AbstractPanelTextArea extends JTextArea implements Usable, Activatable, XComponent {

	private static final long serialVersionUID = 1L;

	private final transient ModelKeyBinding binding = new ModelKeyBinding(value -> setText(toText(value)));
	private boolean usable = true;
	private boolean fakePreferredWidth;
	private boolean fakePreferredHeight;

	protected AbstractPanelTextArea() {
		setLineWrap(true);
		setWrapStyleWord(true);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
	}

	/** @return the text that shows {@code value} */
	protected abstract String toText(Object value);

	/** @return the value the user means by {@code text} */
	protected abstract Object toValue(String text);

	/** Binds the area to {@code key} of {@code model}. */
	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}

	/** Shows the key's value again (the model may have changed while the area was not shown). */
	@Override
	public void activate() {
		binding.show();
	}

	/** Nothing to stop: the area follows its key while it is bound. */
	@Override
	public void deactivate() {
		// the binding stays
	}

	/** Writes the typed text to the model. */
	public void commit() {
		binding.write(toValue(getText()));
	}

	/**
	 * Whether the area reports a minimal preferred width (height), so a layout can give it any width (height) and the
	 * text wraps instead of widening the panel.
	 */
	public void setFakePreferredSize(boolean width, boolean height) {
		this.fakePreferredWidth = width;
		this.fakePreferredHeight = height;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		Dimension minimum = getMinimumSize();
		return new Dimension(fakePreferredWidth ? minimum.width : size.width, fakePreferredHeight ? minimum.height : size.height);
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
