package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.Usable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the builders that turn a dashboard element into its Swing component. The component is wrapped in
 * a {@link UIComponent} that shows the caption and follows the component state (usable, visible, hidden or
 * taken from a referenced field) and the tool tip of the element's layout configuration. Text and tool tip
 * may refer to a variable or to a field of an instance document; the listeners for such references are
 * removed when the builder is killed.
 *
 * @param <T> the type of the element
 */
public abstract class AbstractDashboardBuilder<T extends DashboardComponentElement> implements DashboardBuilder {

	/**
	 * Which text of an element is read.
	 */
	public enum TextType {
		/** the text shown on the element itself, e.g. on a button */
		Text
	}

	/** the value the referenced field of a component state holds for a hidden component */
	private static final String STATE_HIDDEN = "HIDDEN";
	/**
	 * The field value that makes a component usable; it is compared by exact text.
	 */
	private static final String STATE_USABLE = "USABLE";

	private final T node;
	/** unregisters the listeners of the text and tool tip references */
	private final List<Runnable> listenerRemovals = new ArrayList<>();

	private UIComponent<T> component;
	private DashboardUIContext componentContext;
	private DataProvider.DataProviderListener stateListener;

	protected AbstractDashboardBuilder(final T node) {
		this.node = node;
	}

	public final T getNode() {
		return node;
	}

	public UIComponentLayoutConfiguration getLayoutConfiguration() {
		return node.getLayoutConfiguration();
	}

	// ----------------------------------------------------------------------------------------------
	// component

	/**
	 * Creates the component of the element, wrapped with its caption, and applies the component state and
	 * the tool tip.
	 */
	@Override
	public UIComponent<T> createComponent(final DashboardUIContext context, final UIComponentLayoutConfiguration layoutConfig) {
		component = createWrapperUIComponent(context);
		// Kept for applyComponentState, activate and deactivate, which run later without a
		// context. It must be set before the state is applied below.
		componentContext = context;
		component.setUsableCallBack(getUsableCallback(component, context));
		applyComponentState();
		// For NoTitle no listener is registered, and the tool tip is left as it is.
		if (layoutConfig.getSelectedTooltipType() != UIElement.TitleType.NoTitle) {
			// The lambdas keep this very component, even if a later createComponent call replaces
			// the field.
			final UIComponent<T> tooltipComponent = component;
			initToolTipListener((source, value) -> tooltipComponent.updateTooltipText(value == null ? null : value.toString()),
					context.getDataProvider(), (key, id) -> {
						// Field listeners get every kind of event. Only a value change re-reads
						// the tool tip, looked up again through the reference rather than taken
						// from the event's id.
						if (AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED.equals(key)) {
							final Object value = DashboardUtil.getVariableValue(context.getDataProvider(), getValueManager(context),
									getLayoutConfiguration().getTooltipReference());
							tooltipComponent.updateTooltipText(value == null ? null : value.toString());
						}
					}, getValueManager(context));
		}
		return component;
	}

	/**
	 * Creates the component of the element inside its {@link UIComponent}.
	 */
	protected UIComponent<T> createWrapperUIComponent(final DashboardUIContext context) {
		return new UIComponent<>(doCreateComponent(context), node, getLayoutConfiguration());
	}

	/**
	 * Creates the Swing component of the element.
	 */
	protected abstract JComponent doCreateComponent(DashboardUIContext context);

	/**
	 * @return the callback that decides the usable state of the component, or null
	 */
	@Nullable
	protected Usable.Callback getUsableCallback(final UIComponent component, final DashboardUIContext context) {
		return null;
	}

	/**
	 * While the component is shown, it follows the field its component state refers to.
	 */
	@Override
	public void activate() {
		final UIComponentLayoutConfiguration config = getLayoutConfiguration();
		// Nothing to follow before createComponent. A second activate must not register twice.
		// Only a Reference state that has a reference names a field to follow.
		if (component == null || stateListener != null || config.getComponentStateType() != UIComponentLayoutConfiguration.ComponentStateType.Reference
				|| config.getComponentStateReference() == null) {
			return;
		}
		stateListener = (source, value) -> applyComponentState();
		componentContext.getDataProvider().addDataProviderListener(config.getComponentStateReference().getElementID(), stateListener);
		// The field may have changed while no listener was registered, so the state is read once
		// now.
		applyComponentState();
	}

	@Override
	public void deactivate() {
		// A null listener means nothing was registered, so repeated calls do nothing; kill relies
		// on this.
		if (stateListener != null) {
			componentContext.getDataProvider().removeDataProviderListener(getLayoutConfiguration().getComponentStateReference().getElementID(),
					stateListener);
			stateListener = null;
		}
	}

	/**
	 * Removes all listeners of the builder.
	 */
	@Override
	public void kill() {
		// The state listener goes first. The removals are then cleared, so a second kill does
		// nothing.
		deactivate();
		for (final Runnable removal : listenerRemovals) {
			removal.run();
		}
		listenerRemovals.clear();
	}

	private void applyComponentState() {
		// A usable component is always visible. State Visible gives usable false and visible true;
		// Hidden gives both false; no state type gives both true.
		final boolean usable = isUsableState(componentContext, node, true);
		component.setUsable(usable);
		component.setVisible(usable || isVisibleState(componentContext, node));
	}

	@Nullable
	private static InstanceDocumentValueManager getValueManager(final DashboardUIContext context) {
		// The value manager may be absent from the context; then field references register nothing
		// and their values come from getVariableValue with a null manager.
		return (InstanceDocumentValueManager) context.getProperty("keyValueManager");
	}

	// ----------------------------------------------------------------------------------------------
	// text and tool tip

	/**
	 * Hands the text of the element to the listener: now and, when the text refers to a variable or a field,
	 * on every change of it.
	 */
	protected void initTextListener(final DataProvider.DataProviderListener valueListener, final DOMVariableDataProvider dataProvider,
			final InstanceDocumentValueEntryListener valueUpdateListener, @Nullable final InstanceDocumentValueManager valueManager) {
		final UIComponentLayoutConfiguration config = getLayoutConfiguration();
		initListener(config.getSelectedTextType(), config.getTextReference(), config.getIndividualText(), valueListener, dataProvider,
				valueUpdateListener, valueManager);
	}

	/**
	 * Hands the tool tip of the element to the listener: now and, when the tool tip refers to a variable or
	 * a field, on every change of it.
	 */
	protected void initToolTipListener(final DataProvider.DataProviderListener toolTipListener, final DOMVariableDataProvider dataProvider,
			final InstanceDocumentValueEntryListener toolTipUpdateListener, @Nullable final InstanceDocumentValueManager valueManager) {
		final UIComponentLayoutConfiguration config = getLayoutConfiguration();
		initListener(config.getSelectedTooltipType(), config.getTooltipReference(), config.getIndividualTooltip(), toolTipListener,
				dataProvider, toolTipUpdateListener, valueManager);
	}

	private void initListener(final UIElement.TitleType type, @Nullable final TextReference reference, final String individualText,
			final DataProvider.DataProviderListener listener, final DOMVariableDataProvider dataProvider,
			final InstanceDocumentValueEntryListener updateListener, @Nullable final InstanceDocumentValueManager valueManager) {
		switch (type) {
		case NoTitle:
			listener.valuesChanged(null, null);
			break;
		case ElementName:
			listener.valuesChanged(null, node.toString());
			break;
		case Individual:
			listener.valuesChanged(null, individualText);
			break;
		case Reference:
			// A ConceptElement reference is a field of an instance document and is watched through
			// the value manager; any other reference is a variable of the data provider. Without a
			// value manager, a field reference hands over no value at all, not even null.
			if (reference instanceof ConceptElement) {
				if (valueManager != null) {
					final ConceptElement concept = (ConceptElement) reference;
					valueManager.addValueEntryListener(concept, updateListener);
					// Kept so kill can unregister the listener.
					listenerRemovals.add(() -> valueManager.removeValueListener(concept, updateListener));
					// Fired once right away, so the current value shows before any change.
					updateListener.valueChanged(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, concept.getUUID());
				}
			} else if (reference != null) {
				final UUID id = reference.getElementID();
				dataProvider.addDataProviderListener(id, listener);
				listenerRemovals.add(() -> dataProvider.removeDataProviderListener(id, listener));
				// The current value is handed over at once, in displayable form.
				listener.valuesChanged(null, DataUtil.toDisplayableObject(dataProvider.getValue(id)));
			} else {
				listener.valuesChanged(null, null);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown text type: " + type);
		}
	}

	/**
	 * @return the text of the given type of an element as it is configured: none, the element name, an
	 * individual text or the value of the referenced field
	 */
	@Nullable
	public static String getText(final UIElement element, final DashboardUIContext context, final TextType textType) {
		final UIComponentLayoutConfiguration config = element.getLayoutConfiguration();
		switch (config.getSelectedTextType()) {
		case NoTitle:
			return null;
		case ElementName:
			return element.toString();
		case Individual:
			return config.getIndividualText();
		case Reference:
			final Object value = DashboardUtil.getVariableValue(context.getDataProvider(), getValueManager(context), config.getTextReference());
			return value == null ? null : value.toString();
		default:
			throw new IllegalArgumentException("Unknown text type: " + config.getSelectedTextType());
		}
	}

	// ----------------------------------------------------------------------------------------------
	// component state

	/**
	 * @return whether the element may be used, by its configured component state
	 */
	public static boolean isUsableState(final DashboardUIContext context, final UIElement element, final boolean defaultValue) {
		final UIComponentLayoutConfiguration config = element.getLayoutConfiguration();
		return isUsableState(config.getComponentStateType(), context.getDataProvider(), getValueManager(context),
				config.getComponentStateReference(), defaultValue);
	}

	/**
	 * @return whether a component of the given state may be used; a state taken from a field follows its
	 * value ("USABLE", "VISIBLE", "HIDDEN" or true/false), the default applies when it holds none
	 */
	public static boolean isUsableState(@Nullable final UIComponentLayoutConfiguration.ComponentStateType stateType,
			final DOMVariableDataProvider dataProvider, @Nullable final InstanceDocumentValueManager valueManager,
			@Nullable final TextReference stateReference, final boolean defaultValue) {
		// A missing state type yields the caller's default; applyComponentState passes true.
		if (stateType == null) {
			return defaultValue;
		}
		switch (stateType) {
		case Usable:
			return true;
		case Visible:
		case Hidden:
			return false;
		case Reference:
			final Object value = DashboardUtil.getVariableValue(dataProvider, valueManager, stateReference);
			// A Boolean decides directly. Any other value counts as usable only if its text is
			// exactly "USABLE", so "VISIBLE" and "HIDDEN" both give false.
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
			if (value == null) {
				return defaultValue;
			}
			return Util.equals(value.toString(), STATE_USABLE);
		default:
			throw new IllegalArgumentException("Unknown component state: " + stateType);
		}
	}

	/**
	 * @return whether the element is shown, by its configured component state
	 */
	public static boolean isVisibleState(final DashboardUIContext context, final UIElement element) {
		final UIComponentLayoutConfiguration config = element.getLayoutConfiguration();
		return isVisibleState(config.getComponentStateType(), context.getDataProvider(), getValueManager(context),
				config.getComponentStateReference());
	}

	/**
	 * @return whether a component of the given state is shown; a state taken from a field hides the
	 * component when the field holds "HIDDEN" or false
	 */
	public static boolean isVisibleState(@Nullable final UIComponentLayoutConfiguration.ComponentStateType stateType,
			final DOMVariableDataProvider dataProvider, @Nullable final InstanceDocumentValueManager valueManager,
			@Nullable final TextReference stateReference) {
		// With no state type the component is shown.
		if (stateType == null) {
			return true;
		}
		switch (stateType) {
		case Usable:
		case Visible:
			return true;
		case Hidden:
			return false;
		case Reference:
			final Object value = DashboardUtil.getVariableValue(dataProvider, valueManager, stateReference);
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
			// Only "HIDDEN" or false hides the component; an empty field, "USABLE", "VISIBLE" or
			// any other text leaves it shown.
			return value == null || !Util.equals(value.toString(), STATE_HIDDEN);
		default:
			throw new IllegalArgumentException("Unknown component state: " + stateType);
		}
	}
}
