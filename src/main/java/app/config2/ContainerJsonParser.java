/*
 * Reads one container JSON object from a JsonReader into a TriggerRegistry. It stores the
 * container version id and hands the trigger and variable arrays to the ConfigManager readers.
 * When writeToFile is set, it also opens out.json on external storage and passes that JsonWriter
 * to the readers; it writes the version id to it directly. All other keys are skipped. The finally
 * block closes both streams and swallows any close error, so a close failure never replaces the
 * parse exception.
 */
package app.config2;

import android.os.Environment;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public final class ContainerJsonParser implements Runnable {
    public final TriggerRegistry container;
    public final JsonReader jsonReader;
    public final boolean writeToFile;

    @Override
    public final void run() {
        TriggerRegistry registry = container;
        JsonReader reader = jsonReader;
        boolean dumpToFile = writeToFile;

        JsonWriter writer = null;
        try {
            reader.beginObject();

            // optionally mirror the parsed container into out.json
            openWriter:
            {
                if (dumpToFile) {
                    File file;
                    try {
                        file = new File(Environment.getExternalStorageDirectory(), "out.json");
                        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                        writer = new JsonWriter(new OutputStreamWriter(stream));
                    } catch (Exception e) {
                        // If the file or writer can't be created, writer stays null and parsing
                        // continues; every later write is guarded by the null check, so nothing is
                        // mirrored.
                        break openWriter;
                    }

                    try {
                        file.getAbsolutePath();
                        writer.setIndent("");
                        writer.beginObject();
                    } catch (Exception e) {
                    }
                }
            }

            // Keys may come in any order. Folder, builtInVariable and unknown keys are consumed
            // with skipValue so the reader stays positioned at the next name.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("containerVersionId")) {
                    registry.containerVersion = reader.nextString();
                    if (writer != null) {
                        writer.name("containerVersionId").value(registry.containerVersion);
                    }
                } else if (name.equals("trigger")) {
                    ConfigManager.readTriggers(reader, writer, registry);
                } else if (name.equals("variable")) {
                    ConfigManager.readVariables(reader, writer, registry);
                } else if (name.equals("folder")) {
                    reader.skipValue();
                } else if (name.equals("builtInVariable")) {
                    reader.skipValue();
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();

            if (writer != null) {
                writer.endObject();
            }

            // Both streams are closed again in the finally block, which ignores any exception from
            // those repeated calls.
            reader.close();
            if (dumpToFile && writer != null) {
                writer.close();
            }
        } catch (Throwable e) {
            // Any failure, including one thrown inside the nested readers, is rethrown unchecked
            // because run cannot declare checked exceptions.
            throw new RuntimeException(e);
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public ContainerJsonParser(TriggerRegistry container, JsonReader jsonReader, boolean writeToFile) {
        this.container = container;
        this.jsonReader = jsonReader;
        this.writeToFile = writeToFile;
    }
}
