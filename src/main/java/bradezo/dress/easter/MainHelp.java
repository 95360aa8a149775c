/*
 * Shows the static main_help layout and has no input or state of its own.
 */
package bradezo.dress.easter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: how to make a card.
 */
public class MainHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_help);
	}
}
