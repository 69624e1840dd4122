/*
 * Holds typed references to a floating action button and a CardListView from the activity_i_voting
 * layout, plus the root RelativeLayout. The inflate methods build the tree and call bind. bind
 * finds both views in order and throws, naming the first id it cannot find. Fields point at the
 * live views, so adapters or listeners set through them act on the screen.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.gmariotti.cardslib.library.view.CardListView;

import tw.edu.lorvetia.R;

public final class ActivityIVotingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton createQuestion;

  @NonNull
  public final CardListView myList;

  private ActivityIVotingBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton createQuestion, @NonNull CardListView myList) {
    this.rootView = rootView;
    this.createQuestion = createQuestion;
    this.myList = myList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIVotingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIVotingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so bind always receives the layout root, never
    // the parent.
    View root = inflater.inflate(R.layout.activity_i_voting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIVotingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Looked up before myList, so a layout missing both views reports create_question.
      id = R.id.create_question;
      FloatingActionButton createQuestion = ViewBindings.findChildViewById(rootView, id);
      if (createQuestion == null) {
        break missingId;
      }

      id = R.id.myList;
      // myList is also used as an id in activity_lunch_service_list. The lookup is confined to
      // this rootView, so only this layout's view is matched.
      CardListView myList = ViewBindings.findChildViewById(rootView, id);
      if (myList == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, otherwise it throws ClassCastException.
      return new ActivityIVotingBinding((RelativeLayout) rootView, createQuestion, myList);
    }
    // The message names the id that was current at the break, built with getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
