package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.elements.LocalizableNameHolderIDENode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.DefaultIDENodeLayoutConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.widgets.IDEIndividualTextPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.TextType;

/**
 * The caption row builder.
 */
public final class CaptionRowBuilder implements RowBuilder {

	/** key for the caption type, reference and individual properties*/
	private static final String captionTypeKey = "captionType", captionReferenceKey = "captionReference", captionIndividualKey = "captionIndividual";

	/** Map from keys to (text type, individual text and text reference) keys */
	private static final Map<Class, Map<String, String>> keyNamesByClass = new HashMap<>();
	static {
		Map<String, String> keyNames = new HashMap<>();
		keyNames.put(captionTypeKey, "localizableNameKeyCaptionType");
		keyNames.put(captionIndividualKey, "localizableNameKeyIndividualCaption");
		keyNames.put(captionReferenceKey, "localizableNameKeyCaptionTextReference");
		keyNamesByClass.put(LocalizableNameHolderIDENode.class, keyNames);

		keyNames = new HashMap<>();
		keyNames.put(captionTypeKey, "keyCaptionType");
		keyNames.put(captionIndividualKey, "keyIndividualCaption");
		keyNames.put(captionReferenceKey, "keyCaptionTextReference");
		keyNamesByClass.put(DefaultIDENodeLayoutConfiguration.class, keyNames);
	}

	/** node class type of the property */
	private NodeClassType nodeClassType = null;

	/** property name */
	private String propertyName = null;

	/**
	 * Used by the no-argument constructor; the three-argument one replaces it with the given
	 * handler.
	 */
	private TextType.TextTypeHandler textTypeHandler = new TextType.LayoutTextTypeDefaultHandler();

	/**
	 * Constructor with default property.
	 */
	public CaptionRowBuilder() {
	}

	/**
	 * Constructor.
	 *
	 * @param	propertyName
	 *			the property name for which caption should be generated.
	 * @param	nodeClassType
	 *			the node class type of which given property is assigned browse nodes.
	 * @param textTypeHandler The handler for the captions TextType.
	 */
	public CaptionRowBuilder(String propertyName, NodeClassType nodeClassType, TextType.TextTypeHandler textTypeHandler) {
		this.nodeClassType = nodeClassType;
		this.propertyName = propertyName;
		this.textTypeHandler = textTypeHandler;
	}

	@Override
	public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel model) {

		// Localizable name holders get their own label and their own property names; every other
		// node uses the layout configuration's caption keys.
		final boolean isLocalizableNameHolder = model.getCurrentNode() instanceof LocalizableNameHolderIDENode;

		final LNLabel label = LNLabel.createCaption((isLocalizableNameHolder) ?
		        UIText.DE("Lokalisierbarer Name:") :// Localizable Name
		        UIText.DE("Beschriftung:")); // Caption

		Class keyClass = DefaultIDENodeLayoutConfiguration.class;
		if (isLocalizableNameHolder) {
			keyClass = LocalizableNameHolderIDENode.class;

		}

		// Property name and node class type stay null when built with the no-argument constructor
		// and are passed on as such.
		final var individualTextPanel =
		        IDEIndividualTextPanel.createIndividualTextComponent(ideContext, model, keyNamesByClass.get(keyClass).get(captionTypeKey), keyNamesByClass
		            .get(keyClass).get(captionIndividualKey), keyNamesByClass.get(keyClass)
		                    .get(captionReferenceKey),
		                propertyName, nodeClassType, textTypeHandler
		);
		panel.addRow(label, individualTextPanel, FormAlignment.WEST);

	}
}
