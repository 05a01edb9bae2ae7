/*
 * Form panel of connection rows for a file pipeline's source or target. Each factory passes its
 * list of row keys, and each key's builder adds its rows. A listener on the model's
 * "fileConnectionType" then shows only the rows the chosen connection type asks for, while keys
 * marked alwaysDisplay are left untouched.
 */
package com.calnolio.common.ide.sections.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowFormPanel;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Rows for connection configuration for a file pipeline (input or output).
 *
 */
public class ConnectionPanel extends IDERowFormPanel {

	public static ConnectionPanel createSourceConnectionPanel(IDEContext ideContext,
			IDEDPSectionModel dpSectionModel) {
		// SOURCE and SHOW_FILE are always displayed; LN_READ, HTTP and HTTP_BODY depend on the
		// connection type.
		return new ConnectionPanel(UIText.DE("Quelle"), ideContext, dpSectionModel, Arrays.asList(
				FilePipelineRowKey.SOURCE, FilePipelineRowKey.LN_READ, FilePipelineRowKey.HTTP,
				FilePipelineRowKey.HTTP_BODY, FilePipelineRowKey.SHOW_FILE));
	}

	public static ConnectionPanel createTargetConnectionPanel(IDEContext ideContext,
			IDEDPSectionModel dpSectionModel) {
		// TARGET is always displayed; LN_WRITE and HTTP depend on the connection type.
		return new ConnectionPanel(UIText.DE("Ziel"), ideContext, dpSectionModel, Arrays.asList(
				FilePipelineRowKey.TARGET, FilePipelineRowKey.LN_WRITE, FilePipelineRowKey.HTTP));
	}

	private ConnectionPanel(@NotNull UIText text,
			IDEContext ideContext,
			IDEDPSectionModel dpSectionModel,
			List<FilePipelineRowKey> rowKeys) {
		super(text, true);
		for (FilePipelineRowKey pipelineRowKey : rowKeys) {
			pipelineRowKey.getBuilder().create(this, ideContext, dpSectionModel);
		}
		dpSectionModel.registerAndExecutePropertyChangeListener("fileConnectionType", this::onConnectionTypeChanged);
	}

	private void onConnectionTypeChanged(PropertyChangeEvent evt) {
		// The new value must be a FileConnectionType; a null value fails at getRowKeys.
		Set<FilePipelineRowKey> rowKeys = ((FileConnectionType) evt.getNewValue()).getRowKeys();
		// Example: for a type whose keys hold only HTTP, the source panel shows HTTP, hides
		// LN_READ and HTTP_BODY, and leaves SOURCE and SHOW_FILE as they are.
		for (FilePipelineRowKey rowKey : FilePipelineRowKey.values()) {
			if (!rowKey.alwaysDisplay()) {
				boolean visible = rowKeys.contains(rowKey);
				componentContainer.setRowsVisible(rowKey, visible);
			}
		}
	}
}
