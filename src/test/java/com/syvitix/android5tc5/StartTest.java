/*
 * Each test opens MainActivity through StubTest.start and compares shown texts or a photo width
 * with the server's seeded data; NATIVE graphics mode lets root.draw fill the bitmap with real
 * pixels.
 */
package com.syvitix.android5tc5;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The start: MainActivity with no extra shows the user's groups from the stub; the screen is saved
 * to target/start.png. Then the screens that the lists open.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends StubTest
{
	@Test
	public void startShowsMyGroups() throws Exception{
		View view=start(null, null);
		assertEquals(GroupsView.class, view.getClass());
		assertEquals(Arrays.asList("Java Club", "Chess Lovers", "Secret Garden Society", "Daily Science News", "Java Conference 2030", "Summer Chess Tournament"),
				texts(view, R.id.flist_item_text));
		View root=view.getRootView();
		// Uses the root's laid-out size; FileOutputStream throws if the target directory does not
		// exist under the working directory.
		Bitmap shot=Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out=new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void profileShowsUserOrGroup() throws Exception{
		Bundle args=new Bundle();
		args.putInt("id", 9);
		View view=start("ProfileFragment", args);
		assertEquals(Arrays.asList("Nikolai Orlov"), texts(view, 0));
		// The profile's first child is the photo; 50 pixels wide means the server's image was
		// loaded.
		assertEquals(50, ((BitmapDrawable) ((ImageView) ((ViewGroup) view).getChildAt(0)).getDrawable()).getBitmap().getWidth());
		// The same bundle with a negative id opens a group profile, id 2, instead of a user.
		args.putInt("id", -2);
		assertEquals(Arrays.asList("Chess Lovers"), texts(start("ProfileFragment", args), 0));
	}

	@Test
	public void suggestionsShowGroupsToJoin() throws Exception{
		View view=start("SuggestionsRecommendationsFragment", new Bundle());
		assertEquals(Arrays.asList("Book Club", "Photography Club", "Cooking Tips"), texts(view, R.id.flist_item_text));
	}
}
