package tw.edu.lorvetia;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tw.edu.lorvetia.Utils.JSONParser;
import tw.edu.lorvetia.databinding.ActivityLoginBinding;

/**
 * Sign-in with student id and password; a successful sign-in stores the user's stuid, name and
 * dept in the "user" preferences.
 */
public class LoginActivity extends AppCompatActivity {
    ActivityLoginBinding binding;
    NKNUApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (NKNUApplication) getApplication();
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.backLoginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.password.setTransformationMethod(isChecked
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
            }
        });
        binding.emailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    void attemptLogin() {
        binding.stuid.setError(null);
        binding.password.setError(null);
        String stuid = binding.stuid.getText().toString().trim();
        String password = binding.password.getText().toString();
        if (TextUtils.isEmpty(stuid)) {
            binding.stuid.setError(getString(R.string.error_field_required));
            binding.stuid.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            binding.password.setError(getString(R.string.error_field_required));
            binding.password.requestFocus();
        } else {
            new UserLoginTask().execute(stuid, password);
        }
    }

    class UserLoginTask extends AsyncTask<String, Void, JSONObject> {
        String stuid;

        @Override
        protected void onPreExecute() {
            binding.loginProgress.setVisibility(View.VISIBLE);
            binding.loginInfoTextview.setText("");
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            stuid = args[0];
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("stuid", args[0]));
            params.add(new BasicNameValuePair("password", args[1]));
            return new JSONParser().makeHttpRequest(app.getLogin(), "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            binding.loginProgress.setVisibility(View.GONE);
            if (json != null && json.optInt("success") == 1) {
                SharedPreferences.Editor user = getSharedPreferences("user", MODE_PRIVATE).edit();
                user.putString("stuid", stuid)
                        .putString("name", json.optString("name"))
                        .putString("dept", json.optString("dept"))
                        .commit();
                setResult(RESULT_OK);
                finish();
            } else {
                binding.loginInfoTextview.setText(R.string.error_incorrect_password);
            }
        }
    }
}
