/*
 * Turns a JSON array into a List by passing each element to a supplied element deserializer, so
 * one class serves any element type. Parsing starts on the parser's current token: JSON null
 * returns null, an array returns an ArrayList with the parser left on END_ARRAY, and any other
 * token throws.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Generic list deserializer.
 *
 * @param <T> The type of the list elements to deserialize.
 */
public class ListDeserializer<T> implements JsonDeserializer<List<T>> {

    /**
     * The element deserializer, called once per array element with the parser on that element's
     * first token.
     */
    private final JsonDeserializer<T> mDeserializer;

    /**
     * Create a {@link ListDeserializer} with the given element deserializer.
     */
    public ListDeserializer(JsonDeserializer<T> deserializer) {
        mDeserializer = deserializer;
    }

    @Override
    public List<T> deserialize(JsonParser parser) throws IOException {
        List<T> list;
        JsonToken current = parser.getCurrentToken();
        if (current == JsonToken.VALUE_NULL) {
            list = null;
        } else if (current != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected start of array, got " + current, parser.getTokenLocation());
        } else {
            list = new ArrayList<T>();
            // For "[]" this loop runs zero times and returns an empty list. The element
            // deserializer must leave the parser on the element's last token, so that this
            // nextToken reaches the next element or END_ARRAY.
            while ((current = parser.nextToken()) != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                list.add(mDeserializer.deserialize(parser));
            }
        }
        return list;
    }
}
