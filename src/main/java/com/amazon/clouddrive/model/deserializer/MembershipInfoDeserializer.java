/*
 * Builds a MembershipInfo from a JSON object by walking its field-name/value pairs and passing
 * each pair to a field handler that sets the known fields. JSON null yields null, and any other
 * token that is not an object throws. Unknown fields are skipped whole, which keeps the parser
 * aligned with the object's structure so that it finishes on END_OBJECT.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.MembershipInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Deserializes a {@link MembershipInfo} object.
 */
public class MembershipInfoDeserializer implements JsonDeserializer<MembershipInfo> {

    /**
     * A static instance of this deserializer to use.
     */
    public static final JsonDeserializer<MembershipInfo> INSTANCE = new MembershipInfoDeserializer();

    /**
     * The handler has no state, so one instance is reused for every object this singleton parses.
     */
    private final MembershipInfoFieldDeserializer mFieldHandler = new MembershipInfoFieldDeserializer();

    /**
     * Singleton.
     */
    private MembershipInfoDeserializer() {
        super();
    }

    @Override
    public MembershipInfo deserialize(JsonParser parser) throws IOException {
        MembershipInfo info;
        JsonToken current = parser.getCurrentToken();
        if (current == JsonToken.VALUE_NULL) {
            info = null;
        } else if (current != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + current, parser.getTokenLocation());
        } else {
            info = new MembershipInfo();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + current, parser.getTokenLocation());
                }

                String field = parser.getCurrentName();

                // Moves onto the field's value, which handleField expects as the current token; a
                // null token here means the input ended partway through the object.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }

                // For an unknown field, skipChildren passes over a nested object or array value
                // and does nothing for a scalar. In {"memberId":"a","extra":{"x":1}}, memberId is
                // set and the whole extra object is skipped.
                if (!mFieldHandler.handleField(parser, field, info)) {
                    parser.skipChildren();
                }
            }
        }

        return info;
    }

    /**
     * Helper object for deserializing specific fields.
     */
    static class MembershipInfoFieldDeserializer implements JsonFieldDeserializer<MembershipInfo> {

        /**
         * Sets the matching property from the value at the current token and returns true. For any
         * other field name it returns false and reads nothing, so the caller can skip the value.
         */
        @Override
        public <U extends MembershipInfo> boolean handleField(JsonParser parser, String field, U info) {
            boolean handled;

            if ("memberId".equals(field)) {
                info.setMemberId(SimpleDeserializers.deserializeString(parser));
                handled = true;
            } else if ("status".equals(field)) {
                info.setStatus(SimpleDeserializers.deserializeString(parser));
                handled = true;
            } else if ("version".equals(field)) {
                info.setVersion(SimpleDeserializers.deserializePrimitiveInt(parser));
                handled = true;
            } else if ("groupId".equals(field)){
                info.setGroupId(SimpleDeserializers.deserializeString(parser));
                handled = true;
            } else {
                handled = false;
            }

            return handled;
        }

    }
}
