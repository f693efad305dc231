/*
 * Reads a JSON array of nodes into a List, decoding each element with NodeDeserializer.INSTANCE.
 * Parsing starts on the parser's current token and ends on END_ARRAY. JSON null gives null, and
 * any other token that is not an array throws.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Specific list deserializer for {@link Node} objects.
 */
public class NodeListDeserializer implements JsonDeserializer<List<Node>> {

    /**
     * The static instance of {@link NodeListDeserializer} to use.
     */
    public static final JsonDeserializer<List<Node>> INSTANCE = new NodeListDeserializer();

    /**
     * Singleton.
     */
    private NodeListDeserializer() {
        super();
    }

    @Override
    public List<Node> deserialize(JsonParser parser) throws IOException {
        List<Node> list;
        JsonToken current = parser.getCurrentToken();
        // A JSON null yields null, which is distinct from the empty list that [] yields.
        if (current == JsonToken.VALUE_NULL) {
            list = null;
        } else if (current != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected start of array, got " + current, parser.getTokenLocation());
        } else {
            list = new ArrayList<Node>();
            while ((current = parser.nextToken()) != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // NodeDeserializer must leave the parser on the element's last token. Otherwise
                // the next nextToken call would land inside the following element or past it.
                list.add(NodeDeserializer.INSTANCE.deserialize(parser));
            }
        }
        return list;
    }

}
