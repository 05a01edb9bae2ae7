/*
 * Builds the drop-down content for the ledger category. The mandatory section holds a list editor
 * of LedgerBaseConstraintElement entries, backed by BaseConstraintListEditorModel on
 * PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST, and a checkbox bound to PROP_FI_EXPANDED_CONSTRAINTS. The
 * optional section holds an account-type list editor on PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG. These
 * mirror the rows of LedgerFIChooseElementsCategoryDetail but use the keys without the
 * selectable-elements suffix, so the two details store separate settings. The account-type model
 * is chosen by node class type in the same way in both classes.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIDropDownListCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEUnitType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.DebitCreditTypeColumn;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.LedgerListEditorModel;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.UnitTypeColumn;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.ValueTypeColumn;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.ColumnBasedPanelListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;

public class LedgerFIDropDownCategoryDetail extends FIDropDownListCategoryDetail {

    // ------------------------------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------------------------------

    public LedgerFIDropDownCategoryDetail(IDEDPSectionModel sectionModel, IDEContext context) {
        super(sectionModel, context, FICategory.LedgerURI);
    }

    @Override
    protected List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel sectionModel, IDEContext context) {
        List<Component> _content = new ArrayList<>();
        // The base-constraint editor comes first in the mandatory section, followed by the
        // checkbox.
        _content.add(createBaseConstraintEditor(sectionModel, UIText.DE("Buchtyp")));

        final PanelDataField _dataField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        _dataField.addRenderingHint(new BoolCheckBoxRenderingHint(
                UIText.DE("Einschränkung anhand der Eigenschaften von Konten und Positionen")));
        // This key differs from the one the choose-elements detail binds its checkbox to, so
        // ticking one does not tick the other.
        _dataField.setModelAndKey(sectionModel, FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());

        _content.add(_dataField);
        return _content;
    }

    @Override
    protected List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel sectionModel, IDEContext context) {
        List<Component> _content = new ArrayList<>();
        final ListEditor _listEditor = new ListEditor();
        // Unlike the choose-elements detail, no visibility controller is attached here; placement
        // in the optional section is all that is set.
        _listEditor.setModel(createLedgerListEditorModel(sectionModel, context));
        _content.add(_listEditor);
        return _content;
    }

    private ListEditorModel createLedgerListEditorModel(IDEDPSectionModel sectionModel, IDEContext context) {
        // TABLE nodes get the column-based panel model and every other node type gets
        // LedgerListEditorModel, as in LedgerFIChooseElementsCategoryDetail.
        final boolean _isTableNode = (sectionModel.getCurrentNode().getNodeClassType() == NodeClassType.TABLE);
        final List _columns = new ArrayList<>(3);
        _columns.add(new UnitTypeColumn());
        _columns.add(new DebitCreditTypeColumn());
        _columns.add(new ValueTypeColumn());

        if (_isTableNode) {
            // The factories behave as in the choose-elements detail: one builds an IDEAccountType
            // from a unit type for a new row, the other from an existing IDEAccountType, and each
            // argument must have the cast type.
            return new ColumnBasedPanelListEditorModel<>(0, context, sectionModel,
                    FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG.getPropertyKey(), _columns,
                    (rowIndex, unitType) -> new IDEAccountType((IDEUnitType) unitType),
                    (accountType) -> new IDEAccountType((IDEAccountType) accountType));
        }
        // This uses the same columns and arguments as the table case apart from argument order,
        // bound to the non-selectable account-type key.
        return new LedgerListEditorModel(context, sectionModel, FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG.getPropertyKey(),
                0, _columns);
    }

    private ListEditorModel createBaseConstraintEditorModel(LNCellFormat _cellFormat, @NotNull Data _columnTitle, IDEDPSectionModel _model) {
        // The unchecked cast hands the stored list straight to the model. From then on,
        // BaseConstraintListEditorModel writes edits back to this key and replaces its list when
        // the key changes.
        List<LedgerBaseConstraintElement> _list = (List<LedgerBaseConstraintElement>) _model.get(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST.getPropertyKey());
        return new BaseConstraintListEditorModel<>(_list, _columnTitle,
                _cellFormat, LNTableCellType.createUnique(), _model, FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST.getPropertyKey());
    }

    private ListEditor createBaseConstraintEditor(IDEDPSectionModel sectionModel, @NotNull Data columnTitle) {
        // The format is taken from cloneFormat rather than from the factory constant itself, so
        // setting the cell editor below acts on that returned format.
        LNCellFormat _cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // The cell editor offers all three ledger kinds as a flat list in declaration order:
        // GeneralLedger, SubLedger, StatisticLedger.
        _cellFormat.setCellEditor(SimpleTreeSelectionField.createForFlatListWithoutRoot(Arrays.asList(LedgerBaseConstraintElement.values()), null, null, null));
        final ListEditor _listEditor = new ListEditor();
        // The model gets the prepared cell format, so every cell in the single column is edited
        // through that ledger-kind selector.
        _listEditor.setModel(createBaseConstraintEditorModel(_cellFormat, columnTitle, sectionModel));
        return _listEditor;
    }
}
