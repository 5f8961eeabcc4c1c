/*
 * Feedback form screen. onCreate binds the contact and content fields, the submit button, a
 * loading spinner and a confirmation dialog, and creates the RequestParams object that every
 * submit reuses. Button and dialog clicks go to listeners in this package, each given this
 * activity. onSubmit starts the spinner and posts both texts with type 1 through HttpHelper, and
 * FeedbackResponseHandler receives the reply. The home arrow finishes the screen, and pause and
 * resume are reported to MobclickAgent.
 */
package org.peldelia.momona.view.activity;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.peldelia.momona.R;
import org.peldelia.momona.util.ActivityHelper;
import org.peldelia.momona.util.HttpHelper;

public class FeedbackActivity extends AppCompatActivity {
    private ActionBar actionBar;
    TextView contact;
    TextView content;
    private Button submit;
    ImageView loadingView ;
    AnimationDrawable loadingAnimation;
    AlertDialog.Builder dialog;
    private RequestParams params;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home arrow is acted on, and it closes this screen; every item, home
        // included, still goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads both fields at call time and writes them into the params object made in onCreate, so
     * onCreate must already have run. Each later submit overwrites the same three keys rather than
     * starting from an empty set. The animation is started before the spinner view is made
     * visible.
     */
    final void onSubmit(){
        loadingAnimation.start();
        loadingView.setVisibility(View.VISIBLE);
        params.put("type", 1);
        params.put("contact", contact.getText().toString());
        params.put("content", content.getText().toString());
        HttpHelper.request("http://feedback.example/v1/?c=Public&a=suggest", this.params, new FeedbackResponseHandler(this));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ActivityHelper.setup(this);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.contact = findViewById(R.id.contact_input);
        this.content = findViewById(R.id.content_input);
        this.submit = findViewById(R.id.submit);
        this.loadingView = findViewById(R.id.loading_view);
        // The loading view's drawable must be an AnimationDrawable, or this cast fails while the
        // screen is being created.
        this.loadingAnimation = (AnimationDrawable)this.loadingView.getDrawable();

        // The dialog is only built here, not shown. Its OK button goes to FeedbackSubmitListener
        // and its cancel button to DialogCancelListener, both given this activity.
        this.dialog = new AlertDialog.Builder(this).setTitle("高能预警").setMessage("您的吐槽能量已经突破天际，要发射吗？！！")
                .setPositiveButton(R.string.ok, new FeedbackSubmitListener(this))
                .setNegativeButton(R.string.cancle, new DialogCancelListener(this));

        this.params = new RequestParams();
        // The submit button's click goes to FeedbackSendClickListener, not straight to onSubmit.
        this.submit.setOnClickListener(new FeedbackSendClickListener(this));
    }

    public void onPause() {
        super.onPause();
        // MobclickAgent.onPause is paired with the onResume call below so Umeng can track the
        // activity's session.
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
