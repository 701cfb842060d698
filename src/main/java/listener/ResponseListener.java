package listener;

/**
 * Receives the reply of a server request made through ApiRequest2 or FormRequest, on the main
 * thread. response is the body the server sent (also for an HTTP error status), or null when no
 * reply came (no connection, timeout); requestCode is the code the caller passed with the request,
 * so one listener can tell its requests apart.
 */
public interface ResponseListener {
    void onResponse2(String response, int requestCode);
}
