/*
 * Builds the content type and body of a form POST, choosing the format by whether filePath is
 * null. With no file, the fields become URL-encoded key=value pairs joined by '&'. With a file, a
 * multipart body carries each text field as a part, then the file's bytes as the part
 * "pictureData", then the closing boundary. The constructor stores fields and filePath before
 * calling start(), so both are set when start() runs.
 */
package app.network2;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import listener.ResponseListener;

/**
 * A form POST: the fields go as application/x-www-form-urlencoded. The reply reaches the listener
 * exactly as with ApiRequest2 (body and request code, on the main thread; null when no reply came).
 * filePath, when not null, names a picture to upload with the form: the request is then sent as
 * multipart/form-data with the file in the part "pictureData". Callers pass null.
 */
public class FormRequest extends ApiRequest2 {

    private final Map<String, String> fields;
    private final String filePath;
    /**
     * A random boundary made once per request: "----FormBoundary" followed by the UUID's 32 hex
     * digits without dashes. contentType and every delimiter written by requestBody use this same
     * value, so they always agree.
     */
    private final String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");

    public FormRequest(Context context, String url, Map<String, String> fields, int requestCode,
                       ResponseListener listener, String filePath) {
        super(context, url, requestCode, listener, "POST", true);
        this.fields = fields;
        this.filePath = filePath;
        // start() comes last so that fields and filePath are already assigned when it runs.
        start();
    }

    @Override
    protected String contentType() {
        // The multipart type must carry the boundary parameter, because the server splits the
        // parts on it.
        return filePath == null ? "application/x-www-form-urlencoded; charset=utf-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    @Override
    protected byte[] requestBody() throws IOException {
        if (filePath == null) {
            StringBuilder form = new StringBuilder();
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // URLEncoder encodes '&', '=' and spaces, so the value "a b&c" is sent as
                    // a+b%26c and cannot break the pairs apart. A null value is sent as an empty
                    // string.
                    form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                }
            }
            // Null or empty fields give an empty body.
            return form.toString().getBytes(StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // A text field named pictureData is left out so that the file part is the only
                // part with that name.
                if ("pictureData".equals(field.getKey())) {
                    continue;
                }
                // Multipart field values are written as raw UTF-8 text, not URL-encoded.
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n");
            }
        }
        File file = new File(filePath);
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pictureData\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        // The whole file is copied into memory. A missing path throws FileNotFoundException, an
        // IOException, so requestBody fails before any closing boundary is written.
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // The CRLF ends the file's bytes, and the trailing "--" marks the boundary as the body's
        // last.
        write(out, "\r\n--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
