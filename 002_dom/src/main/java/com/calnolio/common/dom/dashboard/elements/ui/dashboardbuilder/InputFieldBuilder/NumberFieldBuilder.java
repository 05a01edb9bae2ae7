package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.AbstractNumberField;
import com.calnolio.lisa.widgets.field.DoubleNumberField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import ln.base_data.DataType;
import ln.base_data.identifier.OID;
import ln.base_data.num.Decimal2;
import ln.base_data.num.DecimalData;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.num.MonetaryItem;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Builder for number fields.
 */
public class NumberFieldBuilder extends SwingInputFieldBuilder
{
    AbstractNumberField numberField;

    // max number of digits for decimal numbers
    private static final int MAX_DIGITS = 18;

    /**
     * Creates a properly initialized number field for display and (if possible) value manipulation of the specified cell type.
     * In general this should work with any cell whose value item type is a numeric type or whose base type is {@link OID}.
     *
     * @param type the {@link DataType} to create an editor component for.
     * @return the newly created editor component. The value range of the {@link DataType} is set on the field.
     * @throws RuntimeException if no proper field can be created for the given {@link DataType}.
     */
    public static AbstractNumberField createNumberFieldForCellType(final @NotNull DataType type)
    {
        double minValue, maxValue;
        if (Util.equals(type, Int8.TYPE))
        {
            minValue = -(double)(1 << 7);
            maxValue = (double)((1 << 7) - 1);
        }
        else if (Util.equals(type, Int16.TYPE))
        {
            minValue = -(double)(1 << 15);
            maxValue = (double)((1 << 15) - 1);
        }
        else if (Util.equals(type, Int32.TYPE))
        {
            minValue = -(double)(1L << 31);
            maxValue = (double)((1 << 31) - 1);
        }
        else if (Util.equals(type, Int64.TYPE) || Util.equals(type, OID.TYPE) || Util.equals(type, MonetaryItem.TYPE))
        {
            // The range is symmetric, -Long.MAX_VALUE to Long.MAX_VALUE, so Long.MIN_VALUE itself
            // is outside it.
            minValue = -Long.MAX_VALUE;
            maxValue = Long.MAX_VALUE;
        }
        else if (Util.equals(type, Float32.TYPE))
        {
            // Float32 gets the full double range, not the float range.
            minValue = Double.NEGATIVE_INFINITY;
            maxValue = Double.POSITIVE_INFINITY;
        }
        else if (Util.equals(type, Float64.TYPE))
        {
            minValue = Double.NEGATIVE_INFINITY;
            maxValue = Double.POSITIVE_INFINITY;
        }
        else if (type.NIL() instanceof DecimalData)
        {
            // Other decimal types are bounded by MAX_DIGITS total digits minus their decimal
            // places; see maxDecimalValue.
            DecimalData decData = (DecimalData) type.NIL();
            int decimalPlaces = decData.getDecimalPlaces();
            minValue = -maxDecimalValue(MAX_DIGITS, decimalPlaces);
            maxValue = maxDecimalValue(MAX_DIGITS, decimalPlaces);
        }
        else
        {
            throw new RuntimeException(String.format("No number data format for: %s",
                    type.getUIName().format(BaseLocaleManager.getDataFormatContext())));
        }
        AbstractNumberField field;

        // Only the float types use a DoubleNumberField; all others use formatted fields.
        if (Util.equals(type, Float32.TYPE) || Util.equals(type, Float64.TYPE))
        {
            field = new DoubleNumberField();
            field.setShowStandardTooltip(false);
            field.setMinValue(minValue);
            field.setMaxValue(maxValue);
        }
        else
        {
            if (Util.equals(type, Decimal2.TYPE))
            {
                // TYPE --> Decimal2 is initialized with 2 decimal places, so we show a fixed number of 2 decimal places
                // TODO calculate the appropriate number of decimal places for the field dynamically
                field = new FormattedNumberField(new FormattedNumber(0L, 2,true));
                field.setShowStandardTooltip(false);
                field.setMinValue(minValue);
                field.setMaxValue(maxValue);
            }
            else if( Util.equals(type, OID.TYPE))
            {
                field = new NaturalFormattedNumberField();
                field.setShowStandardTooltip(false);
                field.setMinValue(minValue);
                field.setMaxValue(maxValue);
            }
            else
            {
                field = new FormattedNumberField();
                field.setShowStandardTooltip(false);
                field.setMinValue(minValue);
                field.setMaxValue(maxValue);
            }
        }
        return field;
    }

    /**
     * Largest value with the given total digits and decimal places, e.g. 18 digits, 2 places:
     * 10^16 - 0.01 = 9999999999999999.99 (only approximately representable as a double).
     */
    private static double maxDecimalValue(int digits, int decimalPlaces)
    {
        return Math.pow(10, digits - decimalPlaces) - 1.0 / Math.pow(10, decimalPlaces);
    }

    public NumberFieldBuilder(InputFieldElement element, DOMVariableDataProvider variableData)
    {
        super(element, variableData);
    }

    @Override
    public JComponent createInputFieldComponent(DashboardUIContext context)
    {
        final DataTypeBuilder typeBuilder = getElement().getDataTypeBuilder();

        // The field must be assigned before the listener is registered, because
        // registerListenerAndNotify may call valuesChanged, which writes to numberField.
        numberField = createNumberFieldForCellType(typeBuilder.getDataType().getBaseDataType());

        DataProvider.DataProviderListener dataProviderListener = new DataProvider.DataProviderListener()
        {
            @Override
            public void valuesChanged(Object oldValue, Object newValue)
            {
                // Values coming from the data provider are pushed into the field.
                numberField.setValue(newValue);
            }
        };
        registerListenerAndNotify(getElement().getElementID(), dataProviderListener);

        // Edits in the field are written back as the element's value through setFieldValue.
        numberField.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                setFieldValue(numberField.getValue());
            }
        });

        // use default style operations
        if (FeaturePreviewKey.STYLE_SHEETS.isActivated())
            context.getStyleManager().registerStyleOperations(getElement(), numberField, DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));

        // Non-opaque so the dashboard background shows through.
        numberField.setOpaque(false);
        return numberField;
    }

    @Override
    protected void clearField()
    {
        // Requires createInputFieldComponent to have run first; before that numberField is null.
        numberField.setValue(null);
    }
}
