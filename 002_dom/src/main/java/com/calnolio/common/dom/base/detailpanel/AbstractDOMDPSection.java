package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.base.node.Validatable;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.PrintContext;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for all domain specific DOM detail panel
 * sections.
 * 
 * This panel includes logic for showing node validity messages
 * on top of the panel and automatically updating these when the
 * node is edited.
 * 
 */
public abstract class AbstractDOMDPSection extends LNPanel implements DOMDPSection, Usable, Usable.Callback,
		PrintableComponent, Localizable, HelpIDHolder {
	/**
	 * Caps how many messages buildMessageBlock lists one by one; anything beyond this is shown as
	 * the single remaining message or as a count.
	 */
	private static final int MAX_LISTED_MESSAGES = 10;
	private final DOMUIContext uiContext;
	private final DOMDPSectionModel dpSectionModel;
	private final FormPanel messagePanel = new FormPanel(Text.NIL, true, this);
	private final StringField messageField = new StringField();
	private final InnerFormPanel innerPanel = new InnerFormPanel();
	private final VerticalFormFlowLayout innerLayout = VerticalFormFlowLayout.createEmbeddedDefault(innerPanel);
	private final LNScrollPane scrollPane = LNScrollPane.create();
	private boolean usable;
	private Usable.Callback usableCallback = null;
	private final DOMGUIController.Mode mode;
	/**
	 * Reacts to every finished validation of the current node, but refreshes the message area only
	 * when the state changed or is still invalid, so repeated valid results cause no relayout.
	 */
	private final DOMNodeValidationManager.ValidationListener validationListener = new DOMNodeValidationManager.ValidationListener() {

		@Override
		public void validationFinished(Validatable validatable, boolean validationStateChanged,
				DOMNodeValidationManager.ValidationState state) {
			if (validationStateChanged || !state.isValid()) {
				refreshValidationMessages(state);
			}
		}

	};

	/**
	 * In DP section mode the constructor registers a validation listener on the current node; kill
	 * must be called to remove it again.
	 */
	protected AbstractDOMDPSection(@NotNull DOMUIContext uiContext, @NotNull DOMDPSectionModel dpSectionModel,
			@NotNull DOMGUIController.Mode mode) {
		this.uiContext = uiContext;
		this.dpSectionModel = dpSectionModel;
		this.mode = mode;

		messageField.setEditable(false);
		messageField.setFocusable(false);
		messageField.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		messagePanel.setVisible(false);
		messagePanel.add(0, 0, messageField);
		// Both the message panel and its scroll pane start hidden and are only shown by
		// refreshValidationMessages when there is something to display.
		scrollPane.setVisible(false);

		final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		// initially make the section content occupy most of the space
		layout.addCrunchableAndFillableRow(innerPanel, 200);

		// Only sections used as DP sections get the message area and validation listener; in other
		// modes the section shows its content alone.
		if (mode.isDPSection()) {
			scrollPane.setViewportView(messagePanel);
			scrollPane.setBorder(BorderFactory.createLineBorder(LookAndFeel.COLOR_BORDER_BLUE));
			messagePanel.setBorder(null);
			layout.addFillableRow(scrollPane);
			uiContext.getNodeValidationManager().addValidationListener(dpSectionModel.getCurrentNode(),
					validationListener);
			// Fills the message area immediately, so messages from a validation that finished
			// before registration are still shown.
			refreshValidationMessages(uiContext.getNodeValidationManager().getNodeValidationState(dpSectionModel
					.getCurrentNode()));
		}
	}

	/**
	 * Returns the HelpID of this panel. Returns <code>null</code> by default.
	 * Override when a help file for this panel exists.
	 */
	@Nullable
	public HelpID getHelpID() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final XComponent getComponent() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void navigateTo(DOMNavigationPoint navigationPoint) {
	}

	/**
	 * {@inheritDoc}
	 */
	public int getVerticalRepeatingHeight() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public Dimension getPrintSize() {
		return getSize();
	}

	/**
	 * {@inheritDoc}
	 */
	public void preparePrinting() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void print(PrintContext printContext) {
		printAll(printContext.getGraphics());
	}

	/**
	 * {@inheritDoc}
	 */
	public int[] getPreferredVerticalPageBreaks() {
		return new int[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public int[] getPreferredHorizontalPageBreaks() {
		return new int[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public int getHorizontalRepeatingWidth() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The message field is never made usable; all other components are
	 * decided by the usable callback, if one is set.
	 */
	@Override
	public boolean shouldSetUsable(Usable usable, boolean value) {
		// Keeps the read-only message field out of usability changes, so messages stay readable
		// while the rest of the section is disabled.
		if (usable == messageField) {
			return false;
		} else if (usableCallback != null) {
			return usableCallback.shouldSetUsable(usable, value);
		} else {
			return value;
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setUsable(boolean usable) {
		if (usableCallback != null) {
			// The callback may veto the requested value for the section itself; the stored flag
			// reflects its answer, not the argument.
			this.usable = usableCallback.shouldSetUsable(this, usable);
		} else {
			this.usable = usable;
		}
		LNSwingUtilities.updateUsability(this, usableCallback, usable);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isUsable() {
		return usable;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUsableCallBack(Usable.Callback callback) {
		usableCallback = callback;
	}

	/**
	 * Deregisters this section from the node validation manager.
	 * 
	 */
	@Override
	public void kill() {
		// Must match the registration in the constructor: same mode check and same current node,
		// otherwise the listener stays registered.
		if (mode.isDPSection()) {
			getUiContext().getNodeValidationManager().removeValidationListener(getDPSectionModel().getCurrentNode(),
					validationListener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void localeChanged() {
		// Rebuilds the message text so it is rendered in the new locale.
		if (mode.isDPSection()) {
			refreshValidationMessages(uiContext.getNodeValidationManager().getNodeValidationState(
					dpSectionModel.getCurrentNode()));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@NotNull
	public final DOMDPSectionModel getDPSectionModel() {
		return dpSectionModel;
	}

	/**
	 * @return the mode in which this DP section is used.
	 */
	protected final DOMGUIController.Mode getMode() {
		return mode;
	}

	/**
	 * Adds the given component to the dp section panel layout.
	 * 
	 * @param component
	 *            the component to add.
	 * @param minimumHeight
	 *            the minimum height that this component should have.
	 * @param fillable
	 *            iff true, the component should be resized proportional to the
	 *            remaining available space in the panel or reduced in it's size
	 *            if there is not enough space left to display it at
	 *            <code>minimumHeight</code>.
	 */
	protected final void addCrunchableRow(JComponent component, int minimumHeight, boolean fillable) {
		// Both variants add to the inner panel, so subclass rows always appear above the message
		// area.
		if (fillable) {
			innerLayout.addCrunchableAndFillableRow(component, minimumHeight);
		} else {
			innerLayout.addCrunchableRow(component, minimumHeight);
		}
	}

	/**
	 * Adds the given component to the dp section panel layout.
	 * 
	 * @param component
	 *            the component to add.
	 * @param fillable
	 *            iff true, the component should be resized proportional to the
	 *            remaining available space in the panel.
	 */
	protected final void addRow(JComponent component, boolean fillable) {
		if (fillable) {
			innerLayout.addFillableRow(component);
		} else {
			innerLayout.addRow(component);
		}
	}

	/**
	 * @return the DOM UI context for this panel.
	 */
	protected final DOMUIContext getUiContext() {
		return uiContext;
	}

	/**
	 * Hides the message area when there is no state, or when there are no validation messages and
	 * the node has no deprecation message; otherwise shows both kinds of message.
	 */
	private void refreshValidationMessages(DOMNodeValidationManager.ValidationState state) {
		final boolean mustHide = state == null
				|| (state.getValidationMessages().isEmpty() && getDPSectionModel().getCurrentNode().getDeprecatedMessage()
						.isNIL());
		if (mustHide) {
			// Hiding relayouts only on an actual change, so repeated valid results do not repaint.
			if (messagePanel.isVisible()) {
				messagePanel.setVisible(false);
				scrollPane.setVisible(false);
				LNSwingUtilities.validateAndRepaint(this);
			}
		} else {
			messageField.setText(DisplayDataFormatContextManager.toDisplayString(buildMessageBlock(dpSectionModel
					.getCurrentNode(), state.getValidationMessages())));
			// Scrolls the field back to the first message after the text has been replaced.
			messageField.setCaretPosition(0);
			if (!messagePanel.isVisible()) {
				messagePanel.setVisible(true);
				scrollPane.setVisible(true);
			}
			LNSwingUtilities.validateAndRepaint(this);

		}
	}

	@NotNull
	private static UITextBlock buildMessageBlock(AbstractDOMNode node, Collection<Data> validationMessages) {
		final UITextBlockGlobalBuilder result = UITextBlockGlobalBuilder.create();

		final List<Data> messages = new ArrayList<Data>(validationMessages);
		// The deprecation message is always appended after the validation messages and counts
		// toward the listing limit.
		if (!node.getDeprecatedMessage().isNIL()) {
			messages.add(node.getDeprecatedMessage());
		}

		int messagesAdded = 0;
		Iterator<Data> iter = messages.iterator();
		while (iter.hasNext()) {
			messagesAdded++;
			result.append(iter.next());

			// A line break is added only when another message follows, so there is no trailing
			// empty line, except when the limit cuts the listing short.
			if (iter.hasNext()) {
				result.appendLine();
			}

			if (messagesAdded == MAX_LISTED_MESSAGES) {
				break;
			}
		}

		// With 12 messages, 10 are listed and "2 weitere..." is appended; with 11, the eleventh is
		// shown as is, since a count of one saves no space.
		if (iter.hasNext()) {
			Data firstRemaining = iter.next();
			int remainingCount = 1;

			while (iter.hasNext()) {
				iter.next();
				remainingCount++;
			}

			if (remainingCount == 1) {
				result.append(firstRemaining);
			} else {
				result.append(UIText.textDE("%1 weitere...").param("%1", remainingCount).build());
			}
		}
		return result.toUITextBlock();
	}

}
