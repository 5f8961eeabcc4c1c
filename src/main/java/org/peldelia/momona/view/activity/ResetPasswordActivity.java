/*
 * Two-step password reset. The send button runs sendVerifyCode, which checks that the email is not
 * blank, remembers it, and posts it to the sendemail endpoint; ResetPasswordSendHandler receives
 * the reply. The confirm button runs resetPassword, which checks the code and the new and
 * confirmed passwords. It then posts the remembered email, the new password and the code to the
 * resetpassword endpoint, with ResetPasswordResultHandler receiving the reply. Both buttons share
 * this activity's onClick. showLoading is package-visible for other classes in this package.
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
import org.peldelia.momona.util.HttpHelper;
import org.peldelia.momona.util.ToastUtil;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText emailInput;
    private EditText verifyCodeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button sendButton;
    private Button confirmButton;
    private ActionBar actionBar;
    /**
     * Holds the email captured when a code was sent. requestReset sends this value rather than
     * whatever the field holds later, and it stays null until a send has passed its check.
     */
    private String email;

    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;

    final void showLoading(boolean show){
        this.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show) this.loadingAnimation.start();
        else this.loadingAnimation.stop();
    }

    /**
     * Checks only that the email is not empty. A blank email shows the error_invalid_email toast
     * and moves focus back to the field.
     */
    private void sendVerifyCode(){
        String email =this.emailInput.getText().toString();
        boolean isError = false;

        if (TextUtils.isEmpty(email)){
            ToastUtil.show(R.string.error_invalid_email);
            isError = true;
        }

        if (isError)
            this.emailInput.requestFocus();
        else{
            showLoading(true);
            // Stored before sending, so the later reset request uses the address the code went to
            // even if the field is edited afterwards.
            this.email = email;
            sendEmail(email);
        }
    }

    private void resetPassword(){
        String verifycode = this.verifyCodeInput.getText().toString();
        String newPassword = this.newPasswordInput.getText().toString();
        String confirmPassword = this.confirmPasswordInput.getText().toString();

        boolean isError = false;

        // Each failing check calls requestFocus immediately, so the last call wins. A blank code
        // takes focus over a blank password, which takes it over a bad confirmation. For example,
        // a blank code with a mismatched confirmation shows two toasts and focuses the code field.
        if (TextUtils.isEmpty(confirmPassword) || !confirmPassword.equals(newPassword)){
            ToastUtil.show(R.string.error_invalid_confirm_password);
            isError = true;
            this.confirmPasswordInput.requestFocus();
        }
        if(TextUtils.isEmpty(newPassword)){
            ToastUtil.show(R.string.error_invalid_password);
            isError = true;
            this.newPasswordInput.requestFocus();
        }
        if (TextUtils.isEmpty(verifycode)){
            ToastUtil.show(R.string.error_wrong_verifycode);
            isError = true;
            this.verifyCodeInput.requestFocus();
        }

        // Nothing is sent if any check failed, and the spinner only appears when all checks pass.
        if (!isError){
            showLoading(true);
            requestReset(verifycode,newPassword);
        }
    }

    /**
     * Depends on sendVerifyCode having stored this.email first. The password is sent as typed.
     */
    private void requestReset(String code ,String password){
        RequestParams param = new RequestParams();
        param.put("email", this.email);
        param.put("password", password);
        param.put("code", code);
        HttpHelper.accountRequest("https://accounts.example/api/resetpassword", param, new ResetPasswordResultHandler(this));
    }

    private void sendEmail(String email){
        RequestParams param = new RequestParams();
        param.put("email", email);
        HttpHelper.accountRequest("https://accounts.example/api/sendemail", param, new ResetPasswordSendHandler(this));
    }

    /**
     * Dispatches by view id. An id matching neither button does nothing, and the position of the
     * default label in the switch has no effect.
     */
    public void onClick(View view){
        switch (view.getId()){
            default:
                break;
            case R.id.sendButton:
                this.sendVerifyCode();
                break;
            case R.id.confirmButton:
                this.resetPassword();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.emailInput = findViewById(R.id.email);
        this.sendButton = findViewById(R.id.sendButton);
        this.verifyCodeInput = findViewById(R.id.verifyCode);
        this.newPasswordInput = findViewById(R.id.newPassword);
        this.confirmPasswordInput = findViewById(R.id.confirmPassword);
        this.confirmButton = findViewById(R.id.confirmButton);
        this.loadingView = findViewById(R.id.loading_view);
        this.loadingAnimation = ((AnimationDrawable)this.loadingView.getDrawable());
        // Both buttons share this activity as their listener, so the switch in onClick decides
        // which step runs.
        this.sendButton.setOnClickListener(this);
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
