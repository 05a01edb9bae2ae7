/*
 * Builds the Swing label for a text element and keeps its text current. doCreateComponent picks a
 * MultiLineLabel or an LNLabel made by createLabel. It hides the difference behind one
 * Consumer<String> text setter, which initTextListener uses both for data provider changes and for
 * value-changed events of an optional instance document value manager. Style operations are
 * registered only while the style sheet preview feature is on.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;

import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.JComponent;

import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the label of a text element in the look chosen for it (headline, inner headline,
 * caption, single- or multi-line hint, menu caption). The text follows its reference while the
 * dashboard runs.
 */
public class LabelBuilder extends AbstractDashboardBuilder<LNLabelElement> {

	public LabelBuilder(LNLabelElement element) {
		super(element);
	}

	@Override
	protected JComponent doCreateComponent(DashboardUIContext context) {
		final JComponent label;
		final Consumer<String> textSetter;
		// MultiLineText is handled here because it needs a different component class; every other
		// look goes through createLabel.
		if (getNode().getLookAndFeelType() == UIElement.LookAndFeelType.MultiLineText) {
			MultiLineLabel multiLineLabel = new MultiLineLabel(Text.NIL);
			// MultiLineLabel takes a Text, so the setter converts the incoming String; the
			// single-line label takes the String directly.
			textSetter = text -> multiLineLabel.setText(Text.safeValueOf(text));
			label = multiLineLabel;
		} else {
			LNLabel singleLineLabel = createLabel(getNode().getLookAndFeelType());
			textSetter = singleLineLabel::setText;
			label = singleLineLabel;
		}

		// The manager comes from the context property "keyValueManager" and may be absent; the key
		// listener below checks for null before reading it.
		@Nullable
		final InstanceDocumentValueManager valueManager = (InstanceDocumentValueManager) context.getProperty("keyValueManager");
		// The first listener passes any provider value on as its toString, with null staying null;
		// the second reacts only to VALUE_CHANGED keys.
		initTextListener((source, value) -> textSetter.accept(value == null ? null : value.toString()), context.getDataProvider(), (key, id) -> {
			// A text taken from a field of an instance document follows that field.
			if (AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED.equals(key) && valueManager != null) {
				// Whenever a VALUE_CHANGED event arrives and a manager is present, the text
				// reference must be a ConceptElement for this cast to succeed.
				ConceptElement textReference = (ConceptElement) getLayoutConfiguration().getTextReference();
				// Reads the manager's current state and shows the display value stored under the
				// field key built from that concept.
				textSetter.accept((String) valueManager.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(textReference)));
			}
		}, valueManager);

		// Without the STYLE_SHEETS preview feature, the label keeps only the look its factory
		// method gave it.
		if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
			context.getStyleManager().registerStyleOperations(getNode(), label, new ArrayList<>(DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false)));
		}
		return label;
	}

	private static LNLabel createLabel(UIElement.LookAndFeelType lookAndFeelType) {
		// Each label starts with empty text, which the listener fills later. Types not listed,
		// including MultiLineText if it ever arrived here, fall back to plain text.
		switch (lookAndFeelType) {
		case Headline:
			return LNLabel.createOuterHeadline(Text.NIL);
		case InnerHeadline:
			return LNLabel.createInnerHeadline(Text.NIL);
		case Caption:
			return LNLabel.createCaption(Text.NIL);
		case MenuItemCaption:
			return LNLabel.createMenuLabel(Text.NIL, false);
		default:
			return LNLabel.createText(Text.NIL);
		}
	}
}
