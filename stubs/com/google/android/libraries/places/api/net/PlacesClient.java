package com.google.android.libraries.places.api.net;

/*
 * Stand-in for com.google.android.libraries.places.api.net.PlacesClient of Google's Places SDK (not
 * served here): autocomplete, answered through a play-services Task whose
 * listeners run on the main thread.
 */

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
