package com.calnolio.lisa.doc.richtext.structure;

import java.util.Base64;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIName;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.doc.richtext.structure.RichTextDocument}.
 * <p>
 * A rich text document ({@link MediaDocument}) as data value. Its encoded form is the document's bytes
 * ({@link MediaPartExternalizer}) in Base64.
 */
public final class RichTextDocument extends Data<RichTextDocument> {

	private static final long serialVersionUID = 1L;

	/** The id under which the type is stored. */
	private static final int TYPE_ID = 1201;

	/** The empty value. */
	public static final RichTextDocument NIL = new RichTextDocument(null);

	/** The data type of rich text documents. */
	public static final DataType<RichTextDocument> TYPE = new DataType<RichTextDocument>() {
		@Override
		public RichTextDocument NIL() {
			return NIL;
		}

		@Override
		public RichTextDocument decode(String encoded) {
			return encoded == null || encoded.isEmpty() ? NIL
					: valueOf((MediaDocument) MediaPartExternalizer.toMediaPart(Base64.getDecoder().decode(encoded)));
		}

		@Override
		public RichTextDocument convert(Data data) {
			if (data == null || data.isNIL()) {
				return NIL;
			}
			if (data instanceof RichTextDocument) {
				return (RichTextDocument) data;
			}
			return valueOf(MediaDocument.fromString(data.toString(), false));
		}

		@Override
		public DataType<RichTextDocument> getBaseDataType() {
			return this;
		}

		@Override
		public ParameterCategory getCategory() {
			return ParameterCategory.STRING;
		}

		@Override
		public int getEncoderID() {
			return TYPE_ID;
		}

		@Override
		public int getDecoderID() {
			return TYPE_ID;
		}

		@Override
		public UIName getUIName() {
			return UIName.DE("Rich-Text-Dokument");
		}

		@Override
		public String toString() {
			return "RichTextDocument";
		}
	};

	private final MediaDocument document;

	private RichTextDocument(MediaDocument document) {
		this.document = document;
	}

	/** @return the value of {@code document} (NIL for null) */
	public static RichTextDocument valueOf(MediaDocument document) {
		return document == null ? NIL : new RichTextDocument(document);
	}

	/** @return the document, null for NIL */
	public MediaDocument getMediaDocument() {
		return document;
	}

	@Override
	protected Object value() {
		return document;
	}

	@Override
	public DataType<?> getDataType() {
		return TYPE;
	}

	@Override
	public String encode() {
		return document == null ? "" : Base64.getEncoder().encodeToString(MediaPartExternalizer.toByteArray(document));
	}

	@Override
	public String toString() {
		return document == null ? "" : document.getText();
	}
}
