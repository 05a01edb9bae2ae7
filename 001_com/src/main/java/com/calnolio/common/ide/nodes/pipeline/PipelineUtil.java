/*
 * Static helpers that turn a column metadata object into lists of column identifiers or names, and
 * that build combo-box selection fields and a cell format from those lists. The overloads that
 * take a DataType keep a column only when its data type, resolved through the context's node
 * resolver, has a base data type equal to the filter. Each field builder registers a listener on
 * the section model's "transformerInputMetaData" property through
 * registerAndExecutePropertyChangeListener. That listener rebuilds the field's whole item list
 * from whatever metadata the model holds at that moment. A last helper maps a list of complex
 * properties to a persistent data list.
 */
package com.calnolio.common.ide.nodes.pipeline;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.transformer.TransformerColumnNamePanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PipelineUtil {

    /**
     * The constructor throws, so the class cannot be instantiated, not even through reflection.
     */
    private PipelineUtil() {
        throw new AssertionError();
    }

    /**
     * Maps every column configuration, in list order, to its identifier without any filtering.
     */
    public static List<Identifier> getColumnIdentifiers(final ColumnMetaData _columnMetaData) {
        return _columnMetaData.getColumnList().stream()
            .map(ColumnConfiguration::getColumnIdentifier)
            .collect(Collectors.toList());
    }

    /**
     * The result keeps column order, and its capacity is sized for the case where every column
     * matches.
     */
    public static List<Identifier> getColumnIdentifiers(@NotNull final IDEContext _context,
                                                        @NotNull final ColumnMetaData _columnMetaData,
                                                        @NotNull final DataType _filter) {
        final List<Identifier> out = new ArrayList<>(_columnMetaData.getColumnCount());
        for (int i = 0; i < _columnMetaData.getColumnCount(); i++) {
            // The type is resolved inside the loop, so every column triggers its own lookup
            // through the node resolver.
            if (_filter.equals(_columnMetaData.getDataTypeBuilder(i)
                .getUserDefinedDataType(_context.getExternalAccessManager().getNodeResolver())
                .getBaseDataType())) {
                out.add(_columnMetaData.getColumnIdentifier(i));
            }
        }
        return out;
    }

    /**
     * Reads the names by index from 0 to count minus 1, so zero columns give an empty list.
     */
    public static List<Name> getColumnNames(final ColumnMetaData _columnMetaData) {
        final List<Name> out = new ArrayList<>(_columnMetaData.getColumnCount());
        for (int i = 0; i < _columnMetaData.getColumnCount(); i++) {
            out.add(_columnMetaData.getColumnName(i));
        }
        return out;
    }

    /**
     * Filters the same way as the identifier overload but collects names; for example, three
     * columns where only indices 0 and 2 resolve to _filter give a two-element list.
     */
    public static List<Name> getColumnNames(@NotNull final IDEContext _context,
                                            @NotNull final ColumnMetaData _columnMetaData,
                                            @NotNull final DataType _filter) {
        final List<Name> out = new ArrayList<>(_columnMetaData.getColumnCount());
        for (int i = 0; i < _columnMetaData.getColumnCount(); i++) {
            if (_filter.equals(_columnMetaData.getDataTypeBuilder(i)
                .getUserDefinedDataType(_context.getExternalAccessManager().getNodeResolver())
                .getBaseDataType())) {
                out.add(_columnMetaData.getColumnName(i));
            }
        }
        return out;
    }

    /**
     * Gets a list selection field for the input columns provided by the transformerInputMetaData.
     *
     * @param _model       the model providing the transformer input meta data
     * @param _columnNames the key under which the selection is stored in the model
     * @return the selection field
     */
    public static ListSelectionField getInputColumnNamesPanelSelectionField(final IDEDPSectionModel _model, final String _columnNames) {
        final PanelComboBoxModel model = new TransformerColumnNamePanelComboBoxModel();
        final ListSelectionField field = new ListSelectionField(model);
        // On each change the listener reads the metadata from the model again, casts it to
        // ColumnMetaData, and replaces the item list with its identifiers.
        _model.registerAndExecutePropertyChangeListener("transformerInputMetaData",
            pce ->
                model.setItemList(PipelineUtil.getColumnIdentifiers((ColumnMetaData) _model.get("transformerInputMetaData"))));
        // Binds the combo-box model to _model under the key _columnNames, which is where the doc
        // comment says the selection is stored.
        model.setModelAndKey(_model, _columnNames);
        return field;
    }

    public static ListSelectionField getInputColumnNamesCellEditor(final IDEDPSectionModel _model) {
        // The anonymous model turns a null selection into Name.NIL, so clearing the field selects
        // a NIL name instead of null.
        final DefaultLNComboBoxModel model = new DefaultLNComboBoxModel() {
            @Override
            public void setSelectedItem(@Nullable final Object _anObject) {
                super.setSelectedItem(_anObject == null ? Name.NIL : _anObject);
            }
        };
        final ListSelectionField field = new ListSelectionField(model);

        // Unlike the panel field, this editor lists column names rather than identifiers.
        _model.registerAndExecutePropertyChangeListener("transformerInputMetaData",
            pce -> model.setItemList(getColumnNames((ColumnMetaData) _model.get("transformerInputMetaData"))));

        return field;
    }

    public static ListSelectionField getInputColumnIdentifiersCellEditor(final IDEDPSectionModel _model) {
        // This is the identifier counterpart of the name editor: a null selection becomes
        // Identifier.NIL.
        final DefaultLNComboBoxModel model = new DefaultLNComboBoxModel() {
            @Override
            public void setSelectedItem(@Nullable final Object _anObject) {
                super.setSelectedItem(_anObject == null ? Identifier.NIL : _anObject);
            }
        };
        final ListSelectionField field = new ListSelectionField(model);

        _model.registerAndExecutePropertyChangeListener("transformerInputMetaData",
            pce -> model.setItemList(getColumnIdentifiers((ColumnMetaData) _model.get("transformerInputMetaData"))));
        return field;
    }


    public static LNCellFormat getInputColumnCellFormat(final IDEDPSectionModel _model) {
        // Starts from cloneFormat() of the factory's traversable-left format and attaches the
        // identifier cell editor built for _model.
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(getInputColumnIdentifiersCellEditor(_model));
        return format;
    }

    /**
     * Wraps the JDK list in the library iterable, drops null entries, maps each remaining property
     * to its persistent representation, and collects the results in input order; an empty or
     * all-null input gives an empty list.
     */
    public static ReadableDataList<ReadableDataMap<Text, Data>> convertPropertyListToReadableDataList(final List<? extends ComplexProperty<ReadableDataMap<Text, Data>>> _propertyData) {
        return ReadableDataList.valueOf(IList.ofAll(
            JdkCollectionBridge.asYdkObjectIterable(_propertyData)
                .filter(Objects::nonNull)
                .map(ComplexProperty::getPersistentRepresentation)));
    }
}
