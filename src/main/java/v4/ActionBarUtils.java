/*
 * Static helpers for activities: the support action bar, fixed social pages opened through a view
 * intent, and a network image loaded into an ImageView.
 */
package v4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.URL;

public class ActionBarUtils {

    public static ActionBar getActionBar(Activity activity) {
        // Throws ClassCastException unless the activity is an AppCompatActivity.
        return ((AppCompatActivity) activity).getSupportActionBar();
    }

    public static void openFacebook(Activity activity) {
        open(activity, "https://www.facebook.com/torlelin");
    }

    public static void openTwitter(Activity activity) {
        open(activity, "https://twitter.com/torlelin");
    }

    public static void openInstagram(Activity activity) {
        open(activity, "https://www.instagram.com/torlelin");
    }

    private static void open(Activity activity, String link) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void loadImage(ImageView imageView, String url) {
        // Downloads on AsyncTask's background executor, since the main thread may not do network
        // I/O, then posts the drawable back to the view; on IOException the image is left as it
        // was.
        AsyncTask.execute(() -> {
            try {
                Drawable image = Drawable.createFromStream(new URL(url).openStream(), url);
                imageView.post(() -> imageView.setImageDrawable(image));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
