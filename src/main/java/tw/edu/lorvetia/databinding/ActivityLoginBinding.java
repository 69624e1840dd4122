/*
 * Holds typed references to the nine required child views of the activity_login layout, whose root
 * is a LinearLayout. These include the id and password inputs, a show-password checkbox, a sign-in
 * button, a progress bar, an info text view and the scroll and form containers. Both inflate
 * methods end in bind, which checks the nine ids in a fixed order. bind throws, naming the first
 * one missing, so an instance is only returned with every view present. getRoot exposes the root
 * LinearLayout.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backLoginbtn;

  @NonNull
  public final CheckBox cbShowPwd;

  /**
   * A LinearLayout nested inside the root, which is also a LinearLayout. It is a separate view
   * from rootView, and the two must not be confused.
   */
  @NonNull
  public final LinearLayout emailLoginForm;

  @NonNull
  public final Button emailSignInButton;

  /**
   * The ScrollView is bound by its own id, so it is one of the views found below rootView, not the
   * root itself.
   */
  @NonNull
  public final ScrollView loginForm;

  @NonNull
  public final TextView loginInfoTextview;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final EditText password;

  @NonNull
  public final AutoCompleteTextView stuid;

  /**
   * Private and used only by bind. The argument order must match the call in bind, and each
   * argument is checked there, so none can be null.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backLoginbtn,
      @NonNull CheckBox cbShowPwd, @NonNull LinearLayout emailLoginForm,
      @NonNull Button emailSignInButton, @NonNull ScrollView loginForm,
      @NonNull TextView loginInfoTextview, @NonNull ProgressBar loginProgress,
      @NonNull EditText password, @NonNull AutoCompleteTextView stuid) {
    this.rootView = rootView;
    this.backLoginbtn = backLoginbtn;
    this.cbShowPwd = cbShowPwd;
    this.emailLoginForm = emailLoginForm;
    this.emailSignInButton = emailSignInButton;
    this.loginForm = loginForm;
    this.loginInfoTextview = loginInfoTextview;
    this.loginProgress = loginProgress;
    this.password = password;
    this.stuid = stuid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, with attach off. addView below attaches when
    // asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // backLoginbtn is checked first, so it is the id reported when several views are absent.
      id = R.id.backLoginbtn;
      ImageButton backLoginbtn = ViewBindings.findChildViewById(rootView, id);
      if (backLoginbtn == null) {
        break missingId;
      }

      // A view that has this id but is not a CheckBox throws ClassCastException at this assignment
      // instead of breaking out.
      id = R.id.cbShowPwd;
      CheckBox cbShowPwd = ViewBindings.findChildViewById(rootView, id);
      if (cbShowPwd == null) {
        break missingId;
      }

      id = R.id.email_login_form;
      LinearLayout emailLoginForm = ViewBindings.findChildViewById(rootView, id);
      if (emailLoginForm == null) {
        break missingId;
      }

      id = R.id.email_sign_in_button;
      Button emailSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSignInButton == null) {
        break missingId;
      }

      id = R.id.login_form;
      ScrollView loginForm = ViewBindings.findChildViewById(rootView, id);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.login_info_textview;
      TextView loginInfoTextview = ViewBindings.findChildViewById(rootView, id);
      if (loginInfoTextview == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      // R.id.password is also looked up in activity_create_question. Because the search is limited
      // to this rootView, each layout binds its own field.
      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // Checked last, so a missing stuid is reported only when the other eight views were all
      // found.
      id = R.id.stuid;
      AutoCompleteTextView stuid = ViewBindings.findChildViewById(rootView, id);
      if (stuid == null) {
        break missingId;
      }

      // Reached only with all nine views found. The cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new ActivityLoginBinding((LinearLayout) rootView, backLoginbtn, cbShowPwd,
          emailLoginForm, emailSignInButton, loginForm, loginInfoTextview, loginProgress, password,
          stuid);
    }
    // Produces a package:id/name string, so a missing stuid gives a message ending in id/stuid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
