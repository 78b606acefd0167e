/*
 * Adds a fixed recipient, a subject and the message/rfc822 type to the intent that launched it,
 * shows a chooser of apps to send it with, then finishes without showing a layout.
 */
package de.belvevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TippSender extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent sendTipp = getIntent();
		sendTipp.putExtra(Intent.EXTRA_EMAIL, new String[] {"tipp@newsblog.example"});
		sendTipp.putExtra(Intent.EXTRA_SUBJECT, "Ich habe einen Tipp für Euch");
		sendTipp.setType("message/rfc822");
		startActivity(Intent.createChooser(sendTipp, "Womit schicken?"));
		finish();
	}

}
