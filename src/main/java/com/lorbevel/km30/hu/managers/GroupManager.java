/*
 * Wraps the group endpoints of the server: reading a group with its members, reading and posting
 * comments, listing the logged-in user's groups, memberships and comments, inviting and removing
 * users, and creating or modifying groups. Each method builds a path and passes it, with optional
 * POST values, to RequestManager. It then turns the JSON reply into Group, GroupComment or User
 * objects for the LoadListener. Nothing is cached. The methods guarded by isLoggedIn return
 * without a request or any callback when no user is logged in.
 */
package com.lorbevel.km30.hu.managers;

import android.content.Context;

import com.rainy.networkhelper.HTTPManager;
import com.rainy.networkhelper.JSONParser;
import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.RequestManager.RequestManagerListener;
import com.lorbevel.km30.hu.objects.Group;
import com.lorbevel.km30.hu.objects.GroupComment;
import com.lorbevel.km30.hu.objects.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class GroupManager {

	/**
	 * Holds no state; it exists only to be returned by getInstance.
	 */
	private static GroupManager uniqInstance;

	private GroupManager() {

	}

	/**
	 * The first call creates the instance; synchronized, so concurrent first calls do not create
	 * two.
	 */
	public static synchronized GroupManager getInstance() {

		if (uniqInstance == null) {
			uniqInstance = new GroupManager();
		}

		return uniqInstance;
	}

	/**
	 * Fetches one group; groupId goes into the path as given, so "7" becomes /groups/7.
	 */
	public void getGroupById(final Context context, String groupId, final LoadListener<Group> listener) {
		
		RequestManager.parseUrl(context, HTTPManager.HttpMethod.GET, String.format("/groups/%s", groupId), null, new RequestManagerListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {

				// check if it has users
				
				Group group = Group.createGroupFromJSON(context, result);
				// Members are set only when the reply has a Membership array. Otherwise the users
				// stay as createGroupFromJSON left them.
				if (result.has("Membership")) {
					List<JSONObject> jsonUsers = JSONParser.jsonToArray(JSONUtils.getJSONArray(result, "Membership"));
					List<User> users = new ArrayList<User>();
					for (JSONObject jsonUser : jsonUsers) {
						User user = User.createUserOrProducerFromJSON(context, jsonUser);
						users.add(user);
					}
					group.setUsers(users);
				}
				
				if (listener != null) {
					listener.onLoaded(group);
				}
				
			}

			@Override
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
			}

		});
		
	}
	
	/**
	 * Posts the comment's own POST values to the group's comments path. groupComment must be
	 * non-null, since getPostValues is called before any request.
	 */
	public void sendCommentForGroup(final Context context, String groupId, GroupComment groupComment, final LoadListener<GroupComment> listener) {
		RequestManager.parseUrl(context, HTTPManager.HttpMethod.POST,
				String.format("/groups/%s/comments", groupId), groupComment.getPostValues(),
				new RequestManagerListener<JSONObject>() {

					@Override
					public void onSuccess(JSONObject result) {

						// The single reply object is parsed three times, once each for the
						// comment, its group and its author, so it carries all three.
						GroupComment savedComment = GroupComment.createCommentFromJSON(context, result);
						Group group = Group.createGroupFromJSON(context, result);
						User user = User.createUserOrProducerFromJSON(context, result);
						savedComment.setGroup(group);
						savedComment.setUser(user);
						
						if (listener != null) {
							listener.onLoaded(savedComment);
						}



					}

					@Override
					public void onFail(Exception ex) {
						if (listener != null) {
							listener.onLoadingFailed(ex);
						}
					}

				});
	}
	
	/**
	 * Each array element is parsed like the reply in sendCommentForGroup; an empty array gives an
	 * empty list.
	 */
	public void getGroupComments(final Context context, String groupId, final LoadListener<List<GroupComment>> listener) {
		
		RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET, String.format("/groups/%s/comments", groupId), null, new RequestManagerListener<List<JSONObject>>() {

			@Override
			public void onSuccess(List<JSONObject> result) {
				
				List<GroupComment> groupComments = new ArrayList<GroupComment>();
				
				for (JSONObject jsonObject : result) {
					GroupComment groupComment = GroupComment.createCommentFromJSON(context, jsonObject);
					Group group = Group.createGroupFromJSON(context, jsonObject);
					User user = User.createUserOrProducerFromJSON(context, jsonObject);
					groupComment.setGroup(group);
					groupComment.setUser(user);
					groupComments.add(groupComment);
				}
				
				if (listener != null) {
					listener.onLoaded(groupComments);
				}
				
			}

			@Override
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
			}
		});
		
	}
	
	/**
	 * Requests /users/groups with no user id in the path.
	 */
	public void getMyGroups(final Context context, final LoadListener<List<Group>> listener) {
		if (UserManager.getInstance().isLoggedIn()) {
			RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET, "/users/groups", null, new RequestManagerListener<List<JSONObject>>() {

				@Override
				public void onSuccess(List<JSONObject> result) {
					List<Group> groups = new ArrayList<Group>();
					for (JSONObject jsonGroup : result) {
						Group group = Group.createGroupFromJSON(context, jsonGroup);
						groups.add(group);
					}
					
					if (listener != null) {
						listener.onLoaded(groups);
					}
					
				}

				@Override
				public void onFail(Exception ex) {
					if (listener != null) {
						listener.onLoadingFailed(ex);
					}
					
				}
			});
		}
		
	}

	/**
	 * Same as getMyGroups, but with the logged-in user's id in the path, as in /users/42/groups.
	 */
	public void getMyGroupMemberships(final Context context, final LoadListener<List<Group>> listener) {
		if (UserManager.getInstance().isLoggedIn()) {
			// getUser() is read only after the login check has passed.
			String userId = UserManager.getInstance().getUser().getID();
			RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET,
					String.format("/users/%s/groups", userId), null, new RequestManagerListener<List<JSONObject>>() {

				@Override
				public void onSuccess(List<JSONObject> result) {
					List<Group> groups = new ArrayList<Group>();
					for (JSONObject jsonGroup : result) {
						Group group = Group.createGroupFromJSON(context, jsonGroup);
						groups.add(group);
					}
					
					if (listener != null) {
						listener.onLoaded(groups);
					}
				}

				@Override
				public void onFail(Exception ex) {
					if (listener != null) {
						listener.onLoadingFailed(ex);
					}
				}
			});
		}
	}
	
	/**
	 * Fetches /users/{id}/groups/comments for the logged-in user and parses each element the way
	 * getGroupComments does.
	 */
	public void getMyGroupComments(final Context context, final LoadListener<List<GroupComment>> listener) {
		if (UserManager.getInstance().isLoggedIn()) {
			String userId = UserManager.getInstance().getUser().getID();
			RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET, String.format("/users/%s/groups/comments", userId), null, new RequestManagerListener<List<JSONObject>>() {

				@Override
				public void onSuccess(List<JSONObject> result) {
					
					List<GroupComment> groupComments = new ArrayList<GroupComment>();
					for (JSONObject jsonObject : result) {
						GroupComment groupComment = GroupComment.createCommentFromJSON(context, jsonObject);
						Group group = Group.createGroupFromJSON(context, jsonObject);
						User user = User.createUserOrProducerFromJSON(context, jsonObject);
						groupComment.setGroup(group);
						groupComment.setUser(user);
						groupComments.add(groupComment);
					}
					
					if (listener != null) {
						listener.onLoaded(groupComments);
					}
					
				}

				@Override
				public void onFail(Exception ex) {
					if (listener != null) {
						listener.onLoadingFailed(ex);
					}
				}
			});
		}
	}
	
	public void inviteUser(final Context context, String groupId, String userId, final LoadListener<Group> listener) {
		
		List<NameValuePair> postValues = new ArrayList<NameValuePair>();
		// The invited user's id is sent as the form field data[User][id]. The reply is parsed as a
		// Group.
		postValues.add(new BasicNameValuePair("data[User][id]", userId));
		
		RequestManager.parseUrl(context, HTTPManager.HttpMethod.POST, String.format("/groups/%s/invite", groupId), postValues, new RequestManagerListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Group group = Group.createGroupFromJSON(context, result);
				if (listener != null) {
					listener.onLoaded(group);
				}
			}

			@Override
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
			}

		});
		
	}
	
	/**
	 * With userId null the path ends at /groups/{id}/users, which is what quitFromGroup sends.
	 * Otherwise it is /groups/{id}/users/{userId}.
	 */
	public void deleteUserFromGroup(final Context context, String groupId, String userId, final LoadListener<Boolean> listener) {
		
		String url = String.format("/groups/%s/users", groupId);
		if (userId != null) {
			url = String.format("/groups/%s/users/%s", groupId, userId);
		}
		
		// The reply body is ignored; any success reports true, so the listener never receives
		// false.
		RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.DELETE, url, null, new RequestManagerListener<List<JSONObject>>() {

			@Override
			public void onSuccess(List<JSONObject> result) {
				
				if (listener != null) {
					listener.onLoaded(true);
				}
			}

			@Override
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
				
			}

		});
		
	}
	
	/**
	 * Delegates to deleteUserFromGroup with a null userId. When no one is logged in it is skipped
	 * with no callback.
	 */
	public void quitFromGroup(final Context context, String groupId, final LoadListener<Boolean> listener) {
		if (UserManager.getInstance().isLoggedIn()) {
			deleteUserFromGroup(context, groupId, null, listener);
		}
	}
	
	public void createGroup(final Context context, Group group, final LoadListener<Group> listener) {
		// A null group is skipped the same silent way as a missing login.
		if (UserManager.getInstance().isLoggedIn() && group != null) {
			String userId = UserManager.getInstance().getUser().getID();
			// The reply is parsed into a new Group; the group passed in is not updated.
			RequestManager.parseUrl(context, HTTPManager.HttpMethod.POST, String.format("/users/%s/groups", userId), group.getPostValues(), new RequestManagerListener<JSONObject>() {

				@Override
				public void onSuccess(JSONObject result) {
					Group createdGroup = Group.createGroupFromJSON(context, result);
					if (listener != null) {
						listener.onLoaded(createdGroup);
					}
				}

				@Override
				public void onFail(Exception ex) {
					if (listener != null) {
						listener.onLoadingFailed(ex);
					}
				}
			});
		}
	}
	
	
	/**
	 * Has no login check. group must be non-null; its id is formatted into the PUT path, so a null
	 * id gives /groups/null.
	 */
	public void modifyGroup(final Context context, Group group, final LoadListener<Group> listener) {
		RequestManager.parseUrl(context, HTTPManager.HttpMethod.PUT, String.format("/groups/%s", group.getId()), group.getPostValues(), new RequestManagerListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject result) {
				Group updatedGroup = Group.createGroupFromJSON(context, result);
				if (listener != null) {
					listener.onLoaded(updatedGroup);
				}
			}

			@Override
			public void onFail(Exception ex) {
				if (listener != null) {
					listener.onLoadingFailed(ex);
				}
			}
		});
	}
}
