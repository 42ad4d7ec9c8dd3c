package com.solvilix.watch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app against the API stand-in, from the launcher intent until it waits
 * for a tap. Prints each screen's texts and saves a PNG of it under target/screens where native
 * graphics load (x86); elsewhere the PNG is skipped.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {
    /** Native graphics where they load (x86), so the screens can be drawn. */
    public static class Runner extends RobolectricTestRunner {
        static {
            if (!System.getProperty("os.arch").contains("aarch64")) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }
    }

    private int count;

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().grantInstallPermissions();
        System.out.println("API stand-in at " + host.server.baseUrl());
        host.onCovered = this::show;
        host.launch();
        host.settle(2000);
        show(host.current());
        System.out.println("Waiting for a tap. Screens opened: " + host.opened());
        host.stop();
    }

    private void show(Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + AppHost.collectTexts(activity)
                + (ShadowToast.getLatestToast() != null ? " toast: " + ShadowToast.getTextOfLatestToast() : ""));
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, (++count) + "-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        } catch (Throwable e) {
            System.out.println("   no PNG here: " + e);
        }
    }
}
