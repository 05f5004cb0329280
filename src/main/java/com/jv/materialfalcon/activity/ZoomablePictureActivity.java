/*
 * Opens one picture of a stored tweet full screen, with a shared-element transition from the
 * tweet's view. The media URL is read from Realm once in onCreate, then loaded by Glide. Pinch and
 * double-tap detectors both call zoom, which keeps the current zoom in scale and the accumulated
 * transform in matrix. They switch the ImageView to matrix scaling on first use.
 */
package com.jv.materialfalcon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jv.materialfalcon.R;
import com.jv.materialfalcon.data.Data;
import com.jv.materialfalcon.util.TransitionUtil;
import com.jv.materialfalcon.view.TweetView;

import io.realm.Realm;

/**
 * Shows one media of a stored tweet, zoomed by pinch or by double tap.
 */
public class ZoomablePictureActivity extends AppCompatActivity {

    private static final String EXTRA_TWEET_ID = "tweet_id";
    private static final String EXTRA_MEDIA_INDEX = "media_index";
    /**
     * Upper bound for scale; the lower bound of 1 is the picture as first fitted.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Built up across zooms: each call post-multiplies it, so it only holds correct values while
     * scale tracks the same zoom.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Current zoom relative to the fitted picture; zoom divides by it to get the step to apply.
     */
    private float scale = 1f;
    private ImageView imageView;

    public static void start(Activity activity, long tweetId, TweetView view, int mediaIndex) {
        Intent intent = new Intent(activity, ZoomablePictureActivity.class);
        intent.putExtra(EXTRA_TWEET_ID, tweetId);
        intent.putExtra(EXTRA_MEDIA_INDEX, mediaIndex);
        // "picture" is the transition name shared by the tweet's view and this screen's picture.
        TransitionUtil.startWithSharedElement(activity, intent, view, "picture");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set up before super.onCreate and setContentView, so the window's transition settings
        // apply when the content appears.
        TransitionUtil.setupSharedElementTransition(getWindow(), null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomable_picture);

        // Missing extras fall back to tweet id 0 and the first media.
        long tweetId = getIntent().getLongExtra(EXTRA_TWEET_ID, 0L);
        int mediaIndex = getIntent().getIntExtra(EXTRA_MEDIA_INDEX, 0);

        Realm realm = Realm.getDefaultInstance();
        // Only the URL string is kept, so nothing read from Realm is used after the close below.
        String url = Data.getTweetById(realm, tweetId).getMedias().get(mediaIndex).getMediaUrl();
        realm.close();

        imageView = findViewById(R.id.zoomable_picture);
        Glide.with(this).load(url).into(imageView);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The detector's factor is relative to the previous scale event, so it is
                        // multiplied into scale: at scale 2 a factor of 1.1 asks for 2.2.
                        zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        final GestureDetector tapDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap zooms in twice, or back out when already zoomed.
                        zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                        return true;
                    }
                });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to both detectors so pinches and double taps are both seen.
                // Returning true keeps the rest of each gesture coming to this listener.
                scaleDetector.onTouchEvent(event);
                tapDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Scales the fitted picture to newScale (kept between 1 and MAX_SCALE) around the point x, y.
     */
    private void zoom(float newScale, float x, float y) {
        // Clamped to 1..MAX_SCALE: a request of 5 becomes 4, and 0.5 becomes 1.
        newScale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        // Only the first zoom switches to MATRIX. Copying the fitted picture's matrix first keeps
        // the picture from jumping to its raw size.
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // Start from the fitted picture's own matrix.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        // Scales by the ratio to the current zoom around the touch point: going from 2 to 3
        // applies 1.5. At a clamped limit the ratio is 1 and nothing moves.
        matrix.postScale(newScale / scale, newScale / scale, x, y);
        scale = newScale;
        imageView.setImageMatrix(matrix);
    }
}
