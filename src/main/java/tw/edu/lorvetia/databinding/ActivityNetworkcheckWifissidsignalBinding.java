/*
 * Binds the activity_networkcheck_wifissidsignal layout, a RelativeLayout root holding nine
 * required children: three radio buttons, a radio group, two text views, a bar chart from the
 * MPAndroidChart library and two linear layouts. bind checks them one by one in declaration order
 * and throws on the first absent id; the inflate overloads only build the tree, optionally attach
 * it, and call bind. Field names keep the capitalisation of their XML ids, which is why some start
 * with an upper-case letter.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;

import tw.edu.lorvetia.R;

public final class ActivityNetworkcheckWifissidsignalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The three radio buttons and their group are separate fields; the binding attaches no listeners
   * and sets no checked state, so any selection handling lives outside this class.
   */
  @NonNull
  public final RadioButton ScoreRadio30;

  @NonNull
  public final RadioButton ScoreRadio60;

  @NonNull
  public final RadioButton ScoreRadio90;

  @NonNull
  public final RadioGroup ScoreRadioGroup;

  @NonNull
  public final TextView TextViewWifissidsignal;

  /**
   * Typed as the chart library's BarChart, so a view with id barchart of any other class would
   * fail the typed lookup with a cast error.
   */
  @NonNull
  public final BarChart barchart;

  @NonNull
  public final TextView barchartYaxis;

  @NonNull
  public final LinearLayout linearlayoutWifissidsignal;

  @NonNull
  public final LinearLayout linearlayoutWifissidsignal2;

  private ActivityNetworkcheckWifissidsignalBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton ScoreRadio30, @NonNull RadioButton ScoreRadio60,
      @NonNull RadioButton ScoreRadio90, @NonNull RadioGroup ScoreRadioGroup,
      @NonNull TextView TextViewWifissidsignal, @NonNull BarChart barchart,
      @NonNull TextView barchartYaxis, @NonNull LinearLayout linearlayoutWifissidsignal,
      @NonNull LinearLayout linearlayoutWifissidsignal2) {
    this.rootView = rootView;
    this.ScoreRadio30 = ScoreRadio30;
    this.ScoreRadio60 = ScoreRadio60;
    this.ScoreRadio90 = ScoreRadio90;
    this.ScoreRadioGroup = ScoreRadioGroup;
    this.TextViewWifissidsignal = TextViewWifissidsignal;
    this.barchart = barchart;
    this.barchartYaxis = barchartYaxis;
    this.linearlayoutWifissidsignal = linearlayoutWifissidsignal;
    this.linearlayoutWifissidsignal2 = linearlayoutWifissidsignal2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkcheckWifissidsignalBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkcheckWifissidsignalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false so attaching can be done explicitly below; with attachToParent true
    // the parent must not be null.
    View root = inflater.inflate(R.layout.activity_networkcheck_wifissidsignal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkcheckWifissidsignalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup first stores its id so that a break leaves behind the one that failed; a
      // layout missing only linearlayout_wifissidsignal_2 passes eight checks and reports that
      // last id.
      id = R.id.ScoreRadio30;
      RadioButton ScoreRadio30 = ViewBindings.findChildViewById(rootView, id);
      if (ScoreRadio30 == null) {
        break missingId;
      }

      id = R.id.ScoreRadio60;
      RadioButton ScoreRadio60 = ViewBindings.findChildViewById(rootView, id);
      if (ScoreRadio60 == null) {
        break missingId;
      }

      id = R.id.ScoreRadio90;
      RadioButton ScoreRadio90 = ViewBindings.findChildViewById(rootView, id);
      if (ScoreRadio90 == null) {
        break missingId;
      }

      // The group is looked up after its buttons, so a layout missing both a button and the group
      // reports the button.
      id = R.id.ScoreRadioGroup;
      RadioGroup ScoreRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (ScoreRadioGroup == null) {
        break missingId;
      }

      id = R.id.TextView_wifissidsignal;
      TextView TextViewWifissidsignal = ViewBindings.findChildViewById(rootView, id);
      if (TextViewWifissidsignal == null) {
        break missingId;
      }

      id = R.id.barchart;
      BarChart barchart = ViewBindings.findChildViewById(rootView, id);
      if (barchart == null) {
        break missingId;
      }

      id = R.id.barchart_yaxis;
      TextView barchartYaxis = ViewBindings.findChildViewById(rootView, id);
      if (barchartYaxis == null) {
        break missingId;
      }

      id = R.id.linearlayout_wifissidsignal;
      LinearLayout linearlayoutWifissidsignal = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutWifissidsignal == null) {
        break missingId;
      }

      id = R.id.linearlayout_wifissidsignal_2;
      LinearLayout linearlayoutWifissidsignal2 = ViewBindings.findChildViewById(rootView, id);
      if (linearlayoutWifissidsignal2 == null) {
        break missingId;
      }

      // The root is cast only here, after all nine children were found, so a wrong root type
      // surfaces as ClassCastException and not as a missing-view error.
      return new ActivityNetworkcheckWifissidsignalBinding((RelativeLayout) rootView, ScoreRadio30,
          ScoreRadio60, ScoreRadio90, ScoreRadioGroup, TextViewWifissidsignal, barchart,
          barchartYaxis, linearlayoutWifissidsignal, linearlayoutWifissidsignal2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
