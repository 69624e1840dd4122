/*
 * Shows a beacon push message, taken from the TEXT extra, in a dialog over this activity's layout.
 * The activity finishes when the dialog is confirmed or cancelled, so it lives only as long as the
 * dialog.
 */
package tw.edu.lorvetia.Beacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tw.edu.lorvetia.R;

public class BeaconDialogActivity extends AppCompatActivity {
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_dialog);

        Bundle bundle = getIntent().getExtras();
        String text = bundle.getString("TEXT");
        mContext = this;

        // setCancelable(false) is undone by the later setCanceledOnTouchOutside(true), which on
        // Android's Dialog also turns cancelling back on. That is why the cancel listener matters:
        // it finishes the activity after a back press or an outside touch.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle("推播訊息")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                }).show();
        // getButton returns a button only after show() has built the dialog, so the color is set
        // here rather than on the builder.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alertDialog.setCanceledOnTouchOutside(true);
    }
}
