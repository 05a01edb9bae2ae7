/*
 * Builds the detail-panel section for an IMDB schema node and, in detail-panel mode, puts a
 * "Klassen" tab first, which manages the compiled Java classes attached to the schema. The tab
 * binds its root-package, builder-class and class-info widgets to the section model by key, and
 * wires hyperlinks to import, list, remove and inspect the stored class archive. Importing uploads
 * the classes found under a chosen checkout folder, fires a change on the label key so the label
 * re-reads it, then runs a silent inspection. Inspection clears old messages on every resource
 * element, then stores the new errors on the elements they name and the schema-level messages and
 * warnings on the schema.
 */
package com.calnolio.common.dom.repository.sections.structure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.repository.codegenerator.GenerateContainerCodeUserAction;
import com.calnolio.common.dom.repository.codegenerator.GenerateResourceStubCodeUserAction;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.elements.root.JavaClassImportInfoContainer;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;

import calnolio.plaf.jre.service.res.codegenerator.JavaClassInspectorGadget;

import org.jetbrains.annotations.NotNull;

/**
 * DOM node section for {@link com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement}s.
 */
public class IMDBSchemaElementDPSection extends DefaultDOMDPSection {
	/**
	 * Only a mode for which isDPSection() is true gets the class tab; any other mode gets the
	 * plain default section.
	 */
	public IMDBSchemaElementDPSection(@NotNull DOMUIContext context, @NotNull DOMDPSectionModel model,
			@NotNull DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		super(context, model, mode, options);
		if (mode.isDPSection()) {
			addClassesTab();
		}
	}

	private void addClassesTab() {
		// Index 0 makes the class tab the first tab, ahead of any tabs the superclass added.
		insertTab(0, new ClassesTab(getUiContext(), getDPSectionModel()));
	}

	/**
	 * Form tab whose listeners always act on the node selected at click time, while the
	 * code-generation links are bound once to the model's node.
	 */
	private final static class ClassesTab extends DOMDPSectionTab {

		private final DOMUIContext context;
		private final DOMDPSectionModel model;
		private final PanelStringField rootPackageField = new PanelStringField();
		private final PanelStringField builderClassNameField = new PanelStringField();
		private final PanelLabel classInfoLabel = new PanelLabel();
		/**
		 * Lets the user pick a checkout folder, uploads its compiled classes to the selected
		 * schema, reports the class count and then re-inspects.
		 */
		private final ActionListener importListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final XWindow xWindow = getXWindow();
				final File dir = LisaFileSupport.displayOpenDirectoryChooser(UIText.DE("Checkout-Ordner"),
						xWindow);
				// A null directory means the chooser was cancelled, and then nothing is uploaded
				// or inspected.
				if (dir != null) {
					String userName = currentUserName();
					// A one-element array lets the Runnable hand its result out, since a local
					// captured by an anonymous class must be effectively final.
					final JavaClassImportInfoContainer[] files = new JavaClassImportInfoContainer[1];
					PleaseWaitFactory.showIfNecessary(context, UIText.DE("Klassen werden importiert..."), new Runnable() {
						public void run() {
							try {
								files[0] = ((IMDBSchemaElement) context.getCurrentDOMSection().getSelectedDOMNode()).uploadClassFile(
										context, findClassDirectory(dir), userName);
							} catch (IOException ex) {
								LNOptionPane.showErrorMessage(ClassesTab.this, UIText.DE("Importieren"),
										LNException.getMessageDataFrom(ex));
							}
						}
					}, null);

					// Still null if the upload threw, so the success message and label refresh are
					// skipped.
					if (files[0] != null) {
						LNOptionPane.showInformationMessage(ClassesTab.this, UIText.DE("Importieren"), UIText.iif(
								files[0].getClassCount() == 1).thenDE("Eine Klasse wurde erfolgreich importiert.")
								.otherwise("%1 Klassen wurden erfolgreich importiert.")
								.param("%1", files[0].getClassCount())
								.build());
						// The class-info label is bound to this key, so firing it makes the label
						// show the new class count.
						model.firePropertyChange("classInfoLabelText");
					}
					// Runs with messages off, so import ends with at most the count message while
					// findings are still stored on the nodes.
					runInspection(false);
				}
			}


			// Finds the module output folder that contains the root package, e.g. root package
			// "com.a" under checkout /w matches /w/out/production/m1 if /w/out/production/m1/com/a
			// exists; the first matching child in listFiles order wins.
			private File findClassDirectory(File dir) throws IOException {
				File classesParent = new File(new File(dir, "out"), "production");
				File[] childs = classesParent.listFiles();
				String rootPkg = rootPackageField.getText();
				File classesDir = null;
				// listFiles returns null when out/production is missing or not a directory, which
				// leads straight to the exception below.
				if (childs != null) {
					for (File f : childs) {
						File checkFile = new File(f.getAbsolutePath() + File.separator +
								rootPkg.replace('.', File.separatorChar));
						if (checkFile.exists()) {
							classesDir = new File(f.getAbsolutePath());
							break;
						}
					}
				}

				// An empty root package reduces the check to the child itself, so the first listed
				// child would match; otherwise no match ends here.
				if (classesDir == null) {
					throw new LNIOException(UIText.DE("Das Klassenverzeichnis konnte nicht gefunden werden!"));
				}
				return classesDir;
			}

			private String currentUserName() {
				String userName = (String) context.getExternalParameter("userName");
				// Uses "UNKNOWN" when the context carries no "userName" parameter, so the upload
				// always gets a non-null name.
				if (userName == null) {
					userName = "UNKNOWN";
				}
				return userName;
			}
		};
		private final ActionListener showListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The attached classes are kept as one JAR-format Binary, where NIL means nothing
				// has been imported yet.
				Binary classZipFile = ((IMDBSchemaElement) context.getCurrentDOMSection().getSelectedDOMNode()).getClassZipFile();
				if (classZipFile.isNIL()) {
					LNOptionPane.showInformationMessage(
							context.getCurrentDOMSection().getXWindowOrNull(),
							Text.NIL,
							UIText.DE("Es wurden noch keine Klassen importiert!"));
				} else {
					try (JarInputStream jarInputStream = new JarInputStream(new ByteArrayInputStream(classZipFile.getBytes()))) {
						SimpleTableReport report = new SimpleTableReport();
						report.addLeftColumn(UIText.DE("Datei"));
						// Each archive entry name becomes one row of a single-column report, in
						// archive order.
						for (ZipEntry zipEntry; (zipEntry = jarInputStream.getNextEntry()) != null; ) {
							report.addRow().addValue(zipEntry.getName());
						}

						SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
						reportViewer.setSimpleTable(report);
						ClassListDialog.show(context, reportViewer);

					} catch (IOException ex) {
						LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("Anzeigen")).
								withMessage(LNException.getMessageDataFrom(ex)).withThrowable(ex).show();
					}
				}
			}
		};
		private final ActionListener removeListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deletes only after the yes/no confirmation, then fires the label key so the
				// class-info label updates.
				if (LNOptionPane.showYesNoDialog(context.getCurrentDOMSection().getXWindow(),
						UIName.DE("Entfernen"), UIText.DE("Sollen die importierten Klassen wirklich entfernt werden?"))) {
					((IMDBSchemaElement) context.getCurrentDOMSection().getSelectedDOMNode()).deleteClasses(context);
					model.firePropertyChange("classInfoLabelText");
				}
			}
		};
		/**
		 * The inspect link runs the same inspection as import but with messages on, so the user
		 * always gets a result dialog.
		 */
		private final ActionListener inspectListener = e -> runInspection(true);

		private ClassesTab(DOMUIContext context, DOMDPSectionModel model) {
			this.context = context;
			this.model = model;
			// Binds each widget to a model property key, so edits and property-change events flow
			// through the section model.
			classInfoLabel.setModelAndKey(model, "classInfoLabelText");
			rootPackageField.setModelAndKey(model, "rootPackage");
			builderClassNameField.setModelAndKey(model, "imdbBuilderClassName");

			buildLinks(context);
		}

		@Override
		public Data getTabName() {
			return UIText.DE("Klassen");
		}

		@Override
		protected void kill() {}

		@Override @NotNull
		public Symbol getSymbol() {
			return Symbol.NIL;
		}

		@Override @NotNull
		protected Data getTooltip() {
			return Text.NIL;
		}

		private void buildLinks(DOMUIContext context) {
			LNHyperlink showHyperlink = new LNHyperlink(UIText.DE("Anzeigen"),
					UIText.DE("Zeigt die Liste aller angeh\u00e4ngten Java-Klassen f\u00fcr dieses IMDB-Schema."));
			LNHyperlink removeHyperlink = new LNHyperlink(UIText.DE("Entfernen"),
					UIText.DE("L\u00f6scht die angeh\u00e4ngten Java-Klassen."));
			LNHyperlink importHyperlink = new LNHyperlink(UIText.DE("Importieren"),
					UIText.DE("H\u00e4ngt die kompilierten Java-Klassen an dieses IMDB-Schema."));
			LNHyperlink inspectHyperlink = new LNHyperlink(UIText.DE("\u00dcberpr\u00fcfen"),
					UIText.DE("Pr\u00fcft die angeh\u00e4ngten Java-Klassen gegen den REST-Vertrag."));
			// the panel is built before its node is selected: the actions work on the panel's node
			IMDBSchemaElement schema = (IMDBSchemaElement) model.getCurrentNode();
			LNHyperlink generateContainerClassesHyperlink = new GenerateContainerCodeUserAction(context,
					schema, false).createHyperLink();
			LNHyperlink generateContainerTestClassesHyperlink = new GenerateContainerCodeUserAction(context,
					schema, true).createHyperLink();

			LNHyperlink generateResourceStubHyperlink = new GenerateResourceStubCodeUserAction(context,
					schema).createHyperLink();

			add(0, 0, LNLabel.createCaption(Text.valueOf("RootPackage:")), FormAlignment.LABEL_WEST);
			add(1, 0, 2, 1, rootPackageField, FormAlignment.HORIZONTAL_FILL);
			add(0, 1, LNLabel.createCaption(Text.valueOf("IMDBBuilder:")), FormAlignment.LABEL_WEST);
			add(1, 1, 2, 1, builderClassNameField, FormAlignment.HORIZONTAL_FILL);
			add(1, 2, 2, 1, LNLabel.createCaption(UIText.DE("Name der Java-Klasse relativ zum Root-Package")));
			add(0, 3, LNLabel.createCaption(UIText.DE("Container-Klassen:")), FormAlignment.LABEL_WEST);
			add(1, 3, 2, 1, generateContainerClassesHyperlink, FormAlignment.WEST);
			// Rows 0 to 3 are fixed; the test-classes link takes row 4 only in a development
			// environment, shifting every later row by one, e.g. the import link sits on row 5
			// normally and row 6 in development.
			int row = 4;
			if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
				add(1, row++, 2, 1, generateContainerTestClassesHyperlink, FormAlignment.WEST);
			}
			add(0, row, LNLabel.createCaption(UIText.DE("Kompilierte Java-Klassen:")), FormAlignment.LABEL_WEST);
			add(1, row++, generateResourceStubHyperlink);
			add(1, row, importHyperlink);
			// The class-info label shares the import link's row in column 2, so the class count
			// shows next to the import action.
			add(2, row++, classInfoLabel);
			add(1, row++, showHyperlink);
			add(1, row++, removeHyperlink);
			add(1, row, inspectHyperlink);

			addColToFillIfSpaceAvailable(2);
			// Row 2 holds the hint under the builder field, so it gets no gap while rows 1 and 3
			// start new blocks.
			setVerticalGapBefore(1, FormGap.BLOCK_GAP);
			setVerticalGapBefore(2, FormGap.NO_GAP);
			setVerticalGapBefore(3, FormGap.BLOCK_GAP);

			importHyperlink.addActionListener(importListener);
			showHyperlink.addActionListener(showListener);
			removeHyperlink.addActionListener(removeListener);
			inspectHyperlink.addActionListener(inspectListener);
		}

		/**
		 * Stops early when no classes are attached; otherwise resets and refills the validation
		 * messages of the schema and its resource elements. showMessages only controls the
		 * dialogs.
		 */
		private void runInspection(boolean showMessages) {
			IMDBSchemaElement imdbSchemaElement = (IMDBSchemaElement) context.getCurrentDOMSection().getSelectedDOMNode();
			try {
				if (imdbSchemaElement.getClassZipFile().isNIL()) {
					if (showMessages) {
						LNOptionPane.showErrorMessage(this, UIName.DE("\u00dcberpr\u00fcfen"), UIText.DE("Es wurden noch keine Klassen importiert!"));
					}
					return;
				}

				// Clears old messages on every resource element in the schema's tree first, so an
				// element with no new errors keeps no stale ones.
				IteratorUtil.ClassFilterIterator iterator = new IteratorUtil.ClassFilterIterator(imdbSchemaElement.getTreeIterator(),
						AbstractURIPathSegmentResourceElement.class);
				while (iterator.hasNext()) {
					((AbstractURIPathSegmentResourceElement) iterator.next()).setClassInspectionValidationMessages(Collections.emptyList(), context);
				}

				JavaClassInspectorGadget.InspectionResult inspectionResult = JavaClassInspectorGadget.inspect(imdbSchemaElement);
				List imdbClassInspectionMessages = new ArrayList<>();
				// Errors are keyed by element: resource elements get their list set directly,
				// schema-level lists are merged with the warnings below, and any other key type
				// stops the run with an IllegalStateException.
				for (Map.Entry<?, ?> error : inspectionResult.getErrors().entrySet()) {
					if (error.getKey() instanceof AbstractURIPathSegmentResourceElement) {
						((AbstractURIPathSegmentResourceElement) error.getKey()).setClassInspectionValidationMessages((List) error.getValue(), context);
					} else if (error.getKey() instanceof IMDBSchemaElement) {
						imdbClassInspectionMessages.addAll((Collection<?>) error.getValue());
					} else {
						throw new IllegalStateException("snh! unhandled class: " + error.getKey().getClass().getName());
					}
				}
				imdbClassInspectionMessages.addAll(inspectionResult.getWarnings());
				// Schema errors and all warnings are stored together as the schema's Java-class
				// warnings.
				imdbSchemaElement.setJavaClassesWarnings(imdbClassInspectionMessages, context);

				reportInspection(showMessages, inspectionResult);

			} catch (IOException ex) {
				LNExceptionDialogCreator.newDialog(context).withTitle(UIText.DE("\u00dcberpr\u00fcfen")).
						withMessage(LNException.getMessageDataFrom(ex)).withThrowable(ex).show();
			}
		}

		/**
		 * The shown count is error-map entries plus warnings, so two resources with errors and one
		 * warning give 3, and only a total of exactly 1 selects the singular text.
		 */
		private void reportInspection(boolean showMessages, JavaClassInspectorGadget.InspectionResult inspectionResult) {
			if (showMessages) {
				if (inspectionResult.getErrors().isEmpty() && inspectionResult.getWarnings().isEmpty()) {
					LNOptionPane.showInformationMessage(this, UIText.DE("\u00dcberpr\u00fcfen"), UIText.DE("Die \u00dcberpr\u00fcfung wurde erfolgreich abgeschlossen. Es wurden keine Fehler gefunden!"));
				} else {
					LNOptionPane.showInformationMessage(this, UIText.DE("\u00dcberpr\u00fcfen"), UIText.iif(inspectionResult.getErrors().size() + inspectionResult.getWarnings().size() == 1)
							.thenDE("Die \u00dcberpr\u00fcfung wurde erfolgreich abgeschlossen. Es wurde ein Fehler gefunden und auf der entsprechenden Ressource notiert!")
							.otherwise("Die \u00dcberpr\u00fcfung wurde erfolgreich abgeschlossen. Es wurden %1 Fehler gefunden und auf den entsprechenden Ressourcen notiert!")
							.param("%1", inspectionResult.getErrors().size() + inspectionResult.getWarnings().size())
							.build());


				}
			}
		}

		/**
		 * Wraps a report viewer in a scrollable form and shows it in an OK-only dialog, since the
		 * cancel button is hidden.
		 */
		static class ClassListDialog {
			private final FormPanel formPanel = new FormPanel(true);

			static void show(UIContext context, SimpleTableReportViewer reportViewer) {
				ClassListDialog dialog = new ClassListDialog(reportViewer);

				DialogBuilder.forOKCancel(context)
						.owner(context)
						.content(dialog.formPanel)
						.title(UIText.DE("Klassen"))
						.cancelButtonHidden()
						.create().show();
			}

			ClassListDialog(SimpleTableReportViewer reportViewer) {
				buildLayout(reportViewer);
			}

			private void buildLayout(SimpleTableReportViewer reportViewer) {
				LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(InnerFormPanel.createWithNoGap(new Component[]{reportViewer}));
				formPanel.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
				formPanel.addColToFillIfSpaceAvailable(0);

				final Dimension dim = reportViewer.getPreferredSize();
				// Adds room for borders and buttons but caps the size, e.g. a 400x300 viewer gives
				// 450x410 and a 900x700 viewer gives 800x600.
				formPanel.setPreferredSize(new Dimension(Math.min(dim.width + 50, 800), Math.min(dim.height + 110, 600)));
			}
		}
	}
}
