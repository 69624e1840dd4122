/*
 * Exposes the account, department and name text views and the circular profile image of the
 * navigation_header layout, rooted in a LinearLayout. inflate creates the header and passes it to
 * bind. bind checks the four ids in turn and builds the binding only when every child exists, so
 * its public fields are non-null. Otherwise it throws with the first missing id.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import tw.edu.lorvetia.R;

/**
 * A view binding class for the layout resource {@code navigation_header.xml}.
 */
public final class NavigationHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final TextView headerAccount;

  @Nullable
  public final TextView headerDept;

  @Nullable
  public final TextView headerName;

  /**
   * A CircleImageView from the circleimageview library, looked up with the same generic search as
   * the text views.
   */
  @Nullable
  public final CircleImageView profileImage;

  private NavigationHeaderBinding(@NonNull LinearLayout rootView, @Nullable TextView headerAccount,
      @Nullable TextView headerDept, @Nullable TextView headerName,
      @Nullable CircleImageView profileImage) {
    this.rootView = rootView;
    this.headerAccount = headerAccount;
    this.headerDept = headerDept;
    this.headerName = headerName;
    this.profileImage = profileImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the header's own root, which bind expects. Any parent given still
    // provides layout params. Attachment is done by addView, which requires the parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.navigation_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.header_Account;
      TextView headerAccount = ViewBindings.findChildViewById(rootView, id);
      if (headerAccount == null) {
        break missingId;
      }

      id = R.id.header_Dept;
      TextView headerDept = ViewBindings.findChildViewById(rootView, id);
      if (headerDept == null) {
        break missingId;
      }

      id = R.id.header_Name;
      TextView headerName = ViewBindings.findChildViewById(rootView, id);
      if (headerName == null) {
        break missingId;
      }

      id = R.id.profile_image;
      CircleImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout; another type throws ClassCastException.
      return new NavigationHeaderBinding((LinearLayout) rootView, headerAccount, headerDept,
          headerName, profileImage);
    }
    // getResourceName yields the full package:type/entry form of the failing id, and the exception
    // message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
