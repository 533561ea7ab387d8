/*
 * Listens for outgoing-call broadcasts and, only when the dialed number is exactly "321", cancels
 * the call and opens MainActivity in a new task; any other or missing number is left to dial
 * normally.
 */
package com.fenvolin.emergency321;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (!"321".equals(phoneNumber)) {
                return;
            }

            // Setting the result data to null cancels the outgoing call.
            setResultData(null);

            Intent startIntent = new Intent(context, MainActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(startIntent);
        }
    }
}
