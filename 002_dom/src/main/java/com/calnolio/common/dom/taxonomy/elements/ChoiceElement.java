/*
 * Models one value of an enumeration as a tree node that carries two settings: whether the field
 * is considered on send, and which instance documents it belongs to. Both settings are written to
 * XML by doFillXMLElement and read back by the import constructor through loadFromXml. Edits from
 * the UI go through the node's EditController, which maps string keys to shared, stateless
 * operation singletons. Each operation reads or writes the node through its getters and setters. A
 * setter marks the node changed and returns the changed property keys only when the value actually
 * differs. NewChoiceElementNodeConfiguration gives a freshly created element its suggested icon.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.ChoiceElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The actual value within an enumeration.
 *
 */
public class ChoiceElement extends AbstractLNTaxNode implements InstanceDocumentConfigurationHolder, SelectableListElement
{

	private static final long serialVersionUID = 2818779070757108168L;

	/** The 'consider field on send' attribute */
	public static final String XML_KEY_CONSIDER_FIELD_ON_SEND = "considerFieldOnSend";

	/**
	 * One controller per node, bound to this node; the registered operations are shared
	 * singletons, so all per-node state stays in the node's own fields.
	 */
	private final DOMEditController editController = new EditController(this);

	/**
	 * New nodes start as DO_NOT_SEND; the XML import constructor overwrites this value in
	 * loadFromXml.
	 */
	private Taxonomy.ConsiderFieldOnSend considerFieldOnSend = Taxonomy.ConsiderFieldOnSend.DO_NOT_SEND;

	/** The information about the instance documents we belong to */
	private InstanceDocumentConfiguration instanceDocumentConfiguration = new InstanceDocumentConfiguration();

	public ChoiceElement()
	{
	}

	public ChoiceElement(final DOMImportExportHandler importer, final LNElement xml)
	{
		super(importer, xml);
		// Runs after super and after the field initializers, so the values read here replace the
		// defaults instead of being reset by them.
		loadFromXml(xml);
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@NotNull
	@Override
	public Symbol getSymbol()
	{
		// Derived from the current icon id, which is SQUARE_GREEN_16 unless a different icon has
		// been set.
		return Symbol.tryValueOf(getIconId());
	}

	@Override
	protected int getDefaultIconId()
	{
		return Symbol.SQUARE_GREEN_16.getIconID();
	}

	@Override
	public int getRowFormatID()
	{
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@Override
	public @NotNull UIText getTypeName()
	{
		return UIText.DE("Auswahlelement");
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, boolean tabbed,
			final DOMGUIController.Mode source, final DOMGUIController.Options... options)
	{
		// The tabbed flag is not passed on; the section is built from the context, model, mode,
		// options and the current symbol.
		return new ChoiceElementDPSection(context, model, source, getSymbol(), options);
	}

	public Taxonomy.ConsiderFieldOnSend getConsiderFieldOnSend()
	{
		return considerFieldOnSend;
	}

	@Override
	public FormulaResultDataType getDataTypeForFormula()
	{
		return FormulaResultDataType.STRING;
	}

	/**
	 * Returns the enum this element is contained within
	 *
	 * @return the enum this element is contained within
	 */
	public EnumElement getParentEnum()
	{
		// Climbs past any intermediate nodes, for example ChoiceElementFolder levels, until it
		// reaches an EnumElement. If the root is reached first, current is null and the method
		// returns null.
		AbstractDOMNode current = getParent();
		while (current != null && !(current instanceof EnumElement))
		{
			current = current.getParent();
		}

		return (EnumElement) current;
	}

	@Override
	protected void doKill(final DOMExecutionContext ctx) {}

	@Override
	protected void doFillXMLElement(final LNElement xml)
	{
		super.doFillXMLElement(xml);
		// Stores the enum constant's name, which loadFromXml turns back into a constant with
		// valueOf, so renaming a constant makes stored files unreadable.
		xml.setAttribute(XML_KEY_CONSIDER_FIELD_ON_SEND, XMLUtil.toString(considerFieldOnSend.name()));
		// The child element name must match the one loadFromXml looks up, or the configuration is
		// lost on reload.
		xml.addChild(instanceDocumentConfiguration.toLNElement("InstanceDocumentConfiguration"));
	}

	@Override
	protected void nodePasted(final DOMExecutionContext ctx, final boolean sameSourceAndDestinationTrees, final boolean reNewID,
			final UUID oldID)
	{
		super.nodePasted(ctx, sameSourceAndDestinationTrees, reNewID, oldID);
		// Runs after the superclass has handled the paste and passes on whether the node received
		// a new id.
		handleInstanceDocumentConfigurationChangesAfterIWasPasted(ctx, reNewID);
	}

	/**
	 * Returns the single key CONSIDER_FIELD_ON_SEND when the value changed and an empty list
	 * otherwise; an unchanged value triggers no nodeChanged notification.
	 */
	private List<String> setConsiderFieldOnSend(final DOMUIContext context, final Taxonomy.ConsiderFieldOnSend consider)
	{
		if (!Util.equals(consider, considerFieldOnSend))
		{
			considerFieldOnSend = consider;
			nodeChanged(context);
			return Collections.singletonList(EditController.CONSIDER_FIELD_ON_SEND);
		}
		return Collections.emptyList();
	}

	private void loadFromXml(final LNElement xml)
	{
		considerFieldOnSend = Taxonomy.ConsiderFieldOnSend.valueOf(XMLUtil.getString(xml, XML_KEY_CONSIDER_FIELD_ON_SEND));
		// When the child is absent, the empty default configuration from the field initializer is
		// kept.
		final LNElement e = xml.getChild("InstanceDocumentConfiguration");
		if (e != null)
		{
			instanceDocumentConfiguration = new InstanceDocumentConfiguration(e);
		}
	}

	@Override
	public String getHttpStructureIOName()
	{
		return "ChoiceElement";
	}

	@Override
	public void validateNode(final List<Data> validationWarnings)
	{
		super.validateNode(validationWarnings);
		// Adds the configuration's own warnings after those of the superclass into the same list.
		instanceDocumentConfiguration.validateNode(validationWarnings);
	}

	public static final class NewChoiceElementNodeConfiguration extends DOMUserActions.NewNodeConfiguration<ChoiceElement>
	{
		private final DOMUIContext context;

		public NewChoiceElementNodeConfiguration(final DOMUIContext context)
		{
			super(ChoiceElement.class, UIText.DE("Auswahlelement"), Symbol.SQUARE_GREEN_16);
			this.context = context;
		}

		@Override
		protected void configureNewNode(final ChoiceElement node, final AbstractDOMNode parent)
		{
			super.configureNewNode(node, parent);
			// Runs after the superclass configuration, then applies the icon id of the node's
			// symbol suggestion through the stored UI context.
			final int defaultIconFromParentEnum = node.getSymbolSuggestion().getIconID();
			node.setIconId(context, defaultIconFromParentEnum);
		}
	}

	@Override
	public InstanceDocumentConfiguration getInstanceDocumentConfiguration()
	{
		return instanceDocumentConfiguration;
	}

	@Override
	public List<String> setAllInstanceDocuments(final DOMUIContext context, final boolean allInstanceDocuments)
	{
		// The shared configuration object is changed in place; the returned key is the same one
		// the controller registers for this operation.
		if (!Util.equals(isAllInstanceDocuments(), allInstanceDocuments))
		{
			instanceDocumentConfiguration.setAllInstanceDocuments(allInstanceDocuments);
			nodeChanged(context);
			return Collections.singletonList("allInstanceDocuments");
		}
		return Collections.emptyList();
	}

	@Override
	public boolean isAllInstanceDocuments()
	{
		return instanceDocumentConfiguration.isAllInstanceDocuments();
	}

	@Override
	public Set<OID> getInstanceDocuments()
	{
		return instanceDocumentConfiguration.getInstanceDocuments();
	}

	public static final class EditController extends DefaultLNTaxEditController<ChoiceElement>
	{
		private static final long serialVersionUID = -6441487019012709398L;

		/** Symbolic key for the consider field on send edit controller operation */
		public static final String CONSIDER_FIELD_ON_SEND = "keyConsiderFieldOnSend";

		/**
		 * Private, so only the owning ChoiceElement creates it, through its field initializer.
		 */
		private EditController(final ChoiceElement choiceElement)
		{
			super(choiceElement);

			// This key is also what setConsiderFieldOnSend returns, so the reported change matches
			// the registered property.
			registerEditControllerOperation(CONSIDER_FIELD_ON_SEND, ConsiderFieldOnSendOperation.instance);
			registerEditControllerOperation("allInstanceDocuments",
					SetAllInstanceDocumentsOperation.instance);
			registerEditControllerOperation("instanceDocumentsAndFoldersList",
					InstanceDocumentsListOperation.instance);
		}

		@Override
		protected UserActionList doGetUserActionList(final ChoiceElement element, final DOMExplorerDetailSection ednSection)
		{
			// This leaf offers no new-node or paste actions, unlike the folder's action list.
			final UserActionList lUAList = new UserActionList();
			lUAList.add(new DOMUserActions.AsRootUserAction(ednSection, element, false));
			lUAList.add(new DOMUserActions.OneFolderUpUserAction(ednSection, false));
			lUAList.addSeparator();
			lUAList.add(new DOMUserActions.CutOrCopyNodeUserAction(ednSection, element, true));
			lUAList.add(new DOMUserActions.CutOrCopyNodeUserAction(ednSection, element, false));
			lUAList.add(new DOMUserActions.SortChildrenUserAction(ednSection, element));
			lUAList.add(new DOMUserActions.DeleteNodeUserAction(ednSection, element));
			lUAList.addSeparator();
			lUAList.add(new DOMUserActions.RenameUserAction(ednSection, element));

			return lUAList;
		}
	}

	private static class ConsiderFieldOnSendOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<ChoiceElement, Taxonomy.ConsiderFieldOnSend>
	{
		private static final long serialVersionUID = -1890982437052106115L;
		/**
		 * Stateless, so a single instance is shared by every controller.
		 */
		private static final ConsiderFieldOnSendOperation instance = new ConsiderFieldOnSendOperation();

		@Override
		protected List<String> setValue(final DOMUIContext context, final ChoiceElement dataModelNode,
				final Taxonomy.ConsiderFieldOnSend newValue)
		{
			return dataModelNode.setConsiderFieldOnSend(context, newValue);
		}

		@Override
		protected Taxonomy.ConsiderFieldOnSend getValue(final DOMUIContext context, final ChoiceElement dataModelNode)
		{
			return dataModelNode.getConsiderFieldOnSend();
		}
	}

	private static class SetAllInstanceDocumentsOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<ChoiceElement, Boolean>
	{
		private static final long serialVersionUID = 5422193677013254585L;
		private static final SetAllInstanceDocumentsOperation instance = new SetAllInstanceDocumentsOperation();

		@Override
		protected List<String> setValue(final DOMUIContext context, final ChoiceElement dataModelNode, final Boolean newValue)
		{
			return dataModelNode.setAllInstanceDocuments(context, newValue);
		}

		@Override
		protected Boolean getValue(final DOMUIContext context, final ChoiceElement dataModelNode)
		{
			return dataModelNode.isAllInstanceDocuments();
		}
	}

	private static class InstanceDocumentsListOperation
			extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ChoiceElement, List<OID>>
	{
		private static final long serialVersionUID = -8071200944624908960L;

		@Override
		protected List<String> setValue(final DOMUIContext context, final ChoiceElement dataModelNode, final List<OID> newValue)
		{
			// The incoming list is not used: the node is marked changed and then reloads its list
			// through updateInstanceDocumentsListFromClient. Both list keys are reported as
			// changed.
			dataModelNode.nodeChanged(context);
			dataModelNode.updateInstanceDocumentsListFromClient(context);
			return Arrays.asList("instanceDocumentsAndFoldersList", "instanceDocumentsList");
		}

		@Override
		protected List<OID> getValue(final DOMUIContext context, final ChoiceElement dataModelNode)
		{
			return dataModelNode.getInstanceDocumentsAndFoldersList();
		}

		/**
		 * Declared after the methods, but it is still set during class initialization, before any
		 * controller can read it.
		 */
		private static final InstanceDocumentsListOperation instance = new InstanceDocumentsListOperation();
	}

}
