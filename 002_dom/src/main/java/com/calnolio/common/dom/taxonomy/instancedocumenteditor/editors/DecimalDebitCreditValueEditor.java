/*
 * Edits a decimal fact together with a one-character debit/credit code, both backed by an instance
 * document value manager. The static factory builds a private model that maps the keys "value",
 * "debit" and "decimals" onto reads and writes of the manager for one field key. The constructor
 * lays out a number field and a restricted code field bound to that model. A VALUE_CHANGED
 * listener pulls stored values back into the widgets, and a locale change re-announces the debit
 * key. getCellFormatList supplies table cell formats for the same two columns.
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
 * The editor shows a decimal value and an optional debit/credit code.
 */
public final class DecimalDebitCreditValueEditor extends ComponentValueEditor {

    /**
     * Assigned in buildLayout; the validator below reads it only when a key is typed, by which
     * time the constructor has set it.
     */
    private RestrictedPanelStringField debitField;
    /**
     * Accepts a character only if the field does not already hold exactly one character and the
     * character equals, ignoring case, the debit or credit code of the current UI locale. Example:
     * in an empty field either code is accepted in any case; a second character after it is
     * refused. The codes are fetched on each keystroke.
     */
    private final RestrictedStringField.Validator validator = new RestrictedStringField.Validator() {
        @Override
        public boolean isValid(char character) {
            return debitField.getText().length() != 1
                    && (UILocaleManager.getUIDebitCreditCode().getDebitCode().equalsIgnoreCase(String.valueOf(character)) || UILocaleManager.getUIDebitCreditCode()
                            .getCreditCode().equalsIgnoreCase(String.valueOf(character)));

        }
    };

    public static DecimalDebitCreditValueEditor create(final InstanceDocumentValueManager valueManager, final FieldKey fieldKey) {
        final AbstractInstanceDocumentValueEditorModel.DefaultDisplayValueModel<FormattedNumber, FormattedNumber, FormattedNumber> model = new DecimalDebitCreditValueModel(
                valueManager, fieldKey);
        return new DecimalDebitCreditValueEditor(model);
    }

    private DecimalDebitCreditValueEditor(final AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
        buildLayout();
    }

    /**
     * Returns formats in column order: index 0 is the right-aligned value cell with an unbounded
     * number editor showing the given decimal count, index 1 the centred debit/credit cell. The
     * editors are set on clones, not on the factory constants.
     */
    public static List<LNCellFormat> getCellFormatList(final int decimals) {
        LNCellFormat format1 = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        final FormattedNumberField component = new FormattedNumberField(new FormattedNumber(0L, decimals, false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        format1.setCellEditor(component);
        LNCellFormat format2 = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        format2.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());
        return Arrays.asList(format1, format2);
    }

    private void buildLayout() {
        // The model's DECIMALS_KEY entry asks the editor utility about the field's concept
        // element; it fixes how many fraction digits the number field shows.
        final Integer decimals = (Integer) getPanelModel().get(DecimalDebitCreditValueModel.DECIMALS_KEY);
        final PanelFormattedNumberField monetaryValueEditor = new PanelFormattedNumberField(
                new FormattedNumber(0L, decimals, false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        monetaryValueEditor.setModelAndKey(getPanelModel(), "value");
        // Accepted input goes through the model's DEBIT_KEY set to the value manager; the setValue
        // after it shows the code already stored.
        debitField = new RestrictedPanelStringField(getPanelModel(), DecimalDebitCreditValueModel.DEBIT_KEY,
                LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, validator);
        debitField.setValue(getPanelModel().get(DecimalDebitCreditValueModel.DEBIT_KEY));
        debitField.setHorizontalAlignment(SwingConstants.CENTER);

        // On every VALUE_CHANGED the debit code is re-read, but the numeric field is given a new
        // value only when the concept element is a formula field; otherwise it keeps what it
        // shows.
        getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, event -> {
            debitField.setValue(getPanelModel().get(DecimalDebitCreditValueModel.DEBIT_KEY));
            if (getPanelModel().getConceptElement().getFieldType().isFormula()) {
                monetaryValueEditor.setValue(getPanelModel().get("value"));
            }
        });
        // The && guards the cast: only formula fields have their container cast to
        // FormulaFieldContainer, and only when it enables highlighting are both fields drawn red
        // and bold.
        if (getPanelModel().getConceptElement().getFieldType().isFormula()
                && ((FormulaFieldContainer) getPanelModel().getConceptElement().getContainer()).isHighlightFormulaEnabled()) {
            monetaryValueEditor.setForeground(LookAndFeel.COLOR_BORDER_RED);
            monetaryValueEditor.setFont(LookAndFeel.FONT_STANDARD_BOLD);
            debitField.setForeground(LookAndFeel.COLOR_BORDER_RED);
            debitField.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        }

        // Right alignment matches the table's right-aligned value cell; the debit field is centred.
        monetaryValueEditor.setHorizontalAlignment(SwingConstants.RIGHT);

        final InnerFormPanel panel = new InnerFormPanel();
        final FormLayout layout = FormLayout.createNoGap(panel);
        // Value in column 0, code in column 1 on one row; column 0 takes the spare width, so the
        // code field keeps its very small width after a minor gap.
        layout.add(0, 0, monetaryValueEditor, FormAlignment.BOTH_FILL);
        layout.add(1, 0, debitField, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
        layout.setHorizontalGapBefore(debitField, FormGap.MINOR_GAP);
        setComponent(panel);
    }

    private static final class DecimalDebitCreditValueModel
            extends AbstractInstanceDocumentValueEditorModel.DefaultDisplayValueModel<FormattedNumber, FormattedNumber, FormattedNumber>
            implements Localizable {

        private static final String DEBIT_KEY = "debit";

        private static final String DECIMALS_KEY = "decimals";

        private DecimalDebitCreditValueModel(final InstanceDocumentValueManager valueManager, final FieldKey fieldKey) {
            super(valueManager, fieldKey);
            UILocaleManager.getInstance().addLocalizableWeakReference(this);

        }

        /**
         * Writes go straight to the manager's write view and this method fires no property change
         * itself; a debit value must be a String because of the cast, and unknown keys are
         * ignored.
         */
        @Override
        public void set(final String key, final Object value) {
            switch (key) {
            case "value":
                getValueManager().write().setDisplayValue(this.getFieldKey(), value);
                break;
            case DEBIT_KEY:
                getValueManager().write().setDebitCredit(this.getFieldKey(), (String) value);
                break;
            default:
                break;
            }
        }

        @Override
        public Object get(final String s) {
            switch (s) {
            case "value":
                return getValueManager().read().getDisplayValue(this.getFieldKey());
            case DEBIT_KEY:
                return getValueManager().read().getDebitCredit(getFieldKey());
            case DECIMALS_KEY:
                // DECIMALS_KEY is read-only: set has no case for it, and each get recomputes it
                // from the concept element resolved through the taxonomy cache.
                return InstanceDocumentEditorUtil.getDecimals(getValueManager(), this.getFieldKey().getConceptElement(this.getValueManager().getTaxonomyCache()));
            default:
                return null;
            }
        }

        /**
         * Firing DEBIT_KEY lets listeners refresh the code display after the UI locale, from which
         * the codes are looked up, changes.
         */
        @Override
        public void localeChanged() {
            firePropertyChange(DEBIT_KEY);
        }
    }
}
