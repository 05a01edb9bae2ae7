/*
 * Describes configurations that reference an IDETheater and supplies shared boolean row
 * definitions for dialog options. registerPropertyChangeOperation sends edits of
 * "keyDialogTheaterReference" through getTheater and setTheater.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.sections.ui.actionrows.operations.NodeConfigurationNodeReferenceOperation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

public interface TheaterDataContainer extends NodeConfiguration
{
	/**
	 * Each BoolRow pairs a property key with its German label. These constant lists are shared by
	 * every implementer.
	 */
	List<BoolRowBuilder.BoolRow> KEYBOARD_ROWS = Arrays.asList(
			new BoolRowBuilder.BoolRow("keyKeyboardCancel", UIText.DE("Abbrechen mit 'Esc'")),
			new BoolRowBuilder.BoolRow("keyKeyboardSave", UIText.DE("Speichern mit Enter")));
	List<BoolRowBuilder.BoolRow> MODAL_ROWS = Collections.singletonList(new BoolRowBuilder.BoolRow("keyDialogModal", UIText.DE("Dialog ist modal")));
	List<BoolRowBuilder.BoolRow> BUTTONS_ROWS = Collections.singletonList(new BoolRowBuilder.BoolRow("keyShowButton", UIText.DE("Schaltflächen einblenden")));

	static void registerPropertyChangeOperation()
	{
		// Edits are read through getTheater and written through setTheater, which also receives
		// the context.
		IDENodeEditController.registerPropertyChangeOperation(new NodeConfigurationNodeReferenceOperation<>(
				"keyDialogTheaterReference", TheaterDataContainer::getTheater, TheaterDataContainer::setTheater));
	}

	public NodeReference<IDETheater> getTheater();

	/**
	 * The parameter is the theater node to reference.
	 */
	public void setTheater(IDEContext context, IDETheater theater);
}
