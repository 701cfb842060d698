package app.util;

/**
 * Smooths the stream of location fixes with a one-dimensional Kalman filter per coordinate: each
 * fix is weighed by its accuracy against the estimate so far, whose uncertainty grows with the
 * time since the last fix at the given speed (metres per second). The screens feed every fix to
 * process() and read the smoothed latitude, longitude and accuracy back.
 */
public class BlurTransformation {

    /** Below this accuracy (metres) a fix is counted as this accurate. */
    private static final float MIN_ACCURACY = 1f;

    private final float metresPerSecond;
    private long timeStampMillis;
    private double latitude;
    private double longitude;
    /** Variance of the estimate in square metres; negative while no fix has been seen. */
    private float variance = -1;

    public BlurTransformation(float metresPerSecond) {
        this.metresPerSecond = metresPerSecond;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The estimate's accuracy in metres. */
    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }

    /** Starts the estimate over at the given fix. */
    private void setState(double latitude, double longitude, float accuracy, long timeStampMillis) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.variance = accuracy * accuracy;
        this.timeStampMillis = timeStampMillis;
    }

    /** Folds one fix (degrees, accuracy in metres, time in milliseconds) into the estimate. */
    public void process(double latMeasurement, double lngMeasurement, float accuracy, long timeStampMillis) {
        if (accuracy < MIN_ACCURACY) {
            accuracy = MIN_ACCURACY;
        }
        if (variance < 0) {
            setState(latMeasurement, lngMeasurement, accuracy, timeStampMillis);
            return;
        }
        long elapsed = timeStampMillis - this.timeStampMillis;
        if (elapsed > 0) {
            // The position may have moved since the last fix: the uncertainty grows with time.
            variance += elapsed * metresPerSecond * metresPerSecond / 1000f;
            this.timeStampMillis = timeStampMillis;
        }
        // Kalman gain: how far to move toward the new fix, 0 (ignore) to 1 (take it whole).
        float gain = variance / (variance + accuracy * accuracy);
        latitude += gain * (latMeasurement - latitude);
        longitude += gain * (lngMeasurement - longitude);
        variance = (1 - gain) * variance;
    }
}
