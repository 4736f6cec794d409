package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK's GraphRequest, for the "me" request only: it answers on
 * the main looper with the token's user as the Graph API would (id, name, email, first_name,
 * last_name; only the ones named in the "fields" parameter when it is set), or with an error when
 * there is no token.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    /** Told of the answer of a request for one object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(
                            new FacebookRequestError("An active access token must be used")));
                    return;
                }
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }

    private JSONObject me() {
        String name = accessToken.name == null ? "" : accessToken.name;
        int space = name.indexOf(' ');
        String fields = parameters.getString("fields");
        // Without "fields", every key is returned here; the Graph API then gives only id and name.
        List<String> wanted = fields == null ? null : Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject me = new JSONObject();
        try {
            put(me, wanted, "id", accessToken.getUserId());
            put(me, wanted, "name", name);
            put(me, wanted, "email", accessToken.email);
            // The name is split at the first space: "Ann Lee Smith" gives "Ann" and "Lee Smith".
            put(me, wanted, "first_name", space < 0 ? name : name.substring(0, space));
            put(me, wanted, "last_name", space < 0 ? "" : name.substring(space + 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    private static void put(JSONObject me, List<String> wanted, String key, String value) throws JSONException {
        if (value != null && (wanted == null || wanted.contains(key))) {
            me.put(key, value);
        }
    }
}
