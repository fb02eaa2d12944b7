package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.domob.android.ads.DomobActivity;

import com.adwhirl.AdWhirlLayout;
import com.brabeto.android.ads.AdListener;
import com.brabeto.android.ads.AdManager;
import com.brabeto.android.ads.AdView;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.jallatix.android.JallaTixActivity;

import standin.StandInServer;

/**
 * The README's example: an Activity lays out the mediation layout with four networks (Jallatix's
 * ad server fails) and a com.brabeto AdView against the stand-in server, then DomobActivity and
 * JallaTixActivity open.
 * Prints what each shows. Run: mvn -B -ntp -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private AdWhirlLayout layout;

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start();
		server.put("/adwo/ad", "{\"key\":\"a1\",\"text\":\"Adwo: a text ad\"}");
		server.put("/domob/ad", "<p>Domob: an ad page</p>");
		server.put("/casee/ad", "Casee: a text ad");
		server.put("/jallatix/config", "{\"trcsvr\":\"" + StandInServer.BASE + "/jallatix/track?\",\"adsvr\":\""
				+ StandInServer.BASE + "/jallatix/ad?\",\"adswitch\":true,\"intervalcountlimit\":0}");
		// With status 500 and an empty body the server sends no body at all, so the Jallatix
		// network is meant to fail and roll over.
		server.put("/jallatix/ad", 500, "");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The permission is granted before any view exists, so permission checks made during the
		// cycles see it already held.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		Extra extra = new Extra();
		// The same 30 s is what the loop below advances the looper clock by between cycles.
		extra.cycleTime = 30;
		layout = new AdWhirlLayout(activity, Arrays.asList(new Ration("Adwo", "adwo-key"),
				new Ration("Domob", "domob-key"), new Ration("Casee", "casee-key"), new Ration("Jallatix", "jallatix-key")), extra);
		final List<String> received = new ArrayList<String>();
		// received grows by one for each network that delivers an ad, and the wait loop compares
		// its size against a snapshot.
		layout.adWhirlListener = new AdWhirlLayout.AdWhirlListener() {
			public void onReceiveAd(AdWhirlLayout l, String network) {
				System.out.println("AdWhirlLayout: " + network + " received an ad");
				received.add(network);
			}

			public void onFailedToReceiveAd(AdWhirlLayout l, String network) {
				System.out.println("AdWhirlLayout: " + network + " failed, rolling over");
			}
		};
		screen.addView(layout);
		AdManager.setApplicationId(activity, "example-app");
		AdView banner = new AdView(activity, null, 0, "example", 60, AdView.PHONE_AD_MEASURE_320, true);
		banner.setListener(new AdListener() {
			public void onAdEvent(AdView view, int event) {
				System.out.println("com.brabeto AdView: event " + event + (event == AdView.EVENT_INCOMPLETE_PERMISSION
						? " (incomplete permission): its load ended at its hidden server address, no ad shown" : ""));
			}
		});
		screen.addView(banner);
		activity.setContentView(screen);

		// Holds the last WebView whose page load was completed by hand, so each page is finished
		// once, though the wait loop sees it on every pass.
		WebView finished = null;
		for (int cycle = 0; cycle < 4; cycle++) {
			int heard = received.size();
			// Waits, at most 10 s, until the listener hears this cycle's ad. Robolectric's WebView
			// renders nothing: play the engine's part once for the page the new network loads.
			for (long end = System.currentTimeMillis() + 10000; received.size() == heard
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
				// Each pass runs whatever background threads have posted to the main looper by
				// now; the loop's 20 ms sleep gives those threads time to get their replies.
				shadowOf(Looper.getMainLooper()).idle();
				// Only the last child is examined, because that is where the view of the network
				// just added is expected to be.
				View newest = layout.getChildAt(layout.getChildCount() - 1);
				WebView page = newest instanceof ViewGroup ? findWebView((ViewGroup) newest) : null;
				// A page is finished only once its HTML has been loaded through
				// loadDataWithBaseURL; before that there is nothing for onPageFinished to report.
				if (page != null && page != finished && shadowOf(page).getLastLoadDataWithBaseURL() != null) {
					finished = page;
					shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
				}
			}
			// One more idle runs anything the listener's callback posted before child 0 is
			// described.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  the layout shows " + describe(layout.getChildAt(0)));
			// Moves Robolectric's clock ahead a full cycle, so a rotation timer posted on the main
			// looper fires before the next wait starts.
			shadowOf(Looper.getMainLooper()).idleFor(extra.cycleTime, TimeUnit.SECONDS);
		}

		Intent notice = new Intent(activity, DomobActivity.class).putExtra(DomobActivity.ACTIVITY_TYPE,
				DomobActivity.TYPE_NOTICE).putExtra(DomobActivity.NOTICE_MESSAGE, "A notice from Domob");
		Robolectric.buildActivity(DomobActivity.class, notice).setup();
		System.out.println("DomobActivity (TYPE_NOTICE) shows a dialog: "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Intent ad = new Intent(activity, JallaTixActivity.class).putExtra("type", "ad")
				.putExtra("lpg", StandInServer.BASE + "/landing.html");
		// setup() takes the activity through create, start and resume, so its WebView is in place
		// and has been given its URL.
		JallaTixActivity landing = Robolectric.buildActivity(JallaTixActivity.class, ad).setup().get();
		WebView web = findWebView((ViewGroup) landing.findViewById(android.R.id.content));
		System.out.println("JallaTixActivity (\"ad\") shows " + web.getClass().getSimpleName() + " loading "
				+ shadowOf(web).getLastLoadedUrl());

		System.out.println("The stand-in server was asked:");
		// requests() returns a copy, so printing it cannot clash with requests still coming in.
		for (StandInServer.Request r : server.requests())
			System.out.println("  " + r);
		server.stop();
	}

	/**
	 * Depth-first in child order: returns the first WebView found, or null when the group holds
	 * none.
	 */
	private static WebView findWebView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
			if (group.getChildAt(i) instanceof ViewGroup) {
				WebView found = findWebView((ViewGroup) group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The checks go in this order: a TextView's text, then the data of a loaded WebView anywhere
	 * inside, then the first child. A non-null child always yields at least its class name, so a
	 * FrameLayout holding only an ImageView gives "ImageView", and a null view gives null.
	 */
	private static String describe(View view) {
		if (view instanceof TextView) return "\"" + ((TextView) view).getText() + "\"";
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			WebView page = findWebView(group);
			if (page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null)
				return "the page " + shadowOf(page).getLastLoadDataWithBaseURL().data;
			for (int i = 0; i < group.getChildCount(); i++) {
				String inner = describe(group.getChildAt(i));
				if (inner != null) return inner;
			}
		}
		return view == null ? null : view.getClass().getSimpleName();
	}
}
