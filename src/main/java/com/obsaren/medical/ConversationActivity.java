/*
 * Shows the chat screen purely by inflating the conversation layout, with no logic of its own.
 */
package com.obsaren.medical;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
    }
}
