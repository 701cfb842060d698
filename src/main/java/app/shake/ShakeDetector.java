package app.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake whenever the acceleration magnitude exceeds 2.3 g. A device at rest reads about
 * 1 g, so gravity alone never fires it; 25 m/s² on one axis is about 2.55 g and does.
 */
class ShakeDetector implements SensorEventListener {
    private ShakeListener listener;

    public interface ShakeListener {
        void onShake();
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are dropped until a listener is set. Every event over the threshold calls
        // onShake again.
        if (listener != null) {
            // event.values[0] is the force in the X direction
            // event.values[1] is the force in the Y direction
            // event.values[2] is the force in the Z direction
            double gForceX = event.values[0] / SensorManager.GRAVITY_EARTH;
            double gForceY = event.values[1] / SensorManager.GRAVITY_EARTH;
            double gForceZ = event.values[2] / SensorManager.GRAVITY_EARTH;

            // Calculate the total G-force
            double gForceTotal = Math.sqrt(gForceX * gForceX + gForceY * gForceY + gForceZ * gForceZ);

            // Threshold for the shake detection
            double threshold = 2.3f;

            // Check if the total G-force exceeds the threshold
            if (gForceTotal > threshold) {
                // Shake detected
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Not used
    }
}
