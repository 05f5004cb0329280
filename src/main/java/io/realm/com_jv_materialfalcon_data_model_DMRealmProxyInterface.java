/*
 * Declares the realmGet$/realmSet$ pairs Realm uses to read and write each stored field of a
 * direct message, one pair per field.
 */
package io.realm;

import com.jv.materialfalcon.data.model.Hashtag;
import com.jv.materialfalcon.data.model.Link;
import com.jv.materialfalcon.data.model.Media;
import com.jv.materialfalcon.data.model.Mention;

import java.util.Date;

/**
 * Realm accessor contract for a stored direct message. It holds id, creation date, sender and
 * recipient by id and screen name, text, and four entity lists kept as RealmLists of model
 * objects.
 */
public interface com_jv_materialfalcon_data_model_DMRealmProxyInterface {
    public long realmGet$id();
    public Date realmGet$createdAt();
    public long realmGet$senderId();
    public long realmGet$recipientId();
    public String realmGet$senderScreenName();
    public String realmGet$recipientScreenName();
    public String realmGet$text();
    /**
     * The four entity getters return RealmLists, which hold links to separately stored Hashtag,
     * Link, Mention and Media objects rather than embedded values.
     */
    public RealmList<Hashtag> realmGet$hashtagEntities();
    public RealmList<Link> realmGet$urlEntities();
    public RealmList<Mention> realmGet$userMentionEntities();
    public RealmList<Media> realmGet$mediaEntities();
    /**
     * Each setter mirrors a getter above; the name after the '$' and the value type must match the
     * model field, so a field change needs both methods changed.
     */
    public void realmSet$id(long value);
    public void realmSet$createdAt(Date value);
    public void realmSet$senderId(long value);
    public void realmSet$recipientId(long value);
    public void realmSet$senderScreenName(String value);
    public void realmSet$recipientScreenName(String value);
    public void realmSet$text(String value);
    public void realmSet$hashtagEntities(RealmList<Hashtag> value);
    public void realmSet$urlEntities(RealmList<Link> value);
    public void realmSet$userMentionEntities(RealmList<Mention> value);
    public void realmSet$mediaEntities(RealmList<Media> value);
}
