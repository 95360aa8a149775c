/*
 * Covers the start screen: its three buttons, where they lead, and the no-ads reward that removes
 * the banner for a day. The reward lives in prefs, under LastRewardedTime, and in Start's statics,
 * so a test resets the statics by hand before a launch that should behave like a new process.
 */
package bradezo.dress.easter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;

public class StartTest extends AppFlow {
	private static SharedPreferences prefs(Start start) {
		// Opens the same prefs file as Start, so a test can read what Start stored without going
		// through Start.prefs.
		return start.getSharedPreferences("GreetingCardPrefsFile", Context.MODE_PRIVATE);
	}

	@Test
	public void launchShowsStartHelpAndNoAdsAndOpensThePrefs() {
		Start start = launch();
		assertEquals(View.VISIBLE, start.findViewById(R.id.start_button).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.help).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.noads).getVisibility());
		// assertSame holds because the platform hands back one SharedPreferences instance per file
		// name.
		assertSame(prefs(start), Start.prefs);
	}

	@Test
	public void startButtonOpensTheEditor() {
		Start start = launch();
		start.findViewById(R.id.start_button).performClick();
		assertFalse(open(Main.class, started(start, Main.class)).isFinishing());
	}

	@Test
	public void helpButtonOpensTheHelpText() {
		Start start = launch();
		start.findViewById(R.id.help).performClick();
		MainHelp help = open(MainHelp.class, started(start, MainHelp.class));
		// The first child of the content view holds, as its first child, the TextView showing
		// help_text.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	@Test
	public void noAdsWithoutALoadedAdGrantsNothing() {
		Start start = launch();
		start.findViewById(R.id.noads).performClick();
		// With fillForTest false no reward arrives, so nothing is stored, ads stay on and the
		// button stays visible.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs(start).contains("LastRewardedTime"));
		assertTrue(Start.adsEnabled);
		assertEquals(View.VISIBLE, start.findViewById(R.id.noads).getVisibility());
	}

	@Test
	public void noAdsRewardTurnsAdsOffForADay() {
		MobileAds.fillForTest = true;
		Start start = launch();
		start.findViewById(R.id.noads).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// A granted reward stores a positive timestamp, turns adsEnabled off and hides the button.
		assertTrue(prefs(start).getLong("LastRewardedTime", 0) > 0);
		assertFalse(Start.adsEnabled);
		assertEquals(View.GONE, start.findViewById(R.id.noads).getVisibility());

		// A later start, as a new process would run it, inside the day.
		Start.adsEnabled = true;
		Start later = launch();
		assertEquals(View.GONE, later.findViewById(R.id.noads).getVisibility());
		Main main = openEditor(later);
		assertNull(main.findViewById(R.id.ad));
		assertEquals(0, Main.adHeight);
	}

	@Test
	public void aRewardOlderThanADayShowsTheButtonAndTheBanner() {
		// A reward two days old is written straight to prefs from a first launch. The next launch
		// treats it as expired, shows the button and gives the editor a banner of positive height.
		prefs(launch()).edit().putLong("LastRewardedTime", System.currentTimeMillis() - 2 * Start.oneDayMillis).commit();
		Start later = launch();
		assertEquals(View.VISIBLE, later.findViewById(R.id.noads).getVisibility());
		Main main = openEditor(later);
		assertTrue(main.findViewById(R.id.ad).getLayoutParams().height > 0);
	}
}
