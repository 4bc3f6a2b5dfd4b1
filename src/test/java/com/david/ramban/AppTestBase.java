/*
 * Base for every Robolectric test here. It runs them under RobolectricTestRunner and gives them
 * helpers to reset static fields by reflection, click a view by its visible text and count log
 * lines.
 */
package com.david.ramban;

import android.app.Activity;
import android.view.View;

import com.david.ramban.utils.LogTag;
import com.david.ramban.utils.RambanFlurryAgent;
import com.david.ramban.utils.SettingsManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Robolectric makes a new RambanAPP from the manifest for each test but keeps the classes, so the
 * static state that one process of the app holds is cleared after each test, as a new process would
 * start without it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    /**
     * Runs after each test, and AppTest also calls it mid-test to mimic a restart. The field names
     * must match the declarations, or getDeclaredField throws NoSuchFieldException.
     */
    @After
    public void clearProcessState() throws Exception
    {
        setStatic(SettingsManager.class, "sSharedInstance", null);
        setStatic(RambanFlurryAgent.class, "sUserID", null);
        setStatic(LogTag.class, "sTime", 0L);
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        // setAccessible allows writing private fields; the null target object addresses the static
        // field.
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void click(Activity activity, int textId)
    {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing that text; throws IndexOutOfBoundsException if none does.
        views.get(0).performClick();
    }

    /** The messages logged under the tag that contain the text. */
    protected static int countLogs(String tag, String text)
    {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            // Substring match, so giving only the start of a message counts every line that
            // contains it.
            if (item.msg.contains(text)) count++;
        }
        return count;
    }
}
