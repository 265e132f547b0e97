package com.gallenex.mymohid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallenex.mymohid.Utils.MyMV;

import org.junit.Test;

public class SyncTest extends AppTestBase {

    @Test
    public void firstStartSyncsEverythingAndOpensHome() throws Exception {
        firstStart();
        assertEquals("http://mohidsb.hosting.example/il/chicago/sbm/masjid/plus/mymohid/", prefs.getString("baseUrl", ""));
        assertEquals("MOHIDSBILCHICAGOSBM", prefs.getString("key", ""));
        assertEquals("Sandbox Masjid", prefs.getString("m_name", ""));
        UpdateHelper uh = UpdateHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(3, uh.getAnnouncementStack().size());
        assertEquals(3, uh.getPrInfoList().size());
        assertEquals(1, uh.getVideoInfoLIst().size());
        assertEquals(2, uh.getYearlySalatTimes().size());
        assertEquals("Fajr", uh.getSalatList().get(MyMV.FAJAR).getSalat_title());
        assertTrue(prefs.getString("fr_details", "").contains("Annual Fundraising Dinner"));
        assertTrue(prefs.getString("categories", "").contains("Zakat"));
    }
}
