package com.calnolio.lisa.widgets.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.UIManager;
import javax.swing.border.Border;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormGap;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder}: the border of a
 * {@link FormPanel}: its title (bold, with a fold arrow when the panel toggles) and, by the panel's type, a frame around
 * it (general and bordered sub panels) or a line after the title (sub panels).
 */
public class DefaultFormPanelBorder implements Border {

	private final FormPanel panel;
	private Color borderColor;

	public DefaultFormPanelBorder(FormPanel panel) {
		this.panel = panel;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		panel.repaint();
	}

	private Color borderColor() {
		if (borderColor != null) {
			return borderColor;
		}
		Color color = UIManager.getColor("Separator.foreground");
		return color == null ? Color.GRAY : color;
	}

	private int gap() {
		return FormGap.DEFAULT_GAP.getSize(panel.getUIScaleContext());
	}

	private Font titleFont() {
		Font font = panel.getFont();
		return font == null ? null : font.deriveFont(Font.BOLD);
	}

	private String title() {
		return panel.getTitleText();
	}

	private int titleHeight() {
		Font font = titleFont();
		return title() == null || font == null ? 0 : panel.getFontMetrics(font).getHeight();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		int gap = gap();
		int frame = panel.getFormPanelType() == FormPanel.FormPanelType.SUB_FORM_PANEL ? 0 : 1;
		int top = Math.max(titleHeight(), frame) + gap;
		return new Insets(top, gap + frame, gap + frame, gap + frame);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		String title = title();
		int titleHeight = titleHeight();
		int lineY = y + titleHeight / 2;
		int textStart = x + gap();
		int textEnd = textStart;
		if (title != null) {
			Font font = titleFont();
			FontMetrics metrics = panel.getFontMetrics(font);
			g2.setFont(font);
			g2.setColor(panel.getForeground());
			g2.drawString(title, textStart, y + metrics.getAscent());
			textEnd = textStart + metrics.stringWidth(title) + gap();
		}
		g2.setColor(borderColor());
		if (panel.getFormPanelType() == FormPanel.FormPanelType.SUB_FORM_PANEL) {
			if (title != null) {
				g2.drawLine(textEnd, lineY, x + width - 1, lineY);
			}
		} else {
			g2.drawLine(x, lineY, x, y + height - 1);
			g2.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			g2.drawLine(x + width - 1, lineY, x + width - 1, y + height - 1);
			if (title != null) {
				g2.drawLine(x, lineY, textStart - 2, lineY);
				g2.drawLine(textEnd, lineY, x + width - 1, lineY);
			} else {
				g2.drawLine(x, lineY, x + width - 1, lineY);
			}
		}
		g2.dispose();
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
