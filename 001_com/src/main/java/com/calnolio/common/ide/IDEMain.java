package com.calnolio.common.ide;

import com.calnolio.common.ide.action.DefaultIDEActionHandler;
import com.calnolio.common.ide.external.DefaultIDEExternalAccessManager;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.menu.DefaultIDEMenuBarHandler;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.toolbar.DefaultIDEToolbarHandler;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.UIContext;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Binary;
import ln.base_data.uri.URI;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.ui_x.frame.XFrame;

import calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation;

import org.jetbrains.annotations.Nullable;

/**
 * The start of the IDE: opens the IDE window on a new project, or on the project file named as the first argument,
 * which is written back there when the window closes. The user's settings are kept in {@code .ide-settings} in the
 * user's home, read at the start and written when the window closes.
 */
public final class IDEMain {

	static {
		// once per run, before any node is edited: the edit controller's properties, change operations and tabs
		IDENodeMetaInfo.initEditControllerProperties();
	}

	private IDEMain() {
	}

	public static void main(String[] args) throws Exception {
		// Only the first argument counts; any others are ignored.
		File projectFile = args.length > 0 ? new File(args[0]) : null;
		// The window is built on the event dispatch thread. Because main waits, a failure in
		// start, such as an unreadable project file, reaches main wrapped in an
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			SwingUtilities.getWindowAncestor(start(projectFile)).addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// windowClosed fires only after the frame is disposed, and disposal happens
					// after the windowClosing handler has saved the project and settings, so
					// exiting here loses nothing.
					System.exit(0);
				}
			});
		});
	}

	/**
	 * Opens the IDE window (on the event dispatch thread).
	 *
	 * @param projectFile the project file to open and save on closing, {@code null} for a new project
	 * @return the panel shown in the window; closing the window saves the settings (and the project) and disposes it
	 */
	public static IDEPanel start(@Nullable File projectFile) {
		JFrame frame = new JFrame("IDE" + (projectFile == null ? "" : " - " + projectFile.getName()));
		XFrame xFrame = XFrame.of(frame);
		File settingsFile = new File(System.getProperty("user.home"), ".ide-settings");
		AppFrameViewConfig viewConfig = loadSettings(settingsFile);
		UIContainer uiContainer = new UIContainer(viewConfig);
		UIContext uiContext = new DefaultUIContext(xFrame, uiContainer) {
		};
		// The container and the context refer to each other, so the container is created first and
		// linked to the context afterwards.
		uiContainer.setUIContext(uiContext);

		IDERootNode root;
		RevisionID revisionID;
		if (projectFile == null) {
			root = CheckoutNode.DEFAULT.apply(Identifier.valueOf("Projekt"));
			// A new project has no revision; its file header will carry a NIL revision number.
			revisionID = RevisionID.EMPTY;
		} else {
			try {
				IDEProgram program = IDESerializationUtil.readExecutable(projectFile);
				root = (IDERootNode) program.getProjectNode();
				revisionID = new RevisionID(program.getFileHeader().getProjectRevision());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// A one-element holder lets the lambda below reach the panel being created. Until
		// createDefault returns, the lambda yields null instead of a configuration.
		IDEPanel[] panel = new IDEPanel[1];
		panel[0] = IDEPanel.createDefault(xFrame, uiContext, root,
				new DefaultIDEExternalAccessManager(EnvironmentConfiguration.EMPTY), new DefaultIDEActionHandler(),
				new DefaultIDEMenuBarHandler(), new DefaultIDEToolbarHandler(),
				root.getIDESystemVariableInformation(
						() -> panel[0] == null ? null : panel[0].getIDEContext().getModelManager().propCurrentConfig().get(),
						new EmptySystemVariableInformation()),
				new IDEUserSettings(viewConfig.getSectionProperties("IDESectionproperties")), projectFile == null,
				revisionID);

		uiContainer.add(panel[0], BorderLayout.CENTER);
		frame.setContentPane(uiContainer);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The project is taken from the panel's root node as it is after shutdown. A new
				// project (no file) is never saved.
				panel[0].shutdown();
				if (projectFile != null) {
					// The revision read at the start is written back unchanged; saving doesn't
					// advance it.
					saveProject(projectFile, panel[0].propRootNode().get(), revisionID);
				}
				saveSettings(settingsFile, viewConfig);
			}
		});
		frame.setSize(1280, 900);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return panel[0];
	}

	/**
	 * Writes the project as a program file without a main class, with the revision it was read at.
	 */
	static void saveProject(File file, IDERootNode root, RevisionID revisionID) {
		// A program header with NIL identity, name and binary. Only the revision and the root's
		// language level carry values.
		IDEFileHeader header = new IDEFileHeader(ProgramType.PROGRAM, UUID.NIL, LicenseType.NONE, null,
				revisionID.getRevisionNumber(), URI.NIL, UIName.NIL, Binary.NIL, root.getLanguageLevel());
		try {
			IDESerializationUtil.writeExecutableToStream(new BufferedOutputStream(new FileOutputStream(file)),
					IDESerializationUtil.serializeTree(root, root.getLanguageLevel()), header);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static AppFrameViewConfig loadSettings(File settingsFile) {
		AppFrameViewConfig viewConfig = new AppFrameViewConfig();
		if (settingsFile.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(settingsFile))) {
				// The map is the one storeToPersistent wrote. A missing file gives a default
				// configuration; an unreadable one stops the start.
				viewConfig.loadFromPersistent((Map<String, Object>) in.readObject());
			} catch (IOException | ClassNotFoundException e) {
				throw new IllegalStateException("Die Einstellungen in " + settingsFile + " sind nicht lesbar", e);
			}
		}
		return viewConfig;
	}

	private static void saveSettings(File settingsFile, AppFrameViewConfig viewConfig) {
		// Overwrites the whole file with the current configuration.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(settingsFile))) {
			out.writeObject(viewConfig.storeToPersistent());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
