/*
 * Script member part that points to a variable, table value or collection element and has that
 * element write its getter and/or setter when Java source is filled. The part listens to the
 * element. subjectChanged refreshes the cached name and data type and renames the part when either
 * one differs, and nodeKilled removes the part from its owner. It saves the element ID plus the
 * getter and setter flags. On import, a reference setter fills in the element later, and an import
 * finalizer rebuilds the cache and registers the listener again.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.AbstractVariableElement;
import com.calnolio.common.dom.script.elements.properties.CollectionElement;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.Variable;

import java.util.Set;

import ln.base_data.ParameterCategory;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Member part that wraps a variable or property element.
 */
public class GlobalMemberAccessPart extends MemberPart implements DOMNodeListener {
	/**
	 * The referenced element stays null after import until the reference setter scheduled in
	 * readXml runs.
	 */
	private JavaVariableSource source;
	/**
	 * A new part starts with getter on and setter off, while an imported part defaults both flags
	 * to false when the attributes are missing.
	 */
	private boolean getterEnabled;
	private boolean setterEnabled;

	/**
	 * Only the public constructor sets this field, so for imported parts it stays null and
	 * setFolder skips listener re-registration.
	 */
	private DOMUIContext uiContext;
	/**
	 * The cached name and data type are what subjectChanged compares against to decide whether a
	 * rename and notification are needed.
	 */
	private transient ParameterDataType parameterDataType;
	private transient String sourceName;

	public GlobalMemberAccessPart(DOMUIContext uiContext, JavaVariableSource source) {
		super(Part.Editability.EDITABLE, source.toString());

		this.getterEnabled = true;
		this.setterEnabled = false;

		this.source = source;
		// The cache is filled right away so that the first subjectChanged call only reacts to real
		// changes.
		updateCache(source);

		this.uiContext = uiContext;
	}

	GlobalMemberAccessPart(DOMImportExportHandler importAgent, LNElement partNode) {
		super(importAgent, partNode);
		// the reference handler is readXml
		readXml(importAgent, partNode);
	}

	@Override
	public boolean isCopyable() {
		// This part is not copyable, and createCopy throws accordingly.
		return false;
	}

	@Override
	public Part createCopy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		// callback executed when the referenced node (source) is being deleted
		getOwner().removePart(context, this);
		// The part is first detached from its owner, and only then are listeners told about the
		// change.
		notifyChanged(context);
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		// For example, if the element is renamed from "count" to "total", the cached "count"
		// differs, so the cache, part name and listeners are all updated; if neither the name nor
		// the resolved data type changed, nothing happens. resolveDataType throws for any source
		// type it doesn't handle.
		if (!source.toString().equals(sourceName) ||
			!Util.equals(resolveDataType(source), parameterDataType)) {
			updateCache(source);
			updateName(context);
			notifyChanged(context);
		}
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Only the referenced element is subscribed, so changes elsewhere never reach
		// subjectChanged.
		subjects.add(source);
	}

	@Override
	public UUID getElementID() {
		// The ID comes from the owning script element, not from the referenced source.
		return getScriptElement().getElementID();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || getClass() != other.getClass()) return false;
		if (!super.equals(other)) return false;

		GlobalMemberAccessPart that = (GlobalMemberAccessPart)other;
		if (getterEnabled != that.getterEnabled) return false;
		if (setterEnabled != that.setterEnabled) return false;
		// Equality takes in Part's equality, both flags and the referenced source.
		return source != null ? Util.equals(source, that.source) : that.source == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The hash uses the source's element ID rather than the source's own hashCode.
		result = 31 * result + (source != null ? source.getElementID().hashCode() : 0);
		result = 31 * result + (getterEnabled ? 1 : 0);
		result = 31 * result + (setterEnabled ? 1 : 0);
		return result;
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
		// removing the listener, the node gets deleted
		if (context != null) {
			// The context may be null, and then no deregistration takes place.
			context.getDOMListenerManager().listenerKilled(this);
		}
	}

	@Override
	void setFolder(PartFolder folder) {
		super.setFolder(folder);
		if (uiContext != null) {
			// The listener is registered again after a folder change, but only when a UI context
			// exists.
			uiContext.getDOMListenerManager().listenerModified(this);
		}
	}

	@Override
	boolean isDeletable() {
		// The part can be deleted only when both getter and setter are off; for example, with
		// getter on this returns false.
		if (getterEnabled) {
			return false;
		}
		if (setterEnabled) {
			return false;
		}
		return true;
	}

	@Override
	protected Symbol doGetSymbol() {
		if (getNodeSource() == null) {
			// The error symbol is shown while no source is set, such as when an imported reference
			// has not been resolved.
			return Symbol.ERROR_16;
		}

		// query the symbol for the property-element
		return getNodeSource().getSymbol();
	}

	boolean isNameEditable() {
		return false;
	}

	@Override
	void fillSourceCode(JavaCode.SourceCodeFiller filler) {
		// delegate the filling of source code to the property element (source)
		if (getNodeSource() != null) {
			// No code is written when the source is null; otherwise the flags decide which
			// accessors the element writes.
			getNodeSource().fillSourceCode(filler, getterEnabled, setterEnabled);
		}
	}

	void updateName(DOMExecutionContext context) {
		if (getNodeSource() != null) {
			setName(getNodeSource().toString(), context);
		}

		// After renaming, the setter flag is cleared if the current source can't take a setter (a
		// collection, a table value or a connection variable).
		if (!isSetterSupported()) {
			setterEnabled = false;
		}
	}

	@Override
	AbstractPartPanel createUI(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
		return new GlobalMemberAccessPartUI(uiContext, this);
	}

	@Override
	boolean isNodeBacked() {
		return true;
	}

	@Override
	JavaVariableSource getNodeSource() {
		return source;
	}

	boolean isGetter() {
		return getterEnabled;
	}

	boolean isSetter() {
		return setterEnabled;
	}

	void setSource(DOMExecutionContext context, JavaVariableSource source) {
		// Setting the same source, by Util.equals, returns before any notification or listener
		// update.
		if (Util.equals(this.source, source)) {
			return;
		}

		this.source = source;
		// this smart caching method stores the source name and parameter data type to prevent unnecessary update calls
		updateCache(this.source);
		// updating the name to reflect the sources name
		setName(source.toString(), context);

		// Collections and table values can't have setters, so the flag is cleared when the source
		// switches to one of them.
		if (this.source instanceof CollectionElement || this.source instanceof TableValueElement) {
			// setter disabled for collections and tables
			setterEnabled = false;
		}

		// sends a notification on changes
		notifyChanged(context);
		// adding this object as a listener of the source reference
		context.getDOMListenerManager().listenerModified(this);
	}

	void setGetter(boolean getterEnabled, DOMUIContext context) {
		if (this.getterEnabled == getterEnabled) {
			return;
		}

		this.getterEnabled = getterEnabled;
		notifyChanged(context);
	}

	void setSetter(boolean setterEnabled, DOMUIContext context) {
		// A setter request for a collection is forced to false; if the flag is already false, the
		// method returns without notifying.
		if (getNodeSource() instanceof CollectionElement) {
			setterEnabled = false;
		}

		if (this.setterEnabled == setterEnabled) {
			return;
		}

		this.setterEnabled = setterEnabled;
		notifyChanged(context);
	}

	@Override
	void saveToElement(LNElement partNode) {
		// storing the property element being referenced
		if (source != null) {
			// The attribute is left out when there is no source, and readXml then schedules no
			// reference.
			partNode.setAttribute("propertyElementID", XMLUtil.toString(source.getElementID()));
		}
		// storing the state of setter and getter
		partNode.setAttribute("setter", XMLUtil.toString(setterEnabled));
		partNode.setAttribute("getter", XMLUtil.toString(getterEnabled));
		// This marker is always written as true; readXml doesn't read it.
		partNode.setAttribute("globalMemberPart", XMLUtil.toString(true));
	}

	boolean isSetterSupported() {
		JavaVariableSource source = getNodeSource();
		// Worked cases: a collection gives false, a table value gives false, a variable of
		// category CONNECTION gives false, and any other variable gives true.
		boolean isSupported = !(source instanceof CollectionElement);
		// variables of type connection should not support setters
		if (source instanceof AbstractVariableElement) {
			isSupported =
				((AbstractVariableElement)source).getStaticDataType().getCategory() != ParameterCategory.CONNECTION && isSupported;
		}
		return isSupported && !(source instanceof TableValueElement);
	}

	private void updateCache(JavaVariableSource source) {
		// A null source leaves the earlier cached values unchanged.
		if (source != null) {
			sourceName = source.toString();
			parameterDataType = resolveDataType(source);
		}
	}

	private ParameterDataType resolveDataType(JavaVariableSource source) {
		if (source instanceof TableValueElement) {
			return ((TableValueElement)source).getParameterDataType();
		}
		else if (source instanceof CollectionElement) {
			// Collections have no parameter data type, so null is cached and later compared.
			return null;
		}
		else if (source instanceof Variable) {
			return ParameterDataType.getParameterDataTypeFor(((Variable)source).getStaticDataType());
		}
		else {
			// Any source that is not a table value, collection or Variable ends here.
			throw new IllegalArgumentException("invalid type of property-element: " + source.getClass().getName());
		}
	}

	private void readXml(DOMImportExportHandler importAgent, LNElement partNode) {
		// scheduling the import of the referenced property-element
		UUID reference = XMLUtil.getUUIDOrNull(partNode, "propertyElementID");
		if (reference != null) {
			// The source is assigned only when the handler resolves the referenced element, not
			// inside readXml itself.
			importAgent.addReferenceSetter(reference, new DOMImportExportHandler.DefaultReferenceSetter<JavaVariableSource>() {
				@Override
				public void setReference(JavaVariableSource partElement) {
					GlobalMemberAccessPart.this.source = partElement;
				}
			});
		}

		// importing the state of getter and setter
		setterEnabled = XMLUtil.getBoolean(partNode, "setter", false);
		// Missing attributes default to false here, unlike a new part, whose getter starts on.
		getterEnabled = XMLUtil.getBoolean(partNode, "getter", false);

		importAgent.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
			@Override
			public void importFinished(DOMImportExportHandler.ImportType type,AbstractDOMRootNode rootNode) {
				// Building the cache and registering the listener wait for this finalizer, because
				// readXml itself never assigns source.
				updateCache(GlobalMemberAccessPart.this.source);
				importAgent.getDOMExecutionContext().getDOMListenerManager().listenerModified(GlobalMemberAccessPart.this);
			}
		});
	}
}
