/*
 * Shows the signed-in user's products in a list when that user is a producer. Tapping a product
 * opens ActivityMyProductsUpdate with its ID as the "productID" extra; the add menu item opens the
 * same screen with no extra. The search fragment's callbacks swap in a filtered list or reset it,
 * and onResume redraws the list so changes the update screen made to the cached product list show
 * on return.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorbevel.km30.hu.adapters.BaseListAdapter;
import com.lorbevel.km30.hu.fragments.FragmentMyProductsSearch;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.Utils;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyProducts extends BaseActivity implements
		FragmentMyProductsSearch.OnFragmentMyProductsSearch {
	/**
	 * Stays null for a user who is not a producer; filterList and onResume check for that before
	 * using it.
	 */
	private BaseListAdapter<Product> adapter;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fresh Bundle is made when nothing was saved, so the drawer flag can still be passed to
		// super.onCreate.
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		savedInstanceState.putBoolean("needDrawer", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_products);

		initComponents();
		setListeners();
	}

	private void initComponents() {
		listView = (ListView) findViewById(R.id.activity_my_products_list);
		User user = UserManager.getInstance().getUser();
		if (user.isProducer()) {
			adapter = new BaseListAdapter<Product>(this,
					((UserProducer) user).getProducts());
			listView.setAdapter(adapter);
		}
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityMyProducts.this,
						ActivityMyProductsUpdate.class);
				// ActivityMyProductsUpdate reads this extra to load and edit the existing product
				// instead of opening an empty form.
				intent.putExtra("productID", ((Product) adapter
						.getItem(position)).getID());
				startActivity(intent);
			}
		});
	}

	@Override
	public void OnSearchClick(String searchString) {
		// An empty search string leaves the list as it is.
		if (searchString.length() > 0)
			filterList(searchString);
	}

	@Override
	public void OnSearchNoCondition() {
		filterList(null);
	}

	/* OPTION MENU */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		case R.id.menu_product_add:
			// No productID extra is added, so the update screen opens an empty form and saves a
			// new product.
			Intent intent = new Intent(this, ActivityMyProductsUpdate.class);
			startActivity(intent);
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	public void filterList(String filter) {
		// Filters always start from the user's full product list, so successive searches do not
		// narrow each other. A user who is not a producer has no list to filter.
		if (adapter == null)
			return;
		if (filter != null) {
			List<Product> newList = new ArrayList<Product>();
			for (Product p : ((UserProducer) UserManager.getInstance()
					.getUser()).getProducts()) {
				if (Utils.checkContent(p, filter)) {
					newList.add(p);
				}
			}
			adapter.setList(newList);
		} else
			adapter.setList(null);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The update screen adds or replaces entries in the producer's cached product list before
		// it finishes, so the list is redrawn on return.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

}
