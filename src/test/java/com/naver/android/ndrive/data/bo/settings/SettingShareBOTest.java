package com.naver.android.ndrive.data.bo.settings;

import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.setting.GetShareEnvResponse;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StandInServerRule;

import static com.naver.android.ndrive.data.bo.settings.StandInApp.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings kept on the server: share invitations accepted at once, content search index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingShareBOTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private BaseActivity activity;

    @Before
    public void signIn() {
        activity = Robolectric.setupActivity(StandInApp.Host.class);
        StandInApp.signIn(activity);
    }

    @Test
    public void autoAcceptIsKept() {
        assertFalse(shareEnv().getAutoAccept());

        Map<String, Object> params = new HashMap<>();
        params.put("autoaccept", "Y");
        Object set = await(l -> SettingShareBO.requestSetShareEnv(activity, params, l));
        assertTrue(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, set, BaseNDriveResult.class));
        assertTrue(shareEnv().getAutoAccept());

        params.put("autoaccept", "N");
        await(l -> SettingShareBO.requestSetShareEnv(activity, params, l));
        assertFalse(shareEnv().getAutoAccept());
    }

    /** Content search turned on in settings is what the next sign-in reports. */
    @Test
    public void docIndexFollowsTheSwitch() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("totalpathlist", "[\"N:/\"]");
        params.put("useYn", 1);
        Object set = await(l -> UseDocIndexBO.requestSetUseDocIndex(activity, params, l));
        assertTrue(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, set, BaseNDriveResult.class));
        assertTrue(StandInApp.signIn(activity).getUseDocIndex().equals("Y"));

        params.put("useYn", 0);
        await(l -> UseDocIndexBO.requestSetUseDocIndex(activity, params, l));
        assertTrue(StandInApp.signIn(activity).getUseDocIndex().equals("N"));
    }

    private GetShareEnvResponse shareEnv() {
        Object answer = await(l -> SettingShareBO.requestGetShareEnv(activity, l));
        assertTrue(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, answer, GetShareEnvResponse.class));
        return (GetShareEnvResponse) answer;
    }
}
