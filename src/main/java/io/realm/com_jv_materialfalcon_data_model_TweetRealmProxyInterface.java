/*
 * Declares the accessor pairs Realm uses for every stored field of a tweet: scalar counts and
 * flags, a Date, links to User objects and RealmLists of entity objects.
 */
package io.realm;

import com.jv.materialfalcon.data.model.Hashtag;
import com.jv.materialfalcon.data.model.Link;
import com.jv.materialfalcon.data.model.Media;
import com.jv.materialfalcon.data.model.Mention;
import com.jv.materialfalcon.data.model.User;

import java.util.Date;

/**
 * Each pair of methods reads or writes one stored field of the tweet model. The part after the '$'
 * must match that field's name and type exactly, so adding, renaming or retyping a field needs the
 * matching pair changed here as well.
 */
public interface com_jv_materialfalcon_data_model_TweetRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public int realmGet$type();
    public void realmSet$type(int value);
    /**
     * A User value here is a link to a stored User object rather than a copy kept inside the
     * tweet.
     */
    public User realmGet$author();
    public void realmSet$author(User value);
    /**
     * The RealmList accessors hold to-many links to other stored objects.
     */
    public RealmList<Mention> realmGet$mentions();
    public void realmSet$mentions(RealmList<Mention> value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public RealmList<Hashtag> realmGet$hashtags();
    public void realmSet$hashtags(RealmList<Hashtag> value);
    public RealmList<Media> realmGet$medias();
    public void realmSet$medias(RealmList<Media> value);
    /**
     * favoriteCount and retweetCount are ints, each kept beside a boolean flag with its own
     * accessor pair.
     */
    public int realmGet$favoriteCount();
    public void realmSet$favoriteCount(int value);
    public boolean realmGet$isFavoritededByUser();
    public void realmSet$isFavoritededByUser(boolean value);
    public int realmGet$retweetCount();
    public void realmSet$retweetCount(int value);
    public boolean realmGet$isRetweetedByUser();
    public void realmSet$isRetweetedByUser(boolean value);
    /**
     * diffFAV and diffRT are separate ints stored next to the favorite and retweet counts, not
     * derived from them by this interface.
     */
    public int realmGet$diffFAV();
    public void realmSet$diffFAV(int value);
    public int realmGet$diffRT();
    public void realmSet$diffRT(int value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    /**
     * groupId, groupType and groupOwnerId are plain scalars, so a tweet refers to its group by
     * value, not through a stored link.
     */
    public long realmGet$groupId();
    public void realmSet$groupId(long value);
    public int realmGet$groupType();
    public void realmSet$groupType(int value);
    public long realmGet$groupOwnerId();
    public void realmSet$groupOwnerId(long value);
    /**
     * bookmarkedAt is stored as a long while createdAt is a Date, so the two are read and compared
     * in different forms.
     */
    public long realmGet$bookmarkedAt();
    public void realmSet$bookmarkedAt(long value);
    /**
     * inReplyTo, retweetedTweetId and quotedTweetId name other tweets only by long id, so reading
     * them loads no tweet, unlike author and whoRetweeted, which return linked User objects.
     */
    public long realmGet$inReplyTo();
    public void realmSet$inReplyTo(long value);
    public String realmGet$inReplyToScreenName();
    public void realmSet$inReplyToScreenName(String value);
    public boolean realmGet$isRetweet();
    public void realmSet$isRetweet(boolean value);
    public long realmGet$retweetedTweetId();
    public void realmSet$retweetedTweetId(long value);
    public long realmGet$quotedTweetId();
    public void realmSet$quotedTweetId(long value);
    public User realmGet$whoRetweeted();
    public void realmSet$whoRetweeted(User value);
    public boolean realmGet$unread();
    public void realmSet$unread(boolean value);
    public RealmList<Link> realmGet$links();
    public void realmSet$links(RealmList<Link> value);
}
