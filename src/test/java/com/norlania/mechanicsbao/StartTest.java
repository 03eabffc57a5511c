/*
 * Starts the welcome screen the way the launcher does, taps its entry button, and checks that it
 * finishes itself and hands over to the index activity. The index must then show page 0 with the
 * home title.
 */
package com.norlania.mechanicsbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norlania.mechanicsbao.ui.index.IndexActivity;
import com.norlania.mechanicsbao.ui.login.WelcomeActivity;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void welcomeEntersTheHomeTab() throws Exception {
		WelcomeActivity welcome = start(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Lets the welcome screen's pending work run before its button is tapped.
		settle();
		welcome.findViewById(R.id.btn_welcome_index).performClick();
		Intent next = nextStarted(welcome);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		IndexActivity index = start(IndexActivity.class, next);
		assertEquals(0, ((ViewPager) index.findViewById(R.id.MainPager)).getCurrentItem());
		// The header text must match the index string resource.
		assertEquals(index.getString(R.string.index), ((TextView) index.findViewById(R.id.head_cent)).getText().toString());
	}
}
