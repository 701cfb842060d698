package app.models;

import models.CityType;

/**
 * The map screen's name for a vehicle type of the city: the same thing as {@link CityType}.
 * Prefer CityType; the map screen refers to it by this name.
 */
public class ServiceType extends CityType {
}
