/*
 * Reads a JSON array of nodes into a list, or returns null for JSON null. Each element is parsed
 * by NodeDeserializer.INSTANCE, which receives the parser positioned on that element's first
 * token. An empty array gives an empty list, and any other starting token throws.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AssetsDeserializer implements JsonDeserializer<List<Node>> {

    /** A static instance to use as needed. */
    public static final JsonDeserializer<List<Node>> INSTANCE = new AssetsDeserializer(); 

    /** Hidden constructor; use INSTANCE */
    private AssetsDeserializer() { }

    @Override
    public List<Node> deserialize(JsonParser jp) throws IOException {
        JsonToken token = jp.getCurrentToken();
        List<Node> output = null;

        if(token == JsonToken.VALUE_NULL) {
            output = null;
        } else if(token == JsonToken.START_ARRAY) {
            output = new ArrayList<Node>();

            while(jp.nextToken() != JsonToken.END_ARRAY) {
                // Stops with an error when input runs out before the closing bracket.
                if(jp.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                }
                output.add(NodeDeserializer.INSTANCE.deserialize(jp));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + token, jp.getTokenLocation());
        }

        return output;
    }

}
