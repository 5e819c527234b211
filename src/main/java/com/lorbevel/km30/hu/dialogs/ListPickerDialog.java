package com.lorbevel.km30.hu.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lorbevel.km30.hu.interfaces.IConstants;

import hu.km30.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This dialog shows a predetermined list to user to pick one item. For example,
 * it is used to select the gender on register page and choosing a year on
 * birthday.
 * 
 */
public class ListPickerDialog extends Dialog implements IConstants {

    /********************************************************
     * Attributes
     ********************************************************/
    private EditText editText;
    private ListView list;
    private List<String> data;
    private Context context;

    /**
     * Number of years offered in the birth year list.
     */
    private static final int LIMIT = 100;

    /********************************************************
     * Constructor
     ********************************************************/
    /**
     * 
     * Constructor method
     * 
     * @param _context Calling context.
     * @param _category The name of the listpicker to show the correct data.
     * @param _editText The EditText that the data should be written on.
     */
    public ListPickerDialog(Context _context, final String _category,
            EditText _editText) {
        super(_context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = _context;
        this.editText = _editText;
        this.setContentView(R.layout.layout_register_list);
        // data must be filled before the adapter below is created from it.
        setListData(_category);

        list = (ListView) findViewById(R.id.layout_register_list_listview);
        list.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_expandable_list_item_1, data));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The picked text replaces the EditText's content, and the dialog closes.
                editText.setText(data.get(position));
                dismiss();
            }
        });
    }

    /********************************************************
     * Private methods
     ********************************************************/
    private void setListData(String category) {
        data = new ArrayList<String>();

        // An unknown category leaves the list empty.
        if (category.equals(LIST_PICKER_DOB_YEAR)) {
            // The newest year offered is 18 years before the current one. For current year Y, the
            // list runs from Y-18 down to Y-117: 100 entries, newest first.
            int initial = Calendar.getInstance().get(Calendar.YEAR) - 18;
            for (int i = initial; i > (initial - LIMIT); i--) {
                data.add(Integer.toString(i));
            }
        } else if (category.equals(LIST_PICKER_GENDER)) {
            TypedArray array = context.getResources().obtainTypedArray(
                    R.array.register_gender);
            for (int i = 0; i < array.length(); i++) {
                // Each entry of register_gender must be a string resource reference; a missing one
                // yields -1, and getString then throws Resources.NotFoundException.
                data.add(context.getString(array.getResourceId(i, -1)));
            }
            // The TypedArray must be recycled once read and not used afterwards.
            array.recycle();
        }
    }
}
