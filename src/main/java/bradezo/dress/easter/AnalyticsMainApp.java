/*
 * Keeps two ordered lists of drawable resource ids as process-wide statics: 24 card templates and
 * 24 decorations. Position i in a picker grid maps to entry i of the matching list.
 */
package bradezo.dress.easter;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The application. It holds the drawable ids of the template and decoration art, in picker order.
 */
public class AnalyticsMainApp extends Application {
	/**
	 * Final fixes only the reference. The ArrayList itself can still be changed with set, and the
	 * tests use that to swap index 0 for a while. Its 24 entries match the 24 lock entries the
	 * editor keeps for templates.
	 */
	public static final ArrayList<Integer> templateImages = new ArrayList<Integer>(Arrays.asList(
			R.drawable.template1, R.drawable.template2, R.drawable.template3, R.drawable.template4,
			R.drawable.template5, R.drawable.template6, R.drawable.template7, R.drawable.template8,
			R.drawable.template9, R.drawable.template10, R.drawable.template11, R.drawable.template12,
			R.drawable.template13, R.drawable.template14, R.drawable.template15, R.drawable.template16,
			R.drawable.template17, R.drawable.template18, R.drawable.template19, R.drawable.template20,
			R.drawable.template21, R.drawable.template22, R.drawable.template23, R.drawable.template24));
	/**
	 * Laid out like templateImages. The tests place cells 0 and 1 of this list as stickers.
	 */
	public static final ArrayList<Integer> decorationImages = new ArrayList<Integer>(Arrays.asList(
			R.drawable.decoration1, R.drawable.decoration2, R.drawable.decoration3, R.drawable.decoration4,
			R.drawable.decoration5, R.drawable.decoration6, R.drawable.decoration7, R.drawable.decoration8,
			R.drawable.decoration9, R.drawable.decoration10, R.drawable.decoration11, R.drawable.decoration12,
			R.drawable.decoration13, R.drawable.decoration14, R.drawable.decoration15, R.drawable.decoration16,
			R.drawable.decoration17, R.drawable.decoration18, R.drawable.decoration19, R.drawable.decoration20,
			R.drawable.decoration21, R.drawable.decoration22, R.drawable.decoration23, R.drawable.decoration24));
}
