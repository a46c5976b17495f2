package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * JUnit listener of the test run (pom.xml: surefire property "listener"): starts the stand-in
 * Backend before the first test and stops it after the last.
 */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        Backend.start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        Backend.stop();
    }
}
