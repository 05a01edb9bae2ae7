/*
 * Lets the user pick three scenes for a script root, stored under the model keys
 * "keyShowByScriptNodePanel", "keyShowByUsePanel" and "keyShowByExecutionPanel". Each key gets a
 * DOMTreeSelectionField, given the current root's UI element and checked by SceneElementValidator,
 * plus a hyperlink that navigates to the chosen scene. One shared property listener shows each
 * link only while its key holds a value, and kill deactivates the three fields.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.AbstractDOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.HelpDetailPanelTitleComponent;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DetailPanel section for configuration specific to a script root element
 * 
 */
public class ScriptRootUIDPSection extends AbstractDOMDPSection
{
	/**
	 * The three links share one German caption and differ only in the model key that their action
	 * listener reads.
	 */
	private final LNHyperlink scriptNodeHyperlink = new LNHyperlink(
		UIText.DE("Gehe zu Szene"));
	private final LNHyperlink useHyperlink = new LNHyperlink(UIText.DE("Gehe zu Szene"));
	private final LNHyperlink executionHyperlink = new LNHyperlink(UIText.DE("Gehe zu Szene"));

	/**
	 * Each field is assigned once in the constructor and deactivated together with the others in
	 * kill.
	 */
	private TreeSelectionField scriptNodeSceneField;
	private TreeSelectionField useSceneField;
	private TreeSelectionField executionSceneField;

	/**
	 * A single listener is registered for all three keys and dispatches on the property name, so
	 * each change refreshes only the matching link.
	 */
	private final PropertyChangeListener visibilityListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName().equals("keyShowByScriptNodePanel"))
				updateScriptNodeLinkVisibility();
			else if (evt.getPropertyName().equals("keyShowByUsePanel"))
				updateUseLinkVisibility();
			else if (evt.getPropertyName().equals("keyShowByExecutionPanel"))
				updateExecutionLinkVisibility();
		}
	};

	public ScriptRootUIDPSection(final @NotNull DOMUIContext uiContext,
		@NotNull DOMDPSectionModel dpSectionModel, @NotNull DOMGUIController.Mode initMode)
	{
		super(uiContext, dpSectionModel, initMode);

		scriptNodeHyperlink.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The scene is read from the model at click time, so the link follows the current
				// selection rather than the value present at construction.
				AbstractDOMNode node = (AbstractDOMNode) getDPSectionModel().get(
					"keyShowByScriptNodePanel");
				uiContext.navigateTo(new DOMNavigationPoint(node.getElementID(), uiContext, false));
			}
		});
		
		useHyperlink.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AbstractDOMNode node = (AbstractDOMNode) getDPSectionModel().get(
						"keyShowByUsePanel");
				uiContext.navigateTo(new DOMNavigationPoint(node.getElementID(), uiContext, false));
			}
		});
		
		executionHyperlink.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AbstractDOMNode node = (AbstractDOMNode) getDPSectionModel().get(
						"keyShowByExecutionPanel");
				uiContext.navigateTo(new DOMNavigationPoint(node.getElementID(), uiContext, false));
			}
		});

		// The current DOM section's root must be an AbstractUIRootNode, or this cast throws
		// ClassCastException. All three fields receive the same root element.
		AbstractDOMNode rootElement = ((AbstractUIRootNode) getUiContext().getCurrentDOMSection().getCurrentDOMRoot())
				.getRootElementUI();

		scriptNodeSceneField = new DOMTreeSelectionField(getDPSectionModel(),
			"keyShowByScriptNodePanel", new SceneElementValidator(), rootElement);
		
		useSceneField = new DOMTreeSelectionField(getDPSectionModel(),
			"keyShowByUsePanel", new SceneElementValidator(), rootElement);
		
		executionSceneField = new DOMTreeSelectionField(getDPSectionModel(),
			"keyShowByExecutionPanel", new SceneElementValidator(), rootElement);
		

		// Listeners are registered after the fields exist and before the initial visibility
		// update, so link state is taken from the model as it stands and then kept in step with
		// later changes.
		dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(
			"keyShowByScriptNodePanel", visibilityListener);
		
		dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(
			"keyShowByUsePanel", visibilityListener);
		
		dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(
			"keyShowByExecutionPanel", visibilityListener);

		// A key that already holds a scene at construction shows its link at once, because no
		// property change event would report that existing value.
		updateScriptNodeLinkVisibility();
		updateUseLinkVisibility();
		updateExecutionLinkVisibility();
		
		buildLayout();
	}

	/**
	 * Relies on the constructor having created all three fields, since each is dereferenced
	 * without a null check.
	 */
	@Override
	public void kill()
	{
		scriptNodeSceneField.deactivate();
		useSceneField.deactivate();
		executionSceneField.deactivate();
	}

	@Override
	@Nullable
	public HelpID getHelpID()
	{
		return HelpID.create("ScriptDesigner.ScriptRoot");
	}

	private void buildLayout()
	{
		// Cells are addressed as (column, row). Column 0 holds the captions, column 1 holds each
		// field with its link side by side, and column 2 of the first row holds the help
		// component.
		FormPanel panel = new FormPanel(true);

		HelpDetailPanelTitleComponent helpTC = new HelpDetailPanelTitleComponent(getUiContext());
		// Hands this section to the help component as its help ID holder; getHelpID supplies the
		// ID.
		helpTC.currentHelpIDHolderChanged(this);

		FormLayout layout = FormLayout.createDefault(panel);
		layout.add(0, 0, LNLabel.createCaption(UIText
			.DE("Folgende Szene beim Skript anzeigen:")));
		layout.add(1, 0, InnerFormPanel.createWithHorizontalEmbeddedDefault(
			scriptNodeSceneField, scriptNodeHyperlink), FormAlignment.HORIZONTAL_FILL);
		layout.add(2, 0, helpTC.getJComponent(), FormAlignment.EAST);
		
		layout.add(0, 1, LNLabel.createCaption(UIText
			.DE("Folgende Szene im Rahmen der Verwendung anzeigen:")));
		layout.add(1, 1, InnerFormPanel.createWithHorizontalEmbeddedDefault(
			useSceneField, useHyperlink), FormAlignment.HORIZONTAL_FILL);
		
		layout.add(0, 2, LNLabel.createCaption(UIText
			.DE("Folgende Szene im Rahmen der Ausführung anzeigen:")));
		layout.add(1, 2, InnerFormPanel.createWithHorizontalEmbeddedDefault(
			executionSceneField, executionHyperlink));
		// Column 1, the field column, absorbs any spare width and is the column crunched when
		// space runs short.
		layout.addColumnToFillIfSpaceAvailable(1);
		layout.setColumnToCrunchIfNecessary(1, 20);
		addRow(panel, true);
	}

	private void updateScriptNodeLinkVisibility()
	{
		// A link is visible exactly when its key holds a non-null value, and the two methods below
		// repeat this test for their own keys.
		boolean scriptNodeVisible = getDPSectionModel().get("keyShowByScriptNodePanel") != null;
		scriptNodeHyperlink.setVisible(scriptNodeVisible);
	}
	
	private void updateUseLinkVisibility()
	{
		boolean useVisible = getDPSectionModel().get("keyShowByUsePanel") != null;
		useHyperlink.setVisible(useVisible);
	}
	
	private void updateExecutionLinkVisibility()
	{
		boolean executionVisible = getDPSectionModel().get("keyShowByExecutionPanel") != null;
		executionHyperlink.setVisible(executionVisible);
	}
	
}
