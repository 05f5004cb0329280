/*
 * Stores a Realm model of a user profile: id, screen name, display name, location, picture URLs
 * and description, a link plus links from the description, and follower, friend and tweet counts.
 * As in the tweet model, each public accessor delegates to a realmGet$ or realmSet$ method that
 * reads or writes the private field on a plain instance and can be overridden by a Realm proxy
 * subclass to work on stored data. No equals or hashCode override is declared, so two User objects
 * compare by identity.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Required;
import io.realm.com_jv_materialfalcon_data_model_UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Implements the Realm proxy interface for this model; adding a persisted field means adding its
 * realmGet$ and realmSet$ pair and the public accessors.
 */
public class User extends RealmObject implements com_jv_materialfalcon_data_model_UserRealmProxyInterface
{
	/**
	 * Plain long id with no annotation; nothing in this class enforces that it is unique.
	 */
	private long id;
	@Required
	private String screenName;
	@Required
	private String name;
	@Required
	private String location;
	@Required
	private String profilePicUrl;
	@Required
	private String bannerPicUrl;
	@Required
	private String description;
	
	/**
	 * descriptionLinks is a to-many list and link a to-one reference, both to Link; neither has an
	 * initializer, so both are null on a new plain User until set.
	 */
	private RealmList<Link> descriptionLinks;
	private Link link;
	
	/**
	 * diffFollowers is stored apart from followers, and nothing in this class keeps the two in
	 * step.
	 */
	private int diffFollowers;
	private int followers;
	private int friends;
	private int tweets;
	
	public User()
	{
		// Only a Realm proxy subclass passes this test and attaches its object context; a plain
		// new User() keeps values in its own fields.
		if( this instanceof RealmObjectProxy )
			( (RealmObjectProxy) this ).realm$injectObjectContext();
	}
	
	/**
	 * Reads through realmGet$bannerPicUrl so a proxy can return the stored value; every getter
	 * below follows this path.
	 */
	public String getBannerPicUrl()
	{
		return realmGet$bannerPicUrl();
	}
	
	public String getDescription()
	{
		return realmGet$description();
	}
	
	public RealmList<Link> getDescriptionLinks()
	{
		return realmGet$descriptionLinks();
	}
	
	public int getDiffFollowers()
	{
		return realmGet$diffFollowers();
	}
	
	public int getFollowers()
	{
		return realmGet$followers();
	}
	
	public int getFriends()
	{
		return realmGet$friends();
	}
	
	public long getId()
	{
		return realmGet$id();
	}
	
	public Link getLink()
	{
		return realmGet$link();
	}
	
	public String getLocation()
	{
		return realmGet$location();
	}
	
	public String getName()
	{
		return realmGet$name();
	}
	
	public String getProfilePicUrl()
	{
		return realmGet$profilePicUrl();
	}
	
	public String getScreenName()
	{
		return realmGet$screenName();
	}
	
	public int getTweets()
	{
		return realmGet$tweets();
	}
	
	/**
	 * Writes through realmSet$; on a managed proxy Realm generally needs an open write
	 * transaction, while on a plain instance this only assigns the field.
	 */
	public void setBannerPicUrl( String bannerPicUrl )
	{
		realmSet$bannerPicUrl( bannerPicUrl );
	}
	
	public void setDescription( String description )
	{
		realmSet$description( description );
	}
	
	public void setDescriptionLinks( RealmList<Link> descriptionLinks )
	{
		realmSet$descriptionLinks( descriptionLinks );
	}
	
	public void setDiffFollowers( int diffFollowers )
	{
		realmSet$diffFollowers( diffFollowers );
	}
	
	public void setFollowers( int followers )
	{
		realmSet$followers( followers );
	}
	
	public void setFriends( int friends )
	{
		realmSet$friends( friends );
	}
	
	public void setId( long id )
	{
		realmSet$id( id );
	}
	
	public void setLink( Link link )
	{
		realmSet$link( link );
	}
	
	public void setLocation( String location )
	{
		realmSet$location( location );
	}
	
	public void setName( String name )
	{
		realmSet$name( name );
	}
	
	public void setProfilePicUrl( String profilePicUrl )
	{
		realmSet$profilePicUrl( profilePicUrl );
	}
	
	public void setScreenName( String screenName )
	{
		realmSet$screenName( screenName );
	}
	
	public void setTweets( int tweets )
	{
		realmSet$tweets( tweets );
	}
	
	/**
	 * Returns the field as it is; a proxy overriding this need not use the field at all.
	 */
	@Override
	public String realmGet$bannerPicUrl()
	{
		return bannerPicUrl;
	}
	
	@Override
	public String realmGet$description()
	{
		return description;
	}
	
	/**
	 * Raw RealmList, as the interface declares; getDescriptionLinks passes it on as
	 * RealmList<Link> without a runtime element check.
	 */
	@Override
	public RealmList realmGet$descriptionLinks()
	{
		return descriptionLinks;
	}
	
	@Override
	public int realmGet$diffFollowers()
	{
		return diffFollowers;
	}
	
	@Override
	public int realmGet$followers()
	{
		return followers;
	}
	
	@Override
	public int realmGet$friends()
	{
		return friends;
	}
	
	@Override
	public long realmGet$id()
	{
		return id;
	}
	
	@Override
	public Link realmGet$link()
	{
		return link;
	}
	
	@Override
	public String realmGet$location()
	{
		return location;
	}
	
	@Override
	public String realmGet$name()
	{
		return name;
	}
	
	@Override
	public String realmGet$profilePicUrl()
	{
		return profilePicUrl;
	}
	
	@Override
	public String realmGet$screenName()
	{
		return screenName;
	}
	
	@Override
	public int realmGet$tweets()
	{
		return tweets;
	}
	
	@Override
	public void realmSet$bannerPicUrl( String bannerPicUrl )
	{
		this.bannerPicUrl = bannerPicUrl;
	}
	
	@Override
	public void realmSet$description( String description )
	{
		this.description = description;
	}
	
	@Override
	public void realmSet$descriptionLinks( RealmList descriptionLinks )
	{
		this.descriptionLinks = descriptionLinks;
	}
	
	@Override
	public void realmSet$diffFollowers( int diffFollowers )
	{
		this.diffFollowers = diffFollowers;
	}
	
	@Override
	public void realmSet$followers( int followers )
	{
		this.followers = followers;
	}
	
	@Override
	public void realmSet$friends( int friends )
	{
		this.friends = friends;
	}
	
	@Override
	public void realmSet$id( long id )
	{
		this.id = id;
	}
	
	/**
	 * Replaces the to-one reference; passing null leaves the user with no link.
	 */
	@Override
	public void realmSet$link( Link link )
	{
		this.link = link;
	}
	
	@Override
	public void realmSet$location( String location )
	{
		this.location = location;
	}
	
	@Override
	public void realmSet$name( String name )
	{
		this.name = name;
	}
	
	@Override
	public void realmSet$profilePicUrl( String profilePicUrl )
	{
		this.profilePicUrl = profilePicUrl;
	}
	
	@Override
	public void realmSet$screenName( String screenName )
	{
		this.screenName = screenName;
	}
	
	@Override
	public void realmSet$tweets( int tweets )
	{
		this.tweets = tweets;
	}
}
