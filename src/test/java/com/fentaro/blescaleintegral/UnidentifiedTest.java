/*
 * Tests the screen that lists scale readings not yet tied to a user, against the test server. Each
 * test registers an account, links a scale, seeds unknown readings through the HTTP service, opens
 * the screen from the main screen and waits for the grid to fill. Grid position 0 holds the save
 * and delete controls and each later position holds one reading, so after opening, the grid counts
 * readings plus one. The tests then act on rows and check the lists the server keeps for the
 * account.
 */
package com.fentaro.blescaleintegral;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentaro.blescaleintegral.activity.MainActivity;
import com.fentaro.blescaleintegral.activity.UnidentifiedActivity;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.fentaro.blescaleintegral.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UnidentifiedTest extends AppTest {

    /** A logged-in account whose scale SCALE-1 left three readings of someone else on the server. */
    private UnidentifiedActivity open(int readings) throws Exception {
        ProfileTest.register("me@example.com", "홍길동");
        // The linked scale id is the same device id that every seeded reading carries below.
        UserProfile.getInstance().addConnectedDevice("SCALE-1");
        List<ScaleData> unknown = new ArrayList<>();
        for (int i = 0; i < readings; i++) {
            ScaleData data = new ScaleData();
            // Weights step by one from 80, so three readings weigh 80, 81 and 82 and stay
            // distinct.
            data.setWeight(80 + i);
            data.setDate(new Date());
            data.setDeviceId("SCALE-1");
            unknown.add(data);
        }
        // This posts the readings straight to the server under the new account's id, before any
        // screen exists.
        CasHttpService.getInstance(RuntimeEnvironment.getApplication()).getService()
                .addUnkownWeights(UserProfile.getInstance().getAccountId(), unknown).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ibShow);
        UnidentifiedActivity screen = Screens.next(main);
        // Waits until every reading plus the control row is present (3 readings give 4 items) and
        // the progress dialog is gone.
        Screens.until(() -> grid(screen).getAdapter().getItemCount() == readings + 1 && !com.fentaro.blescaleintegral.dialog.DialogManager.isShowingProgress());
        // Lays out the grid so that row() finds a view holder for each position.
        Screens.layout(screen);
        return screen;
    }

    private static RecyclerView grid(UnidentifiedActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static View row(UnidentifiedActivity screen, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this fails there.
        return grid(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    private int unknownOnServer() {
        return server.account("me@example.com").unknownWeights.size();
    }

    @Test
    public void theGridShowsTheScalesReadingsAndRefreshes() throws Exception {
        UnidentifiedActivity screen = open(3);
        assertEquals(4, grid(screen).getAdapter().getItemCount());

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // The private refresh listener is read by reflection so a refresh can run without
        // simulating a swipe.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Changing the first server reading's time means row 1's date text can only match after
        // the refresh fetches again.
        server.account("me@example.com").unknownWeights.get(0).addProperty("measured", "2026-12-17T12:30:05.900000Z");
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Screens.until(() -> !com.fentaro.blescaleintegral.dialog.DialogManager.isShowingProgress());
        Screens.layout(screen);
        assertEquals("2026.12.17\n" + screen.getString(R.string.pm) + " 0시 30분 5초",
                ((android.widget.TextView) row(screen, 1).findViewById(R.id.tvDate)).getText().toString());

        server.account("me@example.com").unknownWeights.clear();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // With the server list empty, the refresh shows a toast and leaves only the control row.
        Screens.until(() -> "미확인 데이터가 없습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, grid(screen).getAdapter().getItemCount());

        // With no linked scale, the refresh keeps the grid as it is and shows no toast.
        UserProfile.getInstance().clearConnectedDevices();
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, grid(screen).getAdapter().getItemCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void checkedReadingsAreClaimedToMyAccount() throws Exception {
        UnidentifiedActivity screen = open(3);
        // Saving with nothing checked sends nothing, so all 3 readings stay unknown.
        row(screen, 0).findViewById(R.id.layoutSave).performClick();
        assertEquals(3, unknownOnServer());

        // Checking rows 1 and 2 and then saving moves two readings: unknown goes from 3 to 1, the
        // account's weights from 0 to 2, and the grid from 4 to 2.
        row(screen, 1).performClick();
        row(screen, 2).performClick();
        row(screen, 0).findViewById(R.id.layoutSave).performClick();
        Screens.until(() -> unknownOnServer() == 1);
        Screens.until(() -> grid(screen).getAdapter().getItemCount() == 2);
        assertEquals(2, server.account("me@example.com").weights.size());
    }

    @Test
    public void checkedReadingsAreDeletedAfterConfirming() throws Exception {
        UnidentifiedActivity screen = open(2);
        row(screen, 1).performClick();
        row(screen, 0).findViewById(R.id.layoutDelete).performClick();
        // The confirmation text starts with the number of checked readings, 1 here.
        assertTrue(Screens.dialog().contains("1" + screen.getString(R.string.delete_data_message)));
        // Cancelling deletes nothing, so both readings stay on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals(2, unknownOnServer());
        row(screen, 0).findViewById(R.id.layoutDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        Screens.until(() -> unknownOnServer() == 1 && grid(screen).getAdapter().getItemCount() == 2);
    }

    @Test
    public void closeLeavesTheScreen() throws Exception {
        UnidentifiedActivity screen = open(1);
        // The close button finishes the activity.
        click(screen, R.id.ibClose);
        assertTrue(screen.isFinishing());
    }
}
