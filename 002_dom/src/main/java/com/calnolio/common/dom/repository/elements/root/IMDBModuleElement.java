/*
 * A repository node that ties a module to one IMDB schema element and an optional alias, and
 * stores both as XML attributes. On import, readAttributes sets the alias at once but resolves the
 * schema UUID later through the handler's reference setter, so the schema field stays null until
 * that callback runs. register offers the schema as the only subject to watch, and nodeKilled then
 * clears the field so validateNode reports it missing. Edits go through the nested EditController,
 * whose three properties call setSchema and setAlias; these return the names of the properties
 * that actually changed.
 */
package com.calnolio.common.dom.repository.elements.root;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMUINode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.sections.structure.IMDBModuleElementDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.ResourceModule;

import org.jetbrains.annotations.NotNull;

public class IMDBModuleElement extends AbstractDOMUINode implements DOMNodeListener, ResourceModule {

	/**
	 * Creation settings for new nodes of this class; the label and symbol match getTypeName and
	 * getSymbol.
	 */
	public static final DOMUserActions.NewNodeConfiguration CONFIG = new DOMUserActions.NewNodeConfiguration<>(
			IMDBModuleElement.class, UIText.DE("IMDB-Modul"), Symbol.DATABASE_BLUE);

	/** null if no schema is set or the schema was deleted. */
	private IMDBSchemaElement schema;

	/**
	 * null means the alias option is off; any non-null value, including the one set when the
	 * option is switched on, means it is on and is saved as the alias attribute.
	 */
	private Name alias = null;

	public IMDBModuleElement() {
		super();
	}

	/**
	 * The schema reference may still be unresolved when this constructor returns, because the
	 * handler sets it in a later pass.
	 */
	public IMDBModuleElement(final DOMImportExportHandler handler, final LNElement in) {
		super(handler, in);

		readAttributes(handler, in);
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, final boolean tabbed,
			final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		return new IMDBModuleElementDPSection(context, model, mode, options);
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
	}

	@Override
	public void nodeKilled(final DOMExecutionContext context, final AbstractDOMNode subject, final AbstractDOMNode parent) {
		// Only the schema is registered as a subject, so any kill notice means the schema is gone.
		// Clearing it makes validateNode flag the node and keeps doFillXMLElement from writing a
		// stale reference.
		this.schema = null;
	}

	@Override
	public void validateNode(final List<Data> problems) {
		super.validateNode(problems);
		if (this.schema == null) {
			problems.add(UIText.DE("Bitte wählen Sie ein IMDB-Schema!"));
		}
	}

	@Override
	public void subjectChanged(final DOMExecutionContext context, final DOMNodeListener.Subject source) {}

	@Override
	public void register(final Set<DOMNodeListener.Subject> map) {
		if (this.schema != null) {
			map.add(this.schema);
		}
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("IMDB-Modul");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.DATABASE_BLUE;
	}

	@Override
	public IMDBSchemaElement getSchema() {
		return this.schema;
	}

	/**
	 * Falls back to the schema's ID when the alias is null or NIL. For example, with no alias and
	 * schema ID "orders" it returns the Name "orders"; with neither it returns Name.NIL.
	 */
	public Name getAlias() {
		final Name alias = getAliasOrNil();
		if (alias.isNIL() && this.schema != null) {
			final Text id = this.schema.propID().get();
			return id == null ? Name.NIL : Name.valueOf(id.stringValue());
		} else {
			return alias;
		}
	}

	@NotNull
	@Override
	protected DOMEditController createEditController() {
		return new EditController(this);
	}

	@Override
	protected void doKill(final DOMExecutionContext context) {}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V103;
	}

	@Override
	protected void doFillXMLElement(final LNElement out) {
		// Each attribute is written only when set, and readAttributes turns an absent attribute
		// back into null, so a save and reload keep the unset state.
		if (this.schema != null) {
			out.setAttribute("schemaElement", XMLUtil.toString(schema.getElementID()));
		}
		if (this.alias != null) {
			out.setAttribute("alias", this.alias.stringValue());
		}
	}

	private Name getAliasOrNil() {
		return this.alias == null ? Name.NIL : this.alias;
	}

	private List<String> setSchema(final DOMUIContext context, final IMDBSchemaElement schema) {
		// Returns the property name only when the value really changes, so setting the same schema
		// fires no nodeChanged and reports nothing.
		if (!Util.equals(this.schema, schema)) {
			this.schema = schema;
			nodeChanged(context);
			return Collections.singletonList("schemaElement");
		}
		return Collections.emptyList();
	}

	private List<String> setAlias(final DOMUIContext context, final Name alias) {
		if (!Util.equals(this.alias, alias)) {
			final List<String> result = new ArrayList<>();
			// aliasSelected is reported only on a switch between null and non-null. For example,
			// null to "x" returns [aliasSelected, alias], while "x" to "y" returns just [alias].
			if ((this.alias == null) != (alias == null)) {
				result.add("aliasSelected");
			}
			result.add("alias");
			this.alias = alias;
			nodeChanged(context);
			return result;
		}
		return Collections.emptyList();
	}

	private void readAttributes(final DOMImportExportHandler handler, final LNElement in) {
		// If the import holds no node with this UUID, referenceNotFound throws, so the import
		// fails instead of leaving the schema null without notice.
		if (XMLUtil.containsAttribute(in, "schemaElement")) {
			final UUID uuid = XMLUtil.getUUIDOrNull(in, "schemaElement");
			handler.addReferenceSetter(uuid, new DOMImportExportHandler.ReferenceSetter() {

				@Override
				public void setReference(final DOMNode node) {
					schema = (IMDBSchemaElement) node;
				}

				@Override
				public void referenceNotFound() {
					throw new IllegalStateException("snh! uuid not found: " + uuid);
				}
			});
		}
		// A missing attribute turns the alias option off.
		alias = XMLUtil.containsAttribute(in, "alias") ?
				Name.valueOf(XMLUtil.getString(in, "alias")) : null;
	}

	/**
	 * The property names match the strings that setSchema and setAlias return, and two of them
	 * also match the XML attribute names.
	 */
	public static final class EditController extends AbstractDOMEditController<IMDBModuleElement> {
		public static final String PROPERTY_SCHEMA_ELEMENT = "schemaElement";
		public static final String PROPERTY_ALIAS_SELECTED = "aliasSelected";
		public static final String PROPERTY_ALIAS = "alias";

		private EditController(final IMDBModuleElement model) {
			super(model);

			registerEditControllerOperation(PROPERTY_SCHEMA_ELEMENT,
					new AbstractEditControllerOperation<IMDBModuleElement, IMDBSchemaElement>() {
				@Override
				protected List<String> setValue(final DOMUIContext context, final IMDBModuleElement model, final IMDBSchemaElement value) {
					return model.setSchema(context, value);
				}

				@Override
				protected IMDBSchemaElement getValue(final DOMUIContext context, final IMDBModuleElement model) {
					return model.getSchema();
				}
			});
			registerEditControllerOperation(PROPERTY_ALIAS_SELECTED,
					new AbstractEditControllerOperation<IMDBModuleElement, Boolean>() {
				@Override
				protected List<String> setValue(final DOMUIContext context, final IMDBModuleElement model, final Boolean value) {
					// Switching the option on or off goes through setAlias, so it reports both
					// aliasSelected and alias and fires nodeChanged once.
					return model.setAlias(context, value ? Name.valueOf("") : null);
				}

				@Override
				protected Boolean getValue(final DOMUIContext context, final IMDBModuleElement model) {
					return model.alias != null;
				}
			});
			registerEditControllerOperation(PROPERTY_ALIAS,
					new AbstractEditControllerOperation<IMDBModuleElement, String>() {
				@Override
				protected List<String> setValue(final DOMUIContext context, final IMDBModuleElement model, final String value) {
					return model.setAlias(context, Name.valueOf(value));
				}

				@Override
				protected String getValue(final DOMUIContext context, final IMDBModuleElement model) {
					// Shows the stored alias, not the schema-ID fallback that getAlias gives, so
					// the edit field stays as the user typed it.
					return model.getAliasOrNil().stringValue();
				}
			});
		}

		@Override
		protected UserActionList doGetUserActionList(IMDBModuleElement model, DOMExplorerDetailSection explorerDetailSection) {
			final UserActionList result = new UserActionList();
			// The list is built only from the repository's default actions for elements that are
			// not folders.
			result.addAll(RepositoryUserActionsUtil.getDefaultNonFolderElementUserActionList(explorerDetailSection, model, true));
			return result;
		}

	}
}
