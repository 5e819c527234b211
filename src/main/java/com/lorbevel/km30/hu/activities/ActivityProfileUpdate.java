/*
 * Reuses the registration layout to edit the current user's account. The user taken from
 * UserManager prefills both the user form and the producer form. The register button is
 * relabelled, the delete button is shown and the conditions box starts ticked. Saving validates
 * the user form and then the producer form, which may be left empty. On success it sends a User or
 * a UserProducer to UserManager.modifyUser and closes when that call succeeds. Deleting asks for
 * confirmation before calling UserManager.deleteUser.
 */
package com.lorbevel.km30.hu.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.SAutoBgButton;
import com.lorbevel.km30.hu.fragments.FragmentRegisterProducer;
import com.lorbevel.km30.hu.fragments.FragmentRegisterUser;
import com.lorbevel.km30.hu.interfaces.LoadListener;
import com.lorbevel.km30.hu.interfaces.Validator;
import com.lorbevel.km30.hu.managers.BadgeManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.utils.UtilInputChecker;
import com.lorbevel.km30.hu.utils.UtilIntentProvider;

import hu.km30.R;

public class ActivityProfileUpdate extends BaseActivity {

  private FragmentManager fragmentMgr;

  private FragmentRegisterUser fragmentUser;
  private FragmentRegisterProducer fragmentProducer;

  private SAutoBgButton producerHeader, modifyButton, deleteAccount;
  private TextView textHeader;
  private CheckBox checkBox;

  private User user;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      savedInstanceState = new Bundle();
    }
    savedInstanceState.putBoolean("needDrawer", true);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);

    // Read before initComponents, which fills both fragments from it.
    user = UserManager.getInstance().getUser();

    initComponents();
    setListeners();
  }

  private void initComponents() {
    fragmentMgr = getSupportFragmentManager();

    fragmentUser = (FragmentRegisterUser) fragmentMgr.findFragmentById(R.id.activity_register_fragment_user);
    fragmentProducer = (FragmentRegisterProducer) fragmentMgr.findFragmentById(R.id.activity_register_fragment_producer);

    textHeader = (TextView) findViewById(R.id.activity_register_header_user);
    textHeader.setText(getResources().getString(R.string.reg_user_data));

    modifyButton = (SAutoBgButton) findViewById(R.id.fragment_register_button_register);
    modifyButton.setText(getResources().getString(R.string.activity_profil_edit));

    deleteAccount = (SAutoBgButton) findViewById(R.id.fragment_register_button_delete);
    // Only this screen sets the delete button visible; ActivityRegister leaves it as the layout
    // defines it.
    deleteAccount.setVisibility(View.VISIBLE);
    producerHeader = (SAutoBgButton) findViewById(R.id.activity_register_producer_header_button);

    fragmentUser.checkForContent(user);
    fragmentProducer.checkForContent(user);

    checkBox = (CheckBox) findViewById(R.id.fragment_register_checkbox_user_accept_conditions);
    // Starts ticked because saveChanges turns an unticked box into NOT_ACCEPTED_CONDITIONS.
    checkBox.setChecked(true);
  }

  private void setListeners() {
    producerHeader.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showHideProducerFragment();
      }
    });

    modifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveChanges();
      }
    });

    deleteAccount.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new AlertDialog.Builder(ActivityProfileUpdate.this)
            .setTitle(getResources().getString(R.string.reg_delete_account))
            .setMessage(getResources().getString(R.string.delete_user_message))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Deletion runs only on the positive answer, and everything after it is left to
                // UserManager.
                UserManager.getInstance().deleteUser(ActivityProfileUpdate.this);
              }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            })
            .show();
      }
    });
  }

  public void OnTermsAndConditions(View view) {
    startActivity(UtilIntentProvider.getPrivacyPolicyIntent());
  }

  /*
   *
   *  Badge handling
   *
    */

  public void badgePressed(View view) {
    // The badges already on the producer form are passed in, and a picked badge is added to that
    // form.
    BadgeManager.getInstance().showProducerBadgeList(ActivityProfileUpdate.this, fragmentProducer.getBadgeList(), new BadgeManager.OnBadgeSelected() {
      @Override
      public void onBadgeSelected(Badge badge) {
        fragmentProducer.addBadge(badge);
      }
    });
  }

  private void showHideProducerFragment() {
    FragmentTransaction fragmentTrans = fragmentMgr.beginTransaction();

    // Each tap flips the producer form between shown and hidden, in one committed transaction.
    if (fragmentProducer.isHidden()) {
      fragmentTrans.show(fragmentProducer);
    } else {
      fragmentTrans.hide(fragmentProducer);
    }

    fragmentTrans.commit();
  }

  private void saveChanges() {
    User result = null;

    // Checks run in order: an unticked box overrides any user-form result, and the producer form
    // is validated only after that. For example, user form OK with producer NO_CONTENT leaves
    // result as the plain User, and producer OK wraps it into a UserProducer. Any other producer
    // result replaces validationResult and clears result, so nothing is sent.
    Validator.ValidationResult validationResult = fragmentUser.validate();

    if (!checkBox.isChecked()) {
      validationResult = Validator.ValidationResult.NOT_ACCEPTED_CONDITIONS;
    }

    if (validationResult == Validator.ValidationResult.OK) {
      result = fragmentUser.getUser();

      Validator.ValidationResult producerValidateResult = fragmentProducer.validate();

      if (producerValidateResult == Validator.ValidationResult.NO_CONTENT || producerValidateResult == Validator.ValidationResult.OK) {
        if (producerValidateResult == Validator.ValidationResult.OK) {
          /* pass to result UserProducer object */
          result = fragmentProducer.getUserProducer(result);
        }
      } else {
        validationResult = producerValidateResult;
        result = null;
      }
    }

    // Called on every path, OK included, so the handler always gets whichever result decided the
    // outcome.
    UtilInputChecker.handleValidationResult(ActivityProfileUpdate.this, validationResult);

    if (result != null) {
      // Both listener methods hide the loading view, but only success closes the screen; a failure
      // leaves the form open for another try.
      toggleLoadingView(true);

      UserManager.getInstance().modifyUser(ActivityProfileUpdate.this, result, new LoadListener<User>() {
        @Override
        public void onLoadingFailed(Exception e) {
          toggleLoadingView(false);
        }

        @Override
        public void onLoaded(User result) {
          toggleLoadingView(false);
          finish();
        }
      });
    }
  }
}
