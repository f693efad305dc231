/*
 * Builds SMS text by filling the ${code} and ${hash} placeholders of a template and prefixing "<#>
 * ". It reads the code back as the first word of such a message.
 */
package com.fenlerel.connect.common.util;

public class SmsContentUtil {
    final public static String SMS_PREFFIX = "<#>";

    final public static String CODE_KEY = "code";
    final public static String HASH_KEY = "hash";

    public static String constructContent(String contentTemplate, String otp, String hash) {
        String content = contentTemplate;

        content = content.replace("${code}", otp);
        content = content.replace("${hash}", (hash == null ? "" : hash) );
        return SMS_PREFFIX + " " + content;
    }

    public static String extractSecretFromContent(String content) {
        if (content == null || content.equals("")) return null;
        content = content.replace(SMS_PREFFIX, "");
        content = content.trim();
        // For example, "<#> 123456 is your code" gives "123456". Text that starts with a non-word
        // character gives an empty first chunk.
        String[] chunks = content.split("\\W+");
        return chunks[0];
    }
}
