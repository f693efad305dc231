/*
 * Turns a call on an annotated interface method into a remote request, and the answer back into a
 * value or an exception. buildRequestEntity maps the method and arguments to string parameters, a
 * RemoteClient carries them and returns the body text, and resolveBody parses that body as JSON: a
 * code field throws an ApiException, otherwise the result field is read into the method's generic
 * return type. The error callback is static and shared by all calls.
 */
package com.fenlerel.connect.common.io;

import com.fasterxml.jackson.databind.JavaType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class CommandClient
{
    /** Told of every serverError answer (debug aid); may be null. */
    public interface IServerErrorCb
    {
        void onServerError(Method method, JSONObject arguments, ApiErrorCode code, Map<String, String> userHeaders, String err);
    }

    /**
     * Volatile so a callback set on one thread is seen by others; resolveBody copies it to a local
     * before testing and calling it.
     */
    private static volatile IServerErrorCb serverErrorCb;

    public static void setServerErrorCb(IServerErrorCb cb)
    {
        serverErrorCb = cb;
    }

    public static Request buildRequestEntity(Method method, Object[] args)
    {
        Request requestEntity = new Request();
        requestEntity.getParameters().put("command", method.getAnnotation(Command.class).value());
        requestEntity.getParameters().put("path", method.getDeclaringClass().getAnnotation(Path.class).value());

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++)
        {
            String paramName = findParamName(parameterAnnotations[i]);
            String value = CommandServer.getMapper().writeValueAsString(args[i]);
            if(isZip(parameterAnnotations[i]))
            {
                // Compression is applied to the JSON text, after encoding.
                value = Zip.Util.zip(value);
            }
            requestEntity.getParameters().put(paramName, value);
        }
        return requestEntity;
    }

    public static <T> T execute(RemoteClient remoteClient, Method method, Object[] args, Hashtable<String, String> headers)
    {
        String response = remoteClient.execute(buildRequestEntity(method, args), headers);
        // Unchecked cast; the real type comes from the method's generic return type in
        // resolveBody.
        return (T) resolveBody(response, method);
    }

    public static String findParamName(Annotation[] parameterAnnotation)
    {
        for (Annotation annotation : parameterAnnotation)
        {
            if (annotation.annotationType().equals(Param.class))
            {
                return ((Param) annotation).value();
            }
        }
        return null;
    }

    public interface RemoteClient
    {
        String execute(Request requestEntity, Hashtable<String, String> headers);
    }

    public static boolean isZip(Annotation[] parameterAnnotation)
    {
        for (Annotation annotation : parameterAnnotation)
        {
            if (annotation.annotationType().equals(Zip.class))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins lines with "\n", adding one after the last line too, so "a\r\nb" becomes "a\nb\n"; the
     * platform default charset decodes the bytes and the stream is left open.
     */
    public static String read(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String s;
        StringBuilder sb = new StringBuilder();
        while ((s = in.readLine()) != null) {
            sb.append(s);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static class Request
    {
        private Map<String,String> parameters = new HashMap<String, String>();

        public Map<String, String> getParameters() 
        {
            return parameters;
        }
    }

    public static Object resolveBody(String body, Method method)
    {
        // A null body yields null rather than an exception; a body that is not a JSON object is
        // a client error.
        if (body == null)
            return null;
        try
        {
            return resolveBody(new JSONObject(body), method);
        }
        catch (org.json.JSONException e)
        {
            throw new ApiException(ApiErrorCode.clientError, e);
        }

    }

    public static Object resolveBody(JSONObject body, Method method)
    {
        Object result = null;
        String resultJson = body.optString("result", null);
        String exceptionCodeString = body.optString("code", null);
        // A missing code, or the text "null", means success.
        if (exceptionCodeString != null && !exceptionCodeString.equals("null"))
        {
            ApiErrorCode apiErrorCode = CommandServer.getMapper().readValue(exceptionCodeString, ApiErrorCode.class);
            String exceptionTrace = body.optString("error");
            ApiException apiException = new ApiException(apiErrorCode);
            apiException.setThrowableString(exceptionTrace);
            IServerErrorCb cb = serverErrorCb;
            // Only serverError reaches the callback, which gets an empty header map.
            if (cb != null && apiErrorCode == ApiErrorCode.serverError)
            {
                cb.onServerError(method, body, apiErrorCode, new HashMap<String, String>(), exceptionTrace);
            }
            // Payload values are copied as strings; without a payload the exception keeps its
            // empty map.
            JSONObject payload = body.optJSONObject("payload");
            if (payload != null)
            {
                Map<String, String> values = new HashMap<String, String>();
                for (java.util.Iterator<String> keys = payload.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    values.put(key, payload.optString(key, null));
                }
                apiException.setPayload(values);
            }
            throw apiException;
        }
        else if (resultJson != null)
        {
            // The generic return type keeps type arguments, so a List<User> return is read as
            // users rather than maps. With neither code nor result the call returns null.
            JavaType javaType = CommandServer.getMapper().constructType(method.getGenericReturnType());
            result = CommandServer.getMapper().readValue(resultJson, javaType);
        }
        return result;
    }

}
