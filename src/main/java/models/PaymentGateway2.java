package models;

/**
 * A payment gateway the city accepts (ResponseParser.parsePaymentGateways: payment_gateway[]{id,
 * name}, filtered by city_detail.payment_gateway).
 */
public class PaymentGateway2 {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
