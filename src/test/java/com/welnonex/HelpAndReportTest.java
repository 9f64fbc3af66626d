/*
 * Robolectric tests that sign a user in, launch the app at the ring list and drive the help and
 * problem-report screens through the drawer, using the shared AppHost rule and its in-process
 * backend. The help test opens each help entry in turn and checks which screen class opens and
 * what it loads, a URL in a web view or a video URI, going back to the help screen after each one.
 * The report test types a description, attaches the log and sends. It then reads the server's
 * stored uploads: feedbackFrom unzips every feedback upload of that user and joins their text so
 * the assertions can search it.
 */
package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.ui.activities.AboutActivity;
import com.welnonex.ui.activities.HelpActivity;
import com.welnonex.ui.activities.ReportActivity;
import com.welnonex.ui.activities.WelnonexVideoViewActivity;
import com.welnonex.ui.activities.WelnonexWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

/**
 * Help (FAQ, the intro video, the terms, About) and the feedback screens, reached from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAndReportTest {

	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();

	/**
	 * Delegates to the drawer helper in BackgroundJobsTest, passing this test's host, and returns
	 * the screen that helper reports.
	 */
	private Activity fromDrawer(Activity screen, String item) {
		return BackgroundJobsTest.fromDrawer(_host, screen, item);
	}

	/**
	 * Resolves the string resource through the screen itself so the tap matches the displayed
	 * text. It searches the whole window from the decor view and returns the screen that is on top
	 * after the tap.
	 */
	private Activity tapAndFollow(Activity screen, int text) {
		AppHost.tap(screen.getWindow().getDecorView(), screen.getString(text));
		return _host.follow();
	}

	@Test
	public void helpShowsTheFaqTheVideoTheTermsAndAbout() {
		_host.signIn("2025555101", null);
		Activity lor = _host.launch();
		Activity help = fromDrawer(lor, lor.getString(R.string.help_title));
		assertEquals(HelpActivity.class, help.getClass());

		Activity faq = tapAndFollow(help, R.string.faq_title);
		assertEquals(WelnonexWebViewActivity.class, faq.getClass());
		assertEquals(help.getString(R.string.faq_title), faq.getActionBar().getTitle());
		String faqUrl = shadowOf((WebView) faq.findViewById(R.id.welnonex_web_view)).getLastLoadedUrl();
		// The loaded URL must start with the configured FAQ address and end with the language
		// parameter lng=en; the URL is the failure message, so a mismatch shows what was loaded.
		assertTrue(faqUrl, faqUrl.startsWith(help.getString(R.string.URL_FAQ)) && faqUrl.endsWith("lng=en"));
		assertEquals(help, _host.back());

		Activity video = tapAndFollow(help, R.string.la_help_watch_video);
		assertEquals(WelnonexVideoViewActivity.class, video.getClass());
		VideoView player = (VideoView) video.findViewById(R.id.welnonex_video_view);
		assertEquals(help.getString(R.string.URL_WELNONEX_MOVIE), shadowOf(player).getVideoURIString());
		// Playback must already be running when the video screen opens, with no tap on a play
		// control.
		assertTrue(player.isPlaying());
		// The video's length, known once it has loaded.
		shadowOf(player).setDuration(60000);
		assertEquals(help, _host.back());

		Activity terms = tapAndFollow(help, R.string.terms_of_service_title);
		assertTrue(shadowOf((WebView) terms.findViewById(R.id.welnonex_web_view)).getLastLoadedUrl().startsWith(help.getString(R.string.URL_TOS)));
		assertEquals(help, _host.back());

		Activity about = tapAndFollow(help, R.string.about_title);
		assertEquals(AboutActivity.class, about.getClass());
		// The About screen must show the version label followed by a space and 1.0 as one text.
		assertTrue(AppHost.texts(about).contains(help.getString(R.string.about_version) + " 1.0"));
	}

	@Test
	public void aProblemReportWithTheLogReachesTheServer() {
		// signIn returns the user's id, which feedbackFrom later uses to pick this user's uploads
		// out of all stored ones.
		long uid = _host.signIn("2025555102", null);
		Activity lor = _host.launch();
		Activity report = fromDrawer(lor, lor.getString(R.string.report_problem_title));
		assertEquals(ReportActivity.class, report.getClass());

		((EditText) report.findViewById(R.id.report_text)).setText("The ring list is empty after an update");
		// The log is attached before Send; the uploaded report must then contain the "Device
		// Logs:" marker checked below.
		AppHost.tap(report.getWindow().getDecorView(), report.getString(R.string.lb_attach_log));
		Activity back = tapAndFollow(report, R.string.lb_send);
		// Sending closes the report screen and returns to the very same ring list instance.
		assertEquals(lor, back);

		// The upload reaches the server asynchronously, so the test polls until the typed
		// description appears in the unzipped text.
		_host.waitFor("the report on the server", () -> feedbackFrom(uid).contains("The ring list is empty after an update"));
		assertTrue(feedbackFrom(uid).contains("Device Logs:"));
	}

	/**
	 * The text of the feedback zips this user sent.
	 */
	private String feedbackFrom(long uid) {
		StringBuilder text = new StringBuilder();
		JsonNode uploads = _server.getUploads();
		// Iterates by index because getUploadBytes takes the same position as the upload's entry
		// in the metadata list.
		for (int i = 0; i < uploads.size(); i++) {
			// Both the kind and the uid are compared as text, so the uid matches whether the JSON
			// holds it as a number or as a string.
			if ("feedback".equals(uploads.get(i).path("kind").asText()) && String.valueOf(uid).equals(uploads.get(i).path("uid").asText())) {
				try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(_server.getUploadBytes(i)))) {
					// Each entry's bytes are decoded as UTF-8 and appended with no separator; a
					// description entry and a log entry become one string, so a single contains
					// check searches both.
					while (zip.getNextEntry() != null) {
						text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					// The IOException is rethrown unchecked because this method is called from
					// inside the waitFor lambda.
					throw new IllegalStateException(e);
				}
			}
		}
		// Returns an empty string when no upload matches yet, so the waitFor condition stays false
		// and polling continues.
		return text.toString();
	}
}
