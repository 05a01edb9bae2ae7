/*
 * Holds the settings for reading a text file: encoding, first data row, row separator, and the
 * file-based connection with its source container. It also reports validation messages for them.
 * Setters return whether, or which property ids, changed, and return false or an empty list when
 * the value is unchanged. createResultContainer copies the settings into a fresh instance with
 * placeholders resolved for an execution context. The connection and its source container are
 * replaced together, so a new connection gets an empty source container created by that
 * connection.
 */
package com.calnolio.common.dom.script.elements.providers.text;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

public final class TextFileContainer
{
    /**
     * Starts at the default encoding to match useDefaultEncoding being true.
     */
    private String encoding = CSVTextProviderUtil.getDefaultEncoding();
    private boolean useDefaultEncoding = true;
    // Default auf 1. Zeile -> Header
    private long firstDataRow = 1;
    private boolean useDefaultRowSeparator = true;
    /**
     * Null while the default row separator is in use.
     */
    private String rowSeparator = null;

    private FileBasedConnectionElement fileSource;
    /**
     * Created by the connection in setFileSource, or replaced by a resolved copy in
     * createResultContainer.
     */
    private FileSourceContainer fileSourceContainer;


    public String getEncoding()
    {
        return this.encoding;
    }


    public boolean setEncoding(final String value)
    {
        if (Util.equals(this.encoding, value))
        {
            return false;
        }

        this.encoding = value;
        return true;
    }


    public boolean setFirstDataRow(final FormattedNumber value)
    {
        // Null counts as 0. If the current value is 1 and null is passed, 1 and 0 differ, so 0 is
        // stored and true is returned.
        if (Util.equals(this.firstDataRow, value == null ? 0 : value.longValue()))
        {
            return false;
        }

        this.firstDataRow = value == null ? 0 : value.longValue();
        return true;
    }


    /**
     * Recomputes every message on each call.
     */
    public boolean isValid()
    {
        return this.getValidationMessages().isEmpty();
    }


    public List<Data> getValidationMessages()
    {
        final List<Data> messages = new ArrayList<>();

        // A custom separator or encoding must be non-empty only when its default flag is off.
        if (!this.useDefaultRowSeparator && StringUtil.isEmpty(this.rowSeparator))
        {
            messages.add(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Zeilen an!"));
        }

        if (!this.useDefaultEncoding && StringUtil.isEmpty(this.encoding))
        {
            messages.add(UIText.DE("Bitte geben Sie ein Encoding-Standard oder Platzhalter an!"));
        }

        // Source-specific messages come from the connection's source container and are appended
        // after the local ones.
        this.fileSourceContainer.addValidationMessages(messages);

        return messages;
    }


    public TextFileContainer createResultContainer(final PipelineEntryElement element, @Nullable final ScriptExecutionContext executionContext, @Nullable final DOMVariableDataProvider variableDataProvider) throws ScriptExecutionException
    {
        final TextFileContainer container = new TextFileContainer();
        // The flags must be set before the values. On the fresh container, turning the encoding
        // flag off sets encoding to null, and turning the separator flag on clears the separator.
        // Setting values first would lose them.
        container.setUseDefaultEncoding(this.useDefaultEncoding);
        container.setEncoding(TextConverterUtil.replaceCharacters(element, this.encoding, executionContext));
        container.setFirstDataRow(new FormattedNumber(this.firstDataRow, 0, true));
        container.setUseDefaultRowSeparator(this.useDefaultRowSeparator);
        container.setRowSeparator(TextConverterUtil.replaceCharacters(element, this.rowSeparator, executionContext));
        container.setFileSource(this.fileSource);
        container.fileSourceContainer = this.fileSourceContainer.createResultContainer(element, executionContext, variableDataProvider);
        return container;
    }


    boolean setFileSource(final FileBasedConnectionElement fileSourceElement)
    {
        // Passing the current connection keeps the existing source container and its settings.
        if (Util.equals(this.fileSource, fileSourceElement))
        {
            return false;
        }

        this.fileSource = fileSourceElement;
        // A null connection leaves no source container.
        this.fileSourceContainer = this.fileSource == null ? null : fileSourceElement.createEmptySourceContainer();

        return true;
    }


    boolean setRowSeparator(final String value)
    {
        if (Util.equals(this.rowSeparator, value))
        {
            return false;
        }

        this.rowSeparator = value;
        return true;
    }


    /**
     * Turning the default on also clears the separator and reports both ids. Turning it off
     * reports only the flag's id. An unchanged value returns an empty list. The ids keep the
     * "Seperator" spelling that the edit controller uses.
     */
    List<String> setUseDefaultRowSeparator(final boolean value)
    {
        if (!Util.equals(this.useDefaultRowSeparator, value))
        {
            this.useDefaultRowSeparator = value;
            if (value)
            {
                this.rowSeparator = null;
                return Arrays.asList("rowSeperator", "useDefaultRowSeperator");
            }

            return Arrays.asList("useDefaultRowSeperator");
        }

        return Collections.emptyList();
    }


    /**
     * Turning the default off empties the encoding so that validation asks for one; turning it on
     * restores the default encoding. Both changes report "decode", the encoding's property id,
     * together with the flag's id.
     */
    List<String> setUseDefaultEncoding(final boolean value)
    {
        if (!Util.equals(this.useDefaultEncoding, value))
        {
            this.useDefaultEncoding = value;
            if (!value)
            {
                this.encoding = null;
            }
            else
            {
                this.encoding = CSVTextProviderUtil.getDefaultEncoding();
            }
            return Arrays.asList("decode", "useDefaultEncoding");
        }

        return Collections.emptyList();
    }
}
