/*
 * Builds one shared Jackson ObjectMapper when the class loads. If construction throws, Initializer
 * logs the failure and mapper stays null.
 */
package com.fenlerel.connect.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ObjectMapperUtil {
    private static ObjectMapper init() {
        return Initializer.init("ObjectMapperUtil", () -> new ObjectMapper());
    }
    public static ObjectMapper mapper = init();
}
