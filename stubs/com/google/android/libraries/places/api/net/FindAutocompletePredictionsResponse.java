package com.google.android.libraries.places.api.net;

/*
 * Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse of
 * Google's Places SDK (not served here): the predictions for one request, best first.
 */

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsResponse {

    private final List<AutocompletePrediction> predictions;

    private FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = Collections.unmodifiableList(new ArrayList<>(predictions));
    }

    public static FindAutocompletePredictionsResponse newInstance(List<AutocompletePrediction> predictions) {
        return new FindAutocompletePredictionsResponse(predictions);
    }

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
