package backend;

/*
 * Stand-in for the app's backend server: starts BackendServer (the JDK's HTTP server on a loopback
 * port) with every ride-side endpoint registered over one fresh in-memory State: accounts and
 * settings (Accounts), places and geocoding (Places), rides and trips (Rides), points and rewards
 * (Rewards), wallet and the eBirr provider (Wallet), the shop and courier deliveries (Mart). The
 * control_* endpoints are the outside world (SMS, the driver, the store, the payment provider, the
 * admin) for the start harness and the tests.
 * Run alone: java backend.Backend [port].
 */

import java.io.IOException;

public final class Backend {

    private Backend() {
    }

    /** Creates the server on the port (0 = a free one), registers all endpoints and starts it. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        State state = new State();
        Accounts.register(server, state);
        Places.register(server, state);
        Rides.register(server, state);
        Rewards.register(server, state);
        Wallet.register(server, state);
        Mart.register(server, state);
        return server.start(port);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }
}
