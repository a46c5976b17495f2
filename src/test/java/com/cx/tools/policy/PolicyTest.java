/*
 * Checks how the policy helpers pick between the copy shipped in assets and a copy saved on the
 * device, and how often they fetch from Backend. The first test saves policies through savePolicy
 * and reads values back with getIntByKey. The second starts the festival and card cycles, waits
 * for each fetched copy to reach verCode 2, and then checks that a second round of calls makes no
 * new requests.
 */
package com.cx.tools.policy;

import static com.cx.tools.ToolsTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cx.tools.ToolsTestEnv;
import com.cx.tools.utils.CXStorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import standin.Backend;
import standin.ToolsService;

/**
 * Policy, festival data and tidy cards: the copy shipped in the assets counts until a newer copy
 * is fetched from the server and saved, encrypted, on the device; each is fetched once a cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPolicyCountsOnlyWhenNewerThanTheShippedOne() throws Exception {
        // The shipped policy gives findCount 5, and the default 0 would apply only if the key were
        // missing.
        assertEquals(5, CXPolicyHelper.getIntByKey(context, "telChecked", "findCount", 0));

        assertTrue(CXPolicyHelper.savePolicy(context, new JSONObject("{\"versionCode\":0,\"telChecked\":{\"findCount\":7}}")));
        // A saved copy with versionCode 0 is not newer than the shipped one, so the shipped value
        // still applies.
        assertEquals(5, CXPolicyHelper.getIntByKey(context, "telChecked", "findCount", 0));

        assertTrue(CXPolicyHelper.savePolicy(context, new JSONObject("{\"versionCode\":3,\"telChecked\":{\"findCount\":7}}")));
        assertEquals(7, CXPolicyHelper.getIntByKey(context, "telChecked", "findCount", 0));
        // The newer saved copy now supplies every key, including its own versionCode.
        assertEquals(3, CXPolicyHelper.getIntByKey(context, "versionCode", 0));

        // A copy that is not the app's own encryption is dropped.
        File saved = CXStorageUtil.getPolicyFile(context, CXPolicyHelper.POLICYFILENAME);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("{\"versionCode\":9}".getBytes("UTF-8"));
        }
        // Reading detects that the file is not in the app's encrypted form, deletes it, and falls
        // back to the shipped versionCode, 1.
        assertEquals(1, CXPolicyHelper.getIntByKey(context, "versionCode", 0));
        assertFalse(saved.exists());
    }

    @Test
    public void festivalDataAndTidyCardsAreFetchedOnceACycle() throws Exception {
        ToolsTestEnv.wifi(context);
        int festivals = Backend.received(ToolsService.FESTIVALS).size();
        int cards = Backend.received(ToolsService.CARDS).size();

        // Each call starts the fetch in the background, so the results below are awaited rather
        // than read at once.
        CXJieRiDataHelper.cycleJieRiDataChecked(context, 3600);
        TidyPolicyHelper.cyclePolicyChecked(context, 600);
        // The test waits until the stored festival data reaches verCode 2, which shows the fetched
        // copy replaced the one held before.
        JSONObject jieRi = await(() -> CXJieRiDataHelper.getPolicy(context).optInt("verCode") == 2
                ? CXJieRiDataHelper.getPolicy(context) : null);
        assertEquals("七夕节", jieRi.getJSONArray("list").getJSONObject(2).getString("title"));
        await(() -> TidyPolicyHelper.getPolicyVersion(TidyPolicyHelper.getPolicy(context), 0) == 2 ? true : null);
        assertEquals("整理照片", TidyPolicyHelper.getPolicy(context).getJSONArray("list").getJSONObject(0).getString("optTitle"));
        Map<String, String> asked = last(ToolsService.FESTIVALS);
        // The request carries "1", the festival version held before the fetch, along with the
        // package name and the group "official".
        assertEquals("1", asked.get("verCode"));
        assertEquals("com.jalmevel.magicbox", asked.get("pkg"));
        assertEquals("official", asked.get("grp"));
        // The card request names the package under the key pkg_name rather than pkg.
        assertEquals("com.jalmevel.magicbox", last(ToolsService.CARDS).get("pkg_name"));

        // Within the cycle nothing is asked again; the policy's own cycle has not run yet.
        int policies = Backend.received(ToolsService.POLICY_VERSION).size();
        CXJieRiDataHelper.cycleJieRiDataChecked(context, 3600);
        TidyPolicyHelper.cyclePolicyChecked(context, 600);
        CXPolicyHelper.cyclePolicyChecked(context, 600);
        // The test waits until the policy version request is seen, showing the policy cycle ran.
        await(() -> Backend.received(ToolsService.POLICY_VERSION).size() > policies ? true : null);
        // Over both rounds, each of these endpoints received exactly one request since the counts
        // were taken.
        assertEquals(festivals + 1, Backend.received(ToolsService.FESTIVALS).size());
        assertEquals(cards + 1, Backend.received(ToolsService.CARDS).size());
    }

    private static Map<String, String> last(String endpoint) throws Exception {
        List<Map<String, String>> calls = Backend.received(endpoint);
        return calls.get(calls.size() - 1);
    }
}
