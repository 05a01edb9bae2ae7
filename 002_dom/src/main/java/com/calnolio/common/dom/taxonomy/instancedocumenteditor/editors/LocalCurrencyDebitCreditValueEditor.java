/*
 * Edits a monetary fact in the document's local currency together with a one-character
 * debit/credit code. The factory creates a private model for one field key whose set writes
 * through the value manager and then fires change events. The editor's VALUE_CHANGED listener
 * reacts by re-reading both the value and the code into their widgets. Decimal places come from
 * the local currency, both in the editor and in the formats from getCellFormatList, and a locale
 * change re-announces the debit key.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.RestrictedPanelStringField;
import com.calnolio.lisa.widgets.field.RestrictedStringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * The editor shows the monetary value in the local currency with an optional debit/credit code.
 */
public final class LocalCurrencyDebitCreditValueEditor extends ComponentValueEditor {

    /**
     * Used by both the editor's debit field and the model, so both refer to the same model entry.
     */
    private static final String DEBIT_KEY = "debit";
    private RestrictedPanelStringField debitField;
    /**
     * Accepts a character only if the field does not already hold exactly one character and it
     * matches, ignoring case, the current UI locale's debit or credit code. debitField is read
     * only at keystroke time, after buildLayout has set it.
     */
    private final RestrictedStringField.Validator validator = new RestrictedStringField.Validator() {
        @Override
        public boolean isValid(final char character) {
            return debitField.getText().length() != 1
                    && (UILocaleManager.getUIDebitCreditCode().getDebitCode().equalsIgnoreCase(String.valueOf(character)) || UILocaleManager.getUIDebitCreditCode()
                            .getCreditCode().equalsIgnoreCase(String.valueOf(character)));
        }
    };

    public static LocalCurrencyDebitCreditValueEditor create(final InstanceDocumentValueManager valueManager, final FieldKey fieldKey) {
        final AbstractInstanceDocumentValueEditorModel.DefaultDisplayValueModel<FormattedNumber, FormattedNumber, FormattedNumber> model =
                new LocalCurrencyDebitCreditValueModel(valueManager, fieldKey);
        return new LocalCurrencyDebitCreditValueEditor(model);
    }

    private LocalCurrencyDebitCreditValueEditor(final AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
        buildLayout();
    }

    /**
     * Index 0 is the right-aligned value column, index 1 the centred code column. With a local
     * currency of 2 decimal digits, the value editor starts at 0 with two fraction digits and no
     * lower or upper bound.
     */
    public static List<LNCellFormat> getCellFormatList(final InstanceDocumentValueManager valueManager) {
        // value: right aligned
        LNCellFormat format1 = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        final FormattedNumberField component = new FormattedNumberField(
                new FormattedNumber(0L, valueManager.getLocalCurrency().getDecimalDigits(), false), Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY);
        format1.setCellEditor(component);

        // debit/credit code format: centered
        LNCellFormat format2 = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        format2.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());
        return Arrays.asList(format1, format2);
    }

    private void buildLayout() {
        // Built with the large number width and the local currency's digit count; binding to
        // "value" routes edits through the model's set.
        PanelFormattedNumberField monetaryValueEditor = new PanelFormattedNumberField(LNFormattedTextField.WIDTH_LARGE_NUMBER_FIELD,
                new FormattedNumber(0L, getValueManager().getLocalCurrency().getDecimalDigits(), false), Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY);
        monetaryValueEditor.setModelAndKey(getPanelModel(), "value");
        // Accepted codes are written through the model; the setValue after it shows the code
        // already stored.
        debitField = new RestrictedPanelStringField(getPanelModel(), DEBIT_KEY, LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, validator);
        debitField.setValue(getPanelModel().get(DEBIT_KEY));
        debitField.setHorizontalAlignment(SwingConstants.CENTER);

        // The model fires VALUE_CHANGED after each write, so a change to either the value or the
        // code redisplays both from the value manager.
        getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, evt -> {
            debitField.setValue(getPanelModel().get(DEBIT_KEY));
            monetaryValueEditor.setValue(getPanelModel().get("value"));
        });
        // The && guards the cast: only formula fields have their container cast to
        // FormulaFieldContainer; highlighting then draws both widgets red and bold.
        if (getPanelModel().getConceptElement().getFieldType().isFormula()
                && ((FormulaFieldContainer) getPanelModel().getConceptElement().getContainer()).isHighlightFormulaEnabled()) {
            monetaryValueEditor.setForeground(LookAndFeel.COLOR_BORDER_RED);
            monetaryValueEditor.setFont(LookAndFeel.FONT_STANDARD_BOLD);
            debitField.setForeground(LookAndFeel.COLOR_BORDER_RED);
            debitField.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        }

        final InnerFormPanel panel = new InnerFormPanel();
        final FormLayout layout = FormLayout.createNoGap(panel);
        // The value takes column 0 and the spare width; the code stays in a narrow column 1 after
        // a minor gap.
        layout.add(0, 0, monetaryValueEditor, FormAlignment.BOTH_FILL);
        layout.add(1, 0, debitField, FormAlignment.BOTH_FILL);
        layout.setHorizontalGapBefore(debitField, FormGap.MINOR_GAP);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
        setComponent(panel);
    }

    /**
     * The model relays reads and writes to the value manager.
     */
    private static final class LocalCurrencyDebitCreditValueModel
            extends AbstractInstanceDocumentValueEditorModel.DefaultDisplayValueModel<FormattedNumber, FormattedNumber, FormattedNumber>
            implements Localizable {

        private LocalCurrencyDebitCreditValueModel(final InstanceDocumentValueManager valueManager, final FieldKey fieldKey) {
            super(valueManager, fieldKey);
            UILocaleManager.getInstance().addLocalizableWeakReference(this);
        }

        /**
         * Each case writes first and fires afterwards, so listeners calling get see the stored
         * value. A value write fires VALUE_CHANGED and DEBIT_KEY, a code write only VALUE_CHANGED;
         * both then report a value entry change for this concept element's ID, tagged
         * MULTI_DIMENSION_CHANGED. A debit value must be a String because of the cast; other keys
         * are ignored.
         */
        @Override
        public void set(final String key, final Object value) {
            switch (key) {
            case "value":
                getValueManager().write().setDisplayValue(this.getFieldKey(), value);
                firePropertyChange(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
                firePropertyChange(DEBIT_KEY);
                getValueManager().fireValueEntryChanged(this.getConceptElement().getElementID(), this, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
                break;
            case DEBIT_KEY:
                getValueManager().write().setDebitCredit(this.getFieldKey(), (String) value);
                firePropertyChange(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
                getValueManager().fireValueEntryChanged(this.getConceptElement().getElementID(), this, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
                break;
            default:
                break;
            }
        }

        /**
         * Returns null for keys other than "value" and DEBIT_KEY; both are read from the manager
         * on every call.
         */
        @Override
        public Object get(final String s) {
            switch (s) {
            case "value":
                return getValueManager().read().getDisplayValue(this.getFieldKey());
            case DEBIT_KEY:
                return getValueManager().read().getDebitCredit(this.getFieldKey());
            default:
                return null;
            }
        }

        /**
         * Re-announces DEBIT_KEY so the code display can be refreshed after the UI locale, from
         * which the codes are looked up, changes.
         */
        @Override
        public void localeChanged() {
            firePropertyChange(DEBIT_KEY);
        }
    }
}
