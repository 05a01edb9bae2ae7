package com.calnolio.summa.client.sections.project;

import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.execution.Arguments;
import com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager;
import com.calnolio.common.ide.execution.RuntimeEnvironment;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDESocketCommunicationHandler;
import com.calnolio.common.ide.io.DefaultIDEExecutionContext;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.DefaultDashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.mainclasses.ProgramExecutable;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.program.ProgramEnvironment;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIName;
import ln.ui_x.XWindow;

import calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation;

/**
 * Stands in for the host's client application (module {@code summa_client}) that the IDE starts in a JVM of its own to
 * run or debug a program ({@code TaskBasedRuntimeConfiguration}): it reads the program file named in the program
 * environment, reports to the IDE's port under the console's ID and runs the program's start element with the
 * project's own runtime. Its log goes to standard output, which the IDE shows in its console. What the program shows
 * (the program execution dialog of a task, the dashboards and form panels of its scenes as tabs of the client's
 * window) stays until its windows are closed; a program without a scene runs head-less.
 */
public final class IDEClientStart {

	private IDEClientStart() {
	}

	/**
	 * The project's code is on the class path: the module reads it before a class that uses it is loaded.
	 */
	public static void main(String[] args) throws Exception {
		IDEClientStart.class.getModule().addReads(IDEClientStart.class.getClassLoader().getUnnamedModule());
		Run.run();
	}

	private static final class Run {

		static void run() throws Exception {
			Arguments arguments = new Arguments(ProgramEnvironment.get());
			IDEProgram program = IDESerializationUtil.readExecutable(new File(arguments.getExecutableFileName()));
			ProjectNode root = program.getProjectNode();
			IDEExecutable start = (IDEExecutable) NodeResolver.findNodeInTree(root, program.getFileHeader().getMainClassID());

			IDESocketCommunicationHandler ide = new IDESocketCommunicationHandler(arguments.getIDEPort());
			ide.sendPacket(arguments.getCommunicationUUID());
			ide.startCommunicationThread();
			ExecutableIDEExternalAccessManager access = new ExecutableIDEExternalAccessManager(EnvironmentConfiguration.EMPTY);
			// the values the program's fields, tables and variables were saved with; no system variables
			IDEDashboardDataProvider data = new IDEDashboardDataProvider(access, new EmptySystemVariableInformation(), () -> root);
			ProcessLogger logger = new ProcessLogger(new ProcessLogElement(start.getNodeName()));
			// the client's window: the dashboards and form panels of the run as its tabs, named as the program; a program
			// without a scene runs head-less
			DefaultLNTabbedPaneModel tabs = new DefaultLNTabbedPaneModel();
			JFrame window = new JFrame(start.getNodeName().stringValue());
			window.add(new LNTabbedPane(tabs, SwingConstants.TOP));
			window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			UIName name = program.getFileHeader().getProgramName();
			boolean headLess = start instanceof ProgramExecutable executable && executable.getExecutionTheaterNode(access) == null;
			DashboardHandler dashboards = headLess ? DashboardHandler.HEAD_LESS : new DefaultDashboardHandler(new DefaultUIContext(XWindow.of(window), null) {
			}, name, tabs::addTab);
			FormPanelHandler forms = headLess ? FormPanelHandler.HEAD_LESS : (panel, c) -> tabs.addTab(panel, name);
			// the program's end (also where its execution dialog ends it): the log to the console, the IDE told
			IDEProgram.ShutdownHook end = () -> {
				logger.stop();
				System.out.print(logger.getProcessLogElement());
				ide.shutdown(true);
			};
			RuntimeEnvironment environment = new RuntimeEnvironment(access, ide, new DialogExecutionConfiguration(program.getFileHeader()), data,
					dashboards, forms, logger, end, false, false);
			DefaultIDEExecutionContext context = new DefaultIDEExecutionContext(environment, start.getRunnable(), root);
			ide.setCurrentExecutedProject(root, data, access);
			try {
				start.getRunnable().run(context, logger, access);
				// the window with what the run showed (also later on the event thread) stays until it is closed; as the
				// owner of the program execution dialog it stays until that dialog ends the client
				SwingUtilities.invokeAndWait(() -> {
					if (tabs.getTabCount() > 0) {
						window.pack();
						window.setVisible(true);
					}
				});
				while (window.isDisplayable()) {
					Thread.sleep(100);
				}
			} finally {
				context.shutdown();
			}
		}
	}
}
