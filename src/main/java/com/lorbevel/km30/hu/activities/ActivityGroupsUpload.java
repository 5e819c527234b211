/*
 * Creates a group or edits an existing one from a name and a description field. When the intent
 * carries a group id, the group is fetched first and the fields are filled in; otherwise the
 * screen starts empty. On save both fields are checked, then a create or a modify request is sent
 * with the activity itself as the listener. Success closes the screen; failure leaves it open with
 * the typed text intact.
 */
package com.lorbevel.km30.hu.activities;

import android.os.Bundle;
import android.view.View;

import com.lorbevel.km30.hu.UI.StyledEditText;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.interfaces.Validator;
import com.lorbevel.km30.hu.managers.GroupManager;
import com.lorbevel.km30.hu.objects.Group;
import com.lorbevel.km30.hu.utils.UtilInputChecker;

import hu.km30.R;

public class ActivityGroupsUpload extends BaseActivity implements Validator, LoadListener<Group> {

    private StyledEditText nameText;
    private StyledEditText descriptionText;
    /**
     * Null means create mode; it becomes non-null only when the group has been loaded for editing.
     */
    private Group group = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("needDrawer", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_upload);
        nameText = (StyledEditText) findViewById(R.id.activity_group_upload_name);
        descriptionText = (StyledEditText) findViewById(R.id.activity_group_upload_description);
        String groupId = getIntent().getStringExtra(ActivityGroupDetail.GROUP_ID);
        // Without an id the fields stay empty and a save creates a new group.
        if (groupId != null) loadGroup(groupId);
    }

    private void loadGroup(String groupId) {
        toggleLoadingView(true);
        GroupManager.getInstance().getGroupById(this, groupId, new LoadListener<Group>() {
            @Override
            public void onLoaded(Group result) {
                // Stored before the fields are filled, so a later save takes the modify branch
                // with this group's id.
                group = result;
                toggleLoadingView(false);
                nameText.setText(result.getName());
                descriptionText.setText(result.getDescription());
            }

            @Override
            public void onLoadingFailed(Exception ex) {
                toggleLoadingView(false);
                // Without the group, a save would create a second one instead of editing it.
                finish();
            }
        });
    }

    public void savePressed(View v) {
        ValidationResult validationResult = validate();
        if (validationResult == ValidationResult.OK) {
            toggleLoadingView(true);
            if (group == null) {
                // Not kept in group, so a save after a failed create creates again.
                GroupManager.getInstance().createGroup(this, new Group(null, null, nameText.getText().toString(), descriptionText.getText().toString(), null), this);
            } else {
                // Rebuilt from the stored id and the current field text; the other constructor
                // arguments are passed as null.
                group = new Group(group.getId(), null, nameText.getText().toString(), descriptionText.getText().toString(), null);
                GroupManager.getInstance().modifyGroup(this, group, this);
            }
        } else {
            // Invalid input sends no request and leaves the loading view untouched.
            UtilInputChecker.handleValidationResult(this, validationResult);
        }

    }

    @Override
    public ValidationResult validate() {
        // Both fields are required; if either one is empty the result is BLANK_REQUIRED_FIELDS.
        if (!nameText.isEmpty() && !descriptionText.isEmpty()) {
            return ValidationResult.OK;
        } else {
            return ValidationResult.BLANK_REQUIRED_FIELDS;
        }
    }

    @Override
    public void onLoaded(Group result) {
        toggleLoadingView(false);
        finish();
    }

    @Override
    public void onLoadingFailed(Exception ex) {
        // Only the spinner is removed, so the user can change the fields and save again.
        toggleLoadingView(false);
    }


}
