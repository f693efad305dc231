/*
 * Sets the pagination fields that paginated responses share, nextToken and count, and reports
 * whether a given field name was one of them.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.PaginatedCloudDriveResponse;

import org.codehaus.jackson.JsonParser;

/**
 * Deserializes the fields of {@link PaginatedCloudDriveResponse} objects.
 */
public class PaginatedCloudDriveResponseFieldDeserializer implements JsonFieldDeserializer<PaginatedCloudDriveResponse> {

    /**
     * Generic in U so that one handler can fill any PaginatedCloudDriveResponse subtype. A false
     * return leaves the value unread, for the caller to skip.
     */
    @Override
    public <U extends PaginatedCloudDriveResponse> boolean handleField(JsonParser parser, String field, U response) {
        boolean handled;

        if ("nextToken".equals(field)) {
            response.setNextToken(SimpleDeserializers.deserializeString(parser));
            handled = true;
        } else if ("count".equals(field)) {
            response.setCount(SimpleDeserializers.deserializeInteger(parser).intValue());
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

}
