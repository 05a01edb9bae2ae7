/*
 * Navigation action configuration that adds a stage mode and an optional stage element to the
 * inherited settings. Both are held in DependentValueHandlers under the two key constants, and the
 * element is listed as dependent on the type. Changing the type through the tracked setter
 * therefore resets the element to null. The element is registered as an observed subject and
 * cleared when its node is removed. It is stored as a UUID attribute and restored through a
 * reference setter during import.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMImportExportHandler.DefaultReferenceSetter;
import com.calnolio.common.dom.base.node.DOMNodeListener.Subject;
import com.calnolio.common.dom.dashboard.elements.ui.StageElement;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * extends the {@link DefaultActionConfiguration}
 */
public class StageActionConfiguration extends DefaultActionConfiguration {

	/** Stage type enum {@link StageType} */
	public static final String STAGE_TYPE = "keyStageType";
	/** Stage element as {@link StageElement} */
	public static final String STAGE_ELEMENT = "keyStageElement";

	/** Stage type modus */
	public enum StageType {
		CURRENT_STAGE, SELECTED_STAGE, NEW_DIALOG;
	}

	/**
	 * The handlers must exist before any getValue or setValue on the two keys.
	 */
	StageActionConfiguration() {
		initValueHandlers();
	}

	StageActionConfiguration(DOMImportExportHandler domImportExportHandler, LNElement element) {
		super(domImportExportHandler, element);
		// The order matters: super reads the inherited state first, then the handlers are created,
		// and only after that can the stored stage values be applied.
		initValueHandlers();
		readStageFromXML(domImportExportHandler, element);
	}

	private void initValueHandlers() {
		DependentValueHandler stageElement = new DependentValueHandler(STAGE_ELEMENT, null);
		DependentValueHandler stageType = new DependentValueHandler(STAGE_TYPE, StageType.CURRENT_STAGE, stageElement);
		addValueHandler(stageElement, stageType);
	}

	@Override
	public void register(Set<Subject> set) {
		super.register(set);
		set.add(getStageElement());
	}

	@Override
	public List<String> nodeKilled(AbstractDOMNode child, List<String> differençedKeys) {
		super.nodeKilled(child, differençedKeys);
		if (child.equals(getValue(STAGE_ELEMENT))) {
			setValue(STAGE_ELEMENT, null, differençedKeys);
		}

		return differençedKeys;
	}

	@Override
	public List<String> subjectChanged(Subject subject, List<String> differençedKeys) {
		super.subjectChanged(subject, differençedKeys);
		// STAGE_TYPE is reported as changed on every subject notification, whatever the subject
		// is.
		differençedKeys.add(STAGE_TYPE);
		return differençedKeys;
	}

	public final @NotNull StageType getStageType() {
		return (StageType) getValue(STAGE_TYPE);
	}

	public final @Nullable StageElement getStageElement() {
		return (StageElement) getValue(STAGE_ELEMENT);
	}

	@Override
	public void validationMessages(List<Data> validationMessages) {
		super.validationMessages(validationMessages);
		// A stage element is required only in SELECTED_STAGE mode.
		if (getValue(STAGE_TYPE) == StageType.SELECTED_STAGE && getValue(STAGE_ELEMENT) == null) {
			validationMessages.add(UIText.DE("Bitte wählen Sie eine Bühne!"));
		}
	}

	private void readStageFromXML(DOMImportExportHandler domImportExportHandler, LNElement element) {
		// Needs a stageType attribute naming a StageType constant; valueOf throws
		// IllegalArgumentException for any other text.
		setValueChecked(STAGE_TYPE, StageType.valueOf(XMLUtil.getString(element, "stageType")));

		UUID keyUUID = XMLUtil.getUUIDOrNull(element, "stageElement");
		if (keyUUID != null) {
			domImportExportHandler.addReferenceSetter(keyUUID, new DefaultReferenceSetter<StageElement>() {

				@Override
				public void setReference(StageElement reference) {
					// Called once the referenced stage node has been resolved during the import.
					setValueChecked(STAGE_ELEMENT, reference);
				}
			});
		}
	}

	@Override
	public LNElement getXMLElement(String tagName) {
		LNElement element = super.getXMLElement(tagName);
		element.setAttribute("stageType", XMLUtil.toString(getStageType().name()));
		StageElement stageElement = getStageElement();
		if (stageElement != null) {
			element.setAttribute("stageElement", XMLUtil.toString(stageElement.getElementID()));
		}

		return element;
	}
}
