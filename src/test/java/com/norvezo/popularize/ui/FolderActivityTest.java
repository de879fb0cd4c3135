/*
 * Robolectric tests of FolderActivity's grid, run against a local promotion server whose online
 * config names one package to promote, with two extra apps installed before each test. Each test
 * gets a freshly built activity and then checks the adapter's items, the activities it starts and
 * the text in the visible cells.
 */
package com.NorveZo.popularize.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.NorveZo.popularize.PopularizeTest;
import com.NorveZo.popularize.PopularizeUtil;
import com.norvezo.game.LocalServer;
import com.norvezo.game.Phone;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private FolderActivity folder;

    @Before
    public void open() throws Exception {
        server = PopularizeTest.promotionServer();
        // The served config carries the MD5 of PopularizeTest.APK, the same bytes the install test
        // later writes as promo.apk.
        server.files.put("/onlineconfig.xml", PopularizeTest.config(server, 0, 0, 0, PopularizeTest.md5(PopularizeTest.APK)).getBytes("UTF-8"));
        PopularizeTest.install(app, "com.example.one");
        PopularizeTest.install(app, "com.example.two");
        // setup() drives the activity through create, start and resume, so the grid exists before
        // Phone.settle runs.
        folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        Phone.settle();
    }

    @After
    public void stop() {
        // Stopping the server after every test lets the next test start its own.
        server.stop();
    }

    private FolderActivity.AppData item(int position) {
        return (FolderActivity.AppData) folder.gridView.getAdapter().getItem(position);
    }

    @Test
    public void theGridShowsTheConfigsPackagesFirstThenInstalledAppsButNotItself() {
        // Three items are the promoted package from the config plus the two installed apps; the
        // app under test is left out.
        assertEquals(3, folder.gridView.getAdapter().getCount());
        assertEquals("com.example.promo", item(0).dataPopularizeApk.apkPkg);
        assertTrue(server.requests.contains("/promo.png")); // its icon
        for (int i = 1; i < 3; i++) {
            assertEquals(FolderActivity.AppData.TYPE_APP, item(i).type);
            assertNotEquals(app.getPackageName(), item(i).resolveInfo.activityInfo.packageName);
        }
        // The server's request log must hold a query with these a3 and a4 values.
        assertTrue(server.requests.toString().contains("&a3=Open-file&a4=com.norvezo.breed"));

        // A refresh rebuilds the list rather than appending to it, so the count stays at 3.
        folder.txtRefresh.performClick();
        assertEquals(3, folder.gridView.getAdapter().getCount());
    }

    @Test
    public void aTapOpensAnAppOrInstallsTheDownloadedPackage() throws Exception {
        // Position 1 is an installed app, so a tap starts an activity in that app's package.
        folder.gridView.performItemClick(null, 1, 1);
        assertEquals(item(1).resolveInfo.activityInfo.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // With the package file in the download path, tapping the promoted item starts an
        // installer intent with the APK MIME type.
        Files.write(Paths.get(PopularizeUtil.downloadPath("promo.apk")), PopularizeTest.APK);
        folder.gridView.performItemClick(null, 0, 0);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void scrolledCellsShowTheirOwnItems() throws Exception {
        // Twenty more apps make 23 items, enough for the scroll at the next lines to move the
        // first visible position past 0.
        for (int i = 0; i < 20; i++) {
            PopularizeTest.install(app, "com.example.app" + i);
        }
        folder.txtRefresh.performClick();
        Phone.settle();
        folder.gridView.scrollListBy(folder.gridView.getHeight()); // the first row's cells come back further down
        assertTrue(folder.gridView.getFirstVisiblePosition() > 0);
        assertCellsShowTheirItems();
        folder.gridView.scrollListBy(-folder.gridView.getHeight());
        assertCellsShowTheirItems();
    }

    /**
     * Each visible child's view with id 2 must show the label of the adapter item at its position,
     * so a reused cell that still shows an old item fails.
     */
    private void assertCellsShowTheirItems() {
        for (int i = 0; i < folder.gridView.getChildCount(); i++) {
            FolderActivity.AppData item = item(folder.gridView.getFirstVisiblePosition() + i);
            // Promoted packages are labelled by apkName and installed apps by their activity class
            // name.
            String label = item.type == FolderActivity.AppData.TYPE_APK ? item.dataPopularizeApk.apkName : item.resolveInfo.activityInfo.name;
            assertEquals(label, ((TextView) folder.gridView.getChildAt(i).findViewById(2)).getText().toString());
        }
    }
}
