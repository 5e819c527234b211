/*
 * Form for creating a product or editing an existing one. When a "productID" extra arrives, the
 * product is fetched; on success, listeners are attached and every field is filled from it.
 * Without that extra the form starts empty. Categories load separately from initComponents, and
 * whichever of the product or the categories arrives second runs setSpinners, so the category and
 * type selections come out right in either order. Saving reads all fields into a new Product and
 * updates or uploads it depending on whether a product was loaded. It then patches the producer's
 * cached product list in UserManager and closes the screen.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lorbevel.km30.hu.UI.SAutoBgButton;
import com.lorbevel.km30.hu.dialogs.PreviewDialog;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.BadgeManager;
import com.lorbevel.km30.hu.managers.CategoryManager;
import com.lorbevel.km30.hu.managers.ProductManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.Category;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.Type;
import com.lorbevel.km30.hu.objects.UserProducer;
import com.lorbevel.km30.hu.utils.UtilConverter;
import com.lorbevel.km30.hu.utils.Utils;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyProductsUpdate extends BaseActivity {

	/**
	 * Request code handed to startActivityForResult when the image chooser opens.
	 */
	private static final int PRODUCT_IMAGE = 1;

	/* Layout */
	private ImageLoader imageLoader;
	private ImageView productImage;
	private Button modifyPictureButton;
	private LinearLayout badgeContainer;
	private Button addBadgeButton;
	private SAutoBgButton activateButton, previewButton, saveButton;
	private Spinner categorySpinner, typeSpinner, currencySpinner;
	private EditText nameEdit, priceEdit, unitEdit, discountEdit,
			descriptionEdit, tagsEdit;

	/* Data */
	private List<Badge> badgeList;
	/**
	 * Starts true so a new product is active; the activate button flips it, and getActive sends it
	 * as "true" or "false".
	 */
	private Boolean active = true;

	/**
	 * categoryAdapter is built once when categories load; typeAdapter is rebuilt on every category
	 * change.
	 */
	private ArrayAdapter<String> typeAdapter, categoryAdapter;

	/**
	 * categoryList and categories hold the loaded categories in the order the category spinner
	 * shows them. categoryList and typeList stay empty while no categories have arrived.
	 */
	private List<Category> categoryList = new ArrayList<Category>();
	private List<Type> typeList = new ArrayList<Type>();

	/**
	 * Non-null only after an existing product has loaded; saveChanges uses that to choose between
	 * update and upload.
	 */
	private Product currentProduct;
	private String productID;
	/**
	 * The loader's category list, which the category spinner listener indexes by position.
	 * Positions match because categoryNames is built from it in the same order. Null until
	 * categories load.
	 */
	private List<Category> categories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		savedInstanceState.putBoolean("needDrawer", true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_products_upload);

		initComponents();
		try {
			// When the activity was started without extras, getExtras returns null and this call
			// throws; the catch leaves productID null, which means a new product.
			productID = getIntent().getExtras().getString("productID");
		} catch (Exception e) {
		}
		if (productID != null) {
			toggleLoadingView(true);
			try {
				ProductManager.getInstance().getProductById(this, productID,
						new LoadListener<Product>() {

							@Override
							public void onLoaded(Product result) {
								toggleLoadingView(false);
								currentProduct = result;
								// Listeners are attached only after the product has arrived, so
								// saving an edited product always finds currentProduct set.
								setListeners();
								setContent();
							}

							@Override
							public void onLoadingFailed(Exception ex) {
								toggleLoadingView(false);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			setListeners();
	}

	private void initComponents() {
		imageLoader = ImageLoader.getInstance(this);

		/* Layout */
		productImage = (ImageView) findViewById(R.id.fragment_upload_image_picture);
		modifyPictureButton = (Button) findViewById(R.id.fragment_upload_button_modify_picture);
		badgeList = new ArrayList<Badge>();
		badgeContainer = (LinearLayout) findViewById(R.id.fragment_upload_layout_badge_container);
		addBadgeButton = (Button) findViewById(R.id.fragment_upload_button_addbadge);
		activateButton = (SAutoBgButton) findViewById(R.id.fragment_upload_button_activate);
		previewButton = (SAutoBgButton) findViewById(R.id.fragment_upload_button_preview);
		saveButton = (SAutoBgButton) findViewById(R.id.fragment_upload_button_save);
		categorySpinner = (Spinner) findViewById(R.id.fragment_upload_spinner_category);
		typeSpinner = (Spinner) findViewById(R.id.fragment_upload_spinner_type);
		// The category spinner is looked up just above because the load callback sets its adapter
		// and, once a product is present, its selection.
		setCategoryContent();
		nameEdit = (EditText) findViewById(R.id.fragment_upload_edit_name);
		priceEdit = (EditText) findViewById(R.id.fragment_upload_edit_price);
		currencySpinner = (Spinner) findViewById(R.id.fragment_upload_spinner_currency);
		unitEdit = (EditText) findViewById(R.id.fragment_upload_edit_unit);
		discountEdit = (EditText) findViewById(R.id.fragment_upload_edit_discount);
		descriptionEdit = (EditText) findViewById(R.id.fragment_upload_edit_description);
		tagsEdit = (EditText) findViewById(R.id.fragment_upload_edit_tags);
	}

	private void setContent() {
		setImage();
		setImageTextView();
		setBadges();
		setActiveButton();
		// setSpinners does nothing while categories have not loaded; the category callback runs it
		// again later.
		setSpinners();
		setProductName();
		setProductPrice();
		setProductCurrency();
		setProductUnit();
		setProductDescription();
		setProductDiscount();
		setProductTags();
	}

	private void setListeners() {
		modifyPictureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				capturePhoto(PRODUCT_IMAGE);
			}
		});
		addBadgeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProductBadgeList();
			}
		});
		activateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips active and shows the action the next tap would take. Inactive
				// gives pink with the activate text, and active gives green with the inactivate
				// text, the same pairs setActiveButton uses.
				if (active) {
					active = false;
					activateButton.setBackgroundColor(getResources().getColor(
							R.color.pink));
					activateButton.setText(getResources().getString(
							R.string.product_upload_activate_product));
				} else {
					active = true;
					activateButton
							.setBackgroundColor(getResources().getColor(
									R.color.green));
					activateButton.setText(getResources().getString(
							R.string.product_upload_inactivate_product));
				}
			}
		});
		previewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preview gets a Product built from the current field values, not the loaded
				// product, plus the bitmaps now shown for the badges and the picture.
				new PreviewDialog(ActivityMyProductsUpdate.this, getProduct(),
						getBadgeImages(), getProductImageBitmap()).show();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a category rebuilds the type spinner from that category's types.
				setTypeContent(categories.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setImage() {
		imageLoader.displayImage(currentProduct.getPicture(), productImage,
				IConstants.DEFAULT_PRODUCT_PICTURE);
	}

	private void setImageTextView() {
		// A null or empty picture path counts as no picture, so the button offers to add one
		// rather than modify it.
		if (currentProduct.getPicture() != null
				&& !currentProduct.getPicture().equals(""))
			modifyPictureButton
					.setText(getString(R.string.product_upload_modify_picture));
		else
			modifyPictureButton
					.setText(getString(R.string.product_upload_add_picture));
	}

	private void setBadges() {
		// Each badge goes through addBadge, which records it in badgeList as well as adding its
		// image.
		for (Badge badge : currentProduct.getBadges())
			addBadge(badge);
	}

	private void setActiveButton() {
		active = currentProduct.isActive();
		if (currentProduct.isActive()) {
			activateButton.setBackgroundColor(getResources().getColor(
					R.color.green));
			activateButton.setText(getResources().getString(
					R.string.product_upload_inactivate_product));
		} else {
			activateButton.setBackgroundColor(getResources().getColor(
					R.color.pink));
			activateButton.setText(getResources().getString(
					R.string.product_upload_activate_product));
		}
	}

	private void setSpinners() {
		// Matches the product's category by ID, then selects it by the name's position in the
		// adapter; with categoryList still empty the loop does nothing. Example: a categoryId of
		// "7" matching a category named "Fruit" that is third in the list selects position 2 and
		// loads Fruit's types.
		if (currentProduct.getCategoryId() != null) {
			for (Category cat : categoryList) {
				if (cat.getID().equals(currentProduct.getCategoryId())) {
					categorySpinner.setSelection(categoryAdapter
							.getPosition(cat.getName()));
					setTypeContent(cat);
					break;
				}
			}
		}
	}

	private void setProductName() {
		nameEdit.setText(currentProduct.getName());
	}

	private void setProductPrice() {
		priceEdit.setText(currentProduct.getPrice());
	}

	private void setProductCurrency() {
		// Selects the entry whose text equals the product's currency string;
		// ArrayAdapter.getPosition gives -1 when no entry matches.
		currencySpinner
				.setSelection(((ArrayAdapter<String>) currencySpinner
						.getAdapter()).getPosition(currentProduct.getCurrency()));
	}

	private void setProductUnit() {
		unitEdit.setText(currentProduct.getUnit());
	}

	private void setProductDescription() {
		descriptionEdit.setText(currentProduct.getDescription());
	}

	private void setProductDiscount() {
		discountEdit.setText(currentProduct.getDiscount());
	}

	private void setProductTags() {
		tagsEdit.setText(currentProduct.getTags());
	}

	private String getActive() {
		return active.toString();
	}

	private String getCategoryID() {
		// Maps the selected category name back to its ID. With duplicate names the first one in
		// categoryList wins, and null comes back when nothing matches.
		for (Category category : categoryList) {
			if (categorySpinner.getSelectedItem().toString()
					.equals(category.getName()))
				return category.getID();
		}
		return null;
	}

	private String getTypeID() {
		// Same name-to-ID lookup over the types of the category now shown, returning null when no
		// type matches.
		for (Type type : typeList) {
			if (typeSpinner.getSelectedItem().toString().equals(type.getName()))
				return type.getID();
		}
		return null;
	}

	private String getName() {
		return nameEdit.getText().toString();
	}

	private String getPrice() {
		return priceEdit.getText().toString();
	}

	private String getCurrency() {
		// Sends the position of the selected currency, not its text: the third entry gives "2".
		return Integer.toString(currencySpinner.getSelectedItemPosition());
	}

	private String getUnit() {
		return unitEdit.getText().toString();
	}

	private String getDescription() {
		return descriptionEdit.getText().toString();
	}

	private String getDiscount() {
		return discountEdit.getText().toString();
	}

	private String getTags() {
		return tagsEdit.getText().toString();
	}

	private void setCategoryContent() {
		CategoryManager.getInstance().getCategories(this,
				new LoadListener<List<Category>>() {

					@Override
					public void onLoaded(List<Category> result) {
						// categories, categoryList and categoryNames end up in the same order, so
						// a spinner position indexes any of them.
						categories = result;
						List<String> categoryNames = new ArrayList<String>();
						categoryList = new ArrayList<Category>();
						for (Category category : result) {
							categoryList.add(category);
							categoryNames.add(category.getName());
						}

						categoryAdapter = new ArrayAdapter<String>(
								ActivityMyProductsUpdate.this,
								android.R.layout.simple_spinner_item,
								categoryNames);
						categoryAdapter
								.setDropDownViewResource(android.R.layout.simple_list_item_1);
						categorySpinner.setAdapter(categoryAdapter);
						// A product that arrived first gets its category and type selected now.
						if (currentProduct != null)
							setSpinners();
					}

					@Override
					public void onLoadingFailed(Exception ex) {

					}
				});
	}

	private void setTypeContent(Category category) {
		List<String> typeNames = new ArrayList<String>();
		// typeList is replaced, not appended to, so getTypeID only sees the types of the category
		// now shown.
		typeList = new ArrayList<Type>();
		for (Type t : category.getTypes()) {
			typeNames.add(t.getName());
			typeList.add(t);
		}
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeNames);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_1);
		typeSpinner.setAdapter(typeAdapter);

		// The product's type is selected only when it belongs to this category; otherwise the
		// spinner keeps its default entry.
		if (currentProduct != null && currentProduct.getTypeId() != null) {
			for (Type itemType : typeList) {
				if (itemType.getID().equals(currentProduct.getTypeId())) {
					typeSpinner.setSelection(typeAdapter.getPosition(itemType
							.getName()));
					return;
				}
			}
		}
	}

	private void addBadge(final Badge badge) {
		ImageView image = new ImageView(this);
		image.setAdjustViewBounds(true);
		image.setPadding(5, 5, 5, 5);
		imageLoader.displayImage(badge.getPicture(), image,
				IConstants.DEFAULT_BADGE_PICTURE);
		// badgeList and the container's image views grow together, and the click listener below
		// removes a badge from both, so they stay in step.
		badgeList.add(badge);
		badgeContainer.addView(image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// List.remove drops the first element equal to this badge.
				badgeList.remove(badge);
				badgeContainer.removeView(view);
			}
		});
	}

	private void showProductBadgeList() {
		// The current badgeList is passed along, and each badge picked comes back through
		// addBadge.
		BadgeManager.getInstance().showProductBadgeList(this, badgeList,
				new BadgeManager.OnBadgeSelected() {

					@Override
					public void onBadgeSelected(Badge badge) {
						addBadge(badge);
					}
				});
	}

	public List<Bitmap> getBadgeImages() {
		List<Bitmap> list = new ArrayList<Bitmap>();
		ImageView imageView;
		// Bitmaps come back in the order the badge images sit in the container, each taken from
		// its drawable as a BitmapDrawable.
		int childcount = badgeContainer.getChildCount();
		for (int i = 0; i < childcount; i++) {
			imageView = (ImageView) badgeContainer.getChildAt(i);
			list.add(((BitmapDrawable) imageView.getDrawable()).getBitmap());
		}
		return list;
	}

	public Bitmap getProductImageBitmap() {
		try {
			// Returns null when the view has no drawable or it is not a BitmapDrawable, since
			// either makes this line throw.
			return ((BitmapDrawable) productImage.getDrawable()).getBitmap();
		} catch (Exception e) {
			return null;
		}
	}

	public List<Badge> getProductBadges() {
		// Returns the field itself, so the built Product shares the activity's badge list.
		return badgeList;
	}

	/* Image processing */
	/**
	 * Opens the image chooser
	 */
	private void capturePhoto(int requestCode) {
		Intent intent = Utils.showImageChooser(this);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Result of the image chooser
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the first element of the result, a Bitmap, is used, and it replaces the shown
		// picture; a null result leaves the picture unchanged.
		List<Object> list = Utils.handleImageChoosing(this, data);
		if (list != null) {
			Bitmap photo = (Bitmap) list.get(0);
			productImage.setImageBitmap(photo);
		}
	}

	/**
	 * Drops its badge from badgeList and removes the clicked view from the container, the same
	 * steps as the listener set in addBadge.
	 */
	class OnBadgeImageClick implements View.OnClickListener {
		private Badge b;

		public OnBadgeImageClick(Badge b) {
			this.b = b;
		}

		@Override
		public void onClick(View view) {
			badgeList.remove(b);
			badgeContainer.removeView(view);
		}
	}

	private void saveChanges() {
		// A loaded product means an edit; otherwise the form saves a new product.
		if (currentProduct != null) {
			updateProduct();
		} else
			uploadProduct();
	}

	private Product getProduct() {
		// The ID is null for a new product. The picture is the bitmap shown in productImage,
		// converted with UtilConverter.bitmapToString, or null when there is none; the other
		// values come from the form fields.
		Product product = new Product(
				this,
				currentProduct != null ? currentProduct.getID() : null,
				getCategoryID(),
				getTypeID(),
				getName(),
				getProductImageBitmap() == null ? null : UtilConverter
						.bitmapToString(getProductImageBitmap()), 
						getPrice(), getCurrency(), getUnit(), 
						getDiscount(), getTags(), getDescription(), null, null, getActive(), null);
		product.setBadges(getProductBadges());
		return product;
	}

	private void uploadProduct() {
		toggleLoadingView(true);
		ProductManager.getInstance().uploadProduct(this, getProduct(),
				new LoadListener<Product>() {

					@Override
					public void onLoadingFailed(Exception ex) {
						// On failure the loading view is hidden and the form stays open with its
						// input.
						toggleLoadingView(false);
					}

					@Override
					public void onLoaded(Product result) {
						((UserProducer) UserManager.getInstance().getUser())
								.getProducts().add(result);
						toggleLoadingView(false);
						finish();
					}
				});
	}

	private void updateProduct() {
		toggleLoadingView(true);
		ProductManager.getInstance().updateProduct(this, getProduct(),
				new LoadListener<Product>() {

					@Override
					public void onLoadingFailed(Exception ex) {
						toggleLoadingView(false);
					}

					@Override
					public void onLoaded(Product result) {
						List<Product> list = ((UserProducer) UserManager
								.getInstance().getUser()).getProducts();
						// Replaces the cached entry whose ID matches the saved result; if none
						// matches, the list stays as it was.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getID().equals(result.getID())) {
								list.set(i, result);
								break;
							}
						}
						toggleLoadingView(false);
						finish();
					}
				});
	}
}
