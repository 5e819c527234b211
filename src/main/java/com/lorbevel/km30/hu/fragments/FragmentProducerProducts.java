/*
 * Lists the products of the producer from the hosting ActivityProducer and narrows them with two
 * spinners, first by category, then by type. Categories load asynchronously from CategoryManager.
 * Choosing a category rebuilds the type spinner from that category's types and resets the type
 * choice. Each selection calls filterList, which rebuilds the list adapter from the full product
 * list. Both spinners start with an "all" entry whose empty id means no filter at that level.
 */
package com.lorbevel.km30.hu.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.activities.ActivityProduct;
import com.lorbevel.km30.hu.adapters.BaseListAdapter;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.CategoryManager;
import com.lorbevel.km30.hu.objects.Category;
import com.lorbevel.km30.hu.objects.Product;
import com.lorbevel.km30.hu.objects.Type;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentProducerProducts extends Fragment {
	/**
	 * Set in onAttach and used for adapters and strings, including inside the category load
	 * callback.
	 */
	private Context context;
	
	private UserProducer producer;
	
	/**
	 * Rebuilt on every category change; index i matches type spinner position i.
	 */
	private List<Type> listType;
	/**
	 * Index i matches category spinner position i, with the "all" entry at index 0.
	 */
	private List<Category> listCategories;
	/**
	 * A null value means no type filter, and so does the "all" entry's empty id.
	 */
	private Type chosenType;
	private Category chosenCategory;
	
	private ListView listView;
	private ArrayAdapter<String> categoryAdapter;
	private ArrayAdapter<String> typeAdapter;
	private Spinner categorySpinner;
	private Spinner typeSpinner;
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		producer = ((ActivityProducer)activity).getProducer();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_producer_products, container, false);
			
		initComponents(view);
		setListeners();
		
		set(producer);
		return view;
	}
	
	/**
	 * Must run before setListeners, which uses the views found here. listCategories is created
	 * before loadCategories so that the callback has a list to add to.
	 */
	private void initComponents(View view) {
		listView = (ListView) view.findViewById(R.id.fragment_producer_products_list);
		categorySpinner = (Spinner) view.findViewById(R.id.fragment_producer_products_spinner_category);
		typeSpinner = (Spinner) view.findViewById(R.id.fragment_producer_products_spinner_type);
		
		listCategories = new ArrayList<>();
		
		loadCategories();
	}
	
	private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Intent intent = new Intent(getActivity(), ActivityProduct.class);
                // Reads from the adapter currently on the list, so the position maps into the
                // filtered list, not the full one.
                intent.putExtra(ActivityProduct.PRODUCT_ID, ((Product) listView.getAdapter().getItem(position)).getID());
                startActivity(intent);
            }

        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position lines up with listCategories because the adapter was built from it in the
                // same order. Position 0 is the "all categories" entry.
                chosenCategory = listCategories.get(position);
                // Cleared so that the previous category's type does not filter the new category in
                // the filterList call that follows.
                chosenType = null;
                // Rebuilds the type spinner so that it offers only the types of the chosen
                // category.
                fillTypeSpinner(listCategories.get(position));
                filterList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position lines up with listType. Position 0 is the "all types" entry.
                chosenType = listType.get(position);
                filterList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

	/**
	 * Shows every product before any spinner selection narrows the list.
	 */
	private void set(UserProducer producer) {
        setListViewContent(producer.getProducts());
	}
	
	private void setListViewContent(List<Product> list) {
        // Each call replaces the adapter rather than updating the existing one.
        listView.setAdapter(new BaseListAdapter(context, list));
	}

    private void loadCategories() {
        CategoryManager.getInstance().getCategories(context, new LoadListener<List<Category>>() {

            @Override
            public void onLoaded(List<Category> result) {
                // An entry with an empty id goes first, so spinner position 0 means no category
                // filter; filterList treats an empty id as "all".
                // context, not getActivity(): the answer can come after the user has left.
                listCategories.add(new Category("", context.getResources().getString(R.string.all_categories), ""));
                // The loaded categories follow the "all" entry in the order received, which keeps
                // spinner positions aligned with list indexes.
                listCategories.addAll(result);

                categoryAdapter = new ArrayAdapter<>(
                        context,
                        android.R.layout.simple_spinner_dropdown_item,
                        getCategoryNames(listCategories));
                // Dropdown rows use the plain list item layout, while the closed spinner uses the
                // dropdown item layout passed above.
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

                categorySpinner.setAdapter(categoryAdapter);
            }

            @Override
            public void onLoadingFailed(Exception ex) {

            }
        });
    }
	
	/**
	 * Mirrors loadCategories for types. An "all" entry with an empty id goes first, then the
	 * category's types follow, so position 0 removes the type filter.
	 */
	private void fillTypeSpinner(Category category) {
		listType = new ArrayList<>();
		listType.add(new Type("", getActivity().getResources().getString(R.string.all_types)));
		listType.addAll(category.getTypes());

        typeAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                getTypeNames(listType));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        typeSpinner.setAdapter(typeAdapter);

    }

    /**
     * Filters in two steps. An empty category id shows everything. Otherwise a product must match
     * the category id, and must also match the type id unless chosenType is null or has an empty
     * id. For example, category A with type T keeps only products of category A and type T, while
     * choosing "all types" keeps every product of category A.
     */
    private void filterList() {
        if (chosenCategory.getID().equals(""))
            setListViewContent(producer.getProducts());
        else {
            List<Product> products = new ArrayList<Product>();
            for (Product product : producer.getProducts()) {
                if (product.getCategoryId().equals(chosenCategory.getID())) {
                    if (chosenType == null || chosenType.getID().equals(""))
                        products.add(product);
                    else {
                        if (product.getTypeId().equals(chosenType.getID()))
                            products.add(product);
                    }
                }
            }
            setListViewContent(products);
            // The no-results toast appears only when a category filter is applied; the unfiltered
            // branch never shows it, even when the producer has no products.
            if (products.isEmpty())
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.exception_no_results), Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Returns names in the same order as the list, so spinner positions match list indexes.
	 */
	private List<String> getCategoryNames(List<Category> objects) {
        List<String> list = new ArrayList<String>();
        for (Category object : objects)
            list.add(object.getName());
        return list;
    }

    /**
     * Works like getCategoryNames, but for types, keeping the type spinner aligned with listType.
     */
    private List<String> getTypeNames(List<Type> objects) {
        List<String> list = new ArrayList<String>();
        for (Type object : objects)
            list.add(object.getName());
        return list;
    }
}
