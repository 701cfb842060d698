package app.models;

import models.PaymentGateway2;

/**
 * The map screen's name for a payment gateway of the city: the same thing as {@link PaymentGateway2}.
 * Prefer PaymentGateway2; the map screen refers to it by this name.
 */
public class PaymentGateway extends PaymentGateway2 {
}
