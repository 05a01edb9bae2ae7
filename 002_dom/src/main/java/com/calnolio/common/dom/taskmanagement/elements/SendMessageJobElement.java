/*
 * Holds a message job's delay in minutes, its database selection (all databases or a list of
 * ModelKeys) and its message text. The element reads these from XML on import and writes them back
 * on export. The nested edit controller exposes them as properties and calls nodeChanged only when
 * a value changes, except for the database list. The delay is passed to both the controller and
 * execution as a FormattedNumber. updateModelKey and usesModelKey let callers check for a database
 * key or rename one.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class SendMessageJobElement extends AbstractJobElement {

	// ----------------------------------- FIELDS -----------------------------------

	public static final String DELAY = "delay";
	public static final String USE_ALL_DATABASES = "useAllDatabases";
	public static final String INDIVIDUAL_DATABASES = "individualDatabases";
	public static final String MESSAGE = "message";

	private static final Data typeName = UIText.DE("Nachricht senden");

	private SendMessageEditController editController = new SendMessageEditController(this);
	/**
	 * The delay is in minutes. Validation accepts 0 through 255, where 0 means no delay.
	 */
	private int delay = 0;
	private boolean useAllDatabases = true;
	/**
	 * Only meaningful while useAllDatabases is false. Export and execution ignore it otherwise.
	 */
	private List<ModelKey> individualDatabases = new ArrayList<ModelKey>();
	private String message = "";

	static final DOMUserActions.NewNodeConfiguration<SendMessageJobElement> NEW_NODE_CONFIGURATION =
			new DOMUserActions.NewNodeConfiguration<SendMessageJobElement>(SendMessageJobElement.class, (Data) UIText
					.DE("Nachricht senden"), TASK_ELEMENT_SYMBOL);

	// ----------------------------------- CONSTRUCTORS -----------------------------------

	public SendMessageJobElement() {
	}

	public SendMessageJobElement(DOMImportExportHandler importHandler, LNElement xmlElement) {
		super(importHandler, xmlElement);
		loadFromElement(xmlElement);
	}

	@Override
	public Map<String, Object> getExecutionParameters() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Wrapped in the same FormattedNumber form that doGetValue returns and doSetValue unwraps
		// with intValue.
		parameters.put(DELAY, new FormattedNumber(delay, 0, true));
		parameters.put(USE_ALL_DATABASES, useAllDatabases);
		// The individual list is added only when not all databases are used, so consumers must
		// read USE_ALL_DATABASES before looking for it.
		if (!useAllDatabases) {
		    parameters.put(INDIVIDUAL_DATABASES, new ArrayList<ModelKey>(individualDatabases));
		}
		parameters.put(MESSAGE, message);
		return parameters;
	}

	@NotNull
    @Override
	public TextBlock getDebugDetails() {
		// The database list appears only when individual databases are selected. Otherwise it
		// prints "all".
		String result = "delay: " + delay + "; selected databases: " + (useAllDatabases
            ? "all"
            : Arrays.toString(individualDatabases.toArray()));
		return TextBlock.safeValueOf(result);
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	@NotNull
	protected Data doGetTypeName() {
		return typeName;
	}

	@Override
	public Object getDataItem(DOMUIContext uiContext, int column) {
		return this;
	}

	/**
	 * The new key is added only if the old one was present. remove drops the first match, and the
	 * new key is appended, so [A, B, C] with A replaced by D becomes [B, C, D].
	 */
	public void updateModelKey(ModelKey oldKey, ModelKey newKey) {
        if (individualDatabases.remove(oldKey)) {
            individualDatabases.add(newKey);
        }
    }

    public boolean usesModelKey(ModelKey key) {
        return individualDatabases.contains(key);
    }

    @Override
	protected void doValidateNode(List<Data> messages) {
        // For example, 300 or -1 adds the range message, while 0 and 255 pass.
        if (delay < 0 || delay > 255) {
            messages.add(UIText.DE("Bitte geben Sie eine Verzögerung zwischen 0 (keine Verzögerung) und 255 Minuten " +
                "ein."));
        }
        // An empty or null list is reported only when individual selection is active.
        if (!useAllDatabases && (individualDatabases == null || individualDatabases.isEmpty())) {
            messages.add(UIText.DE("Bitte geben Sie eine Datenbank an."));
        }
	}

	@Override
	protected void doFillXMLElement(LNElement expElem) {
		super.doFillXMLElement(expElem);
		expElem.setAttribute("delay", XMLUtil.toString(delay));
		expElem.setAttribute("useAllDatabases", XMLUtil.toString(useAllDatabases));
        if (!useAllDatabases) {
			// All keys are packed into one attribute via ModelKey.toPersistent and read back by
			// fromPersistent. The attribute is omitted when all databases are used, so the list is
			// empty after a reload.
			expElem.setAttribute("individualDatabases", XMLUtil.toString(ModelKey.toPersistent(individualDatabases.toArray(new ModelKey[individualDatabases.size()]))));
		}
		// The message is always written, even when empty.
		expElem.setAttribute("message", XMLUtil.toString(message));
	}

	@Override
	@NotNull
	protected JobPriority getJobPriority() {
		return JobPriority.DEFAULT;
	}

	private void setDelay(DOMUIContext uiContext, int delay) {
		// Only a real change calls nodeChanged.
		if (this.delay != delay) {
			this.delay = delay;
			nodeChanged(uiContext);
		}
	}

	private void setUseAllDatabases(DOMUIContext uiContext, boolean useAllDatabases) {
		if (this.useAllDatabases != useAllDatabases) {
			this.useAllDatabases = useAllDatabases;
			nodeChanged(uiContext);
		}
	}

    private void setIndividualDatabases(DOMUIContext uiContext, List<ModelKey> keys) {
        // The caller's list is stored without an equality check, so nodeChanged always fires.
        this.individualDatabases = keys;
        nodeChanged(uiContext);
    }

    private void setMessage(DOMUIContext uiContext, String message) {
		// The comparison calls equals on the current message, which starts as "" and is loaded
		// with "" as default.
		if (!this.message.equals(message)) {
			this.message = message;
			nodeChanged(uiContext);
		}
	}

	private void loadFromElement(LNElement xmlElement) {
		// Missing attributes fall back to a delay of 0, all databases, an empty list and an empty
		// message.
		this.delay = XMLUtil.getInteger(xmlElement, "delay", 0);
		this.useAllDatabases = XMLUtil.getBoolean(xmlElement, "useAllDatabases", true);
        // A fresh list is built on every load, so no keys survive from the element's initial
        // state.
        this.individualDatabases = new ArrayList<ModelKey>();
        if (XMLUtil.containsAttribute(xmlElement, "individualDatabases")) {
			this.individualDatabases.addAll(Arrays.asList(ModelKey.fromPersistent(XMLUtil.getString(xmlElement, "individualDatabases"))));
		}
		this.message = XMLUtil.getString(xmlElement, "message", "");
	}

	private static class SendMessageEditController extends JobElementEditController<SendMessageJobElement> {

		protected SendMessageEditController(SendMessageJobElement job) {
			super(job);
		}

		@Override
		protected Object doGetValue(DOMUIContext uiContext, SendMessageJobElement job, String propertyName) {
			if (Util.equals(propertyName, SendMessageJobElement.DELAY)) {
				// A new FormattedNumber is built on every read from the int field.
				return new FormattedNumber(job.delay, 0, true);
			} else if (Util.equals(propertyName, SendMessageJobElement.USE_ALL_DATABASES)) {
				return job.useAllDatabases;
			} else if (Util.equals(propertyName, SendMessageJobElement.INDIVIDUAL_DATABASES)) {
                return job.individualDatabases;
            } else if (Util.equals(propertyName, SendMessageJobElement.MESSAGE)) {
				return job.message;
			}
			return super.doGetValue(uiContext, job, propertyName);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<String> doSetValue(DOMUIContext uiContext, SendMessageJobElement job, String propertyName,
				Object value) {
			if (Util.equals(propertyName, SendMessageJobElement.DELAY)) {
				// The value must be a FormattedNumber. Its intValue becomes the stored delay.
				job.setDelay(uiContext, ((FormattedNumber) value).intValue());
			} else if (Util.equals(propertyName, SendMessageJobElement.USE_ALL_DATABASES)) {
				job.setUseAllDatabases(uiContext, (Boolean) value);
            } else if (Util.equals(propertyName, INDIVIDUAL_DATABASES)) {
                job.setIndividualDatabases(uiContext, (List<ModelKey>) value);
			} else if (Util.equals(propertyName, SendMessageJobElement.MESSAGE)) {
				job.setMessage(uiContext, (String) value);
			} else {
				return super.doSetValue(uiContext, job, propertyName, value);
			}
			return Collections.singletonList(propertyName);
		}

		@Override
		public boolean doIsForcedProperty(String propertyName) {
			// Only the individual database list is forced here, in addition to the base
			// controller's forced properties.
			return Util.equals(propertyName, SendMessageJobElement.INDIVIDUAL_DATABASES) ||
				super.doIsForcedProperty(propertyName);
		}
	}
}
