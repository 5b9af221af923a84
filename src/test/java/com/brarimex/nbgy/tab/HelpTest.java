package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.HelpContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void listsTheHelpTitlesAndOpensOne() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) help.findViewById(R.id.helpLayout);
		assertEquals(NBPingYiApplication.helps.size(), rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
			assertEquals(NBPingYiApplication.helps.get(i).title, title.getText().toString());
		}
		rows.getChildAt(0).findViewById(R.id.helpRowLayout).performClick();
		Intent next = shadowOf(help).getNextStartedActivity();
		assertEquals(HelpDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("购票流程", ((HelpContent) next.getSerializableExtra("content")).title);
	}
}
