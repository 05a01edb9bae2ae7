/*
 * Builds the configuration tab of an XML transformer step: a target connection panel comes first,
 * then a "Dateiformat" form panel that receives three rows in fixed order, namely the column
 * mapping list, the pretty-format options and the file encoding row. The two private row builders
 * hold no state and are used through their singleton instances. Each builder creates widgets bound
 * by key to the section model and adds them as a row to the given IDERowPanel. The pretty-format
 * builder also links the checkbox value to whether the row-separator caption and dropdown are
 * shown.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.xml;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelSplitTab;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.file.ConnectionPanel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.pipeline.transformer.FixedOutputToInputMappingListEditorModel;
import com.calnolio.common.ide.sections.pipeline.transformer.dataimport.OutputToInputMappingPanel;
import com.calnolio.common.ide.sections.rows.IDERowFormPanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.xml.LNXMLStreamWriter;

/**
 * Konfigurationstab für XML-Transformer
 */
public class XMLTransformerConfigurationTab extends IDEDetailPanelSplitTab
{

    /**
     * Definition der Zeile mit dem Spalten-Mapping
     */
    private static class ColumnMappingRowBuilder implements RowBuilder
    {

        /** Die einzige Instanz dieses Row Builders */
        public static final ColumnMappingRowBuilder ROW_BUILDER = new ColumnMappingRowBuilder();


        /**
         * Privater Konstruktor
         */
        private ColumnMappingRowBuilder()
        {
            super();
        }


        /** {@inheritDoc} */
        @Override
        public void create(final IDERowPanel rowPanel,
                           final IDEContext context,
                           final IDEDPSectionModel sectionModel)
        {
            // Verwende Mapping-Liste Komponente
            String listKey = "xmlTransformerColumnMappingList";
            // The mapping model and the mapping panel get the same list key, so both work on the
            // same list entry "xmlTransformerColumnMappingList" in the section model.
            FixedOutputToInputMappingListEditorModel mappingModel =
                new FixedOutputToInputMappingListEditorModel(context, sectionModel, listKey);
            // The anonymous subclass returns Text.NIL as headline and uses HeaderOrientation.NONE,
            // so the mapping panel shows no title of its own inside the row.
            OutputToInputMappingPanel mappingPanel = new OutputToInputMappingPanel(context, sectionModel,
                mappingModel, listKey, false, OutputToInputMappingPanel.HeaderOrientation.NONE)
            {

                /** {@inheritDoc} */
                @Override
                protected Data getHeadline()
                {
                    return Text.NIL;
                }
            };

            // DefaultActivatableComponent pairs the panel with its mapping model, so the row's
            // activation reaches the model together with the component.
            rowPanel.addRow(this, null, new DefaultActivatableComponent(mappingPanel, mappingModel),
                FormAlignment.WEST);
        }
    }


    /**
     * Definition der "Pretty Format" Option
     */
    private static class PrettyFormatRowBuilder implements RowBuilder
    {

        /** Die einzige Instanz dieses Row Builders */
        public static final PrettyFormatRowBuilder ROW_BUILDER = new PrettyFormatRowBuilder();


        /**
         * Privater Konstruktor
         */
        private PrettyFormatRowBuilder()
        {
            super();
        }


        /** {@inheritDoc} */
        @Override
        public void create(final IDERowPanel rowPanel,
                           IDEContext context,
                           IDEDPSectionModel model)
        {
            // An inner form panel with an embedded layout groups the checkbox, the caption and the
            // dropdown into a single row main component.
            final InnerFormPanel panel = new InnerFormPanel();
            final FormLayout layout = FormLayout.createEmbeddedDefault(panel);

            // Checkbox Pretty Format
            PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
            field.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Zeilenumbrüche und Einrückungen einfügen")));
            field.setModelAndKey(model, "xmlTransformerUsePrettyFormat");
            // The checkbox sits at cell 0,0 and spans two cells, so it lies above both the caption
            // and the dropdown of grid row 1.
            layout.add(0, 0, 2, 1, field);

            // Dropdown Liste für Zeilenumbruch
            LNLabel rowCaption = LNLabel.createCaption(UIText.DE("Zeilenumbruch:"));
            // The dropdown writes to the section model key "rowSeparator".
            final PanelComboBoxModel listModel =
                new PanelComboBoxModel(model, "rowSeparator");
            // The items are enum constant names wrapped as VarChar in the order CR_LF, CR, LF, so
            // the stored value is a name string such as "CR_LF", not the enum itself.
            listModel.setItemList(Arrays.asList(VarChar.valueOf(LNXMLStreamWriter.RowSeparator.CR_LF.name()),
                VarChar.valueOf(LNXMLStreamWriter.RowSeparator.CR.name()),
                VarChar.valueOf(LNXMLStreamWriter.RowSeparator.LF.name())));
            final ListSelectionField rowSeparatorField = new ListSelectionField(listModel);
            layout.add(0, 1, rowCaption);
            layout.add(1, 1, rowSeparatorField);

            // The row's main component exposes the inner panel, and its activate and deactivate
            // calls reach only the dropdown model; the checkbox field is bound through
            // setModelAndKey and is not forwarded here.
            rowPanel.addRow(this, null, LNLabel.createCaption(UIText.DE("Formatierung:")), new RowMainComponent()
                {

                    /** {@inheritDoc} */
                    @Override
                    public Component getComponent()
                    {
                        return panel;
                    }


                    /** {@inheritDoc} */
                    @Override
                    public void activate()
                    {
                        // Activation is forwarded to the combo box model, which is bound to the
                        // "rowSeparator" key.
                        listModel.activate();
                    }


                    /** {@inheritDoc} */
                    @Override
                    public void deactivate()
                    {
                        // Mirrors activate, so the combo box model stops working when the row is
                        // deactivated.
                        listModel.deactivate();
                    }
                }, FormAlignment.WEST);

            // Bei Veränderung der Pretty Format Option Anzeige des Zeilenumbruchfeldes ein/ausblenden
            model.registerAndExecutePropertyChangeListener("xmlTransformerUsePrettyFormat",
                (evt) -> {
                    // The new value must be a Bool, otherwise the cast throws; true shows the
                    // caption and the dropdown, false hides both, and the checkbox itself always
                    // stays visible.
                    boolean visible = ((Bool)evt.getNewValue()).booleanValue();
                    rowCaption.setVisible(visible);
                    rowSeparatorField.setVisible(visible);
                });
        }
    }
    
    /** Info über den Tab für den xmlTransformer */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = XMLTransformerConfigurationTab::new;
    
    /**
     * Erzeugt XMLTransformerProperties-Tab für IDE-Panel
     * 
     * @param context Der Root-Context für das Panel
     * @param sectionModel Model des Verarbeitungsschrittes
     */
    public XMLTransformerConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel)
    {
        // Sets the tab title to "Konfiguration".
        super(UIName.DE("Konfiguration"), true);
        // The connection panel is added first, so it appears before the form panel.
        addPanel(ConnectionPanel.createTargetConnectionPanel(context, sectionModel));
        
        // Erzeuge Haupt-Panel
        IDERowFormPanel formPanel = new IDERowFormPanel(UIText.DE("Dateiformat"), true);

        // Bauen des Haupt-Rows
        ColumnMappingRowBuilder.ROW_BUILDER.create(formPanel, context, sectionModel);
        
        // Bauen der Pretty Format Option
        PrettyFormatRowBuilder.ROW_BUILDER.create(formPanel, context, sectionModel);

        // Bauen des Encoding Rows
        FilePipelineRowKey.FILE_ENCODING.getBuilder().create(formPanel, context, sectionModel);

        // The form panel is added only after all three rows have been built into it.
        addPanel(formPanel);
        // Called last, once both the connection panel and the form panel have been added.
        setFilledRow(1);
    }

}
