/*
 * Tests the episode list of a cartoon card: the online list and its info dialog, batch download
 * with pause and resume, the downloaded list with deletion, streamed and web episodes, offline
 * caching, a failed request and a category change while away. Each test starts from
 * ChildMode.reset() and reaches the list through the home menu. openCard, tile and downloadAll are
 * package-visible, so the other player tests reuse the same path. Adapter fields with no view of
 * their own are read by reflection.
 */
package com.zalrabex.kids.mode_new.ms.function.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.zalrabex.baseframe.data.DBManager;
import cn.zalrabex.baseframe.server.download.GetDownloadCommand;
import cn.zalrabex.basemonsterclass.R;
import cn.zalrabex.db.DetailListRootData;
import cn.zalrabex.mosterclass.ui.MonsterVideoActivity;

import com.zalrabex.kids.mode_new.ms.core.ChildActivity;
import com.zalrabex.kids.mode_new.ms.core.ChildMode;
import com.zalrabex.kids.mode_new.ms.core.bean.CoreDataBean;
import com.zalrabex.kids.mode_new.ms.function.DownloadTag;
import com.zalrabex.kids.mode_new.ms.util.AppUseInfo;
import com.zalrabex.kids.mode_new.ms.util.StaticObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Episodes of a cartoon card (CartoonActivity, CartoonAdapter), reached from the home menu.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonActivityTest {

    /**
     * The home screen from the last home call; a test uses it to come back and tap another card.
     */
    private ChildActivity mChild;

    @Before
    public void setUp() throws Exception {
        // Runs before each test here only; other classes that call openCard must reset themselves
        // first.
        ChildMode.reset();
    }

    /** The card's episodes, with the card's info dialog closed. */
    CartoonActivity openCard(int aIndex) throws Exception {
        // The index counts cards in the look category, not server ids. In these tests card 0 has
        // downloadable episodes, while card 1 has streamed and web episodes.
        mChild = ChildMode.home(R.id.main_fragment_home_menu_look_iv);
        ChildMode.tapCard(mChild, aIndex);
        CartoonActivity lList = ChildMode.open(CartoonActivity.class);
        // The info dialog is closed only if one exists, so the list is left ready for taps. A test
        // that needs the dialog opens the list itself instead.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return lList;
    }

    private static RecyclerView grid(CartoonActivity aList) {
        return (RecyclerView) aList.findViewById(R.id.cartoon_gridview);
    }

    static View tile(CartoonActivity aList, int aPosition) {
        // Taps and long presses in these tests go to the tile's inner frame, not to the row root
        // that ChildMode.row returns.
        return ChildMode.row(grid(aList), aPosition).findViewById(R.id.cartoon_item_kuang);
    }

    static void downloadAll(CartoonActivity aList) throws Exception {
        // Enters download mode, selects, starts the batch, then lets ChildMode.downloads finish
        // the transfers. Afterwards all three episodes have files, as the later tests rely on.
        aList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        aList.findViewById(R.id.detail_list_menu_select_ll).performClick();
        aList.findViewById(R.id.detail_list_menu_start_iv).performClick();
        ChildMode.downloads();
    }

    @Test
    public void theInfoDialogStartsTheFirstEpisodeWhichIsThenMarkedSeen() throws Exception {
        mChild = ChildMode.home(R.id.main_fragment_home_menu_look_iv);
        ChildMode.tapCard(mChild, 0);
        CartoonActivity lList = ChildMode.open(CartoonActivity.class);
        // The list holds three episodes, and the title keeps both languages as served.
        assertEquals(3, grid(lList).getAdapter().getItemCount());
        assertEquals("小熊一家 The Bear Family", ((TextView) lList.findViewById(R.id.tv_title)).getText().toString());

        // The dialog is left open so its play button can be used. Coming back redraws the seen
        // marks: row 0 shows its mark, row 1 still hides it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_new).performClick();
        Intent lVideo = ChildMode.next(MonsterVideoActivity.class);
        assertTrue(lVideo.getStringExtra("videoUrl").endsWith("/files/media/item-500101.mp4"));
        ChildMode.comeBack(lList);
        assertEquals(View.VISIBLE, ChildMode.row(grid(lList), 0).findViewById(R.id.item_isee).getVisibility());
        assertEquals(View.GONE, ChildMode.row(grid(lList), 1).findViewById(R.id.item_isee).getVisibility());
    }

    @Test
    public void aBatchDownloadPausesAndGoesOnAndTheEpisodeThenPlaysFromItsFile() throws Exception {
        CartoonActivity lList = openCard(0);
        lList.findViewById(R.id.detail_list_menu_download_iv).performClick();
        // Each step swaps the bottom menu: download mode shows it, starting shows pause, and
        // pausing shows start again.
        assertEquals(View.VISIBLE, lList.findViewById(R.id.detail_list_menu_ll).getVisibility());
        lList.findViewById(R.id.detail_list_menu_select_ll).performClick();
        lList.findViewById(R.id.detail_list_menu_start_iv).performClick();
        assertEquals(View.VISIBLE, lList.findViewById(R.id.detail_list_menu_pause_ll).getVisibility());
        lList.findViewById(R.id.detail_list_menu_pause_iv).performClick();
        assertEquals(View.VISIBLE, lList.findViewById(R.id.detail_list_menu_start_ll).getVisibility());
        // Pending work runs while paused, so the second start resumes from a settled pause.
        ChildMode.settle();
        lList.findViewById(R.id.detail_list_menu_start_iv).performClick();
        ChildMode.downloads();
        // With every download done, the menu hides itself.
        assertEquals(View.GONE, lList.findViewById(R.id.detail_list_menu_ll).getVisibility());
        // The last tile now passes a local path to the video player, and that path must name an
        // existing file.
        tile(lList, 2).performClick();
        File lFile = new File(ChildMode.next(MonsterVideoActivity.class).getStringExtra("videoUrl"));
        assertTrue(lFile.isFile());
    }

    @Test
    public void myDownloadsListsTheDownloadedEpisodesAndALongPressDeletesOne() throws Exception {
        // With downloads present, tapping card 0 again selects a card whose server id is 0. Its
        // list shows the three downloaded episodes.
        downloadAll(openCard(0));
        ChildMode.comeBack(mChild);
        ChildMode.tapCard(mChild, 0);
        assertEquals(0, StaticObj.getCurCard().getServerId());
        CartoonActivity lMine = ChildMode.open(CartoonActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(3, grid(lMine).getAdapter().getItemCount());
        String lFirst = ((TextView) ChildMode.row(grid(lMine), 0).findViewById(R.id.tv_title)).getText().toString();

        // The long press asks for confirmation and iv_ok confirms. After settle there are two
        // rows, and the first title differs from the deleted one.
        tile(lMine, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ok).performClick();
        ChildMode.settle();
        assertEquals(2, grid(lMine).getAdapter().getItemCount());
        assertFalse(lFirst.equals(((TextView) ChildMode.row(grid(lMine), 0).findViewById(R.id.tv_title)).getText().toString()));
        // The episodes after the deleted one keep their downloads and commands at their new rows.
        assertEquals(Arrays.asList(0, 1), field(grid(lMine).getAdapter(), "mDownloadedList"));
        // Keys of mDownloadCommandMap are row positions, and each command's DownloadTag.mPos must
        // equal its key: 0 and 1 after the shift.
        SparseArray<?> lCommands = (SparseArray<?>) field(grid(lMine).getAdapter(), "mDownloadCommandMap");
        for (int i = 0; i < 2; i++) {
            assertEquals(i, ((DownloadTag) ((GetDownloadCommand) lCommands.get(i)).getTag()).mPos);
        }
    }

    /**
     * Only fields declared on the object's own class are found. An inherited field would throw
     * NoSuchFieldException.
     */
    private static Object field(Object aObject, String aName) throws Exception {
        Field lField = aObject.getClass().getDeclaredField(aName);
        lField.setAccessible(true);
        return lField.get(aObject);
    }

    @Test
    public void streamedEpisodesOpenTheirPlayerBySourceAndNeedANetwork() throws Exception {
        AppUseInfo.putAge(4);
        CartoonActivity lList = openCard(1);
        assertEquals(5004, StaticObj.getCurCard().getServerId());
        // Tile 0 opens YKViewActivity and tile 1 opens WEBViewActivity, each given the episode as
        // the data extra; their app ids are 500401 and 500402.
        tile(lList, 0).performClick();
        assertEquals("500401", ((CoreDataBean.DataBean) ChildMode.next(YKViewActivity.class).getSerializableExtra("data")).getAppId());
        tile(lList, 1).performClick();
        assertEquals("500402", ((CoreDataBean.DataBean) ChildMode.next(WEBViewActivity.class).getSerializableExtra("data")).getAppId());

        // Offline, tapping the web episode starts nothing and shows the no-network toast instead.
        ChildMode.online(false);
        tile(lList, 1).performClick();
        assertNull(ChildMode.next(WEBViewActivity.class));
        assertEquals(lList.getString(R.string.frame_info_no_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedOfflineTheCachedEpisodesShowWithTheirSeenMarksAndAreFetchedOnceWhenOnlineAgain() throws Exception {
        // One online visit both caches the list and marks episode 1 seen. A fresh activity started
        // offline must show both from what was stored.
        tile(openCard(0), 1).performClick();
        ChildMode.online(false);
        CartoonActivity lList = ChildMode.start(CartoonActivity.class, null);
        assertEquals(3, grid(lList).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ChildMode.row(grid(lList), 1).findViewById(R.id.item_isee).getVisibility());

        // Back online, the adapter present after the first return is the same object after the
        // second, so a second return does not rebuild the list.
        ChildMode.online(true);
        ChildMode.comeBack(lList);
        RecyclerView.Adapter<?> lAdapter = grid(lList).getAdapter();
        assertEquals(3, lAdapter.getItemCount());
        ChildMode.comeBack(lList);
        assertSame(lAdapter, grid(lList).getAdapter());
    }

    @Test
    public void aFailedRequestAsksToTryAgain() throws Exception {
        // Requests to content/items fail, so the list shows the retry toast and hides gib_bar.
        ChildMode.fail("content/items");
        CartoonActivity lList = openCard(0);
        assertEquals(lList.getString(R.string.frame_info_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lList.findViewById(R.id.gib_bar).getVisibility());
    }

    @Test
    public void backInAnotherCategoryTheScreenClosesWithoutFetchingThatCard() throws Exception {
        CartoonActivity lList = openCard(0);
        // Tapping card 1 in the music category replaces the current card. Returning to the cartoon
        // list then finishes it, and no DetailListRootData row for ALBUM_ID 5101 is stored.
        ChildMode.tapCard(ChildMode.home(R.id.main_fragment_home_menu_music_iv), 1);
        ChildMode.comeBack(lList);
        assertTrue(lList.isFinishing());
        assertNull(DBManager.getInstance().getDB().selector(DetailListRootData.class).where("ALBUM_ID", "=", "5101").findFirst());
    }
}
