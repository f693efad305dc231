/*
 * Compresses a parameter's text for sending: Util.zip encodes the string as UTF-8, gzips it and
 * returns the compressed bytes as one line of Base64 text.
 */
package com.fenlerel.connect.common.io;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Marks a remote parameter whose JSON text is sent compressed: gzip, then Base64 without line
 * breaks (CommandClient.isZip).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Zip
{
    final class Util
    {
        public static String zip(String value)
        {
            // A null value stays null, so an absent parameter is sent as absent rather than as an
            // empty gzip stream.
            if (value == null)
                return null;
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bytes);
                gzip.write(value.getBytes(StandardCharsets.UTF_8));
                // close finishes the gzip stream and writes its trailer, so the bytes are read
                // only after it.
                gzip.close();
                return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            }
            catch (IOException e)
            {
                // A write failure is reported as a client error, with the IOException kept as the
                // cause.
                throw new ApiException(ApiErrorCode.clientError, e);
            }
        }
    }
}
