package callbacks;

/**
 * The progress spinner's callback, handed to AppUtils.showProgressView (every caller passes null).
 */
public interface ProgressCallback {
}
