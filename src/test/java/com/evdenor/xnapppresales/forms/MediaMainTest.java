package com.evdenor.xnapppresales.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evdenor.xnapppresales.AppRun;

import java.io.File;

import app.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile's Media item opens the product media; the image tab lists the downloaded images
 * that are current and meant for the customer's hierarchy, and leaves out the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMainTest {

    @Test
    public void theCustomersCurrentImagesAreListed() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity profile = cornerGroceryProfile();

        // what the media sync left in the image folder: the mapped promotion and an image no media entry names
        File images = new File(AppConstants.baseDir, "Product Images");
        images.mkdirs();
        java.awt.image.BufferedImage pixel = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(pixel, "jpg", new File(images, "PromoCola_1.jpg"));
        javax.imageio.ImageIO.write(pixel, "jpg", new File(images, "OldPromo_1.jpg"));

        Activity media = openMedia(profile);
        assertEquals("MediaMain", media.getClass().getSimpleName());
        AppRun.idle(500);
        String shown = AppRun.screen(media);
        assertTrue(shown, shown.contains("Total Images: 1"));
    }

    /** An image whose media is mapped to two hierarchies that both hold Corner Grocery's N01 ('N' and 'N0', as the server may send them) is listed once. */
    @Test
    public void anImageForTwoOfTheCustomersHierarchiesIsListedOnce() throws Exception {
        AppRun.startServer();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("INSERT INTO RtMediaMapping (CustomerHierarchy, MediaID) VALUES ('N0', 1)"); // new input
        db.close();
        Activity profile = cornerGroceryProfile();
        File images = new File(AppConstants.baseDir, "Product Images");
        images.mkdirs();
        for (File left : images.listFiles()) left.delete(); // only this image on the device
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(images, "PromoCola_1.jpg"));

        Activity media = openMedia(profile);
        AppRun.idle(500);
        String shown = AppRun.screen(media);
        assertTrue(shown, shown.contains("Total Images: 1")); // 2 when the image was added once per matching hierarchy
    }

    /** The sync hub's Media Sync brings down the route's shipped media from the sync server, and the profile's Media lists them. */
    @Test
    public void theMediaSyncFetchesTheRoutesMediaForTheProfile() throws Exception {
        AppRun.startServer();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("UPDATE RTMediaMaster SET DownloadPath = replace(DownloadPath, 'http://127.0.0.1:8089/', ?)", // as the server sets it
                new Object[]{AppRun.server.baseUrl()});
        db.close();
        File[] left = new File(AppConstants.baseDir, "Product Images").listFiles(); // no media on the device yet
        for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        // the start found PromoCola_1.png missing, so the sync hub offers the media download
        Activity sync = org.robolectric.Robolectric.buildActivity(XnappSync.class,
                new Intent(main, XnappSync.class).putExtra("CallingClass", "MainMenu")).setup().get();
        AppRun.idle(500);
        ListView menu = sync.findViewById(com.evdenor.xnappsales.ulca.R.id.lv_MainMenu);
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (EndDayMenuTest.texts(menu.getAdapter().getView(i, null, menu)).contains("Media Sync")) row = i;
        }
        assertTrue(AppRun.screen(sync), row >= 0);
        shadowOf(menu).performItemClick(row);
        AppRun.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        XnappSync hub = (XnappSync) sync;
        for (int i = 0; i < 60 && (hub.mediaDownloadTask == null || hub.mediaDownloadTask.getStatus() != android.os.AsyncTask.Status.FINISHED); i++) {
            AppRun.idle(500); // until the download ends, at most 30 s
        }
        File image = new File(AppConstants.baseDir, "Product Images/PromoCola_1.png");
        assertTrue(AppRun.screen(sync), image.isFile());
        assertEquals(new File("stubs/syncserver/media/PromoCola.png").length(), image.length()); // the server's placeholder

        Activity profile = cornerGroceryProfile(main); // N01, under the media's N
        Activity media = openMedia(profile);
        AppRun.idle(500);
        String shown = AppRun.screen(media);
        assertTrue(shown, shown.contains("Total Images: 1") && shown.contains("PromoCola_1.png"));
    }

    /** The video tab lists a current video once, though its media is meant for two levels of the customer's hierarchy (N and N01), and its footer counts it once the folder is read. */
    @Test
    public void aVideoForTwoOfTheCustomersHierarchyLevelsIsListedAndCountedOnce() throws Exception {
        AppRun.startServer();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(AppRun.installRouteDatabase().getPath(), null, 0);
        db.execSQL("INSERT INTO RtMediaMapping (CustomerHierarchy, MediaID) VALUES ('N01', 1)"); // PromoCola v1 is mapped to N (shipped) and N01
        db.close();
        Activity profile = cornerGroceryProfile();

        File videos = new File(AppConstants.basePath, "Product Profile"); // what the media sync left in the video folder
        videos.mkdirs();
        java.nio.file.Files.write(new File(videos, "PromoCola_1.mp4").toPath(), new byte[16]);

        MediaMain media = (MediaMain) openMedia(profile);
        ((android.view.ViewGroup) media.tabLayout.getChildAt(0)).getChildAt(MediaMain.thirdTabIndex).performClick(); // the videos tab
        AppRun.idle(1000);
        String shown = AppRun.screen(media);
        assertTrue(shown, shown.contains("Total Videos: 1"));
        int rows = -1;
        for (android.support.v4.app.Fragment tab : media.getSupportFragmentManager().getFragments()) {
            if (tab instanceof app.reports.order.VideoListFragment) rows = ((app.reports.order.VideoListFragment) tab).listView.getAdapter().getCount();
        }
        assertEquals("one row for PromoCola_1.mp4", 1, rows);
    }

    /** Salesman 101 logged in: {@link #cornerGroceryProfile(Activity)} from the main menu. */
    static Activity cornerGroceryProfile() {
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");
        return cornerGroceryProfile(main);
    }

    /** From today's customer list, opened from {@code main}, the profile of its first row, Corner Grocery (N01). */
    private static Activity cornerGroceryProfile(Activity main) {
        main.startActivity(new Intent(main, CustomerSelection.class));
        Activity list = AppRun.next(main);
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0); // Corner Grocery (N01)
        AppRun.idle(300);
        return AppRun.next(list);
    }

    /** The profile's Media item: the screen it opens. */
    private static Activity openMedia(Activity profile) {
        shadowOf(profile).clickMenuItem(2); // Media
        AppRun.idle(300);
        return AppRun.next(profile);
    }
}
