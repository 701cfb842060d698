package storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps the error logs as small files, one per log, in the folder "error_logs" under the
 * temporary folder (on Android the app's own cache folder).
 */
public final class LogFileStore {

    private LogFileStore() {
    }

    private static File file(String fileName) {
        return new File(new File(System.getProperty("java.io.tmpdir"), "error_logs"), fileName);
    }

    /** The file's JSON, or null when it is missing or unreadable; an unreadable one is deleted if asked. */
    public static JSONObject readJson(String fileName, boolean deleteIfUnreadable) {
        File file = file(fileName);
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            if (deleteIfUnreadable) {
                file.delete();
            }
            return null;
        }
    }

    public static void writeFile(String fileName, String content) {
        File file = file(fileName);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The log is lost; there is nowhere else to report it.
        }
    }

    public static void deleteFile(String fileName) {
        file(fileName).delete();
    }
}
