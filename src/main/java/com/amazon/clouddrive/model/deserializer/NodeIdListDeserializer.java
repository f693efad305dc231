/*
 * Reads a JSON array of node id strings into a List, converting each element with
 * SimpleDeserializers.deserializeString. JSON null gives null, [] gives an empty list, and any
 * other token throws.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Specific list deserializer for a list of node ids.
 */
public class NodeIdListDeserializer implements JsonDeserializer<List<String>> {

    /**
     * The static instance of {@link NodeIdListDeserializer} to use.
     */
    public static final JsonDeserializer<List<String>> INSTANCE = new NodeIdListDeserializer();

    /**
     * Singleton.
     */
    private NodeIdListDeserializer() {
        super();
    }

    @Override
    public List<String> deserialize(JsonParser parser) throws IOException {
        List<String> list;
        JsonToken current = parser.getCurrentToken();
        if (current == JsonToken.VALUE_NULL) {
            list = null;
        } else if (current != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected start of array, got " + current, parser.getTokenLocation());
        } else {
            list = new ArrayList<String>();
            // deserializeString reads the value at the current token, and the next pass of this
            // loop advances past it; the loop stops at END_ARRAY.
            while ((current = parser.nextToken()) != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    // Thrown when the input runs out before END_ARRAY, instead of handing a
                    // missing token to deserializeString.
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                list.add(SimpleDeserializers.deserializeString(parser));
            }
        }
        return list;
    }

}
