package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDEPanel;
import com.calnolio.common.ide.data.DynamicDataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.common.ide.text.IDEFormatter;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.usermode.UserModeChangeListener;
import com.calnolio.common.ide.widgets.HierarchyShowListener;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabelOrHyperlink;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.DataType;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.ClassOperators;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel to select and change a reference to an IDENode or data type that represents the
 * value of a property in a {@link PanelModel}.
 * <br><br>
 * The static factory methods and the {@link Builder} create the panel for the supported modes.
 */
public final class NodeReferencePanel extends InnerFormPanel implements IndividualFirstLineOwner, Usable, Localizable, UserModeChangeListener
{
	/**
	 * Maps a model value to the element shown: data types, nodes and both builder kinds; any other
	 * value yields no element.
	 */
	private final ClassOperators<Object, ReferenceElement> converters = new ClassOperators<>();
	private final PanelImpl panelImpl;
	private PanelModel model;
	private String key;
	@Nullable
	private ReferenceElement element;
	/**
	 * True only while nodeListener is registered on the current node element; it keeps attach and
	 * detach from registering or removing the listener twice.
	 */
	private boolean listening = false;
	private boolean usable;

	private final IDEContext context;

	/**
	 * Creates a panel with an optional reference for the specified node class types.
	 *
	 * @param context                the {@link IDEContext} to be used
	 * @param model                  the {@link PanelModel} to get the value of the property from
	 * @param key                    the key in the {@link PanelModel} for the reference
	 * @param nodeClassTypes         the class types of nodes that are supported for this reference
	 * @return NodeReferencePanel    panel with a check box to select this reference for the specified property
	 */
	public static NodeReferencePanel createOptionalPanel(IDEContext context, @Nullable PanelModel model, @Nullable String key, List<NodeClassType> nodeClassTypes)
	{
		final Builder builder = new Builder(NodeReferencePanelMode.OPTIONAL, nodeClassTypes);
		return builder.modelAndKey(model, key).build(context);
	}

	/**
	 * Creates a panel for the specified node class type.
	 *
	 * @param context              the {@link IDEContext} to be used
	 * @param model                the {@link PanelModel} to get the value of the property from
	 * @param key                  the key in the {@link PanelModel} for the reference
	 * @param nodeClassType        the class type of nodes that are supported for this reference
	 * @return                     panel with a {@link LNHyperlink} to select this reference for the specified property
	 */
	public static NodeReferencePanel createPanel(IDEContext context, @Nullable PanelModel model, String key, NodeClassType nodeClassType)
	{
		final Builder builder = new Builder(NodeReferencePanelMode.MANDATORY, nodeClassType);
		return builder.modelAndKey(model, key).build(context);
	}

	/**
	 * Creates a panel for the specified node class types.
	 *
	 * @param context             the {@link IDEContext} to be used
	 * @param model               the {@link PanelModel} to get the value of the property from
	 * @param key                 the key in the {@link PanelModel} for the reference
	 * @param nodeClassTypes      the class types of nodes that are supported for this reference
	 * @return                    panel with a {@link LNHyperlink} to select this reference for the specified property
	 */
	public static NodeReferencePanel createPanel(IDEContext context, @Nullable PanelModel model, String key, Collection<NodeClassType> nodeClassTypes)
	{
		final Builder builder = new Builder(NodeReferencePanelMode.MANDATORY, nodeClassTypes);
		return builder.modelAndKey(model, key).build(context);
	}

	/**
	 * Creates a panel for the specified node class type and a node filter.
	 *
	 * @param context                the {@link IDEContext} to be used
	 * @param model                  the {@link PanelModel} to get the value of the property from
	 * @param key                    the key in the {@link PanelModel} for the reference
	 * @param nodeClassType          the class type of nodes that are supported for this reference
	 * @param nodeFilter             constraint for the references to be selected
	 * @return                   	 panel with a {@link LNHyperlink} to select this reference for the specified property
	 */
	public static NodeReferencePanel createPanel(IDEContext context, @Nullable PanelModel model, String key, NodeClassType nodeClassType, Predicate<IDENode> nodeFilter)
	{
		final Builder builder = new Builder(NodeReferencePanelMode.MANDATORY, nodeClassType);
		return builder.modelAndKey(model, key).nodeConstraint(nodeFilter).build(context);
	}

	/**
	 * Creates a panel for the specified node class types and a node filter.
	 *
	 * @param context             the {@link IDEContext} to be used
	 * @param model               the {@link PanelModel} to get the value of the property from
	 * @param key                 the key in the {@link PanelModel} for the reference
	 * @param nodeClassTypes      the class types of nodes that are supported for this reference
	 * @param nodeFilter          constraint for the references to be selected
	 * @return                    panel with a {@link LNHyperlink} to select this reference for the specified property
	 */
	public static NodeReferencePanel createPanel(IDEContext context, @Nullable PanelModel model, String key, List<NodeClassType> nodeClassTypes, Predicate<IDENode> nodeFilter)
	{
		final Builder builder = new Builder(NodeReferencePanelMode.MANDATORY, nodeClassTypes);
		return builder.modelAndKey(model, key).nodeConstraint(nodeFilter).build(context);
	}


	private NodeReferencePanel(@NotNull IDEContext ideContext, NodeReferencePanelMode mode, SearchConfiguration searchConfiguration, boolean navigable)
	{
		this.context = ideContext;

		// Both kinds of data type builder collapse to the two element kinds here, so the panel
		// implementations only ever see data type or node elements.
		converters.add(DataType.class, DataTypeReferenceElement::new);
		converters.add(AbstractIDENode.class, nodeClass -> new NodeReferenceElement((AbstractIDENode) nodeClass));
		converters.add(StaticDataTypeBuilder.class, builder -> new DataTypeReferenceElement(builder.getBaseDataType()));
		converters.add(DynamicDataTypeBuilder.class,
				builder -> new NodeReferenceElement(builder.getDatatypeSource(ideContext.getExternalAccessManager().getNodeResolver())));

		// The mode decides which widgets exist; every later call on the panel is forwarded to this
		// implementation.
		panelImpl = mode.createPanelImpl(ideContext, searchConfiguration, navigable, converters);
		panelImpl.initUI(this);

		// Only a weak reference is registered, so locale updates do not keep a discarded panel
		// alive.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);

		// Listeners live only while the panel is showing; on show the value is read again because
		// the model may have changed while it was hidden. This reads model and key, so a panel
		// built without them must not be shown.
		addHierarchyListener(HierarchyShowListener.when()
				.show(() ->
				{
					attachListeners();
					element = converters.apply(model.getValue(key));
					panelImpl.update(element);
				})
				.hide(this::detachListeners)
		);
	}

	/**
	 * Binds the panel to a model and a key.
	 *
	 * @param model                  model to get the value of the reference from
	 * @param key                    key to access the reference value
	 */
	public void setModelAndKey(@NotNull PanelModel model, @NotNull String key)
	{
		this.model = model;
		this.key = key;

		panelImpl.setModelAndKey(model, key);

		// Every change of this key in the model refreshes the view. Calling this method again adds
		// another listener rather than replacing the first.
		model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> refresh());

		refresh();
	}

	/**
	 * Drops the node listener and the current element; the model listener added in setModelAndKey
	 * stays registered.
	 */
	public void kill()
	{
		detachListeners();
		element = null;
	}

	@Override
	public FirstLineSize getFirstLineSize()
	{
		return panelImpl.getFirstLineSize();
	}

	@Override
	public void setUsable(boolean usable)
	{
		this.usable = usable;
		panelImpl.setUsable(usable);
	}

	@Override
	public boolean isUsable()
	{
		return usable;
	}

	@Override
	public void localeChanged()
	{
		panelImpl.localeChanged();
	}

	@Override
	public void userModeChanged(UserMode oldUserMode, UserMode newUserMode)
	{
		// A user mode change redraws the text the same way a locale change does.
		panelImpl.localeChanged();
	}


	/**
	 * Detach comes before the element is replaced, so the node listener is removed from the old
	 * node and then registered on the new one; reversing the order would leave it on the old node.
	 */
	private void refresh()
	{
		detachListeners();

		element = converters.apply(model.getValue(key));
		panelImpl.update(element);

		attachListeners();
	}

	/**
	 * A node counts as part of the edited project only when its project node equals the IDE's
	 * current root node.
	 */
	private static boolean isInProjectRoot(IDEContext ideContext, AbstractIDENode node)
	{
		return node.getProjectNode().equals(ideContext.getIDEPanel().propRootNode().get());
	}

	private void detachListeners()
	{
		context.getUserDefinedConfigurationManager().removeUserModeChangeListener(this);

		// Data type elements have no node to listen to, so only node elements register.
		if (element != null && element instanceof NodeReferenceElement && listening)
		{
			((NodeReferenceElement) element).getNode().deregisterIDENodeListener(nodeListener);
			listening = false;
		}
	}

	private void attachListeners()
	{
		context.getUserDefinedConfigurationManager().addUserModeChangeListener(this);

		if (element != null && element instanceof NodeReferenceElement && !listening)
		{
			((NodeReferenceElement) element).getNode().registerIDENodeListener(nodeListener);
			listening = true;
		}
	}

	private final IDENodeListener nodeListener = new IDENodeListener()
	{
		@Override
		public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext)
		{
		}

		@Override
		public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext)
		{
		}

		// Only changes that alter the icon or name shown cause a redraw; kill and key changes are
		// ignored.
		@Override
		public void nodeChanged(IDEContext ideContext, @NotNull IDENode node, PropertyChangeEvent evt)
		{
			final String property = evt.getPropertyName();
			if ( "name".equals(property) || "symbol".equals(property) || "resourceID".equals(property))
			{
				// The listener is registered only while element is a node element, so it should
				// not fire otherwise.
				assert element instanceof NodeReferenceElement;
				panelImpl.update(element);
			}
		}

		@Override
		public NodeClassSet getSupportedNodeClasses()
		{
			return NodeClassSet.of(AbstractIDENode.class);
		}
	};

	/**
	 * Modes of the panel:
	 * <ul>
	 *     <li>OPTIONAL - optional node reference selected with a check box</li>
	 *     <li>MANDATORY - node reference that can be selected and removed</li>
	 *     <li>READ_ONLY - node reference that is only displayed</li>
	 *     <li>NOT_DELETABLE - node reference that can be selected but not removed</li>
	 * </ul>
	 */
	public enum NodeReferencePanelMode
	{
		/**
		 * Each constant creates its own panel implementation, so adding a mode means adding a new
		 * PanelImpl class.
		 */
		OPTIONAL
				{
					@Override
					PanelImpl createPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
					{
						return new NodeReferencePanel.OptionalPanelImpl(ideContext, searchConfiguration, navigable, converters);
					}
				},
		MANDATORY
				{
					@Override
					PanelImpl createPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
					{
						return new NodeReferencePanel.MandatoryPanelImpl(ideContext, searchConfiguration, navigable, converters);
					}
				},
		READ_ONLY
				{
					@Override
					PanelImpl createPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
					{
						return new NodeReferencePanel.ReadOnlyPanelImpl(ideContext, searchConfiguration, navigable, converters);
					}
				},
		NOT_DELETABLE
				{
					@Override
					PanelImpl createPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
					{
						return new NodeReferencePanel.NotDeletablePanelImpl(ideContext, searchConfiguration, navigable, converters);
					}
				}
		;
		abstract PanelImpl createPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters);
	}

	/**
	 * Strategy behind NodeReferencePanel; each mode supplies the layout, the update logic and the
	 * click handling.
	 */
	private interface PanelImpl extends IndividualFirstLineOwner, Localizable
	{
		void initUI(NodeReferencePanel panel);

		void setModelAndKey(@NotNull PanelModel model, @NotNull String key);

		void update(@Nullable ReferenceElement element);

		void setUsable(boolean usable);
	}

	interface ReferenceElement extends SymbolOwner
	{
		/**
		 * Get name of the reference element.
		 * @param formatter The IDEFormatter to use, if needed.
		 * @return Name of the reference element.
		 */
		Name getName(IDEFormatter formatter);

		/**
		 * Tests if the {@link ReferenceElement} should be shown as a link.
		 *
		 * @param ideContext the context of the current project.
		 * @return boolean to decide displaying as link.
		 */
		boolean showAsLink(IDEContext ideContext);

		/**
		 * Get class type of the {@link ReferenceElement}.
		 * @return Class type of {@link ReferenceElement}.
		 */
		NodeClassType getNodeClassType();

		/**
		 * @param ideContext Context is used to set target node as current node of the current project.
		 */
		void navigate(IDEContext ideContext);

		/**
		 * Get a flag that indicates whether the reference element can be deleted.
		 * @return Flag for deletable capability.
		 */
		boolean isDeletable();

		/**
		 * Show node that is referenced with an Anchored Detail perspective, if it is
		 * an element of the project currently edited.
		 *
		 * @param ideContext not null.
		 * @param popupOwner the component the perspective is anchored to.
		 */
		void showAnchoredDetailPerspective(IDEContext ideContext, XComponent popupOwner);

	}

	/**
	 * Data types are never links, cannot be deleted and cannot be navigated to; calling navigate
	 * or showAnchoredDetailPerspective throws.
	 */
	public static class DataTypeReferenceElement implements ReferenceElement
	{
		@NotNull
		private final DataType dataType;

		DataTypeReferenceElement(@NotNull DataType dataType)
		{
			this.dataType = dataType;
		}

		@Override
		@NotNull
		public Symbol getSymbol()
		{
			return StaticDataTypeBuilder.getSymbol(dataType);
		}

		@Override
		public Name getName(IDEFormatter formatter)
		{
			return formatter.formatToName(dataType);
		}

		@Override
		public boolean showAsLink(IDEContext ideContext)
		{
			return false;
		}

		@Override
		public NodeClassType getNodeClassType()
		{
			return NodeClassType.STATIC_DATA_TYPE_NODE;
		}

		@Override
		public void navigate(IDEContext ideContext)
		{
			throw new UnsupportedOperationException(String.format("Navigating isn't supported in class %s1", getClass().getSimpleName()));
		}

		@Override
		public boolean isDeletable()
		{
			return false;
		}

		@Override
		public void showAnchoredDetailPerspective(IDEContext ideContext, XComponent popupOwner)
		{
			throw new UnsupportedOperationException(String.format("Showing the detail perspective isn't supported in class %s1", getClass().getSimpleName()));
		}

	}

	/**
	 * A node reference is always deletable; navigation and the detail view do nothing unless the
	 * node belongs to the current project root.
	 */
	public static class NodeReferenceElement implements ReferenceElement
	{
		@NotNull
		private final AbstractIDENode node;

		NodeReferenceElement(@NotNull AbstractIDENode node)
		{
			this.node = node;
		}

		@NotNull
		@Override
		public Symbol getSymbol()
		{
			return node.getSymbol();
		}

		@Override
		public Name getName(IDEFormatter formatter)
		{
			return node.getName();
		}

		@Override
		public boolean showAsLink(IDEContext ideContext)
		{
			return isInProjectRoot(ideContext, node);
		}

		@Override
		public NodeClassType getNodeClassType()
		{
			return node.getNodeClassType();
		}

		@NotNull
		public AbstractIDENode getNode()
		{
			return node;
		}

		@Override
		public void navigate(IDEContext ideContext)
		{
			if (isInProjectRoot(ideContext, node))
			{
				ideContext.getIDEPanel().propCurrentNode().set(node);
			}
		}

		@Override
		public boolean isDeletable()
		{
			return true;
		}

		@Override
		public void showAnchoredDetailPerspective(IDEContext ideContext, XComponent popupOwner)
		{
			if (isInProjectRoot(ideContext, node))
			{
				IDEPanel.showAnchoredDetailPerspectiveOf(ideContext, node, popupOwner);
			}
		}

	}

	private abstract static class BasePanelImpl implements PanelImpl
	{

		@NotNull
		private final IDEContext ideContext;
		final boolean navigable;
		@Nullable
		ReferenceElement element = null;

		final LNLabelOrHyperlink label = new LNLabelOrHyperlink();
		final LNButton findButton = LNButton.createToolbarButton(Text.NIL, Symbol.FIND_16, UIText.DE("Wählen"));
		final LNButton detailButton = LNButton.createToolbarButton(Text.NIL, Symbol.VIEW_DETAIL_16, UIText.DE("Zeige Konfiguration"));

		@NotNull
		private final ClassOperators<Object, ReferenceElement> converters;
		@NotNull
		private final SearchConfiguration searchConfiguration;

		/**
		 * One converters instance is shared with the outer panel, so the click handlers resolve
		 * values the same way the display does.
		 */
		BasePanelImpl(@NotNull IDEContext ideContext, @NotNull SearchConfiguration searchConfiguration, boolean navigable, @NotNull ClassOperators<Object, ReferenceElement> converters)
		{
			this.ideContext = ideContext;
			this.searchConfiguration = searchConfiguration;
			this.navigable = navigable;
			this.converters = converters;
		}

		@NotNull
		protected IDEContext getIDEContext()
		{
			return ideContext;
		}

		@NotNull
		List<NodeClassType> getNodeClassTypes()
		{
			return searchConfiguration.getNodeClassTypes();
		}

		@Override
		public void setModelAndKey(@NotNull PanelModel model, @NotNull String key)
		{
			// The value is read from the model at click time instead of using the cached element,
			// so the newest value is shown.
			detailButton.addActionListener(e ->
			{
				final ReferenceElement element = converters.apply(model.get(key));
				if (element != null)
				{
					element.showAnchoredDetailPerspective(getIDEContext(), label);
				}
			});
		}

		@NotNull
		ClassOperators<Object, ReferenceElement> getConverters()
		{
			return converters;
		}

		@Override
		public final FirstLineSize getFirstLineSize()
		{
			final int textLineHeight = getLabel().getLineHeight();
			// Centers text against the taller button. Example: button height 24 and line height 16
			// give a top gap of (24 - 16) / 2 = 4; a line taller than the button gives 0.
			final int topGap = Math.max(0, findButton.getPreferredSize().height - textLineHeight) / 2;
			return new FirstLineSize(topGap, textLineHeight);
		}

		@Override
		public void setUsable(boolean usable)
		{
			findButton.setUsable(usable);
			detailButton.setUsable(usable);
			// The label always stays usable
			getLabel().setUsable(true);
		}

		LNLabelOrHyperlink getLabel()
		{
			return label;
		}

		/**
		 * Returns true only when the dialog was confirmed with a result, and the model is then set
		 * to the first further data entry; a cancelled dialog leaves the model unchanged.
		 */
		protected boolean executeSearch(PanelModel model, String key, @Nullable Object editElement)
		{
			ComplexDataResult searchResult;
			IDENode node = null;
			// With a section model the current node is passed to the dialog as context; otherwise
			// null is passed.
			if(model instanceof IDEDPSectionModel)
			{
				node = ((IDEDPSectionModel)model).getCurrentNode();
			}
			searchResult = IDESearchDialogs.showNodeAndDataTypeDialog(ideContext, node, searchConfiguration, true, editElement);
			if (!searchResult.wasDialogCanceled() && searchResult.getResult() != null)
			{
				model.set(key, searchResult.getFurtherData().get(0));
				return true;
			}
			return false;
		}
	}

	private static final class ReadOnlyPanelImpl extends BasePanelImpl
	{
		private ReadOnlyPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
		{
			super(ideContext, searchConfiguration, navigable, converters);
			// Read-only mode never searches, so the find button stays hidden.
			findButton.setVisible(false);
		}

		@Override
		public void initUI(NodeReferencePanel panel)
		{
			final FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);
			formLayout.add(0, 0, label);
			formLayout.add(1, 0, detailButton);
		}

		@Override
		public void setModelAndKey(@NotNull PanelModel model, @NotNull String key)
		{
			super.setModelAndKey(model, key);
			final ActionListener onClick = e ->
			{
				// Reads the value directly as a node; a data type value stored under the key would
				// fail the cast here.
				final AbstractIDENode value = model.get(key);
				if (value != null && isInProjectRoot(getIDEContext(), value))
				{
					getIDEContext().getIDEPanel().propCurrentNode().set(value);
				}
			};
			label.addActionListener(onClick);
		}

		@Override
		public void update(ReferenceElement element)
		{
			// Elements whose class type is not in the search configuration are shown as "-", just
			// like an empty reference.
			if (element != null && getNodeClassTypes().contains(element.getNodeClassType()))
			{
				this.element = element;
				label.setIcon(IconService.get().createIcon(element.getSymbol()));
				label.setText(element.getName(getIDEContext().getFormatter()));
				boolean showAsLink = navigable && element.showAsLink(getIDEContext());
				label.showAsLink(showAsLink);
				detailButton.setVisible(showAsLink);
			}
			else
			{
				this.element = null;
				label.setIcon(null);
				label.setText(Text.valueOf("-"));
				label.showAsLink(false);
				detailButton.setVisible(false);
			}
		}

		@Override
		public void localeChanged()
		{
			if (element != null)
			{
				label.setText(element.getName(getIDEContext().getFormatter()));
			}
			else
			{
				label.setText(Text.valueOf("-"));
			}
		}
	}

	/**
	 * Adds a delete button to the not-deletable layout, placed in column 3 after the find button.
	 */
	private static final class MandatoryPanelImpl extends NotDeletablePanelImpl
	{
		private final LNButton deleteButton = LNButton.createToolbarButton(Text.NIL, Symbol.DELETE_16, UIText.DE("Entfernen"));

		private MandatoryPanelImpl(IDEContext ideContext, @NotNull SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
		{
			super(ideContext, searchConfiguration, navigable, converters);
		}

		@Override
		protected void additionalUI(FormLayout formLayout)
		{
			formLayout.add(3, 0, deleteButton);
			formLayout.setHorizontalGapBefore(deleteButton, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
		}

		@Override
		public void setModelAndKey(@NotNull PanelModel model, @NotNull String key)
		{
			super.setModelAndKey(model, key);
			// Deleting writes null to the model, and the model listener then refreshes the panel.
			deleteButton.addActionListener(e -> model.set(key, null));
		}

		@Override
		public void update(ReferenceElement element)
		{
			super.update(element);
			// The delete button shows only for deletable elements, so data type references cannot
			// be removed.
			deleteButton.setVisible(element != null && element.isDeletable());
		}

		@Override
		public void setUsable(boolean usable)
		{
			super.setUsable(usable);
			deleteButton.setUsable(usable);
		}
	}

	private static class NotDeletablePanelImpl extends BasePanelImpl
	{
		private final LNHyperlink hyperlink = new LNHyperlink(UIText.DE("Bitte wählen"));

		private NotDeletablePanelImpl(IDEContext ideContext, @NotNull SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
		{
			super(ideContext, searchConfiguration, navigable, converters);
			hyperlink.setMinimumSize(new Dimension(1, findButton.getPreferredSize().height));
		}

		@Override
		public void initUI(NodeReferencePanel panel)
		{
			final FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);
			// The hyperlink and the label share cell (0,0); update shows exactly one of them
			// depending on whether a value is present.
			formLayout.add(0, 0, hyperlink);
			formLayout.add(0, 0, label);
			formLayout.add(1, 0, detailButton);
			formLayout.add(2, 0, findButton);
			formLayout.setHorizontalGapBefore(findButton, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
			additionalUI(formLayout);
		}

		protected void additionalUI(FormLayout formLayout)
		{
			// Hook method
		}

		@Override
		public void setModelAndKey(@NotNull PanelModel model, @NotNull String key)
		{
			super.setModelAndKey(model, key);

			final ActionListener onClick = e ->
			{
				final ReferenceElement element = getConverters().apply(model.getValue(key));
				if (element != null)
				{
					element.navigate(getIDEContext());
				}
			};
			label.addActionListener(onClick);
			// An empty reference opens the search with nothing preselected; the find button passes
			// the current value so it can be edited.
			hyperlink.addActionListener(e -> executeSearch(model, key, null));
			findButton.addActionListener(e -> executeSearch(model, key, model.get(key)));
		}

		@Override
		public void update(ReferenceElement element)
		{
			this.element = element;
			boolean present = element != null;

			hyperlink.setVisible(!present);
			label.setVisible(present);
			boolean showAsLink = navigable && present && element.showAsLink(getIDEContext());
			label.showAsLink(showAsLink);
			// The find button stays hidden while empty because the "Bitte wählen" hyperlink starts
			// the search instead.
			findButton.setVisible(present);
			detailButton.setVisible(showAsLink);

			if (present)
			{
				label.setIcon(IconService.get().createIcon(element.getSymbol()));
				label.setText(element.getName(getIDEContext().getFormatter()));
			}
		}

		@Override
		public void setUsable(boolean usable)
		{
			super.setUsable(usable);
			hyperlink.setUsable(usable);
		}

		@Override
		public void localeChanged()
		{
			if (element != null)
			{
				label.setText(element.getName(getIDEContext().getFormatter()));
			}
		}
	}

	private static final class OptionalPanelImpl extends BasePanelImpl
	{
		private final LNCheckBox checkBox = new LNCheckBox();
		private final LNButton deleteButton;

		private OptionalPanelImpl(IDEContext ideContext, SearchConfiguration searchConfiguration, boolean navigable, ClassOperators<Object, ReferenceElement> converters)
		{
			super(ideContext, searchConfiguration, navigable, converters);

			// The minimum height is the larger of button and text line, so hiding the other
			// widgets does not shrink the row.
			checkBox.setMinimumSize(new Dimension(1, Math.max(findButton.getPreferredSize().height, label.getLineHeight())));

			deleteButton = LNButton.createToolbarButton(Text.NIL, Symbol.DELETE_16, UIText.DE("Entfernen"));
		}

		@Override
		public void initUI(NodeReferencePanel panel)
		{
			final FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);
			formLayout.add(0, 0, checkBox);
			formLayout.add(1, 0, label);
			formLayout.add(2, 0, detailButton);
			formLayout.add(3, 0, findButton);
			formLayout.add(4, 0, deleteButton);
			formLayout.setHorizontalGapBefore(findButton, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
			formLayout.setHorizontalGapBefore(deleteButton, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
		}

		@Override
		public void setModelAndKey(@NotNull PanelModel model, @NotNull String key)
		{
			super.setModelAndKey(model, key);
			final ActionListener onClickLabel = e ->
			{
				final ReferenceElement element = getConverters().apply(model.get(key));
				if (element != null)
				{
					element.navigate(getIDEContext());
				}
			};
			label.addActionListener(onClickLabel);

			checkBox.addActionListener(e ->
			{
				if (checkBox.isSelected())
				{
					// Ticking the box opens the search at once; a cancelled dialog clears the tick
					// so the box matches the empty model.
					if (!executeSearch(model, key, null))
					{
						checkBox.setSelected(false);
					}
				}
				else
				{
					// Unticking clears the reference, which is the same effect as the delete
					// button.
					model.set(key, null);
				}
			});
			findButton.addActionListener(e -> executeSearch(model, key, model.get(key)));
			deleteButton.addActionListener(e -> model.set(key, null));
		}

		@Override
		public void update(ReferenceElement element)
		{
			this.element = element;
			boolean present = element != null;
			findButton.setVisible(present);
			// update sets the tick from the model, so the box always follows the stored value.
			checkBox.setSelected(present);
			deleteButton.setVisible(present);
			label.setVisible(present);
			if (present)
			{
				boolean showAsLink = navigable && element.showAsLink(getIDEContext());
				label.showAsLink(showAsLink);
				detailButton.setVisible(showAsLink);

				label.setIcon(IconService.get().createIcon(element.getSymbol()));
				label.setText(element.getName(getIDEContext().getFormatter()));
			}
			else
			{
				detailButton.setVisible(false);
			}
		}

		@Override
		public void setUsable(boolean usable)
		{
			super.setUsable(usable);
			checkBox.setUsable(usable);
			deleteButton.setUsable(usable);
		}

		@Override
		public void localeChanged()
		{
			if (element != null)
			{
				label.setText(element.getName(getIDEContext().getFormatter()));
			}
		}
	}

	/**
	 * Builder that helps creating a node reference panel.
	 */
	public static class Builder
	{
		private final NodeReferencePanelMode mode;
		private final List<NodeClassType> nodeClassTypes;
		private NodeClassSet nodeClassSet;
		@Nullable
		private Predicate<IDENode> nodeFilter;
		@Nullable
		private Predicate<DataType> dataTypeFilter;
		@NotNull
		private UIText hintMessage = UIText.NIL;

		private PanelModel model;
		private String key;

		private boolean navigationEnabled = true;

		public Builder(@NotNull NodeReferencePanelMode mode, @NotNull Collection<NodeClassType> nodeClassTypes)
		{
			this.mode = mode;
			// The collection is copied, so later changes by the caller do not reach the builder.
			this.nodeClassTypes = new ArrayList<>(nodeClassTypes);
		}

		public Builder(@NotNull NodeReferencePanelMode mode, NodeClassType nodeClassType)
		{
			this.mode = mode;
			this.nodeClassTypes = Collections.singletonList(nodeClassType);
		}

		/**
		 * Build a NodeReferencePanel from the builder.
		 * The panel is bound to model and key only if both are set.
		 *
		 * @param ideContext not null.
		 *
		 * @return the NodeReferencePanel.
		 */
		public NodeReferencePanel build(IDEContext ideContext)
		{
			// Filters, node classes and the hint are fixed into the search configuration when
			// build is called; builder changes after build have no effect.
			SearchConfiguration searchConfiguration = new SearchConfiguration(nodeClassTypes, nodeClassSet, nodeFilter, dataTypeFilter, hintMessage);
			NodeReferencePanel panel = new NodeReferencePanel(ideContext, mode, searchConfiguration, navigationEnabled);
			// When model or key is missing, the caller must call setModelAndKey before the panel
			// is shown.
			if (model != null && key != null)
			{
				panel.setModelAndKey(model, key);
			}
			return panel;
		}

		/**
		 * The node classes supported for the node references filter.
		 *
		 * <pre><code>nodeClasses(NodeClassSet.of(...))</code></pre>
		 *
		 * @param nodeClassSet not null.
		 */
		public Builder nodeClasses(NodeClassSet nodeClassSet)
		{
			this.nodeClassSet = nodeClassSet;
			return this;
		}

		/**
		 * Convenience method for filtering.
		 *
		 * Note: is equivalent to {@link #nodeClasses(NodeClassSet)} with a
		 * {@link NodeClassSet#of(Class[])} provided.
		 *
		 * @param nodeClasses vararg of node classes to support.
		 */
		@SafeVarargs
		public final Builder nodeClasses(Class<? extends IDENode>... nodeClasses)
		{
			this.nodeClassSet = NodeClassSet.of(nodeClasses);
			return this;
		}

		/**
		 * The node filter for the references.
		 *
		 * @param nodeFilter the node filter.
		 */
		public Builder nodeConstraint(Predicate<IDENode> nodeFilter)
		{
			this.nodeFilter = nodeFilter;
			return this;
		}

		/**
		 * The dataType filter for the references.
		 *
		 * @param dataTypeFilter dataType filter.
		 */
		public Builder dataTypeConstraint(Predicate<DataType> dataTypeFilter)
		{
			this.dataTypeFilter = dataTypeFilter;
			return this;
		}

		/**
		 * The hint message for the reference select dialog.
		 *
		 * @param hintMessage not null.
		 */
		public Builder hintMessage(@NotNull UIText hintMessage)
		{
			this.hintMessage = hintMessage;
			return this;
		}

		/**
		 * Sets model and key of the panel.
		 *
		 * @param model not null.
		 * @param key   not null.
		 */
		public Builder modelAndKey(PanelModel model, String key)
		{
			this.model = model;
			this.key = key;
			return this;
		}

		/**
		 * The model for the panel.
		 *
		 * @param model not null.
		 */
		public Builder model(PanelModel model)
		{
			this.model = model;
			return this;
		}

		/**
		 * The key for the node reference.
		 *
		 * @param key not null.
		 */
		public Builder key(String key)
		{
			this.key = key;
			return this;
		}

		/**
		 * Refuses navigation by causing the node to be rendered without a link.
		 *
		 * @return the builder
		 */
		public Builder refuseNavigation()
		{
			this.navigationEnabled = false;
			return this;
		}

	}

}
