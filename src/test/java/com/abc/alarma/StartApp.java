/*
 * Launches MainActivity through Robolectric's full setup, sizes its decor view to 1080 px wide,
 * draws that tree into a bitmap, then walks it depth-first for text. TestHost.install must come
 * first, since it resets the static state the activity reads. The one assertion checks only that
 * some visible text was found, not which.
 */
package com.abc.alarma;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: MainActivity launched under Robolectric with the stand-ins
 * installed. Writes target/screen-main.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Run this before building the activity, so no static field set by an earlier test carries
        // into this launch.
        TestHost.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY fixes the width at 1080 px, while AT_MOST lets the height follow the content up
        // to 4000 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // If the tree measures zero high, createBitmap throws and the test fails here.
        Bitmap bitmap = Bitmap.createBitmap(1080, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-main.png");
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen written to " + png.getAbsolutePath() + "\n" + texts);
        assertTrue(texts.length() > 0);
    }

    private static void collect(View view, StringBuilder texts) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
