/*
 * Form panel with two check boxes bound to a detail section model, one under
 * "keyValueChangeOnlyViaDataImport" and one under "keyValueChangeOnlyViaUser". The check boxes
 * read and write the model through these keys, so the panel keeps no copies of the values.
 * E-balance mode only changes the administrator check box text, and callers decide whether the
 * import check box is shown. Usability is tracked in a field and forwarded to the components
 * together with an optional callback.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;

public class TaxonomyWriteProtectionPanel extends	InnerFormPanel
										implements 	Usable
	{
		
	private static final long	serialVersionUID	=	9078678392701013465L;

	public static final String VALUE_CHANGE_ONLY_VIA_DATA_IMPORT = "keyValueChangeOnlyViaDataImport";

	public static final String VALUE_CHANGE_ONLY_VIA_USER = "keyValueChangeOnlyViaUser";


	private PanelCheckBox importCheckBox			=	new PanelCheckBox(UIText.DE("Wertänderung nur durch Datenimport")); //$NON-NLS-1$

	private PanelCheckBox administratorCheckBox 	= 	new PanelCheckBox(UIText.DE("Wertänderung nur durch Administrator der Datenerfassungsmappe")); //$NON-NLS-1$
                                                    
	/** Usability of this panel */
	private boolean usable;

	/** A callback set on this panel */
	private Callback callback;
	
	/**
	 * 
	 * @param model
	 */
	public TaxonomyWriteProtectionPanel(DOMDPSectionModel model, final boolean eBalanceMode)
		{
		// Delegates with a null callback, so usability changes are passed on without one.
		this(model,eBalanceMode,null);
		}

	/**
	 * 
	 * @param model
	 * @param callback to notify when setting a new usability 
	 */
	public TaxonomyWriteProtectionPanel(DOMDPSectionModel model, final boolean eBalanceMode, Callback callback)
		{
		this.callback = callback;
		if(eBalanceMode)
			{
			administratorCheckBox.setText(UIText.DE("Wertänderung nur durch Administrator der E-Bilanzmappe"));//$NON-NLS-1$
			}
		
		// Both check boxes are bound before the layout is built; the panel keeps no other
		// reference to the model.
		importCheckBox.setModelAndKey(model, VALUE_CHANGE_ONLY_VIA_DATA_IMPORT);
		administratorCheckBox.setModelAndKey(model, VALUE_CHANGE_ONLY_VIA_USER);

		initLayout();
		}

	/**
	 * @see com.calnolio.lisa.widgets.Usable#setUsable(boolean)
	 */
	@Override
	public void setUsable(boolean enabled)
		{
		// The old value is kept so a repaint happens only when usability actually changes, while
		// the update is forwarded to the components on every call.
		boolean oldUsable = usable;
		usable = enabled;
		LNSwingUtilities.updateUsability(this, callback, usable);
		if (oldUsable != usable)
			repaint();
		}
	
	/** {@inheritDoc} */
	@Override
	public boolean isUsable()
		{
		return this.usable;
		}
	
	/**
	 * Setter for visibility of importCheckBox
	 * @param visible
	 */
	public void setImportCheckBoxVisible(boolean visible)
		{
		importCheckBox.setVisible(visible);
		}
	/**
	 * Lays out the panel
	 */
	private void initLayout()
		{
		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		// The import check box sits in row 0 above the administrator check box in row 1; row 1
		// takes any spare height, so both boxes stay at the top.
		layout.add(0, 0, importCheckBox, FormAlignment.HORIZONTAL_FILL );
		layout.add(0, 1, administratorCheckBox, FormAlignment.HORIZONTAL_FILL );
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(1);
		}
	
	}
