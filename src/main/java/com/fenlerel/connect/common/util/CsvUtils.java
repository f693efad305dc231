package com.fenlerel.connect.common.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CsvUtils {
    private static final char DEFAULT_SEPARATOR = ',';

    /**
     * Only double quotes are changed, each doubled. For example, a"b becomes a""b.
     */
    private static String followCVSformat(String value) {
        String result = value;
        if (result.contains("\"")) {
            result = result.replace("\"", "\"\"");
        }

        return result;
    }

    public static void writeAll(Writer writer, List<List<Object>> allLines) throws IOException {
        for (List<Object> line : allLines) {
            writeLine(writer, line);
        }
    }

    public static void writeLine(Writer writer, List<Object> values) throws IOException {
        writeLine(writer, values, DEFAULT_SEPARATOR, ' ');
    }

    public static void writeLine(Writer writer, List<Object> values, char separators) throws IOException {
        writeLine(writer, values, separators, ' ');
    }

    /**
     * A space means "not set" for both the separator and the quote. A space separator falls back
     * to a comma, and a space quote leaves values unquoted unless they contain the separator, a
     * double quote or a line break, in which case they are enclosed in double quotes. A space
     * can never be used as either.
     */
    public static void writeLine(Writer w, List<Object> values, char separators, char customQuote) throws IOException {
        //default customQuote is empty
        if (separators == ' ') {
            separators = DEFAULT_SEPARATOR;
        }

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sb.append(separators);
            }
            if (customQuote == ' ') {
                // A null value is written as the text "null".
                String text = String.valueOf(value);
                if (text.indexOf(separators) >= 0 || text.indexOf('"') >= 0
                        || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
                    sb.append('"').append(followCVSformat(text)).append('"');
                } else {
                    sb.append(text);
                }
            } else {
                sb.append(customQuote).append(followCVSformat(String.valueOf(value))).append(customQuote);
            }

            first = false;
        }
        // Every line ends with \n, including the last.
        sb.append("\n");

        w.append(sb.toString());
    }
}
