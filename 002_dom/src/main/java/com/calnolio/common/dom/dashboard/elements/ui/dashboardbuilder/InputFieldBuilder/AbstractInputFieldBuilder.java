/*
 * Base class for builders that turn an input field element into a dashboard widget: subclasses
 * implement createValueElementComponent, and the helpers here read and write the field's values
 * through a shared DOMVariableDataProvider keyed by UUID. publishDisplayTitle and
 * registerListenerAndNotify both push one initial value into a listener, and they register that
 * listener for later changes where a key is involved. setFieldValue and setDataValue write to the
 * provider only when the new value differs from the stored one. setFieldValue calls the clearField
 * hook after it stores a NIL value.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractInputFieldBuilder
{
	/**
	 * Its element ID keys the field's own value in the provider, and its layout configuration
	 * decides the title.
	 */
	private final InputFieldElement element;

	/**
	 * Shared value store; every read, write and listener registration in this class goes through
	 * it.
	 */
	private final DOMVariableDataProvider dataProvider;

	/**
	 * Package-private, so only builders in this package can extend this class.
	 */
	AbstractInputFieldBuilder(final InputFieldElement element, final DOMVariableDataProvider dataProvider)
	{
		this.element = element;
		this.dataProvider = dataProvider;
	}

	/**
	 * Each subclass builds the concrete widget for its kind of value source.
	 */
	protected abstract AbstractValueElementDashboardBuilder.ValueElementComponent createValueElementComponent(
		final DashboardUIContext uiContext);

	final InputFieldElement getElement()
	{
		return element;
	}

	final UIComponentLayoutConfiguration getLayoutConfiguration()
	{
		return getElement().getLayoutConfiguration();
	}

	DOMVariableDataProvider getDataProvider()
	{
		return dataProvider;
	}

	/**
	 * Determines the title according to the selected text type and passes it to the listener.
	 */
	final void publishDisplayTitle(final DataProvider.DataProviderListener listener)
	{
		final String title;
		switch (getLayoutConfiguration().getSelectedTextType())
		{
		case NoTitle:
			// A null title still reaches the listener through the single call at the end of this
			// method.
			title = null;
			break;
		case ElementName:
			title = getElement().toString();
			break;
		case Individual:
			title = getLayoutConfiguration().getIndividualText();
			break;
		case Reference:
			// The title comes from another element's value; with no reference set, the title stays
			// null.
			final TextReference textReference = getLayoutConfiguration().getTextReference();
			String tmp = null;
			if (textReference != null)
			{
				// The listener is registered on the referenced element so that later changes of
				// that value update the title too.
				dataProvider.addDataProviderListener(textReference.getElementID(), listener);
				tmp = DisplayDataFormatContextManager.toDisplayString(dataProvider.getValue(
					textReference.getElementID()));
			}
			title = tmp;
			break;
		default:
			throw new RuntimeException(String.format("Unknown ToolTipType: %s",
				getLayoutConfiguration().getSelectedTextType()));
		}
		// Every case that does not throw ends here with exactly one notification; the first
		// argument is always null.
		listener.valuesChanged(null, title);
	}

	/**
	 * Registers the listener for the given key and passes it the current value.
	 */
	final void registerListenerAndNotify(final UUID uuid, final DataProvider.DataProviderListener listener)
	{
		// The listener is registered first, then immediately given the current value in
		// displayable form, so it starts in sync without waiting for a change.
		dataProvider.addDataProviderListener(uuid, listener);
		listener.valuesChanged(null, DataUtil.toDisplayableObject(dataProvider.getValue(uuid)));
	}

	/**
	 * Sets the field value and updates the {@link DOMVariableDataProvider}.
	 *
	 * @param value the value to set
	 */
	final void setFieldValue(final Object value)
	{
		// The comparison uses plain Java objects: if the field holds 5 and 5 is passed, nothing is
		// converted or written.
		final Object currentValue = DataUtil.getJavaObject(dataProvider.getValue(getElement().getElementID()));
		if (!Util.equals(currentValue, value))
		{
			// The value is converted with the element's data type; if the result is NIL, it is
			// stored and subclasses get a chance to reset their widget.
			final Data data = toData(value);
			dataProvider.setValue(getElement().getElementID(), data);
			if (data.isNIL())
			{
				clearField();
			}
		}
	}

	/**
	 * Sets a value in the {@link DOMVariableDataProvider}.
	 *
	 * @param uuid the key to set the value for
	 * @param value the data value to set
	 */
	final void setDataValue(final UUID uuid, @Nullable final Data value)
	{
		final Data currentValue = dataProvider.getValue(uuid);
		// A null argument means resetting to the NIL of the current value's data type, so the
		// provider must already hold a value for this key.
		final Data dataToSet = value != null ? value : currentValue.getDataType().NIL();
		// An unchanged value is not written again.
		if (!Util.equals(currentValue, dataToSet))
		{
			dataProvider.setValue(uuid, dataToSet);
		}
	}

	final Data toData(final Object value)
	{
		return DataUtil.convertValue(getElement().getDataTypeBuilder().getDataType(), value);
	}

	/**
	 * Hook that does nothing by default; it runs only after setFieldValue has stored a NIL value.
	 */
	protected void clearField()
	{
		//purposefully empty
	}
}
