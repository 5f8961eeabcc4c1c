/*
 * Registration screen. onCreate binds the email, password and confirmation fields and the spinner,
 * wires the register button, and builds a two-button dialog. It then calls fetchImei, which shows
 * that dialog when DeviceInfo.getImei returns null or an empty string. If all of attemptRegister's
 * checks pass, it shows the spinner and calls register. register posts the email, the password and
 * the stored imei to the register endpoint through HttpHelper.accountRequest, and
 * RegisterResponseHandler receives the reply. fetchImei, attemptRegister and showLoading are
 * package-visible, so other classes in this package can call them.
 */
package org.peldelia.momona.view.activity;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;

import org.peldelia.momona.R;
import org.peldelia.momona.util.DeviceInfo;
import org.peldelia.momona.util.HttpHelper;
import org.peldelia.momona.util.ToastUtil;
import org.peldelia.momona.util.Validator;

public class RegisterActivity extends AppCompatActivity{
    private View loginForm;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private ActionBar actionBar;

    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;

    /**
     * Stays null until fetchImei runs, and may still be null or empty when register sends it.
     */
    private String imei = null;
    private AlertDialog.Builder dialog;

    final void showLoading( final boolean show){
        this.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) this.loadingAnimation.start();
        else this.loadingAnimation.stop();
    }

    /**
     * Runs every check instead of stopping at the first failure, so several toasts can appear at
     * once. The last failing check sets the focus: email beats confirmation, and confirmation
     * beats password. For example, a blank email with a mismatched confirmation shows two toasts
     * and focuses the email field.
     */
    final void attemptRegister(boolean isPostReg){
        this.emailInput.setError(null);
        this.passwordInput.setError(null);
        this.confirmPasswordInput.setError(null);
        String email = this.emailInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        String confirmPassword = this.confirmPasswordInput.getText().toString();
        View focusView = null;
        boolean isError = false;

        // A non-empty password must pass Validator.isValidPassword. A blank password is caught by
        // the next check instead, so at most one password toast appears.
        if(!TextUtils.isEmpty(password) && !Validator.isValidPassword(password)){
            ToastUtil.show(R.string.error_invalid_password);
            isError = true ;
            focusView = this.passwordInput;
        }
        if(TextUtils.isEmpty(password)){
            ToastUtil.show(R.string.error_blank_password);
            isError = true ;
            focusView = this.passwordInput;
        }
        // Uses an exact equals comparison, so case and spaces must match; when both fields are
        // empty this check passes.
        if (!confirmPassword.equals(password)){
            ToastUtil.show(R.string.error_invalid_confirm_password);
            isError = true ;
            focusView = this.confirmPasswordInput;
        }
        // The blank and invalid email cases are exclusive, so at most one email toast appears.
        if (TextUtils.isEmpty(email)){
            ToastUtil.show(R.string.error_blank_email);
            isError = true ;
            focusView = this.emailInput;
        }else if (!Validator.isValidEmail(email)){
            ToastUtil.show(R.string.error_invalid_email);
            isError = true ;
            focusView = this.emailInput;
        }

        if (isError){
            focusView.requestFocus();
        }else{
            showLoading(true);
            register(email,password,imei);
        }
    }

    private void register(String email,String password,String imei){
        RequestParams param = new RequestParams();
        param.put("email", email);
        // The password is sent as typed here, without the PasswordEncoder step that login uses.
        param.put("password", password);
        param.put("imei", imei);
        HttpHelper.accountRequest("https://accounts.example/api/register", param, new RegisterResponseHandler(this));
    }

    /**
     * Must run after onCreate builds the dialog, because an empty result calls dialog.show() at
     * once. The dialog's buttons go to RegisterConfirmListener and RegisterCancelListener, which
     * hold this activity.
     */
    final void fetchImei(){
        this.imei = DeviceInfo.getImei(this);
        if (this.imei == null || this.imei.equals("")) this.dialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.emailInput = findViewById(R.id.email);
        this.passwordInput = findViewById(R.id.password);
        this.confirmPasswordInput = findViewById(R.id.confirm_password);
        findViewById(R.id.register_button).setOnClickListener(new RegisterClickListener(this));
        this.loginForm = findViewById(R.id.login_form);
        this.loadingView = findViewById(R.id.loading_view);
        this.loadingAnimation = ((AnimationDrawable)this.loadingView.getDrawable());

        this.dialog = new AlertDialog.Builder(this)
                .setTitle("高能预警").setMessage("拿不到阁下的手机唯一识别信息呢……没有那个的话……阁下已有的好感度就无法继承了呢！（新司机请忽略~）")
                .setPositiveButton("重新获取", new RegisterConfirmListener(this))
                .setNegativeButton("管不了那么多啦，走起！", new RegisterCancelListener(this));
        this.fetchImei();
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
