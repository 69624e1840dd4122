/*
 * Holds typed references to the views of the activity_create_question layout, so callers use
 * fields instead of repeated id lookups. Both inflate methods create the view tree and then call
 * bind, and callers that already have an inflated view can call bind directly. bind looks up every
 * required id in a fixed order. It either builds the object with all views found or throws, naming
 * the first id that was absent, so a returned instance never holds a null view. Apart from these
 * references, the only state is the root RelativeLayout that getRoot returns.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tw.edu.lorvetia.R;

/**
 * Each field refers to a live view in the inflated tree rather than a copy, so text set or read
 * through a field is what the screen shows.
 */
public final class ActivityCreateQuestionBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the view it receives to that type before storing
   * it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton abcde;

  @NonNull
  public final FloatingActionButton addQuestionButton;

  @NonNull
  public final EditText desc;

  @NonNull
  public final TextView description;

  @NonNull
  public final HorizontalScrollView horizontalScrollView;

  @NonNull
  public final RadioButton ox;

  @NonNull
  public final EditText password;

  @NonNull
  public final RadioButton star;

  @NonNull
  public final RadioButton t10minSelector;

  @NonNull
  public final RadioButton t180minSelector;

  @NonNull
  public final RadioButton t24hrSelector;

  @NonNull
  public final RadioButton t30minSelector;

  @NonNull
  public final RadioButton t3minSelector;

  @NonNull
  public final RadioButton t60minSelector;

  @NonNull
  public final RadioButton t7daysSelector;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final RadioGroup timeLimitGroup;

  @NonNull
  public final EditText title;

  @NonNull
  public final RadioGroup type;

  /**
   * Private, so bind is the only way to build an instance. bind passes the arguments in exactly
   * this order. Many share a type, such as the seven RadioButtons from t10minSelector to
   * t7daysSelector, so swapping two would still compile but would bind the wrong views.
   */
  private ActivityCreateQuestionBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton abcde, @NonNull FloatingActionButton addQuestionButton,
      @NonNull EditText desc, @NonNull TextView description,
      @NonNull HorizontalScrollView horizontalScrollView, @NonNull RadioButton ox,
      @NonNull EditText password, @NonNull RadioButton star, @NonNull RadioButton t10minSelector,
      @NonNull RadioButton t180minSelector, @NonNull RadioButton t24hrSelector,
      @NonNull RadioButton t30minSelector, @NonNull RadioButton t3minSelector,
      @NonNull RadioButton t60minSelector, @NonNull RadioButton t7daysSelector,
      @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView5,
      @NonNull RadioGroup timeLimitGroup, @NonNull EditText title, @NonNull RadioGroup type) {
    this.rootView = rootView;
    this.abcde = abcde;
    this.addQuestionButton = addQuestionButton;
    this.desc = desc;
    this.description = description;
    this.horizontalScrollView = horizontalScrollView;
    this.ox = ox;
    this.password = password;
    this.star = star;
    this.t10minSelector = t10minSelector;
    this.t180minSelector = t180minSelector;
    this.t24hrSelector = t24hrSelector;
    this.t30minSelector = t30minSelector;
    this.t3minSelector = t3minSelector;
    this.t60minSelector = t60minSelector;
    this.t7daysSelector = t7daysSelector;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView5 = textView5;
    this.timeLimitGroup = timeLimitGroup;
    this.title = title;
    this.type = type;
  }

  /**
   * Returns the same view that was passed to bind, not a new one.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so the layout_
   * attributes on the layout's top element are not applied until the view is added to a parent.
   */
  @NonNull
  public static ActivityCreateQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With true and a null parent, the addView
   * call below throws NullPointerException.
   */
  @NonNull
  public static ActivityCreateQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off even when attachToParent is true. The parent still supplies layout
    // params, and the returned view is the layout's own root rather than the parent, which bind
    // needs to cast and search.
    View root = inflater.inflate(R.layout.activity_create_question, parent, false);
    if (attachToParent) {
      // addView with one argument appends the root as the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first absent view ends the search. For example, a layout missing both desc and title
   * reports only desc, because desc is checked earlier.
   */
  @NonNull
  public static ActivityCreateQuestionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // id is set before the lookup so that a break below leaves it holding the id that failed.
      id = R.id.abcde;
      // findChildViewById returns null for an id not found under rootView. The result is cast to
      // the variable's type, so a view with this id but a different class throws
      // ClassCastException here instead of breaking.
      RadioButton abcde = ViewBindings.findChildViewById(rootView, id);
      if (abcde == null) {
        break missingId;
      }

      id = R.id.addQuestionButton;
      FloatingActionButton addQuestionButton = ViewBindings.findChildViewById(rootView, id);
      if (addQuestionButton == null) {
        break missingId;
      }

      id = R.id.desc;
      EditText desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.horizontalScrollView;
      HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.ox;
      RadioButton ox = ViewBindings.findChildViewById(rootView, id);
      if (ox == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.star;
      RadioButton star = ViewBindings.findChildViewById(rootView, id);
      if (star == null) {
        break missingId;
      }

      id = R.id.t10min_selector;
      RadioButton t10minSelector = ViewBindings.findChildViewById(rootView, id);
      if (t10minSelector == null) {
        break missingId;
      }

      id = R.id.t180min_selector;
      RadioButton t180minSelector = ViewBindings.findChildViewById(rootView, id);
      if (t180minSelector == null) {
        break missingId;
      }

      id = R.id.t24hr_selector;
      RadioButton t24hrSelector = ViewBindings.findChildViewById(rootView, id);
      if (t24hrSelector == null) {
        break missingId;
      }

      id = R.id.t30min_selector;
      RadioButton t30minSelector = ViewBindings.findChildViewById(rootView, id);
      if (t30minSelector == null) {
        break missingId;
      }

      id = R.id.t3min_selector;
      RadioButton t3minSelector = ViewBindings.findChildViewById(rootView, id);
      if (t3minSelector == null) {
        break missingId;
      }

      id = R.id.t60min_selector;
      RadioButton t60minSelector = ViewBindings.findChildViewById(rootView, id);
      if (t60minSelector == null) {
        break missingId;
      }

      id = R.id.t7days_selector;
      RadioButton t7daysSelector = ViewBindings.findChildViewById(rootView, id);
      if (t7daysSelector == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.timeLimitGroup;
      RadioGroup timeLimitGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitGroup == null) {
        break missingId;
      }

      id = R.id.title;
      EditText title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.type;
      RadioGroup type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeed. The cast throws ClassCastException if
      // bind was given a view that is not a RelativeLayout.
      return new ActivityCreateQuestionBinding((RelativeLayout) rootView, abcde, addQuestionButton,
          desc, description, horizontalScrollView, ox, password, star, t10minSelector,
          t180minSelector, t24hrSelector, t30minSelector, t3minSelector, t60minSelector,
          t7daysSelector, textView, textView2, textView5, timeLimitGroup, title, type);
    }
    // getResourceName returns the full package:type/entry form, so a missing desc yields a message
    // ending in id/desc rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so a layout that lacks a required view fails here instead of through a
    // null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
