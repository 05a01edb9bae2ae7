package com.calnolio.lisa.widgets.processlogger.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;

/**
 * Shows a process log as a tree, one node per process and log line, coloured by level; it follows the log while it
 * runs. A helper of the process logger views.
 */
final class ProcessLogView extends JPanel {
	private static final long serialVersionUID = 1L;

	private final ProcessLogElement log;
	private final ProcessLogTreeModel model;
	private final JTree tree;
	private final Timer refreshTimer;
	private final ChangeListener changeListener;

	ProcessLogView(ProcessLogElement log) {
		super(new BorderLayout());
		this.log = log;
		this.model = new ProcessLogTreeModel(log);
		this.tree = new JTree(model);
		tree.setRootVisible(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				ProcessLogElement element = (ProcessLogElement) value;
				super.getTreeCellRendererComponent(t, element.toLine(), selected, expanded, leaf, row, hasFocus);
				setForeground(colorOf(element.getErrorLevel()));
				if (element.getDebugDetails() != null) {
					setToolTipText(element.getDebugDetails().toString());
				}
				return this;
			}
		});
		javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
		JScrollPane scrollPane = new JScrollPane(tree);
		scrollPane.setPreferredSize(new Dimension(500, 250));
		add(scrollPane, BorderLayout.CENTER);
		refreshTimer = new Timer(250, e -> refresh());
		refreshTimer.setRepeats(false);
		changeListener = e -> refreshTimer.restart();
		log.addChangeListener(changeListener);
	}

	private static Color colorOf(ProcessLoggerErrorLevel level) {
		switch (level) {
			case ERROR:
				return LookAndFeel.COLOR_FOREGROUND_RED;
			case WARNING:
				return LookAndFeel.COLOR_FOREGROUND_ORANGE;
			case ABORTED_BY_USER:
				return LookAndFeel.COLOR_FOREGROUND_GREY;
			default:
				return Color.BLACK;
		}
	}

	/** Shows the log as it is now, all processes expanded. */
	void refresh() {
		model.refresh();
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
	}

	/** Stops following the log. */
	void dispose() {
		log.removeChangeListener(changeListener);
		refreshTimer.stop();
	}
}
