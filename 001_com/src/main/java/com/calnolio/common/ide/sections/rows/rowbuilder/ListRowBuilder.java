/*
 * Builds a row with a one-column list editor whose values live in the section model under a key,
 * each cell edited through a selection field filled from the item supplier. An optional formatter
 * turns values into text both in the selection field's dropdown and in the table cells; without it
 * the default rendering is kept in both places. The supplier is called once per create call, so
 * the choices are fixed when the row is built.
 */
package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.awt.Component;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class ListRowBuilder<T> implements RowBuilder {

    private final UIText label;
    private final UIText columnTitle;
    private final String key;
    private final Supplier<List<T>> itemSupplier;
    @Nullable
    private Function<Object, String> formatter;

    public ListRowBuilder(UIText label,
            UIText columnTitle,
            String key,
            Supplier<List<T>> itemSupplier,
            @Nullable Function<Object, String> formatter) {
        this.label = label;
        this.columnTitle = columnTitle;
        this.key = key;
        this.itemSupplier = itemSupplier;
        this.formatter = formatter;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        // Cloned so that setting the editor and formatter below changes only this row's format,
        // not the factory's shared one.
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        ListSelectionField selectionField = new ListSelectionField(itemSupplier.get());

        // Renders the dropdown entries; the same formatter is applied to the cell text further
        // down.
        selectionField.setRenderer(new FunctionCellRenderer(formatter));

        cellFormat.setCellEditor(selectionField);

        if (formatter != null) {
            // The anonymous formatter reads the formatter field, which is non-null inside this
            // branch.
            cellFormat.setCellContentFormatter(new DefaultLNCellContentFormatter() {
                @Override
                public String toString(Object o) {
                    return formatter.apply(o);
                }
            });
        }

        // Ties the list to the section model under the key, with the given column title and the
        // prepared cell format.
        SimplePanelModelListEditorModel listEditorModel = new SimplePanelModelListEditorModel(model,
                key,
                columnTitle,
                cellFormat);
        ListEditor listEditor = new ListEditor(listEditorModel);
        rowPanel.addRow(LNLabel.createCaption(label),
                new DefaultMainComponent(listEditor),
                FormAlignment.WEST);
    }

    private static final class FunctionCellRenderer extends DefaultListCellRenderer {

        private final Function<Object, String> textFunction;

        public FunctionCellRenderer(Function<Object, String> textFunction) {
            this.textFunction = textFunction;
        }

        @Override
        public Component getListCellRendererComponent(JList jList, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // The super call sets colors, font and the default text from the value's toString;
            // only the text is replaced afterwards.
            super.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);
            // Without a text function the default rendering is kept
            if (textFunction != null) {
                setText(textFunction.apply(value));
            }
            return this;
        }

    }

}
