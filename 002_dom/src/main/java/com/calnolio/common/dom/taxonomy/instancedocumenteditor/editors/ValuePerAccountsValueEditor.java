/*
 * Edits a concept with one value per account and adds a checkbox that decides whether the account
 * breakdown is sent. The factory uses a panel model subclass that handles the send-data key
 * directly against the value manager and passes other reads to the default list model.
 * getComponent places the base list editor above the checkbox in a form panel. The checkbox shows
 * only for the two send modes that involve this field. The inner list model defines account code,
 * name, optional dimension, value and optional debit/credit columns.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.awt.Component;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.Nullable;

/**
 * An editor for concepts with a value per account.
 */
public final class ValuePerAccountsValueEditor extends AbstractDetailOutlineEditor<ValuePerAccountsValueEditor.AccountsListEditorModel> {

	/**
	 * One key is used both to bind the checkbox and to route get/set in SendDataValueModel, so
	 * both must use this constant.
	 */
	private static final String SEND_DATA_KEY = "isSendData";

	/**
	 * Unlike the other editors, this factory uses SendDataValueModel, so the send-data flag can be
	 * read and written. The cube context may be null.
	 */
	public static ValuePerAccountsValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey, @Nullable CubeContext cubeContext) {
		SendDataValueModel panelModel = new SendDataValueModel(valueManager, fieldKey, cubeContext);
		return new ValuePerAccountsValueEditor(panelModel);
	}

	private ValuePerAccountsValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
		super(panelModel);
	}

	/**
	 * Each call wraps the base list editor in a new form panel, with the list in row 0 filling
	 * both directions and the checkbox in row 1.
	 */
	@Override
	public XComponent getComponent() {
		XComponent listEditor = super.getComponent();

		InnerFormPanel panel = new InnerFormPanel();
		FormLayout lt = FormLayout.createEmbeddedDefault(panel);

		PanelCheckBox isSendData = new PanelCheckBox((Data)UIText.DE("Kontennachweis senden"));
		isSendData.setModelAndKey(getPanelModel(), SEND_DATA_KEY);

		lt.add(0, 0, (Component)listEditor, FormAlignment.BOTH_FILL);
		lt.add(0, 1, isSendData);
		lt.setRowToCrunchIfNecessary(0, 50);
		lt.addColumnToFillIfSpaceAvailable(0);
		lt.addRowToFillIfSpaceAvailable(1);

		// show the checkbox only if the taxonomy controls sending of this field
		isSendData.setVisible((getPanelModel().getConceptElement().getEditController().getValue(null, "keyConsiderFieldOnSend") == Taxonomy.ConsiderFieldOnSend.SEND_WITH_LIST_OF_ACCOUNTS)
							||(getPanelModel().getConceptElement().getEditController().getValue(null, "keyConsiderFieldOnSend") == Taxonomy.ConsiderFieldOnSend.SEND_IF_VALUE));

		return panel;
	}

	@Override
	AccountsListEditorModel createListModel() {
		return new AccountsListEditorModel(getPanelModel());
	}

	@Override
	boolean allowsEmptyRowAdd() {
		// Empty rows are allowed only when the field key has an account child filter.
		return getPanelModel().getFieldKey().getAccountChildFilter() != null;
	}

	/**
	 * Routes the send-data key to the value manager for the model's own field key.
	 */
	private static class SendDataValueModel extends AbstractInstanceDocumentValueEditorModel.DefaultListValueModel {

		private SendDataValueModel(InstanceDocumentValueManager valueManager,
								   FieldKey fieldKey,
								   @Nullable CubeContext cubeContext) {
			super(valueManager, fieldKey, new FieldKeySupplier(valueManager, fieldKey), cubeContext);
		}

		/**
		 * Only the send-data key is handled, and set calls for any other key are dropped without
		 * reaching super. A null key throws NullPointerException from the string switch.
		 */
		@Override
		public void set(String key, Object value) {
			switch(key) {
				case SEND_DATA_KEY: getValueManager().write().setIsSendData(getFieldKey(), (Boolean)value); break;
			}
		}

		/**
		 * The send-data key reads from the value manager, and every other key goes to the default
		 * list model.
		 */
		@Override
		public Object get(String key) {
			switch(key) {
				case SEND_DATA_KEY: return getValueManager().read().getIsSendData(getFieldKey());
			}
			return super.get(key);
		}
	}

	static class AccountsListEditorModel extends AbstractDetailOutlineListEditorModel {

		private final LNCellFormat debitCreditFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

		private AccountsListEditorModel(AbstractInstanceDocumentValueEditorModel panelModel) {
			super(panelModel, 0, 2);
			debitCreditFormat.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());
		}

		/**
		 * Columns are added in a fixed order. For example, with drilldown and debit/credit there
		 * are five: account code, account name, dimension, value, debit/credit.
		 */
		@Override
		protected void initEditorColumns() {
			boolean hasDebitCreditConcept = getPanelModel().getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel();

			addColumn(new AbstractDetailOutlineListEditorModel.AccountCodeColumn(true));
			addColumn(new AbstractDetailOutlineListEditorModel.AccountNameColumn());
			boolean hasDrillDown = hasDrilldown();
			if (hasDrillDown) {
				addColumn(new AbstractDetailOutlineListEditorModel.DimensionColumn(false));
			}
			addColumn(new AbstractDetailOutlineListEditorModel.ValueColumn(hasDrillDown, true));
			if (hasDebitCreditConcept) {
				addColumn(new AbstractDetailOutlineListEditorModel.DebitCreditColumn(hasDrillDown));
			}
		}
	}
}
