package com.calnolio.lisa.doc.html;

/** Stands in for the framework type {@code com.calnolio.lisa.doc.html.TextContent}. */
public class TextContent {
}
