/*
 * Emits one row per sheet of an Excel workbook, read through a referenced workbook connection
 * element, using a fixed five-column layout: one-based sheet number, name, row count, maximum
 * column count and hidden flag. The connection reference lives in a single field. That field is
 * restored from XML through a deferred reference setter, written back as a UUID attribute,
 * registered as a listened subject, cleared when the connection node is removed, and changed
 * through an edit-controller operation. At run time the data row provider opens the connection in
 * init and writes the rows in start, so init must run before start.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.connections.ExcelWorkbookConnectionElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ExcelSheetInfoProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.excel.ExcelSheet;
import com.calnolio.lisa.connections.excel.ExcelWorkbook;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ExcelSheetInfoProviderElement extends ProviderElement {

    public static final DOMUserActions.NewNodeConfiguration<ExcelSheetInfoProviderElement> NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<>(ExcelSheetInfoProviderElement.class, UIText.DE("Arbeitsblattinformationen"),
                    Symbol.createCascadingSymbol(Symbol.PROPERTIES_16, Symbol.SMALL_NEW_16));

    /**
     * A single static layout shared by every instance, since getOutputMetaData returns this same
     * object. The column order here must match the indexes 0 to 4 that start writes to, e.g. index
     * 2 is ROW_COUNT and holds an Int64.
     */
    private static final ColumnMetaData outputMetaData = new ColumnMetaData(Arrays.asList(
            new ColumnConfiguration("SHEET_NUMBER", StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)),
            new ColumnConfiguration("SHEET_NAME", StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)),
            new ColumnConfiguration("ROW_COUNT", StaticDataTypeBuilder.getStaticDataTypeBuilder(Int64.TYPE)),
            new ColumnConfiguration("COLUMN_COUNT", StaticDataTypeBuilder.getStaticDataTypeBuilder(Int32.TYPE)),
            new ColumnConfiguration("SHEET_HIDDEN", StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE))));

    /**
     * Created lazily on the first getEditController call and reused after that.
     */
    private DOMEditController editController;
    /**
     * Stays null until a connection is chosen or resolved from XML; validateNode reports an error
     * while it is null, and nodeKilled resets it to null.
     */
    private ExcelWorkbookConnectionElement workbookConnectionElement;

    public ExcelSheetInfoProviderElement() {
        super(PipelineEntryElement.OutputType.FIXED);
    }

    public ExcelSheetInfoProviderElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
        // The connection node may not exist yet while this element is being read, so only a
        // reference setter is registered here and the import handler fills the field in later.
        loadWorkbookReference(importExportHandler, xmlElement);
    }

    @Override
    public ColumnMetaData getOutputMetaData() {
        return outputMetaData;
    }


    @Override
    public DataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DOMVariableDataProvider variableDataProvider) throws ScriptExecutionException {
        return new DataRowProvider(processLogger) {

            private ExcelWorkbook workbook;

            @Override
            public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData dataRowMetaData) throws ScriptExecutionException {
                try {
                    // Opens the workbook by the connection element's ID through the execution
                    // context. A user abort is mapped to ScriptExecutionAbortedException and any
                    // other I/O failure to ScriptExecutionException, so callers can tell
                    // cancellation apart from errors.
                    this.workbook = (ExcelWorkbook) scriptExecutionContext.openConnection(this, getWorkbookConnectionElement().getElementID());
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                } catch (IOException e) {
                    throw new ScriptExecutionException(e);
                }
            }

            @Override
            public void start(OutputDataRow outputDataRow) throws ScriptExecutionException {
                // Writes one output row per sheet in workbook index order, refilling and writing
                // the same outputDataRow on each pass; a workbook with no sheets writes no rows.
                for (int i = 0; i < this.workbook.getSheetCount(); i++) {
                    ExcelSheet sheet = this.workbook.getSheet(i);
                    // Adds one to the sheet index, so the sheet at index 0 is reported as
                    // SHEET_NUMBER 1.
                    outputDataRow.set(0, sheet.getSheetIndex() + 1);
                    outputDataRow.set(1, sheet.getName());
                    outputDataRow.set(2, sheet.getRowCount());
                    outputDataRow.set(3, sheet.getMaxColumnCount());
                    outputDataRow.set(4, sheet.isHidden());
                    outputDataRow.write();
                }
            }

            @Override
            public void cleanup(Throwable throwable) throws Exception {

            }
        };
    }

    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new EditController(this);
        }
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Arbeitsblattinformationen einlesen");
    }

    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        // Runs after the inherited checks, so this message is appended to any errors the
        // superclass already added.
        if(workbookConnectionElement == null) {
            errors.add(UIText.DE("Bitte wählen Sie eine Verbindung zu einer Excel-Arbeitsmappe!"));
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode abstractDOMNode, AbstractDOMNode parent) {
        // Clears the reference before delegating, so the element stops pointing at a connection
        // that has been removed; validateNode then reports the connection as missing.
        if (abstractDOMNode == workbookConnectionElement) {
            this.workbookConnectionElement = null;
        }
        super.nodeKilled(executionContext, abstractDOMNode, parent);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Registers the current connection as a subject so this node is told when that connection
        // changes.
        subjects.add(workbookConnectionElement);
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ExcelSheetInfoProviderElementDPSection(domuiContext, model, mode, HelpID.create("ScriptDesigner.ExcelSheetInfoProvider"), options);
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.createCascadingSymbol(Symbol.PROPERTIES_16, Symbol.SMALL_NEW_16);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }

    @Override
    protected void doFillXMLElement(LNElement ele) {
        super.doFillXMLElement(ele);
        // The attribute is written only when a connection is set; loadWorkbookReference treats a
        // missing attribute as no connection.
        if (workbookConnectionElement != null) {
            ele.setAttribute("workbookElementID", XMLUtil.toString(workbookConnectionElement.getElementID()));
        }
    }

    private void loadWorkbookReference(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        // Null when the attribute is absent, in which case no setter is registered and the field
        // stays null.
        final UUID uuid = XMLUtil.getUUIDOrNull(xmlElement, "workbookElementID");
        if (uuid != null) {
            importExportHandler.addReferenceSetter(uuid, new DOMImportExportHandler.DefaultReferenceSetter() {
                @Override
                public void setReference(DOMNode domNode) {
                    // Casts the resolved node, so a UUID that points at a node of another type
                    // throws ClassCastException here.
                    ExcelSheetInfoProviderElement.this.workbookConnectionElement = (ExcelWorkbookConnectionElement) domNode;
                }
            });
        }
    }

    private ExcelWorkbookConnectionElement getWorkbookConnectionElement() {
        return workbookConnectionElement;
    }

    public List<String> setWorkbookConnectionElement(DOMExecutionContext context, ExcelWorkbookConnectionElement workbookConnectionElement) {
        // Only a real change replaces the field and fires nodeChanged. It then returns the
        // CONNECTION_ELEMENT key so the edit controller knows which property to refresh; an
        // unchanged value returns an empty list.
        if (!Util.equals(this.workbookConnectionElement, workbookConnectionElement)) {
            this.workbookConnectionElement = workbookConnectionElement;
            nodeChanged(context);
            return Arrays.asList(EditController.CONNECTION_ELEMENT);
        } else {
            return Collections.emptyList();
        }
    }

    public static class EditController extends PipelineEntryElement.PipelineEntryElementEditController<ExcelSheetInfoProviderElement> {

        /**
         * Property key that binds WorkbookConnectionOperation and is also the key returned by
         * setWorkbookConnectionElement.
         */
        public static final String CONNECTION_ELEMENT = "connectionElement";

        private EditController(ExcelSheetInfoProviderElement editedNode) {
            super(editedNode);
            // Registers the connection operation under CONNECTION_ELEMENT, so edits to that key
            // are routed to setWorkbookConnectionElement.
            registerEditControllerOperation(CONNECTION_ELEMENT, new WorkbookConnectionOperation());
        }
    }

    /**
     * Connects the edit controller to the element's private getter and its public setter, passing
     * the setter's list of changed keys back to the caller unchanged.
     */
    private static class WorkbookConnectionOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ExcelSheetInfoProviderElement, ExcelWorkbookConnectionElement> {

        @Override
        protected List<String> setValue(DOMUIContext context, ExcelSheetInfoProviderElement editedNode, ExcelWorkbookConnectionElement newValue) {
            return editedNode.setWorkbookConnectionElement(context, newValue);
        }

        @Override
        protected ExcelWorkbookConnectionElement getValue(DOMUIContext uiContext, ExcelSheetInfoProviderElement editedNode) {
            return editedNode.getWorkbookConnectionElement();
        }
    }
}
