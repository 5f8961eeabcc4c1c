/*
 * Password change screen for the stored account. The confirm button reaches onSubmit through this
 * activity's onClick. onSubmit checks the three fields, reads the email from AccountStore, and if
 * everything passes shows the spinner and calls setPassword. setPassword posts the email, the old
 * password passed through PasswordEncoder, and the new password as typed to the setpassword
 * endpoint; SetPasswordResponseHandler receives the reply. showLoading is package-visible for
 * other classes in this package.
 */
package org.peldelia.momona.view.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;

import org.peldelia.momona.R;
import org.peldelia.momona.util.AccountManager;
import org.peldelia.momona.util.AccountStore;
import org.peldelia.momona.util.HttpHelper;
import org.peldelia.momona.util.PasswordEncoder;
import org.peldelia.momona.util.ToastUtil;
import org.peldelia.momona.util.Validator;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;
    private ActionBar actionBar;

    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;

    final void showLoading(boolean show){
        this.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show) this.loadingAnimation.start();
        else this.loadingAnimation.stop();
    }

    private void setPassword(String email,String oldPassword, String newPassword){
        RequestParams params = new RequestParams();
        params.put("email", email);
        // The old password is encoded the same way login encodes it, with a null second argument,
        // while the new password goes out unencoded.
        params.put("password", PasswordEncoder.encode(oldPassword,null));
        params.put("newpassword", newPassword);
        HttpHelper.accountRequest("https://accounts.example/api/setpassword", params, new SetPasswordResponseHandler(this));
    }

    /**
     * Checks run in order: confirmation, then new password, then old password. The last failure
     * sets focusView, so a blank old password takes focus over any other error. Several toasts can
     * appear at once.
     */
    private void onSubmit(){
        this.oldPasswordInput.setError(null);
        this.newPasswordInput.setError(null);
        this.confirmPasswordInput.setError(null);
        String oldPassword = this.oldPasswordInput.getText().toString();
        String newPassword = this.newPasswordInput.getText().toString();
        String confirmPassword = this.confirmPasswordInput.getText().toString();
        View focusView = null;
        boolean isError = false;

        // A blank confirmation fails here even when the new password is also blank, so both the
        // confirmation toast and the blank-password toast appear.
        if(TextUtils.isEmpty(confirmPassword) || !confirmPassword.equals(newPassword)){
            ToastUtil.show(R.string.error_invalid_confirm_password);
            isError = true ;
            focusView = this.confirmPasswordInput;
        }
        // The blank and invalid new-password cases are exclusive, so at most one new-password
        // toast appears.
        if (TextUtils.isEmpty(newPassword)){
            ToastUtil.show(R.string.error_blank_password);
            isError = true;
            focusView = this.newPasswordInput;
        }else if (!Validator.isValidPassword(newPassword)){
            ToastUtil.show(R.string.error_invalid_password);
            isError = true;
            focusView = this.newPasswordInput;

        }
        if (TextUtils.isEmpty(oldPassword)){
            ToastUtil.show(R.string.error_blank_oldpassword);
            isError = true;
            focusView = this.oldPasswordInput;
        }
        // The stored email is checked after the field checks, so their toasts may already be
        // showing. With no stored email, it opens the login screen and returns without sending
        // anything or moving focus, whatever the fields held.
        String email = AccountStore.get("email");
        if (TextUtils.isEmpty(email)){
            ToastUtil.show(R.string.notlogin);
            AccountManager.openLogin(this);
            return;
        }

        // Every failing field check also sets focusView, so focusView is never null in this
        // branch.
        if (isError){
            focusView.requestFocus();
        }else{
            showLoading(true);
            setPassword(email, oldPassword, newPassword);
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            default:
                break;
            case R.id.confirmButton:
                this.onSubmit();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.oldPasswordInput = findViewById(R.id.oldPassword);
        this.newPasswordInput = findViewById(R.id.newPassword);
        this.confirmPasswordInput = findViewById(R.id.confirmPassword);
        this.confirmButton = findViewById(R.id.confirmButton);
        this.loadingView = findViewById(R.id.loading_view);
        this.loadingAnimation = ((AnimationDrawable)this.loadingView.getDrawable());
        this.confirmButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
