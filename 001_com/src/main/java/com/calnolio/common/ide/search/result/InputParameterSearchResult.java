/*
 * Wraps one full-text search hit for an input parameter as an IDE search result, keeping only the
 * decoded UUID and the name string. createFromResult builds it from a hit by reading the hit's
 * "UUID" and "Name" fields. Every display accessor derives from those two values or from
 * constants: the name feeds the ID and the identifier label, while path, snippet and type all
 * resolve to the same fixed parameter label. The symbol and node class type are shared constants
 * for all instances.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_encode.DecodingException;
import ln.imdb.search.FullTextSearchResult;

import org.jetbrains.annotations.NotNull;

public class InputParameterSearchResult implements IDESearchResult
{
    private final UUID uuid;
    private final String name;


    public InputParameterSearchResult(final UUID uuid, final String name)
    {
        this.uuid = uuid;
        this.name = name;
    }


    @NotNull
    public NameData getName()
    {
        return Name.valueOf(name);
    }


    public String getID()
    {
        return name;
    }


    @NotNull
    public Data getPath()
    {
        return getParameterLabel();
    }


    @NotNull
    @Override
    public NameData getIdentifierLabel()
    {
        return getName();
    }


    @NotNull
    public Symbol getSymbol()
    {
        return TaskParameter.SYMBOL;
    }


    @NotNull
    @Override
    public Data getSnippet()
    {
        return getPath();
    }


    @NotNull
    public Data getType()
    {
        return getParameterLabel();
    }


    @NotNull
    @Override
    public NodeClassType getNodeClassType()
    {
        return NodeClassType.INPUT_PARAMETER;
    }


    /**
     * The node class type itself serves as the selectable element, so every input parameter hit
     * maps to the same INPUT_PARAMETER selection entry.
     */
    @Override
    public SearchSelectableElement getSearchIdentifiable()
    {
        return getNodeClassType();
    }


    public UUID getUUID()
    {
        return uuid;
    }


    public static InputParameterSearchResult createFromResult(final ResultConfiguration configuration, final FullTextSearchResult result)
    {
        try
        {
            // A decoding failure is rethrown unchecked as IllegalStateException, so a malformed
            // UUID field aborts the caller instead of producing a result with a missing UUID.
            final UUID uuid = (UUID) UUID.TYPE.decode(result.getFieldValue("UUID"));
            final String name = result.getFieldValue("Name");
            return new InputParameterSearchResult(uuid, name);
        }
        catch(final DecodingException e)
        {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Path, snippet and type all return this one label, so changing it changes all three.
     */
    private Data getParameterLabel()
    {
        return UIText.DE("Eingabeparameter");
    }
}
