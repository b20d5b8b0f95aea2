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
 * Job 17: the profile's Media item opens the product media; the image tab lists the downloaded images
 * that are current and meant for the customer's hierarchy, and leaves out the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMainTest {

    @Test
    public void theCustomersCurrentImagesAreListed() throws Exception {
        AppRun.startServer();
        AppRun.installRouteDatabase();
        Activity login = AppRun.launch();
        Activity main = AppRun.mainMenu;
        AppRun.login(main, login, "101", "1234");

        main.startActivity(new Intent(main, CustomerSelection.class));
        Activity list = AppRun.next(main);
        shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(0); // Corner Grocery (N01)
        AppRun.idle(300);
        Activity profile = AppRun.next(list);

        // what the media sync left in the image folder: the mapped promotion and an image no media entry names
        File images = new File(AppConstants.baseDir, "Product Images");
        images.mkdirs();
        java.awt.image.BufferedImage pixel = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(pixel, "jpg", new File(images, "PromoCola_1.jpg"));
        javax.imageio.ImageIO.write(pixel, "jpg", new File(images, "OldPromo_1.jpg"));

        shadowOf(profile).clickMenuItem(2); // Media
        AppRun.idle(300);
        Activity media = AppRun.next(profile);
        assertEquals("MediaMain", media.getClass().getSimpleName());
        AppRun.idle(500);
        String shown = AppRun.screen(media);
        assertTrue(shown, shown.contains("Total Images: 1"));
    }
}
