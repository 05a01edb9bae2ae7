/*
 * Models a pipeline task node in a script tree and builds the context menus that grow it: while it
 * has no children the menu offers providers, and once it has children it offers transformers. The
 * paste target follows the same split, and sorting never moves the first child. The node keeps its
 * entries' outputs in step after an import, a child removal, a sort or an activation change,
 * mostly through each entry's updateOutput. When the script runs, the task created here hands the
 * whole element to a PipelineExecutor together with the context's data provider.
 */
package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DOMUserActions.CutOrCopyNodeUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.DeleteNodeUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeLabelEntry;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeUserActionList;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeUserActionListEntry;
import com.calnolio.common.dom.base.section.DOMUserActions.NodeUserActionList;
import com.calnolio.common.dom.base.section.DOMUserActions.RenameUserAction;
import com.calnolio.common.dom.base.section.DOMUserActions.SortChildrenUserAction;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.BinaryDataProviderElement;
import com.calnolio.common.dom.script.elements.providers.ExcelSheetInfoProviderElement;
import com.calnolio.common.dom.script.elements.providers.ExcelSheetProviderElement;
import com.calnolio.common.dom.script.elements.providers.InputFieldProviderElement;
import com.calnolio.common.dom.script.elements.providers.JDBCColumnMetaInfoProviderElement;
import com.calnolio.common.dom.script.elements.providers.JDBCTableMetaInfoProviderElement;
import com.calnolio.common.dom.script.elements.providers.JDBCTypeMetaInfoProviderElement;
import com.calnolio.common.dom.script.elements.providers.JavaCodeDataProviderElement;
import com.calnolio.common.dom.script.elements.providers.JavaCodeProviderElement;
import com.calnolio.common.dom.script.elements.providers.ScriptTableProviderElement;
import com.calnolio.common.dom.script.elements.providers.text.CSVFileProviderElement;
import com.calnolio.common.dom.script.elements.providers.text.TextFileProviderElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.elements.tasks.TaskElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.InputFieldTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.JDBCInsertTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.JDBCUpdateTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.JavaCodeDataTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.JavaCodeTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.RemoveDuplicatesTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.SendEMailTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.SortDataRowsTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.elements.transformers.TransformerFolderElement;
import com.calnolio.common.dom.script.elements.transformers.aggregatevalues.AggregateValueTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer.ChangeOutputTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.columntorowtransformer.ColumnToRowTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.csv.CSVTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.filtertransformer.FilterDataSetTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.res.CreateRQLResourceTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.res.ExecuteRQLServiceTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.res.UpdateRQLResourceTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.text.csv.CSVTextTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.text.fixedwidth.FixedWidthTextTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.text.xml.XMLTextTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.xml.XMLTransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.dialog.result.ResultMap;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class PipelineElement extends TaskElement {

	/**
	 * Menu entry that parent nodes use to create a pipeline; its symbol matches doGetSymbol and
	 * its label matches getTypeName.
	 */
	public static final NewNodeConfiguration NEW_NODE_CONFIGURATION = new NewNodeConfiguration(PipelineElement.class,
			UIText.DE("Pipeline"), Symbol.GRAPH_DIRECTED_16);
	
	/**
	 * One controller per element, created with the instance and returned unchanged by
	 * getEditController, so user-action state is tied to this node.
	 */
	private final DOMEditController editController = new EditController(this);
	
	/**
	 * Creates an empty pipeline; validateNode reports an error for it until a first child is
	 * added.
	 */
	public PipelineElement() {
		
	}
	
	/**
	 * Builds the pipeline from its stored XML element through the superclass, then defers the
	 * metadata repair below to the import handler.
	 */
	public PipelineElement(DOMImportExportHandler importExport, LNElement element) {
		super(importExport, element);
		
		// Registered as an import finalizer instead of run inline; it walks every descendant
		// through the tree iterator, so transformers inside nested folders are covered as well as
		// direct children.
		importExport.addImportFinalizer((dif, elem) -> {
			for (Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
					AbstractDOMNode node = it.next();
					if (node instanceof TransformerElement) {
						TransformerElement transformerElement = (TransformerElement)node;
						// Only transformers whose output type is flagged as equal to the input get
						// their output metadata overwritten with the input metadata, using the
						// import handler's execution context; all other transformers keep the
						// output metadata they were imported with.
						if (transformerElement.getOutputType().isEqualsInput()) {
							transformerElement.setOutputMetaData(importExport.getDOMExecutionContext(),
									transformerElement.getInputMetaData());
						}
					}
				}
		});
	}
	
	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("Pipeline");
	}
	
	@Override
	public void validateNode(final List<Data> errors) {
		super.validateNode(errors);
		if (getChildren().isEmpty()) {
			errors.add(UIText.DE("Bitte fügen Sie der Pipeline einen Provider hinzu!"));
		}
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext uiContext, final DOMDPSectionModel model,
			final boolean tabbed, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		return new DefaultTaskElementDPSection(uiContext, model, HelpID.create("ScriptDesigner.Pipeline"), mode, DefaultTaskElementDPSection.TaskParameterUsage.INPUT_AND_OUTPUT);
	}

	/**
	 * After the element's own flag changes, each direct child that is a PipelineEntryElement is
	 * told through implicitActivationChanged so it can react to the parent's new state; other
	 * child types are skipped.
	 */
	@Override
	public void setActivated(DOMUIContext uiContext, boolean activated) {
		super.setActivated(uiContext, activated);
		for (AbstractDOMNode child : getChildren()) {
			if (child instanceof PipelineEntryElement) {
				((PipelineEntryElement) child).implicitActivationChanged(uiContext);
			}
		}
	}

	@Override
	protected void childRemoved(DOMExecutionContext uiContext, AbstractDOMNode child, int index) {
		List<AbstractDOMNode> children = getChildren();
		// The cast assumes every child is a PipelineEntryElement; a child of another type at this
		// index would throw ClassCastException.
		if (index < children.size()) {
			((PipelineEntryElement) children.get(index)).updateOutput(uiContext);
		}
	}
	
	@Override
	protected void childrenSorted(DOMExecutionContext uiContext) {
		List<AbstractDOMNode> children = getChildren();
		if (!children.isEmpty()) {
			((PipelineEntryElement) children.get(0)).updateOutput(uiContext);
		}
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.GRAPH_DIRECTED_16;
	}

	@Override
	protected Task doCreateTask(final ProcessLogger logger, final ClassLoader classLoader) throws ScriptExecutionException {
		return new Task(logger, toString()) {
			@Override
			public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
				new PipelineExecutor(PipelineElement.this, context.getDataProvider()).execute(this, context);
			}
		};
	}

	/**
	 * Builds the transformer menu shown once a pipeline has children: a header label, two
	 * Java-code transformers, the extract, transform, save and dynamically loaded submenus, a
	 * separator and a folder entry. Every group is created on each call, and if any class loaded
	 * by name below is missing, the whole method fails with IllegalStateException instead of
	 * returning a partial menu.
	 */
	public static NewNodeUserActionList createNewTransformerUserActionList(final DOMExplorerDetailSection section,
			final AbstractDOMNode node) {
		
		try {
			// Section headers come from the template "%1 %2 %1", with %1 set to "---" and %2 to
			// the title, so a title T becomes "--- T ---". The same pattern repeats for each
			// header below.
			final NodeUserActionList transformerUserActionList = new NodeUserActionList(
					UIText.DE("Extrahieren"), null, section, node,
					NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
							UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
							.param("%2", UIText.DE("Daten extrahieren")).build()),
					
					CSVTextTransformerElement.NEW_NODE_CONFIGURATION,
					XMLTextTransformerElement.NEW_NODE_CONFIGURATION,
					FixedWidthTextTransformerElement.NEW_NODE_CONFIGURATION);
	
			// Groups record-level operations (sort, filter, aggregate, remove duplicates) and,
			// after a second header, column-level operations; each entry cascades its icon with
			// the small down marker.
			final NodeUserActionList reduplicateTransformerUserActionList = new NodeUserActionList(
					UIText.DE("Transformieren"), null, section, node, 
					NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
							UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
							.param("%2", UIText.DE("Datensätze transformieren")).build()),
					
					new NewNodeConfiguration(SortDataRowsTransformerElement.class, UIText.DE("Sortieren"), Symbol.createCascadingSymbol(Symbol.SORT_16, Symbol.SMALL_DOWN)),
					new NewNodeConfiguration(FilterDataSetTransformerElement.class, UIText.DE("Filtern"), Symbol.createCascadingSymbol(Symbol.FILTER_16, Symbol.SMALL_DOWN)),
					new NewNodeConfiguration(AggregateValueTransformerElement.class, UIText.DE("Aggregieren"), Symbol.createCascadingSymbol(Symbol.CHAPTER_16, Symbol.SMALL_DOWN)),
					new NewNodeConfiguration(RemoveDuplicatesTransformerElement.class, UIText.DE("Duplikate entfernen"), Symbol.createCascadingSymbol(Symbol.CHAPTER_16, Symbol.SMALL_DOWN)),
					
					NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
							UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
							.param("%2", UIText.DE("Spalten transformieren")).build()),
					
					new NewNodeConfiguration(ChangeOutputTransformerElement.class, UIText.DE("Spalten hinzufügen, ändern oder löschen"), Symbol.createCascadingSymbol(Symbol.BII_TABLE_SQL, Symbol.SMALL_DOWN)),
					new NewNodeConfiguration(ColumnToRowTransformerElement.class, UIText.DE("Spalten zu Zeilen"), Symbol.createCascadingSymbol(Symbol.COLUMN_16, Symbol.SMALL_DOWN)),
					new NewNodeConfiguration(RowToColumnTransformerElement.class, UIText.DE("Zeilen zu Spalten"), Symbol.createCascadingSymbol(Symbol.ROW_16, Symbol.SMALL_DOWN)));
			
			// Built as a mutable list rather than passed inline because some entries are
			// conditional; it is turned into an array only at the end, for the NodeUserActionList
			// constructor.
			List<NewNodeUserActionListEntry> saveTableList = new ArrayList<>();
			
			saveTableList.add(NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
				UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
				.param("%2", UIText.DE("SQL-Tabelle")).build()));
			
			saveTableList.add(JDBCInsertTransformerElement.NEW_NODE_CONFIGURATION);
			saveTableList.add(JDBCUpdateTransformerElement.NEW_NODE_CONFIGURATION);
			
			// The resource and service entries appear only while the REST feature preview is
			// active; when it is off, the list goes straight from the SQL-table entries to the
			// file entries.
			if (FeaturePreviewKey.REST.isActivated()) {
			    //fill rql resource
			    saveTableList.add(NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
                        UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
                        .param("%2", UIText.DE("RQL-Ressource")).build()));

			    saveTableList.add(CreateRQLResourceTransformerElement.NEW_NODE_CONFIGURATION);
			    saveTableList.add(UpdateRQLResourceTransformerElement.NEW_NODE_CONFIGURATION);

			    //execute service
			    saveTableList.add(NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
                        UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
                        .param("%2", UIText.DE("RQL-Service")).build()));
			    
                saveTableList.add(ExecuteRQLServiceTransformerElement.NEW_NODE_CONFIGURATION);
			}
			
			//continue with transformer list
			saveTableList.add(NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
				UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
				.param("%2", UIText.DE("Datei")).build()));
			
			saveTableList.add(CSVTransformerElement.NEW_NODE_CONFIGURATION);
			saveTableList.add(XMLTransformerElement.NEW_NODE_CONFIGURATION);
			
			saveTableList.add(NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
				UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
				.param("%2", UIText.DE("Variable")).build()));
			
			saveTableList.add(InputFieldTransformerElement.NEW_NODE_CONFIGURATION);
			saveTableList.add(FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION);
			
			saveTableList.add(NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
				UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
				.param("%2", UIText.DE("E-Mail")).build()));
			
			saveTableList.add(SendEMailTransformerElement.NEW_NODE_CONFIGURATION);
			
			final NodeUserActionList saveTableUserActionList = new NodeUserActionList(
					UIText.DE("Speichern"), null, section, node,
					saveTableList.toArray(new NewNodeUserActionListEntry[saveTableList.size()])	
			);
	
			// these transformers are loaded by name at runtime, so there is no
			// compile-time reference to them
			final NodeUserActionList calnoLioUserActionList = new NodeUserActionList(
					UIText.DE("CalnoLio"), null, section, node, 
					
					NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.GLOBAL("--- CalnoLio --- ")),
					new NodeUserActionList(UIText.DE("Daten in Buchungskreise importieren"), null,
							section, node, 
							new NewNodeConfiguration(Class.forName("com.calnolio.summa.shared.parsers.lnscript.transformer.InsertValueTransformerElement"),
									UIText.DE("Werte laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT)),
							new NewNodeConfiguration(Class.forName("com.calnolio.summa.shared.parsers.lnscript.transformer.InsertElementAttributeTransformerElement"),
									UIText.DE("Bezeichnungen laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT))
					),
					new NodeUserActionList(UIText.DE("Drill-down auf Buchungssatzebene"), null,
							section, node, 
							new NewNodeConfiguration(Class.forName("com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadAccountLinesTransformerElement"),
									UIText.DE("Kontozeilen laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT)),
							new NewNodeConfiguration(Class.forName("com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadPostingTransformerElement"),
									UIText.DE("Belegkopf laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT)),
							new NewNodeConfiguration(Class.forName("com.calnolio.summa.shared.parsers.lnscript.drilldown.FI_LoadPostingLinesTransformerElement"),
									UIText.DE("Belegzeilen laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT))
					),
					new NodeUserActionList(UIText.DE("Daten in Berichtseinheiten importieren"), null,
							section, node, 
                            new NewNodeConfiguration(Class.forName("com.calnolio.lib.grouprep1_shared.etl.ReportBookLoadValuesTransformerElement"),
                                    UIText.DE("Werte laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT)),
                            new NewNodeConfiguration(Class.forName("com.calnolio.lib.grouprep1_shared.etl.ReportBookDeleteValuesTransformerElement"),
                                    UIText.DE("Werte löschen"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT)),
                            new NewNodeConfiguration(Class.forName("com.calnolio.lib.grouprep1_shared.etl.ReportBookLoadValuesInTableElementTransformerElement"),
                                    UIText.DE("Tabellenwerte laden"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT)),
                            new NewNodeConfiguration(Class.forName("com.calnolio.lib.grouprep1_shared.etl.ReportBookDeleteValuesInTableElementTransformerElement"),
                                    UIText.DE("Tabellenwerte löschen"), Symbol.createCascadingSymbol(Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT))
                    )
			);
			// The top-level list returned to callers; its order here is the order of the menu.
			return new NewNodeUserActionList(section, node,
					NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
							UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
							.param("%2", UIText.DE("Transformer")).build()),
					JavaCodeTransformerElement.DEFAULT_CONFIGURATION,
					JavaCodeDataTransformerElement.DEFAULT_CONFIGURATION,
					transformerUserActionList, reduplicateTransformerUserActionList, saveTableUserActionList, calnoLioUserActionList,
					NewNodeConfiguration.SEPARATOR, TransformerFolderElement.NEW_NODE_CONFIGURATION);
		} catch (ClassNotFoundException e) {
			// Raised for the first of the name-loaded transformer classes that cannot be found,
			// wrapping the ClassNotFoundException.
			throw new IllegalStateException("LN.Transformer not in classpath!", e);
		}
	}
	
	/**
	 * Supplies the pipeline's context menu. Its content depends on the element's child count at
	 * the moment the menu is built, so the menu changes after the first child is added or the last
	 * one is removed.
	 */
	public static class EditController extends AbstractTaskElement.AbstractTaskElementEditController<PipelineElement> {
	
		public EditController(final PipelineElement element) {
			super(element);
		}
	
		@Override
		protected UserActionList doGetUserActionList(PipelineElement element, DOMExplorerDetailSection section) {
			final UserActionList userActionList = new UserActionList();
			// An empty pipeline can only receive a provider, so this branch offers the load menu;
			// once a child exists, the else branch offers transformers instead.
			if (element.getChildren().isEmpty()) {
				final NodeUserActionList otherUserActionList = new NodeUserActionList(
						UIText.DE("Sonstige"), null, section, element, 
						
						NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.GLOBAL("--- SQL ---")),
						JDBCTableMetaInfoProviderElement.NEW_NODE_CONFIGURATION,
						JDBCColumnMetaInfoProviderElement.NEW_NODE_CONFIGURATION,
						JDBCTypeMetaInfoProviderElement.NEW_NODE_CONFIGURATION,
						
						NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.GLOBAL("--- Excel ---")),
						ExcelSheetInfoProviderElement.NEW_NODE_CONFIGURATION
				);
	
				final NodeUserActionList fileProviderUserActionList = new NodeUserActionList(
						UIText.DE("Datei"), null, 
						section, element, 
						ExcelSheetProviderElement.NEW_NODE_CONFIGURATION,
						TextFileProviderElement.NEW_NODE_CONFIGURATION,
						CSVFileProviderElement.NEW_NODE_CONFIGURATION,
						BinaryDataProviderElement.NEW_NODE_CONFIGURATION
				);
				
				// Load group: the SQL, MDX and RQL provider modes from ProviderMode, then file
				// providers, input field, script table, the Java-code providers, a separator and
				// the metadata-info providers under the other submenu.
				userActionList.addChildren(new NewNodeUserActionList(section, element,
						NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
								UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---"))
								.param("%2", UIText.DE("Laden")).build()),
						ProviderMode.SQL.getNewNodeConfiguration(),
						ProviderMode.MDX.getNewNodeConfiguration(),
						ProviderMode.RQL.getNewNodeConfiguration(),
						fileProviderUserActionList,
						InputFieldProviderElement.DEFAULT_CONFIGURATION,
						ScriptTableProviderElement.NEW_NODE_CONFIGURATION,
						JavaCodeProviderElement.DEFAULT_CONFIGURATION,
						JavaCodeDataProviderElement.DEFAULT_CONFIGURATION,
						NewNodeConfiguration.SEPARATOR,
						otherUserActionList
					)
				);
			} else {
				userActionList.addChildren(PipelineElement.createNewTransformerUserActionList(section, element));
			}
			userActionList.addSeparator();
			
			// Two instances that differ only in the boolean flag, giving the separate cut and copy
			// entries.
			userActionList.add(new CutOrCopyNodeUserAction(section, element, true));
			userActionList.add(new CutOrCopyNodeUserAction(section, element, false));
			// Paste follows the same split as the new-node menus: an empty pipeline accepts
			// PipelineEntryElement nodes through the script-designer paste, while a non-empty one
			// accepts only TransformerElement nodes through the generic paste.
			if (element.getChildren().isEmpty()) {
				userActionList.add(new ScriptDesignerUserActions.PasteUserAction(section, element, PipelineEntryElement.class));
			} else {
				userActionList.add(new DOMUserActions.PasteUserAction(section, element, TransformerElement.class));
			}
			
			userActionList.add(new SortStepsUserAction(section, element));
			
			userActionList.add(new DeleteNodeUserAction(section, element));
			
			userActionList.addSeparator();
			userActionList.add(new RenameUserAction(section, element));
	
			userActionList.addSeparator();
			// Activation can be toggled only when the ancestors are activated; otherwise the entry
			// is shown but disabled.
			final ScriptDesignerUserActions.ActivateUserAction activate = new ScriptDesignerUserActions.ActivateUserAction(section, element);
			activate.setEnabled(element.isAncestorActivated());
			userActionList.add(activate);
	
			return userActionList;
		}
	}
	
	/**
	 * Sorting variant that keeps the first child where it is and lets the user reorder only the
	 * children after it.
	 */
	private static class SortStepsUserAction extends SortChildrenUserAction {
		private SortStepsUserAction(final DOMExplorerDetailSection section, final AbstractDOMNode node) {
			super(section, node);
			// Needs more than two children because the first one never moves: with three children,
			// two can be swapped, but with two children only one would be sortable.
			setEnabled(node.getChildren().size() > 2);
		}
	
		@Override
		protected void execute(ActionEvent e) {
			// unchangeable first node
			final List<AbstractDOMNode> children = new ArrayList<>(parentNode.getChildren());
			// The dialog receives only the sublist from index 1 on, with alphabetical sorting
			// turned off, so the user arranges the steps by hand.
			final ResultMap resultMap = new SortingDialogCreator.Builder().setUiContext(getUIContext())
					.setAlwaysAlphabeticallySortingAvailable(false)
					.setFormatter(cellContentFormatter)
					.setTitle(getName())
					.setElements(children.subList(1, children.size())).show();
			
			// Cancelling leaves the current order unchanged and skips the refresh.
			if (!resultMap.wasDialogCanceled()) {
				// The dialog's result under "sortedChildren" is copied into a new list, and the
				// fixed first child is put back at index 0 so sortChildren gets the complete child
				// list. Example: [P, T1, T2] with the dialog returning [T2, T1] becomes [P, T2,
				// T1].
				final List<AbstractDOMNode> sortedList = new ArrayList<>(
						(Collection<AbstractDOMNode>) resultMap.get("sortedChildren"));
				sortedList.add(0, children.get(0));
				parentNode.sortChildren(section.getUIContext(), sortedList);
				
				// The tree structure and the detail panel are refreshed after sortChildren so the
				// new order is shown.
				section.structureChanged(false);
				section.refreshDetailPanel();
			}
		}
	}
}
