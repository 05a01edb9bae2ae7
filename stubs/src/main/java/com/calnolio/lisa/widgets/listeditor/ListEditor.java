package com.calnolio.lisa.widgets.listeditor;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor}. */
public class ListEditor extends javax.swing.JPanel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor.AddEmptyRowHandler}. */
	public interface AddEmptyRowHandler {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor.ButtonOrientation}. */
	public enum ButtonOrientation {
		NORTH;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditor.CommentHandler}. */
	public interface CommentHandler {
	}
}
