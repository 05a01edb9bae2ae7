/*
 * Builds the Swing control for a dashboard action element; subclasses supply only the Action
 * through initAction. doCreateComponent asks for that Action first, then validates the node and
 * returns a caption label instead of a control if any validation error is reported. Otherwise it
 * picks style operations, creates a hyperlink or toolbar/action button according to the node's
 * look-and-feel type, and binds the control's text and tool tip to the variable data provider and,
 * when the context holds one under "keyValueManager", to the instance-document value manager.
 * Finally it registers the style operations for the node and control with the context's style
 * manager.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractDashboardElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipJComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Generic over the concrete dashboard element so that getNode() returns the subclass's own element
 * type.
 */
public abstract class AbstractActionBuilder<T extends AbstractDashboardElement> extends AbstractDashboardBuilder<T> {

    protected AbstractActionBuilder(T node) {
        super(node);
    }

    /**
     * Returns the action for this object. (Control the component's behaviour)
     *
     * @return an Action
     */
    protected abstract Action initAction(DashboardUIContext context);

    /**
     * Creates the JComponent
     *
     * @return A JComponent depending on the concrete LookAndFeelType
     *
     * @see AbstractActionBuilder#createComponent(Action)
     */
    @Override
    public final JComponent doCreateComponent(final DashboardUIContext context) {
        // first create the action for this element
        final Action action = initAction(context);

        // **************************************************
        // ******** Before we create the component we validate the configuration.
        // **************************************************
        final List validationErrors = new ArrayList<>();
        // validateNode either collects problems into the list or throws IllegalArgumentException;
        // the exception is rethrown through wrapException, which hands back the same instance.
        try {
            getNode().validateNode(validationErrors);
        } catch (IllegalArgumentException e) {
            throw wrapException(e);
        }

        // One or more collected errors replace the whole control with a caption label, so no
        // listeners or styles are registered for that node. initAction has already run by this
        // point.
        if (!validationErrors.isEmpty()) {
            return LNLabel.createCaption(UIText.DE("Die Konfiguration ist ung\u00fcltig!"));
        }

        List styleOperations;

        // Without the style-sheet preview feature no style operations are registered. Otherwise
        // Hyperlink elements get the hyperlink defaults and every other type gets the
        // menu-and-action defaults, copied into a new list.
        if (!FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            styleOperations = Collections.emptyList();
        } else if (Util.equals(getNode().getLookAndFeelType(), UIElement.LookAndFeelType.Hyperlink)) {
            styleOperations = new ArrayList<>(DefaultStyleOperationFactory.getDefaultMenuAndActionLAFHyperlinkStyleOperations());
        } else {
            styleOperations = new ArrayList<>(DefaultStyleOperationFactory.getDefaultMenuAndActionStyleOperations());
        }

        // Button depending on the lookandfeel-Type
        LocalizedTextAndToolTipJComponent button = createComponent(action);

        // Text and tool-tip listeners are attached before style registration, using the same
        // component instance that is returned.
        bindDataListeners(button, context);

        context.getStyleManager().registerStyleOperations(getNode(), button.asJComponent(), styleOperations);

        return button.asJComponent();
    }

    /**
     * Returns a JComponent depending on the concrete {@link com.calnolio.common.dom.dashboard.elements.UIElement.LookAndFeelType}
     * Different implementations are: {@link LNHyperlink}, {@link LNButton}
     *
     * @return a JComponent.
     */
    private LocalizedTextAndToolTipJComponent createComponent(Action action) {
        LocalizedTextAndToolTipJComponent button;
        // Each branch sets the encoded element ID as the action command and wires the Action, so
        // the Action can tell which element fired it.
        switch (getNode().getLookAndFeelType()) {
            case Hyperlink:
                LNHyperlink hyper = new LNHyperlink(Text.safeValueOf(getNode().toString()));
                hyper.setActionCommand(getNode().getElementID().encode());
                hyper.addActionListener(action);
                button = hyper;
                break;

            case MenuItem:
            case Menu:
                // MenuItem and Menu share one branch: a toolbar button showing the node's text,
                // with no symbol and no tool tip.
                LNButton mButton = LNButton.createToolbarButton(Text.valueOf(getNode().toString()), Symbol.NIL, Text.NIL);
                mButton.setActionCommand(getNode().getElementID().encode());
                mButton.addActionListener(action);
                mButton.setStylableByUser(true);
                button = mButton;
                break;
            case BackButton:
                // Back and next buttons show only an arrow symbol and no text; setLabelText keeps
                // them text-free later.
                LNButton bbutton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_LEFT_16, Text.NIL);
                bbutton.setActionCommand(getNode().getElementID().encode());
                bbutton.addActionListener(action);
                bbutton.setStylableByUser(true);
                button = bbutton;
                break;
            case NextButton:
                LNButton nbutton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_RIGHT_16, Text.NIL);
                nbutton.setActionCommand(getNode().getElementID().encode());
                nbutton.addActionListener(action);
                nbutton.setStylableByUser(true);
                button = nbutton;
                break;

            case Switcher:
                // Switcher passes text, action command and Action to the factory in one call
                // instead of setting them afterwards.
                button = LNButton.createActionButton(Text.safeValueOf(getNode().toString()), getNode().getElementID().encode(), action);
                break;

            default:
                // Any look-and-feel type not listed above, for example one that is valid for other
                // element kinds, ends here with an exception.
                throw new IllegalArgumentException("Unknown FormatType: " + getNode().getLookAndFeelType());
        }
        return button;
    }

    /**
     * Binds the text and tool tip of the component to the data provider and the value manager.
     *
     * @param button  The component whose text and tool tip should be bound.
     * @param context The context to get the data providers from.
     */
    private void bindDataListeners(final LocalizedTextAndToolTipJComponent button, final DashboardUIContext context) {
        final DOMVariableDataProvider dataProvider = context.getDataProvider();
        // May be null; the two instance-document listeners below then ignore every event.
        @Nullable final InstanceDocumentValueManager valueManager = (InstanceDocumentValueManager) context.getProperty("keyValueManager");

        // TextReference to other text fields
        final DataProvider.DataProviderListener valueListener = new DataProvider.DataProviderListener() {
                @Override
                public void valuesChanged(@Nullable Object source, Object value) {
                    // Forwards the provider's value as a string, or null when the value is null;
                    // setLabelText decides whether the text is shown.
                    setLabelText(button, value == null ? null : value.toString());
                }
        };


        final DataProvider.DataProviderListener toolTipListener = new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object source, Object value) {
                // A null value clears the tool tip by setting TextBlock.NIL.
                button.setToolTipText(value == null ? TextBlock.NIL : TextBlock.safeValueOf(value.toString()));
            }
        };


        // TextReference to other text fields
        final InstanceDocumentValueEntryListener valueUpdateListener = new InstanceDocumentValueEntryListener() {
            // The changed entry's id is not consulted: on every VALUE_CHANGED event the display
            // value of the configured text reference is read again from the manager.
            public void valueChanged(String changeType, UUID id) {
                // check if the value of this field was changed
                if (changeType.equals(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED) && valueManager != null) {
                    final ConceptElement textReference = (ConceptElement) getLayoutConfiguration().getTextReference();

                    final String valueText = (String) valueManager.read()
                            .getDisplayValue(InstanceDocumentValueManager.createFieldKey(textReference));

                    setLabelText(button, valueText);
                }
            }
        };


        final InstanceDocumentValueEntryListener toolTipUpdateListener = new InstanceDocumentValueEntryListener() {
            public void valueChanged(String changeType, UUID id) {
                // check if the value of this field was changed
                if (changeType.equals(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED) && valueManager != null) {
                    final ConceptElement tooltipReference = (ConceptElement) getLayoutConfiguration().getTooltipReference();

                    // Reads the display value for the configured tooltip reference and expects it
                    // to be a String.
                    final String newTooltip = (String) valueManager.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(tooltipReference));

                    button.setToolTipText(TextBlock.safeValueOf(newTooltip));
                }
            }
        };

        // Each helper receives both listener kinds for its target together with both sources, so
        // text and tool tip can follow either the data provider or the value manager.
        initTextListener(valueListener, dataProvider, valueUpdateListener, valueManager);

        initToolTipListener(toolTipListener, dataProvider, toolTipUpdateListener, valueManager);
    }


    private void setLabelText(final LocalizedTextAndToolTipJComponent button, @Nullable final String text) {
        // The selected type is read from the layout configuration, not from the node.
        final UIElement.LookAndFeelType selectedLookAndFeelType = getLayoutConfiguration().getSelectedLookAndFeelType();

        try {

            // Back and next buttons keep their arrow-only appearance, so incoming text is dropped
            // for both.
            if (selectedLookAndFeelType == UIElement.LookAndFeelType.BackButton) {
                return;
            }

            if (selectedLookAndFeelType == UIElement.LookAndFeelType.NextButton) {
                return;
            }
        } catch (IllegalArgumentException e) {
            throw wrapException(e);
        }


        button.setText(TextBlock.safeValueOf(text));
    }

    /**
     * Returns its argument unchanged, so callers throw the original exception with its original
     * stack trace.
     */
    private static IllegalArgumentException wrapException(final IllegalArgumentException e) {
        return e;
    }

}
