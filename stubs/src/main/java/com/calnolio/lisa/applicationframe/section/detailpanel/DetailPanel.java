package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel}.
 * <p>
 * The right-hand part of a section: a title and the content below it.
 */
public class DetailPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel title = new JLabel();

	public DetailPanel(Data title, JComponent content) {
		super(new BorderLayout());
		setTitle(title);
		this.title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(this.title, BorderLayout.NORTH);
		if (content != null) {
			add(content, BorderLayout.CENTER);
		}
	}

	public void setTitle(Data title) {
		this.title.setText(title == null || title.isNIL() ? "" : title.toString());
		this.title.setVisible(!this.title.getText().isEmpty());
	}
}
