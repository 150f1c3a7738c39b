package com.syvitix.android5tc5;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The start: MainActivity with no extra shows the user's groups from the stub; the screen is saved
 * to target/start.png.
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
		Bitmap shot=Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out=new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
