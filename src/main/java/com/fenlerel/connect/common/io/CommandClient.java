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
    public static Request buildRequestEntity(Method method, Object[] args)
    {
        Request requestEntity = new Request();
        requestEntity.getParameters().put("command", method.getAnnotation(Command.class).value());
        requestEntity.getParameters().put("path", method.getDeclaringClass().getAnnotation(Path.class).value());

        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++)
        {
            // Without @Param the name is null, and HashMap stores the value under a null key.
            String paramName = findParamName(parameterAnnotations[i]);
            String value = CommandServer.getMapper().writeValueAsString(args[i]);
            if(isZip(parameterAnnotations[i]))
            {
                value = Zip.Util.zip(value);
            }
            requestEntity.getParameters().put(paramName, value);
        }
        return requestEntity;
    }

    public static <T> T execute(RemoteClient remoteClient, Method method, Object[] args, Hashtable<String, String> headers)
    {
        String response = remoteClient.execute(buildRequestEntity(method, args), headers);
        // The cast is unchecked. The real type comes from the method's generic return type inside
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
     * Rejoins the lines with "\n", including after the last line, so "\r\n" endings become "\n".
     * It uses the platform charset and leaves the stream open.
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
        // A null body yields null rather than an exception.
        return body == null ? null : resolveBody(new JSONObject(body), method);

    }

    public static Object resolveBody(JSONObject body, Method method)
    {
        Object result = null;
        String resultJson = body.optString("result", null);
        String exceptionCodeString = body.optString("code", null);
        // An error code wins over any result. The literal text "null" counts as no error.
        if (exceptionCodeString != null && !exceptionCodeString.equals("null"))
        {
            ApiErrorCode apiErrorCode = CommandServer.getMapper().readValue(exceptionCodeString, ApiErrorCode.class);
            // Yields "" when the body has no "error" field.
            String exceptionTrace = body.optString("error");
            ApiException apiException = new ApiException(apiErrorCode);
            apiException.setThrowableString(exceptionTrace);
            throw apiException;
        }
        else if (resultJson != null)
        {
            // Parses against the generic return type so element types, as in List<T>, survive.
            JavaType javaType = CommandServer.getMapper().constructType(method.getGenericReturnType());
            result = CommandServer.getMapper().readValue(resultJson, javaType);
        }
        return result;
    }

}
