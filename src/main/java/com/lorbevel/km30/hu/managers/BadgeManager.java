/*
 * Loads the producer and product badge lists from the server and caches each list in this
 * singleton after its first successful load. It then offers a chooser dialog that hides the badges
 * already selected. Each getter answers from its cache when it is filled. Otherwise it requests
 * the array endpoint, unwraps each element's Badge node, stores the list and hands it on. The show
 * methods chain a getter into createBadgeDialog, which filters a copy through getAvailableList.
 */
package com.lorbevel.km30.hu.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rainy.networkhelper.HTTPManager;
import com.rainy.networkhelper.JSONUtils;
import com.lorbevel.km30.hu.adapters.BadgeListAdapter;
import com.lorbevel.km30.hu.interfaces.IObjects;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.RequestManager.RequestManagerListener;
import com.lorbevel.km30.hu.objects.Badge;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class BadgeManager {

	/**
	 * Created on the first getInstance call; synchronized there, so concurrent first calls still
	 * build one instance.
	 */
	private static BadgeManager uniqInstance;

	/**
	 * Stays null until a load succeeds, so a failed request is retried on the next call. Callers
	 * receive this list itself rather than a copy.
	 */
	private List<Badge> producerBadges;
	private List<Badge> productBadges;
	
	private BadgeManager() {
		
	}
	
	public static synchronized BadgeManager getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new BadgeManager();
		}
		
		return uniqInstance;
	}
	
	public void getProducerBadges(final Context context, final LoadListener<List<Badge>> listener) {

		// A cache hit answers without a request. With a null listener the call does nothing.
		if (producerBadges != null) {
			if (listener != null) {
				listener.onLoaded(producerBadges);
			}
			return;
		}
		
		// If two calls arrive before the first response, both send a request, and whichever
		// succeeds last replaces the cached list.
		RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET, "/producers/badges", null, new RequestManagerListener<List<JSONObject>>() {

			@Override
			public void onSuccess(List<JSONObject> result) {
				producerBadges = new ArrayList<Badge>();
				
				// create the producer badges objects
				for (JSONObject jsonObject : result) {
					// Each element wraps its badge, as in {"Badge":{...}}, so the inner object is
					// pulled out before parsing.
					Badge badge = Badge.createBadgeFromJSON(context, JSONUtils.getJSONObject(jsonObject, IObjects.JSON_NODE_BADGE));
					producerBadges.add(badge);
				}
				
				if (listener != null) {
					listener.onLoaded(producerBadges);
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
	
	public void getProductBadges(final Context context, final LoadListener<List<Badge>> listener) {

		if (productBadges != null) {
			if (listener != null) {
				listener.onLoaded(productBadges);
			}
			
			return;
		}
		
		RequestManager.parseUrlArray(context, HTTPManager.HttpMethod.GET, "/products/badges", null, new RequestManagerListener<List<JSONObject>>() {

			@Override
			public void onSuccess(List<JSONObject> result) {
				productBadges = new ArrayList<Badge>();
				
				// create the product badges objects
				for (JSONObject jsonObject : result) {
					Badge badge = Badge.createBadgeFromJSON(context, JSONUtils.getJSONObject(jsonObject, IObjects.JSON_NODE_BADGE));
					productBadges.add(badge);
				}
				
				if (listener != null) {
					listener.onLoaded(productBadges);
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
	 * Shows the product badge chooser once the list is loaded. If loading fails or listener is
	 * null, no dialog appears and nothing is reported.
	 */
	public void showProductBadgeList(final Context context, final List<Badge> selectedBadges, final OnBadgeSelected listener) {
		getProductBadges(context, new LoadListener<List<Badge>>() {
			
			@Override
			public void onLoadingFailed(Exception e) {
				
			}
			
			@Override
			public void onLoaded(List<Badge> result) {
				if (listener != null) {
					createBadgeDialog(context, result, selectedBadges, listener).show();
				}
			}
		});
	}
	
	/**
	 * Same flow as showProductBadgeList, using the producer badges.
	 */
	public void showProducerBadgeList(final Context context, final List<Badge> selectedBadges, final OnBadgeSelected listener) {
		getProducerBadges(context, new LoadListener<List<Badge>>() {
			
			@Override
			public void onLoadingFailed(Exception e) {
				
			}
			
			@Override
			public void onLoaded(List<Badge> result) {
				if (listener != null) {

					createBadgeDialog(context, result, selectedBadges, listener).show();
				}
			}
		});
	}
	
	public interface OnBadgeSelected {
		public void onBadgeSelected(Badge badge);
	}

    private AlertDialog createBadgeDialog(Context context, final List<Badge> all, final List<Badge> selected, final OnBadgeSelected listener) {

        // Works on a copy, so the removals in getAvailableList leave the cached list intact. The
        // adapter and the click handler both index this same filtered copy.
        final List<Badge> list = new ArrayList<Badge>(all);

        BadgeListAdapter adapter = new BadgeListAdapter(context, R.layout.layout_badge_list_item, getAvailableList(list, selected));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // When every badge is already selected, the dialog shows only a title and no rows.
        if (adapter.getCount()<1) {
            builder.setTitle(context.getResources().getString(R.string.no_more_item));
        } else {
            builder.setTitle(context.getResources().getString(R.string.please_choose));
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    listener.onBadgeSelected(list.get(item));
                    dialog.dismiss();
                }
            });
        }
        return builder.create();
    }

    /**
     * Removes from all, in place, each badge whose id equals a selected badge's id, then returns
     * all; for example, all [A,B,C] with selected [B] gives [A,C]. The break right after remove
     * stops iterating the changed list, which would otherwise throw
     * ConcurrentModificationException. It also means only the first match per selected badge is
     * removed. An exception from a pair, such as a null id, skips that pair.
     */
    private List<Badge> getAvailableList(List<Badge> all, List<Badge> selected) {
        for (Badge selectedBadge : selected) {
            for (Badge badge : all) {
                try {
                    if (selectedBadge.getBadgeID().equals(badge.getBadgeID())) {
                        all.remove(badge);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        return all;
    }
	
	
	
	
}
