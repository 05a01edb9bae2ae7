/*
 * Builds one date-format row whose choices are the constants of any enum. Each constant's name is
 * stored as Text in "csvDateFormat". A custom renderer turns the stored name back into the
 * constant and shows its toString, so stored value and displayed label can differ. The row key
 * must be set through setRowKey before create.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Text;

public class DateFormatBuilder<T extends Enum<T>> implements RowBuilder {

    /**
     * Built once in the constructor and reused by every create call on this instance.
     */
    private final List<Text> items = new ArrayList<>();

    private final Class<T> enumType;

    /**
     * Stays null until setRowKey is called; create passes it to addRow unchanged.
     */
    private Object rowKey;

    public DateFormatBuilder(Class<T> enumType) {
        this.enumType = enumType;
        // Each constant becomes Text of its name. For example, a constant DAY_MONTH is stored as
        // "DAY_MONTH", not as its toString.
        Arrays.asList(enumType.getEnumConstants()).stream()
                .map(Enum::name)
                .map(Text::valueOf)
                .forEach(items::add);
    }

    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        // create the combo box model
        PanelComboBoxModel timeFormatComboBoxModel = new PanelComboBoxModel(model, "csvDateFormat");
        timeFormatComboBoxModel.setItemList(items);
        ListSelectionField timeFormatComboBox = new ListSelectionField(timeFormatComboBoxModel);
        // Maps the stored name back with Enum.valueOf and displays that constant's toString. A
        // name that is not a constant of enumType throws IllegalArgumentException, and a null
        // value keeps the default rendering.
        timeFormatComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Text text = (Text) value;
                if (text != null) {
                    setText(Enum.valueOf(enumType, text.stringValue()).toString());
                }
                return this;
            }
        });

        LNLabel label = LNLabel.createCaption(UIName.DE("Format von Datumswerten:"));

        // Forwards row activation to the combo model so that it is tied to the row's lifecycle.
        rowPanel.addRow(rowKey, label, new RowMainComponent() {

            @Override
            public void activate() {
                timeFormatComboBoxModel.activate();
            }

            @Override
            public void deactivate() {
                timeFormatComboBoxModel.deactivate();
            }

            @Override
            public Component getComponent() {
                return timeFormatComboBox;
            }

        }, FormAlignment.WEST);

        // The combo box follows the connection-type usability.
        ConnectionTypeUsability.bindUsability(rowPanel, model, Set.of(timeFormatComboBox));
    }

}
