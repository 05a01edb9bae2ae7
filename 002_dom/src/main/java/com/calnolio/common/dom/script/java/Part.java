package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of the Java code of a script element: an import, a member, a method or an inner class. A part
 * lives in a {@link PartFolder}; it writes its piece of the generated source, collects the compiler
 * messages that fall into that piece, and is stored as a {@code Part} element.
 */
public abstract class Part implements FormatableNode {

	/**
	 * What the user may do with a part, from the most to the least permissive.
	 */
	public enum Editability {
		/** the part may be changed and deleted */
		EDITABLE,
		/** the part may be changed but not deleted */
		NOT_DELETABLE,
		/** the part is generated and not shown */
		HIDDEN
	}

	/**
	 * The visibility of a member or method in the generated class.
	 */
	public enum Visibility {
		PUBLIC("public"),
		PRIVATE("private"),
		/**
		 * Package visibility has no modifier, so it adds nothing to the declaration.
		 */
		PACKAGE("");

		private final String modifier;

		Visibility(final String modifier) {
			this.modifier = modifier;
		}

		/**
		 * @return the Java modifier ("" for package visibility)
		 */
		public String getModifier() {
			return modifier;
		}

		/**
		 * @return the oldest file version that can hold this visibility
		 */
		public DOMVersion getDOMVersion() {
			// Every visibility currently gives the same version.
			return DOMVersion.V8_0;
		}
	}

	private static final String ELEMENT_NAME = "Part";
	private static final String NAME = "name";
	private static final String EDITABILITY = "editability";

	private String name;
	private Editability editability;
	private PartFolder folder;

	/** the messages of the compiler that fall into the source of this part */
	private final List<CompilerMessage> messages = new ArrayList<>();
	private boolean error;
	/** where the source of this part starts and ends in the generated class */
	private int sourceStartOffset;
	private int sourceEndOffset;

	protected Part(final Editability editability, final String name) {
		this.editability = editability;
		this.name = name;
	}

	protected Part(final DOMImportExportHandler importExportHandler, final LNElement partElement) {
		this.name = XMLUtil.getString(partElement, NAME);
		// A missing attribute reads as NOT_DELETABLE. An unknown name makes valueOf throw
		// IllegalArgumentException.
		this.editability = Editability.valueOf(XMLUtil.getString(partElement, EDITABILITY, Editability.NOT_DELETABLE.name()));
		// Called from this constructor, so a subclass override runs before the subclass's own
		// field initializers.
		readXml(partElement);
	}

	// ----------------------------------------------------------------------------------------------
	// name and state

	public String getName() {
		return name;
	}

	public void setName(final String name, @Nullable final DOMExecutionContext context) {
		// Notifies only on a real change, so setting the same name again triggers no new compile.
		if (!Util.equals(this.name, name)) {
			this.name = name;
			notifyChanged(context);
		}
	}

	public void setEditability(final Editability editability) {
		this.editability = editability;
	}

	public boolean isHidden() {
		return editability == Editability.HIDDEN;
	}

	/**
	 * Only EDITABLE parts may be deleted; NOT_DELETABLE and HIDDEN parts may not.
	 */
	boolean isDeletable() {
		return editability == Editability.EDITABLE;
	}

	public abstract boolean isCopyable();

	public abstract Part createCopy();

	/**
	 * @return the name of a copy
	 */
	protected String createCopyName() {
		return getName();
	}

	/**
	 * @return whether the part lacks something it needs to be compiled
	 */
	boolean isIncomplete() {
		return name == null;
	}

	/**
	 * @return whether the part is shown in bold
	 */
	protected boolean isBold() {
		return false;
	}

	@Override
	public String toString() {
		// Null while the part has no name.
		return name;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final Part that = (Part) o;
		// Equality uses the class, name and editability only, not the folder, source or messages.
		return Util.equals(name, that.name) && editability == that.editability;
	}

	@Override
	public int hashCode() {
		return 31 * (name != null ? name.hashCode() : 0) + (editability != null ? editability.hashCode() : 0);
	}

	// ----------------------------------------------------------------------------------------------
	// display

	@Override
	@NotNull
	public final Symbol getSymbol() {
		// An error symbol replaces the part's own symbol.
		return hasError() ? Symbol.ERROR_16 : doGetSymbol();
	}

	protected abstract Symbol doGetSymbol();

	@Override
	public int getRowFormatID() {
		// The gray of an incomplete part takes precedence over bold.
		if (isIncomplete()) {
			return Resources.FORMAT_CONTENT_GRAY;
		}
		return isBold() ? Resources.FORMAT_CONTENT_BLUE_BOLD : Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * @return the panel showing the details of the part, or null
	 */
	AbstractPartPanel createDetailPanel(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel) {
		return createUI(uiContext, sectionModel);
	}

	/**
	 * Creates the panel showing the details of the part.
	 */
	AbstractPartPanel createUI(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel) {
		return null;
	}

	// ----------------------------------------------------------------------------------------------
	// folder and owner

	/**
	 * Called by the folder the part is added to.
	 */
	void setFolder(final PartFolder folder) {
		this.folder = folder;
	}

	/**
	 * @return the folder holding the part
	 */
	PartFolder getOwner() {
		return folder;
	}

	/**
	 * @return the script element whose Java code the part belongs to
	 */
	ScriptElement getScriptElement() {
		// Requires the part to be in a folder.
		return folder.getOwner();
	}

	Script getScript() {
		return folder.getScript();
	}

	/**
	 * Tells the Java code that it has to be generated and compiled again.
	 */
	void notifyChanged(@Nullable final DOMExecutionContext context) {
		// A part not yet in a folder changes without notifying anyone.
		if (folder != null) {
			folder.notifyContentChanged(context);
		}
	}

	/**
	 * Removes the part from its folder.
	 */
	@SuppressWarnings("unchecked")
	void delete(final DOMUIContext uiContext) {
		folder.removePart(uiContext, this);
	}

	/**
	 * Releases what the part holds when it is removed.
	 */
	protected abstract void doKill(@Nullable DOMExecutionContext context);

	// ----------------------------------------------------------------------------------------------
	// source code and compiler messages

	/**
	 * Writes the source of the part and remembers where it is.
	 */
	final void writeSourceCode(final JavaCode.SourceCodeFiller filler) {
		// The offsets are read before and after writing, so they enclose exactly what
		// fillSourceCode appends. For example, 60 characters from 120 give start 120 and end 180.
		sourceStartOffset = filler.getTotalLength();
		fillSourceCode(filler);
		sourceEndOffset = filler.getTotalLength();
	}

	/**
	 * Writes the source of the part.
	 */
	void fillSourceCode(final JavaCode.SourceCodeFiller filler) {
		// nothing by default
	}

	/**
	 * Takes the messages of the compiler for the whole class and keeps those of this part.
	 */
	void updateCompilerMessages(final List<CompilerMessage> classMessages) {
		assignCompilerMessages(classMessages);
	}

	void assignCompilerMessages(final List<CompilerMessage> classMessages) {
		// Reset first, so results of an earlier compile do not remain.
		messages.clear();
		error = false;
		for (final CompilerMessage message : classMessages) {
			// acceptCompilerMessage is evaluated first for every message, so warnings are kept
			// too; only errors set the flag. Swapping the operands would drop the warnings.
			if (acceptCompilerMessage(message) && message.getType() == CompilerMessage.Type.ERROR) {
				error = true;
			}
		}
	}

	/**
	 * @return whether the message is in the source of this part (it is kept then)
	 */
	boolean acceptCompilerMessage(final CompilerMessage message) {
		// The message must start at or after the start offset and end before the end offset. For
		// example, with 120 and 180, a message from 150 to 179 is kept but one from 150 to 180 is
		// not.
		if (sourceStartOffset <= message.getStartPosition() && sourceEndOffset > message.getEndPosition()) {
			messages.add(message);
			return true;
		}
		return false;
	}

	boolean hasCompilerMessages() {
		return !messages.isEmpty();
	}

	/**
	 * @return whether the compiler reported an error in the source of this part
	 */
	boolean hasError() {
		return error;
	}

	/**
	 * @return the text of the compiler messages of this part, or null
	 */
	@Nullable
	String getErrorMessage() {
		return messages.isEmpty() ? null : CompilerMessage.toMessage(messages);
	}

	// ----------------------------------------------------------------------------------------------
	// XML

	/**
	 * Reads what the part stores beside its name and editability.
	 */
	void readXml(final LNElement partElement) {
		// nothing by default
	}

	/**
	 * @return the {@code Part} element of the part
	 */
	LNElement createElement() {
		final LNElement element = new LNElement(ELEMENT_NAME);
		element.setAttribute(NAME, XMLUtil.toString(name));
		// Requires editability to be set.
		element.setAttribute(EDITABILITY, XMLUtil.toString(editability.name()));
		// Called last, so subclasses add their data to the element that already holds name and
		// editability.
		saveToElement(element);
		return element;
	}

	/**
	 * Writes what the part stores beside its name and editability.
	 */
	void saveToElement(final LNElement partElement) {
		// nothing by default
	}
}
