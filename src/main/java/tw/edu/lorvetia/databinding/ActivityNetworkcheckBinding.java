/*
 * Binds the activity_networkcheck layout: a RelativeLayout root whose only required child is a
 * CardListView with id myList. bind is the single place the lookup happens; both inflate paths
 * build the tree and then call it, so a binding never exists without its list.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.gmariotti.cardslib.library.view.CardListView;

import tw.edu.lorvetia.R;

public final class ActivityNetworkcheckBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardListView myList;

  private ActivityNetworkcheckBinding(@NonNull RelativeLayout rootView,
      @NonNull CardListView myList) {
    this.rootView = rootView;
    this.myList = myList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkcheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkcheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_networkcheck, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkcheckBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.myList;
      // The result takes the local's declared type, so a view with this id but of another class
      // fails with a cast error rather than the missing-view exception.
      CardListView myList = ViewBindings.findChildViewById(rootView, id);
      if (myList == null) {
        break missingId;
      }

      return new ActivityNetworkcheckBinding((RelativeLayout) rootView, myList);
    }
    // The message carries the full resource name, ending in id/myList here, so a failure points at
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
