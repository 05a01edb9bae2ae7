/*
 * Scene-pass value for table elements. An entered input is held as a ScriptTable, which is written
 * as a "Data" child element on export and read back on import. Reading is put off until an import
 * finalizer runs, because the table's row metadata comes from the target element. The base class
 * only resolves that element through a reference setter during import. The value is handed to the
 * data provider as a script table, and it counts as compatible when its columns match the target's
 * current table.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMImportExportHandler.DOMImportFinalizer;
import com.calnolio.common.dom.base.node.DOMImportExportHandler.ImportType;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ScenePassValue} implementation for table values
 */
public class ScriptTableScenePassValue extends ScenePassValue<ScriptTable> {

	/**
	 * The entered table used when the value source is Input; it is null until set or imported.
	 */
	@Nullable
	private ScriptTable table;

	ScriptTableScenePassValue(@NotNull AbstractValueElement<ScriptTable> targetDOMElement) {
		super(targetDOMElement);
	}

	ScriptTableScenePassValue(@NotNull AbstractValueElement<ScriptTable> targetDOMElement, @NotNull ValueSource valueSource) {
		super(targetDOMElement, valueSource);
	}

	ScriptTableScenePassValue(@NotNull AbstractValueElement<ScriptTable> targetDOMElement, @Nullable ValueSource valueSource, @Nullable Object value) {
		super(targetDOMElement, valueSource, value);
	}

	public ScriptTableScenePassValue(DOMImportExportHandler domImportExportHandler, final LNElement xmlElement) {
		super(domImportExportHandler, xmlElement);

		LNElement dataElement = xmlElement.getChild("Data");
		if (dataElement != null) {
			domImportExportHandler.addImportFinalizer(new DOMImportFinalizer() {

				@Override
				public void importFinished(ImportType importType, AbstractDOMRootNode newRoot) {
					TableValueElement targetDOMElement = (TableValueElement) getTargetDOMElement();
					// Runs after the import, so the target reference has been resolved; the target
					// must be a TableValueElement or the cast throws.
					table = new ScriptTable(targetDOMElement.getColumnMetaData().createDataRowMetaData(), dataElement);
				}
			});
		}
	}

	@Override
	public void fillDataProviderValue(DOMVariableDataProvider dataProvider, UUID id) {
		dataProvider.setScriptTable(id, getValue());
	}

	@Override
	void setValue(@Nullable Object value) {
		// Anything that is not a ScriptTable, null included, clears the table.
		if (value instanceof ScriptTable) {
			table = (ScriptTable) value;
		} else {
			table = null;
		}
	}

	@Override
	ScriptTable getInputValue() {
		return table;
	}

	@Override
	Object getInputDisplayObject() {
		return table;
	}

	@Override
	LNElement getXMLElement(String tagName) {
		LNElement element = super.getXMLElement(tagName);
		if (table != null) {
			element.addChild(table.getXMLElement("Data", false));
		}

		return element;
	}

	@Override
	boolean isCompatibleValue(@NotNull ScriptTable value) {
		// Delegates to the validator's helper, so a target whose table is null accepts any table.
		return ScenePassValuesValidator.hasCompatibleColumns(getTargetDOMElement().getValue(), value);
	}
}
