/*
 * Keeps one error record that lives as a JSON file in LogFileStore: it is either read back from an
 * existing file, keeping that file's name, or built from a message stamped with the current time
 * in seconds, which also names the file. save writes the toString JSON only when isValid holds,
 * and delete removes the file under the same name.
 */
package app.errors;

import java.io.File;

import storage.LogFileStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorLog {
    private String fileName;
    private String errorMessage;
    private Long timestamp;

    public ErrorLog(File file) {
        this.fileName = file.getName();

        // When the read gives null, timestamp and errorMessage both stay null, so isValid is false
        // and save writes nothing.
        JSONObject information = LogFileStore.readJson(this.fileName, true);
        if (information != null) {
            // A file without a timestamp key reads as 0 rather than null, so it still counts as
            // valid if it has a message.
            this.timestamp = information.optLong("timestamp", 0);
            this.errorMessage = information.optString("error_message", null);
        }
    }

    public ErrorLog(String errorMessage) {
        // Whole seconds: 5999 ms gives 5, and the file is named error_log_5.json.
        this.timestamp = System.currentTimeMillis() / 1000;
        this.errorMessage = errorMessage;
        this.fileName = "error_log_" + this.timestamp + ".json";
    }

    public void delete() {
        LogFileStore.deleteFile(this.fileName);
    }

    // Newer logs sort first; a log without a timestamp sorts before the rest
    public int compareByTimestamp(ErrorLog errorLog) {
        if (timestamp == null) return -1;
        if (errorLog.timestamp == null) return 1;
        // Arguments are reversed: this at 100 against another at 200 gives a positive result, so
        // the newer log sorts first.
        return errorLog.timestamp.compareTo(timestamp);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With no timestamp the key is left out, and a JSONException makes toJson and
            // therefore toString return null.
            if (timestamp != null) jsonObject.put("timestamp", timestamp);
            jsonObject.put("error_message", errorMessage);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }

    public boolean isValid() {
        return (errorMessage != null && timestamp != null);
    }

    public void save() {
        if (isValid()) LogFileStore.writeFile(this.fileName, this.toString());
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJson();
        if (jsonObject == null) return null;
        return jsonObject.toString();
    }
}
