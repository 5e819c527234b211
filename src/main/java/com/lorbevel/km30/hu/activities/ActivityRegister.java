/*
 * Collects registration data from a user form and an optional producer form and passes the result
 * to UserManager.registerUser. The activity sets itself as the singleton's register listener at
 * start and clears that in onDestroy. UserManager answers through userRegistered, which closes the
 * screen, or userRegisterFail, which shows the error text. initComponents flips the producer
 * form's visibility once, and its header button flips it again on each tap.
 */
package com.lorbevel.km30.hu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lorbevel.km30.hu.fragments.FragmentRegisterProducer;
import com.lorbevel.km30.hu.fragments.FragmentRegisterUser;
import com.lorbevel.km30.hu.interfaces.Validator;
import com.lorbevel.km30.hu.managers.BadgeManager;
import com.lorbevel.km30.hu.managers.UserManager;
import com.lorbevel.km30.hu.objects.Badge;
import com.lorbevel.km30.hu.objects.User;
import com.lorbevel.km30.hu.utils.UtilInputChecker;
import com.lorbevel.km30.hu.utils.UtilIntentProvider;

import hu.km30.R;

public class ActivityRegister extends BaseActivity implements UserManager.UserManagerRegisterListener {

  private FragmentRegisterUser fragmentUser;
  private FragmentRegisterProducer fragmentProducer;
  private FragmentManager fragManager;

  private Button producerHeaderButton;
  private CheckBox checkBox;

  private UserManager userManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);

    initComponents();

    initActionBar();

    setListeners();
  }

  private void initComponents() {
    userManager = UserManager.getInstance();
    // The listener is set before any registration can start, so the callbacks reach this instance.
    userManager.setRegisterListener(this);

    fragManager = getSupportFragmentManager();

    fragmentUser = (FragmentRegisterUser) fragManager.findFragmentById(R.id.activity_register_fragment_user);
    fragmentProducer = (FragmentRegisterProducer) fragManager.findFragmentById(R.id.activity_register_fragment_producer);

    producerHeaderButton = (Button) findViewById(R.id.activity_register_producer_header_button);

    checkBox = (CheckBox) findViewById(R.id.fragment_register_checkbox_user_accept_conditions);

    // A single flip at start: a producer form that the layout shows ends up hidden.
    showHideFragment(fragmentProducer);
  }

  private void setListeners() {
    producerHeaderButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showHideFragment(fragmentProducer);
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
    BadgeManager.getInstance().showProducerBadgeList(ActivityRegister.this, fragmentProducer.getBadgeList(), new BadgeManager.OnBadgeSelected() {
      @Override
      public void onBadgeSelected(Badge badge) {
        fragmentProducer.addBadge(badge);
      }
    });
  }

  /*
   * Register button on Click listener
   */
  public void registerPressed(View view) {
    User result = null;

    // Same order as in ActivityProfileUpdate: the conditions box overrides the user form, and the
    // producer form is checked only when that is OK. NO_CONTENT keeps a plain User, OK wraps it
    // into a UserProducer, and anything else blocks sending.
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

    // Runs on every path, so the handler sees the deciding result, OK included.
    UtilInputChecker.handleValidationResult(ActivityRegister.this, validationResult);

    if (result != null) {
      // No listener is passed here; the outcome arrives through userRegistered or
      // userRegisterFail.
      UserManager.getInstance().registerUser(ActivityRegister.this, result);
    }
  }

  private void showHideFragment(Fragment fragment) {
    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    // Each call flips the fragment between shown and hidden, in one committed transaction.
    if (fragment.isHidden()) {
      ft.show(fragment);
    } else {
      ft.hide(fragment);
    }

    ft.commit();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A closed screen is not kept by the singleton; a new one sets itself in onCreate.
    userManager.setRegisterListener(null);
  }

  @Override
  public void userRegistered(User user) {
    finish();
  }

  @Override
  public void userRegisterFail(String errorText) {
    // The error text from UserManager is shown as it is, and the form stays open for another try.
    Toast.makeText(ActivityRegister.this, errorText, Toast.LENGTH_LONG).show();
  }
}
