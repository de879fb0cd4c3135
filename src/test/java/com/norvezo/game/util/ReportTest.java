/*
 * Checks that Report sends an event to its report host with the app's parameters added, by
 * pointing mReportHost at a LocalServer and reading the request paths it records.
 */
package com.norvezo.game.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvezo.game.LocalServer;
import com.norvezo.game.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void aReportReachesTheServerWithTheAppsParameters() throws Exception {
        LocalServer server = new LocalServer();
        Report report = new Report(RuntimeEnvironment.getApplication());
        report.mReportHost = server.url("/quiz/index.php");
        assertTrue(report.report("event=start"));
        // A blank event is refused; the single recorded request below shows nothing was sent for
        // it.
        assertFalse(report.report("  "));
        // settle waits for the app's threads so the request has arrived before the server stops.
        Phone.settle();
        server.stop();
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("/quiz/index.php?event=start&did="));
        assertTrue(request, request.contains("&cv=1.0.0&sv=&uid=-1&ts="));
        assertTrue(server.requests.size() == 1);
    }
}
