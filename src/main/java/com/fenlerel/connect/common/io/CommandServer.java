package com.fenlerel.connect.common.io;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

/**
 * The JSON mapping both sides of the RPC share. Beans are read and written through their fields
 * (several have getters without setters, or setters that need other fields first), unknown
 * properties are skipped, dates are epoch milliseconds.
 */
public class CommandServer
{
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true);

    private static final Mapper mapper = new Mapper(MAPPER);

    public static Mapper getMapper()
    {
        return mapper;
    }

    /**
     * MAPPER with the I/O failures turned into ApiException(clientError), as CommandClient
     * expects. A bare enum name (not JSON text) is read as that constant.
     */
    public static final class Mapper
    {
        public final ObjectMapper objectMapper;

        Mapper(ObjectMapper objectMapper)
        {
            this.objectMapper = objectMapper;
        }

        public String writeValueAsString(Object value)
        {
            try
            {
                return objectMapper.writeValueAsString(value);
            }
            catch (IOException e)
            {
                throw new ApiException(ApiErrorCode.clientError, e);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> T readValue(String text, Class<T> type)
        {
            if (type.isEnum() && text != null && !text.startsWith("\""))
            {
                try
                {
                    return (T) Enum.valueOf((Class) type, text.trim());
                }
                catch (IllegalArgumentException e)
                {
                    throw new ApiException(ApiErrorCode.clientError, e);
                }
            }
            try
            {
                return objectMapper.readValue(text, type);
            }
            catch (IOException e)
            {
                throw new ApiException(ApiErrorCode.clientError, e);
            }
        }

        public <T> T readValue(String text, JavaType type)
        {
            try
            {
                return objectMapper.readValue(text, type);
            }
            catch (IOException e)
            {
                throw new ApiException(ApiErrorCode.clientError, e);
            }
        }

        public JavaType constructType(java.lang.reflect.Type type)
        {
            return objectMapper.constructType(type);
        }
    }
}
