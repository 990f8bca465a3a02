/*
 * Uses reflection to check every int constant in AppResources' nested classes that names a
 * packaged resource. Each must resolve to a resource of that same name and type. The test then
 * checks one animation drawable and two manifest meta-data entries.
 */
package sdk.com.Joyreach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

	/** AppResources 中凡命名了随包资源的常量，其值须指向同名、同类型的资源；清单的 appid、channel_id 须为字符串 */
	@Test
	public void constantsResolveToTheirResources() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		// Maps each nested class's simple name to the resource type its constants must have.
		Map<String, String> types = Map.of("StringRes", "string", "IdRes", "id", "LayoutRes", "layout",
				"DrawableRes", "drawable", "StyleRes", "style", "RawRes", "raw", "AnimRes", "anim");
		int checked = 0;
		for (Class<?> c : AppResources.class.getDeclaredClasses()) {
			String type = types.get(c.getSimpleName());
			for (Field f : c.getFields()) {
				// Constants whose names match no packaged resource of that type are skipped, not
				// failed.
				if (res.getIdentifier(f.getName(), type, app.getPackageName()) == 0) {
					continue;
				}
				// getInt(null) requires the field to be a static int.
				int value = f.getInt(null);
				String where = c.getSimpleName() + "." + f.getName();
				assertEquals(where, f.getName(), res.getResourceEntryName(value));
				assertEquals(where, type, res.getResourceTypeName(value));
				checked++;
			}
		}
		// Requiring more than 250 checks keeps the test from passing when almost every constant is
		// skipped.
		assertTrue("checked " + checked, checked > 250);
		assertTrue(res.getDrawable(AppResources.AnimRes.jr_anim_loading, null) instanceof AnimationDrawable);
		Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		assertNotNull(meta.getString("appid"));
		assertNotNull(meta.getString("channel_id"));
	}
}
