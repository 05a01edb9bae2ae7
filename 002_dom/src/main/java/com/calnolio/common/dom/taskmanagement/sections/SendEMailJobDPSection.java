/*
 * Adds to the generic job rows the mail's switch, recipients, subject and text.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.SendEMailJobElement;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.util.function.Function;

/** Section of an e-mail: recipients, subject and text, and whether it is sent. */
public class SendEMailJobDPSection extends JobDPSection {

	public SendEMailJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addCheckBox("E-Mail versenden", SendEMailJobElement.EMAIL_ACTIVATED);
		// Recipients are plain strings, split at commas and trimmed, with blank entries dropped by
		// listField.
		addField("Empfänger:", listField(SendEMailJobElement.RECIPIENTS, Function.identity(), Function.identity()));
		addField("Betreff:", stringField(SendEMailJobElement.SUBJECT));
		// The content shows through toString and is parsed with MediaDocument.fromString; an empty
		// value shows as empty text, and a text the parser rejects by throwing is not taken.
		addField("Text:", textField(SendEMailJobElement.CONTENT, Object::toString, text -> MediaDocument.fromString(text, false)));
	}
}
