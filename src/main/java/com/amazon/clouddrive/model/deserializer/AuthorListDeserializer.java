/*
 * Reads a JSON array of strings into a list, or returns null for JSON null. Each element goes
 * through SimpleDeserializers.deserializeString while the parser sits on that element. An empty
 * array gives an empty list, and any other starting token throws a parse error.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AuthorListDeserializer implements JsonDeserializer<List<String>> {

    /** A static instance to use as needed. */
    public static final JsonDeserializer<List<String>> INSTANCE = new AuthorListDeserializer(); 

    /** Hidden constructor; use INSTANCE */
    private AuthorListDeserializer() { }

    @Override
    public List<String> deserialize(JsonParser jp) throws IOException {
        JsonToken token = jp.getCurrentToken();
        List<String> authors = null;

        if(token == JsonToken.VALUE_NULL) {
            authors = null;
        } else if(token == JsonToken.START_ARRAY) {
            authors = new ArrayList<String>();

            while(jp.nextToken() != JsonToken.END_ARRAY) {
                // Stops with an error when input runs out before the closing bracket.
                if(jp.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                }
                authors.add(SimpleDeserializers.deserializeString(jp));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + token, jp.getTokenLocation());
        }

        return authors;
    }

}
