/*
 * Tests the 点读 tab, the group's "main" tab. An edition chosen in the title popup decides how many
 * terms the grid shows and which covers they use; a term opens its unit list, a long press deletes
 * that term's files, and the menu grid opens four lists. Adapter views are built directly with
 * getView, so cells are checked without waiting for layout; restart() destroys the group and
 * launches it again to test what survives in preferences.
 */
package com.privetia.englishprimary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetia.englishprimary.book.UnitBookActivity;
import com.privetia.englishprimary.book.UnitVideoActivity;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.zong.YinbiaoUnitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The 点读 tab: editions, terms, the menu and file deletion. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTabTest {
	private final App app = new App();

	@After
	public void tearDown() {
		app.stop();
	}

	private View view(int id) {
		return app.tab("main").findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private String res(View iv) {
		// Turns the drawable back into its resource entry name, so covers and icons are compared
		// by name.
		return app.app.getResources().getResourceEntryName(
				shadowOf(((ImageView) iv).getDrawable()).getCreatedFromResId());
	}

	private View item(int grid, int i) {
		GridView g = (GridView) view(grid);
		// A fresh view from the adapter with no view to reuse, independent of what the grid has
		// laid out.
		return g.getAdapter().getView(i, null, g);
	}

	private int terms() {
		return ((GridView) view(R.id.main_grid_view)).getAdapter().getCount();
	}

	private ListView popup() {
		// Clicking the title opens the edition popup; its list is read from the latest popup
		// window.
		view(R.id.topbar_collect_middle_tv).performClick();
		return shadowOf(app.app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_night_choose_lv);
	}

	private void restart() {
		app.controller.pause().stop().destroy();
		app.start();
	}

	@Test
	public void termGridFollowsEdition() {
		app.start();
		// Edition 6 is the one selected at first, so it is checked without a click; the others are
		// then chosen in turn.
		for (int v : new int[] { 6, 0, 1, 2, 3, 4, 5, 7 }) {
			if (v != 6) {
				popup().performItemClick(null, v, 0);
			}
			// Editions 3 and 4 list 12 terms, the others 8; j shifts an 8-term grid to start at
			// the third grade, e.g. i = 0, n = 8 gives j = 4, 三年级上.
			int n = v == 3 || v == 4 ? 12 : 8;
			assertEquals(n, terms());
			for (int i = 0; i < n; i++) {
				View item = item(R.id.main_grid_view, i);
				int j = i + 12 - n;
				assertEquals("一二三四五六".charAt(j / 2) + "年级" + "上下".charAt(j % 2), text(item.findViewById(R.id.item_group_main_tv)));
				// Only edition 6 has numbered covers; the others use the default cover.
				assertEquals(v == 6 ? "ic_book_cover_jjb0" + (i + 1) : "ic_book_cover_default",
						res(item.findViewById(R.id.item_group_main_iv)));
			}
		}
	}

	@Test
	public void editionSwitcherSavesChoiceAndClearsTip() {
		app.start();
		ListView lv = popup();
		PopupWindow pw = shadowOf(app.app).getLatestPopupWindow();
		assertEquals(8, lv.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The selected edition, 6, is shown in a darker text colour with its check mark
			// visible.
			assertEquals(app.app.getColor(i == 6 ? R.color.black_text_color : R.color.common_txt_color),
					((TextView) row.findViewById(R.id.popup_night_item_tv)).getCurrentTextColor());
			assertEquals(i == 6 ? View.VISIBLE : View.GONE, row.findViewById(R.id.popup_night_select01).getVisibility());
		}
		assertFalse(PrefUtil.get_IS_SHOW_NEW_VERSION_TIP_IV(app.app));
		assertEquals(View.INVISIBLE, view(R.id.topbar_version_new_iv).getVisibility());
		// Choosing edition 3 closes the popup, saves 3, shortens the title and shows 12 terms.
		lv.performItemClick(null, 3, 0);
		assertFalse(pw.isShowing());
		assertEquals(3, PrefUtil.get_BOOK_VERSION(app.app));
		assertEquals("人教版(一)", text(view(R.id.topbar_collect_middle_tv)));
		assertEquals(12, terms());

		lv = popup();
		View row = lv.getAdapter().getView(3, null, lv);
		assertEquals("人教版（一年级起点）", text(row.findViewById(R.id.popup_night_item_tv)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.popup_night_select01).getVisibility());
		// Choosing the selected edition again only closes the popup and changes nothing.
		lv.performItemClick(null, 3, 0);
		assertFalse(shadowOf(app.app).getLatestPopupWindow().isShowing());
		assertEquals("人教版(一)", text(view(R.id.topbar_collect_middle_tv)));
		assertEquals(12, terms());
	}

	@Test
	public void termOpensItsUnitList() {
		app.start();
		// Each case is edition, term index and expected unit count; the last row reads "Unit
		// <count>".
		for (int[] c : new int[][] { { 6, 0, 8 }, { 0, 7, 4 }, { 4, 11, 10 } }) {
			if (c[0] != 6) {
				popup().performItemClick(null, c[0], 0);
			}
			View item = item(R.id.main_grid_view, c[1]);
			item.performClick();
			UnitBookActivity book = app.open(UnitBookActivity.class);
			assertEquals(text(item.findViewById(R.id.item_group_main_tv)), text(book.findViewById(R.id.topbar_text)));
			ListView lv = book.findViewById(R.id.unit_list_view);
			assertEquals(c[2], lv.getAdapter().getCount());
			assertEquals("Unit " + c[2], lv.getAdapter().getItem(c[2] - 1));
		}
	}

	@Test
	public void longPressDeletesOnlyThatTermsFiles() throws Exception {
		app.start();
		// A file of another term, which the deletion has to leave alone.
		File other = new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_JJB + "a2_0" + Constant.FILE_HOUZUI);
		assertTrue(other.createNewFile());
		List<File> term1 = new ArrayList<>();
		// Term index 1 owns files a1_0 to d1_7, 32 in all.
		for (String letter : new String[] { "a", "b", "c", "d" }) {
			for (int unit = 0; unit < 8; unit++) {
				File f = new File(Constant.STORAGE_PATH_ROOT_PREFIX_X_JJB + letter + 1 + "_" + unit + Constant.FILE_HOUZUI);
				assertTrue(f.createNewFile());
				term1.add(f);
			}
		}
		View item = item(R.id.main_grid_view, 1);
		assertTrue(item.performLongClick());
		assertEquals("警告！！！", App.text(App.dialog(), R.id.dialog_title_tv));
		// The negative button cancels, so the files stay.
		App.click(App.dialog(), false);
		assertTrue(term1.get(0).exists());

		item.performLongClick();
		App.click(App.dialog(), true);
		// The positive button deletes behind a progress dialog that closes with the success toast.
		assertTrue(App.dialog() instanceof ProgressDialog);
		App.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.dialog().isShowing());
		for (File f : term1) {
			assertFalse(f.getName(), f.exists());
		}
		assertTrue(other.exists());
	}

	@Test
	public void copyFileFolderKeepsSubfoldersAndReportsTheirFailure() throws Exception {
		// A nested folder checks that subfolders and their files are copied too.
		File src = new File(Constant.ROOT_PATH, "copy/src");
		assertTrue(new File(src, "sub").mkdirs());
		assertTrue(new File(src, "sub/a.txt").createNewFile());
		File des = new File(Constant.ROOT_PATH, "copy/des");
		assertTrue(CommonUtil.copyFileFolder(src.getPath(), des.getPath()));
		assertTrue(new File(des, "sub/a.txt").exists());

		File blocked = new File(Constant.ROOT_PATH, "copy/blocked");
		assertTrue(blocked.mkdirs());
		// A plain file named sub in the target prevents the folder sub from being made there, so
		// the copy reports false.
		assertTrue(new File(blocked, "sub").createNewFile());
		assertFalse(CommonUtil.copyFileFolder(src.getPath(), blocked.getPath()));
	}

	@Test
	public void removeSpaceKeepsALeadingCapital() {
		// Only the leading spaces go; the capital U and the inner space stay.
		assertEquals("Unit 1", CommonUtil.removeSpace("  Unit 1"));
	}

	@Test
	public void menuOpensItsLists() {
		app.start();
		String[] names = { "口语", "音标", "语法", "句子" };
		String[] titles = { "口语", "音标", app.app.getString(R.string.esther_introduce), "句子" };
		// The grammar item opens UnitVideoActivity titled with the esther_introduce string, not
		// its own name.
		Class<?>[] screens = { MainSpeakActivity.class, YinbiaoUnitActivity.class, UnitVideoActivity.class,
				MainGrammerActivity.class };
		int[] counts = { 5, 8, 25, 8 };
		for (int i = 0; i < 4; i++) {
			View item = item(R.id.main_grid_view_menu, i);
			assertEquals(names[i], text(item.findViewById(R.id.item_group_main_tv)));
			// Icons are ic_oral_icon for the first item and ic_oral_icon01 to 03 after it.
			assertEquals("ic_oral_icon" + (i == 0 ? "" : "0" + i), res(item.findViewById(R.id.item_group_main_iv)));
			item.performClick();
			Activity screen = app.open(screens[i].asSubclass(Activity.class));
			assertEquals(titles[i], text(screen.findViewById(R.id.topbar_text)));
			ListView lv = screen.findViewById(R.id.unit_list_view);
			assertEquals(counts[i], lv.getAdapter().getCount());
			if (i == 2) {
				assertEquals("ic_video_grammer_demo_full", res(screen.findViewById(R.id.unit_top_iv)));
				// The last of the 25 grammar rows shows unit, page and file size.
				assertEquals("Unit 25    P25    73.9M", lv.getAdapter().getItem(24));
			}
		}
	}

	@Test
	public void ketangbangIconAndTipDot() {
		app.start();
		// Hidden on the first launch, visible from the second on.
		assertEquals(View.INVISIBLE, view(R.id.topbar_right_iv).getVisibility());
		restart();
		assertEquals(View.VISIBLE, view(R.id.topbar_right_iv).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.topbar_ketangbang_new_iv).getVisibility());
		// Opening the dialog clears the new-tip dot, and it stays cleared after the next restart.
		view(R.id.topbar_right_iv).performClick();
		assertEquals("课堂帮帮", App.text(App.dialog(), R.id.dialog_title_tv));
		assertEquals("关闭", App.text(App.dialog(), R.id.dialog_positive_tv));
		assertEquals(View.INVISIBLE, view(R.id.topbar_ketangbang_new_iv).getVisibility());
		App.click(App.dialog(), true);
		assertFalse(App.dialog().isShowing());
		restart();
		assertEquals(View.VISIBLE, view(R.id.topbar_right_iv).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.topbar_ketangbang_new_iv).getVisibility());
		// After setting IS_FIRST_USE again, the icon still shows on the next launch.
		PrefUtil.save_IS_FIRST_USE(app.app, true);
		restart();
		assertEquals(View.VISIBLE, view(R.id.topbar_right_iv).getVisibility());
	}
}
