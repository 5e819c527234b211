/*
 * Shows one product through a profile fragment declared in the layout. onCreate finds the
 * fragment, reads the product id from the intent and asks ProductManager for that product. On
 * success the product is stored and handed to the fragment; on failure, or with no id, the screen
 * closes. The fragment's callbacks either start a phone call or open ActivityProducer for a
 * producer id.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorbevel.km30.hu.fragments.FragmentProductProfile;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.ProductManager;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.utils.UtilIntentProvider;

import hu.km30.R;

public class ActivityProduct extends BaseActivity implements FragmentProductProfile.OnProductFragmentClick {

  public static final String PRODUCT_ID = "productID";

  private FragmentProductProfile fragmentProductProfile;

  private Product product;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    if (savedInstanceState == null) {
      savedInstanceState = new Bundle();
    }
    // Written before super.onCreate so that BaseActivity receives the flag in the bundle; a null
    // bundle is replaced first.
    savedInstanceState.putBoolean("needDrawer", true);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product);

    toggleLoadingView(true);
    // The fragment is looked up before the request starts, so the field is already set by the time
    // onLoaded passes it the product.
    initComponents();

    String productID = null;

    // get product ID
    if (getIntent().getExtras() != null) {
      productID = getIntent().getExtras().getString(PRODUCT_ID);
    }

    // cast product from cache or download
    if (productID != null) {
      ProductManager.getInstance().getProductById(this, productID, new LoadListener<Product>() {
        @Override
        public void onLoaded(Product result) {
          toggleLoadingView(false);

          product = result;
          // The fragment gets the same object that is kept in product and returned by getProduct.
          fragmentProductProfile.set(result);
        }

        @Override
        public void onLoadingFailed(Exception e) {
          toggleLoadingView(false);
          // Nothing to show, as without an ID.
          finish();
        }
      });
    } else {
      finish();
    }
  }

  private void initComponents() {
    fragmentProductProfile = (FragmentProductProfile) getSupportFragmentManager()
        .findFragmentById(R.id.activity_product_profile_fragment);
  }

  public void onFBShareClick(View view) {
    fbShareClick(product);
  }

  public void onFBLikeClick(View view) {

  }

  public Product getProduct() {
    // null until the load has succeeded.
    return product;
  }

  @Override
  public void OnCallProducerClick(String phone) {
    startActivity(UtilIntentProvider.getCallIntent(phone));
  }

  @Override
  public void OnProducerPictureClick(String producerId) {
    Intent toProducerActivityIntent = new Intent(ActivityProduct.this, ActivityProducer.class);
    // The id travels under ActivityProducer's own key, which that screen reads in its onCreate.
    toProducerActivityIntent.putExtra(ActivityProducer.PRODUCER_ID, producerId);
    startActivity(toProducerActivityIntent);
  }
}
