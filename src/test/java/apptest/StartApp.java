package apptest;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The program's start (README): runs the app from its manifest's launcher under Robolectric, with the
 * HOS server stand-in on loopback, and prints what the first screen shows. Not part of the test run
 * (its name matches no test pattern): mvn test -Dtest=StartApp
 */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String base = AppHost.startServer();
        try {
            System.out.println("HOS server stand-in: " + base);
            Activity first = AppHost.startLauncher();
            System.out.println(AppHost.describe(first));
        } finally {
            AppHost.stopServer();
        }
    }
}
