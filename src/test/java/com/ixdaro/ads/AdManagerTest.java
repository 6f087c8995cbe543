package com.ixdaro.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdaro.PluginTest;

import org.junit.Test;

public class AdManagerTest extends PluginTest {

    @Test
    public void bannerShownAtTopAndHidden() throws Exception {
        startAds();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        Calls calls = new Calls();

        AdManager.getInstance().showBanner(calls, true);
        idleUntil(() -> calls.names.contains("onLoaded"));

        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(before + 1, content.getChildCount());
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        AdManager.getInstance().hideBanner();
        idle();
        assertEquals(before, content.getChildCount());
    }
}
