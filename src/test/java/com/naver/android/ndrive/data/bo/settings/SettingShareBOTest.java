package com.naver.android.ndrive.data.bo.settings;

import com.naver.android.ndrive.StandInApp;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.data.bo.BaseWorkBO;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.GetRegisterUserInfo;
import com.naver.android.ndrive.data.model.setting.GetShareEnvResponse;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static com.naver.android.ndrive.StandInApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings kept on the server: share invitations accepted at once, content search index. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.App.class)
public class SettingShareBOTest {
    @Rule
    public final StandInApp app = new StandInApp();

    @Test
    public void autoAcceptIsKept() {
        assertFalse(shareEnv().getAutoAccept());

        Map<String, Object> params = new HashMap<>();
        params.put("autoaccept", "Y");
        Object set = await(l -> SettingShareBO.requestSetShareEnv(app.activity, params, l));
        assertTrue(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, set, BaseNDriveResult.class));
        assertTrue(shareEnv().getAutoAccept());

        params.put("autoaccept", "N");
        await(l -> SettingShareBO.requestSetShareEnv(app.activity, params, l));
        assertFalse(shareEnv().getAutoAccept());
    }

    /** Content search turned on in settings is what the next sign-in reports. */
    @Test
    public void docIndexFollowsTheSwitch() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("totalpathlist", "[\"N:/\"]");
        params.put("useYn", 1);
        Object set = await(l -> UseDocIndexBO.requestSetUseDocIndex(app.activity, params, l));
        assertTrue(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, set, BaseNDriveResult.class));
        assertEquals("Y", registerInfo().getUseDocIndex());

        params.put("useYn", 0);
        await(l -> UseDocIndexBO.requestSetUseDocIndex(app.activity, params, l));
        assertEquals("N", registerInfo().getUseDocIndex());
    }

    private GetShareEnvResponse shareEnv() {
        Object answer = await(l -> SettingShareBO.requestGetShareEnv(app.activity, l));
        assertTrue(ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, answer, GetShareEnvResponse.class));
        return (GetShareEnvResponse) answer;
    }

    private GetRegisterUserInfo registerInfo() {
        return (GetRegisterUserInfo) await(l -> BaseWorkBO.requestGetRegisterUserInfo(app.activity, l));
    }
}
