/*
 * Builds an AddNodePropertyResponse from a JSON object whose parser is positioned on its opening
 * token, or returns null for JSON null. The deserialize loop walks each field name, moves onto its
 * value and hands it to the nested field handler. The handler fills the string fields value,
 * location and key, and reports any other name as unhandled so the loop can skip its value.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.AddNodePropertyResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AddNodePropertyResponseDeserializer implements JsonDeserializer<AddNodePropertyResponse> {

    /** A static instance to use as needed. */
    public static final JsonDeserializer<AddNodePropertyResponse> INSTANCE = new AddNodePropertyResponseDeserializer(); 
    /**
     * Holds no state, so the single shared INSTANCE can reuse it across calls.
     */
    private final AddNodePropertyResponseFieldDeserializer fieldHandler = new AddNodePropertyResponseFieldDeserializer();

    /** Default constructor. */
    private AddNodePropertyResponseDeserializer() { }

    @Override
    public AddNodePropertyResponse deserialize(JsonParser jp) throws IOException {
        JsonToken token = jp.getCurrentToken();
        AddNodePropertyResponse nodeProps = null;

        if(token == JsonToken.VALUE_NULL) {
            nodeProps = null;
        } else if(token == JsonToken.START_OBJECT) {
            nodeProps = new AddNodePropertyResponse();
            
            // Loops until the object's closing brace; any token between fields other than a field
            // name is rejected.
            while(jp.nextToken() != JsonToken.END_OBJECT) {
                if(jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
                }
                String name = jp.getCurrentName();
                // Advances onto the value so that handleField sees the value as the current token;
                // input ending here throws.
                if(jp.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                }
                boolean handled = fieldHandler.handleField(jp, name, nodeProps);
                if(!handled) {
                    // Skips a nested object or array of an unknown field, so the next nextToken
                    // lands on the following field name; for a scalar value it leaves the parser
                    // in place.
                    jp.skipChildren();
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
        }

        return nodeProps;
    }

    /** Custom deserializer for a node properties object. */
    static class AddNodePropertyResponseFieldDeserializer implements JsonFieldDeserializer<AddNodePropertyResponse> {
        @Override
        public <U extends AddNodePropertyResponse> boolean handleField(JsonParser jp, String name, U addNodePropertyResponse) {
            // A false result is the caller's signal to skip the value.
            boolean handled = true;

            if("value".equals(name)) {
                addNodePropertyResponse.setValue(SimpleDeserializers.deserializeString(jp));
            } else if("location".equals(name)) {
                addNodePropertyResponse.setLocation(SimpleDeserializers.deserializeString(jp));
            } else if("key".equals(name)) {
                addNodePropertyResponse.setKey(SimpleDeserializers.deserializeString(jp));
            } else {
                handled = false;
            }

            return handled;
        }
    }

}
