/*
 * Lists the names of the files in the class archive stored on a schema node. On a button press the
 * stored binary is checked: if none has been imported, an information message appears. Otherwise
 * the bytes are read as a JAR stream, each entry name becomes a row of a one-column report, and
 * the report is shown in a sized, scrollable dialog. An IOException while reading is shown in an
 * exception dialog titled "Anzeigen".
 */
package com.calnolio.common.ide.sections.rest.actionlistener;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import ln.base_data.exception.LNException;
import ln.base_data.other.Binary;
import ln.ui_data.geom.Size;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;

import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.text.Text.NIL;

public class ShowClassesActionListener implements ActionListener {
	
	private final IDEContext context;

	private final XComponent parentComponent;
	
	private final IMDBSchemaNode schemaNode;

	public ShowClassesActionListener(IDEContext context, XComponent parentComponent, IMDBSchemaNode schemaNode) {
		this.context = context;
		this.parentComponent = parentComponent;
		this.schemaNode = schemaNode;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

	    final Binary classZipfile = this.schemaNode.getClassZipFile();

		// A NIL binary means no classes were imported yet, so no archive is opened.
		if (classZipfile.isNIL()) {
			
			LNOptionPane.showInformationMessage(this.parentComponent.getXWindow(), NIL, DE("Es wurden noch keine Klassen importiert!"));

		} else {

			// The stream reads from memory, and try-with-resources closes it even when reading
			// fails. JarInputStream consumes a leading manifest itself, so that entry does not
			// appear as a row.
			try (JarInputStream jis = new JarInputStream(new ByteArrayInputStream(classZipfile.getBytes()))) {
				
				SimpleTableReport si = new SimpleTableReport();
				si.addLeftColumn(DE("Datei"));
				ZipEntry e = null;
				// Entries are listed in archive order, directories included, one row each.
				while ((e = jis.getNextEntry()) != null) {

					si.addRow().addValue(e.getName());
				}
				showReportDialog(si);
					
			} catch (IOException e) {
				LNExceptionDialogCreator.newDialog(this.context).withTitle(DE("Anzeigen"))
						.withMessage(LNException.getMessageDataFrom(e))
						.withThrowable(e).show();
			} 
		}
	}

	private void showReportDialog(SimpleTableReport report) {
		SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
		reportViewer.setSimpleTable(report);

		final Dimension reportViewerPrefSize = reportViewer.getPreferredSize();
		// The size adds room around the viewer and caps it at 800 by 600; for example, a preferred
		// size of 400 by 700 gives 450 by 600.
		final Size prefSize = Size.valueOf(Math.min(reportViewerPrefSize.width + 50, 800),
				Math.min(reportViewerPrefSize.height + 110, 600));

		final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(InnerFormPanel.createWithNoGap(reportViewer));

		FormPanel formPanel = new FormPanel(true);

		formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
		// Column 0 takes any spare width, so the scroll pane grows with the dialog.
		formPanel.addColToFillIfSpaceAvailable(0);

		// The cancel button is hidden, so OK is the only way to close the dialog; the computed
		// size is used as the minimum size.
		DialogBuilder.forOKCancel(context)
				.owner(context)
				.title(DE("Klassen"))
				.content(formPanel)
				.cancelButtonHidden()
				.minimumSize(prefSize.width, prefSize.height)
				.create()
				.show();
	}
}
