package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app update check the app makes whenever its activity resumes (AppUpdater, the real
 * Play library). This host has no Play Store, so the library answers that it can't offer an update:
 * the app shows no update popup and goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppUpdateTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void withoutAnUpdateNoPopupShows() throws Exception {
        session = AppSession.start("alice", "secret1");
        // The library's answer on this host, to the request AppUpdater made on resume.
        Task<AppUpdateInfo> answer = AppUpdateManagerFactory.create(session.activity).getAppUpdateInfo();
        assertTrue(AppSession.await(answer::isComplete));
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) answer.getException()).getErrorCode());
        Screens.settle();
        String popup = session.activity.getString(R.string.app_update_available);
        assertFalse(Screens.visibleTexts(session.activity).contains(popup));
        assertTrue("the dashboard is shown", session.texts().contains(session.activity.getString(R.string.dashboard_new_alerts)));
    }
}
