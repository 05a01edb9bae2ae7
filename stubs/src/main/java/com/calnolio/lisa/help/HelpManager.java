package com.calnolio.lisa.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpManager}.
 * <p>
 * Finds help topics by {@link HelpID} and shows them. Topics are registered by the application
 * ({@link #registerHelpTopic(HelpTopic)}) or read from the help directory named by the system property
 * {@value #HELP_DIRECTORY_PROPERTY}: file {@code <id>.html} (or {@code .txt}) holds the topic with that id. The maker's
 * own help books can't be had; without registered topics and directory there is no help, and the callers offer none.
 */
public final class HelpManager {

	/** System property naming the directory of help files. */
	public static final String HELP_DIRECTORY_PROPERTY = "lisa.help.dir";

	private static final HelpManager INSTANCE = new HelpManager();

	private final Map<HelpID, HelpTopic<?>> topics = new ConcurrentHashMap<>();

	private HelpManager() {
	}

	public static HelpManager getInstance() {
		return INSTANCE;
	}

	/** Makes {@code topic} the help for its help id. */
	public void registerHelpTopic(HelpTopic<?> topic) {
		topics.put(topic.getHelpID(), topic);
	}

	/** @return whether there is any help (registered topics or a help directory) */
	public boolean isHelpAvailable() {
		return !topics.isEmpty() || helpDirectory() != null;
	}

	/** @return whether there is a topic for {@code helpID} */
	public boolean isHelpTopicAvailable(HelpID helpID) {
		return helpID != null && (topics.containsKey(helpID) || helpFile(helpID) != null);
	}

	/** @return the topic for {@code helpID}, or null when there is none */
	public HelpTopic<?> readHelpTopic(HelpID helpID) {
		if (helpID == null) {
			return null;
		}
		HelpTopic<?> topic = topics.get(helpID);
		if (topic != null) {
			return topic;
		}
		File file = helpFile(helpID);
		return file == null ? null : readFile(helpID, file);
	}

	/** Shows the topic for {@code helpID} in a window of its own; tells the user when there is none. */
	public void showHelp(UIContext uiContext, HelpID helpID) {
		HelpTopic<?> topic = readHelpTopic(helpID);
		if (topic == null) {
			throw new HelpNotAvailableException("no help topic " + helpID);
		}
		JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
				String.valueOf(topic.getName()));
		dialog.getContentPane().add(createViewer(uiContext, topic), BorderLayout.CENTER);
		dialog.setSize(new Dimension(600, 500));
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	/** @return a section whose detail panel shows {@code topic} (an empty one when {@code topic} is null) */
	public static DefaultExplorerDetailSection createHelpSection(XWindow owner, UIContext uiContext, HelpTopic<?> topic) {
		MediaDocument document = topic == null ? new MediaDocument() : topic.getMediaDocument();
		DefaultSectionClass sectionClass = new DefaultSectionClass("help", topic == null ? UIText.NIL : topic.getName(), document,
				Symbol.HELP_16, HelpManager.class.getName());
		return new DefaultExplorerDetailSection(sectionClass, topic == null ? new JEditorPane() : createViewer(uiContext, topic));
	}

	/**
	 * Puts a help button for {@code holder}'s topic at ({@code x}, {@code y}) of {@code layout}, when there is such a
	 * topic.
	 */
	public static void addNewElementHelpButton(HelpIDHolder holder, UIContext uiContext, FormLayout layout, Container panel,
			int x, int y) {
		HelpID helpID = holder.getHelpID();
		if (getInstance().isHelpTopicAvailable(helpID)) {
			layout.add(x, y, new ShowHelpTopicUserAction(uiContext, helpID, false).createToolbarButton());
			panel.revalidate();
		}
	}

	/** @return a read-only view of {@code topic}'s document whose links lead to other topics or the browser */
	static JScrollPane createViewer(UIContext uiContext, HelpTopic<?> topic) {
		JEditorPane pane = new JEditorPane("text/html", topic.getMediaDocument().toHTML());
		pane.setEditable(false);
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
				return;
			}
			String link = e.getDescription();
			if (HelpTopicNavigationPoint.isValidHelpID(link)) {
				getInstance().showHelp(uiContext, HelpTopicNavigationPoint.toHelpID(link));
			} else if (Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().browse(URI.create(link));
				} catch (IOException | IllegalArgumentException ex) {
					throw new HelpNotAvailableException("can't open " + link, ex);
				}
			}
		});
		return new JScrollPane(pane);
	}

	private static File helpDirectory() {
		String name = System.getProperty(HELP_DIRECTORY_PROPERTY);
		if (name == null || name.isBlank()) {
			return null;
		}
		File dir = new File(name);
		return dir.isDirectory() ? dir : null;
	}

	private static File helpFile(HelpID helpID) {
		File dir = helpDirectory();
		if (dir == null) {
			return null;
		}
		for (String extension : new String[] { ".html", ".htm", ".txt" }) {
			File file = new File(dir, helpID.getID() + extension);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	/** @return the topic in {@code file}: the text of an HTML page (title: its {@code <title>}) or a plain text */
	private static DocumentHelpTopic readFile(HelpID helpID, File file) {
		try {
			String title = helpID.getID();
			String text;
			if (file.getName().endsWith(".txt")) {
				text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
			} else {
				HTMLEditorKit kit = new HTMLEditorKit();
				HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
				document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					kit.read(reader, document, 0);
				}
				text = document.getText(0, document.getLength()).trim();
				Object documentTitle = document.getProperty(javax.swing.text.Document.TitleProperty);
				if (documentTitle != null && !documentTitle.toString().isBlank()) {
					title = documentTitle.toString().trim();
				}
			}
			LocalDateTime changed = LocalDateTime.ofInstant(Files.getLastModifiedTime(file.toPath()).toInstant(),
					ZoneId.systemDefault());
			DateTime lastChange = DateTime.valueOf(Date.valueOf(changed.getYear(), changed.getMonthValue(), changed.getDayOfMonth()),
					TimeOfDay.valueOf(changed.getHour(), changed.getMinute(), changed.getSecond()));
			return new DocumentHelpTopic(helpID, title, MediaDocument.fromString(text, false), lastChange);
		} catch (IOException | javax.swing.text.BadLocationException e) {
			throw new HelpNotAvailableException("can't read help topic " + helpID + " from " + file, e);
		}
	}
}
