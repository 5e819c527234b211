/*
 * Lets the user give a producer a star rating with a comment of up to 200 characters. The
 * constructor sets the layout, then initComponents finds the views and caps the comment, and
 * setListeners wires a live character counter and the save button. Save sends the rating through
 * UserManager.sendRating. On a true result it refreshes the host when that is an ActivityProducer,
 * and then closes the dialog.
 */
package com.lorbevel.km30.hu.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorbevel.km30.hu.UI.SAutoBgButton;
import com.lorbevel.km30.hu.UI.StyledTextView;
import com.lorbevel.km30.hu.UI.UIRatingLayout;
import com.lorbevel.km30.hu.activities.ActivityProducer;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Rating;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

/**
 * Show a Dialog for giving rate to producer.
 */

public class RateDialog extends Dialog {

    /********************************************************
     * Attributes
     ********************************************************/
    // Component elements
    private UIRatingLayout myRatingBar;
    private EditText editText;
    private StyledTextView textLength, maxLength;
    private SAutoBgButton saveButton;

    // Constructor parameters
    private Context context;
    private UserProducer producer;
    /**
     * One constant feeds both the visible maximum label and the LengthFilter, so the two always
     * agree.
     */
    private static final int MAX_COMMENT_LENGTH = 200;

    /********************************************************
     * Constructor
     ********************************************************/

    /**
     * 
     * Constructor method
     * 
     * @param context Calling context.
     * @param producer Producer to be rated.
     */
    public RateDialog(Context context, final UserProducer producer) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        this.producer = producer;
        // The layout comes first, because initComponents and setListeners look up views inside it.
        this.setContentView(R.layout.dialog_rate);
        this.setTitle(context.getResources().getString(R.string.dialog_rate_producer));
        initComponents();
        setListeners();
    }

    /********************************************************
     * Private methods
     ********************************************************/

    // Initialize component elements
    private void initComponents() {
        editText = (EditText) findViewById(R.id.dialog_rate_edittext);
        myRatingBar = (UIRatingLayout) findViewById(R.id.dialog_rate_ratingbar);
        textLength = (StyledTextView) findViewById(R.id.dialog_rate_message_length);
        maxLength = (StyledTextView) findViewById(R.id.dialog_rate_message_max_length);
        saveButton = (SAutoBgButton) findViewById(R.id.dialog_rate_save_button);

        maxLength.setText(Integer.toString(MAX_COMMENT_LENGTH));
        // LengthFilter cuts typed or pasted input at 200 characters, so the counter never shows
        // more than 200.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_COMMENT_LENGTH);
        this.editText.setFilters(filters);

    }

    // Set listeners to elements of the dialog
    private void setListeners() {
        // Show the current length of the comment text
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Shows the new total length after each change, for example "12" after twelve
                // characters; concatenating the empty string turns the int into text.
                textLength.setText(s.length() + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Save data to the server
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A rating of 0 means no star was picked. In that case the dialog_rate_producer
                // string is shown as a toast and nothing is sent.
                if (myRatingBar.getRating() == 0)
                    Toast.makeText(context,
                            context.getResources().getString(R.string.dialog_rate_producer),
                            Toast.LENGTH_SHORT).show();
                else {
                    // The Rating is built with null as its first and last arguments, the rating as
                    // float text (3.5 becomes "3.5") and the comment text.
                    UserManager.getInstance().sendRating(context,
                            producer.getID(),
                            new Rating(null, Float.toString(myRatingBar.getRating()), editText
                                    .getText().toString(), null),
                            new LoadListener<Boolean>() {

                                @Override
                                public void onLoaded(Boolean result) {
                                    // Only a true result closes the dialog. A false result leaves
                                    // it open with the input kept, and a failed load does nothing.
                                    if (result) {
                                        // The host is refreshed only when it is an
                                        // ActivityProducer; with any other context the dialog just
                                        // closes.
                                        if (context instanceof ActivityProducer)
                                            ((ActivityProducer) context).refresh();
                                        dismiss();
                                    }

                                }

                                @Override
                                public void onLoadingFailed(Exception e) {

                                }

                            });
                }
            }

        });

    }

}
