package com.calnolio.lisa.useraction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNToggleButton;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.other.Symbol;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.useraction.AbstractUserAction}.
 * <p>
 * A named command of the user interface: a Swing action ({@link LNAction}) with a name, symbol, tooltip, accelerator
 * and enabled, selected and visible state. Subclasses give {@link #execute(ActionEvent)}. The action makes the
 * components that trigger it (toolbar button, menu item, check box, radio button, hyperlink); they follow its state.
 * Marked as check box or radio button it is a toggle: its components show and switch {@link #isSelected()}.
 */
public abstract class AbstractUserAction extends LNAction implements UserAction {

	private static final long serialVersionUID = 1L;

	/** Prefix of the view settings that hold the key strokes the user configured for actions. */
	public static final String ACCELERATOR_PROPERTY_PREFIX = "accelerator.";

	/** Property fired when {@link #setVisible(boolean)} changes the visibility. */
	public static final String VISIBLE_PROPERTY = "visible";

	private final transient UIContext uiContext;
	private Data name;
	private Symbol symbol;
	private Data tooltip;
	private LNKeyStroke accelerator;
	private LNKeyStroke additionalAccelerator;
	private int accelerationType;
	private boolean visible = true;
	private boolean checkBox;
	private boolean radioButton;
	private boolean displayTextOnButton;

	protected AbstractUserAction(UIContext uiContext, Data name) {
		this(uiContext, name, null);
	}

	protected AbstractUserAction(UIContext uiContext, Data name, Symbol symbol) {
		this.uiContext = uiContext;
		setName(name);
		setSymbol(symbol);
	}

	/** Runs the action. */
	protected abstract void execute(ActionEvent e);

	/** Runs the action when it is enabled; this is what its components call. */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (isEnabled()) {
			execute(e);
		}
	}

	/** Runs the action at once, whatever its enabled state. */
	public void executeNow(ActionEvent e) {
		execute(e);
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** @return the window of the action's UI context, as owner of the dialogs it opens, or null */
	protected XWindow getOwner() {
		UIContext context = getUIContext();
		return context == null ? null : context.getXWindow();
	}

	/** Tells the action's property change listeners about {@code e}, so its components ask the action again (e.g. isVisible()). */
	public void propertyChange(PropertyChangeEvent e) {
		firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
	}

	@Override
	public Data<?> getName() {
		return name;
	}

	public void setName(Data name) {
		this.name = name;
		putValue(NAME, text(name));
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
		putValue(SMALL_ICON, icon(symbol));
	}

	public Data getTooltip() {
		return tooltip;
	}

	public void setTooltip(Data tooltip) {
		this.tooltip = tooltip;
		putValue(SHORT_DESCRIPTION, text(tooltip));
	}

	public LNKeyStroke getAccelerator() {
		return accelerator;
	}

	public void setAccelerator(LNKeyStroke accelerator) {
		this.accelerator = accelerator;
		putValue(ACCELERATOR_KEY, keyStroke(accelerator));
	}

	/**
	 * @return the key stroke the user configured for the action {@code actionID} (view setting
	 *         {@value #ACCELERATOR_PROPERTY_PREFIX}{@code <actionID>} of {@code context}'s application window), else
	 *         {@code fallback}
	 */
	protected static LNKeyStroke getAccelerator(UIContext context, String actionID, LNKeyStroke fallback) {
		AppFrameViewConfig viewConfig = context == null ? null : context.getAppFrameViewConfig();
		Object configured = viewConfig == null ? null : viewConfig.getProperty(ACCELERATOR_PROPERTY_PREFIX + actionID);
		return configured instanceof LNKeyStroke ? (LNKeyStroke) configured : fallback;
	}

	/** @return a second key stroke that triggers the action too, or null */
	public LNKeyStroke getAdditionalAccelerator() {
		return additionalAccelerator;
	}

	public void setAdditionalAccelerator(LNKeyStroke additionalAccelerator) {
		this.additionalAccelerator = additionalAccelerator;
	}

	/** Sets the key code ({@link java.awt.event.KeyEvent} VK_*) with which the action is triggered, 0 for none. */
	public void setAccelerationType(int keyCode) {
		this.accelerationType = keyCode;
		putValue(MNEMONIC_KEY, keyCode == 0 ? null : Integer.valueOf(keyCode));
	}

	public int getAccelerationType() {
		return accelerationType;
	}

	public boolean isSelected() {
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}

	public void setSelected(boolean selected) {
		putValue(SELECTED_KEY, Boolean.valueOf(selected));
	}

	public boolean isVisible() {
		return visible;
	}

	/** Shows or hides the action's components. */
	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		firePropertyChange(VISIBLE_PROPERTY, Boolean.valueOf(old), Boolean.valueOf(visible));
	}

	public boolean isCheckBox() {
		return checkBox;
	}

	/** Makes the action a toggle shown as check box (menu: check box item). */
	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
		if (checkBox) {
			radioButton = false;
			initSelected();
		}
	}

	public boolean isRadioButton() {
		return radioButton;
	}

	/** Makes the action a toggle shown as radio button (menu: radio button item). */
	public void setRadioButton(boolean radioButton) {
		this.radioButton = radioButton;
		if (radioButton) {
			checkBox = false;
			initSelected();
		}
	}

	private void initSelected() {
		if (getValue(SELECTED_KEY) == null) {
			putValue(SELECTED_KEY, Boolean.FALSE);
		}
	}

	public boolean isDisplayTextOnButton() {
		return displayTextOnButton;
	}

	/** Whether toolbar buttons show the name next to the symbol. */
	public void setDisplayTextOnButton(boolean displayTextOnButton) {
		this.displayTextOnButton = displayTextOnButton;
	}

	// ------------------------------------------------------------------------------------------------------------
	// components

	/** @return a toolbar button for this action: its symbol, its name as tooltip unless one is set */
	public AbstractButton createToolbarButton() {
		return createToolbarButton(displayTextOnButton);
	}

	/** @return a toolbar button for this action showing {@code tooltip} */
	public AbstractButton createToolbarButton(Data tooltip) {
		AbstractButton button = createToolbarButton(displayTextOnButton);
		button.setToolTipText(text(tooltip));
		return button;
	}

	/** @return a toolbar button for this action, showing its name next to the symbol when {@code withText} */
	public AbstractButton createToolbarButton(boolean withText) {
		AbstractButton button = checkBox || radioButton ? new LNToggleButton() : new LNButton();
		button.setAction(this);
		button.setFocusable(false);
		button.setHideActionText(!withText && getValue(SMALL_ICON) != null);
		if (getValue(SHORT_DESCRIPTION) == null) {
			button.setToolTipText(text(name));
		}
		return follow(button);
	}

	/** @return the menu item for this action: a check box or radio button item for toggles */
	public JMenuItem createMenuItem() {
		JMenuItem item;
		if (checkBox) {
			item = new JCheckBoxMenuItem();
		} else if (radioButton) {
			item = new JRadioButtonMenuItem();
		} else {
			item = new JMenuItem();
		}
		item.setAction(this);
		return follow(item);
	}

	/** @return a check box that shows and switches {@link #isSelected()} */
	public JCheckBox createCheckBox() {
		initSelected();
		JCheckBox box = new JCheckBox();
		box.setAction(this);
		return follow(box);
	}

	/** @return a radio button that shows and switches {@link #isSelected()} */
	public JRadioButton createRadioButton() {
		initSelected();
		JRadioButton button = new JRadioButton();
		button.setAction(this);
		return follow(button);
	}

	/** @return a hyperlink with the action's name that runs the action */
	public LNHyperlink createHyperLink() {
		LNHyperlink link = tooltip == null ? new LNHyperlink(name) : new LNHyperlink(name, tooltip);
		link.addActionListener(this);
		link.setUsable(isEnabled());
		addPropertyChangeListener(e -> {
			if ("enabled".equals(e.getPropertyName())) {
				link.setUsable(isEnabled());
			}
		});
		return follow(link);
	}

	/** Lets {@code component} follow the visibility of this action. */
	private <C extends JComponent> C follow(C component) {
		component.setVisible(isVisible());
		PropertyChangeListener listener = e -> {
			if (VISIBLE_PROPERTY.equals(e.getPropertyName())) {
				component.setVisible(isVisible());
			}
		};
		addPropertyChangeListener(listener);
		return component;
	}

	// ------------------------------------------------------------------------------------------------------------

	/** @return the text a user sees for {@code data}, or null */
	protected static String text(Data data) {
		return data == null || data.isNIL() ? null : data.toString();
	}

	private static Icon icon(Symbol symbol) {
		return symbol == null || symbol.isNIL() ? null : IconService.get().createIcon(symbol);
	}

	private static KeyStroke keyStroke(LNKeyStroke keyStroke) {
		return keyStroke == null ? null : keyStroke.getKeyStroke();
	}
}
