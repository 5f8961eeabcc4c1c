/*
 * Login screen. onCreate calls AccountStore.logout(), binds the email and password fields and the
 * spinner, and routes the login, register, forgotten-password and skip links to package listeners
 * that hold this activity. attemptLogin checks that neither field is blank, then shows the spinner
 * and calls login. login sends the email and the encoded password to the login endpoint through
 * HttpHelper.accountRequest, and LoginResponseHandler receives the reply. showLoading and
 * attemptLogin are package-visible, so other classes in this package can call them.
 */
package org.peldelia.momona.view.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import org.peldelia.momona.R;
import org.peldelia.momona.util.AccountStore;
import org.peldelia.momona.util.HttpHelper;
import org.peldelia.momona.util.PasswordEncoder;
import org.peldelia.momona.util.ToastUtil;

public class LoginActivity extends AppCompatActivity{
    private EditText emailInput;
    private EditText passwordInput;
    private TextView forgetPassword;
    private TextView skipLogin;

    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;

    /**
     * Sets the spinner's visibility and starts or stops its frame animation to match, so passing
     * false both hides it and halts it.
     */
    final void showLoading(boolean show){
        this.loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show) this.loadingAnimation.start();
        else this.loadingAnimation.stop();
    }

    /**
     * Clears old field errors, then shows a toast for each blank field, so two toasts appear when
     * both fields are empty. The request is sent only when no check failed.
     */
    final void attemptLogin(){
        this.emailInput.setError(null);
        this.passwordInput.setError(null);
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean isError = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)){
            ToastUtil.show(R.string.error_invalid_password);
            isError = true;
            focusView = passwordInput;
        }
        // The email check runs last, so it overrides the focus target. When both fields are blank,
        // the password check sets focusView first, the email check overwrites it, and focus lands
        // on the email field.
        if(TextUtils.isEmpty(email)){
            ToastUtil.show(R.string.error_blank_email);
            isError = true;
            focusView = emailInput;
        }
        // Every check that sets isError also sets focusView, so focusView is never null in this
        // branch.
        if (isError)
            focusView.requestFocus();
        else{
            showLoading(true);
            login(email,password);
        }
    }

    private void login(String email, String password){
        RequestParams param = new RequestParams();
        param.put("email", email);
        // The password is passed through PasswordEncoder.encode with a null second argument, not
        // sent as typed.
        param.put("password", PasswordEncoder.encode(password, null));
        HttpHelper.accountRequest("https://accounts.example/api/login", param, new LoginResponseHandler(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // Runs each time this screen is created, before any field is bound.
        AccountStore.logout();
        this.emailInput = findViewById(R.id.email);
        this.passwordInput = findViewById(R.id.password);
        // The password field's keyboard action goes to LoginEditorActionListener, which holds this
        // activity.
        this.passwordInput.setOnEditorActionListener(new LoginEditorActionListener(this));
        this.forgetPassword = findViewById(R.id.forgetPassword);
        this.forgetPassword.setOnClickListener(new OpenResetPasswordListener(this));
        findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this));
        findViewById(R.id.register_button).setOnClickListener(new OpenRegisterListener(this));
        this.skipLogin = findViewById(R.id.skipLogin);
        this.skipLogin.setOnClickListener(new OpenHomeListener(this));
        this.loadingView = findViewById(R.id.loading_view);
        this.loadingAnimation = ((AnimationDrawable)this.loadingView.getDrawable());

    }
}
