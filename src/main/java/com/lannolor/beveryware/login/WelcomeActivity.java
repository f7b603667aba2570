/*
 * Greets the consumer by the name stored in SharedPreferenceData. On Continue it marks the
 * consumer as logged in and opens the home activity with a slide animation. This screen sets the
 * login flag only on Continue, not on creation.
 */
package com.lannolor.beveryware.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.R;
import com.lannolor.services.SharedPreferenceData;

/**
 * Greets a consumer who has just signed up, then goes on to the home activity as a signed-in user.
 */
public class WelcomeActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        ((TextView) findViewById(R.id.welcome_txt)).setText("Welcome, " + SharedPreferenceData.getInstance(this).getConsumerName() + "!");
        findViewById(R.id.welcome_continue_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferenceData.getInstance(WelcomeActivity.this).updateLogINStatus(true);
                // The sign-up screens behind this one close with it.
                Intent intent = new Intent(WelcomeActivity.this, BEverywareHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this switch
                // of screens.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
            }
        });
    }
}
