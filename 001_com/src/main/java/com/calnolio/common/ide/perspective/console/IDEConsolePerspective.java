/*
 * Builds a console panel for one execution configuration. It has a toolbar to run, debug, resume,
 * step, stop or push the program, a console tab that prints process output, and a debugger tab
 * with method, variable and watch tables. The process is started, checked and stopped through the
 * IDE process manager under this panel's consoleId, and button states are recomputed from whether
 * that process runs. updateDebugPanelsBy stores a LocatableEventHandler whose locations fill the
 * method table; selecting a row rebuilds the variable tree and re-evaluates the watches for that
 * method index. Resuming, stepping or stopping drops the handler and empties the debug tables, and
 * the debugger tab is only built on the first debug run.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.action.useractions.CompileAction;
import com.calnolio.common.ide.credentials.CredentialsDialogCreator;
import com.calnolio.common.ide.debug.DebugUtils;
import com.calnolio.common.ide.debug.DebugVariableNode;
import com.calnolio.common.ide.debug.IDEDebugManager;
import com.calnolio.common.ide.debug.LocatableEventHandler;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfigurationType;
import com.calnolio.common.ide.execution.configuration.TaskBasedIDEExecutionConfiguration;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.lisa.util.AbstractMessageAppender;
import com.calnolio.lisa.util.MessageAppender;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.perspective.PerspectivePane;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.splitpane.LNMultiSplitPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedSectionPane;
import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.DefaultLNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellInfo;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModelEvent;
import com.calnolio.lisa.widgets.treetable.TreeDataItem;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.sun.jdi.Location;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ln.base_binding.ValueChangeListener;
import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.IteratorUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.optionpane.Answer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEConsolePerspective extends InnerFormPanel implements IDEPerspective {
	/**
	 * Node classes the constructor's node listener reports as supported; only executables are of
	 * interest.
	 */
	private static final NodeClassSet nodeClasses = NodeClassSet.of(IDEExecutable.class);

	private final IDEContext ideContext;
	private final IDEExecutionConfiguration executionConfiguration;
	/**
	 * Key for this console's process in the process manager; every start, stop, running check and
	 * push uses it, and each panel creates its own.
	 */
	private final UUID consoleId;

	private final LNButton runButton = LNButton.createToolbarButton(Text.NIL, Symbol.TRIANGLE_GREEN_16, UIText.DE("Ausf\u00fchrung starten"));
	private final LNButton debugButton = LNButton.createToolbarButton(Text.NIL, Symbol.BUG_16, UIText.DE("Im Debug-Modus ausf\u00fchren"));
	private final LNButton resumeButton = LNButton.createToolbarButton(Text.NIL, Symbol.TRIANGLE_YELLOW_16, UIText.DE("Ausf\u00fchrung fortsetzen"));
	private final LNButton stepOverButton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_DOWN_16, UIText.DE("Ausf\u00fchrungszeile \u00fcberspringen"));
	private final LNButton stopButton = LNButton.createToolbarButton(Text.NIL, Symbol.SQUARE_RED_16, UIText.DE("Ausf\u00fchrung stoppen"));
	private final LNButton pushButton = LNButton.createToolbarButton(Text.NIL, Symbol.TRIANGLE_BLUE_16, Text.valueOf("Push App"));
	private final LNButton clearButton = LNButton.createToolbarButton(Text.NIL, Symbol.GARBAGE_16, UIText.DE("Anzeige l\u00f6schen"));

	/**
	 * The console tab is added in buildLayout and the debugger tab is appended later, so the tab
	 * count tells whether debugging has been set up.
	 */
	private final DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();

	private final LNTable methodTable = new LNTable();
	private final LNTreeTable variableTable = new LNTreeTable();
	private final WatchTreeTable watchTable = new WatchTreeTable();
	private final FormPanel watchPanel = new FormPanel(true);
	private final LNMultiSplitPane<JComponent> splitPane = LNMultiSplitPane.createHorizontal();

	/**
	 * Held in a field so disposeConsole can remove the same listener instance the constructor
	 * added.
	 */
	private final ValueChangeListener<IDEPanel.State> stateListener = (value, oldState, newState) -> onIdeStateChanged(newState);
	private final ConsoleOutput consoleOutput = new ConsoleOutput();

	/**
	 * Set through ConsoleOutput when a two-way link is reported; together with a running process
	 * it enables the push button.
	 */
	private boolean bidirectionalCommunication = false;
	/**
	 * Handler of the current suspension; non-null only while a debug event is pending, which is
	 * what enables resume and step over. Set by updateDebugPanelsBy, cleared by resumeVM and
	 * stopProcess.
	 */
	private LocatableEventHandler eventHandler;
	/**
	 * Locations listed in the method table, also read by the method table's format model to grey
	 * out rows; null when no event is active.
	 */
	@Nullable
	private List<Location> locations;

	public IDEConsolePerspective(IDEContext ideContext, IDEExecutionConfiguration executionConfiguration) {
		this.ideContext = ideContext;
		this.executionConfiguration = executionConfiguration;

		// Only VM configurations tie the console to a node: when the resolved executable is an
		// AbstractIDENode and is killed, the console is disposed with it. Other types, or
		// executables of another class, get no such listener.
		if (executionConfiguration.getType() == IDEExecutionConfigurationType.VM) {
			TaskBasedIDEExecutionConfiguration taskConfiguration = (TaskBasedIDEExecutionConfiguration) executionConfiguration;
			IDEExecutable resolve = taskConfiguration.getExecutable(ideContext.getExternalAccessManager().getNodeResolver());
			if(resolve instanceof AbstractIDENode) {
				((AbstractIDENode)resolve).registerIDENodeListener(new IDENodeListener() {
					@Override
					public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
						disposeConsole();
					}

					@Override
					public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent e) {
					}

					@Override
					public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
					}

					@Override
					public NodeClassSet getSupportedNodeClasses() {
						return nodeClasses;
					}
				});
			}
		}

		// consoleId must be set before updateButtons below asks the process manager whether it
		// runs; the listener above only reads it later, when it is invoked.
		consoleId = DataUtils.createUUID();
		buildLayout();

		// Lets the console stop its process when the IDE shuts down; disposeConsole removes this
		// registration again.
		ideContext.getIDEPanel().propCurrentState().addChangeListener(stateListener);

		updateButtons();
		updateVisibility();
	}

	@Override
	public void initIDEPerspective(IDEContext ideContext) {
		// intentionally left blank
	}

	@Override
	public void refresh() {
		// intentionally left blank
	}

	@Override
	@Nullable
	public String getShowActionID() {
		return null;
	}

	@Override
	public LNPanel getComponent() {
		return this;
	}

	@NotNull
	@Override
	public Data getPerspectiveTitle() {
		return executionConfiguration.getName();
	}

	@Override
	public PerspectivePaneModel.Location getDefaultLocation() {
		return PerspectivePaneModel.Location.BOTTOM;
	}

	@Override
	public IDEContext getUIContext() {
		return ideContext;
	}

	/**
	 * doClick fires the button's listener, so a call takes the same path as a toolbar click,
	 * including the validity, compilation and credential checks in startRun.
	 */
	public void start(boolean debugMode) {
		if (!debugMode) {
			runButton.doClick();
		} else {
			debugButton.doClick();
		}

		ideContext.getIDEPanel().makeVisible(this);
	}

	/**
	 * Closing an idle console disposes it at once; with a running process the user must answer OK
	 * to a warning that hiding ends the process, and any other answer leaves the console open.
	 */
	public Action createCloseAction(PerspectivePane owner) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				if (!ideContext.getProcessManager().isProcessRunning(consoleId) || confirmClose()) {
					disposeConsole();
				}
			}

			private boolean confirmClose() {
				return LNOptionPane.showOKCancelDialog(
						owner.getXWindow(), UIText.DE("Ausblenden"), UIText.DE("Der Prozess wird beim Ausblenden beendet!")
				) == Answer.YES;
			}
		};
	}

	public boolean isRunning() {
		return ideContext.getProcessManager().isProcessRunning(consoleId);
	}

	@Override
	public boolean shouldBeRestored() {
		return false;
	}

	/**
	 * Passing null clears the debug state: no locations, an empty method table and an empty
	 * variable tree. With a handler, index 0 is shown first and the source view is focused on the
	 * event's location before the buttons are refreshed, which enables resume and step over while
	 * the process runs.
	 */
	public void updateDebugPanelsBy(LocatableEventHandler eventHandler) {
		this.eventHandler = eventHandler;
		locations = eventHandler == null ? null : eventHandler.extractMethodNames();

		methodTable.setModel(new MethodTableModel(locations));
		refreshDebugView(0);

		if (eventHandler != null) {
			eventHandler.focusLocationInSourceCode();
		}

		updateButtons();
		updateVisibility();
	}

	public UUID getConsoleUUID() {
		return consoleId;
	}

	/**
	 * Has the debug manager refresh every source code tab each time this console becomes visible.
	 */
	public void madeVisible() {
		ideContext.getDebugManager().updateAllSourceCodeTabs(ideContext);
	}

	void resume() {
		resumeVM(true);
	}

	/**
	 * The handler's step request must come before resumeVM, because resumeVM sets eventHandler to
	 * null; false passes fromBreakpoint as false. Without a pending event nothing happens.
	 */
	void stepOver() {
		if (eventHandler != null) {
			eventHandler.stepOver();
			resumeVM(false);
		}
	}

	/**
	 * Compares by identity, so an equal but distinct configuration object does not match.
	 */
	boolean matchesConfiguration(IDEExecutionConfiguration executionConfiguration) {
		return this.executionConfiguration == executionConfiguration;
	}

	/**
	 * A tab count of one means only the console tab exists, so the debugger tab is built on the
	 * first debug run and later calls do nothing.
	 */
	private void ensureDebugTab() {
		if (tabModel.getTabCount() == 1) {
			buildDebugPanel();
			updateButtons();
			updateVisibility();
		}
	}

	/**
	 * Resumes the suspended VM, marks the process as no longer suspended and empties the method
	 * and variable tables so frame data from the old event isn't shown while it runs. Does nothing
	 * when no event is pending, for example on a second click.
	 */
	private void resumeVM(boolean fromBreakpoint) {
		if (eventHandler != null) {
			eventHandler.handleResumeVM(fromBreakpoint);
			eventHandler = null;
			ideContext.getProcessManager().getVmIsSuspended(consoleId).set(false);
			updateButtons();
			methodTable.setModel(new MethodTableModel(null));
			variableTable.setModel(new VariableTableModel(DebugVariableNode.EMPTY));
		}
	}

	private void buildLayout() {
		// Greys out method rows whose location has no line information; JDI reports lineNumber -1
		// for those. The bounds check leaves any row outside the current locations list, or every
		// row while the list is null, on the plain format.
		DefaultLNTableFormatModel methodFormatModel = new DefaultLNTableFormatModel() {
			private final LNCellFormat disabledFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

			{
				disabledFormat.setBackground(LNCellBackground.UNIQUE_WHITE_DISABLED);
			}

			public LNCellFormat getCellFormat(int rowIdx, int columnIdx, boolean columnHeader) {
				LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;

				if (IDEConsolePerspective.this.locations != null && rowIdx >= 0 && rowIdx < IDEConsolePerspective.this.locations.size()) {
					Location location = IDEConsolePerspective.this.locations.get(rowIdx);
					if (location != null && location.lineNumber() == -1) {
						cellFormat = this.disabledFormat;
					}
				}

				return cellFormat;
			}
		};
		methodTable.setFormatModel(methodFormatModel);

		InnerFormPanel actionPanel = new InnerFormPanel();
		VerticalFormFlowLayout actionPanelLayout = VerticalFormFlowLayout.createEmbeddedDefault(actionPanel);
		actionPanelLayout.addRow(runButton);
		actionPanelLayout.addRow(debugButton);
		actionPanelLayout.addRow(resumeButton);
		actionPanelLayout.addRow(stepOverButton);
		actionPanelLayout.addRow(stopButton);
		actionPanelLayout.addRow(pushButton);
		actionPanelLayout.addRow(clearButton);

		// Column 0 holds the vertical toolbar and column 1 the tabbed pane; only column 1 and row
		// 0 take up spare space.
		FormLayout mainLayout = FormLayout.createEmbeddedDefault(this);
		mainLayout.add(0, 0, actionPanel, FormAlignment.VERTICAL_FILL);

		LNTabbedPane consolePane = LNTabbedSectionPane.createForSection(tabModel, SwingConstants.TOP);
		tabModel.addTab(LNScrollPane.create(consoleOutput.textArea), UIText.DE("Konsole"));
		mainLayout.add(1, 0, consolePane, FormAlignment.BOTH_FILL);
		mainLayout.addColumnToFillIfSpaceAvailable(1);
		mainLayout.addRowToFillIfSpaceAvailable(0);

		// Both run buttons go through startRun with the mode values documented there; startProcess
		// treats any mode above 0 as a debug run.
		runButton.addActionListener(actionEvent -> startRun(0));
		debugButton.addActionListener(actionEvent -> startRun(9009));
		resumeButton.addActionListener(actionEvent -> resume());
		stepOverButton.addActionListener(actionEvent -> stepOver());
		stopButton.addActionListener(actionEvent -> stopProcess());
		pushButton.addActionListener(actionEvent -> pushApp());
		clearButton.addActionListener(actionEvent -> consoleOutput.clearText());
	}

	/**
	 * Called once through ensureDebugTab; builds the three-pane debugger tab with method locations
	 * on the left, the variable tree in the middle and the editable watch list on the right.
	 */
	private void buildDebugPanel() {
		methodTable.setModel(new MethodTableModel(null));
		methodTable.getFormatModel().setColumnAdjustingWidth(0, 1.0);
		methodTable.getDefaultColumnLabelCellFormat().setHorizontalAlignment(SwingConstants.LEFT);

		LNTableSelectionListener methodTableListener = new LNTableSelectionListener() {
			public void selectionWillChange(LNTableSelectionEvent lnTableSelectionEvent) throws SelectionVetoException {
			}

			// A first selected row of -1 means nothing is selected and is ignored; any other row
			// shows variables and watches for that method index.
			public void selectionChanged(LNTableSelectionEvent lnTableSelectionEvent) {
				int selectedRowIdx = lnTableSelectionEvent.getNewSelection().getFirstSelectedRow();
				if (selectedRowIdx > -1) {
					IDEConsolePerspective.this.refreshDebugView(selectedRowIdx);
				}
			}
		};
		methodTable.getSelectionModel().addSelectionListener(methodTableListener);

		InnerFormPanel leftPane = new InnerFormPanel();
		leftPane.setMinimumSize(new Dimension(10, 10));
		FormLayout leftLayout = FormLayout.create(leftPane, FormGap.DEFAULT_GAP, true);
		leftLayout.add(0, 0, methodTable, FormAlignment.BOTH_FILL);
		leftLayout.addColumnToFillIfSpaceAvailable(methodTable);
		leftLayout.addRowToFillIfSpaceAvailable(methodTable);

		InnerFormPanel middlePane = new InnerFormPanel();
		middlePane.setMinimumSize(new Dimension(10, 10));
		FormLayout middleLayout = FormLayout.create(middlePane, FormGap.DEFAULT_GAP, true);

		variableTable.setModel(new VariableTableModel(DebugVariableNode.EMPTY));
		variableTable.setRootVisible(false);
		variableTable.getFormatModel().setColumnAdjustingWeight(0, 1.0);

		middleLayout.add(0, 0, variableTable, FormAlignment.BOTH_FILL);
		middleLayout.addColumnToFillIfSpaceAvailable(variableTable);
		middleLayout.setColumnToCrunchIfNecessary(variableTable, 10);
		middleLayout.addRowToFillIfSpaceAvailable(variableTable);

		watchTable.setModel(new WatchTableModel());
		watchTable.setFormatModel(new WatchFormatModel(watchTable));
		watchTable.setRootVisible(false);
		watchTable.getFormatModel().setColumnAdjustingWeight(0, 1.0);

		LNToggleButton addButton = LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.ROW_ADD_16, Text.NIL, false);
		// Appends an empty watch row under the watch root, which the user fills through the editor
		// from WatchFormatModel. Both the tree model and the format model are reset so the new row
		// and its editor appear.
		addButton.addActionListener(actionEvent -> {
			EditableRootNode rootNode = watchTable.getModel().getRoot();
			rootNode.addChild(new DebugVariableNode(rootNode, null, ""));
			watchTable.getModel().fireTreeTableTotalReset();
			watchTable.getFormatModel().fireReset();
		});

		LNToggleButton removeButton = LNToggleButton.createToolbarToggleButton(Text.NIL, Symbol.ROW_DELETE_16, Text.NIL, false);
		// Removes the selected watch rows; selected nodes that are not direct watch rows match
		// nothing in the root's list and stay as they are.
		removeButton.addActionListener(actionEvent -> {
			watchTable.getModel().getRoot().removeChildren(watchTable.getSelectionModel().getSelection().getSelectedNodes());
			watchTable.getModel().fireTreeTableTotalReset();
			watchTable.getFormatModel().fireReset();
		});

		InnerFormPanel watchToolbarPanel = new InnerFormPanel();
		HorizontalFormFlowLayout watchToolbarLayout = HorizontalFormFlowLayout.createForToolBarButtons(watchToolbarPanel);
		watchToolbarLayout.addColumn(addButton);
		watchToolbarLayout.addColumn(removeButton);

		InnerFormPanel rightPane = new InnerFormPanel();
		rightPane.setMinimumSize(new Dimension(10, 10));
		FormLayout rightLayout = FormLayout.create(rightPane, FormGap.DEFAULT_GAP, true);
		rightLayout.add(0, 0, watchTable, FormAlignment.NORTH_FILL);
		rightLayout.add(1, 0, watchToolbarPanel, FormAlignment.NORTHWEST);
		rightLayout.addColumnToFillIfSpaceAvailable(watchTable);
		rightLayout.setColumnToCrunchIfNecessary(watchTable, 10);
		rightLayout.addRowToFillIfSpaceAvailable(watchTable);

		FormLayout debugPanelLayout = FormLayout.createEmbeddedDefault(watchPanel);
		splitPane.fill(Arrays.asList(leftPane, middlePane, rightPane));
		debugPanelLayout.add(0, 0, splitPane, FormAlignment.BOTH_FILL);
		debugPanelLayout.addColumnToFillIfSpaceAvailable(splitPane);
		debugPanelLayout.addRowToFillIfSpaceAvailable(splitPane);

		tabModel.addTab(watchPanel, UIText.DE("Debugger"));
	}

	/**
	 * @param mode 0 for a normal run, 9009 for a debug run.
	 */
	private void startRun(int mode) {
		// Pending edits in the IDE panel are committed first so the run sees the current state of
		// the project.
		LNSwingUtilities.commitChanges(ideContext.getIDEPanel());

		consoleOutput.clearText();

		DynamicIDEJavaEnvironment.CompilationState state = ((IDERootNode) ideContext.getIDEPanel().propRootNode().get()).getJavaEnvironment().getState();
		// Compiles first only when the project is INVALID and the task-based configuration asks
		// for compiling before a run; the state is read again so the checks below see the result
		// of that compile.
		if (state == DynamicIDEJavaEnvironment.CompilationState.INVALID && executionConfiguration instanceof TaskBasedIDEExecutionConfiguration &&
				((TaskBasedIDEExecutionConfiguration) executionConfiguration).isCompileBeforeRun()) {
			ideContext.getAcceleratorManager().getActionListener("ACTION_COMPILE_PROJECT").actionPerformed(null);
			state = ((IDERootNode) ideContext.getIDEPanel().propRootNode().get()).getJavaEnvironment().getState();
		}

		// Checked in order: an incomplete configuration prints a request to complete it, a
		// compilation state other than VALID prints its description, and a task-based run without
		// a saved password opens the credentials dialog with startProcess as its callback.
		if (!executionConfiguration.isValid()) {
			consoleOutput.appendLine(UIText.textDE("Bitte vervollst\u00e4ndigen Sie zuerst die Konfiguration der Elemente '%1'!")
					.param("%1", executionConfiguration.getName()).build());
		} else if (state != DynamicIDEJavaEnvironment.CompilationState.VALID) {
			consoleOutput.appendLine(state.getDescription());
		} else if (executionConfiguration instanceof TaskBasedIDEExecutionConfiguration && !ideContext.getCredentialsManager().isSavePassword()) {
			CredentialsDialogCreator.showDialog(ideContext.getXWindow(), ideContext, () -> startProcess(mode));
		} else {
			startProcess(mode);
		}
	}

	/**
	 * @param mode 0 for a normal run, 9009 for a debug run.
	 */
	private void startProcess(int mode) {
		// Buttons are disabled before the start, and the process manager is handed updateButtons
		// to recompute them. Validity is checked again because this can also run later as the
		// credentials dialog callback.
		disableButtons();

		if (executionConfiguration.isValid()) {
			ideContext.getProcessManager().startNewProcess(consoleId, consoleOutput, executionConfiguration, this::updateButtons, mode, this);
			// Any positive mode counts as debug and makes sure the debugger tab exists.
			if (mode > 0) {
				ensureDebugTab();
			}
		} else {
			consoleOutput.clearText();
			consoleOutput.append(Text.valueOf("No valid configuration found!"));
		}
	}

	/**
	 * Compiles the project, then checks the result on a later event-queue turn through
	 * pushAppWhenReady.
	 */
	private void pushApp() {
		CompileAction.compile(ideContext);

		SwingUtilities.invokeLater(this::pushAppWhenReady);
	}

	@SneakyThrows
	private void pushAppWhenReady() {
		try {
			if(((IDERootNode) ideContext.getIDEPanel().propRootNode().get()).getJavaEnvironment().getState() == DynamicIDEJavaEnvironment.CompilationState.COMPILING){
				SwingUtilities.invokeLater(this::pushAppWhenReady);
				return;
			}
		} catch (RuntimeException e) {
			throw unwrapException(e);
		}

		switch ((IDENodeValidationState) ((IDERootNode) ideContext.getIDEPanel().propRootNode().get()).getSubTreeValidationState().get()) {
			case ERROR:
			case INVALID_VERSION:
			case UNKNOWN:
				LNOptionPane.showErrorMessage(ideContext.getXWindow(), UIText.DE("Push App"), UIText.DE("Das Projekt enth\u00e4lt Fehler."));
				break;
			case VALIDATING:
			case SCHEDULED:
				// Each retry appends RESCHEDULE to the console, so the output shows how often
				// validation was still pending.
				consoleOutput.append(Text.valueOf("RESCHEDULE"));
				SwingUtilities.invokeLater(this::pushAppWhenReady);
				break;
			case WARNING:
			case VALID:
				IDEMainClass mainClass = selectStartupClass(ideContext);
				try {
					PleaseWaitFactory.showIfNecessary(ideContext, UIText.DE("App wird \u00fcbertragen..."),
							() -> {
								File file = ProgramExporter.exportProgram(ideContext, mainClass, consoleOutput);

								try {
									// A null file from the exporter means nothing is sent to the
									// process.
									if (file != null) {
										pushAppFile(ideContext, consoleId, file);
									}
								} catch (Exception e) {
									throw unwrapException(e);
								}

								return null;
							}
					);

					LNOptionPane.showInformationMessage(ideContext.getXWindow(), UIText.DE("Push App"), UIText.DE("Die App wurde \u00fcbertragen."));
				} catch (ExecutionException e) {
					Data errorMessage = LNException.getMessageDataFrom(e);
					LNOptionPane.showErrorMessage(ideContext.getXWindow(), UIText.DE("Push App"), errorMessage);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the absolute path of the exported file as a PushAppPacket to the process entry
	 * registered under id; the push button is usable only while that process runs with a two-way
	 * link.
	 */
	private static void pushAppFile(@NotNull IDEContext ideContext, @NotNull UUID id, @NotNull File appFile) {
		IDEProcessManager.PushAppPacket packet = new IDEProcessManager.PushAppPacket(appFile.getAbsolutePath());

		ideContext.getProcessManager().getProcessEntry(id).sendOrder(packet);
	}

	/**
	 * The stop and clear buttons are left as they are.
	 */
	private void disableButtons() {
		runButton.setUsable(false);
		debugButton.setUsable(false);
		resumeButton.setUsable(false);
		stepOverButton.setUsable(false);
		pushButton.setUsable(false);
	}

	/**
	 * Drops the event handler before stopping, so a later resume or step does nothing, then resets
	 * all three debug tables, which also discards the watch expressions, and disables this
	 * console's breakpoints in the debug manager.
	 */
	private void stopProcess() {
		eventHandler = null;
		ideContext.getProcessManager().stopProcess(consoleId);
		updateButtons();
		methodTable.setModel(new MethodTableModel(Collections.emptyList()));
		variableTable.setModel(new VariableTableModel(DebugVariableNode.EMPTY));
		watchTable.setModel(new WatchTableModel());
		ideContext.getDebugManager().setAllBreakpointsActivationStateForConsole(consoleId, ideContext, IDEDebugManager.BreakPointActivationState.DISABLED);
		LNSwingUtilities.validateAndRepaint(watchPanel);
	}

	/**
	 * Shows the variable tree for the given method index, or the empty tree without a handler,
	 * then re-evaluates each watch. The text before the first "=" of a watch row's display value
	 * is trimmed and taken as the expression, so "count = 5" becomes "count" and is evaluated for
	 * this index; rows without "=" stay unchanged. The loop walks the copy returned by
	 * getChildren, so replacing children inside it does not disturb the iteration.
	 */
	private void refreshDebugView(int methodIndex) {
		variableTable.setModel(new VariableTableModel(eventHandler != null ? eventHandler.createRootNode(methodIndex) : DebugVariableNode.EMPTY));

		if (!watchTable.getModel().getRoot().getChildren().isEmpty()) {
			EditableRootNode rootNode = watchTable.getModel().getRoot();
			for (DebugVariableNode extendedNode : watchTable.getModel().getRoot().getChildren()) {
				String dv = extendedNode.getDisplayValue();
				int eq = dv.indexOf("=");
				if (eq > -1) {
					final String query = dv.substring(0, eq).trim();
					rootNode.replaceChild(extendedNode, eventHandler == null ? new DebugVariableNode(rootNode, null, query)
							: eventHandler.createNodeForStatement(query, methodIndex, rootNode));
				}
			}
		}

		watchTable.getModel().fireTreeTableTotalReset();
		// The format model gets the same index and handler so a watch edited by hand is evaluated
		// in the same context.
		watchTable.getFormatModel().update(methodIndex, eventHandler);

		LNSwingUtilities.validateAndRepaint(watchPanel);
	}

	/**
	 * Run and debug are usable only without a running process and stop only with one; push needs a
	 * running process plus a two-way link, and resume and step over need a running process plus a
	 * pending debug event.
	 */
	private void updateButtons() {
		boolean processIsRunning = ideContext.getProcessManager().isProcessRunning(consoleId);

		runButton.setUsable(!processIsRunning);
		debugButton.setUsable(!processIsRunning);
		pushButton.setUsable(processIsRunning && bidirectionalCommunication);
		resumeButton.setUsable(processIsRunning && eventHandler != null);
		stepOverButton.setUsable(processIsRunning && eventHandler != null);
		stopButton.setUsable(processIsRunning);
	}

	private void updateVisibility() {
		// The push button is shown only for CLIENT configurations; for other types it stays hidden
		// whatever updateButtons decides.
		pushButton.setVisible(executionConfiguration.getType() == IDEExecutionConfigurationType.CLIENT);
	}

	/**
	 * On IDE shutdown this console's process is stopped and the console unregistered from the
	 * process manager.
	 */
	private void onIdeStateChanged(IDEPanel.State state) {
		if (state == IDEPanel.State.SHUTDOWN) {
			ideContext.getProcessManager().unregisterConsoleAndStopProcess(consoleId);
		}
	}

	/**
	 * Stops the process, removes the state listener added in the constructor and deregisters this
	 * perspective from the IDE panel; used by the close action and by the executable's kill
	 * notification.
	 */
	private void disposeConsole() {
		ideContext.getProcessManager().unregisterConsoleAndStopProcess(consoleId);
		ideContext.getIDEPanel().propCurrentState().removeChangeListener(stateListener);
		ideContext.getIDEPanel().deregisterPerspective(this);
	}

	@Nullable
	private static IDEMainClass selectStartupClass(IDEContext ideContext) {
		IDERootNode rootNode = (IDERootNode) ideContext.getIDEPanel().propRootNode().get();
		assert rootNode != null;

		return MainClassChooser.chooseMainClass(ideContext);
	}

	/**
	 * Receives process output through the process manager and writes it into the read-only console
	 * text area. Appending and clearing are synchronized on this object so they do not overlap.
	 */
	private class ConsoleOutput extends AbstractMessageAppender implements ConsoleAppender {
		private final LNTextArea textArea = new LNTextArea();

		private ConsoleOutput() {
			textArea.setFakePreferredSize(true, false);
			textArea.setOpaque(true);
			textArea.setBorder(BorderFactory.getDefaultBorderFactory().createTextBorder(textArea));
			textArea.setRequestFocusEnabled(true);
			textArea.setEditable(false);
		}

		@Override
		public synchronized void append(@NotNull Data message) {
			// Each message is prefixed with the current UTC time of day, formatted with the base
			// locale's data format context, and a colon; no line separator is added here.
			textArea.append(UTC.now().getTimeOfDay().format(BaseLocaleManager.getDataFormatContext()).stringValue() + ": " + message.toString());
		}

		@Override
		public synchronized void appendError(@NotNull Data message, Throwable ex) {
			// Writes the message followed by the line separator, then hands the throwable to the
			// inherited single-argument appendError.
			textArea.append(message.toString() + System.getProperty("line.separator"));

			appendError(ex);
		}

		private synchronized void clearText() {
			textArea.setText("");
		}

		@Override
		public void setBidirectionalCommunicationEstablished(boolean bidirectionalCommunicationEstablished) {
			// Records whether a two-way link is established and refreshes the buttons, so push
			// becomes usable or not.
			IDEConsolePerspective.this.bidirectionalCommunication = bidirectionalCommunicationEstablished;
			IDEConsolePerspective.this.updateButtons();
		}
	}

	/**
	 * Builds a dialog listing every IDEMainClass node found in the project tree, in tree-iteration
	 * order, so the user can pick the one to start.
	 */
	private static class MainClassChooser {
		private final FormPanel panel = new FormPanel(true);
		private final ListSelectionField selector;
		private boolean hasMainClass = false;

		static IDEMainClass chooseMainClass(IDEContext ideContext) {
			MainClassChooser chooser = new MainClassChooser(ideContext);
			XOKCancelDialog dialog = DialogBuilder.forOKCancel(ideContext).owner(ideContext).title(UIText.DE("Startelement w\u00e4hlen")).content(chooser.panel).create();

			// With no main classes the dialog is never shown: it is canceled and an error appears,
			// so the method returns null.
			if (chooser.hasMainClass) {
				dialog.show();
			} else {
				dialog.cancel();
				LNOptionPane.showErrorMessage(ideContext.getXWindow(), UIText.DE("Startelement w\u00e4hlen"), UIText.DE("Kein Startelement vorhanden."));
			}

			if (dialog.isCanceled()) {
				return null;
			} else {
				return chooser.selectedMainClass();
			}
		}

		/**
		 * The caption and selector are laid out only when at least one main class exists;
		 * hasMainClass records that for chooseMainClass.
		 */
		private MainClassChooser(IDEContext ideContext) {
			IDENode rootNode = (IDENode) ideContext.getIDEPanel().propRootNode().get();
			IteratorUtil.ClassFilterIterator iterator = new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(rootNode), IDEMainClass.class);

			DefaultLNComboBoxModel model = new DefaultLNComboBoxModel(IteratorUtil.buildList(iterator));

			selector = new ListSelectionField(model);
			if (model.getSize() > 0) {
				hasMainClass = true;

				FormLayout panelLayout = panel.getFormLayout();
				panelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Element f\u00fcr den Programmstart:")), FormAlignment.LABEL_WEST);
				panelLayout.add(1, 0, selector, FormAlignment.WEST);
			}
		}

		private IDEMainClass selectedMainClass() {
			return (IDEMainClass) selector.getCellEditorValue();
		}
	}

	/**
	 * Gives each top-level watch row a string editor. watchIndex and handler are set through
	 * update from refreshDebugView, and edits are evaluated against them.
	 */
	private static class WatchFormatModel extends DefaultLNTreeTableFormatModel {
		private LNCellFormat cellFormat = null;
		private final WatchTreeTable treeTable;
		private int watchIndex = -1;
		private LocatableEventHandler handler;

		private WatchFormatModel(WatchTreeTable treeTable) {
			this.treeTable = treeTable;
		}

		@Override
		public LNCellFormat getCellFormat(Object node, int row, boolean selected) {
			final DebugVariableNode debugVariableNode = (DebugVariableNode) node;
			// Only direct children of the watch root are editable; nested result nodes and null
			// get no format of their own.
			if (debugVariableNode == null || !(debugVariableNode.getParent() instanceof EditableRootNode)) return null;

			// A new format and editor are created on every call, bound to that row's node; the
			// field only keeps the last one.
			cellFormat = new LNCellFormat();
			cellFormat.setCellEditor(new StringField() {
				@Override
				public void commitEditing() {
					// The edited text replaces the row with a node evaluated for the current
					// method index; without a handler the edit is committed but the row is not
					// replaced.
					super.commitEditing();

					if (handler != null) {
						EditableRootNode rootNode = treeTable.getModel().getRoot();
						rootNode.replaceChild(debugVariableNode, handler.createNodeForStatement(getStringValue(), watchIndex, rootNode));
						treeTable.getModel().fireTreeTableTotalReset();
					}
				}

				@Override
				public void startEditing(LNCellInfo context) {
					// Editing starts from the trimmed text before the first "=", so "x = 3"
					// becomes "x"; null or text without "=" starts as an empty string.
					String statement = (String) context.getCellContent();
					if(statement!=null && statement.contains("=")) {
						statement = statement.substring(0, statement.indexOf("=")).trim();
						context.setCellContent(statement);
					} else {
						context.setCellContent("");
					}

					super.startEditing(context);
				}
			});

			return cellFormat;
		}

		void fireReset() {
			this.fireTreeTableModelEvent(new LNTreeTableModelEvent(this, LNTreeTableModelEvent.Type.TOTAL_RESET));
		}

		/**
		 * Stores the method index and handler for later edits and fires a total reset so formats
		 * are requested again.
		 */
		void update(int watchIndex, LocatableEventHandler handler) {
			this.watchIndex = watchIndex;
			this.handler = handler;
			this.fireReset();
		}
	}

	/**
	 * Root of the watch table; its child list lives here and changes only through addChild,
	 * replaceChild and removeChildren. getChildren returns a copy, so callers cannot change the
	 * list directly, and every tree-model query copies it.
	 */
	private static class EditableRootNode extends DebugVariableNode {
		private final List<DebugVariableNode> children = new ArrayList<>();

		private EditableRootNode() {
			super(null, null, "ChangeableRoot");
		}

		@Override
		public List<DebugVariableNode> getChildren() {
			return new ArrayList<>(children);
		}

		public void addChild(DebugVariableNode child) {
			children.add(child);
		}

		/**
		 * oldChild must be a current child: indexOf returns -1 otherwise and the insert at -1
		 * throws IndexOutOfBoundsException. With duplicates the first occurrence is both found and
		 * removed, so the replacement takes its slot, e.g. [a, b, c] with b replaced by d gives
		 * [a, d, c].
		 */
		void replaceChild(DebugVariableNode oldChild, DebugVariableNode replacement) {
			final int i = children.indexOf(oldChild);
			children.remove(oldChild);
			children.add(i, replacement);
		}

		void removeChildren(Object[] selectedNodes) {
			// Matches by equals, and every occurrence of a selected node is removed.
			children.removeAll(Arrays.asList(selectedNodes));
		}
	}

	/**
	 * Both getters cast, so only a WatchTableModel and a WatchFormatModel may be set on this
	 * table.
	 */
	private static class WatchTreeTable extends LNTreeTable {
		@Override
		public WatchTableModel getModel() {
			return (WatchTableModel) super.getModel();
		}

		@Override
		public WatchFormatModel getFormatModel() {
			return (WatchFormatModel) super.getFormatModel();
		}
	}

	/**
	 * Rooted in a new, empty EditableRootNode, so each new instance starts without watches.
	 */
	private static class WatchTableModel extends DebugTreeTableModel {
		private WatchTableModel() {
			super(new EditableRootNode(), UIText.DE("Beobachtungen"));
		}

		@Override
		public EditableRootNode getRoot() {
			return (EditableRootNode) super.getRoot();
		}

		@Override
		public void setDataItems(TreeDataItem[] dataItems) {
			super.setDataItems(dataItems);
		}

		@Override
		public Object getDataItem(Object node, int columnId) {
			return super.getDataItem(node, columnId);
		}
	}

	private static class VariableTableModel extends DebugTreeTableModel {
		private VariableTableModel(@NotNull DebugVariableNode rootNode) {
			super(rootNode, UIText.DE("Variablen"));
		}
	}

	/**
	 * One-column, read-only table with a row per location; a null list gives no rows, and each
	 * cell shows the location formatted by DebugUtils.
	 */
	private static class MethodTableModel extends AbstractLNTableModel {
		@Nullable
		private final List<Location> locations;

		private MethodTableModel(@Nullable List<Location> locations) {
			this.locations = locations;
		}

		protected boolean setDataItem(int rowId, int columnId, Object o) {
			return false;
		}

		public int getColumnLabelRowCount() {
			return 1;
		}

		public int getRowLabelColumnCount() {
			return 0;
		}

		public Object getDataItem(int rowId, int columnId) {
			return locations == null ? null : DebugUtils.formatLocation(locations.get(rowId));
		}

		public int getRowCount() {
			return locations == null ? 0 : locations.size();
		}

		public int getColumnCount() {
			return 1;
		}

		public Object getColumnLabel(int rowId, int columnId) {
			return UIText.DE("Methoden");
		}

		public Object getRowLabel(int rowId, int columnId) {
			return null;
		}
	}

	/**
	 * Read-only, single-column tree model over DebugVariableNode trees: structure comes from
	 * getParent and getChildren, and each node shows its display value under the fixed column
	 * label.
	 */
	private abstract static class DebugTreeTableModel extends AbstractLNTreeTableViewModel {
		private final UIText columnLabel;

		private DebugTreeTableModel(@NotNull DebugVariableNode rootNode, @NotNull UIText columnLabel) {
			super(rootNode);
			this.columnLabel = columnLabel;
		}

		protected boolean setDataItem(Object o, int i, Object value) {
			return false;
		}

		public Object getParent(Object o) {
			return ((DebugVariableNode) o).getParent();
		}

		public Object getChild(Object parent, int i) {
			return ((DebugVariableNode) parent).getChildren().get(i);
		}

		public int getChildCount(Object parent) {
			return ((DebugVariableNode) parent).getChildren().size();
		}

		public int getIndexOfChild(Object parent, Object child) {
			return ((DebugVariableNode) parent).getChildren().indexOf(child);
		}

		public boolean isLeaf(Object o) {
			return ((DebugVariableNode) o).getChildren().isEmpty();
		}

		public Object getDataItem(Object o, int i) {
			return ((DebugVariableNode) o).getDisplayValue();
		}

		public int getColumnCount() {
			return 1;
		}

		public int getColumnLabelRowCount() {
			return 1;
		}

		public Object getColumnLabel(int labelRow, int column) {
			return columnLabel;
		}
	}

	/**
	 * Appender given to the process manager for this console, adding a report of the two-way link
	 * state and errors that carry their cause.
	 */
	public interface ConsoleAppender extends MessageAppender {
		void setBidirectionalCommunicationEstablished(boolean bidirectionalCommunicationEstablished);

		void appendError(@NotNull Data message, Throwable ex);
	}

	/**
	 * Returns the exception unchanged; callers throw whatever it returns.
	 */
	private static Exception unwrapException(Exception e) {
		return e;
	}
}
