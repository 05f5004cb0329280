/*
 * Stores one direct message as a Realm object: sender and recipient ids and screen names, the
 * text, the creation time, and four lists of entity objects. Each public getter and setter goes
 * through the matching realmGet$ or realmSet$ accessor instead of the field, so a managed
 * RealmObjectProxy can override those accessors to read and write the database. On an unmanaged
 * instance the accessors below just use the Java fields.
 */
package com.jv.materialfalcon.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Required;
import io.realm.com_jv_materialfalcon_data_model_DMRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class DM extends RealmObject implements com_jv_materialfalcon_data_model_DMRealmProxyInterface {
    @Required
    private Date createdAt;

    private RealmList<Hashtag> hashtagEntities;

    private long id;

    private RealmList<Media> mediaEntities;

    private long recipientId;

    @Required
    private String recipientScreenName;

    private long senderId;

    @Required
    private String senderScreenName;

    @Required
    private String text;

    private RealmList<Link> urlEntities;

    private RealmList<Mention> userMentionEntities;

    /**
     * For a proxy instance the object context is injected before any accessor runs; a plain new
     * DM() skips this and holds its values only in the fields.
     */
    public DM() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Public accessors must call the realmGet$ methods rather than read fields, because only those
     * calls reach the stored row when the object is a proxy.
     */
    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public RealmList<Hashtag> getHashtagEntities() {
        return realmGet$hashtagEntities();
    }

    public long getId() {
        return realmGet$id();
    }

    public RealmList<Media> getMediaEntities() {
        return realmGet$mediaEntities();
    }

    public long getRecipientId() {
        return realmGet$recipientId();
    }

    public String getRecipientScreenName() {
        return realmGet$recipientScreenName();
    }

    public long getSenderId() {
        return realmGet$senderId();
    }

    public String getSenderScreenName() {
        return realmGet$senderScreenName();
    }

    public String getText() {
        return realmGet$text();
    }

    public RealmList<Link> getUrlEntities() {
        return realmGet$urlEntities();
    }

    public RealmList<Mention> getUserMentionEntities() {
        return realmGet$userMentionEntities();
    }

    /**
     * These implementations touch only the Java fields; a proxy subclass overrides them, so code
     * placed here will not run for managed objects.
     */
    @Override
    public Date realmGet$createdAt() {
        return this.createdAt;
    }

    /**
     * Returns a raw RealmList; getHashtagEntities hands it out as RealmList<Hashtag> through an
     * unchecked conversion, and the other list accessors work the same way.
     */
    @Override
    public RealmList realmGet$hashtagEntities() {
        return this.hashtagEntities;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public RealmList realmGet$mediaEntities() {
        return this.mediaEntities;
    }

    @Override
    public long realmGet$recipientId() {
        return this.recipientId;
    }

    @Override
    public String realmGet$recipientScreenName() {
        return this.recipientScreenName;
    }

    @Override
    public long realmGet$senderId() {
        return this.senderId;
    }

    @Override
    public String realmGet$senderScreenName() {
        return this.senderScreenName;
    }

    @Override
    public String realmGet$text() {
        return this.text;
    }

    @Override
    public RealmList realmGet$urlEntities() {
        return this.urlEntities;
    }

    @Override
    public RealmList realmGet$userMentionEntities() {
        return this.userMentionEntities;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$hashtagEntities(RealmList hashtagEntities) {
        this.hashtagEntities = hashtagEntities;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$mediaEntities(RealmList mediaEntities) {
        this.mediaEntities = mediaEntities;
    }

    @Override
    public void realmSet$recipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    @Override
    public void realmSet$recipientScreenName(String recipientScreenName) {
        this.recipientScreenName = recipientScreenName;
    }

    @Override
    public void realmSet$senderId(long senderId) {
        this.senderId = senderId;
    }

    @Override
    public void realmSet$senderScreenName(String senderScreenName) {
        this.senderScreenName = senderScreenName;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$urlEntities(RealmList urlEntities) {
        this.urlEntities = urlEntities;
    }

    @Override
    public void realmSet$userMentionEntities(RealmList userMentionEntities) {
        this.userMentionEntities = userMentionEntities;
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setHashtagEntities(RealmList<Hashtag> hashtagEntities) {
        realmSet$hashtagEntities(hashtagEntities);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public void setMediaEntities(RealmList<Media> mediaEntities) {
        realmSet$mediaEntities(mediaEntities);
    }

    public void setRecipientId(long recipientId) {
        realmSet$recipientId(recipientId);
    }

    public void setRecipientScreenName(String recipientScreenName) {
        realmSet$recipientScreenName(recipientScreenName);
    }

    public void setSenderId(long senderId) {
        realmSet$senderId(senderId);
    }

    public void setSenderScreenName(String senderScreenName) {
        realmSet$senderScreenName(senderScreenName);
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public void setUrlEntities(RealmList<Link> urlEntities) {
        realmSet$urlEntities(urlEntities);
    }

    public void setUserMentionEntities(RealmList<Mention> userMentionEntities) {
        realmSet$userMentionEntities(userMentionEntities);
    }
}
