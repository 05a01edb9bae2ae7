package com.calnolio.lisa.util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Stands in for the framework type
 * {@code com.calnolio.lisa.util.ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator}.
 * <p>
 * Asks (in a modal dialog) in which rows of an Excel sheet or CSV file the column names and the data types stand,
 * before the output columns are created from them. The user enters row numbers counted from 1, 0 for "none"; the
 * result holds them as 0-based indexes ({@link Key#COLUMN_NAME_ROW_INDEX}, {@link Key#DATA_TYPE_ROW_INDEX}), -1 for
 * none.
 */
public class ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator {

	private ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator() {
	}

	/**
	 * @param title the title of the dialog (e.g. the name of the element)
	 * @param columnNameRowIndex the row of the column names shown first (0-based, -1 for none)
	 * @param dataTypeRowIndex the row of the data types shown first (0-based, -1 for none)
	 * @return the rows chosen, or a canceled result
	 */
	public static ResultMap<Key> showDialog(UIContext uiContext, Data<?> title, int columnNameRowIndex,
			int dataTypeRowIndex) {
		SpinnerNumberModel names = new SpinnerNumberModel(Math.max(0, columnNameRowIndex + 1), 0, 1_000_000, 1);
		SpinnerNumberModel types = new SpinnerNumberModel(Math.max(0, dataTypeRowIndex + 1), 0, 1_000_000, 1);
		JPanel panel = new JPanel(new GridBagLayout());
		addRow(panel, 0, "Zeile mit den Spaltennamen (0 = keine):", new JSpinner(names));
		addRow(panel, 1, "Zeile mit den Datentypen (0 = keine):", new JSpinner(types));
		Component owner = uiContext == null || uiContext.getXWindow() == null ? null : uiContext.getXWindow().getWindow();
		int answer = JOptionPane.showConfirmDialog(owner, panel,
				title == null || title.isNIL() ? "Ausgabespalten erzeugen" : DataUtil.format(title),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (answer != JOptionPane.OK_OPTION) {
			return new ResultMap<>(true);
		}
		ResultMap<Key> result = new ResultMap<>(false);
		result.set(Key.COLUMN_NAME_ROW_INDEX, names.getNumber().intValue() - 1);
		result.set(Key.DATA_TYPE_ROW_INDEX, types.getNumber().intValue() - 1);
		return result;
	}

	private static void addRow(JPanel panel, int row, String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(3, 0, 3, 8);
		panel.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(3, 0, 3, 0);
		panel.add(field, c);
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.util.ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.Key}. */
	public enum Key {
		COLUMN_NAME_ROW_INDEX, DATA_TYPE_ROW_INDEX;
	}
}
