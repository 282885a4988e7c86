package com.fenrorio.weatherapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: Robolectric hosts the app as a phone would. The device's last known location is in
 * London, the weather stand-in runs behind the proxy setting, and the launcher starts MainActivity;
 * once the first-run fetch is shown, the screen's texts are printed and the screen is saved as
 * target/screen.png. Run it with the README's start command (the test run leaves it out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost extends AppTestBase {

    @Test
    public void start() throws Exception {
        setDeviceLocation(51.5074, -0.1278);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idleUntil("the home city's page", () -> {
            TextView location = (TextView) activity.findViewById(R.id.locationText);
            ImageView icon = (ImageView) activity.findViewById(R.id.cityWeatherIcon);
            return location != null && location.getText().length() > 0 && icon.getDrawable() != null;
        });
        // Picasso fades the icons in: let the fade end before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        System.out.println("On the screen:");
        for (String text : texts(screen)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
        assertNotNull(activity.getDatabaseHelper().getHomeCity());
    }
}
