/*
 * Holds one account type setting as three enum choices (unit, value type and debit/credit) and
 * converts it to and from a stored text block. getPersistentRepresentation writes the constant
 * names in the order unit, value, debit/credit. The TextBlock constructor, also reached through
 * getObjectCreator, reads them back in that same order. The list editor model and the column
 * classes create, copy and edit instances through the constructors and the setters, which ignore
 * null.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;

import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

public final class IDEAccountType implements ComplexProperty<TextBlock> {
    private IDEUnitType unitType;
    private IDEDebitCreditType debitCredit;
    private IDEValueType valueType;

    /**
     * New rows start with ANY for value type and debit/credit, so only the unit type comes from
     * the caller; a null unit type is stored as given.
     */
    public IDEAccountType(IDEUnitType unitType) {
        this(IDEValueType.ANY, IDEDebitCreditType.ANY, unitType);
    }

    public IDEAccountType(IDEValueType valueType, IDEDebitCreditType debitCredit, IDEUnitType unitType) {

        this.valueType = valueType;
        this.debitCredit = debitCredit;
        this.unitType = unitType;
    }

    public IDEAccountType(IDEAccountType template) {
        this.unitType = template.unitType;
        this.debitCredit = template.getDebitCredit();
        this.valueType = template.getValueType();
    }

    /**
     * Restores an account type from its persistent form: unit type, value type and debit/credit type,
     * one per line.
     */
    public IDEAccountType(TextBlock persistentRepresentation) {
        // The limit of 3 leaves any further line breaks inside the third part. Fewer than three
        // lines throws ArrayIndexOutOfBoundsException, and a line that is not an exact constant
        // name makes valueOf throw IllegalArgumentException.
        String[] split = persistentRepresentation.stringValue().split("\n", 3);
        unitType = IDEUnitType.valueOf(split[0]);
        valueType = IDEValueType.valueOf(split[1]);
        debitCredit = IDEDebitCreditType.valueOf(split[2]);
    }

    public IDEUnitType getUnitType() {
        return unitType;
    }

    public IDEDebitCreditType getDebitCredit() {
        return debitCredit;
    }

    public IDEValueType getValueType() {
        return valueType;
    }

    /**
     * A null argument leaves the previous choice in place instead of clearing it; the other two
     * setters behave the same way.
     */
    public void setValueType(IDEValueType valueType) {
        if (valueType == null) {
            return;
        }
        this.valueType = valueType;
    }

    public void setDebitCredit(IDEDebitCreditType debitCredit) {
        if (debitCredit == null) {
            return;
        }
        this.debitCredit = debitCredit;
    }

    public void setUnitType(IDEUnitType unitType) {
        if (unitType == null) {
            return;
        }
        this.unitType = unitType;
    }

    @Override
    public void kill(IDEContext context) {

    }

    @NotNull
    @Override
    public ComplexProperty.ObjectCreator<TextBlock> getObjectCreator() {
        // The context and source node are not used; the instance is rebuilt from the stored text
        // alone.
        return (ctx, iSrcNode, textBlock) -> new IDEAccountType(textBlock);
    }

    @Override
    public TextBlock getPersistentRepresentation() {
        // name() is stored rather than toString(), so display texts can change freely, but
        // renaming or removing a constant stops stored values from being parsed.
        return TextBlock.valueOf(new Text[]{Text.valueOf(unitType.name()), Text.valueOf(valueType.name()),
                Text.valueOf(debitCredit.name())});
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        IDEAccountType that = (IDEAccountType) o;

        if (debitCredit != that.debitCredit) {
            return false;
        }
        if (unitType != that.unitType) {
            return false;
        }
        return valueType == that.valueType;
    }

    @Override
    public int hashCode() {
        int result = unitType != null ? unitType.hashCode() : 0;
        result = 31 * result + (debitCredit != null ? debitCredit.hashCode() : 0);
        result = 31 * result + (valueType != null ? valueType.hashCode() : 0);
        return result;
    }
}
