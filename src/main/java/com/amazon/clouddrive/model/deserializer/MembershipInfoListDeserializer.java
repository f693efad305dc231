/*
 * Reads a JSON array of membership objects into a List, decoding each element with the shared
 * MembershipInfoDeserializer instance. JSON null gives null, and any token other than null or
 * START_ARRAY throws.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.MembershipInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Deserializes a list of {@link MembershipInfo} objects.
 */
public class MembershipInfoListDeserializer implements JsonDeserializer<List<MembershipInfo>> {

    /**
     * A static instance of this deserializer.
     */
    public static final JsonDeserializer<List<MembershipInfo>> INSTANCE = new MembershipInfoListDeserializer();

    /**
     * Private so that callers use INSTANCE.
     */
    private MembershipInfoListDeserializer() {
        super();
    }

    @Override
    public List<MembershipInfo> deserialize(JsonParser parser) throws IOException {
        List<MembershipInfo> list;
        JsonToken current = parser.getCurrentToken();
        if (current == JsonToken.VALUE_NULL) {
            list = null;
        } else if (current != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected start of array, got " + current, parser.getTokenLocation());
        } else {
            list = new ArrayList<MembershipInfo>();
            // Each pass steps onto an element's first token. MembershipInfoDeserializer leaves the
            // parser on that element's END_OBJECT, or on its VALUE_NULL, so the next step lands on
            // the following element or on END_ARRAY.
            while ((current = parser.nextToken()) != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // A JSON null element is added to the list as a null entry.
                list.add(MembershipInfoDeserializer.INSTANCE.deserialize(parser));
            }
        }
        return list;
    }

}
