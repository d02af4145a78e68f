package dkds.vkd.piclab;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import effectserver.EffectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * The README's start command (not a test: surefire runs it only when named): brings up the
 * effect server stand-in, points the app at it through the JVM's proxy settings, opens the
 * launcher and writes a picture of the screen that opened to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        EffectServer server = EffectServer.start(Integer.getInteger("effect.port", 0));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSockets());
        Firstpagescreen_activity home = Robolectric.buildActivity(Firstpagescreen_activity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen opened: target/home-screen.png; effect server on 127.0.0.1:" + server.port());
        server.stop();
    }
}
