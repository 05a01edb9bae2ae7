package com.calnolio.common.ide.sections.placeholder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.PlaceholderConfiguration;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.ID;

/**
 * Listeneditor Modell für die Platzhalter Konfiguration eines Knotens
 */
public class PlaceholderConfigurationListEditorModel extends AbstractIDEListEditorModel<PlaceholderConfiguration>
{
    
    /*
     * (non-Javadoc)
     * @see com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel#createCopy(java.lang.Object)
     */
    @Override
    protected PlaceholderConfiguration createCopy(PlaceholderConfiguration rowObject)
    {
        // Copies are made through the row object itself, so the copy gets the current IDE context.
        return rowObject.createCopy(getIDEContext());
    }

    /**
     * Base-Format, um das CellFormat für die Master-Spalte zu konstruieren
     */
    private final LNCellFormat masterColumnCellFormat;
    
    /**
     * Erzeugt ein neues Platzhaltermodell für den gegebenen Listeneditor.
     * 
     * @param ideContext der IDE Context, in dem der Listeneditor verwendet wird
     * @param model das Model der Detailpanel Sektion
     * @param listKey der Key der List im Model
     */
    public PlaceholderConfigurationListEditorModel(IDEContext ideContext,
            IDEDPSectionModel model,
            String listKey)
    {
        // Column 0, the alias column, is the master column that identifies a row. The value column
        // is bound to the node shown when the model is created.
        super(ideContext, model, listKey, 0, new AliasColumn(ideContext), new ValueColumn(ideContext, model
            .getCurrentNode()));
        // The format is cloned so that later changes to the empty-row format do not alter the
        // shared factory format.
        this.masterColumnCellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, ID.TYPE)
            .cloneFormat();
    }


    /**
     * {@inheritDoc}
     * Zusätzlich zur normalen Prüfung für die Master-Spalte wird noch geprüft, ob der Wert bereits als Alias für einen Platzhalter verwendet wird
     */
    @Override
    public boolean isMasterColumnValueInsertable(Object newMasterColumnValue)
    {
        // The raw editor input is converted to an ID first, so uniqueness is checked on the
        // converted alias rather than the typed text.
        ID alias = (ID)DataFieldUtil.convertToData(ID.TYPE, newMasterColumnValue);
        
        // A NIL alias, for example from empty input, can never be inserted.
        if (alias.isNIL())
        {
            return false;
        }
        
        // wird das Alias bereits verwendet?
        for (PlaceholderConfiguration pc : getList())
        {
            // Aliases must be unique within the list. Comparison uses equals on the converted ID.
            if (pc.getAlias().equals(alias))
            {
                return false;
            }
        }
        
        // Only after the alias checks pass do the base class rules apply.
        return super.isMasterColumnValueInsertable(newMasterColumnValue);
    }
    
    /**
     * Liefert das Zellformat für die Master-Spalte in der leeren Zeile
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
        return masterColumnCellFormat;
    }


    /*
     * (non-Javadoc)
     * @see
     * com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel#createNewRowObject(int,
     * java.lang.Object)
     */
    @Override
    protected PlaceholderConfiguration createNewRowObject(int rowIndex, Object newMasterColumnValue)
    {
        // The current node must be both an AbstractIDENode and a PlaceholderSupporter. The
        // intersection cast throws otherwise.
        return new PlaceholderConfiguration((AbstractIDENode & PlaceholderSupporter)getDPSectionModel()
            .getCurrentNode(), (ID)DataFieldUtil.convertToData(ID.TYPE, newMasterColumnValue));
    }

    /**
     * Platzhalter Alias Spalte
     */
    private static class AliasColumn implements Column<PlaceholderConfiguration>
    {
        /** Das Cell Format für diese Spalte */
        private final LNCellFormat cellFormat;
        /** Der Cell Type für diese Spalte */
        private final LNTableCellType cellType;

        /**
         * Erzeugt ein neues AliasColumn
         * @param ideContext der IDE Context, in dem die Spalte verwendet wird
         */
        private AliasColumn(IDEContext ideContext)
        {
            // Cloned for the same reason as the master format: this column may change its own copy
            // without touching the shared one.
            cellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, ID.TYPE).cloneFormat();
            cellType = DataFieldCellFormatFactory.getCellType(ID.TYPE);
        }

        /*
         * (non-Javadoc)
         * @see com.calnolio.lisa.widgets.listeditor.Column#getValue(java.lang.Object, int)
         */
        @Override
        public Object getValue(PlaceholderConfiguration configuration, int rowIndex)
        {
            return configuration.getAlias();
        }


        /*
         * (non-Javadoc)
         * @see
         * com.calnolio.lisa.widgets.listeditor.Column#updateRowObject(java.lang.Object,
         * java.lang.Object, int)
         */
        @Override
        public boolean updateRowObject(PlaceholderConfiguration configuration, Object value, int rowIndex)
        {
            // The return value from setAlias is passed through to the list editor unchanged.
            return configuration.setAlias((ID)DataFieldUtil.convertToData(ID.TYPE, value));
        }


        /*
         * (non-Javadoc)
         * @see com.calnolio.lisa.widgets.listeditor.Column#getCellFormat(java.lang.Object)
         */
        @Override
        public LNCellFormat getCellFormat(PlaceholderConfiguration configuration)
        {
            return cellFormat;
        }


        /*
         * (non-Javadoc)
         * @see com.calnolio.lisa.widgets.listeditor.Column#getColumnLabel(int)
         */
        @Override
        public Data getColumnLabel(int rowIndex)
        {
            // The label tells users to enter the alias without the surrounding '%' characters.
            return UIText.DE("Bezeichner ohne umschließende '%'");
        }


        /*
         * (non-Javadoc)
         * @see
         * com.calnolio.lisa.widgets.listeditor.Column#getCellType(java.lang.Object)
         */
        @Override
        public LNTableCellType getCellType(PlaceholderConfiguration cellValue)
        {
            return cellType;
        }
    }

    /**
     * Platzhalter Wert Spalte
     */
    private static class ValueColumn implements Column<PlaceholderConfiguration>
    {

        /** Der IDE Context, in dem diese Spalte verwendet wird */
        private final IDEContext ideContext;
        /** Das Cell Format für diese Spalte */
        private final LNCellFormat cellFormat;

        /**
         * Erzeugt eine neue ValueColumn
         * 
         * @param ideContext der IDE Context, in dem diese Spalte verwendet wird
         * @param ownerNode der Knoten, der die Platzhalter besitzt und zu dem diese Spalte gehört
         */
        private ValueColumn(IDEContext ideContext, IDENode ownerNode)
        {
            this.ideContext = ideContext;
            // Cloned so that installing the placeholder editor does not change the shared
            // traversable format.
            cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // Every value cell is edited through the placeholder editor of the owning node.
            cellFormat.setCellEditor(new PlaceholderCellEditor(ideContext, ownerNode));
        }


        /*
         * (non-Javadoc)
         * @see com.calnolio.lisa.widgets.listeditor.Column#getValue(java.lang.Object, int)
         */
        @Override
        public Object getValue(PlaceholderConfiguration configuration, int rowIndex)
        {
            // The source object is resolved through the node resolver on each call, so the shown
            // value follows the current node tree.
            return configuration
                .getSourceObject(ideContext.getExternalAccessManager().getNodeResolver());
        }


        /*
         * (non-Javadoc)
         * @see
         * com.calnolio.lisa.widgets.listeditor.Column#updateRowObject(java.lang.Object,
         * java.lang.Object, int)
         */
        @Override
        public boolean updateRowObject(PlaceholderConfiguration configuration, Object value, int rowIndex)
        {
            // The chosen node or parameter is stored through the same resolver used for reading.
            return configuration.setSourceObject(
                ideContext.getExternalAccessManager().getNodeResolver(), value);
        }


        /*
         * (non-Javadoc)
         * @see com.calnolio.lisa.widgets.listeditor.Column#getCellFormat(java.lang.Object)
         */
        @Override
        public LNCellFormat getCellFormat(PlaceholderConfiguration configuration)
        {
            return cellFormat;
        }


        /*
         * (non-Javadoc)
         * @see com.calnolio.lisa.widgets.listeditor.Column#getColumnLabel(int)
         */
        @Override
        public Data getColumnLabel(int rowIndex)
        {
            return UIText.DE("Wert");
        }


        /*
         * (non-Javadoc)
         * @see
         * com.calnolio.lisa.widgets.listeditor.Column#getCellType(java.lang.Object)
         */
        @Override
        public LNTableCellType getCellType(PlaceholderConfiguration cellValue)
        {
            // Copy and paste is disabled for values, since they refer to nodes and are not plain
            // data.
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }
    }
}
