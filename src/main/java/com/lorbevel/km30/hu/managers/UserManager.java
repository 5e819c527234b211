/*
 * Keeps one app-wide login session: the current user, its public key and the listeners that want
 * login events. Password login and Facebook-token login both post to the server and, on success,
 * go through userLoggedIn, which parses the user, saves its ID and key in PreferenceManager and
 * notifies the listeners. loginFromPreferences rebuilds the session from those saved values by
 * fetching the user again, and logout clears both the saved and the in-memory state. The remaining
 * methods send RequestManager calls and pass the parsed results to a LoadListener. getFriends,
 * modifyUser and deleteUser put mUser.getID() in the URL, so they need a logged-in user first.
 */
package com.lorbevel.km30.hu.managers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.rainy.networkhelper.HTTPManager.HttpMethod;
import com.lorbevel.km30.hu.activities.ActivityLogin;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.RequestManager.RequestManagerListener;
import com.lorbevel.km30.hu.moduls.GPSController;
import com.lorbevel.km30.hu.objects.Rating;
import com.lorbevel.km30.hu.objects.User;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class UserManager {

  /**
   * Form field key for the email address, shared by the login request and the password-reset
   * request.
   */
  private static final String LOGIN_EMAIL = "data[User][email]";

  private static final String LOGIN_PASS = "data[User][password]";

  /**
   * Created lazily by the synchronized getInstance, so two threads cannot each build their own
   * instance.
   */
  private static UserManager uniqInstance;

  // ----------------------------------------------------------------------

  public interface UserManagerLoginListener {

    /**
     * When user is started to log in.
     */
    void userStartedLogin();

    /**
     * When user has been logged in.
     *
     * @param user
     */
    void userLoggedIn(User user);

    /**
     * When user failed to log in.
     *
     * @param credentials true if the server rejected the credentials
     */
    void userFailedToLogIn(boolean badCredentials);

    /**
     * when user logged out.
     */
    void userLoggedOut();
  }

  /**
   * Register callback listener.
   */
  public interface UserManagerRegisterListener {

    /**
     * User has been registered.
     *
     * @param newUser
     */
    void userRegistered(User newUser);

    /**
     * User registerion failed.
     */
    void userRegisterFail(String errorMessage);
  }

  /**
   * Listeners are notified in the order they registered. registerListener uses an identity check
   * to keep the same object from being added twice.
   */
  private List<UserManagerLoginListener> mListeners = new ArrayList<>();

  /**
   * Only one registration listener is held; a new call replaces the old one, and a null value
   * makes registerUser drop its results.
   */
  private UserManagerRegisterListener mRegisterListener;

  /**
   * Set either from a successful login or from the stored key in loginFromPreferences. In the
   * second case it is set before the user fetch completes, so it can be non-null while mUser is
   * still null.
   */
  private String mPublicKey = null;

  /**
   * Null means no session; isLoggedIn and the ID-based URLs all depend on this field.
   */
  private User mUser;

  // ---------------------------------------------------------------------

  public static synchronized UserManager getInstance() {
    if (uniqInstance == null) {
      uniqInstance = new UserManager();
    }
    return uniqInstance;
  }

  private UserManager() {
  }

  // ---------------------------------------------------------------------

  public void registerListener(UserManagerLoginListener loginListener) {
    // A null listener is ignored. Duplicates are checked with == rather than equals, so two equal
    // but distinct listeners are both kept.
    if (null != loginListener) {
      for (UserManagerLoginListener _listener : this.mListeners) {
        if (_listener == loginListener)
          return;
      }

      this.mListeners.add(loginListener);
    }
  }

  public void unregisterListener(UserManagerLoginListener loginListener) {
    // List.remove matches with equals; removing a listener that was never added does nothing.
    this.mListeners.remove(loginListener);
  }

  public void setRegisterListener(UserManagerRegisterListener registerListener) {
    this.mRegisterListener = registerListener;
  }

  // ---------------------------------------------------------------------

  public void getUserById(final Context context, String userId, final LoadListener<User> listener) {
  
    // The ID is inserted as given, so "42" becomes "/users/42". The listener may be null, and the
    // callbacks check for that.
    RequestManager.parseUrl(context, HttpMethod.GET, String.format("/users/%s", userId), null,
            new RequestManagerListener<JSONObject>() {
              @Override
              public void onSuccess(JSONObject resultObj) {
                // The parsed user goes to the listener without a null check; loginFromPreferences
                // treats a null user as a failed login.
                User user = User.createUserOrProducerFromJSON(context, resultObj);
                if (null != listener)
                    listener.onLoaded(user);
              }

              @Override
              public void onFail(Exception e) {
                if (null != listener)
                  listener.onLoadingFailed(e);
              }
            }
    );
  }

  public void getUserWithCoordinates(final Context context, final String userId, final LoadListener<User> listener) {

    // The current location is read twice, once for each coordinate, and must not be null. A user
    // "7" at 47.5, 19.0 gives "/users/7?latitude=47.5&longitude=19.0".
    RequestManager.parseUrl(context, HttpMethod.GET, String.format("/users/%s?latitude=%s&longitude=%s", userId,
              GPSController.getInstance(context).getCurrentLocation().getLatitude(),
              GPSController.getInstance(context).getCurrentLocation().getLongitude()), null,
            new RequestManagerListener<JSONObject>() {
              @Override
              public void onSuccess(JSONObject resultObj) {
                User user = User.createUserOrProducerFromJSON(context, resultObj);
                if (null != listener)
                  listener.onLoaded(user);
              }

              @Override
              public void onFail(Exception e) {
                if (null != listener)
                  listener.onLoadingFailed(e);
              }
            }
    );
  }

  public void getUsers(final Context context, final LoadListener<List<User>> listener, int offset, int limit) {
    String url = "/users";
    // A limit of 0 sends a plain "/users" with no paging. Offset 20 with limit 10 gives
    // "/users?offset=20&limit=10". The parameters come in the order offset, limit, which is the
    // reverse of getFriends.
    if (limit != 0)
      url += String.format("?offset=%d&limit=%d", offset, limit);
    RequestManager.parseUrlArray(context, HttpMethod.GET, url, null, new RequestManagerListener<List<JSONObject>>() {

      @Override
      public void onSuccess(List<JSONObject> resultObjArray) {
        List<User> users = new ArrayList<>();
        // Entries that parse to null are skipped, so the list can be shorter than the server's
        // array.
        for (JSONObject jsonUser: resultObjArray) {
          User user = User.createUserOrProducerFromJSON(context, jsonUser);
          if (user != null)
            users.add(user);
        }

        if (null != listener)
          listener.onLoaded(users);
      }

      @Override
      public void onFail(Exception e) {
        if (null != listener)
          listener.onLoadingFailed(e);
      }
    });

  }

  public void getFriends(final Context context, int limit, int offset, final LoadListener<List<User>> listener) {
    // Needs a logged-in user, because mUser.getID() is read here. The arguments come in the order
    // limit, offset, the reverse of getUsers.
    RequestManager.parseUrlArray(context, HttpMethod.GET, String.format(
            "/users/%s/friends?limit=%d&offset=%d",
            mUser.getID(), limit, offset), null, new RequestManagerListener<List<JSONObject>>() {
      @Override
      public void onSuccess(List<JSONObject> resultObjArray) {
        List<User> users = new ArrayList<>();
        for (JSONObject jsonUser: resultObjArray) {
          // Friends are parsed with getFriendsUser rather than the user-or-producer parser used
          // elsewhere.
          User user = User.getFriendsUser(context, jsonUser);
          if (user != null)
            users.add(user);
        }

        if (null != listener)
          listener.onLoaded(users);
      }

      @Override
      public void onFail(Exception e) {
        if (null != listener)
          listener.onLoadingFailed(e);
      }
    });
  }

  public void postInvitationToFriend(final Context context, String friendId) {
    // There is no result listener; the user sees the outcome only as a short toast.
    RequestManager.parseUrl(context, HttpMethod.POST, String.format("/friends/%s", friendId), null,
            new RequestManagerListener<JSONObject>() {
              @Override
              public void onSuccess(JSONObject resultObj) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.invitation_dialog_invite_friend_succeded),
                        Toast.LENGTH_SHORT).show();
              }

              @Override
              public void onFail(Exception e) {
                Toast.makeText(context,
                        context.getResources().getString(R.string.invitation_dialog_invite_friend_not_succeded),
                        Toast.LENGTH_SHORT).show();
              }
            }
    );
  }

  // ---------------------------------------------------------------------

  private void userLoggedIn(Context context, JSONObject resultObj) {
    // Shared by password and Facebook login. The parsed user is dereferenced right away, so a
    // response that does not parse to a user stops the method here.
    this.mUser = User.createUserOrProducerFromJSON(context, resultObj);
    mPublicKey = mUser.getPublicKey();

    // The ID and key are saved so that loginFromPreferences can restore the session on a later
    // start.
    PreferenceManager.getInstance(context).setMyID(mUser.getID());
    PreferenceManager.getInstance(context).setPublicKey(mUser.getPublicKey());
    // Listeners are called after the preferences are written, so any that read PreferenceManager
    // see the new values.
    for (UserManagerLoginListener listener : mListeners) {
      listener.userLoggedIn(mUser);
    }
  }

  public void login(final Context context, String email, String password) {
    // A null email or password returns silently; listeners get neither a start event nor a failure
    // event.
    if (null == email || null == password)
      return;

    List<NameValuePair> args = new ArrayList<>();
    args.add(new BasicNameValuePair(LOGIN_EMAIL, email));
    args.add(new BasicNameValuePair(LOGIN_PASS, password));

    // The start event is sent before the request goes out, so listeners always receive it before
    // any success or failure callback.
    for (UserManagerLoginListener listener : mListeners) {
      listener.userStartedLogin();
    }
    RequestManager.parseUrl(context, HttpMethod.POST, "/users/auth?extend=1", args,
            new RequestManagerListener<JSONObject>() {
              @Override
              public void onSuccess(JSONObject resultObj) {
                userLoggedIn(context, resultObj);
              }

              @Override
              public void onFail(Exception e) {
                // Only an HTTP 403 response counts as bad credentials. Other status codes and
                // non-HTTP errors report false.
                boolean badCredentials = false;
                if (e instanceof HttpResponseException) {
                  HttpResponseException httpResponseException = (HttpResponseException) e;
                  if (httpResponseException.getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    badCredentials = true;
                  }
                }

                for (UserManagerLoginListener listener : mListeners) {
                  listener.userFailedToLogIn(badCredentials);
                }
              }
            }
    );
  }

  /**
   * Returns true when a restore has been started, not when it has succeeded; the result comes
   * later through the login listeners.
   */
  public boolean loginFromPreferences(Context context) {
    String myID = PreferenceManager.getInstance(context).getMyID();
    String publicKey = PreferenceManager.getInstance(context).getPublicKey();
    if (myID != null && publicKey != null) {
      // If the fetch fails, this key stays set and the saved preferences are not cleared.
      mPublicKey = publicKey;
      for (UserManagerLoginListener listener : mListeners) {
        listener.userStartedLogin();
      }
      getUserById(context, myID, new LoadListener<User>() {
        @Override
        public void onLoaded(User user) {
          // mUser is assigned before the null check, so a null parse leaves the session logged
          // out.
          UserManager.this.mUser = user;
          if (UserManager.this.mUser != null) {
            for (UserManagerLoginListener listener : mListeners) {
              listener.userLoggedIn(UserManager.this.mUser);
            }
          } else {
            for (UserManagerLoginListener listener : mListeners) {
              listener.userFailedToLogIn(false);
            }
          }
        }

        @Override
        public void onLoadingFailed(Exception e) {
          for (UserManagerLoginListener listener : mListeners) {
            listener.userFailedToLogIn(false);
          }
        }
      });
      return true;
    }

    return false;
  }


  public void registerUser(final Context context, User user) {
    // Results reach only mRegisterListener; if it is null when the callback runs, they are
    // dropped.
    RequestManager.parseUrl(context, HttpMethod.POST, "/users", user.getPostValues(),
            new RequestManagerListener<JSONObject>() {
              @Override
              public void onSuccess(JSONObject resultObj) {
                User registeredUser = User.createUserOrProducerFromJSON(context, resultObj);

                if (null != mRegisterListener)
                  mRegisterListener.userRegistered(registeredUser);
              }

              @Override
              public void onFail(final Exception e) {
                // The message comes straight from the exception and may be null.
                if (null != mRegisterListener)
                  mRegisterListener.userRegisterFail(e.getMessage());
              }
            }
    );
  }

  public void modifyUser(final Context context, User user, final LoadListener<User> listener) {
    List<NameValuePair> parameters = user.getPostValues();

    // The URL uses the logged-in user's ID, not an ID from the user argument. The server's
    // response replaces mUser.
    RequestManager.parseUrl(context, HttpMethod.POST, String.format("/users/%s", mUser.getID()),
            parameters, new RequestManagerListener<JSONObject>() {
              @Override
              public void onSuccess(JSONObject resultObj) {
                UserManager.this.mUser = User.createUserOrProducerFromJSON(context, resultObj);
                if (null != listener)
                  listener.onLoaded(UserManager.this.mUser);
              }

              @Override
              public void onFail(Exception e) {
                if (null != listener)
                  listener.onLoadingFailed(e);
              }
            }
    );
  }

  public void deleteUser(Context context) {

    // Sent with no callback listener. logout runs right away, without waiting for the server's
    // answer.
    RequestManager.parseUrl(context, HttpMethod.DELETE, String.format("/users/%s/confirm", mUser.getID()),
            null, null);

    logout(context);
    Intent intent = new Intent(context, ActivityLogin.class);
    // CLEAR_TOP removes the activities above an existing login screen, so the login screen ends up
    // on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Saved and in-memory state are both cleared before listeners hear of the logout.
   */
  public void logout(Context context) {
    PreferenceManager.getInstance(context).removeMyID();
    PreferenceManager.getInstance(context).removePublicKey();

    mUser = null;
    mPublicKey = null;

    // The Facebook SDK logout runs only when a current access token exists.
    if (null != getCurrentAccessToken())
      LoginManager.getInstance().logOut();

    for (UserManagerLoginListener listener : mListeners) {
      listener.userLoggedOut();
    }
  }

  public void sendFBToken(final Context context) {
    List<NameValuePair> args = new ArrayList<>();
    // Requires a current Facebook token; getCurrentAccessToken can return null.
    String token = getCurrentAccessToken().getToken();
    args.add(new BasicNameValuePair("data[Facebook][access_token]", token));

    RequestManager.parseUrl(context, HttpMethod.POST, "/users/auth/fb?extend=1", args,
            new RequestManagerListener<JSONObject>() {

              @Override
              public void onSuccess(JSONObject resultObj) {
                userLoggedIn(context, resultObj);
              }

              @Override
              public void onFail(Exception e) {
                // Facebook failures always report false for bad credentials, whatever the error.
                for (UserManagerLoginListener listener : mListeners) {
                  listener.userFailedToLogIn(false);
                }
              }
            }
    );
  }

  public void sendRating(Context context, String producerID, Rating rating, final LoadListener<Boolean> listener) {
    // The response body is ignored; on success the listener only receives true.
    RequestManager.parseUrl(context, HttpMethod.POST, String.format("/producers/%s/ratings", producerID),
            rating.getPostValues(context), new RequestManagerListener<JSONObject>() {

              @Override
              public void onSuccess(JSONObject resultObj) {
                if (listener != null)
                  listener.onLoaded(true);
              }

              @Override
              public void onFail(Exception e) {
                if (listener != null)
                  listener.onLoadingFailed(e);
              }
            }
    );


  }
  // ---------------------------------------------------------------------

  public void resetPass(Context context, String email) {
    // Both callbacks are empty, so the caller never learns whether the reset request succeeded.
    RequestManager.parseUrl(context, HttpMethod.POST, "/users/resetpass", getResetPassArguments(email),
            new RequestManagerListener<JSONObject>() {

              @Override
              public void onSuccess(JSONObject resultObj) {
              }

              @Override
              public void onFail(Exception e) {
              }
            }
    );
  }

  private List<NameValuePair> getResetPassArguments(final String email) {
    // An anonymous ArrayList subclass filled in an instance initializer with the single email
    // field. The serialVersionUID is there because ArrayList is Serializable.
    return new ArrayList<NameValuePair>() {

      private static final long serialVersionUID = 1L;

      {
        add(new BasicNameValuePair(LOGIN_EMAIL, email));
      }
    };
  }

  public AccessToken getCurrentAccessToken() {
    AccessToken token = null;
    // Any exception from the SDK is swallowed and reported as no token.
    try {
       token = AccessToken.getCurrentAccessToken();
    } catch (Exception e) {

    }
    return token;
  }

  public User getUser() {
    return mUser;
  }

  public String getPublicKey() {
    return mPublicKey;
  }

  public boolean isLoggedIn() {
    // Depends only on mUser, so it is false while loginFromPreferences is still fetching, even
    // though a public key is already set.
    return mUser != null;
  }
}
