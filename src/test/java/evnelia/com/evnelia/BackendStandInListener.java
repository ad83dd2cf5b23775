package evnelia.com.evnelia;

import java.io.FileReader;
import java.io.Reader;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import standin.BackendStandIn;

/**
 * Starts the backend stand-in (stubs/backend) on a free loopback port before the tests and points
 * the app's base addresses at it.
 */
public class BackendStandInListener extends RunListener {

    private BackendStandIn standIn;

    @Override
    public void testRunStarted(Description description) throws Exception {
        try (Reader seed = new FileReader("stubs/backend/seed.json")) {
            standIn = new BackendStandIn(seed);
        }
        int port = standIn.start(0);
        System.setProperty("api.platform.url", "http://127.0.0.1:" + port + "/api/v1");
        System.setProperty("api.storefront.url", "http://127.0.0.1:" + port);
    }

    @Override
    public void testRunFinished(Result result) {
        standIn.stop();
    }
}
