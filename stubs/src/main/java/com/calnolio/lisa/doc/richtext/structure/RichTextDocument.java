package com.calnolio.lisa.doc.richtext.structure;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.richtext.structure.RichTextDocument}. */
public class RichTextDocument {
}
