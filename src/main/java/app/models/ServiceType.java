package app.models;

import models.CityType;

/**
 * The map screen's name for a vehicle type of the city: the same thing as {@link CityType}.
 * Prefer CityType; this name only keeps the first commit's references valid.
 */
public class ServiceType extends CityType {
}
