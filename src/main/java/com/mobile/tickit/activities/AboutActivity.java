/*
 * Shows the about screen and turns taps on three social icons into view intents for their web
 * pages. onCreate registers the activity itself as the click listener on each icon, and onClick
 * picks the target address from the tapped view's id.
 */
package com.mobile.tickit.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mobile.tickit.R;
import com.mobile.tickit.base.BaseActivity;

/**
 * Implements View.OnClickListener so one onClick method serves all three icons, told apart by view
 * id.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImageViewFacebook;
    private ImageView mImageViewTwitter;
    private ImageView mImageViewLinkedin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeMenuOnClickListener();
        mImageViewFacebook = (ImageView) findViewById(R.id.activity_about_facebook);
        mImageViewFacebook.setOnClickListener(this);
        mImageViewTwitter = (ImageView) findViewById(R.id.activity_about_twitter);
        mImageViewTwitter.setOnClickListener(this);
        mImageViewLinkedin = (ImageView) findViewById(R.id.activity_about_linkedin);
        mImageViewLinkedin.setOnClickListener(this);
    }

    /**
     * One ACTION_VIEW intent is built per tap and gets its data only in the matching case; a view
     * id outside the three cases leaves it unstarted.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        switch(v.getId()) {
            case R.id.activity_about_facebook:
                i.setData(Uri.parse("https://facebook.com/travelco"));
                startActivity(i);
                break;
            case R.id.activity_about_twitter:
                i.setData(Uri.parse("https://twitter.com/travelco"));
                startActivity(i);
                break;
            case R.id.activity_about_linkedin:
                i.setData(Uri.parse("https://www.linkedin.com/company/travelco"));
                startActivity(i);
                break;
        }
    }

    /**
     * Supplies this screen's layout for the base class hook.
     */
    @Override
    public void initializeContentView() {
        setContentView(R.layout.about_activity_layout);
    }
}
