/*
 * Builds an OK/Cancel dialog that edits a copy of an FIValueSourceConfiguration through FI
 * category rows. The constructor lays out the form, lets
 * FICategoryConfigurationFlatDetailsRowBuilder add its rows by calling back into this panel, and
 * keeps the details that builder created; all of them read and write the inner panel model.
 * showDialog passes the input to setData, which copies it into the model and activates rows and
 * details. It then shows the dialog and reads the result through getData, which deactivates them
 * and returns the edited copy along with the cancel flag. The model's get and set map string keys
 * to FIValueKey accessors on that copy.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.AbstractFICategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FICategoryConfigurationFlatDetailsRowBuilder;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_util.Util;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XOKCancelDialog;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class builds and shows the pane used for the FI Category configuration.
 *   It is an {@link AbstractComplexDataDialogBuilder} for an FIValueSourceConfiguration.
 *
 */
public final class FIValueSourceConfigurationTableDialogCreator extends AbstractComplexDataDialogBuilder<FIValueSourceConfiguration> implements IDERowPanel, Usable.Callback
{
	/**
	 * When data is null nothing is activated and the result carries null data, since the model's
	 * copy is only made in setData; the result holds the edited copy even when the dialog was
	 * canceled, so callers decide by the cancel flag.
	 */
	public static ComplexDataResult<FIValueSourceConfiguration> showDialog(final IDEContext context, final IDENode node, @NotNull final Data title, final Mode mode, final FIValueSourceConfiguration data)
	{
		final FIValueSourceConfigurationTableDialogCreator creator = new FIValueSourceConfigurationTableDialogCreator(context, node, mode);
		try
		{
			if (data != null)
				creator.setData(data);
		}
		catch (final UnsupportedOperationException e)
		{
			throw wrapUnsupported(e);
		}
		// The dialog is created after setData, so the rows already hold the copied values when it
		// appears.
		final XOKCancelDialog dialog = creator.getBuilder(context, title, mode, true).create();
		dialog.show();
		return new ComplexDataResult<>(dialog.isCanceled(), creator.getData());
	}

	/** The context. */
	private final IDEContext context;
	/** The node to which the section belongs that shows this pane. */
	private final IDENode node;
	/** The panel model. */
	private final FIValueSourcePanelModel panelModel;

	/**
	 * Two-column grid: labels in column 0 and components in column 1, or a component spanning both
	 * columns when its row has no label.
	 */
	private final FormPanel formPanel = new FormPanel(true);
	/**
	 * Every component added through addRow; activated in setData and deactivated in getData.
	 */
	private final List<RowMainComponent> rowComponents = new ArrayList<>();
	/**
	 * Next free grid row, advanced once for each added row.
	 */
	private int rowIndex = 0;
	/**
	 * Details created by the row builder, taken once in the constructor after the builder has
	 * added its rows.
	 */
	private final List<AbstractFICategoryDetail> details;
	/**
	 * Callbacks registered by the rows; shouldSetUsable is answered by delegating to them.
	 */
	private final UsableCallbackCollection usableCallbacks = new UsableCallbackCollection();

	/**
	 * Creates a new instance of this builder.
	 */
	private FIValueSourceConfigurationTableDialogCreator(final IDEContext context, final IDENode node, final Mode mode)
	{
		super(context, mode);
		this.context = context;
		this.node = node;
		// The model is passed to the row builder below, so it has to exist before the builder
		// runs.
		this.panelModel = new FIValueSourcePanelModel(context);
		buildLayout();

		final FICategoryConfigurationFlatDetailsRowBuilder categoryRowCreator = new FICategoryConfigurationFlatDetailsRowBuilder();
		// The builder adds its rows by calling back into this panel; only the three-argument
		// addRow accepts rows, and every other adding method throws UnsupportedOperationException.
		categoryRowCreator.create(this, context, this.panelModel);
		details = categoryRowCreator.getDetails();
	}

	/**
	 * @see com.calnolio.common.ide.sections.rows.IDERowPanel#addRow(com.calnolio.lisa.widgets.LNLabel, com.calnolio.common.ide.sections.rows.components.RowMainComponent, com.calnolio.lisa.widgets.layout.FormAlignment)
	 */
	@Override
	public void addRow(final LNLabel label, final RowMainComponent container, final FormAlignment alignment)
	{
		try
		{
			// Example: with rowIndex 2, an unlabeled component goes to (0,2) with a width of 2
			// columns, a labeled one puts the label at (0,2) and the component at (1,2); either
			// way the next row uses 3.
			if (label == null || label.getTextAsData().isNIL())
				formPanel.add(0, rowIndex++, 2, 1, container.getComponent(), alignment);
			else
			{
				formPanel.add(0, rowIndex, label);
				formPanel.add(1, rowIndex++, container.getComponent(), alignment);
			}
		}
		catch (final UnsupportedOperationException e)
		{
			throw wrapUnsupported(e);
		}
		// Recorded only when adding to the form succeeded, because an exception leaves the method
		// first.
		rowComponents.add(container);
	}

	/**
	 * @see com.calnolio.common.ide.sections.rows.IDERowPanel#addFillableRow(com.calnolio.lisa.widgets.LNLabel, com.calnolio.common.ide.sections.rows.components.RowMainComponent, com.calnolio.lisa.widgets.layout.FormAlignment)
	 */
	@Override
	public void addFillableRow(final LNLabel label, final RowMainComponent container, final FormAlignment alignment)
	{
		throw new UnsupportedOperationException("snh");
	}

	/**
	 * @see com.calnolio.common.ide.sections.rows.IDERowPanel#addRow(java.lang.Object, com.calnolio.lisa.widgets.LNLabel, com.calnolio.common.ide.sections.rows.components.RowMainComponent, com.calnolio.lisa.widgets.layout.FormAlignment)
	 */
	@Override
	public void addRow(@Nullable final Object key, final LNLabel label, final RowMainComponent container, final FormAlignment alignment)
	{
		throw new UnsupportedOperationException("snh");
	}

	/**
	 * @see com.calnolio.common.ide.sections.rows.IDERowPanel#addRow(java.lang.Object, com.calnolio.common.ide.sections.rows.IDERowPanel.RowVisibilityCallback, com.calnolio.lisa.widgets.LNLabel, com.calnolio.common.ide.sections.rows.components.RowMainComponent, com.calnolio.lisa.widgets.layout.FormAlignment)
	 */
	@Override
	public void addRow(@Nullable final Object key, @Nullable final RowVisibilityCallback aCallback, final LNLabel label, final RowMainComponent container, final FormAlignment alignment)
	{
		throw new UnsupportedOperationException("snh");
	}

	/**
	 * @see com.calnolio.common.ide.sections.rows.IDERowPanel#addRow(java.lang.Object, com.calnolio.common.ide.sections.rows.IDERowPanel.RowVisibilityCallback, com.calnolio.common.ide.sections.rows.components.RowMainComponent, com.calnolio.common.ide.sections.rows.components.RowMainComponent, com.calnolio.lisa.widgets.layout.FormAlignment)
	 */
	@Override
	public void addRow(@Nullable final Object key, @Nullable final RowVisibilityCallback aCallback, final RowMainComponent container, final RowMainComponent additionalContainer, final FormAlignment alignment)
	{
		throw new UnsupportedOperationException("snh");
	}

	/**
	 * @see com.calnolio.common.ide.sections.rows.IDERowPanel#registerUsabilityCallback(com.calnolio.lisa.widgets.Usable.Callback)
	 */
	@Override
	public void registerUsabilityCallback(final Usable.Callback callback)
	{
		usableCallbacks.addCallback(callback);
	}

	/**
	 * @see com.calnolio.lisa.widgets.Usable.Callback#shouldSetUsable(com.calnolio.lisa.widgets.Usable, boolean)
	 */
	@Override
	public boolean shouldSetUsable(final Usable usable, final boolean newValue)
	{
		return usableCallbacks.shouldSetUsable(usable, newValue);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder#setData(java.lang.Object)
	 */
	@Override
	protected void setData(final FIValueSourceConfiguration data)
	{
		// The copy is made before activation, so the activated rows read the copy through the
		// model and not the caller's object.
		this.panelModel.setOriginalData(data);
		rowComponents.forEach(RowMainComponent::activate);
		details.forEach(AbstractFICategoryDetail::activate);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder#getData()
	 */
	@Override
	protected FIValueSourceConfiguration getData()
	{
		// Deactivates in the reverse order of setData's activation before handing back the copy
		// the edits went to.
		details.forEach(AbstractFICategoryDetail::deactivate);
		rowComponents.forEach(RowMainComponent::deactivate);
		return this.panelModel.data;
	}

	private void buildLayout()
	{
		final FormLayout layout = FormLayout.createEmbeddedDefault(getRootPanel());
		layout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
		// Column 0 and row 0 take any spare space, so the form fills the dialog.
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);
	}

	/** Returns the given exception unchanged, to be rethrown by the caller. */
	private static UnsupportedOperationException wrapUnsupported(final UnsupportedOperationException e)
	{
		return e;
	}

	/**
	 * Model behind all rows: it serves the dialog-owned copy and maps each string key to an
	 * FIValueKey accessor.
	 */
	private class FIValueSourcePanelModel extends AbstractPanelModel implements IDEDPSectionModel
	{
		/** The node resolver. */
		private final NodeResolver nodeResolver;
		/** The current data. This is only set after 'setData' has been called. */
		private FIValueSourceConfiguration data;

		private FIValueSourcePanelModel(final IDEContext context)
		{
			this.nodeResolver = context.getExternalAccessManager().getNodeResolver();
		}

		/**
		 * Stores a copy of the given configuration as data and fires a property change for each of its properties.
		 * 
		 * @param data
		 *            the configuration to copy
		 */
		public void setOriginalData(final FIValueSourceConfiguration data)
		{
			// The copy is rebuilt from the persistent representation by the data's own object
			// creator and bound to this dialog's context and node, so edits touch only the copy.
			this.data = (FIValueSourceConfiguration) data.getObjectCreator().createInstance(
					FIValueSourceConfigurationTableDialogCreator.this.context,
					FIValueSourceConfigurationTableDialogCreator.this.node,
					data.getPersistentRepresentation());

			// Fires a change for each property, so the rows bound to this model see the new copy's
			// values.
			this.data.getProperties().forEach(this::firePropertyChange);
		}

		/**
		 * @see com.calnolio.common.ide.sections.IDEDPSectionModel#getCurrentNode()
		 */
		@Override
		public IDENode getCurrentNode()
		{
			return FIValueSourceConfigurationTableDialogCreator.this.node;
		}

		@Override
		public void set(final String key, final Object currentData)
		{
			// Before setData there is no copy, and writes are dropped without notice.
			if (this.data != null)
			{
				final FIValueKey valueKey = FIValueKey.getFIValueKey(key);
				assert valueKey != null : "snh";
				// Only a differing value is written, which avoids a change event and a dialog
				// re-pack for every unchanged set.
				if (!Util.equals(valueKey.getValue(data, nodeResolver), currentData))
				{
					valueKey.setValue(currentData, IDEPropertyChanger.createForPanelModel(
							FIValueSourceConfigurationTableDialogCreator.this.node,
							FIValueSourceConfigurationTableDialogCreator.this.context,
							this,
							this.data));
					firePropertyChange(key);
					// Re-packs the enclosing dialog, if the root panel is inside one, so its size
					// follows the changed content.
					Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(FIValueSourceConfigurationTableDialogCreator.this.getRootPanel())).ifPresent(XWindow::pack);
				}
			}
		}

		@Override
		public Object get(final String key)
		{
			// This key is answered with a constant before any FIValueKey lookup, so it works even
			// before setData.
			if (Util.equals(key, "keyValueSource"))
				return ValueSourceType.FI_DataModel;

			// handle FI category panel ...
			final FIValueKey valueKey = FIValueKey.getFIValueKey(key);
			assert valueKey != null : "snh";
			// Without a copy each key yields its empty value instead of reading from missing data.
			if (this.data == null)
				return valueKey.getEmpty();
			return valueKey.getValue(data, nodeResolver);
		}
	}
}
