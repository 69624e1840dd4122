/*
 * Binds the three text views of the list_item layout under a LinearLayout root. The inflate
 * overloads create the tree and delegate to bind. bind resolves detail, pw and title in that order
 * and either builds the binding or throws with the name of the first id it cannot find.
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

import tw.edu.lorvetia.R;

/**
 * A view binding class for the layout resource {@code list_item.xml}.
 */
public final class ListItemBinding implements ViewBinding {
  /**
   * Outer LinearLayout of the item, handed out by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detail;

  @NonNull
  public final TextView pw;

  @NonNull
  public final TextView title;

  private ListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView detail,
      @NonNull TextView pw, @NonNull TextView title) {
    this.rootView = rootView;
    this.detail = detail;
    this.pw = pw;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the call returns its own root. When a parent is given
    // it still shapes the layout params. A true attachToParent then adds the root by hand and
    // needs that parent to be non-null.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If detail and title are both missing, the error names detail, because it is looked up
      // first.
      id = R.id.detail;
      TextView detail = ViewBindings.findChildViewById(rootView, id);
      if (detail == null) {
        break missingId;
      }

      id = R.id.pw;
      TextView pw = ViewBindings.findChildViewById(rootView, id);
      if (pw == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The view passed to bind must be a LinearLayout, or this cast throws.
      return new ListItemBinding((LinearLayout) rootView, detail, pw, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
