/*
 * Routes JSON population requests for eight model classes to the matching static methods of their
 * proxy classes. Both methods first work out a class name from the object. They then walk the same
 * chain of name comparisons and cast the object to the matched model type before delegating. The
 * object-based and stream-based paths share no state and need no call order, and any class not in
 * the chain ends in a RealmException.
 */
package io.realm;

import android.util.JsonReader;

import com.jv.materialfalcon.data.model.Account;
import com.jv.materialfalcon.data.model.DM;
import com.jv.materialfalcon.data.model.Hashtag;
import com.jv.materialfalcon.data.model.Link;
import com.jv.materialfalcon.data.model.Media;
import com.jv.materialfalcon.data.model.Mention;
import com.jv.materialfalcon.data.model.Tweet;
import com.jv.materialfalcon.data.model.User;

import io.realm.exceptions.RealmException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The job of this class is to create a single point of access the proxy classes' json methods.
 */
class RealmJsonImpl implements io.realm.internal.RealmJson {

    /**
     * Fills an existing object from an already parsed JSONObject by handing it to the proxy for
     * its model class; a JSONException thrown by the proxy passes straight through.
     */
    @Override
    public <E extends RealmObject> void populateUsingJsonObject(E object, JSONObject json)
            throws JSONException {

        String classname;
        // An object with realm set is taken to be a subclass of its model class, so the superclass
        // name is used; otherwise the runtime class itself must be the model class. For example, a
        // managed object whose superclass is Tweet resolves to Tweet's name and goes to
        // TweetRealmProxy. A null object throws NullPointerException here.
        if (object.realm != null) {
            classname = object.getClass().getSuperclass().getName();
        } else {
            classname = object.getClass().getName();
        }
        // Matching is by exact class name, so an unattached instance of a subclass of a model
        // class matches nothing and reaches the exception.
        if (classname.equals(Media.class.getName())) {
            io.realm.MediaRealmProxy.populateUsingJsonObject((Media)object, json);
        } else if (classname.equals(Tweet.class.getName())) {
            io.realm.TweetRealmProxy.populateUsingJsonObject((Tweet)object, json);
        } else if (classname.equals(User.class.getName())) {
            io.realm.UserRealmProxy.populateUsingJsonObject((User)object, json);
        } else if (classname.equals(Hashtag.class.getName())) {
            io.realm.HashtagRealmProxy.populateUsingJsonObject((Hashtag)object, json);
        } else if (classname.equals(Account.class.getName())) {
            io.realm.AccountRealmProxy.populateUsingJsonObject((Account)object, json);
        } else if (classname.equals(Link.class.getName())) {
            io.realm.LinkRealmProxy.populateUsingJsonObject((Link)object, json);
        } else if (classname.equals(DM.class.getName())) {
            io.realm.DMRealmProxy.populateUsingJsonObject((DM)object, json);
        } else if (classname.equals(Mention.class.getName())) {
            io.realm.MentionRealmProxy.populateUsingJsonObject((Mention)object, json);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + classname);
        }
    }

    /**
     * Streaming counterpart of the method above: fields are read from a JsonReader instead of a
     * parsed object, and an IOException from the proxy propagates.
     */
    @Override
    public <E extends RealmObject> void populateUsingJsonStream(E object, JsonReader reader)
            throws IOException {

        String classname;
        // Uses the same name resolution and the same eight-class chain as the object-based method,
        // so a model class added to only one chain is accepted by that path alone.
        if (object.realm != null) {
            classname = object.getClass().getSuperclass().getName();
        } else {
            classname = object.getClass().getName();
        }
        if (classname.equals(Media.class.getName())) {
            io.realm.MediaRealmProxy.populateUsingJsonStream((Media)object, reader);
        } else if (classname.equals(Tweet.class.getName())) {
            io.realm.TweetRealmProxy.populateUsingJsonStream((Tweet)object, reader);
        } else if (classname.equals(User.class.getName())) {
            io.realm.UserRealmProxy.populateUsingJsonStream((User)object, reader);
        } else if (classname.equals(Hashtag.class.getName())) {
            io.realm.HashtagRealmProxy.populateUsingJsonStream((Hashtag)object, reader);
        } else if (classname.equals(Account.class.getName())) {
            io.realm.AccountRealmProxy.populateUsingJsonStream((Account)object, reader);
        } else if (classname.equals(Link.class.getName())) {
            io.realm.LinkRealmProxy.populateUsingJsonStream((Link)object, reader);
        } else if (classname.equals(DM.class.getName())) {
            io.realm.DMRealmProxy.populateUsingJsonStream((DM)object, reader);
        } else if (classname.equals(Mention.class.getName())) {
            io.realm.MentionRealmProxy.populateUsingJsonStream((Mention)object, reader);
        } else {
            throw new RealmException("Could not find the generated proxy class for " + classname);
        }
    }
}
