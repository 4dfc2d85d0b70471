/*
 * Fills the login screen's fields, clicks its button and follows the started intent into
 * MainActivity. Each screen is printed as a flat list of visible texts and drawn at 480x800. A
 * refused login prints the latest toast and stops before the home screen.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test run: starts the stand-in server, opens the
 * launcher (LoginActivity) against it, signs in as a seed user and prints and draws each screen
 * into target/screens. -Demail and -Dpassword choose the user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + HOST);
        placeDevice(28.6315, 77.2167, "12 Janpath, Connaught Place, New Delhi");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txtEmail)).setText(System.getProperty("email", "ravi@cartroute.example"));
        ((EditText) login.findViewById(R.id.txtPassword)).setText(System.getProperty("password", "ravi123"));
        show(login, "login");
        login.findViewById(R.id.btnLogin).performClick();
        // Login ends by finishing or by dismissing a dialog it showed; && binds tighter than ||,
        // so the second half needs a latest dialog that exists and is no longer showing.
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Intent home = shadowOf(login).getNextStartedActivity();
        // No started activity means login was refused, so there is no home intent to follow.
        if (home == null) {
            System.out.println("Login refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        // Built from the intent LoginActivity started, so MainActivity receives its extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Waits until a dialog appears or the area text leaves its placeholder Area.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || !((TextView) main.findViewById(R.id.TextViewArea)).getText().toString().equals("Area"));
        show(main, "home");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on the home screen:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + "):");
        print(screen, "  ");
        // A decor view not attached to a shown window has no size, so it is measured exactly and
        // laid out at 480x800 before drawing; the NATIVE graphics mode lets Robolectric paint real
        // pixels into the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }

    /**
     * Walks the tree depth first with one indent for all levels. An invisible or gone view skips
     * its whole subtree, and a TextView with empty text shows its hint, or null when there is
     * none.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
