/*
 * Inflates and binds a grid of up to four inline images for a tweet. create picks a layout by
 * media count, the constructor collects whichever media slots that layout contains, and bind wraps
 * each slot in a MediaItem, loads the matching media through Glide and attaches a gesture
 * detector. Taps, long presses and double taps on an image are routed to the MediaClickListener
 * along with the current tweet and the image's index. Bound items are kept by index so that
 * getMediaItem can return them later.
 */
package com.jv.materialfalcon.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jv.materialfalcon.R
import com.jv.materialfalcon.activity.SettingsActivity
import com.jv.materialfalcon.application.App
import com.jv.materialfalcon.data.model.Media
import com.jv.materialfalcon.data.model.Tweet
import io.realm.RealmList

class InlineMediaView internal constructor(internal val root: View,
                                           internal val clickListener: TweetView.MediaClickListener?,
                                           internal val tweetView: TweetView) {
    private val media1: ViewGroup
    private val media2: ViewGroup?
    private val media3: ViewGroup?
    private val media4: ViewGroup?

    private val mediaGroups = ArrayList<ViewGroup>()
    val context: Context
        get() = root.context
    /**
     * Null until bind runs. The gesture listener reads it at event time, so callbacks report the
     * most recently bound tweet.
     */
    var tweet: Tweet? = null
        private set
    private val mediaItems = HashMap<Int, MediaItem>()

    val mediaCount: Int
        get() = mediaGroups.size

    init {

        // This is a hard cast, so every layout must contain media_1 or construction throws. The
        // other slots use as? and stay null when the inflated layout lacks them.
        media1 = root.findViewById<View>(R.id.media_1) as ViewGroup
        media2 = root.findViewById<View>(R.id.media_2) as? ViewGroup
        media3 = root.findViewById<View>(R.id.media_3) as? ViewGroup
        media4 = root.findViewById<View>(R.id.media_4) as? ViewGroup

        // Slots are added in order and nulls are skipped, so a list index equals a media index.
        // For example, if only media_1 and media_2 are found, mediaCount is 2.
        mediaGroups.add(media1)
        media2?.let { mediaGroups.add(media2) }
        media3?.let { mediaGroups.add(media3) }
        media4?.let { mediaGroups.add(media4) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindMedia(mediaIndex: Int, mediaItem: MediaItem, medias: RealmList<Media>, withRoundedCorners: Boolean) {
        // bind passes every slot index, so the tweet needs at least as many media as the view has
        // slots. A four-slot view bound to three media throws at index 3.
        if (mediaIndex < 0 || mediaIndex >= medias.size) {
            throw IllegalArgumentException("Wrong media index " + mediaIndex)
        }
        val media = medias[mediaIndex]
        // A null entry is skipped entirely: no image is loaded, no listener is set and nothing is
        // recorded in mediaItems for that index.
        if (media != null) {
            var url = media.mediaUrl

            // Any URL containing "twitter" gets the suffix, so "…/abc.jpg" is loaded as
            // "…/abc.jpg:large".
            if (url.contains("twitter")) {
                url += ":large"
            }
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(context).load(url)

            val requestOptions: RequestOptions
            // Rounded, center-cropped loading applies unless the tweet view's media size is LARGE.
            // A lone LARGE image also has the padding on its item root cleared.
            if (withRoundedCorners) {
                requestOptions = roundedCropOptions
            } else {
                requestOptions = cacheOptions

                if (medias.size == 1) {
                    mediaItem.root.setPadding(0,0,0,0)
                }
            }

            requestBuilder.apply(requestOptions)
            requestBuilder.into(mediaItem.mediaImage)
            // The play button shows for img.youtube.com URLs, or when displayUrl starts with
            // "video_url_". It is hidden when displayUrl is empty or has any other prefix.
            if (!url.contains("img.youtube.com")) {
                if (!TextUtils.isEmpty(media.displayUrl)) {
                    val displayUrl = media.displayUrl
                    if (displayUrl.startsWith("video_url_")) {
                        mediaItem.playButton.visibility = View.VISIBLE
                    } else {
                        mediaItem.playButton.visibility = View.GONE
                    }
                } else {
                    mediaItem.playButton.visibility = View.GONE
                }
            } else {
                mediaItem.playButton.visibility = View.VISIBLE
            }

            // Each bind creates a fresh detector that carries this slot's index. The touch
            // listener returns the detector's result, which is what keeps the gesture events
            // coming.
            val mediaGestureDetector = GestureDetector(context, MediaDoubleTapGestureListener(mediaIndex))
            mediaItem.mediaImage.setOnTouchListener(object :View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    return mediaGestureDetector.onTouchEvent(event)
                }
            })

            // Rebinding the same index replaces the earlier MediaItem.
            mediaItems.put(mediaIndex, mediaItem)
        }
    }

    fun getMediaItem(mediaIndex: Int): MediaItem? {
        return mediaItems[mediaIndex]
    }


    fun bind(status: Tweet) {
        tweet = status
        val withRoundedCorners = tweetView.mediaSize != SettingsActivity.MediaSize.LARGE
        // Slots past maxMediaCount are ignored, and every bind wraps the slots in new MediaItem
        // objects.
        mediaGroups.filterIndexed { index, viewGroup -> index < maxMediaCount}.map { view ->
            MediaItem(view)
        }.forEachIndexed { index, mediaItem ->
            bindMedia(index, mediaItem, status.medias, withRoundedCorners)
        }
    }

    private inner class MediaDoubleTapGestureListener(private val position: Int) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true on the down event lets the view keep receiving the rest of the gesture,
         * so taps and long presses can be detected.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * This fires only once the double-tap timeout passes, so a double tap never also counts as
         * a single tap.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (clickListener != null) {
                clickListener.onMediaClick(tweetView, tweet, position);
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (clickListener != null) {
                clickListener.onTweetLongClick(tweetView, tweet)
            }
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (clickListener != null) {
                clickListener.onFavoriteClick(tweetView, tweet)
            }
            return true
        }
    }

    class MediaItem(val root: View) {
        var mediaImage: ImageView
        internal var playButton: ImageView

        init {
            mediaImage = root.findViewById<View>(R.id.media) as ImageView
            playButton = root.findViewById<View>(R.id.playButton) as ImageView
            ButterKnife.bind(this, root)
        }
    }

    companion object {

        /**
         * Caps both the layout chosen in create and the slots bound in bind.
         */
        var maxMediaCount = 4
            private set

        private val cacheOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)

        /**
         * Built once, on first use of the companion, from App.getContext(). That context must exist
         * by then, and the radius is not re-read afterwards.
         */
        val roundedCropOptions: RequestOptions = run {
            val context = App.getContext()
            val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.corner_radius)
            RequestOptions().transforms(CenterCrop(), RoundedCorners(cornerRadius)).diskCacheStrategy(DiskCacheStrategy.ALL)
        }

        fun create(context: Context, parent: ViewGroup?, medias: Collection<Media>, clickListener: TweetView.MediaClickListener?, tweetView: TweetView): InlineMediaView {
            // Counts above the cap are clamped: 6 media become 4 and pick
            // view_media_layout_inline_4. A count of 0 falls through to layoutId 0 and throws.
            val mediaCount = if (medias.size > maxMediaCount) maxMediaCount else medias.size

            val layoutId = when (mediaCount) {
                1 -> R.layout.view_media_layout_inline_1
                2 -> R.layout.view_media_layout_inline_2
                3 -> R.layout.view_media_layout_inline_3
                4 -> R.layout.view_media_layout_inline_4
                else -> 0
            }
            if (layoutId <= 0) {
                throw IllegalArgumentException("passed media count of " + mediaCount)
            } else {
                // Because attachToRoot is false, parent only supplies layout params, and the
                // caller must add root to a view hierarchy itself.
                val root = LayoutInflater.from(context).inflate(layoutId, parent, false)
                return InlineMediaView(root, clickListener, tweetView)
            }
        }
    }
}
