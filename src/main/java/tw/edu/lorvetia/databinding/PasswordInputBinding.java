/*
 * Binds the single password EditText of the password_input layout under a LinearLayout root.
 * inflate builds the view and calls bind, which finds the field by id and either wraps it with the
 * root or throws, naming the missing id.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

/**
 * A view binding class for the layout resource {@code password_input.xml}.
 */
public final class PasswordInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText pwedittext;

  private PasswordInputBinding(@NonNull LinearLayout rootView, @NonNull EditText pwedittext) {
    this.rootView = rootView;
    this.pwedittext = pwedittext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so that the method returns the layout's root. A given
    // parent still sets the layout params, and addView attaches it only on request, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.password_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.pwedittext;
      EditText pwedittext = ViewBindings.findChildViewById(rootView, id);
      if (pwedittext == null) {
        break missingId;
      }

      // Requires the bound root to be a LinearLayout.
      return new PasswordInputBinding((LinearLayout) rootView, pwedittext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
