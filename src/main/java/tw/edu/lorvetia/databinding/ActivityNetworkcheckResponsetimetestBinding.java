/*
 * Binds the activity_networkcheck_responsetimetest layout, which has the same shape as the plain
 * network-check binding: a RelativeLayout root and a required CardListView with id myList. The
 * inflate overloads build the tree and defer to bind, which either returns the binding or throws
 * naming the absent view.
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

public final class ActivityNetworkcheckResponsetimetestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardListView myList;

  private ActivityNetworkcheckResponsetimetestBinding(@NonNull RelativeLayout rootView,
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
  public static ActivityNetworkcheckResponsetimetestBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkcheckResponsetimetestBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout parameters for that container even
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_networkcheck_responsetimetest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkcheckResponsetimetestBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.myList;
      CardListView myList = ViewBindings.findChildViewById(rootView, id);
      if (myList == null) {
        break missingId;
      }

      // The binding stores the given root and the found list as references; getRoot() later
      // returns this same root object.
      return new ActivityNetworkcheckResponsetimetestBinding((RelativeLayout) rootView, myList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
