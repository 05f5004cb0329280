/*
 * Stores one timeline entry as a Realm model: its text and creation time, the author and an
 * optional retweeting user, lists of links, media, hashtags and mentions, counts and per-user
 * flags, plus the group keys it is filed under. Each public getter and setter delegates to a
 * matching realmGet$ or realmSet$ method. On a plain instance those just read or write the private
 * field, while a Realm proxy subclass can override them to work on the stored row instead.
 * Equality and hashing use the tweet id together with the group id, owner and type, so the same
 * tweet id filed under two groups gives two unequal objects.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Required;
import io.realm.com_jv_materialfalcon_data_model_TweetRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Arrays;
import java.util.Date;

/**
 * Implements the Realm proxy interface for this model, which is why every persisted field has a
 * realmGet$ and realmSet$ pair; adding a field means adding both plus the public accessors.
 */
public class Tweet extends RealmObject implements com_jv_materialfalcon_data_model_TweetRealmProxyInterface
{
	/**
	 * Tweet id; on its own it does not decide equality, since equals also compares the three group
	 * keys.
	 */
	private long id;
	
	private boolean isFavoritededByUser;
	private boolean isRetweetedByUser;
	private int diffFAV;
	private int diffRT;
	
	/**
	 * Referenced tweets are held as plain long ids, not as links to Tweet rows, so the referenced
	 * tweet has to be looked up by id.
	 */
	private long retweetedTweetId;
	private long quotedTweetId;
	/**
	 * groupId, groupOwnerId and groupType join id in equals and hashCode, so changing any of them
	 * while the object sits in a hash set or map leaves it filed under its old hash.
	 */
	private long groupId;
	
	@Required
	private Date createdAt;
	@Required
	private String text;
	
	private boolean isRetweet;
	/**
	 * Starts false on every newly constructed instance, the same value the other booleans get by
	 * Java default.
	 */
	private boolean unread = false;
	
	private int type;
	private long inReplyTo;
	
	/**
	 * To-one link to a User row; whoRetweeted below is a second, independent link of the same
	 * type.
	 */
	private User author;
	/**
	 * To-many lists with no initializer, so on a plain instance they stay null until a setter is
	 * called.
	 */
	private RealmList<Link> links;
	private RealmList<Media> medias;
	private RealmList<Hashtag> hashtags;
	private RealmList<Mention> mentions;
	
	private String inReplyToScreenName;
	
	private User whoRetweeted;
	
	private int favoriteCount;
	private int retweetCount;

	private long groupOwnerId;
	private int groupType;
	
	/**
	 * Kept as a long rather than a Date like createdAt.
	 */
	private long bookmarkedAt;

	public Tweet()
	{
		// Only a Realm proxy subclass passes this check; it then attaches its object context so
		// its overridden accessors have one to work with. A plain new Tweet() skips this and keeps
		// values in its own fields.
		if( this instanceof RealmObjectProxy )
			( (RealmObjectProxy) this ).realm$injectObjectContext();
	}

	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		// Uses getClass() rather than instanceof, so objects of different runtime classes never
		// compare equal, even when all four keys match.
		if( obj == null || getClass() != obj.getClass() )
			return false;
		Tweet tweet = (Tweet) obj;
		// Compares through the getters, not the fields, so on a proxy the stored values are used.
		// Example: two tweets with id 7, groupId 1 and groupOwnerId 2 are unequal if one has
		// groupType 0 and the other 1.
		return getId() == tweet.getId() &&
			   getGroupId() == tweet.getGroupId() &&
			   getGroupOwnerId() == tweet.getGroupOwnerId() &&
			   getGroupType() == tweet.getGroupType();
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same four values equals compares, with groupType widened to long. Example: id
		// 5 and the rest 0 gives 1*31+5 = 36, then 36*31*31*31 = 1072476.
		return Arrays.hashCode( new Long[]{ getId(), getGroupId(), getGroupOwnerId(), (long) getGroupType() } );
	}
	
	public User getAuthor()
	{
		// Reads through realmGet$author so a proxy can supply the stored value; every getter below
		// follows the same path.
		return realmGet$author();
	}
	
	public long getBookmarkedAt()
	{
		return realmGet$bookmarkedAt();
	}
	
	public Date getCreatedAt()
	{
		return realmGet$createdAt();
	}
	
	public int getDiffFAV()
	{
		return realmGet$diffFAV();
	}
	
	public int getDiffRT()
	{
		return realmGet$diffRT();
	}
	
	public int getFavoriteCount()
	{
		return realmGet$favoriteCount();
	}
	
	public long getGroupId()
	{
		return realmGet$groupId();
	}
	
	public long getGroupOwnerId()
	{
		return realmGet$groupOwnerId();
	}
	
	public int getGroupType()
	{
		return realmGet$groupType();
	}
	
	public RealmList<Hashtag> getHashtags()
	{
		return realmGet$hashtags();
	}
	
	public long getId()
	{
		return realmGet$id();
	}
	
	public long getInReplyTo()
	{
		return realmGet$inReplyTo();
	}
	
	public String getInReplyToScreenName()
	{
		return realmGet$inReplyToScreenName();
	}
	
	public RealmList<Link> getLinks()
	{
		return realmGet$links();
	}
	
	public RealmList<Media> getMedias()
	{
		return realmGet$medias();
	}
	
	public RealmList<Mention> getMentions()
	{
		return realmGet$mentions();
	}
	
	public long getQuotedTweetId()
	{
		return realmGet$quotedTweetId();
	}
	
	public int getRetweetCount()
	{
		return realmGet$retweetCount();
	}
	
	public long getRetweetedTweetId()
	{
		return realmGet$retweetedTweetId();
	}
	
	public String getText()
	{
		return realmGet$text();
	}
	
	public int getType()
	{
		return realmGet$type();
	}
	
	public User getWhoRetweeted()
	{
		return realmGet$whoRetweeted();
	}
	
	/**
	 * The field, its realmGet$ and realmSet$ keep the spelling isFavoritededByUser, so any rename
	 * has to change all of them together.
	 */
	public boolean isFavoritededByUser()
	{
		return realmGet$isFavoritededByUser();
	}
	
	public boolean isRetweet()
	{
		return realmGet$isRetweet();
	}
	
	public boolean isRetweetedByUser()
	{
		return realmGet$isRetweetedByUser();
	}
	
	public boolean isUnread()
	{
		return realmGet$unread();
	}
	
	/**
	 * Writes through realmSet$author; on a managed proxy Realm generally requires an open write
	 * transaction, while on a plain instance this only assigns the field.
	 */
	public void setAuthor( User author )
	{
		realmSet$author( author );
	}
	
	public void setBookmarkedAt( long bookmarkedAt )
	{
		realmSet$bookmarkedAt( bookmarkedAt );
	}
	
	public void setCreatedAt( Date createdAt )
	{
		realmSet$createdAt( createdAt );
	}
	
	public void setDiffFAV( int diffFAV )
	{
		realmSet$diffFAV( diffFAV );
	}
	
	public void setDiffRT( int diffRT )
	{
		realmSet$diffRT( diffRT );
	}
	
	public void setFavoriteCount( int favoriteCount )
	{
		realmSet$favoriteCount( favoriteCount );
	}
	
	/**
	 * The boolean setters drop the is prefix, but still write the is-prefixed fields, as
	 * setRetweet does with isRetweet.
	 */
	public void setFavoritededByUser( boolean favoritededByUser )
	{
		realmSet$isFavoritededByUser( favoritededByUser );
	}
	
	public void setGroupId( long groupId )
	{
		realmSet$groupId( groupId );
	}
	
	public void setGroupOwnerId( long groupOwnerId )
	{
		realmSet$groupOwnerId( groupOwnerId );
	}
	
	public void setGroupType( int groupType )
	{
		realmSet$groupType( groupType );
	}
	
	public void setHashtags( RealmList<Hashtag> hashtags )
	{
		realmSet$hashtags( hashtags );
	}
	
	public void setId( long id )
	{
		realmSet$id( id );
	}
	
	public void setInReplyTo( long inReplyTo )
	{
		realmSet$inReplyTo( inReplyTo );
	}
	
	public void setInReplyToScreenName( String inReplyToScreenName )
	{
		realmSet$inReplyToScreenName( inReplyToScreenName );
	}
	
	public void setLinks( RealmList<Link> links )
	{
		realmSet$links( links );
	}
	
	public void setMedias( RealmList<Media> medias )
	{
		realmSet$medias( medias );
	}
	
	public void setMentions( RealmList<Mention> mentions )
	{
		realmSet$mentions( mentions );
	}
	
	public void setQuotedTweetId( long quotedTweetId )
	{
		realmSet$quotedTweetId( quotedTweetId );
	}
	
	public void setRetweet( boolean retweet )
	{
		realmSet$isRetweet( retweet );
	}
	
	public void setRetweetCount( int retweetCount )
	{
		realmSet$retweetCount( retweetCount );
	}
	
	public void setRetweetedByUser( boolean retweetedByUser )
	{
		realmSet$isRetweetedByUser( retweetedByUser );
	}
	
	public void setRetweetedTweetId( long retweetedTweetId )
	{
		realmSet$retweetedTweetId( retweetedTweetId );
	}
	
	public void setText( String text )
	{
		realmSet$text( text );
	}
	
	public void setType( int type )
	{
		realmSet$type( type );
	}
	
	public void setUnread( boolean unread )
	{
		realmSet$unread( unread );
	}
	
	public void setWhoRetweeted( User whoRetweeted )
	{
		realmSet$whoRetweeted( whoRetweeted );
	}
	
	/**
	 * Returns the field directly; on a plain instance this is the only storage, and an overriding
	 * proxy need not touch these fields.
	 */
	@Override
	public User realmGet$author()
	{
		return author;
	}
	
	@Override
	public long realmGet$bookmarkedAt()
	{
		return bookmarkedAt;
	}
	
	@Override
	public Date realmGet$createdAt()
	{
		return createdAt;
	}
	
	@Override
	public int realmGet$diffFAV()
	{
		return diffFAV;
	}
	
	@Override
	public int realmGet$diffRT()
	{
		return diffRT;
	}
	
	@Override
	public int realmGet$favoriteCount()
	{
		return favoriteCount;
	}
	
	@Override
	public long realmGet$groupId()
	{
		return groupId;
	}
	
	@Override
	public long realmGet$groupOwnerId()
	{
		return groupOwnerId;
	}
	
	@Override
	public int realmGet$groupType()
	{
		return groupType;
	}
	
	/**
	 * Returns a raw RealmList, as the interface declares; getHashtags and the other typed list
	 * getters pass it on as RealmList<T> without a runtime element check.
	 */
	@Override
	public RealmList realmGet$hashtags()
	{
		return hashtags;
	}
	
	@Override
	public long realmGet$id()
	{
		return id;
	}
	
	@Override
	public long realmGet$inReplyTo()
	{
		return inReplyTo;
	}
	
	@Override
	public String realmGet$inReplyToScreenName()
	{
		return inReplyToScreenName;
	}
	
	@Override
	public boolean realmGet$isFavoritededByUser()
	{
		return isFavoritededByUser;
	}
	
	@Override
	public boolean realmGet$isRetweet()
	{
		return isRetweet;
	}
	
	@Override
	public boolean realmGet$isRetweetedByUser()
	{
		return isRetweetedByUser;
	}
	
	@Override
	public RealmList realmGet$links()
	{
		return links;
	}
	
	@Override
	public RealmList realmGet$medias()
	{
		return medias;
	}
	
	@Override
	public RealmList realmGet$mentions()
	{
		return mentions;
	}
	
	@Override
	public long realmGet$quotedTweetId()
	{
		return quotedTweetId;
	}
	
	@Override
	public int realmGet$retweetCount()
	{
		return retweetCount;
	}
	
	@Override
	public long realmGet$retweetedTweetId()
	{
		return retweetedTweetId;
	}
	
	@Override
	public String realmGet$text()
	{
		return text;
	}
	
	@Override
	public int realmGet$type()
	{
		return type;
	}
	
	@Override
	public boolean realmGet$unread()
	{
		return unread;
	}
	
	@Override
	public User realmGet$whoRetweeted()
	{
		return whoRetweeted;
	}
	
	/**
	 * These setters assign without validation, so a null createdAt or text is accepted on a plain
	 * instance and only refused once Realm stores the object.
	 */
	@Override
	public void realmSet$author( User author )
	{
		this.author = author;
	}
	
	@Override
	public void realmSet$bookmarkedAt( long bookmarkedAt )
	{
		this.bookmarkedAt = bookmarkedAt;
	}
	
	@Override
	public void realmSet$createdAt( Date createdAt )
	{
		this.createdAt = createdAt;
	}
	
	@Override
	public void realmSet$diffFAV( int diffFAV )
	{
		this.diffFAV = diffFAV;
	}
	
	@Override
	public void realmSet$diffRT( int diffRT )
	{
		this.diffRT = diffRT;
	}
	
	@Override
	public void realmSet$favoriteCount( int favoriteCount )
	{
		this.favoriteCount = favoriteCount;
	}
	
	@Override
	public void realmSet$groupId( long groupId )
	{
		this.groupId = groupId;
	}
	
	@Override
	public void realmSet$groupOwnerId( long groupOwnerId )
	{
		this.groupOwnerId = groupOwnerId;
	}
	
	@Override
	public void realmSet$groupType( int groupType )
	{
		this.groupType = groupType;
	}
	
	/**
	 * Takes a raw RealmList, so the element type is not checked when a list is assigned through
	 * the interface.
	 */
	@Override
	public void realmSet$hashtags( RealmList hashtags )
	{
		this.hashtags = hashtags;
	}
	
	@Override
	public void realmSet$id( long id )
	{
		this.id = id;
	}
	
	@Override
	public void realmSet$inReplyTo( long inReplyTo )
	{
		this.inReplyTo = inReplyTo;
	}
	
	@Override
	public void realmSet$inReplyToScreenName( String inReplyToScreenName )
	{
		this.inReplyToScreenName = inReplyToScreenName;
	}
	
	@Override
	public void realmSet$isFavoritededByUser( boolean isFavoritededByUser )
	{
		this.isFavoritededByUser = isFavoritededByUser;
	}
	
	@Override
	public void realmSet$isRetweet( boolean isRetweet )
	{
		this.isRetweet = isRetweet;
	}
	
	@Override
	public void realmSet$isRetweetedByUser( boolean isRetweetedByUser )
	{
		this.isRetweetedByUser = isRetweetedByUser;
	}
	
	@Override
	public void realmSet$links( RealmList links )
	{
		this.links = links;
	}
	
	@Override
	public void realmSet$medias( RealmList medias )
	{
		this.medias = medias;
	}
	
	@Override
	public void realmSet$mentions( RealmList mentions )
	{
		this.mentions = mentions;
	}
	
	@Override
	public void realmSet$quotedTweetId( long quotedTweetId )
	{
		this.quotedTweetId = quotedTweetId;
	}
	
	@Override
	public void realmSet$retweetCount( int retweetCount )
	{
		this.retweetCount = retweetCount;
	}
	
	@Override
	public void realmSet$retweetedTweetId( long retweetedTweetId )
	{
		this.retweetedTweetId = retweetedTweetId;
	}
	
	@Override
	public void realmSet$text( String text )
	{
		this.text = text;
	}
	
	@Override
	public void realmSet$type( int type )
	{
		this.type = type;
	}
	
	@Override
	public void realmSet$unread( boolean unread )
	{
		this.unread = unread;
	}
	
	@Override
	public void realmSet$whoRetweeted( User whoRetweeted )
	{
		this.whoRetweeted = whoRetweeted;
	}
}
