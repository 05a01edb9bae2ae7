package com.calnolio.common.ide.util;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for creating and loading XML with attributes encoding app specific properties. <br>
 * Methods of this class give an abstraction for creating / parsing XML that is more natural and readable for such use
 * cases<br>
 * It should aid creating properties XML schemes, where the xml format is concealed. Other values can be retrieved from
 * the XML using the {@link LNElement} class.
 *
 */
public class PropertyXML {
    /**
     * Blocks instantiation, including by reflection; all members are static helpers.
     */
    private PropertyXML(){
        throw new AssertionError();
    }

    /**
     * Writes a boolean value into a xml
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key
     * @param value
     *            the boolean value
     */
    public static void setBoolean(LNElement xml, String key, boolean value) {
        // Stored as an attribute under key, so a second call with the same key replaces the
        // earlier value.
        xml.setAttribute(key, XMLUtil.toString(value));
    }

    /**
     * Writes an integer value into a xml
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key
     * @param value
     *            the integer value
     */
    public static void setInteger(LNElement xml, String key, int value) {
        xml.setAttribute(key, XMLUtil.toString(value));
    }

    /**
     * Writes a String value into a xml
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public static void setString(LNElement xml, String key, String value) {
        xml.setAttribute(key, XMLUtil.toString(value));
    }

    /**
     * Writes an enum value into a xml
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key
     * @param value
     *            the enum value to write into the XML
     */
    public static void setEnum(LNElement xml, String key, @NotNull Enum<?> value) {
        // Only the constant name is stored, so renaming an enum constant makes existing XML
        // unreadable by getEnum.
        xml.setAttribute(key, XMLUtil.toString(value.name()));
    }

    /**
     * Writes a {@link Data} value into an XML
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key
     * @param value
     *            the data value
     */
    public static void setData(@NotNull LNElement xml, @NotNull String key, @NotNull Data value) {
        // The encoded text is read back by getData, which unescapes XML before decoding.
        xml.setAttribute(key, Encodings.encodeToXML(value));
    }

    /**
     * writes a map with a {@link Data}key as xml node
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key of the map
     * @param map
     *            the map of Data keys mapped to arbitrary xml
     * @param <T>
     *            any {@link Data}type
     */
    public static <T extends Data> void setDataMap(@NotNull LNElement xml, @NotNull String key,
            @NotNull Map<T, LNElement> map) {
        // The map is a child element tagged Map with attribute key, not an attribute;
        // acceptDataMap finds it by both. Calling twice with the same key adds a second Map child,
        // and only the first is found on read.
        LNElement newXml = new LNElement(MAP_TYPE);
        newXml.setAttribute("key", key);
        // Each entry becomes MapEntry > Key (encoded data) + Value (exactly one child);
        // acceptDataMap rejects a Value with any other child count.
        map.forEach((data, xmlInput) -> {
            LNElement mapEntry = new LNElement("MapEntry");
            LNElement keyElement = new LNElement("Key");
            LNElement valueElement = new LNElement("Value");
            keyElement.setText(Encodings.encodeToXML(data));
            // The caller's element is attached as is, so it should not already belong to another
            // tree.
            valueElement.addChild(xmlInput);
            mapEntry.addChild(keyElement);
            mapEntry.addChild(valueElement);
            newXml.addChild(mapEntry);
        });
        xml.addChild(newXml);
    }

    /**
     * writes a stream into a new xml list where each child is an arbitrary xml
     * defined by the mapper, @see {@link #setDataStreamAsList(LNElement, String, Stream)}
     * 
     * @param xml
     *            the root xml
     * @param key
     *            the key associated to a list
     * @param dataStream
     *            the stream
     * @param mapper
     *            the mapper mapping the values of the stream to xml
     * @param <T>
     *            any reference type
     */
    public static <T> void setStreamAsList(@NotNull LNElement xml, @NotNull String key, @NotNull Stream<T> dataStream,
            Function<T, LNElement> mapper) {
        // Like setDataMap, repeated calls with one key append another List child; acceptList reads
        // only the first.
        LNElement newXml = new LNElement(LIST_TYPE);
        newXml.setAttribute("key", key);
        // Consumes the stream; children keep the stream's order. An empty stream still writes an
        // empty List element.
        dataStream.forEach(dataElement -> newXml.addChild(mapper.apply(dataElement)));
        xml.addChild(newXml);
    }

    /**
     * writes a {@link Data} stream into a new xml list where each child is a data xml
     * defined as <br>
     * {@code <Data>encoded data</Data>}<br>
     *
     * @param xml
     *            the root xml
     * @param key
     *            the key associated to a list
     * @param dataStream
     *            the stream
     * @param <T>
     *            any {@link Data} type
     */
    public static <T extends Data> void setDataStreamAsList(@NotNull LNElement xml, @NotNull String key,
            @NotNull Stream<T> dataStream) {
        setStreamAsList(xml, key, dataStream, data -> {
            // The tag "Data" is what acceptDataList filters on; children with other names are
            // skipped there.
            LNElement dataXml = new LNElement("Data");
            dataXml.setText(Encodings.encodeToXML(data));
            return dataXml;
        });
    }

    /**
     * reads the encoded data and converts it back to data
     * 
     * @param <T>
     *            any {@link Data} type
     * @param dataType
     *            the data type
     * @param xml
     *            the xml containing a property with key -key- as String encoded data
     * @param key
     *            the key
     * @return the data or the types {@link DataType#NIL()} if read fails
     */
    public static <T extends Data> T getData(@NotNull DataType<T> dataType, @NotNull LNElement xml,
            @Nullable String key){
        return getDataOrDefault(dataType, xml, key, dataType.NIL());
    }

    /**
     * reads the raw String value of the data with -key- from the xml and converts it back to a {@link Data} class.<br>
     * This method will return data or the value of param -data-, when data can not be found or is decoded to an incompatible type.<br>
     * Note that this method only converts back to data
     * 
     * @param dataType
     *            the datatype
     * @param xml
     *            the xml
     * @param key
     *            the key
     * @param data
     *            the default data
     * @return the data, param -data-
     */
    @NotNull
    public static <T extends Data> T getDataOrDefault(@NotNull DataType<T> dataType, @NotNull LNElement xml,
            @Nullable String key,
            @NotNull T data) {
        // A missing attribute yields the default instead of passing null to the decoder.
        if(XMLUtil.containsAttribute(xml, key))
            return toDataOrDefault(dataType, XMLUtil.getString(xml, key), data);
        return data;
    }

    /**
     * Decodes String to {@link Data}
     * @param dataType the data type
     * @param dataText the String encoding a data of that type
     * @param data the default data
     * @param <T> any {@link Data} type
     * @return the data
     */
    public static <T extends Data> T toDataOrDefault(@NotNull DataType<T> dataType, @Nullable String dataText,
            @NotNull T data) {
        try {
            // Empty or null text counts as absent, not as a decoding error.
            if (StringUtil.isEmpty(dataText))
                return data;
            // The stored text is XML-unescaped before decoding to match what encodeToXML wrote.
            Data decodedObject = Encodings.decodeObject(StringEscapeUtils.unescapeXml(dataText), Data.class);
            if (decodedObject == null)
                return data;
            // A value decoded to a different data type is treated as absent, so the cast below
            // only happens when the type matches.
            if (dataType.equals(decodedObject.getDataType()))
                return (T) decodedObject;
            return data;
        } catch (DecodingException e) {
            // Malformed text is swallowed and the default returned; use toData to see the failure.
            return data;
        }
    }

    /**
     * Reads the raw String value of the xml key -key- and returns that value as the corresponding enum
     * 
     * @param xml
     *            the xml containing the enum value
     * @param key
     *            the key of the enum
     * @param <E>
     *            Enum type
     * @param eClass
     *            Enum class
     * @return the enum value to which the String matches or throws Exception on invalid String or if
     * the value as text with key value is not found
     */
    @NotNull
    public static <E extends Enum<E>> E getEnum(@NotNull Class<E> eClass, @NotNull LNElement xml,
            @Nullable String key) {
        // Throws IllegalArgumentException if the text matches no constant, and fails on a missing
        // key as Enum.valueOf rejects null names.
        return Enum.valueOf(eClass, XMLUtil.getString(xml, key));
    }

    /**
     * Reads the raw String value of the xml key -key- and returns that value as the corresponding enum
     * 
     * @param xml   the xml containing the enum value
     * @param key   the key of the enum
     * @param <E>   Enum type
     * @param defaultValue   the default value
     * @return the enum value to which the String matches
     */
    public static <E extends Enum<E>> E getEnumOrDefault(@NotNull LNElement xml, @Nullable String key,
                                                         @NotNull E defaultValue) {
        return PropertyObject.toEnumOrDefault(XMLUtil.getString(xml, key), defaultValue);
    }

    /**
     * Reads the raw String value of the xml with key -key- and returns that value as the corresponding data
     * 
     * @param dataType   the data type
     * @param xml   the xml containing the data value
     * @param key   the key of the data
     * @return the data or throws exception
     */
    @NotNull
    public static <T extends Data, X extends Throwable> T getDataOrElseThrow(@NotNull DataType<T> dataType,
            @NotNull LNElement xml, @Nullable String key,
            @NotNull Function<IOException, ? extends X> exceptionToThrowIfNotFound) throws X {
        // Only a missing attribute goes through the caller's exception; an empty one yields NIL
        // via toData.
        if(XMLUtil.containsAttribute(xml, key))
            return toData(dataType, XMLUtil.getString(xml, key), exceptionToThrowIfNotFound);
        throw exceptionToThrowIfNotFound.apply(new IOException("could not find property: " + key));
    }

    /**
     * Decodes String to {@link Data}
     * @param dataType the data type
     * @param dataText the String encoding a data of that type
     * @param <T> any {@link Data} type
     * @return the data
     */
    public static <T extends Data, X extends Throwable> T toData(@NotNull DataType<T> dataType,
            @NotNull String dataText, @NotNull Function<IOException, ? extends X> exceptionToThrowIfNotFound) throws X {
        try {
            // Unlike toDataOrDefault, only a decoding failure reaches the exception function;
            // empty text, null result or a type mismatch all give NIL.
            if (StringUtil.isEmpty(dataText))
                return dataType.NIL();
            Data decodedObject = Encodings.decodeObject(StringEscapeUtils.unescapeXml(dataText), Data.class);
            if (decodedObject == null)
                return dataType.NIL();
            if (dataType.equals(decodedObject.getDataType()))
                return (T) decodedObject;
        } catch (DecodingException e) {
            // The raw text is included in the message, and the decoding exception is kept as the
            // cause.
            throw exceptionToThrowIfNotFound.apply(new IOException("can not decode data: " + dataText, e));
        }
        return dataType.NIL();
    }

    /**
     * Tag names for map and list containers; changing them breaks reading of XML already written.
     */
    public static final String MAP_TYPE = "Map";
    public static final String LIST_TYPE = "List";
    
    /**
     * Given a -xml- element and a key identifying a list
     * ({@link #setDataStreamAsList(LNElement, String, Stream)} and
     * {@link #setStreamAsList(LNElement, String, Stream, Function)}), the semantic of this methods is to run a consumer
     * on each child of the list which has an element as argument.<br>This method will do nothing if a list associated to
     * -key- cannot be found.
     * 
     * @param xml      the root xml in which the list is stored
     * @param key      the key of the list
     * @param listConsumer the consumer running on each element (child of the list)
     * @throws IOException
     *             if the consumer fails
     */
    public static void acceptList(@NotNull LNElement xml, @NotNull String key,
            @NotNull Acceptor<LNElement> listConsumer) throws IOException {
        acceptElement(xml, LIST_TYPE, key, listElement -> {
            // Every child is passed, whatever its tag; the raw cast is needed because getChildren
            // is untyped.
            for (final LNElement element : (List<LNElement>) (List) listElement.getChildren())
                listConsumer.accept(element);
        });
    }

    /** 
     * This does the same as {@link #acceptList(LNElement, String, Acceptor)} but applying the consumer only to 
     * elements with type {@link Data} tag "Data"; <br>
     * Moreover the type of the data is taken into account for type safety
     * 
     * @param dataType
     *            the data type
     * @param xml
     *            the root xml in which the list is stored
     * @param key
     *            the key of the list
     * @param listConsumer
     *            the consumer running on each data element (child of the list)
     * @throws IOException
     */
    public static <T extends Data> void acceptDataList(@NotNull DataType<T> dataType, @NotNull LNElement xml,
            @NotNull String key, @NotNull Acceptor<T> listConsumer) throws IOException {
        acceptList(xml, key, elementInList -> {
            // Non-Data children are skipped; undecodable or mistyped Data children arrive as NIL,
            // not as errors.
            if (elementInList.getName().equals("Data"))
                listConsumer.accept(toDataOrDefault(dataType, elementInList.getText(), dataType.NIL()));
        });
    }

    /**
     * Runs the consumer on each entry of the map stored under -key-, with the entry key decoded as data of the given
     * type.
     * 
     * @param dataType
     *            the data type
     * @param xml
     *            the root xml in which the map is stored
     * @param key
     *            the key of the map
     * @param mapConsumer
     *            the consumer running on each element (child of the list)
     * @param <T>
     *            a data type
     * @throws IOException
     *             if a <MapEntry> does not conform to: <MapEntry>
     *             <Key>
     *             A data object</Key><Value> any element in xml</Value></MapEntry>
     */
    public static <T extends Data> void acceptDataMap(@NotNull DataType<T> dataType, @NotNull LNElement xml,
            @NotNull String key, @NotNull BiConsumer<T, LNElement> mapConsumer) throws IOException {
        acceptElement(xml, MAP_TYPE, key, listElement -> {
            // Children not tagged MapEntry are ignored.
            for (final LNElement element : (List<LNElement>) (List) listElement.getChildren("MapEntry")) {
                // A MapEntry without Key or Value fails here with a NullPointerException rather
                // than an IOException.
                LNElement keyElement = element.getChild("Key");
                LNElement valueElement = element.getChild("Value");
                // Undecodable key text throws an IOException that stops the whole iteration; a
                // type mismatch yields NIL.
                Data data = toData(dataType, keyElement.getText(), IOException::new);
                List<LNElement> children = (List<LNElement>) (List) valueElement.getChildren();
                try {
                    // A Value must hold exactly one element, matching what setDataMap writes.
                    if (children.size() != 1) {
                        throw new IOException("should only one child as value");
                    }
                    mapConsumer.accept((T) data, children.get(0));
                } catch (IOException e) {
                    throw passIOException(e);
                }
            }
        });
    }

    /**
     * Passes ioexceptions
     * @param e the exception
     * @return the passed exception
     */
    private static IOException passIOException(IOException e) {
        // Returns the exception unchanged, so callers can write throw passIOException(e).
        return e;
    }


    /**
     * Searches in the children of -xml-, a child with tag -tag- and attribute key with value -key- and passes the
     * result to -consumer-
     * 
     * @param xml
     *            the messageXML
     * @param tag
     *            the tag
     * @param key
     *            the key
     * @param consumer
     *            the consumer of the result
     * @throws IOException
     *             if the consumer fails
     */
    public static void acceptElement(@NotNull LNElement xml, @NotNull String tag, @NotNull String key,
                                     @NotNull Acceptor<LNElement> consumer) throws IOException {
        // Only the first child with the matching tag and key attribute is used; later duplicates
        // are ignored.
        Optional<LNElement> listXmlOptional = xml.getChildren(tag).stream()
                                                 .filter(elementXml -> key.equals(XMLUtil.getString(elementXml, "key")))
                                                 .findFirst();
        try {
            // No match means the consumer is never called and nothing is thrown.
            if (listXmlOptional.isPresent())
                consumer.accept(listXmlOptional.get());
        } catch (IOException ioe) {
            throw passIOException(ioe);
        }
    }

    /**
     * An acceptor can be seen as a consumer (a function without return type), however I did the distinction, because
     * consumers do not allow to throw {@link Exception}s.
     *
     * @param <T> type to accept
     */
    public interface Acceptor<T> {
        /**
         * Accepts an any element
         * 
         * @param t any element
         * @throws IOException if any action is invalid (e.g. wrong typing)
         */
        void accept(T t) throws IOException;
    }
}
