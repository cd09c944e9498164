/*
 * Launches MainActivity under Robolectric from the package's launch intent, with an optional web
 * service URL written to the preferences first. It renders the window into a PNG and prints every
 * text or hint found in the view tree.
 */
package it.jallario.apollo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.jallario.apollo.util.Const;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the launcher would:
 * mvn test -Dtest=ApolloHost [-Dwsurl=http://127.0.0.1:PORT/ApolloWSR/wsr/]
 * It saves the screen to target/apollo-main.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApolloHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The wsurl property is written before the activity exists, so a later login reads it
        // instead of the built-in URL.
        String lsUrl = System.getProperty("wsurl");
        if (lsUrl != null) {
            app.getSharedPreferences(Const._SHAREDPREFNAME, Context.MODE_PRIVATE).edit()
                    .putString(Const._SHAREDPREFWSURL, lsUrl).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start and resume, so the window is laid out
        // and has a real width and height for the bitmap.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        View root = main.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels. The bitmap takes the decor view's
        // own size, so the whole window is captured.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/apollo-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Schermata: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth-first. EditText and Button subclass TextView, so they are printed
     * rather than descended into. An empty text prints the hint in brackets, for example an empty
     * login field.
     */
    private static void printTexts(View aView) {
        if (aView instanceof TextView) {
            TextView txt = (TextView) aView;
            System.out.println(txt.getText().length() > 0 ? txt.getText() : "[" + txt.getHint() + "]");
        } else if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                printTexts(((ViewGroup) aView).getChildAt(i));
            }
        }
    }
}
