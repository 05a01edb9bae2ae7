/*
 * Edits a DateTime value through two fields placed side by side, one for the day and one for the
 * time of day. DateTimeValueModel splits the stored display value into date and time properties.
 * On a write to either property it rebuilds the whole DateTime from the new part and the current
 * other part, then fires VALUE_CHANGED. The editor listens for that event and pushes both parts
 * back into the fields, so a change made through one field also refreshes the other. NIL DateTime
 * values are never written.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelTimeOfDayField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.field.DayTimeField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Collections;
import java.util.List;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;

public final class DateTimeValueEditor extends ComponentValueEditor {

    public static DateTimeValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        return new DateTimeValueEditor(new DateTimeValueModel(valueManager, fieldKey));
    }

    private DateTimeValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
        buildLayout();
    }

    public static List<LNCellFormat> getCellFormatList() {
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        // Table cells use a single combined day-and-time field instead of the two-field panel.
        format.setCellEditor(new DayTimeField());
        return Collections.singletonList(format);
    }

    private void buildLayout() {
        PanelDayField dayField = new PanelDayField(getPanelModel(), DateTimeValueModel.DATE_PROPERTY);
        dayField.setShowStandardTooltip(false);
        PanelTimeOfDayField timeField = new PanelTimeOfDayField(true);
        timeField.setModelAndKey(getPanelModel(), DateTimeValueModel.TIME_PROPERTY);

        // Needed because each field is bound to its own property; without this listener, a date
        // change written with a default time would not show in the time field.
        getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, evt -> {
            dayField.setValue(getPanelModel().get(DateTimeValueModel.DATE_PROPERTY));
            timeField.setValue(getPanelModel().get(DateTimeValueModel.TIME_PROPERTY));
        });

        InnerFormPanel innerPanel = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createNoGap(innerPanel);
        // The day field comes first and the time field follows after a minor gap; the first row
        // grows when space is available.
        formLayout.add(0, 0, dayField, FormAlignment.BOTH_FILL);
        formLayout.add(1, 0, timeField, FormAlignment.BOTH_FILL);
        formLayout.setHorizontalGapBefore(timeField, FormGap.MINOR_GAP);
        formLayout.addRowToFillIfSpaceAvailable(0);

        setComponent(innerPanel);
    }

    private static final class DateTimeValueModel extends AbstractInstanceDocumentValueEditorModel.DefaultDisplayValueModel<DateTime, DateTime, DateTime> {

        private static final String DATE_PROPERTY = "date";
        private static final String TIME_PROPERTY = "time";

        private DateTimeValueModel(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
            super(valueManager, fieldKey);
        }

        @Override
        public void set(String property, Object value) {
            DateTime currentDateTime = (DateTime) getValueManager().read().getDisplayValue(getFieldKey());
            switch (property) {
                case DATE_PROPERTY:
                    // A NIL date becomes Date.FIRST, and the time is kept from the current value
                    // or set to TimeOfDay.ZERO when there is none, e.g. picking date D on an empty
                    // field stores D at ZERO.
                    Date newDate = (Date) value;
                    if (newDate.isNIL()) {
                        //we don't support NIL DateTime
                        newDate = Date.FIRST;
                    }
                    DateTime newDateTime = DateTime.valueOf(newDate,
                            currentDateTime == null || currentDateTime == DateTime.NIL ? TimeOfDay.ZERO : currentDateTime.getTimeOfDay());
                    getValueManager().write().setDisplayValue(getFieldKey(), newDateTime);
                    firePropertyChange(VALUE_CHANGED);
                    break;
                case TIME_PROPERTY:
                    TimeOfDay newTime = (TimeOfDay) value;
                    // Mirrors the date case: a NIL time becomes TimeOfDay.ZERO, and the date falls
                    // back to Date.FIRST when no current value exists.
                    if (newTime.isNIL()) {
                        //we don't support NIL DateTime
                        newTime = TimeOfDay.ZERO;
                    }
                    DateTime newDateTime2 = DateTime.valueOf(
                            currentDateTime == null || currentDateTime == DateTime.NIL ? Date.FIRST : currentDateTime.getDate(), newTime);
                    getValueManager().write().setDisplayValue(getFieldKey(), newDateTime2);
                    firePropertyChange(VALUE_CHANGED);
                    break;
                // Unknown properties are ignored and fire no event.
                default:
                    break;
            }
        }

        @Override
        public Object get(String property) {
            DateTime currentDateTime = (DateTime) getValueManager().read().getDisplayValue(getFieldKey());
            // Null is turned into DateTime.NIL so that both parts can be read without a null
            // check.
            if (currentDateTime == null || currentDateTime.isNIL()) {
                currentDateTime = DateTime.NIL;
            }
            switch (property) {
                case DATE_PROPERTY:
                    return currentDateTime.getDate();
                case TIME_PROPERTY:
                    return currentDateTime.getTimeOfDay();
                // Any other property reads as null.
                default:
                    return null;
            }
        }
    }

}
