package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import ln.base_concurrency.ThreadPool;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelSheet;
import calnolio.service.excel.ExcelVersion;
import calnolio.service.excel.ExcelWorkbook;

/**
 * Eine Aktion zum Exportieren der Attribute in eine Excel-Datei.
 */
class ExportAttributesUserAction extends AbstractUserAction {

    private static final long serialVersionUID = -487717888816992737L;
    /** Der Suffix für die Summe eines Keys. */
    static final String SUM_SUFFIX = ".SUM";
    /** Die Anzahl der festen Spalten und der Kopfzeilen. */
    private static final int FIXED_COLUMN_COUNT = 2, HEADER_ROW_COUNT = 1;
    /** Der Ordnersummen-Name. */
    private static final Data FOLDER_SUM_NAME = UIText.DE("Ordnersumme");
    /** Die Taxonomy, aus der die Attribute exportiert werden sollen. */
    private final Taxonomy taxonomy;
    /** Die DOM-Detail-Panel-Section, in der sich die Aktion befindet. */
    private final DOMExplorerDetailSection section;

    /**
     * Instanziiert eine neue Action zum Exportieren von Attributen.
     * 
     * @param section
     *            die DOM-Detail-Panel-Section
     * @param taxonomy
     *            die Taxonomy, welche exportiert wird
     */
    ExportAttributesUserAction(final DOMExplorerDetailSection section, Taxonomy taxonomy) {
        super(section.getUIContext(), UIText.DE("Attribute exportieren"));

        this.taxonomy = taxonomy;
        this.section = section;
    }

    @Override
    protected void execute(final ActionEvent e) {
        // The section must have a current DOM root. requireNonNull fails fast here, before any
        // dialog is shown.
        final DefaultDOMDPSectionModel dpModel = new DefaultDOMDPSectionModel(this.section, Objects.requireNonNull(section.getCurrentDOMRoot()));
        final DOMUIContext uiContext = this.section.getUIContext();

        final TaxonomyExportLanguagesDialogCreator.Result result = TaxonomyExportLanguagesDialogCreator.showDialog(section, uiContext, dpModel);

        if (result.wasDialogCanceled())
            return;

        final ExcelVersion fileVersion = result.getExcelVersion();

        // Returns null when the file cannot be written or the user declines. In that case nothing
        // is exported.
        final File targetFile = LisaFileSupport.checkFileForWriting(result.getFile(), fileVersion.getFileExtension(), getUIContext().getUiContainer()
            .getXWindow());

        if (targetFile == null) {
            return;
        }

        // Runs the export under a please-wait dialog. The next line is reached only after
        // buildAndShow returns.
        new PleaseWaitBuilder().setUiContext(uiContext).setMessage(UIText.DE("Attribute exportieren...")).setTask(() -> writeWorkbook(result.getLanguages(), fileVersion, targetFile)).setPrefSize(415, 105).buildAndShow();

        // Opens the file even if writeWorkbook reported an error. An unwritten file then surfaces
        // as an opening error.
        openExportedFile(targetFile, fileVersion);
    }

    /**
     * Opens the exported workbook with the system shell on a pool thread, so the UI thread is not
     * blocked.
     */
    private void openExportedFile(final File targetFile, final ExcelVersion fileVersion) {
        final Runnable openFileTask = () -> {
            try {
                // Opens only files whose lowercase path ends with the chosen extension. Other
                // names are silently left unopened.
                if (targetFile.getAbsolutePath().toLowerCase().endsWith(fileVersion.getFileExtension()))
                    PlatformUtil.getInstance().execViaShell(targetFile);
            }
            catch (NotSupportedException e1) {
                // The workbook was already written, so the message reports success in creating it
                // plus the error from opening it.
                LNExceptionDialogCreator.newDialog(getUIContext())
                .withTitle(Text.NIL)
                .withMessage(UIText.textDE("Die Arbeitsmappe '%1' wurde erfolgreich erstellt, beim Öffnen der Mappe ist jedoch folgender Fehler aufgetreten:")
                    .param("%1", Text.safeValueOf(targetFile.getName()))
                    .build())
                .withThrowable(e1)
                .show();
            }
            catch (FileExecutionException e2) {
                LNExceptionDialogCreator.newDialog(getUIContext()).withTitle(Text.NIL).withMessage(e2.getMessageData()).withThrowable(e2).show();
            }
        };
        ThreadPool.getInstance().schedule(openFileTask);
    }

    private void writeWorkbook(final List<DOMLanguage> languagesToExport, final ExcelVersion fileVersion, final File targetFile) {
        try {
            // The return value is ignored. An existing file is not an error and is overwritten by
            // writeTo.
            targetFile.createNewFile();

            // Erstelle die Arbeitsmappe.
            final ExcelWorkbook workbook = ExcelHandler.get().createWorkbook(fileVersion);

            // Iteriere durch alle Kinder und erstelle dafür Tabellenblätter.
            for (final AbstractDOMNode child : this.taxonomy.getDOMRootNode().getChildren()) {
                // One sheet per direct child of the DOM root, named after the child's element
                // name. Children with duplicate names depend on how appendSheet handles
                // duplicates.
                final ExcelSheet sheet = workbook.appendSheet(child.getElementName("", ""));

                // Schreibe nun die Kopfzeile.
                writeHeaderRow(languagesToExport, sheet);

                // Schreibe die Attribute.
                writeNodeAttributes(languagesToExport, child, sheet);
            }

            // Speichere nun die Arbeitsmappe.
            ExcelHandler.get().writeTo(workbook, JREExcelUtil.getFileURI(targetFile));

            // Zeige dem Nutzer, dass die Attribute erfolgreich exportiert wurden.
            LNOptionPane.showInformationMessage(getUIContext().getUiContainer(), UIText.DE("Attribute exportieren"), UIText
                    .DE("Die Attribute wurden erfolgreich exportiert."));
        }
        catch (final ExcelException | IOException e) {
            // Covers failures from createNewFile, sheet building and writing. The success message
            // is shown only if all of them completed.
            LNOptionPane.showErrorMessage(getUIContext().getXWindow(), getName(), LNException.getMessageDataFrom(e));
        }
    }

    /**
     * Schreibt die Kopfzeile für das Tabellenblatt.
     * 
     * @param languagesToExport
     *            die Sprachen, welche exportiert werden sollen
     * @param targetSheet
     *            das Tabellenblatt, welchem die Kopfzeile hinzugefügt werden soll
     */
    private void writeHeaderRow(final List<DOMLanguage> languagesToExport, final ExcelSheet targetSheet) throws ExcelException {
        // Füge die Spalten ein.
        targetSheet.insertColumns(0, FIXED_COLUMN_COUNT + languagesToExport.size() + 1, false);

        // Friere die Kopfzeile ein.
        targetSheet.freeze(HEADER_ROW_COUNT, 0);

        // Füge jetzt die Kopfzeile ein und die Zellen.
        targetSheet.insertRows(0, HEADER_ROW_COUNT, false);
        // Creates 3 fixed cells plus one per language. For example, with 2 languages the header
        // has 5 cells, indexes 0 to 4.
        targetSheet.getOrCreateRow(0).insertCells(0, FIXED_COLUMN_COUNT + languagesToExport.size() + 1);

        // Die ersten drei Spalten: UUID, Elementtyp und Element-ID.
        targetSheet.getOrCreateCell(0, 0).setValue(Text.valueOf("UUID"), false);
        targetSheet.getOrCreateCell(0, 1).setValue(UIText.DE("Elementtyp"), false);
        targetSheet.getOrCreateCell(0, 2).setValue(UIText.DE("Element-ID"), false);
        // All three fixed columns are 100 wide. Language columns are 150.
        targetSheet.setColumnWidth(0, 100);
        targetSheet.setColumnWidth(1, 100);
        targetSheet.setColumnWidth(2, 100);

        // Schreibe die Sprachen in die Spalten.
        for (int idx = 0; idx < languagesToExport.size(); ++idx) {
            // Erzeuge eine Zelle in der Kopfzeile, welche die Sprache einfügt.
            targetSheet.getOrCreateCell(0, idx + FIXED_COLUMN_COUNT + 1).setValue(languagesToExport.get(idx).getID(), false);
            // Language columns start after the three fixed columns. The first language goes to
            // index FIXED_COLUMN_COUNT + 1 = 3.
            targetSheet.setColumnWidth(idx + FIXED_COLUMN_COUNT + 1, 150);
        }
    }

    /**
     * Schreibt die Attribute einer Root.
     * 
     * @param languagesToExport
     *            die Sprachen, welche exportiert werden sollen
     * @param rootNode
     *            der Knoten, welcher exportiert werden soll
     * @param targetSheet
     *            das Tabellenblatt, welchem die Attribute hinzugefügt werden sollen
     */
    private void writeNodeAttributes(final List<DOMLanguage> languagesToExport, final AbstractDOMNode rootNode, final ExcelSheet targetSheet) throws ExcelException {
        // Iteriere über alle Knoten und exportiere die Attribute.
        final Iterator<AbstractDOMNode> treeIterator = rootNode.getTreeIterator();

        // Überspringe den Root-Eintrag.
        treeIterator.next();

        // The root was skipped above, so this assumes the tree iterator always returns the root
        // first.
        while (treeIterator.hasNext()) {
            final AbstractDOMNode next = treeIterator.next();

            // When the node can be exported, add its attributes.
            if (next.isAttributeExportable()) {

                // Kopie der Attribut-Map.
                final HashMap<String, Map<String, String>> nodeAttributeMap = new HashMap<>(next.getAttributeMap());

                // Die zwei Values, die ich benötige.
                final Map<String, String> labelMap = nodeAttributeMap.get("label");
                // Both lookups may be null. Each row below is written only when its attribute
                // exists, so a node can produce zero, one or two rows.
                final Map<String, String> keySumNameMap = nodeAttributeMap.get("keySumName");

                try {
                    // Writes the label row: UUID, type, element ID, then the label per language
                    // via getElementName.
                    if (labelMap != null) {
                        writeAttributeRow(languagesToExport, targetSheet, next.getUUID().stringValue(), next.getTypeName(), next.propID()
                            .get(), key -> next.getElementName(key, "label"));
                    }
                }
                catch (final ExcelException e1) {
                    // The ExcelException is rethrown unchanged to the caller.
                    throw wrapException(e1);
                }

                try {
                	if (keySumNameMap != null) {
                		// Writes the folder-sum row. The UUID gets the ".SUM" suffix, the type is
                		// the folder-sum name and the element ID is empty. Missing languages are
                		// written as "".
                		writeAttributeRow(languagesToExport, targetSheet, next.getUUID().stringValue() + SUM_SUFFIX, FOLDER_SUM_NAME, Text.valueOf(""), key -> keySumNameMap.getOrDefault(key, ""));
                	}
                }
                catch (final ExcelException e1) {
                    throw wrapException(e1);
                }
            }
        }
    }

    /**
     * Schreibt das Attribut.
     * 
     * @param languagesToExport
     *            die Liste an Sprachen, welche exportiert werden sollen
     * @param targetSheet
     *            das Tabellenblatt, in welches geschrieben wird
     * @param uuid
     *            die UUID des zugehörigen Knotens
     * @param typeName
     *            der Typname des Knotens
     * @param labelName
     *            die Element-ID des Knotens
     * @param valueFunction
     *            liefert den Wert zu einer Sprach-ID
     */
    private void writeAttributeRow(final List<DOMLanguage> languagesToExport, final ExcelSheet targetSheet, final String uuid, final Data typeName, final Data labelName, final Function<String,String> valueFunction) throws ExcelException {
        // Erhöhe die Zeilenzahl und erzeuge den Eintrag.
        targetSheet.insertRows(targetSheet.getRowCount(), 1, false);

        // The row index is re-read as the last row after appending. Columns 1 and 2 are explicitly
        // unlocked while the UUID column is locked.
        targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), 0).setValue(uuid, false);
        targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), 0).getFormat().setLocked(true);
        targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), 1).setValue(typeName, false);
        targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), 1).getFormat().setLocked(false);
        targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), 2).setValue(labelName, false);
        targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), 2).getFormat().setLocked(false);

        // Setze die Zellen mit dem jeweiligen Wert, der vorhanden ist.
        for (int languageIndex = 0; languageIndex < languagesToExport.size(); ++languageIndex) {
            // Each language cell takes valueFunction's result for that language ID, in the same
            // column order as the header row.
            targetSheet.getOrCreateCell(targetSheet.getLastRowNum(), languageIndex + FIXED_COLUMN_COUNT + 1).setValue(valueFunction
                .apply(languagesToExport.get(languageIndex).getID()), false);
        }
    }

    /**
     * Gibt die Ausnahme unverändert zurück.
     * 
     * @param e1 die Ausnahme
     * @return dieselbe Ausnahme
     */
    private static ExcelException wrapException(final ExcelException e1) {
        return e1;
    }
}
