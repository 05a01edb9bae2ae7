package com.calnolio.lisa.widgets.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.Commitable;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.ui_scaling.api.UIScaleContextAware;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.util.LNSwingUtilities}: helpers around Swing. */
public class LNSwingUtilities {

	private LNSwingUtilities() {
	}

	public static boolean isEventDispatchThread() {
		return SwingUtilities.isEventDispatchThread();
	}

	public static void invokeLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/** Runs the task on the event dispatch thread and waits for it; on that thread it runs at once. */
	public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeAndWait(runnable);
		}
	}

	/** Lays the component out again and repaints it. */
	public static void validateAndRepaint(Component component) {
		if (component == null) {
			return;
		}
		if (component instanceof JComponent) {
			((JComponent) component).revalidate();
		} else {
			component.invalidate();
			component.validate();
		}
		component.repaint();
	}

	/** Marks a text field that {@link #updateUsability} made read-only (and so may make editable again). */
	private static final String MADE_READ_ONLY = "LNSwingUtilities.madeReadOnly";

	/**
	 * Makes the usable components inside the container usable or not, each as the callback decides (without a callback
	 * as given). Plain text fields become read-only or editable again as given (one made read-only elsewhere stays
	 * so); other containers that are not usable themselves are searched through.
	 */
	public static void updateUsability(Container container, Usable.Callback callback, boolean usable) {
		for (Component child : container.getComponents()) {
			if (child instanceof Usable) {
				Usable u = (Usable) child;
				u.setUsable(callback == null ? usable : callback.shouldSetUsable(u, usable));
			} else if (child instanceof JTextComponent) {
				JTextComponent text = (JTextComponent) child;
				if (!usable && text.isEditable()) {
					text.setEditable(false);
					text.putClientProperty(MADE_READ_ONLY, Boolean.TRUE);
				} else if (usable && text.getClientProperty(MADE_READ_ONLY) != null) {
					text.putClientProperty(MADE_READ_ONLY, null);
					text.setEditable(true);
				}
			} else if (child instanceof Container) {
				updateUsability((Container) child, callback, usable);
			}
		}
	}

	/**
	 * Takes over pending edits of the fields and tables inside the component into their values. Takes a Swing
	 * component or an {@link ln.ui_x.XComponent} (committing the Swing component it is).
	 */
	public static void commitChanges(Object target) {
		if (target instanceof Component) {
			commitComponent((Component) target);
		}
	}

	private static void commitComponent(Component component) {
		if (component instanceof Commitable) {
			((Commitable) component).commitEditing();
		} else if (component instanceof JFormattedTextField) {
			JFormattedTextField field = (JFormattedTextField) component;
			try {
				// only a pending edit: a text other than the one the value shows
				if (field.getFormatter() != null && !field.getText().equals(field.getFormatter().valueToString(field.getValue()))) {
					field.commitEdit();
				}
			} catch (java.text.ParseException e) {
				// the field keeps its last valid value
			}
		} else if (component instanceof JTable) {
			JTable table = (JTable) component;
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
		}
		if (component instanceof Container && !(component instanceof JTextComponent)) {
			for (Component child : ((Container) component).getComponents()) {
				commitComponent(child);
			}
		}
	}

	/** Puts the buttons into one group, so that only one of them is selected. */
	public static ButtonGroup groupRadioButtons(AbstractButton... buttons) {
		ButtonGroup group = new ButtonGroup();
		for (AbstractButton button : buttons) {
			group.add(button);
		}
		return group;
	}

	/** The window (dialog or frame) that holds the component, or {@code null}. */
	public static XWindow getXWindowOrNull(Component component) {
		return XWindow.forComponentOrNull(component);
	}

	/** The Swing window of an {@link XWindow}, for use as a dialog owner, or {@code null}. */
	public static Component getComponent(XWindow window) {
		return window == null ? null : window.getWindow();
	}

	/** The owner component for dialogs opened from the context: the context's window if it has one. */
	public static Component getDialogOwner(UIContext uiContext) {
		return uiContext == null ? null : getComponent(uiContext.getXWindow());
	}

	public static XDialog getXDialogAncestorOrNull(Component component) {
		XWindow window = XWindow.forComponentOrNull(component);
		return window instanceof XDialog ? (XDialog) window : null;
	}

	/** The dialog that holds the component; fails when it lies in none. */
	public static XDialog getXDialogAncestor(Component component) {
		XDialog dialog = getXDialogAncestorOrNull(component);
		if (dialog == null) {
			throw new IllegalStateException("The component is not inside a dialog: " + component);
		}
		return dialog;
	}

	public static Container getAncestorOfClass(Class<?> type, Component component) {
		return SwingUtilities.getAncestorOfClass(type, component);
	}

	public static MouseEvent convertMouseEvent(Component source, MouseEvent event, Component destination) {
		return SwingUtilities.convertMouseEvent(source, event, destination);
	}

	public static Rectangle convertRectangle(Component source, Rectangle rectangle, Component destination) {
		return SwingUtilities.convertRectangle(source, rectangle, destination);
	}

	/** A colour lighter by the factor (0 unchanged, 1 white). */
	public static Color brighter(Color color, double factor) {
		double f = Math.max(0, Math.min(1, factor));
		return new Color((int) Math.round(color.getRed() + (255 - color.getRed()) * f),
				(int) Math.round(color.getGreen() + (255 - color.getGreen()) * f),
				(int) Math.round(color.getBlue() + (255 - color.getBlue()) * f), color.getAlpha());
	}

	/** The size given for scale 1, scaled to the UI scale of the component. */
	public static Dimension calcPreferredSize(Component component, Dimension size) {
		UIScaleContext scale = component instanceof UIScaleContextAware ? ((UIScaleContextAware) component).getUIScaleContext() : null;
		if (scale == null) {
			scale = UIScalingManagerService.getDefaultUIScaleContext();
		}
		return new Dimension(scale.scaleValue(size.width), scale.scaleValue(size.height));
	}

	/** Draws the text with anti-aliasing at the given base line position. */
	public static void drawString(Graphics2D g, String text, int x, int y, UIScaleContext uiScaleContext) {
		Object old = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.drawString(text, x, y);
		if (old != null) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, old);
		}
	}

	/** Reads an image file; fails when the file is missing or holds no readable image. */
	public static BufferedImage createValidImage(File file) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		BufferedImage image = ImageIO.read(file);
		if (image == null) {
			throw new IOException("Die Datei enth\u00e4lt kein lesbares Bild: " + file.getPath());
		}
		return image;
	}

	/** The image as PNG bytes. */
	public static byte[] transformImageToPNG(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Asks for a new name, proposing the old one.
	 *
	 * @return the new name, or {@code null} when the user cancelled or kept the old name
	 */
	public static String queryNewName(UIContext uiContext, String oldName, Object title) {
		Object answer = JOptionPane.showInputDialog(getDialogOwner(uiContext), "Neuer Name:", title == null ? "Umbenennen" : title.toString(),
				JOptionPane.QUESTION_MESSAGE, null, null, oldName);
		if (answer == null) {
			return null;
		}
		String name = answer.toString().trim();
		return name.isEmpty() || name.equals(oldName) ? null : name;
	}
}
