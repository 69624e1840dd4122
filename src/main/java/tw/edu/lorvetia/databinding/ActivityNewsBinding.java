/*
 * Binds the activity_news layout: a RelativeLayout root holding a CardListView with id myList and
 * a ProgressBar with id news_load_progress. The inflate overloads create the view tree and pass it
 * to bind, which requires both children and throws a NullPointerException naming the first one it
 * cannot find.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.gmariotti.cardslib.library.view.CardListView;

import tw.edu.lorvetia.R;

public final class ActivityNewsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardListView myList;

  @NonNull
  public final ProgressBar newsLoadProgress;

  private ActivityNewsBinding(@NonNull RelativeLayout rootView, @NonNull CardListView myList,
      @NonNull ProgressBar newsLoadProgress) {
    this.rootView = rootView;
    this.myList = myList;
    this.newsLoadProgress = newsLoadProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the returned root is left detached from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.myList;
      CardListView myList = ViewBindings.findChildViewById(rootView, id);
      if (myList == null) {
        break missingId;
      }

      // Checked after myList, so when both are missing only myList appears in the error.
      id = R.id.news_load_progress;
      ProgressBar newsLoadProgress = ViewBindings.findChildViewById(rootView, id);
      if (newsLoadProgress == null) {
        break missingId;
      }

      // Both lookups have succeeded at this point, which is what lets every field be declared
      // @NonNull.
      return new ActivityNewsBinding((RelativeLayout) rootView, myList, newsLoadProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
